/*
 * Robolectric test that opens the categories screen from the main activity's menu and, after each
 * step, checks both the database and the list. The steps are adding a category, editing it twice,
 * and deleting it while a note still refers to it. The main activity is then resumed to check that
 * the note falls back to the default colour. row joins the first two columns of a query's first
 * row with "|", or returns "none" when there is no row. idle runs the tasks queued on the main
 * looper so that list updates happen before the asserts.
 */
package mj.ghadir.note;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest
{
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String row(SQLiteDatabase sql, String query)
    {
        Cursor c = sql.rawQuery(query, null);
        String row = c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) : "none";
        c.close();
        return row;
    }

    @Test
    public void addsEditsAndDeletesCategories()
    {
        // Opening the database here runs DBHandler.onCreate, which creates the tables and category
        // 0 before any activity starts.
        SQLiteDatabase sql = new DBHandler().getWritableDatabase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_categories);
        // Categories is built from the intent the menu click started, as the real app would start
        // it.
        Categories categories = Robolectric.buildActivity(Categories.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        idle();
        ListView list = (ListView) categories.findViewById(R.id.list);
        // Only the default category is listed at first, and its edit and delete buttons are
        // hidden.
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgDelete).getVisibility());

        categories.findViewById(R.id.btnAdd).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCatTitle)).setText("Work 1");
        ColorSeekBar bar = (ColorSeekBar) dialog.findViewById(R.id.colorSlider);
        // Moves the bar so that its colour is known, then reads that colour back to compare with
        // the stored background.
        bar.setColorBarValue(40);
        int added = bar.getColor();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The new row gets id 1 because row 0 already exists; the background must be the colour in
        // #%08X form.
        assertEquals(String.format("Work 1|#%08X", added), row(sql, "SELECT title, background FROM category WHERE id = 1"));
        // The stored title keeps "1", while the list row is expected to show the digit in the
        // other form that the adapter displays.
        assertEquals("Work ۱", ((TextView) list.getChildAt(1).findViewById(R.id.txtCat)).getText().toString());

        // a nearly transparent colour must still be saved as #AARRGGBB
        list.getChildAt(1).findViewById(R.id.imgEdit).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCatTitle)).setText("Study");
        bar = (ColorSeekBar) dialog.findViewById(R.id.colorSlider);
        bar.setAlphaBarValue(250);
        int edited = bar.getColor();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        String[] saved = row(sql, "SELECT title, background FROM category WHERE id = 1").split("\\|");
        assertEquals("Study", saved[0]);
        // Compared as colour ints through parseColor, so any string form that parses to the same
        // colour passes.
        assertEquals(edited, Color.parseColor(saved[1]));
        assertEquals("Study", ((TextView) list.getChildAt(1).findViewById(R.id.txtCat)).getText().toString());

        // another row drawn while the dialog is open leaves the edited colour as it was
        list.getChildAt(1).findViewById(R.id.imgEdit).performClick();
        list.getAdapter().getView(0, null, list);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting without touching the bar must keep the colour saved by the previous edit.
        assertEquals(edited, Color.parseColor(row(sql, "SELECT title, background FROM category WHERE id = 1").split("\\|")[1]));

        // A note linked to category 1, so the delete must clear its relation row as well.
        sql.execSQL("INSERT INTO content (id, title, comment, date, app_name) VALUES (1, 'n', 'c', '1405/1/1 1:1', 'null')");
        sql.execSQL("INSERT INTO relation VALUES (1, 1)");
        list.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        idle();
        assertEquals(1, list.getCount());
        // No relation rows remain after the delete.
        assertEquals("none", row(sql, "SELECT category_id, content_id FROM relation"));
        assertEquals("none", row(sql, "SELECT title, background FROM category WHERE id = 1"));
        // Pausing and resuming runs onResume, so load queries the notes again.
        controller.pause().resume();
        idle();
        ListView notes = (ListView) controller.get().findViewById(R.id.list);
        GradientDrawable mark = (GradientDrawable) notes.getChildAt(0).findViewById(R.id.catColor).getBackground();
        // With its only category gone, the note gets category 0's grey from load's COALESCE, and
        // both gradient colours are expected to be that grey.
        assertArrayEquals(new int[]{Color.parseColor("#FF9E9E9E"), Color.parseColor("#FF9E9E9E")}, mark.getColors());
    }
}
