/*
 * Robolectric tests of the note editors: writing a note from the launcher with categories, and the
 * category picker's kept and dropped choices. They also cover notes without a category, title or
 * comment, the delete menu, text shared from other apps, selections sent by another app, and the
 * Persian date conversion. The @Before method seeds two categories and note 7, so each new note is
 * expected to get id 8. Tests save by calling onBackPressed and check what reached the database
 * through rows, which flattens a query's result into one string.
 */
package mj.ghadir.note;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import mj.ghadir.persiandate.CivilDate;
import mj.ghadir.persiandate.DateConverter;
import mj.ghadir.persiandate.PersianDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteTest
{
    SQLiteDatabase sql;

    @Before
    public void categories()
    {
        sql = new DBHandler().getWritableDatabase();
        sql.execSQL("INSERT INTO category VALUES (1, 'Work', '#FF2196F3'), (2, 'Home', '#F44336')");
        // With id 7 taken, the tests expect the next saved note to get id 8.
        sql.execSQL("INSERT INTO content (id, title, comment, date, app_name) VALUES (7, 'older', 'c', '1405/1/1 1:1', 'null')");
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins columns with | and ends each row with ;, so two rows of two columns give a|b;c|d;. A
     * SQL NULL is appended as the text null, so it looks the same as the string 'null'.
     */
    String rows(String query)
    {
        Cursor c = sql.rawQuery(query, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++)
                rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
        c.close();
        return rows.toString();
    }

    static String today()
    {
        Calendar c = Calendar.getInstance();
        // Calendar counts months from 0, hence the +1 before conversion.
        PersianDate p = DateConverter.civilToPersian(new CivilDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        // Ends in a space because a saved date is expected to be this date, a space, then the
        // time; callers match it with startsWith.
        return p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth() + " ";
    }

    /**
     * Opens the category picker and clicks the check boxes of the given rows, then OK.
     */
    static void pick(int... rows)
    {
        // Rows are found by child index, so every row to click must be on screen.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstCatList);
        for (int row : rows)
            list.getChildAt(row).findViewById(R.id.checkBox1).performClick();
        // txtOk closes the picker and applies the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
    }

    @Test
    public void writesNoteWithCategoriesFromLauncher()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        AddContent add = Robolectric.buildActivity(AddContent.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edtTitle)).setText("title");
        ((EditText) add.findViewById(R.id.edtComment)).setText("comment");
        // Tapping the category area and then its edit button opens the picker.
        add.findViewById(R.id.llCategory).performClick();
        add.findViewById(R.id.btnCatEdit).performClick();
        idle();
        // Rows 1 and 2 are Work and Home, as the relation rows checked at the end show.
        pick(1, 2);
        Spanned chips = (Spanned) ((TextView) add.findViewById(R.id.txtCategory)).getText();
        // Each category name becomes a chip padded with spaces and carrying its own background
        // span.
        assertEquals(" Work   Home   ", chips.toString());
        assertEquals(2, chips.getSpans(0, chips.length(), AddContent.BackgroundColorWithoutLineHeightSpan.class).length);

        // Back saves the note before the activity closes.
        add.onBackPressed();
        String saved = rows("SELECT title, comment, date, content, app_name, app_path FROM content WHERE id = 8");
        // The saved date must start with today's Persian date; the time after it is not checked.
        assertTrue(saved, saved.startsWith("title|comment|" + today()));
        // A note written from the launcher has content, app_name and app_path all reading as null.
        assertTrue(saved, saved.endsWith("|null|null|null;"));
        // One relation row per chosen category, in row order.
        assertEquals("8|1;8|2;", rows("SELECT * FROM relation"));
    }

    @Test
    public void pickerKeepsUntouchedAndDropsUncheckedCategories()
    {
        AddContent add = Robolectric.buildActivity(AddContent.class).setup().get();
        // editCat opens the picker directly, without the category area click.
        add.editCat();
        idle();
        pick(1, 2);
        add.editCat();
        idle();
        // Work is unchecked (state 2); Home's state is put back to 0, untouched, as a row not
        // bound again would leave it
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstCatList);
        // One click on Work's check box, after it was saved as checked, unchecks it.
        list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        // and stays unchecked when its row is drawn again
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox1)).isChecked());
        // Picker states are kept in the default shared preferences under array_ plus the category
        // id, so this sets Home's row back to untouched.
        PreferenceManager.getDefaultSharedPreferences(add).edit().putInt("array_2", 0).commit();
        // Presses OK without clicking any row.
        pick();
        // Work, unchecked, is dropped, while Home, untouched, keeps its earlier choice.
        assertEquals(Arrays.asList(2), add.arrayCatId);
        assertEquals(" Home ", ((TextView) add.findViewById(R.id.txtCategory)).getText().toString());
    }

    @Test
    public void noteWithoutCategoryOrCommentAndDeleteMenu()
    {
        AddContent add = Robolectric.buildActivity(AddContent.class).setup().get();
        ((EditText) add.findViewById(R.id.edtComment)).setText("no category");
        add.onBackPressed();
        // A note with a comment but no category is linked to category 0.
        assertEquals("8|0;", rows("SELECT * FROM relation"));

        add = Robolectric.buildActivity(AddContent.class).setup().get();
        ((EditText) add.findViewById(R.id.edtTitle)).setText("title only");
        ((EditText) add.findViewById(R.id.edtComment)).setText(" ");
        add.onBackPressed();
        // A title with a blank comment is not saved; the editor just closes.
        assertTrue(add.isFinishing());
        add = Robolectric.buildActivity(AddContent.class).setup().get();
        ((EditText) add.findViewById(R.id.edtComment)).setText("dropped");
        // The delete menu closes the editor without saving the comment.
        shadowOf(add).clickMenuItem(R.id.menu_item_delete);
        assertTrue(add.isFinishing());
        // Only note 7 and this test's first note are in the table.
        assertEquals("2", rows("SELECT count(*) FROM content").replace(";", ""));
    }

    @Test
    public void sharedTextOpensAddContent()
    {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text");
        // The manifest's intent filter must route plain-text SEND to AddContent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(AddContent.class.getName(), info.activityInfo.name);
        AddContent add = Robolectric.buildActivity(AddContent.class, send.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // The shared text fills the comment field.
        assertEquals("shared text", ((EditText) add.findViewById(R.id.edtComment)).getText().toString());
        add.onBackPressed();
        assertEquals("shared text", rows("SELECT comment FROM content WHERE id = 8").replace(";", ""));
    }

    @Test
    public void annotatesSelectionFromAnotherApp()
    {
        Intent intent = new Intent().setClassName("mj.ghadir.note", AddContentFromApps.class.getName())
                .putExtra("text", "page 12").putExtra("path", "/books/b2.pdf").putExtra("app", "Reader 3")
                .putExtra("other", "p=12").putExtra("fromApp", 1);
        AddContentFromApps add = Robolectric.buildActivity(AddContentFromApps.class, intent).setup().get();
        // With fromApp 1, the selection, path and app name are shown with Persian digits.
        assertEquals("page ۱۲", ((TextView) add.findViewById(R.id.txtSelection)).getText().toString());
        assertEquals("/books/b۲.pdf", ((TextView) add.findViewById(R.id.txtAppPath)).getText().toString());
        assertEquals("Reader ۳", ((TextView) add.findViewById(R.id.txtApp)).getText().toString());
        ((EditText) add.findViewById(R.id.edtTitle)).setText("t");
        ((EditText) add.findViewById(R.id.edtComment)).setText("c");
        add.btnCatEdit.performClick();
        idle();
        pick(2);
        add.onBackPressed();
        String saved = rows("SELECT content, app_name, app_path, other, title, comment, date FROM content WHERE id = 8");
        // Selection and app name are saved as shown, with Persian digits, while the path and the
        // other extra keep their ASCII digits.
        assertTrue(saved, saved.startsWith("page ۱۲|Reader ۳|/books/b2.pdf|p=12|t|c|" + today()));
        // pick(2) chose Home alone.
        assertEquals("8|2;", rows("SELECT * FROM relation"));

        add = Robolectric.buildActivity(AddContentFromApps.class, intent.putExtra("fromApp", 0)).setup().get();
        // With fromApp 0, the selection keeps its ASCII digits.
        assertEquals("page 12", ((TextView) add.findViewById(R.id.txtSelection)).getText().toString());
    }

    static String persian(int year, int month, int day)
    {
        PersianDate p = DateConverter.civilToPersian(new CivilDate(year, month, day));
        return p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth();
    }

    @Test
    public void convertsToSolarHijri()
    {
        // Cases: an ordinary day, the first day of a year, the last day of a leap and of a common
        // year, and the first day of the seventh month.
        assertEquals("1405/9/27", persian(2026, 12, 18));
        assertEquals("1404/1/1", persian(2025, 3, 21));
        // 1403 is a leap year: Esfand has 30 days
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1402/12/29", persian(2024, 3, 19));
        assertEquals("1403/7/1", persian(2024, 9, 22));
    }
}
