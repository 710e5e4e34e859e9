/*
 * Shows the about screen. The title comes from a string resource and the body is a bundled HTML
 * asset loaded into a WebView with JavaScript enabled. The base context is wrapped by Calligraphy
 * so its font settings apply to this activity's views.
 */
package mj.ghadir.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class About extends Activity {

    WebView txtAbout;
    TextView aboutTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens here, before any view is inflated, so the layout inflater works from
        // the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        aboutTitle = (TextView) findViewById(R.id.aboutTitle);

        this.txtAbout = (WebView) findViewById(R.id.txtAbout);

        txtAbout.loadUrl("file:///android_asset/AboutUs.htm");
        aboutTitle.setText(R.string.about_us_title);

        txtAbout.getSettings().setJavaScriptEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


    }
}
