package selvano.fresnel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

/**
 * The map screen: shows the settings saved by PopupSetup and opens the settings, the point entry
 * and about.
 */
public class Main extends Activity {

	public static GoogleMap map;
	public static Marker temp;
	public static double latitudgps, longitudgps;
	public static int frecuencia, alturaA, alturaB;
	public static double refraction;
	public static boolean showCurvature;
	public static TextView lblfqInfo, lblAlturaA, lblAlturaB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		map = ((MapView) findViewById(R.id.map)).getMap();
		lblfqInfo = (TextView) findViewById(R.id.lblfqInfo);
		lblAlturaA = (TextView) findViewById(R.id.lblAlturaA);
		lblAlturaB = (TextView) findViewById(R.id.lblAlturaB);

		// The values PopupSetup saves, with plain defaults before anything is saved
		SharedPreferences datos = getSharedPreferences("datos", 0);
		String fq = datos.getString("fqdefault", "2400");
		String aa = datos.getString("adefault", "10");
		String ab = datos.getString("bdefault", "10");
		frecuencia = Integer.parseInt(fq);
		alturaA = Integer.parseInt(aa);
		alturaB = Integer.parseInt(ab);
		refraction = Double.parseDouble(datos.getString("refractiondefault", "1.33"));
		showCurvature = datos.getBoolean("showcurv", false);

		lblfqInfo.setText(getString(R.string.setup_fq) + " " + fq);
		lblAlturaA.setText(getString(R.string.fresnel_alturaa) + " " + aa);
		lblAlturaB.setText(getString(R.string.fresnel_alturab) + " " + ab);
	}

	public void openSetup(View v) {
		startActivity(new Intent(this, PopupSetup.class));
	}

	public void openLatLon(View v) {
		startActivity(new Intent(this, PopupLatLon.class));
	}

	public void openAbout(View v) {
		startActivity(new Intent(this, about.class));
	}
}
