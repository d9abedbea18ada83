/*
 * Draws an AR overlay over the camera preview. It listens to the accelerometer, magnetometer,
 * gyroscope and a location provider, keeps low-pass-filtered accelerometer and compass readings
 * plus the last location fix, and redraws on every sensor event. Each draw derives the device
 * orientation from the filtered readings. It places the target icon horizontally by the angle
 * between the device azimuth and the bearing to the target, and vertically by the pitch, using the
 * camera's view angles to convert degrees to pixels. A debug text block with the fix, bearing and
 * orientation is drawn in the top-left corner, and the owning activity must call onPause and
 * onResume to stop and restart the listeners.
 */
package selvano.ar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import selvano.fresnel.R;

/**
 * This is essentially the module which displays the point of interest over the camera view.
 */
public class OverlayView extends View implements SensorEventListener, LocationListener {

    /**
     * Listeners are registered here already, so callbacks can arrive before the view is attached.
     * The camera is opened only long enough to read its view angles, so it must be free when this
     * runs.
     */
    public OverlayView(Context context, Double lat, Double lon, Double alt,String pointName) {
        super(context);
        this.context = context;
        this.handler = new Handler();

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.accelSensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.compassSensor = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.gyroSensor = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // target is static, so these calls overwrite the position used by every OverlayView
        // instance.
        target.setLatitude(lat); //Lat of the point
        target.setLongitude(lon); //Long of the point
        target.setAltitude(alt); //Alt of the point

        this.pointName = pointName;
        
        this.startSensors();
        this.startGPS(this.context);

        // set up the camera parameters
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        this.verticalFOV = params.getVerticalViewAngle();
        this.horizontalFOV = params.getHorizontalViewAngle();
        camera.release();
        
        // set up the display options
        this.contentPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.contentPaint.setTextAlign(Paint.Align.LEFT);
        this.contentPaint.setTextSize(12);
        this.contentPaint.setColor(Color.RED);
        this.targetPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG);
        this.targetPaint.setColor(Color.GREEN);
    }

    /** Registers this view as listener of the accelerometer, compass and gyroscope
     */
    private void startSensors() {
        // registerListener returns false when a sensor could not be registered, for example when
        // getDefaultSensor found none, and the three flags record that outcome.
        this.isAccelAvailable = sensors.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.isCompassAvailable = sensors.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.isGyroAvailable = sensors.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Requests location updates from the best enabled provider, if there is one and location
     * permission is granted
     */
    private void startGPS(Context context) {
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.NO_REQUIREMENT);
        crit.setPowerRequirement(Criteria.NO_REQUIREMENT);
        // With no requirements any provider qualifies, and the true argument restricts the choice
        // to enabled ones. A null result means none is enabled, so lastLocation stays null and the
        // bearing stays 0.
        String best = this.locationManager.getBestProvider(crit, true);

        Log.v(DEBUG_TAG, "Best provider: " + best);

        if (best == null) {
            return;
        }
        // Updates are requested only when fine or coarse location permission is already granted;
        // nothing here asks the user for it.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for at most one update every 50 ms with no minimum distance, delivered to
        // onLocationChanged.
        locationManager.requestLocationUpdates(best, 50, 0, this);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Add all the debugging info to a string
        StringBuilder content = new StringBuilder();
        // With no fix yet the bearing stays 0, so the icon is placed as if the target were due
        // north.
        float bearing = 0;
        if(lastLocation != null) {
            // Bearing from the user's current location to the target point
            bearing = lastLocation.bearingTo(target);
            content.append(String.format("GPS = (%.3f, %.3f) @ (%.2f meters up)",
                    lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude()));
            content.append("\n");
            content.append(String.format("Bearing to %s %.3f", pointName, bearing));
            content.append("\n");
        }

        // Get the rotation in space of the user's mobile device
        float rotationMatrix[] = new float[9];
        float inclination[] = new float[9];
        // Orientation needs both a gravity and a magnetic reading, so until each sensor has
        // reported once only the text block is drawn.
        if(lastAccelerometer != null && lastCompass != null) {
            // Sensor values are low-pass filtered to reduce noise
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclination, lastAccelerometer, lastCompass);
            // getRotationMatrix returns false when the readings cannot yield an orientation, such
            // as in free fall, and the frame then skips the icon.
            if(success) {
                float[] rotation = new float[9];
                // The new X axis is the device's Z axis and the new Y axis is the device's
                // negative X axis, before azimuth, pitch and roll are read in radians.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, rotation);
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                content.append(String.format("Orientation (%.3f, %.3f, %.3f)", Math.toDegrees(orientation[0]), Math.toDegrees(orientation[1]), Math.toDegrees(orientation[2])));
                content.append("\n");

                // pixels per degree of the camera's field of view; the azimuth's offset from the bearing,
                // taken between -180 and 180 degrees, moves the target left or right
                canvas.save();
                // View angles are in degrees. Example: a 1080-pixel-wide canvas with a 60-degree
                // horizontal angle gives 18 pixels per degree.
                double pixelsPerDegree = canvas.getWidth() / this.horizontalFOV;
                // Both angles lie in -180..180, so adding 540 keeps the sum positive before the
                // modulo, and the result falls in -180..180. Example: azimuth 10, bearing 350
                // gives (10 - 350 + 540) % 360 - 180 = 20, and azimuth 350, bearing 10 gives -20.
                double degreesOff = (Math.toDegrees(orientation[0]) - bearing + 540) % 360 - 180;
                // Negated so a positive offset moves the icon left: at 18 pixels per degree an
                // offset of 20 gives x = -360.
                float x = -1 * (float) (pixelsPerDegree * degreesOff);

                // shift vertically by the pitch of the device
                canvas.translate(0, 0 - ( (float)(( canvas.getHeight()  / this.verticalFOV )  * Math.toDegrees(orientation[1]))));
                // The horizon line sits at mid-height after the pitch shift and extends one canvas
                // height past each side.
                canvas.drawLine(0 - canvas.getHeight(), canvas.getHeight() / 2, canvas.getWidth() + canvas.getHeight(), canvas.getHeight() / 2, targetPaint);

                // now translate left or right of the center line
                canvas.translate(x, 0);

                // The icon is decoded from resources again on every frame.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.torre);
                
                // Drawn centred on the canvas; the two translations above move that centre onto
                // the target's position.
                canvas.drawBitmap(icon, canvas.getWidth()/2-(icon.getWidth()/2),canvas.getHeight()/2-(icon.getHeight()/2), null);
        
                
                Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setTextSize(14);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(pointName, canvas.getWidth()/2 -15 , canvas.getHeight()/2+icon.getHeight() , paint);

                // Undoes both translations so the text block below stays at a fixed spot.
                canvas.restore();
            }
        }

        canvas.save();
        canvas.translate(15, 15);
        // Wraps the debug text at 480 pixels; multiplier 1 and extra 0 keep normal line spacing.
        StaticLayout textBox = new StaticLayout(content.toString(), this.contentPaint, 480, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        textBox.draw(canvas);
        canvas.restore();
    }

    // Stuff for our accelerometer
    String accelData = "Accelerometer Data";

    // Stuff for our compass
    String compassData = "Compass Data";

    // Stuff for gyroscope
    String gyroData = "Gyro Data";

    // Log tag
    public static final String DEBUG_TAG = "OverlayView Log";

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(DEBUG_TAG, "onAccuracyChanged");
    }


    /**
     * Filtered readings, null until each sensor's first event; onDraw checks both before computing
     * orientation.
     */
    private float[] lastAccelerometer;
    private float[] lastCompass;

    /** Stores the filtered accelerometer and compass readings used to orient the overlay
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        StringBuilder msg = new StringBuilder(event.sensor.getName());
        msg.append(" ");
        for(float value : event.values) {
            msg.append("[");
            msg.append(String.format("%.3f", value));
            msg.append("]");
        }

        // Only compass and accelerometer values feed the orientation; a gyroscope event updates
        // just its debug string.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                // event.values[2] can be used to get Z axis rotation
                // event.values[2] is positive for counter clockwise rotation,
                // negative for clockwise rotation
                gyroData = msg.toString();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Cloned because lowPass returns the input array itself on the first reading,
                // which keeps the stored state apart from the event's own array.
                lastCompass = lowPass(event.values.clone(), lastCompass);
                compassData = msg.toString();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                lastAccelerometer = lowPass(event.values.clone(), lastAccelerometer);
                accelData = msg.toString();
                break;
        }

        // Forces a redraw of the canvas (onDraw) any time the sensor data changes
        invalidate();
    }


    // alpha for low pass filter
    static final float ALPHA = 0.25f;

    /**
     * Low-pass filter: moves the previous output towards the new input by ALPHA.
     */
    protected float[] lowPass(float[] input, float[] output) {
        // The first reading seeds the filter unchanged. Later each component moves a quarter of
        // the way to the new value: previous 10, input 14 gives 10 + 0.25 * 4 = 11. Output is
        // updated in place and must hold at least input.length values.
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    // Here are the logic blocks for GPS/location modifications
    private Location lastLocation;

    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept, and it shows up on the next redraw, which sensor events
        // trigger.
        this.lastLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private final Context context;

    private Handler handler;

    private SensorManager sensors;
    private Sensor accelSensor;
    private Sensor compassSensor;
    private Sensor gyroSensor;

    private LocationManager locationManager = null;

    private boolean isAccelAvailable;
    private boolean isCompassAvailable;
    private boolean isGyroAvailable;

    private Paint targetPaint;

    private TextPaint contentPaint;

    /**
     * View angles in degrees, read once from the camera and used in onDraw as the divisors for
     * pixels per degree.
     */
    private float verticalFOV;
    private float horizontalFOV;

    /**
     * Static, so all instances share it and each new OverlayView overwrites it. The static block
     * gives a default position that holds until a constructor runs.
     */
    private static final Location target = new Location("manual");
    private String pointName;

    static {
    // Default target point; replaced by the constructor arguments
        target.setLatitude(44.27179);
        target.setLongitude(-71.3039);
        target.setAltitude(1916.5);
    }

    /**
     * Called when we lose focus -- need to make sure to remove our
     * sensor listeners!
     */
    public void onPause() {
        // Stops both location and sensor callbacks; onResume re-registers them through the same
        // start methods.
        locationManager.removeUpdates(this);
        sensors.unregisterListener(this);
    }


    /**
     * Similar to above, but when we resume
     */
    public void onResume() {
        this.startSensors();
        this.startGPS(this.context);
    }

    protected void onStop() {
        // non-activity
    }

    protected void onDestroy() {
        // non-activity
    }
}
