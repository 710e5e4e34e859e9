/*
 * Tests the update check. UpdateServer answers on a free local port, the update_url preference
 * points the app at it, and UpdateService's work runs on the test thread. A newer version must
 * post one notification that opens the download link, and must play one sound. A current version,
 * a bad link, a wrong page or no server must do neither.
 */
package mj.ghadir.note;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest
{
    HttpServer server;
    /**
     * Every data source any MediaPlayer is given, in order; one entry means one sound played.
     */
    List<DataSource> played = new ArrayList<>();

    @Before
    public void sound()
    {
        // Answers every source with default media info, so the shadow media player accepts it, and
        // records the source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    @After
    public void stop()
    {
        // Each test must have called serve, or server is null here.
        server.stop(0);
    }

    void serve(String... apps) throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = UpdateServer.start(0, apps);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + UpdateServer.PATH).commit();
    }

    static List<Notification> notifications()
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static void run(Intent intent)
    {
        // Calls onHandleIntent directly on the created service, so the check runs to its end
        // before the next line.
        Robolectric.buildIntentService(UpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void launcherStartsCheckThatNotifiesNewVersion() throws Exception
    {
        // With 7 in the second field of the entry starting with 0, a notification follows; the
        // other entry's link is not the one opened.
        serve("0,7,http://127.0.0.1/note 7.apk", "3,9,http://127.0.0.1/other.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching MainActivity starts UpdateService.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        run(started);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("پژوهشیار", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("بروزرسانی جدید منتشر شد", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The space in the link reaches the intent percent-encoded.
        assertEquals("http://127.0.0.1/note%207.apk", open.getDataString());
        assertEquals(1, played.size());
    }

    @Test
    public void noNewerVersionOrNoServerPostsNothing() throws Exception
    {
        // With 6 in the second field, no notification is posted.
        serve("0,6,http://127.0.0.1/note.apk");
        run(new Intent());
        server.stop(0);
        // a link that is no URL
        serve("0,7,note.apk");
        run(new Intent());
        // a page that is no SOAP answer
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        run(new Intent());
        server.stop(0);
        // The server is stopped, so the request cannot connect; run must still return normally.
        run(new Intent());
        assertTrue(notifications().isEmpty());
        assertTrue(played.isEmpty());
    }
}
