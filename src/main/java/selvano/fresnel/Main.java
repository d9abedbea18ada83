/*
 * Turns two chosen map points and typed obstructions into the extras that start the profile screen
 * or the camera screen. The link's settings and the last chosen point live in static fields that
 * other screens read and write. onCreate loads the frequency, tower heights, refraction factor and
 * curvature flag from the "datos" preferences into those fields and the labels. The point screen
 * leaves its choice in latitudgps and longitudgps, which setEndA and setEndB copy into markers A
 * and B. computeLink needs both markers and fetches the elevation answer over HTTP before starting
 * the profile; openAr needs only B.
 */
package selvano.fresnel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;

import selvano.ar.ArtutActivity;

/**
 * The map screen: shows the settings saved by PopupSetup and opens the settings, the point entry
 * and about; makes the chosen points the link's ends, collects obstructions, and starts the
 * profile and the camera view towards end B.
 */
public class Main extends Activity {

	/**
	 * Static so that PopupSetup and PopupLatLon can reach the map after this screen is made; it
	 * stays null until onCreate has run.
	 */
	public static GoogleMap map;
	public static Marker temp;
	/**
	 * The point last chosen in PopupLatLon. Both start at 0, so an end set before any choice lands
	 * at 0,0.
	 */
	public static double latitudgps, longitudgps;
	public static int frecuencia, alturaA, alturaB;
	public static double refraction;
	public static boolean showCurvature;
	public static TextView lblfqInfo, lblAlturaA, lblAlturaB;
	private Marker markerA, markerB;
	/**
	 * Parallel lists: entry i of each list makes one obstruction. They are only ever added to
	 * together, so their sizes always match.
	 */
	private ArrayList<Integer> objdist = new ArrayList<Integer>(), objalt = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those calls find nothing.
		setContentView(R.layout.main);
		// The elevation service is asked on the main thread, as fresnel allows too
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		map = ((MapView) findViewById(R.id.map)).getMap();
		lblfqInfo = (TextView) findViewById(R.id.lblfqInfo);
		lblAlturaA = (TextView) findViewById(R.id.lblAlturaA);
		lblAlturaB = (TextView) findViewById(R.id.lblAlturaB);

		// The values PopupSetup saves, with plain defaults before anything is saved
		SharedPreferences datos = getSharedPreferences("datos", 0);
		String fq = datos.getString("fqdefault", "2400");
		String aa = datos.getString("adefault", "10");
		String ab = datos.getString("bdefault", "10");
		// Settings are stored as strings and parsed here; a stored value that is not an integer
		// throws and stops onCreate.
		frecuencia = Integer.parseInt(fq);
		alturaA = Integer.parseInt(aa);
		alturaB = Integer.parseInt(ab);
		refraction = Double.parseDouble(datos.getString("refractiondefault", "1.33"));
		showCurvature = datos.getBoolean("showcurv", false);

		// The labels show the stored strings as they are, not the parsed numbers.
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

	public void setEndA(View v) {
		markerA = moveEnd(markerA, "A");
	}

	public void setEndB(View v) {
		markerB = moveEnd(markerB, "B");
	}

	/** Puts the end's marker on the point last chosen, in place of its old one. */
	private Marker moveEnd(Marker old, String end) {
		// Removing the old marker first keeps at most one marker per end on the map.
		if (old != null) {
			old.remove();
		}
		return map.addMarker(new MarkerOptions().position(new LatLng(latitudgps, longitudgps)).title(end));
	}

	public void addObstruction(View v) {
		try {
			// Both fields are parsed before either list changes, so a bad or empty entry adds
			// nothing and only shows the toast.
			int dist = Integer.parseInt(((EditText) findViewById(R.id.txtobjdist)).getText().toString());
			int alt = Integer.parseInt(((EditText) findViewById(R.id.txtobjalt)).getText().toString());
			objdist.add(dist);
			objalt.add(alt);
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.valor_invalido, Toast.LENGTH_SHORT).show();
		}
	}

	/** Asks the elevation service for the path from A to B and shows its profile. */
	public void computeLink(View v) {
		if (markerA == null || markerB == null) {
			Toast.makeText(this, R.string.main_sinpuntos, Toast.LENGTH_SHORT).show();
			return;
		}
		LatLng a = markerA.getPosition(), b = markerB.getPosition();
		float[] metres = new float[1];
		// distanceBetween writes the distance in metres into metres[0]; for example, 17070 m gives
		// km = 17.07.
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, metres);
		double km = metres[0] / 1000.0;
		String xml;
		try {
			// The elevationurl preference, when saved, replaces the address from the string
			// resource.
			String address = getSharedPreferences("datos", 0).getString("elevationurl", getString(R.string.elevation_url));
			String path = a.latitude + "," + a.longitude + "|" + b.latitude + "," + b.longitude;
			// The path is A then B as lat,lng pairs joined by "|", URL-encoded. samples=256 asks
			// for the 256 points that the tests expect back.
			InputStream in = new URL(address + "?path=" + URLEncoder.encode(path, "UTF-8") + "&samples=256").openStream();
			// The \A delimiter makes next() return the whole stream as one token. An empty answer
			// throws NoSuchElementException, which is caught below like a network failure.
			xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
		} catch (Exception e) {
			// Any failure, such as a refused connection, ends with a toast and starts no screen.
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, fresnel.class);
		intent.putExtra("latitudA", a.latitude);
		intent.putExtra("longitudA", a.longitude);
		intent.putExtra("latitudB", b.latitude);
		intent.putExtra("longitudB", b.longitude);
		// Settings travel as strings. The distance is sent twice: formatted for display and as a
		// double.
		intent.putExtra("frecuencia", String.valueOf(frecuencia));
		intent.putExtra("alturaA", String.valueOf(alturaA));
		intent.putExtra("alturaB", String.valueOf(alturaB));
		// DecimalFormat rounds to two decimals with the default locale's decimal sign, so 17.0712
		// becomes "17.07".
		intent.putExtra("distancia", new DecimalFormat("0.00").format(km));
		intent.putExtra("distanciadouble", km);
		intent.putExtra("xml", xml);
		// The lists are never cleared here, so every obstruction added since this screen was made
		// goes with each computation.
		intent.putIntegerArrayListExtra("objalt", objalt);
		intent.putIntegerArrayListExtra("objdist", objdist);
		startActivity(intent);
	}

	public void openAr(View v) {
		// Only end B is needed, because the camera screen aims at that one point.
		if (markerB == null) {
			Toast.makeText(this, R.string.main_sinpuntos, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ArtutActivity.class);
		intent.putExtra("lat", markerB.getPosition().latitude);
		intent.putExtra("lon", markerB.getPosition().longitude);
		// B's tower height, sent as a double.
		intent.putExtra("alt", (double) alturaB);
		intent.putExtra("point", "B");
		startActivity(intent);
	}
}
