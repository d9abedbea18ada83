/*
 * Robolectric tests for the camera screen. One test feeds a fake camera, location and sensor
 * readings, then checks what the overlay writes and how far it shifts. The other checks that the
 * screen stays open with every location provider off. phone() sets the camera's view angles and
 * grants location permission, and runs before each activity is built. draw() records the overlay's
 * text and horizontal shifts through a Canvas subclass.
 */
package selvano.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import selvano.fresnel.R;

@RunWith(RobolectricTestRunner.class)
public class ArtutActivityTest {

	@Test
	public void overlayDrawsTheBearingToTheTargetOverThePreview() {
		Application app = phone();
		// The rest of the phone's part: the back camera's orientation, sensors
		Camera.CameraInfo back = new Camera.CameraInfo();
		// ArDisplayView reads camera 0's orientation for its rotation formula.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(accel).setName("accelerometer");
		shadowOf(compass).setName("compass");
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(compass);

		Intent intent = new Intent(app, ArtutActivity.class).putExtra("lat", 40.05).putExtra("lon", -3.05)
				.putExtra("alt", 20.0).putExtra("point", "B");
		ArtutActivity activity = Robolectric.buildActivity(ArtutActivity.class, intent).setup().get();
		FrameLayout pane = (FrameLayout) activity.findViewById(R.id.ar_view_pane);
		// The pane must hold the preview at index 0 and the overlay at index 1.
		ArDisplayView preview = (ArDisplayView) pane.getChildAt(0);
		OverlayView overlay = (OverlayView) pane.getChildAt(1);

		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// surfaceCreated is called by hand with the fake holder, so the test controls when the
		// camera opens.
		preview.surfaceCreated(holder);
		// camera is package-private, so this same-package test can read it.
		Camera previewing = preview.camera;
		assertTrue(shadowOf(previewing).isPreviewing());
		assertSame(holder, shadowOf(previewing).getPreviewDisplay());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.0);
		here.setLongitude(-3.0);
		here.setTime(System.currentTimeMillis());
		// First fix at 40.0,-3.0. The target 40.05,-3.05 lies to its north-west.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] {0f, 9.8f, 0.5f}).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] {0f, 20f, -40f}).setTimestamp(1).build());
		// Runs the queued main-thread work, so the location and sensor updates reach the screen
		// before the overlay is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder drawn = new StringBuilder();
		draw(overlay, drawn, new ArrayList<Float>());
		// %.3f follows the default locale, so the overlay must format the bearing from bearingTo
		// in the same way for the text to match.
		String bearing = String.format("Bearing to B %.3f", here.bearingTo(targetOf(40.05, -3.05)));
		assertTrue(drawn.toString(), drawn.toString().contains(bearing));
		assertTrue(drawn.toString(), drawn.toString().contains("Orientation"));

		// Facing south with the target a little west of it: azimuth and bearing lie across +-180
		here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.1);
		here.setLongitude(-3.0495);
		here.setElapsedRealtimeNanos(1000000000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The same compass reading is sent sixty times with rising timestamps, giving a steady
		// stream of one heading.
		for (int i = 0; i < 60; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] {-1f, 20f, 40f}).setTimestamp(2 + i).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<Float> shifts = new ArrayList<Float>();
		draw(overlay, new StringBuilder(), shifts);
		// shifts.get(1) is the overlay's second translate. It stays under 240, half the 480 px
		// canvas width, only if the gap between azimuth and bearing is taken across the +-180 wrap
		// rather than as nearly 360 degrees.
		assertTrue(shifts.toString(), Math.abs(shifts.get(1)) < 240);

		preview.surfaceDestroyed(holder);
		assertTrue(shadowOf(previewing).isReleased());
	}

	@Test
	public void opensWithEveryLocationProviderOff() {
		Application app = phone();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Turning off every provider the manager lists leaves the screen no source of location at
		// all.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		Intent intent = new Intent(app, ArtutActivity.class).putExtra("lat", 40.05).putExtra("lon", -3.05)
				.putExtra("alt", 20.0).putExtra("point", "B");
		// pause then resume runs the screen's resume path a second time with no provider enabled.
		ArtutActivity activity = Robolectric.buildActivity(ArtutActivity.class, intent).setup().pause().resume().get();
		assertFalse(activity.isFinishing());
	}

	/** The phone's part: a camera that reports its view angles, location permission */
	private static Application phone() {
		// Sets the view angles on the fake camera's parameters, then releases the camera so that
		// the screen under test can open it again.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.set("horizontal-view-angle", "60");
		params.set("vertical-view-angle", "45");
		camera.setParameters(params);
		camera.release();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	/** Draws the overlay, noting the text it writes and the shifts it makes across the screen. */
	private static void draw(OverlayView overlay, final StringBuilder drawn, final List<Float> shifts) {
		// A 480 by 800 bitmap gives the overlay a fixed screen size to draw on.
		overlay.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void translate(float dx, float dy) {
				// Only dx is kept, since the test checks horizontal shifts only.
				shifts.add(dx);
				super.translate(dx, dy);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				// Only the start..end slice is recorded, one text per line.
				drawn.append(text.subSequence(start, end)).append('\n');
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append('\n');
			}
		});
	}

	/**
	 * bearingTo needs only latitude and longitude, so the provider name is arbitrary.
	 */
	private static Location targetOf(double lat, double lon) {
		Location target = new Location("manual");
		target.setLatitude(lat);
		target.setLongitude(lon);
		return target;
	}
}
