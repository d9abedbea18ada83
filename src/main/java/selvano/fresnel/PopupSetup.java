/*
 * Edits the calculation settings: frequency, heights A and B, refraction factor and whether
 * curvature is shown, all prefilled from Main's static fields. Saving validates the input, writes
 * it to the "datos" shared preferences, copies it into Main's statics and updates Main's info
 * labels before closing. A second button toggles Main's map between satellite and normal view,
 * with its icon tracking the current type.
 */
package selvano.fresnel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

public class PopupSetup extends Activity {
	private EditText frecuencia, alturaa, alturab,refraction;
	private Switch swCurvature;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
         
        frecuencia = (EditText) findViewById(R.id.txtfq);
        alturaa = (EditText) findViewById(R.id.txtaa);
        alturab = (EditText) findViewById(R.id.txtab);
        swCurvature=(Switch)findViewById(R.id.swCurvature);
        refraction = (EditText) findViewById(R.id.txtkfactor);
        
        
        frecuencia.setText(String.valueOf(Main.frecuencia));
        alturaa.setText(String.valueOf(Main.alturaA));
        alturab.setText(String.valueOf(Main.alturaB));
        refraction.setText(String.valueOf(Main.refraction));
        swCurvature.setChecked(Main.showCurvature);

        final Button button = (Button) findViewById(R.id.cmdenviarserver);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
           	 String fq = frecuencia.getText().toString();
           	 String aa = alturaa.getText().toString();
           	 String ab = alturab.getText().toString();
           	 String refr = refraction.getText().toString();
           	 // Frequency and both heights must parse as integers and refraction as a double. Any
           	 // failure shows a toast, and nothing is saved or changed.
           	 try {
           		 Integer.parseInt(fq);
           		 Integer.parseInt(aa);
           		 Integer.parseInt(ab);
           		 Double.parseDouble(refr);
           	 } catch (NumberFormatException e) {
           		 Toast.makeText(PopupSetup.this, R.string.valor_invalido, Toast.LENGTH_SHORT).show();
           		 return;
           	 }

           	 SharedPreferences sharedPref = getSharedPreferences("datos", 0); //0 = private mode
           	 SharedPreferences.Editor editor = sharedPref.edit();

                // Stored as the validated strings rather than numbers; commit writes
                // synchronously.
                editor.putString("fqdefault", fq);
                editor.putString("adefault", aa);
                editor.putString("bdefault", ab);
                editor.putString("refractiondefault", refr);
                editor.putBoolean("showcurv", swCurvature.isChecked());
                editor.commit();

           	 // Parsed again here; the validation above guarantees these calls succeed.
           	 Main.frecuencia = Integer.parseInt(fq);
           	 Main.alturaA = Integer.parseInt(aa);
           	 Main.alturaB = Integer.parseInt(ab);
           	 Main.refraction = Double.parseDouble(refr);
           	 Main.showCurvature = swCurvature.isChecked();
           	 
           	 // Main's labels are static view references updated directly, so they must already be
           	 // set when this runs.
           	 Main.lblfqInfo.setText(getString(R.string.setup_fq)+" " + fq);
           	 Main.lblAlturaA.setText(getString(R.string.fresnel_alturaa)+" " + aa);
           	 Main.lblAlturaB.setText(getString(R.string.fresnel_alturab)+" " + ab);
           	 
            // Cierro la ventana Settings
            PopupSetup.this.finish();
            }
        });

        final Button btnSatelite = (Button) findViewById(R.id.btnSatelite);
        Drawable img;
        // The icon shows the map type as it is when the window opens.
        if (Main.map.getMapType()==GoogleMap.MAP_TYPE_SATELLITE){
      	  img = getResources().getDrawable(R.drawable.earth_on);
      	  // setCompoundDrawables uses the drawable's existing bounds, so they are set to 30 by 30
      	  // first; without them the icon would not show.
      	  img.setBounds(0, 0, 30, 30);
            btnSatelite.setCompoundDrawables(null, null, img, null);
      }else {
      	  img = getResources().getDrawable(R.drawable.earth_off);
      	  img.setBounds(0, 0, 30, 30);
            btnSatelite.setCompoundDrawables(null, null, img, null);
      }
        
        btnSatelite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
 
            	Drawable img;
                  // Satellite becomes normal; any other map type becomes satellite, and the icon
                  // is swapped to match.
                  if(Main.map.getMapType()==GoogleMap.MAP_TYPE_SATELLITE) {
                       Main.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                  	  img = getResources().getDrawable(R.drawable.earth_off);
                  	img.setBounds(0, 0, 30, 30);
                      btnSatelite.setCompoundDrawables(null, null, img, null);
                  } else {
                       Main.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                  	  img = getResources().getDrawable(R.drawable.earth_on);
                  	img.setBounds(0, 0, 30, 30);
                      btnSatelite.setCompoundDrawables(null, null, img, null);
                       
                  }
                  
            }
        });

        
        final Button cerrar = (Button) findViewById(R.id.cmdcerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cierro la ventana Settings
            PopupSetup.this.finish();
            }
        });
    }

	
}
