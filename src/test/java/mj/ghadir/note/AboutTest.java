package mj.ghadir.note;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
    @Test
    public void aboutShowsTitleAndPage() throws Exception
    {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.about_us_title), ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());
        assertEquals("file:///android_asset/AboutUs.htm", shadowOf((WebView) about.findViewById(R.id.txtAbout)).getLastLoadedUrl());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("AboutUs.htm"))
        {
            assertTrue(in.read() > 0);
        }
    }
}
