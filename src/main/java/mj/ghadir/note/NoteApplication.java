package mj.ghadir.note;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, which DBHandler uses since its callers pass none.
 */
public class NoteApplication extends Application
{
    static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }
}
