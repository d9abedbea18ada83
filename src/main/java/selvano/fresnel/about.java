/*
 * Shows the about text rendered from HTML with tappable links; closeAbout takes a View, the
 * signature a layout-declared click handler needs, and closes the screen.
 */
package selvano.fresnel;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class about extends Activity {

    private TextView about;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_about);
        about = (TextView) findViewById(R.id.txtAbout);

        // The fromHtml overload with flags exists from API 24; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            about.setText(Html.fromHtml(getString(R.string.about_text), Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            about.setText(Html.fromHtml(getString(R.string.about_text)));
        }
        // Needed for links in the rendered HTML to respond to taps.
        about.setMovementMethod(LinkMovementMethod.getInstance());
    }
    public void closeAbout(View v)
    {
        finish();
    }
}
