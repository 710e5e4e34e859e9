/*
 * Checks a SOAP web service for a newer app version on the IntentService worker thread and, if one
 * exists, posts a notification that opens the download link. onHandleIntent first calls
 * CheckForNewVersion with the app id. A numeric reply above 6 leads to a second call,
 * GetNewVersion, whose reply is the link handed to createNotification. Replies of -10 and 0 from
 * either call are only logged, and parser or network errors end the work with a log entry.
 * isOnline is a standalone helper that reports whether a network connection is active or being
 * made.
 */
package mj.ghadir.note;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateService extends IntentService
{
    // Application id registered at the update service
    private static final int APP_ID = 0;

    public UpdateService()
    {
        // The name labels the worker thread that IntentService creates.
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String METHOD_NAME = "CheckForNewVersion";
        String SOAP_ACTION = "http://tempuri.org/CheckForNewVersion";
        SoapObject checkRequest = new SoapObject("http://tempuri.org/", METHOD_NAME);
        PropertyInfo checkPI = new PropertyInfo();
        checkPI.setName("appid");
        checkPI.setValue(APP_ID);
        checkPI.setType(Integer.class);
        checkRequest.addProperty(checkPI);
        // 110 is ksoap2's SOAP 1.1 version; dotNet makes the request use the encoding that .NET
        // web services expect.
        SoapSerializationEnvelope checkEnvelope = new SoapSerializationEnvelope(110);
        checkEnvelope.dotNet = true;
        checkEnvelope.setOutputSoapObject(checkRequest);
        // The service's address: the update_url setting, or the string resource of that name
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("update_url", getString(R.string.update_url));
        HttpTransportSE se = new HttpTransportSE(url);
        try
        {
            try
            {
                // A reply the parser cannot read stops the update check here, with no
                // notification.
                se.call(SOAP_ACTION, checkEnvelope);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
                return;
            }

            String checkStrResponse = checkEnvelope.getResponse().toString();
            // Replies are compared as text first: -10 means a bad request and 0 means no update.
            if (checkStrResponse.equals("-10"))
            {
                Log.i("ok", "bad request");
            }
            else if (checkStrResponse.equals("0"))
            {
                Log.e("ok", "no update");
            }
            else
            {
                // Fetch the download link only when the reported version is newer than 6
                if(Integer.parseInt(checkStrResponse) > 6)
                {
                        // Any other reply must be an integer string; for example, "7" passes the
                        // check and reaches this point, while "6" does not.
                        METHOD_NAME = "GetNewVersion";
                        SOAP_ACTION = "http://tempuri.org/GetNewVersion";
                        SoapObject newRequest = new SoapObject("http://tempuri.org/", METHOD_NAME);
                        PropertyInfo newPI = new PropertyInfo();
                        newPI.setName("appid");
                        newPI.setValue(APP_ID);
                        newPI.setType(Integer.class);
                        newRequest.addProperty(newPI);
                        SoapSerializationEnvelope newEnvelope = new SoapSerializationEnvelope(110);
                        newEnvelope.dotNet = true;
                        newEnvelope.setOutputSoapObject(newRequest);
                        // Sends the second call to the same address as the first.
                        HttpTransportSE newtransport = new HttpTransportSE(url);
                        try
                        {
                            Object newresponse = null;
                            try
                            {
                                newtransport.call(SOAP_ACTION, newEnvelope);
                                newresponse = newEnvelope.getResponse();
                            }
                            catch (XmlPullParserException e)
                            {
                                e.printStackTrace();
                                return;
                            }
                            // The same -10 and 0 codes apply here; any other reply is taken as the
                            // download link.
                            String newStrResponse = newresponse.toString();
                            if (newStrResponse.equals("-10"))
                            {
                                Log.i("ok", "bad request");
                            }
                            else if (newStrResponse.equals("0"))
                            {
                                Log.e("ok", "no update");
                            }
                            else
                            {
                                Log.i("ok", newStrResponse);
                                createNotification(newStrResponse);
                            }

                        }
                        catch (IOException e) {Log.e("ok", e.toString());}
                }
            }
        }
        catch (IOException e) {Log.e("ok", e.toString()); }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) return true;
        return false;
    }
    private void createNotification(String resp)
    {
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon)
                .setContentText("بروزرسانی جدید منتشر شد")
                .setContentTitle("پژوهشیار");

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        URL url = null;
        try {
            // A link that URL cannot parse ends the method without a notification.
            url = new URL(resp);

            // Rebuild through URI so that unsafe characters in the link get encoded
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        } catch (URISyntaxException e) {
            // If building the URI fails, url keeps the parsed but unencoded link, which is still
            // used below.
            e.printStackTrace();
        }
        resultIntent.setData(Uri.parse(url.toString()));
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pending);
        // Using the current time as the tag keeps each notification separate, instead of each new
        // one replacing the last under id 1021.
        mNotificationManager.notify(String.valueOf(System.currentTimeMillis()), 1021, notificationBuilder.build());
        MediaPlayer mp = MediaPlayer.create(this, R.raw.notify);
        try { mp.prepare(); } catch (IllegalStateException | IOException e){  }
        // Plays the notify sound, and the completion listener releases the player once playback
        // ends.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player) { player.release(); }
        });
        mp.start();
    }
}
