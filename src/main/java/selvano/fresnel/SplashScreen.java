/*
 * Shows a splash layout for about five seconds on a background thread, then starts Main and
 * finishes itself so back navigation skips the splash. MultiDex is installed when the base context
 * attaches.
 */
package selvano.fresnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

public class SplashScreen extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);
        Thread timerThread = new Thread()
        { 
            public void run () 
            {
                try
                {  
                    // Fifty sleeps of 100 ms give about 5000 ms in total.
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 5000) 
                    {
                        sleep(100);
                        waited += 100;
                    }
                } 
                catch (InterruptedException e) 
                {
                    // do nothing
                } 
                finally 
                {
                    // In finally, so an interruption still opens Main, just earlier.
                    Intent intent = new Intent(SplashScreen.this,
                            Main.class);

                    startActivity(intent);
                    SplashScreen.this.finish();
                }
            }
        };

        timerThread.start();

        
    }
    /**
     * Enables MultiDex for this application.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate, so classes from secondary dex files are available from the start.
        MultiDex.install(this);
    }
}
