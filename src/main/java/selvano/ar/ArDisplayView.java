/*
 * Shows the back camera's live preview on this view's surface. The surface callbacks open the
 * camera and start the preview when the surface appears, and stop and release it when the surface
 * goes. The camera field is therefore set only between those two calls.
 */
package selvano.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview behind the overlay: opens the camera once its surface exists and releases
 * it when the surface goes.
 */
public class ArDisplayView extends SurfaceView implements SurfaceHolder.Callback {

	private final Activity activity;
	Camera camera;

	public ArDisplayView(Context context, Activity activity) {
		super(context);
		this.activity = activity;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		// Turns the preview by the display's rotation so that it stands upright
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		// getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270. Adding 360
		// keeps the result positive: a sensor orientation of 90 at rotation 1 gives (90 - 90 +
		// 360) % 360 = 0.
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("ArDisplayView", "" + e.getMessage());
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Needs surfaceCreated to have run first, since it uses the camera that call opened.
		// Clearing the field afterwards leaves no released camera reachable.
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
