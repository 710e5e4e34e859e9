/*
 * Robolectric tests that drive the launcher screen over a seeded database. They cover the note
 * cards, selecting and deleting notes, the close mark, PDF export, the category filter, restoring
 * a backup through the file explorer, and the about and intro screens. The @Before method writes
 * two categories, three notes and their links through sql, and only then starts MainActivity, so
 * the first list load sees them. Tests read the screen through card, marked and the list, steer it
 * by calling listeners and menu items directly, run posted work with idle, and check the database
 * with count. One test swaps PdfDocument for ShadowPdfDocument, which records drawn text instead
 * of rendering it.
 */
package mj.ghadir.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mj.ghadir.filemanager.RestoreExplorer;
import mj.ghadir.flipcheckbox.FlipCheckBox;
import mj.ghadir.intro.MainPager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    SQLiteDatabase sql;
    ActivityController<MainActivity> controller;
    MainActivity main;
    ListView list;

    @Before
    public void notes()
    {
        sql = new DBHandler().getWritableDatabase();
        // Rows are (id, name, colour string), in the order of VALUES; the card badges are expected
        // to show these colours parsed.
        sql.execSQL("INSERT INTO category VALUES (1, 'Work', '#FF2196F3'), (2, 'Home', '#FFF44336')");
        // Note 2's app_name is the four-letter text 'null', not SQL NULL, and its card is expected
        // to show it as written.
        sql.execSQL("INSERT INTO content (id, title, comment, date, app_name) VALUES "
                + "(1, 'note 1', 'first', '1405/9/27 10:5', 'Reader 2'), (2, 'note 2', 'second', '1405/9/28 9:30', 'null'), "
                + "(3, 'note 3', 'third', '1405/9/29 8:0', 'Reader 2')");
        // Rows are (content id, category id): note 1 is in both categories, note 2 links to
        // category 0, and note 3 has no row at all.
        sql.execSQL("INSERT INTO relation VALUES (1, 1), (1, 2), (2, 0)");
        // A launch intent from the package manager, so the activity starts as it would from the
        // home-screen icon.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("mj.ghadir.note");
        // setup() runs create, start, postCreate, resume and visible, so the seeded rows must
        // already be in place before this call.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        list = (ListView) main.findViewById(R.id.list);
        // Runs what setup posted to the main looper, so the list's rows exist before any test
        // calls card.
        idle();
    }

    static void idle()
    {
        // Under Robolectric's paused looper, tasks posted to the main thread wait until this runs
        // them; tests call it after each action whose result is posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View card(int position)
    {
        // A child index equals the list position only while the list is unscrolled and every row
        // is on screen, which holds for three notes.
        return list.getChildAt(position);
    }

    void longPress(int position)
    {
        // Calls the listener directly with a row id of 0 rather than simulating a touch, so any
        // code that reads the id gets 0.
        list.getOnItemLongClickListener().onItemLongClick(list, card(position), position, 0);
    }

    boolean marked(int position)
    {
        // Selection shows on the card's colour badge, the same view that carries the category
        // gradient.
        return ((FlipCheckBox) card(position).findViewById(R.id.catColor)).isChecked();
    }

    int count(String query)
    {
        // The query must yield at least one row with an integer first column, as count(*) does;
        // only that first value is read.
        Cursor c = sql.rawQuery(query, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    Intent nextStarted()
    {
        // Each call takes the next intent the activity started, so a second call returns a later
        // start or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsNotesAsCardsNewestFirst()
    {
        assertEquals(3, list.getCount());
        // Newest first: note 3, with the highest id and latest date, is on top, and its ASCII
        // digit is shown as a Persian digit.
        assertEquals("note ۳", ((TextView) card(0).findViewById(R.id.txtTitle)).getText().toString());
        TextView date = (TextView) card(2).findViewById(R.id.txtDate);
        // Card 2 is note 1; its stored date appears with every digit made Persian and no zero
        // padding added.
        assertEquals("۱۴۰۵/۹/۲۷ ۱۰:۵", date.getText().toString());
        assertEquals("Reader ۲", ((TextView) card(2).findViewById(R.id.txtAppName)).getText().toString());
        // Note 1 is in both categories, so its badge is a two-stop gradient, Work then Home.
        GradientDrawable both = (GradientDrawable) card(2).findViewById(R.id.catColor).getBackground();
        assertArrayEquals(new int[]{Color.parseColor("#FF2196F3"), Color.parseColor("#FFF44336")}, both.getColors());
        // note 3 has no relation row: the default category's colour
        GradientDrawable none = (GradientDrawable) card(0).findViewById(R.id.catColor).getBackground();
        // Both stops are the same grey, so a single colour is still drawn as a two-stop gradient.
        assertArrayEquals(new int[]{Color.parseColor("#FF9E9E9E"), Color.parseColor("#FF9E9E9E")}, none.getColors());
    }

    @Test
    public void selectedNotesAreDeletedOrLeftOnCancel()
    {
        // A long press starts selection mode with note 3 marked; while selecting, a plain click
        // marks note 1 too and leaves note 2 alone.
        longPress(0);
        list.performItemClick(card(2), 2, 0);
        idle();
        assertTrue(marked(0));
        assertFalse(marked(1));
        assertTrue(marked(2));

        // Cancel clears every mark without deleting anything.
        shadowOf(main).clickMenuItem(R.id.menu_cancel);
        idle();
        assertFalse(marked(0) || marked(2));

        longPress(0);
        list.performItemClick(card(2), 2, 0);
        // Delete removes notes 3 and 1 with no confirmation dialog in between.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        idle();
        assertEquals(1, list.getCount());
        assertEquals("note ۲", ((TextView) card(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM content"));
        // The relation table had three rows. Note 1's two rows go with it, and note 3 had none, so
        // only note 2's link to category 0 stays.
        assertEquals(1, count("SELECT count(*) FROM relation"));
    }

    @Test
    public void closeMarkDeletesOneNote()
    {
        // Card 2 is note 1; the close mark asks first, and the dialog's positive button confirms.
        card(2).findViewById(R.id.txtClose).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(2, list.getCount());
        assertEquals("note ۲", ((TextView) card(1).findViewById(R.id.txtTitle)).getText().toString());
        // note 3 has the deleted note's app name: each card keeps its own
        assertEquals("Reader ۲", ((TextView) card(0).findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("null", ((TextView) card(1).findViewById(R.id.txtAppName)).getText().toString());
        // Deleting by the close mark also clears the note's relation rows, as the menu delete
        // does.
        assertEquals(0, count("SELECT count(*) FROM content WHERE id = 1"));
        assertEquals(0, count("SELECT count(*) FROM relation WHERE content_id = 1"));
    }

    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument
    {
        /**
         * Collects every string drawn on any page, in drawing order; it is static so the test can
         * read what the activity's document drew.
         */
        static List<String> written = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info)
        {
            // Only this drawText overload is recorded; text drawn through other overloads, and all
            // non-text drawing, leaves no trace.
            Canvas canvas = new Canvas()
            {
                @Override
                public void drawText(String text, float x, float y, Paint paint)
                {
                    written.add(text);
                }
            };
            // PdfDocument.Page has a non-public constructor, so it is built by reflection around
            // the recording canvas; the page's getCanvas then hands the app that canvas.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page)
        {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws java.io.IOException
        {
            // Writes just a PDF header so the saved file is non-empty, which the test checks
            // through the toast's path.
            out.write("%PDF-1.4".getBytes());
        }

        @Implementation
        protected void close()
        {
        }
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void selectedNotesGoToPdf()
    {
        // Card 2 is note 1, the only note selected.
        longPress(2);
        shadowOf(main).clickMenuItem(R.id.menu_pdf);
        // The PDF gets title, date and comment as stored, with ASCII digits, unlike the cards.
        assertEquals(Arrays.asList("note 1", "1405/9/27 10:5", "first"), ShadowPdfDocument.written);
        String toast = ShadowToast.getTextOfLatestToast();
        // Everything from the first slash in the toast is taken as the saved file's path.
        assertTrue(new File(toast.substring(toast.indexOf('/'))).length() > 0);
    }

    @Test
    public void filterShowsCheckedCategoriesNotes()
    {
        // Opens a support AlertDialog listing categories, each row with a check box.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Checking row 1 and confirming leaves only note 1, the one note in both seeded
        // categories.
        dialog.getListView().getChildAt(1).findViewById(R.id.checkBox1).performClick();
        // the row drawn again keeps the check
        assertTrue(((CheckBox) dialog.getListView().getAdapter().getView(1, null, dialog.getListView()).findViewById(R.id.checkBox1)).isChecked());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("note ۱", ((TextView) card(0).findViewById(R.id.txtTitle)).getText().toString());

        // Reopening and unchecking the same row leaves no category checked, and all three notes
        // show again.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idle();
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().getChildAt(1).findViewById(R.id.checkBox1).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void restoresBackupChosenInExplorer() throws Exception
    {
        // Runs against the host file system. made records whether this test created /sdcard, so
        // the cleanup removes it only in that case.
        File sdcard = new File("/sdcard");
        boolean made = !sdcard.exists();
        // nanoTime keeps the folder name from clashing with one left over from an earlier run.
        File folder = new File(sdcard, "note-test-" + System.nanoTime());
        File backup = new File(folder, "old.fmak");
        try
        {
            // the backup: this database with one more note
            folder.mkdirs();
            // A non-backup file next to the backup, which the explorer is expected to hide.
            new File(folder, "other.txt").createNewFile();
            sql.execSQL("INSERT INTO content (id, title, comment, date, app_name) VALUES (4, 'backed up', 'c', '1405/1/1 1:1', 'null')");
            // VACUUM INTO copies the whole database, note 4 included, to the backup file.
            sql.execSQL("VACUUM INTO '" + backup.getPath() + "'");
            // The live database now differs from the backup by note 4, so a restore shows up as a
            // fourth card.
            sql.execSQL("DELETE FROM content WHERE id = 4");
            // After a pause and resume cycle, the list must still show three notes, without note
            // 4.
            controller.pause().resume();
            assertEquals(3, list.getCount());

            // The restore menu starts RestoreExplorer; that intent is taken next and used to build
            // the explorer.
            shadowOf(main).clickMenuItem(R.id.menu_restore);
            Intent explore = nextStarted();
            RestoreExplorer explorer = Robolectric.buildActivity(RestoreExplorer.class, explore).setup().get();
            ListView files = (ListView) explorer.findViewById(R.id.list);
            // Folders are listed by name with a trailing slash; clicking the test folder's entry
            // opens it.
            files.performItemClick(null, items(files).indexOf(folder.getName() + "/"), 0);
            // Inside the folder the list shows an entry with the root path, a parent entry, and
            // only the .fmak file; other.txt is left out.
            assertEquals(Arrays.asList("/sdcard", "../", "old.fmak"), items(files));
            idle();
            // After layout, the backup file's row is drawn in red.
            assertEquals(Color.RED, ((TextView) files.getChildAt(2)).getCurrentTextColor());

            // Tapping the backup asks for confirmation; the negative button keeps the explorer
            // open.
            files.performItemClick(null, 2, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(explorer.isFinishing());
            files.performItemClick(null, 2, 0);
            // The positive button finishes the explorer with the chosen file's path in the result
            // extra named path.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(explorer.isFinishing());
            assertEquals(backup.getPath(), shadowOf(explorer).getResultIntent().getStringExtra("path"));

            // Hands the explorer's result to MainActivity between a pause and a resume, as on a
            // real return.
            controller.pause();
            shadowOf(main).receiveResult(explore, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
            controller.resume();
            idle();
            // The restored database also holds note 4, and it heads the list.
            assertEquals(4, list.getCount());
            assertEquals("backed up", ((TextView) card(0).findViewById(R.id.txtTitle)).getText().toString());
        } finally
        {
            // Cleanup runs even when an assertion fails: it deletes the files in the test folder,
            // then the folder itself.
            for (File f : folder.listFiles())
                f.delete();
            folder.delete();
            if (made)
                sdcard.delete();
        }
    }

    /**
     * Each item must be a String, as the explorer's adapter holds.
     */
    static List<String> items(ListView list)
    {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            items.add((String) list.getItemAtPosition(i));
        return items;
    }

    @Test
    public void aboutShowsTitleAndPage() throws Exception
    {
        // The about menu starts the About activity, which is then built from that intent.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        About about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
        assertEquals(about.getString(R.string.about_us_title), ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());
        // The page comes from the bundled asset AboutUs.htm, loaded into the WebView by URL.
        assertEquals("file:///android_asset/AboutUs.htm", shadowOf((WebView) about.findViewById(R.id.txtAbout)).getLastLoadedUrl());
        try (InputStream in = about.getAssets().open("AboutUs.htm"))
        {
            // Reading one byte checks that the asset exists and is not empty.
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void introShowsItsPages()
    {
        // The intro menu starts MainPager, which is then built from that intent.
        shadowOf(main).clickMenuItem(R.id.menu_intro);
        MainPager pager = Robolectric.buildActivity(MainPager.class, nextStarted()).setup().get();
        idle();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewpager);
        assertEquals(3, viewPager.getAdapter().getCount());
        String[] pages = pager.getResources().getStringArray(R.array.intro_pages);
        // On the first page, the second child view shows the first string of intro_pages.
        assertEquals(pages[0], ((TextView) ((android.view.ViewGroup) viewPager.getChildAt(0)).getChildAt(1)).getText().toString());
    }
}
