/*
 * Hosts the AR screen by stacking a camera preview view and an OverlayView in one frame layout.
 * The overlay gets the target's latitude, longitude, altitude and name from the launching intent.
 * Pause and resume are forwarded to the overlay so its sensor and location listeners stop and
 * restart with the activity.
 */
package selvano.ar;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import selvano.fresnel.R;

/**
 * Shows the camera preview with an overlay pointing at the target point
 * passed in the intent extras ("lat", "lon", "alt", "point").
 */
public class ArtutActivity extends Activity {

	private OverlayView arContent;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.arfind);
   
        //Forces screen to stay on while AR is in foreground
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout arViewPane = (FrameLayout) findViewById(R.id.ar_view_pane);
        ArDisplayView arDisplay = new ArDisplayView(getApplicationContext(),ArtutActivity.this);
        arViewPane.addView(arDisplay);
        // getExtras returns null when the intent carries no extras, and a missing numeric key
        // reads as 0.0.
        Bundle extras = getIntent().getExtras();
        Double lat = extras.getDouble("lat");
        Double lon = extras.getDouble("lon");
        Double alt = extras.getDouble("alt");
        String pointName = extras.getString("point");
        this.arContent = new OverlayView(getApplicationContext(),lat,lon,alt,pointName);

        // Added after the preview, so it is drawn on top of it.
        arViewPane.addView(arContent);
    }

    @Override
    protected void onPause() {
    	this.arContent.onPause();
        super.onPause();
    	
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	this.arContent.onResume();
    }
    
}
