/*
 * Lets the user enter a point either as decimal degrees or as degrees, minutes and seconds with
 * N/S and E/W toggle buttons. A radio group switches which of two input layouts is visible, and
 * the checked option decides which fields the OK handler parses. On valid input the handler moves
 * and zooms Main's shared map, stores the point in Main's static latitude and longitude fields,
 * adds a marker kept in Main.temp, and closes the window. Any unparseable field shows a toast and
 * leaves the window open.
 */
package selvano.fresnel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PopupLatLon extends Activity {
	private EditText lat,lon,lath,latm,lats,lonh,lonm,lons;
	private LinearLayout ldec,ldms;
	private RadioGroup rgopcion;
	/**
	 * Sign multipliers passed to gms2dec: 1 for north or east, -1 for south or west, flipped by
	 * the direction buttons.
	 */
	int latitudsigno=1,longitudsigno=1;
    Double vallat=0.0, vallon=0.0;
	 
    @Override	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latlon);
         
        lat = (EditText) findViewById(R.id.txtlat);
        lon = (EditText) findViewById(R.id.txtlon);
        
        lath = (EditText) findViewById(R.id.txtlath);
        latm = (EditText) findViewById(R.id.txtlatm);
        lats = (EditText) findViewById(R.id.txtlats);
        
        lonh = (EditText) findViewById(R.id.txtlonh);
        lonm = (EditText) findViewById(R.id.txtlonm);
        lons = (EditText) findViewById(R.id.txtlons);

        
        ldec = (LinearLayout) findViewById(R.id.layoutdecimal);
        ldms = (LinearLayout) findViewById(R.id.layoutdms);
        rgopcion = (RadioGroup) findViewById(R.id.radioGroup1);
        
        
        // The DMS layout starts hidden; the radio listener below swaps the visibility of the two
        // layouts when the selection changes.
        ldms.setVisibility(View.INVISIBLE);
         
       
        final Button button = (Button) findViewById(R.id.cmdlatlon);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Reads the point (decimal or degrees/minutes/seconds), moves the map there and closes the window
	              try {
	               // radio0 means decimal input, taken as typed with its own sign; the direction
	               // buttons affect only DMS input.
	               if (rgopcion.getCheckedRadioButtonId()== R.id.radio0){
	            	   vallat = Double.parseDouble(lat.getText().toString());
	                   vallon = Double.parseDouble(lon.getText().toString());

	               }else {
	            	   	// An empty or non-numeric field throws NumberFormatException, which the
	            	   	// catch below turns into a toast.
	            	   	vallat=gms2dec(Double.parseDouble(lath.getText().toString()), Double.parseDouble(latm.getText().toString()),Double.parseDouble(lats.getText().toString()),latitudsigno);
	                    vallon=gms2dec(Double.parseDouble(lonh.getText().toString()), Double.parseDouble(lonm.getText().toString()),Double.parseDouble(lons.getText().toString()),longitudsigno);
	                   
	               }
	              } catch (NumberFormatException e) {
	                   Toast.makeText(PopupLatLon.this, R.string.valor_invalido, Toast.LENGTH_SHORT).show();
	                   return;
	              }
	          	    
	                // The map centres on the point first, then animates to zoom level 10.
	                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(vallat, vallon));
	                CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);
	                Main.map.moveCamera(cameraUpdate);
	                Main.map.animateCamera(zoom); 
            		Main.latitudgps=vallat;
            		Main.longitudgps=vallon;
            	// Each confirm adds a new marker and replaces the reference held in Main.temp.
            	Main.temp = Main.map.addMarker(new MarkerOptions().position(new LatLng(vallat,vallon)).title("temp").snippet("Temp Point"));	
            	PopupLatLon.this.finish();
            }
        });
        
        final Button cerrar = (Button) findViewById(R.id.cmdcerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Cierro la ventana
            PopupLatLon.this.finish();
            }
        });

        final Button btnlat = (Button) findViewById(R.id.btnlat);
        btnlat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between north and south

                  if(btnlat.getText().equals("N")) {
                  	// Clicking when the label reads N switches to S with sign -1; any other label
                  	// resets to N with sign 1.
                  	latitudsigno = -1;
                      btnlat.setText("S");
                  } else {
                      latitudsigno = 1;
                      btnlat.setText("N");
                  }
            }
        });
        
        final Button btnlon = (Button) findViewById(R.id.btnlon);
        btnlon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between east and west

                  if(btnlon.getText().equals("E")) {
                  	longitudsigno = -1;
                      btnlon.setText("W");
                  } else {
                  	longitudsigno = 1;
                      btnlon.setText("E");
                  	
                  }
            }
        });
        
        
    	rgopcion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
           	 switch(checkedId){
        	 case R.id.radio0:
        		 ldms.setVisibility(View.INVISIBLE);
        		 ldec.setVisibility(View.VISIBLE);
        		 break;
        	 case R.id.radio1:
        		 ldms.setVisibility(View.VISIBLE);
        		 ldec.setVisibility(View.INVISIBLE);
        		 break;
           	 }
            }
        });

    }
    
    // Degrees, minutes and seconds to decimal degrees with the given sign
    private double gms2dec(double h,double m,double s, int signo){
        // Minutes become seconds and the total is divided by 3600. Example: 44, 16, 18 with sign
        // -1 gives (44 + (960 + 18) / 3600) * -1 = -44.27167. The sign multiplies the whole value,
        // so a negative degree entry would be flipped as well.
        return (h+((m*60)+s)/3600) * signo;
    }
    
    
    
		 
}
