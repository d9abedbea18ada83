/*
 * Robolectric tests of the map screen, partly against a local elevation server fed from a grid
 * file. choose() drives PopupLatLon as a user would, then presses an end button on Main, relying
 * on the statics PopupLatLon writes. The tests check the extras that computeLink and openAr send,
 * and the toasts when an end or the service is missing. They also check that the profile screen
 * plots the returned samples unchanged.
 */
package selvano.fresnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.NodeList;

import elevation.ElevationServer;
import selvano.ar.ArtutActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Chooses a point in PopupLatLon, as the user does, and makes it an end with the given button. */
	private static void choose(Main main, String lat, String lon, int endButton) {
		// A fresh PopupLatLon for each choice, as the user opens it anew each time.
		PopupLatLon latlon = Robolectric.setupActivity(PopupLatLon.class);
		((EditText) latlon.findViewById(R.id.txtlat)).setText(lat);
		((EditText) latlon.findViewById(R.id.txtlon)).setText(lon);
		latlon.findViewById(R.id.cmdlatlon).performClick();
		main.findViewById(endButton).performClick();
	}

	@Test
	public void computesTheProfileFromTheElevationService() throws Exception {
		// Port 0 asks for any free port; the port actually bound is read back from the server's
		// address.
		HttpServer server = ElevationServer.start(0, Paths.get("stubs/elevation/grid.txt"));
		try {
			Main main = Robolectric.setupActivity(Main.class);
			// computeLink reads this preference at press time, so setting it after Main's setup
			// still takes effect.
			main.getSharedPreferences("datos", 0).edit()
					.putString("elevationurl", "http://localhost:" + server.getAddress().getPort() + "/elevation/xml").commit();
			// Along the grid's southern row, from its western node to its eastern one
			choose(main, "40.0", "-3.8", R.id.btnB);
			choose(main, "40.0", "-3.8", R.id.btnA);
			choose(main, "40.0", "-3.6", R.id.btnB);
			// Three choices leave three point markers, and the ends add two, since the first B
			// marker is removed when B is set again.
			assertEquals(3 + 2, Main.map.markers.size());
			// Pressed with empty fields, this only shows a toast; the extras later hold a single
			// obstruction.
			main.findViewById(R.id.btnObj).performClick();
			((EditText) main.findViewById(R.id.txtobjdist)).setText("8000");
			((EditText) main.findViewById(R.id.txtobjalt)).setText("25");
			main.findViewById(R.id.btnObj).performClick();
			main.findViewById(R.id.btnCalcular).performClick();

			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(fresnel.class.getName(), intent.getComponent().getClassName());
			assertEquals(-3.6, intent.getDoubleExtra("longitudB", 0), 0);
			// 0.2 degrees of longitude along latitude 40 comes to about 17.07 km.
			assertEquals(17.07, intent.getDoubleExtra("distanciadouble", 0), 0.05);
			assertEquals("2400", intent.getStringExtra("frecuencia"));
			assertEquals(Arrays.asList(8000), intent.getIntegerArrayListExtra("objdist"));
			assertEquals(Arrays.asList(25), intent.getIntegerArrayListExtra("objalt"));
			NodeList elevations = XMLfunctions.XMLfromString(intent.getStringExtra("xml")).getElementsByTagName("elevation");
			assertEquals(256, elevations.getLength());
			// every 51st sample falls on every second node of the grid's row: 680 790 704 551 572 719
			double[] nodes = {680, 790, 704, 551, 572, 719};
			for (int k = 0; k < nodes.length; k++) {
				// k runs to 5, so the last check is sample 255, the answer's final point at end B.
				assertEquals(nodes[k], Double.parseDouble(elevations.item(51 * k).getTextContent()), 0.01);
			}
			// Sample 38 lies about halfway between the nodes at samples 25.5 and 51, so the value
			// is checked against their mean within 1 m.
			assertEquals((753 + 790) / 2.0, Double.parseDouble(elevations.item(38).getTextContent()), 1);

			fresnel profile = Robolectric.buildActivity(fresnel.class, intent).setup().get();
			XYSeries terrain = ((XYPlot) profile.findViewById(R.id.mySimpleXYPlot)).getRegistry().getSeriesList().get(2);
			for (int i = 0; i < 256; i++) {
				// A tolerance of 1e-9 checks that the terrain series holds the samples exactly as
				// received.
				assertEquals(Double.parseDouble(elevations.item(i).getTextContent()), terrain.getY(i).doubleValue(), 1e-9);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void computeWithOneEndOnlyOrNoServiceSaysSoAndStartsNothing() {
		Main main = Robolectric.setupActivity(Main.class);
		choose(main, "40.0", "-3.8", R.id.btnA);
		main.findViewById(R.id.btnCalcular).performClick();
		assertEquals(main.getString(R.string.main_sinpuntos), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Nothing is expected to listen on port 1, so the request fails and computeLink shows its
		// error toast.
		main.getSharedPreferences("datos", 0).edit().putString("elevationurl", "http://localhost:1/elevation/xml").commit();
		choose(main, "40.0", "-3.6", R.id.btnB);
		main.findViewById(R.id.btnCalcular).performClick();
		// Two toasts in all: the missing-end one from before and the failure one now.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cameraAimsAtEndB() {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.btnAR).performClick();
		// With B unset, the button starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		choose(main, "40.1", "-3.7", R.id.btnB);
		main.findViewById(R.id.btnAR).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArtutActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(40.1, intent.getDoubleExtra("lat", 0), 0);
		assertEquals(-3.7, intent.getDoubleExtra("lon", 0), 0);
		// alt is B's tower height, the default of 10, since this test saves no settings.
		assertEquals(10.0, intent.getDoubleExtra("alt", 0), 0);
		assertEquals("B", intent.getStringExtra("point"));
	}
}
