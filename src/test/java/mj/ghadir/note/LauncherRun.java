/*
 * Robolectric run that starts the activity the manifest marks as launcher, runs the update service
 * it starts against a local HTTP server, and saves the drawn screen as a PNG. The server is
 * started and its URL written to the update_url preference before the activity starts, so the URL
 * is in place when the service runs. The service, if it was started, runs on the test thread;
 * after that the server is stopped and the main looper is drained, and then the screen is drawn.
 */
package mj.ghadir.note;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the launcher activity that the manifest names,
 * and the update service it starts, asking the stand-in update server on this machine. Saves a
 * picture of the launcher's screen to target/launcher.png. Run: mvn -B test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherRun
{
    @Test
    public void run() throws Exception
    {
        HttpServer server = UpdateServer.start(0, "0,7,http://127.0.0.1/note.apk");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + UpdateServer.PATH).commit();
        // Every data source gets an empty MediaInfo, so a MediaPlayer the app sets up under
        // Robolectric finds info for its source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent that the package manager resolves, and
        // asSubclass requires that class to be an Activity.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // null when MainActivity did not start the service because isOnline returned false.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null)
            Robolectric.buildIntentService(UpdateService.class, service).create().get().onHandleIntent(service);
        server.stop(0);
        // Runs what is queued on the main looper, so the drawing below sees the screen after the
        // service has run.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = launcher.getWindow().getDecorView();
        // The qualifiers set a 360 by 640 dp screen at xhdpi (2x), so the bitmap takes the decor
        // view's size, which follows from that screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png"))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher started: " + launcher.getLocalClassName() + "; screen saved to target/launcher.png");
    }
}
