package mj.ghadir.note;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The notes database: content rows, categories (row 0 is the default "no category") and the
 * relation rows that join them. Ids are INTEGER PRIMARY KEY, so a new row gets the highest id + 1.
 */
public class DBHandler extends SQLiteOpenHelper
{
    public static final String DB_NAME = "note.db";

    public DBHandler()
    {
        super(NoteApplication.context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE content (id INTEGER PRIMARY KEY, title TEXT, comment TEXT, date TEXT, content TEXT, app_name TEXT, app_path TEXT, other TEXT)");
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, title TEXT, background TEXT)");
        db.execSQL("CREATE TABLE relation (content_id INTEGER, category_id INTEGER)");
        ContentValues cv = new ContentValues();
        cv.put("id", 0);
        cv.put("title", NoteApplication.context.getString(R.string.no_category));
        cv.put("background", "#FF9E9E9E");
        db.insert("category", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Creates the database with its tables when it does not exist yet.
     */
    public void createDataBase() throws IOException
    {
        getWritableDatabase();
    }

    public void openDataBase() throws SQLException
    {
        getReadableDatabase();
    }
}
