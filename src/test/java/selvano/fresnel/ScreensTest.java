/*
 * Robolectric tests of the settings, point entry and about screens, and of launching through
 * SplashScreen. The popups act on Main's statics and its map, so Main is set up first wherever
 * they are used. The map's markers, target and zoom are read straight from its fields.
 */
package selvano.fresnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	@Test
	public void splashLeadsToMainShowingSavedSettings() throws Exception {
		// Saved before launching, so that Main's onCreate reads these values instead of the
		// defaults.
		RuntimeEnvironment.getApplication().getSharedPreferences("datos", 0).edit()
				.putString("fqdefault", "5800").putString("adefault", "20").putString("bdefault", "35")
				.putString("refractiondefault", "0.8").putBoolean("showcurv", true).commit();
		Main main = Start.launch();
		assertEquals(5800, Main.frecuencia);
		assertEquals(20, Main.alturaA);
		assertEquals(35, Main.alturaB);
		assertEquals(0.8, Main.refraction, 0);
		assertTrue(Main.showCurvature);
		assertEquals(main.getString(R.string.setup_fq) + " 5800", text(main, R.id.lblfqInfo));
		assertEquals(main.getString(R.string.fresnel_alturab) + " 35", text(main, R.id.lblAlturaB));
	}

	@Test
	public void setupShowsSavesAndSwitchesMapType() {
		Main main = Robolectric.setupActivity(Main.class);
		PopupSetup setup = Robolectric.setupActivity(PopupSetup.class);
		// With nothing saved, the settings screen shows the same defaults Main uses.
		assertEquals("2400", text(setup, R.id.txtfq));
		assertEquals("10", text(setup, R.id.txtab));
		assertEquals("1.33", text(setup, R.id.txtkfactor));

		// Each press of the satellite button toggles between the satellite and normal map types.
		setup.findViewById(R.id.btnSatelite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Main.map.getMapType());
		setup.findViewById(R.id.btnSatelite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, Main.map.getMapType());

		type(setup, R.id.txtaa, "");
		// An empty altitude blocks saving: the screen stays open and nothing is written.
		setup.findViewById(R.id.cmdenviarserver).performClick();
		assertFalse(setup.isFinishing());
		assertNull(main.getSharedPreferences("datos", 0).getString("adefault", null));

		type(setup, R.id.txtfq, "5000");
		type(setup, R.id.txtaa, "15");
		type(setup, R.id.txtkfactor, "1.5");
		// One click turns the curvature switch from off to on.
		setup.findViewById(R.id.swCurvature).performClick();
		setup.findViewById(R.id.cmdenviarserver).performClick();
		SharedPreferences datos = main.getSharedPreferences("datos", 0);
		assertEquals("5000", datos.getString("fqdefault", null));
		assertEquals("1.5", datos.getString("refractiondefault", null));
		assertTrue(datos.getBoolean("showcurv", false));
		// Saving also updates Main's statics and labels at once, without Main being recreated.
		assertEquals(5000, Main.frecuencia);
		assertEquals(15, Main.alturaA);
		assertEquals(1.5, Main.refraction, 0);
		assertTrue(Main.showCurvature);
		assertEquals(main.getString(R.string.fresnel_alturaa) + " 15", text(main, R.id.lblAlturaA));
		assertTrue(setup.isFinishing());
	}

	@Test
	public void latLonMovesTheMapToDecimalAndDmsPoints() {
		Robolectric.setupActivity(Main.class);
		PopupLatLon latlon = Robolectric.setupActivity(PopupLatLon.class);
		type(latlon, R.id.txtlat, "40.5");
		// With the longitude still empty, nothing happens: the screen stays open and no marker is
		// added.
		latlon.findViewById(R.id.cmdlatlon).performClick();
		assertFalse(latlon.isFinishing());
		assertEquals(0, Main.map.markers.size());
		type(latlon, R.id.txtlon, "-3.25");
		latlon.findViewById(R.id.cmdlatlon).performClick();
		assertEquals(40.5, Main.map.target.latitude, 0);
		assertEquals(40.5, Main.latitudgps, 0);
		assertEquals(-3.25, Main.longitudgps, 0);
		assertEquals(40.5, Main.temp.getPosition().latitude, 0);
		assertTrue(latlon.isFinishing());

		latlon = Robolectric.setupActivity(PopupLatLon.class);
		// radio1 switches entry to degrees, minutes and seconds.
		latlon.findViewById(R.id.radio1).performClick();
		type(latlon, R.id.txtlath, "33");
		type(latlon, R.id.txtlatm, "52");
		type(latlon, R.id.txtlats, "4.5");
		type(latlon, R.id.txtlonh, "151");
		type(latlon, R.id.txtlonm, "12");
		type(latlon, R.id.txtlons, "36");
		// One press each turns the latitude to S and the longitude to west, as the negative
		// results show.
		latlon.findViewById(R.id.btnlat).performClick();
		latlon.findViewById(R.id.btnlon).performClick();
		assertEquals("S", text(latlon, R.id.btnlat));
		latlon.findViewById(R.id.cmdlatlon).performClick();
		// 33 + 52/60 + 4.5/3600 = 33.86792, negated for S; 151 + 12/60 + 36/3600 = 151.21, negated
		// for west.
		assertEquals(-33.86792, Main.latitudgps, 1e-5);
		assertEquals(-151.21, Main.longitudgps, 1e-9);
		assertEquals(-151.21, Main.map.target.longitude, 1e-9);
		assertEquals(10f, Main.map.zoom, 0);
		assertEquals(-33.86792, Main.temp.getPosition().latitude, 1e-5);
		// Each accepted choice adds a marker and the first one stays, so there are now two.
		assertEquals(2, Main.map.markers.size());
	}

	@Test
	public void aboutShowsItsLinkAndCloses() {
		about screen = Robolectric.setupActivity(about.class);
		TextView txt = (TextView) screen.findViewById(R.id.txtAbout);
		URLSpan[] links = ((Spanned) txt.getText()).getSpans(0, txt.length(), URLSpan.class);
		// The link is read from the first URLSpan. The parent's second child is the button that
		// closes the screen.
		assertEquals("http://fresnel-tools.example/", links[0].getURL());
		((ViewGroup) txt.getParent()).getChildAt(1).performClick();
		assertTrue(screen.isFinishing());
	}
}
