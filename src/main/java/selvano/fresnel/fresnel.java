/*
 * Builds a terrain profile for a radio link between two points and plots it with androidplot, then
 * lets the user share it. onCreate reads the endpoints, antenna heights, frequency, path length,
 * an XML elevation response and two obstruction lists from the Intent extras, then calls
 * inicializarLocales. That method parses the elevations into terreno, places obstructions with
 * arrayObj, and fills the same-indexed 256-entry arrays: sight line, three Fresnel zone bands and
 * earth bulge. It then hands them to grafica, which draws them. The share button snapshots the
 * chart and attaches it to a send intent with two links, and the back key or button may show an
 * interstitial before finishing.
 */
package selvano.fresnel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class fresnel extends Activity {

	/**
	 * Static, so it holds the extras of the most recently created instance; only onCreate reads
	 * from it.
	 */
	private static Bundle bundle;
	/**
	 * frecuencia is parsed again on every fresnel_compute call, alturaA and alturaB are parsed in
	 * inicializarLocales, and distancia is only shown in the chart title.
	 */
	private String frecuencia, distancia, alturaA, alturaB;
	/**
	 * distanciadouble is the extra times 1000, so it is in the same unit as the earth radius in
	 * fresnel_curvatura and the wavelength in fresnel_compute.
	 */
	private double latA, lonA, latB, lonB, distanciadouble;
	private TextView lblAlturaA, lblAlturaB;
	/**
	 * Y-range bounds for grafica. alturamaxima starts at 0 and only grows, so the upper bound is
	 * never based on a value below 0.
	 */
	private Double valorminimo = 0.0, alturamaxima = 0.0;
	/**
	 * All per-sample arrays share one index, 0 to 255, and are plotted as Y-only series, so the
	 * index is the chart's x value.
	 */
	private Double[] terreno = new Double[256];
	/**
	 * Text for each x label, one rounded distance per sample index, read by the domain formatter
	 * in grafica.
	 */
	private String[] dis_domain = new String[256];
	/**
	 * Lower and upper edges of the first Fresnel zone around the sight line LV; the 2 and 3 arrays
	 * are the wider second and third zones.
	 */
	private Double[] fmenos = new Double[256], fmas = new Double[256], LV = new Double[256];
	private Double[] fmenos2 = new Double[256], fmas2 = new Double[256];
	/**
	 * Only entries 0 and 255 are ever assigned; the rest stay null.
	 */
	private Double[] torres = new Double[256];
	private Double[] fmenos3 = new Double[256], fmas3 = new Double[256];
	private Double[] curvatura = new Double[256];
	/**
	 * Set only at indexes that arrayObj maps obstructions to, as obstruction height plus ground
	 * height; other entries stay null.
	 */
	private Double[] edifications = new Double[256];
	/**
	 * Earth bulge divided by Main.refraction, while curvatura holds the same bulge with a factor
	 * of 1.
	 */
	private Double[] tierraficticia = new Double[256];
	private Double[] curvaturaRefraccion = new Double[256];
	private InterstitialAd interstitial;
	private ImageButton volver, enviar;
	private AdView adView;
	private XYPlot mySimpleXYPlot;
	ProgressDialog progressDialog;
	private String responseXML = null;
	/**
	 * Paired by index, distance and height of each obstruction; onCreate replaces both lists with
	 * the extras.
	 */
	ArrayList<Integer> objdist = new ArrayList<Integer>(), objalt = new ArrayList<Integer>();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fresnel);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		volver = (ImageButton) findViewById(R.id.btnVolver);
		enviar = (ImageButton) findViewById(R.id.btnMail);

		lblAlturaA = (TextView) findViewById(R.id.lblAlturaAF);
		lblAlturaB = (TextView) findViewById(R.id.lblAlturaBF);

		adView = (AdView) this.findViewById(R.id.adf);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("BB201F67980DA6A8DEE9CAA6F82E15E4")
				.build();
		adView.loadAd(adRequest);
		// A user with config.statusUser set gets no banner, and goBack also skips the interstitial
		// for them.
		if (config.statusUser) {
			adView.setVisibility(View.INVISIBLE);
		}
		// Prepare an Interstitial Ad Listener
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Each time the interstitial closes a new one is requested, so a later goBack can find one
		// loaded.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		// Load the first interstitial.
		requestNewInterstitial();
		
		// Keeps the screen on while the profile is shown; goBack clears the flag before finishing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Precondition: the starting Intent carries these extras; a null extras bundle fails on
		// the next line.
		bundle = getIntent().getExtras();
		latA = bundle.getDouble("latitudA");
		lonA = bundle.getDouble("longitudA");
		latB = bundle.getDouble("latitudB");
		lonB = bundle.getDouble("longitudB");
		frecuencia = bundle.getString("frecuencia");
		distancia = bundle.getString("distancia");
		// For example an extra of 2.5 gives 2500.
		distanciadouble = bundle.getDouble("distanciadouble") * 1000;

		alturaA = bundle.getString("alturaA");
		alturaB = bundle.getString("alturaB");
		responseXML = bundle.getString("xml");
		// arrayObj reads objalt at every index of objdist, so objalt must be at least as long as
		// objdist.
		objalt = bundle.getIntegerArrayList("objalt"); // Altura
		objdist = bundle.getIntegerArrayList("objdist"); // Distancia

		lblAlturaA.setText(getString(R.string.fresnel_alturaa) + alturaA);
		lblAlturaB.setText(getString(R.string.fresnel_alturab) + alturaB);

		// Main.refraction is the divisor multiP in fresnel_curvatura, so zero or negative values
		// are replaced by 1 before any bulge is computed.
		if (Main.refraction <= 0){
			Main.refraction = 1;
		}

		// Must run after every field above is set, since it reads responseXML, the heights,
		// distanciadouble, frecuencia and both obstruction lists.
		inicializarLocales();

		volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Share the chart by mail
		enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The plot field stays null when inicializarLocales failed before reaching
				// grafica.
				if (mySimpleXYPlot == null) {
					Toast.makeText(getApplicationContext(), R.string.fresnel_sinperfil, Toast.LENGTH_SHORT).show();
					return;
				}
				mySimpleXYPlot.setDrawingCacheEnabled(true);
			    mySimpleXYPlot.buildDrawingCache(true);
			    // The bitmap is taken from the drawing cache built just above, before the cache is
			    // turned off again.
			    Bitmap bitmapOrg = Bitmap.createBitmap(mySimpleXYPlot.getDrawingCache());
			    mySimpleXYPlot.redraw();
			    mySimpleXYPlot.setDrawingCacheEnabled(false);

			    // insertImage saves the bitmap to the device's image store and returns its content
			    // URI as a string, which becomes the attachment.
			    Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapOrg, "title",null));
				
				String url, url2;
				// Both links carry the two coordinates and heights; the first also carries the
				// frequency, and the second names the heights alta and altb.
				url = "http://fresnel-tools.example/selvano/android_freznel/wifiafweb.php?lata="
						+ String.valueOf(latA)
						+ "&lona=" + String.valueOf(lonA) + "&latb="
						+ String.valueOf(latB) + "&lonb=" + String.valueOf(lonB)
						+ "&alturaa=" + String.valueOf(alturaA) + "&alturab="
						+ String.valueOf(alturaB) + "&fq=" + frecuencia;
				url2 = "http://fresnel-tools.example/selvano/android_freznel/generator.php?lata="
						+ String.valueOf(latA)
						+ "&lona=" + String.valueOf(lonA) + "&latb="
						+ String.valueOf(latB) + "&lonb=" + String.valueOf(lonB)
						+ "&alta=" + String.valueOf(alturaA) + "&altb="
						+ String.valueOf(alturaB);
				
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setType("text/html");
				// Two anchors in an HTML body; Html.fromHtml turns them into styled text for
				// EXTRA_TEXT.
				String actualmsg = "<!DOCTYPE html><html><body><a href='"+ url +"' target='_blank'>(Link) " + " WiFi - Fresnel" + "</a><br><br><a href='"+ url2 +"' target='_blank'>(KML) " + " WiFi - Fresnel" + "</a></body></html>";
				mailIntent.putExtra(Intent.EXTRA_EMAIL,"");
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, "WiFi - Fresnel");
				mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(actualmsg));
				mailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				// setType replaces the earlier text/html, so the chooser lists apps that accept a
				// PNG.
				mailIntent.setType("image/png");
				
				try {
					startActivityForResult(Intent.createChooser(mailIntent, "Send mail..."), 42); 
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(),"There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}	
			}
		});
	}
	
	/**
	 * Marks the listed devices as test devices and starts loading; called once from onCreate and
	 * again after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("BB201F67980DA6A8DEE9CAA6F82E15E4")
				.addTestDevice("A07184D3900DC486E394ECBB4783A0C4")
				.build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * Reads the arrays filled by inicializarLocales, so it only makes sense after that loop has
	 * run.
	 */
	private void grafica() {
		mySimpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
		mySimpleXYPlot.setRangeLabel("mts");
		// The top leaves a quarter of the span as headroom: with alturamaxima 150 and valorminimo
		// 100 the range is 100 to 162.5.
		mySimpleXYPlot.setRangeUpperBoundary(alturamaxima	+ (alturamaxima - valorminimo) * 0.25,BoundaryMode.FIXED);
		mySimpleXYPlot.setRangeLowerBoundary(valorminimo, BoundaryMode.FIXED);

		mySimpleXYPlot.getGraph()
		.getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint()
		.setTextSize(PixelUtils.dpToPix(12));

		mySimpleXYPlot.setDomainLabel("");

		mySimpleXYPlot.getGraph()
		.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint()
		.setTextSize(PixelUtils.dpToPix(12));

		mySimpleXYPlot.setTitle(getString(R.string.main_distancia) + " " + distancia);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Legend is 20 px high and spans the screen width
		mySimpleXYPlot.getLegend()
		.setSize(new Size(20, SizeMode.ABSOLUTE, getWidth(this) - 20, SizeMode.ABSOLUTE));

		// Dibujo las torres
		SimpleXYSeries Torres = new SimpleXYSeries(Arrays.asList(torres), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		BarFormatter barFormat = new BarFormatter(Color.BLACK, Color.BLACK);
		mySimpleXYPlot.addSeries(Torres, barFormat);

		// Dibujo los Edifications
		SimpleXYSeries Edificios = new SimpleXYSeries(Arrays.asList(edifications), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Obstructions");
		BarFormatter barFormat1 = new BarFormatter(Color.BLACK, Color.WHITE);
		mySimpleXYPlot.addSeries(Edificios, barFormat1);

		// Dibujo el terreno
		SimpleXYSeries TERRENOS = new SimpleXYSeries(Arrays.asList(terreno), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		// The third argument is a fill colour, so the terrain is drawn as a filled shape while the
		// zone and sight lines have no fill or vertices.
		LineAndPointFormatter series2Format = new LineAndPointFormatter(
				Color.rgb(100, 50, 0), null,
				Color.rgb(102, 51, 0), null);
		// Series with empty titles have their legend icon turned off, so each zone appears once in
		// the legend, under its lower edge's title.
		series2Format.setLegendIconEnabled(false);
		mySimpleXYPlot.addSeries(TERRENOS, series2Format);

		// FresnelNorma1LOW
		SimpleXYSeries fresnelnorma1low = new SimpleXYSeries(	Arrays.asList(fmenos),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "1º Fresnel");
		LineAndPointFormatter series4Format = new LineAndPointFormatter(
				Color.rgb(0, 255, 0), null, null,
				null);

		mySimpleXYPlot.addSeries(fresnelnorma1low, series4Format);

		// FresnelNorma1UP
		SimpleXYSeries fresnelnorma1up = new SimpleXYSeries(Arrays.asList(fmas), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		LineAndPointFormatter series5Format = new LineAndPointFormatter(
				Color.rgb(0, 255, 0), null, null,
				null);

		series5Format.setLegendIconEnabled(false);
		mySimpleXYPlot.addSeries(fresnelnorma1up, series5Format);

		// LV
		SimpleXYSeries lv = new SimpleXYSeries(Arrays.asList(LV), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Line View");
		LineAndPointFormatter series5Format1 = new LineAndPointFormatter(
				Color.rgb(0, 0, 255), null, null,
				null);

		mySimpleXYPlot.addSeries(lv, series5Format1);

		// FresnelNorma2LOW
		SimpleXYSeries fresnelnorma2low = new SimpleXYSeries(Arrays.asList(fmenos2), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "2º Fresnel");
		LineAndPointFormatter series6Format = new LineAndPointFormatter(
				Color.rgb(255, 0, 0), null, null,
				null);
		mySimpleXYPlot.addSeries(fresnelnorma2low, series6Format);

		SimpleXYSeries fresnelnorma2up = new SimpleXYSeries(Arrays.asList(fmas2), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		LineAndPointFormatter series7Format = new LineAndPointFormatter(
				Color.rgb(255, 0, 0), null, null,
				null);
		series7Format.setLegendIconEnabled(false);
		mySimpleXYPlot.addSeries(fresnelnorma2up, series7Format);

		// FresnelNorma3LOW
		SimpleXYSeries fresnelnorma3low = new SimpleXYSeries(Arrays.asList(fmenos3), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "3º Fresnel");
		LineAndPointFormatter series8Format = new LineAndPointFormatter(
				Color.rgb(125, 125, 125), null, null,
				null);
		mySimpleXYPlot.addSeries(fresnelnorma3low, series8Format);

		SimpleXYSeries fresnelnorma3up = new SimpleXYSeries(Arrays.asList(fmas3), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		LineAndPointFormatter series9Format = new LineAndPointFormatter(
				Color.rgb(125, 125, 125), null, null,
				null);
		series9Format.setLegendIconEnabled(false);
		mySimpleXYPlot.addSeries(fresnelnorma3up, series9Format);

		// Built in every case but added only when curvature is shown, the same mode in which
		// terreno is raised by this bulge.
		SimpleXYSeries Tierraficticia = new SimpleXYSeries(Arrays.asList(tierraficticia), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Earth");
		LineAndPointFormatter series10Format = new LineAndPointFormatter(
				Color.rgb(150, 75, 0), null,
				Color.rgb(150, 75, 0), null);

		SimpleXYSeries Curvatura = new SimpleXYSeries(Arrays.asList(curvatura), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Curvature");
		LineAndPointFormatter CurvaturaF = new LineAndPointFormatter(
				Color.rgb(255, 255, 255), null, null,
				null);

		if (Main.showCurvature) {
			mySimpleXYPlot.addSeries(Tierraficticia, series10Format);
		}
		 


		//Domain Labels
		mySimpleXYPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new NumberFormat() {
			@Override
			public StringBuffer format(double value, StringBuffer buffer,FieldPosition field) {
				return new StringBuffer(dis_domain[(int) value]);
			}

			@Override
			public StringBuffer format(long value, StringBuffer buffer,FieldPosition field) {
				return null; // Not used
			}

			@Override
			public Number parse(String string, ParsePosition position) {
				return null; // Not used
			}
		});
	}

	/**
	 * Reads 256 elevation samples and builds every plotted series from them. Any parse, null or
	 * index error aborts the whole pass, is logged and told to the user, and grafica() is never
	 * called.
	 */
	private void inicializarLocales() {
		try {
			// Each result element's elevation child gives one terrain sample, in document order.
			NodeList nodes = XMLfunctions.XMLfromString(responseXML).getElementsByTagName("result");

			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);
				terreno[i] = Double.parseDouble(XMLfunctions.getValue(element,"elevation"));
			}
			// Runs after terreno is filled because each obstruction adds the ground height at its
			// index.
			arrayObj();

			// For example alturaA "10" over ground 100 puts antenna A at 110.
			double alturaantenA = Double.parseDouble(alturaA) + terreno[0];
			double alturaantenB = Double.parseDouble(alturaB) + terreno[255];
			double difentrealturas = alturaantenB - alturaantenA;
			DecimalFormat df = new DecimalFormat("#");
			double porcentaje = 0;
			// Seeded from the first sample so the minimum is taken over real terrain, not the
			// field's initial 0.
			valorminimo = terreno[0];

			for (int i = 0; i < nodes.getLength(); i++) {
				// The sight line runs from antenna A at i = 0 to antenna B at i = 255.
				porcentaje = i * 100.0 / 255;
				// Linear from A to B: with A at 110 and B at 130, i = 0 gives 110 and i = 255
				// gives 130.
				LV[i] = alturaantenA +((difentrealturas * porcentaje) / 100);
				// Distance along the path: with distanciadouble 2560, i = 0 gives 10 and i = 255
				// gives 2560, where every zone radius is 0.
				double x = (distanciadouble * (i + 1)) / 256;

				fmenos[i] = (LV[i] - (fresnel_compute(x, distanciadouble, 1)));
				fmas[i] = (LV[i] + (fresnel_compute(x, distanciadouble, 1)));

				// The nth zone radius is sqrt(n) times the first, so the second and third bands
				// use sqrt(2) and sqrt(3).
				fmenos2[i] = (LV[i] - (fresnel_compute(x, distanciadouble, Math.sqrt(2))));
				fmas2[i] = (LV[i] + (fresnel_compute(x, distanciadouble, Math.sqrt(2))));

				fmenos3[i] = (LV[i] - (fresnel_compute(x, distanciadouble, Math.sqrt(3))));
				fmas3[i] = (LV[i] + (fresnel_compute(x, distanciadouble, Math.sqrt(3))));

				curvatura[i] = fresnel_curvatura(x, (distanciadouble - x), 1);

				tierraficticia[i] = fresnel_curvatura(x, (distanciadouble - x),	Main.refraction);

				// DecimalFormat("#") prints no decimals or grouping, so 2500.0 becomes "2500".
				dis_domain[i] = df.format(x);

				// Saca el valor mas alto
				if ((terreno[i] + tierraficticia[i]) > alturamaxima) {
					alturamaxima = terreno[i] + tierraficticia[i];
				}
				if (fmas3[i] > alturamaxima) {
					alturamaxima = fmas3[i];
				}

				// The lowest terrain sample is the chart's lower bound, whether the curvature is
				// shown or not.
				if (valorminimo > terreno[i]) {
					valorminimo = terreno[i];
				}
				// Curvature is shown either by raising the terrain by the bulge or by lowering
				// every line by it. The clearance between them is the same either way.
				if (Main.showCurvature) {
					// terreno is raised after the minimum check above, so the lower bound stays at
					// raw ground.
					terreno[i] = terreno[i] + tierraficticia[i];
				} else {
					LV[i] = LV[i] - tierraficticia[i];
					fmenos[i] = fmenos[i] - tierraficticia[i];
					fmas[i] = fmas[i] - tierraficticia[i];

					fmenos2[i] = fmenos2[i] - tierraficticia[i];
					fmas2[i] = fmas2[i] - tierraficticia[i];

					fmenos3[i] = fmenos3[i] - tierraficticia[i];
					fmas3[i] = fmas3[i] - tierraficticia[i];
				}
				// The same two values are written on every pass of the loop.
				torres[0] = alturaantenA;
				torres[255] = alturaantenB;
			}

			grafica();
		} catch (Exception e) {
			// Any failure in the parse or the loop ends up here, so grafica is skipped and the
			// plot field stays null.
			Log.e("BACKGROUND_PROC",	"" + e.getMessage());
			Toast.makeText(getApplicationContext(), R.string.fresnel_sinperfil, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Maps each obstruction distance to a sample index. paso is the length of one of 256 steps:
	 * with distanciadouble 2560, paso is 10 and a distance of 55 gives index 5. Obstructions at
	 * the same index overwrite each other in list order. A distance of distanciadouble or more
	 * gives index 256 or higher, which throws and aborts inicializarLocales through its catch.
	 * Ground heights used here are raw, before any bulge is added.
	 */
	private void arrayObj() {
		double paso = distanciadouble / 256;
		Log.d("obj_distanciadoble", String.valueOf(distanciadouble));
		Log.d("obj_parcial", String.valueOf(paso));
		for (int i = 0; i < objdist.size(); i++) {
			Log.d("obj_dist" + i, String.valueOf(objdist.get(i)));
			Log.d("obj_alt" + i, String.valueOf(objalt.get(i)));
			int x = (int) (objdist.get(i) / paso);
			Log.d("obj_x" + i, String.valueOf(x));
			edifications[x] = objalt.get(i) + terreno[x];
			Log.d("obj_ed", String.valueOf(edifications[x]));
		}
	}

	/**
	 * Returns the radius of the first Fresnel zone, scaled by multof, at distance d1 from end A
	 * on a path of length total. lambda is 300 / frecuencia, so "2400" gives 0.125. With total =
	 * 10000 and d1 = 5000 this is 0.125*5000*5000/10000 = 312.5, and the radius is about 17.7. It
	 * is 0 at d1 = total, and NaN when total is 0.
	 */
	public double fresnel_compute(double d1, double total, double multof) {
		// calculate fresnel
		double lambda = 30000 / Double.parseDouble(frecuencia) / 100; // c=lambda*Frec
		double d2 = total - d1;
		// d1 + d2 equals total, so this is lambda * d1 * d2 / total.
		double r1Cuadrado = (lambda * d1 * d2) / (d1 + d2);
		return (multof * (Math.sqrt(r1Cuadrado)));
	}

	/**
	 * Returns the default display's width in pixels, using getSize above HONEYCOMB_MR1 and the
	 * older getWidth call otherwise.
	 */
	public static int getWidth(Context ctx){  
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);  
		int width = 0;  

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
			Display display = wm.getDefaultDisplay();  
			Point size = new Point();  
			display.getSize(size);  
			width = size.x; 
		}else{
			Display display = wm.getDefaultDisplay();  
			width = display.getWidth ();  
		}

		return width;  
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();			
		}
		return false;
	}
	
	/**
	 * Clears the keep-screen-on flag, then shows the interstitial only above ECLAIR_MR1, for users
	 * without config.statusUser and when one has loaded; every branch finishes the activity.
	 */
	private void goBack(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && !config.statusUser) {
			if (interstitial.isLoaded()) {
				interstitial.show();
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Earth bulge x*y/(2*multiP*R) with R = 6378206. With x = y = 5000 and multiP 1 it is
	 * 25000000/12756412, about 1.96; multiP 2 halves it.
	 */
	public double fresnel_curvatura(double x, double y, double multiP) {
		double radioTierra = 6378206;
		return (x * y) / ((2 * multiP * radioTierra));
	}

}
