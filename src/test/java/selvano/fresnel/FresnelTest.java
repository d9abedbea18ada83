/*
 * Robolectric tests of the profile screen. Each starts the screen with the extras Main sends, a
 * made-up elevation answer for a 10 km link, and optional obstructions. The plot's series are read
 * by position: 0 is towers, 1 obstructions, 2 terrain, 4 the first zone's upper edge, 5 the sight
 * line, and 7 and 9 the upper edges of the second and third zones. Main is set up first in each
 * test so that its static settings are loaded.
 */
package selvano.fresnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FresnelTest {

	/** Starts the profile of a 10 km link whose ground at sample i stands at elevation(i). */
	private static fresnel profile(double[] elevation, Integer... obstructions) {
		// The answer has the shape the screen parses: an OK status, then one result per sample
		// carrying its elevation.
		StringBuilder xml = new StringBuilder("<ElevationResponse><status>OK</status>");
		for (double e : elevation) {
			xml.append("<result><location><lat>0</lat><lng>0</lng></location><elevation>").append(e)
					.append("</elevation></result>");
		}
		return open(xml.append("</ElevationResponse>").toString(), obstructions);
	}

	private static fresnel open(String xml, Integer... obstructions) {
		List<Integer> dist = new ArrayList<Integer>(), alt = new ArrayList<Integer>();
		// Obstructions come as flat pairs of distance then altitude, so 2500, 30, 5000, 40 gives
		// two. An odd count throws at obstructions[i + 1].
		for (int i = 0; i < obstructions.length; i += 2) {
			dist.add(obstructions[i]);
			alt.add(obstructions[i + 1]);
		}
		// Coordinates and the distance go as doubles and the rest as strings, as Main sends them.
		// The lists are ArrayList copies because putIntegerArrayListExtra takes only that type.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), fresnel.class)
				.putExtra("latitudA", 40.0).putExtra("longitudA", -3.0)
				.putExtra("latitudB", 40.05).putExtra("longitudB", -3.05)
				.putExtra("frecuencia", "2400").putExtra("alturaA", "10").putExtra("alturaB", "20")
				.putExtra("distancia", "10").putExtra("distanciadouble", 10.0)
				.putExtra("xml", xml)
				.putIntegerArrayListExtra("objdist", new ArrayList<Integer>(dist))
				.putIntegerArrayListExtra("objalt", new ArrayList<Integer>(alt));
		return Robolectric.buildActivity(fresnel.class, intent).setup().get();
	}

	private static List<XYSeries> series(fresnel screen) {
		return ((XYPlot) screen.findViewById(R.id.mySimpleXYPlot)).getRegistry().getSeriesList();
	}

	@Test
	public void plotsTerrainTowersAndObstructionsThenSharesAndGoesBack() {
		Robolectric.setupActivity(Main.class);
		double[] ground = new double[256];
		for (int i = 0; i < 256; i++) {
			// The ground rises 1 m per sample, from 100 at A to 355 at B.
			ground[i] = 100 + i;
		}
		fresnel screen = profile(ground, 2500, 30, 5000, 40);
		List<XYSeries> plotted = series(screen);
		XYSeries towers = plotted.get(0), obstructions = plotted.get(1), terrain = plotted.get(2);
		for (int i = 0; i < 256; i++) {
			assertEquals(100.0 + i, terrain.getY(i).doubleValue(), 0);
			if (i != 64 && i != 128) assertNull(obstructions.getY(i));
		}
		// Tower tops are the ground plus the tower heights: 100 + 10 = 110 at A and 355 + 20 = 375
		// at B, with nothing between.
		assertEquals(110.0, towers.getY(0));
		assertEquals(375.0, towers.getY(255));
		assertNull(towers.getY(128));
		// 2500 of 10000 m falls at sample 64, where the ground is 164, so the top is 164 + 30 =
		// 194. 5000 m falls at sample 128, giving 228 + 40 = 268.
		assertEquals(194.0, obstructions.getY(64));
		assertEquals(268.0, obstructions.getY(128));
		// Zone n's radius is sqrt(n) times the first's: upper edges of zones 1, 2 and 3 over the sight line
		XYSeries sight = plotted.get(5);
		// first is the first zone's radius at mid-path: the gap between its upper edge and the
		// sight line.
		double first = plotted.get(4).getY(128).doubleValue() - sight.getY(128).doubleValue();
		assertEquals(Math.sqrt(2) * first, plotted.get(7).getY(128).doubleValue() - sight.getY(128).doubleValue(), 1e-9);
		assertEquals(Math.sqrt(3) * first, plotted.get(9).getY(128).doubleValue() - sight.getY(128).doubleValue(), 1e-9);

		screen.findViewById(R.id.btnMail).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
		// Only spans within the text's first 100 characters are read, so both links must start
		// there.
		URLSpan[] links = ((Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT)).getSpans(0, 100, URLSpan.class);
		// The first link carries both ends, both tower heights and the frequency taken from the
		// extras.
		assertTrue(links[0].getURL(), links[0].getURL().endsWith("wifiafweb.php?lata=40.0&lona=-3.0&latb=40.05&lonb=-3.05&alturaa=10&alturab=20&fq=2400"));
		assertTrue(links[1].getURL(), links[1].getURL().contains("generator.php?lata=40.0"));

		screen.findViewById(R.id.btnVolver).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anAnswerThatCannotBePlottedSaysSoAndSharesNothing() {
		Robolectric.setupActivity(Main.class);
		// Ten samples instead of 256, and a non-XML answer, must both end in the same toast.
		for (fresnel screen : new fresnel[] {profile(new double[10]), open("Service Unavailable")}) {
			assertEquals(screen.getString(R.string.fresnel_sinperfil), ShadowToast.getTextOfLatestToast());
			screen.findViewById(R.id.btnMail).performClick();
			// With no plot, the mail button starts nothing.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void chartKeepsAValleyBelowEndAWithoutCurvature() {
		Robolectric.setupActivity(Main.class);
		// The flag is set after Main's setup, which would otherwise load the saved value over it.
		Main.showCurvature = false;
		double[] ground = new double[256];
		for (int i = 0; i < 256; i++) {
			// A valley that is 300 at both ends and about 100 in the middle. Samples 127 and 128
			// sum to 255, so both hold the lowest value.
			ground[i] = 300 - 200 * Math.sin(Math.PI * i / 255);
		}
		XYPlot plot = (XYPlot) profile(ground).findViewById(R.id.mySimpleXYPlot);
		plot.calculateMinMaxVals();
		// The chart's lowest Y must equal the valley floor, so nothing else drawn reaches below
		// the terrain.
		assertEquals(300 - 200 * Math.sin(Math.PI * 127 / 255), plot.getBounds().getMinY().doubleValue(), 1e-9);
	}
}
