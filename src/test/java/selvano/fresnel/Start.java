/*
 * Also used by ScreensTest through launch(). print walks the view tree depth first, writing each
 * text view's text and hint, and the class name of any other leaf view that has an id.
 */
package selvano.fresnel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would, with Robolectric as the host: launches SplashScreen, lets its
 * pause run out, brings up the Main that it starts and prints what that screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Launches SplashScreen and brings up the activity that it starts once its pause is over. */
	static Main launch() throws InterruptedException {
		Robolectric.setupActivity(SplashScreen.class);
		Intent next = null;
		// Polls every 100 ms, for up to 10 s, for the activity that the splash starts; if none
		// comes, next stays null.
		for (int waited = 0; next == null && waited < 10000; waited += 100) {
			Thread.sleep(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return Robolectric.buildActivity(Main.class, next).setup().get();
	}

	@Test
	public void start() throws InterruptedException {
		print(launch().getWindow().getDecorView());
	}

	private static void print(View view) {
		// TextView is checked first, so buttons and edit fields, which are text views, print their
		// text.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getId() != View.NO_ID) {
			System.out.println(view.getClass().getSimpleName());
		}
	}
}
