package selvano.ar;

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
		Application app = RuntimeEnvironment.getApplication();
		// The phone's part: a camera that reports its view angles, sensors, location permission
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.set("horizontal-view-angle", "60");
		params.set("vertical-view-angle", "45");
		camera.setParameters(params);
		camera.release();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(accel).setName("accelerometer");
		shadowOf(compass).setName("compass");
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(compass);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

		Intent intent = new Intent(app, ArtutActivity.class).putExtra("lat", 40.05).putExtra("lon", -3.05)
				.putExtra("alt", 20.0).putExtra("point", "B");
		ArtutActivity activity = Robolectric.buildActivity(ArtutActivity.class, intent).setup().get();
		FrameLayout pane = (FrameLayout) activity.findViewById(R.id.ar_view_pane);
		ArDisplayView preview = (ArDisplayView) pane.getChildAt(0);
		OverlayView overlay = (OverlayView) pane.getChildAt(1);

		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		preview.surfaceCreated(holder);
		Camera previewing = preview.camera;
		assertTrue(shadowOf(previewing).isPreviewing());
		assertSame(holder, shadowOf(previewing).getPreviewDisplay());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.0);
		here.setLongitude(-3.0);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] {0f, 9.8f, 0.5f}).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] {0f, 20f, -40f}).setTimestamp(1).build());
		shadowOf(Looper.getMainLooper()).idle();

		final StringBuilder drawn = new StringBuilder();
		overlay.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				drawn.append(text.subSequence(start, end)).append('\n');
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append('\n');
			}
		});
		String bearing = String.format("Bearing to B %.3f", here.bearingTo(targetOf(40.05, -3.05)));
		assertTrue(drawn.toString(), drawn.toString().contains(bearing));
		assertTrue(drawn.toString(), drawn.toString().contains("Orientation"));

		preview.surfaceDestroyed(holder);
		assertTrue(shadowOf(previewing).isReleased());
	}

	private static Location targetOf(double lat, double lon) {
		Location target = new Location("manual");
		target.setLatitude(lat);
		target.setLongitude(lon);
		return target;
	}
}
