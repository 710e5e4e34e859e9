/*
 * Main screen: loads the notes from the content table joined to their categories, newest id first,
 * and lets the user filter by category, select notes to delete or export as PDF, and restore the
 * database from a backup file. onResume calls load, which rebuilds the adapter from a fresh query
 * and then ends any selection, so each return to the screen resets both the list and the menu.
 * Selection state is the selecting flag plus arraySelected, which holds list positions handed to
 * ListAdapter, and onPrepareOptionsMenu shows one of two menu groups according to that flag.
 */
package mj.ghadir.note;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mj.ghadir.filemanager.RestoreExplorer;
import mj.ghadir.intro.MainPager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: lists the notes as cards, newest first, and opens the other screens. A long press
 * starts selection, after which clicks toggle cards and the menu offers delete, PDF and cancel.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Request code for RestoreExplorer, matched again in onActivityResult.
     */
    static final int RESTORE = 1;
    DBHandler db = new DBHandler();
    ListView list;
    ListAdapter adapter;
    /**
     * Holds list positions, not note ids; pdfItem turns them into the ids that exportPdf queries.
     */
    ArrayList<Integer> arraySelected = new ArrayList<>();
    boolean selecting = false;
    /**
     * Ids of the categories whose notes are shown; empty shows all.
     */
    ArrayList<Integer> filter = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The standard title is hidden, and the inflated actionbar_title view is shown in its
        // place.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(R.string.app_name);
        getSupportActionBar().setCustomView(v);

        list = (ListView) findViewById(R.id.list);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press made while selecting is already on changes nothing. Returning true
                // consumes the press, so no item click follows it.
                if (!selecting)
                {
                    selecting = true;
                    arraySelected = new ArrayList<>();
                    arraySelected.add(position);
                    adapter.Selected(arraySelected);
                    // Makes onPrepareOptionsMenu run again, so the selection group replaces the
                    // notes group.
                    invalidateOptionsMenu();
                }
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (selecting)
                {
                    // remove(Object) with Integer.valueOf removes the element equal to position,
                    // whereas remove(int) would remove by index. If nothing was removed, the
                    // position was not selected and is added, so each click toggles one card.
                    if (!arraySelected.remove(Integer.valueOf(position)))
                        arraySelected.add(position);
                    adapter.Selected(arraySelected);
                }
            }
        });

        // The update service is started only when a network is available.
        if (UpdateService.isOnline(this))
            startService(new Intent(this, UpdateService.class));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // load runs on every resume, so the list reflects changes made in AddContent or
        // Categories, or by a restore.
        load();
    }

    /**
     * Reads the notes of the filter's categories (all when it is empty) with their category
     * colours; a note with no category left gets the default category's colour.
     */
    void load()
    {
        // Example: a filter of [2, 5] gives " WHERE c.id IN (SELECT content_id FROM relation WHERE
        // category_id IN (?, ?))" with the args {"2", "5"}. An empty filter gives no WHERE and no
        // args, so every note is listed.
        String where = "";
        String[] args = new String[filter.size()];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = String.valueOf(filter.get(i));
            where += (i == 0 ? " WHERE c.id IN (SELECT content_id FROM relation WHERE category_id IN (?" : ", ?");
        }
        if (args.length > 0)
            where += "))";
        // The LEFT JOINs keep notes that have no relation rows. group_concat joins the colours of
        // a note's categories with commas; for a note with none it is NULL, and COALESCE then
        // takes category 0's colour. The WHERE only chooses which notes appear, and the colour
        // string still lists every category the note has.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT c.id, c.title, c.date, c.app_name, "
                + "COALESCE(group_concat(k.background), (SELECT background FROM category WHERE id = 0)) FROM content c "
                + "LEFT JOIN relation r ON r.content_id = c.id LEFT JOIN category k ON k.id = r.category_id"
                + where + " GROUP BY c.id ORDER BY c.id DESC", args);
        ArrayList<Integer> arrayId = new ArrayList<>();
        ArrayList<String> arrayTitle = new ArrayList<>(), arrayDate = new ArrayList<>(),
                arrayApp = new ArrayList<>(), arrayBackground = new ArrayList<>();
        while (c.moveToNext())
        {
            arrayId.add(c.getInt(0));
            arrayTitle.add(c.getString(1));
            arrayDate.add(c.getString(2));
            arrayApp.add(c.getString(3));
            arrayBackground.add(c.getString(4));
        }
        c.close();
        adapter = new ListAdapter(this, arrayTitle, arrayDate, arrayApp, arrayId, arrayBackground);
        list.setAdapter(adapter);
        // The new adapter starts with nothing marked, so the selection state is cleared to match
        // it.
        endSelection();
    }

    void endSelection()
    {
        selecting = false;
        arraySelected = new ArrayList<>();
        // Rebuilds the menu so the notes group returns.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Exactly one of the two groups is visible at a time, chosen by selecting.
        menu.setGroupVisible(R.id.group_notes, !selecting);
        menu.setGroupVisible(R.id.group_select, selecting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_add:
                startActivity(new Intent(this, AddContent.class));
                break;
            case R.id.menu_filter:
                showFilter();
                break;
            case R.id.menu_categories:
                startActivity(new Intent(this, Categories.class));
                break;
            case R.id.menu_restore:
                startActivityForResult(new Intent(this, RestoreExplorer.class), RESTORE);
                break;
            case R.id.menu_intro:
                startActivity(new Intent(this, MainPager.class));
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, About.class));
                break;
            case R.id.menu_delete:
                // Acts on the positions in arraySelected, then leaves selection mode.
                adapter.removeItem(arraySelected);
                endSelection();
                break;
            case R.id.menu_pdf:
                // pdfItem reads the selection before unSelected clears the marks.
                exportPdf(adapter.pdfItem(arraySelected));
                adapter.unSelected();
                endSelection();
                break;
            case R.id.menu_cancel:
                adapter.unSelected();
                endSelection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the categories with check boxes (NoteListAdapter); OK keeps the notes of the checked
     * ones. A category of the current filter starts checked, so state 0 (untouched) keeps it.
     */
    void showFilter()
    {
        // The array is sized from getCount, and the index advances with moveToNext, so each row
        // fills one slot in query order.
        Cursor c = db.getReadableDatabase().rawQuery("select id, title from category", null);
        final CategoryModel[] modelCategory = new CategoryModel[c.getCount()];
        for (int i = 0; c.moveToNext(); i++)
            modelCategory[i] = new CategoryModel(c.getString(1), c.getInt(0), filter.contains(c.getInt(0)) ? 1 : 0);
        c.close();
        final NoteListAdapter noteAdapter = new NoteListAdapter(this, modelCategory);
        new AlertDialog.Builder(this)
                .setTitle(R.string.filter)
                .setAdapter(noteAdapter, null)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A new list replaces the old one. A category ends up in the filter when
                        // getChecked returns 1, or returns 0 while the category started checked;
                        // any other state leaves it out. If none qualify, the filter is empty and
                        // load shows every note.
                        filter = new ArrayList<>();
                        for (int i = 0; i < modelCategory.length; i++)
                        {
                            int state = noteAdapter.getChecked(i);
                            if (state == 1 || (state == 0 && modelCategory[i].getValue() == 1))
                                filter.add(modelCategory[i].getId());
                        }
                        load();
                    }
                })
                .setNegativeButton(R.string.unaccept, null)
                .show();
    }

    /**
     * Writes the title, date and comment of each note, a page each, to a PDF file and shows its
     * path.
     */
    void exportPdf(Integer[] ids)
    {
        PdfDocument pdf = new PdfDocument();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14);
        SQLiteDatabase sql = db.getReadableDatabase();
        for (int n = 0; n < ids.length; n++)
        {
            Cursor c = sql.rawQuery("SELECT title, date, comment FROM content WHERE id = ?", new String[]{String.valueOf(ids[n])});
            if (c.moveToFirst())
            {
                // 595 by 842 points is A4 at 72 points per inch. The page number follows n and
                // starts at 1.
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(595, 842, n + 1).create());
                Canvas canvas = page.getCanvas();
                // Each line adds 20 to y before it is drawn, so the first baseline sits at 60 and
                // the lines are 20 points apart.
                float y = 40;
                for (int col = 0; col < 3; col++)
                {
                    // Columns 0, 1 and 2 are the title, date and comment, in the order of the
                    // query.
                    for (String line : c.getString(col).split("\n"))
                    {
                        // Lines wider than the page go on in the next line.
                        do
                        {
                            // breakText counts how many characters fit in 515 points, the page
                            // width less two 40-point margins. Math.max(1, ...) makes the loop
                            // advance even when not one character fits, and Math.min caps the
                            // count at the characters left. For an empty line: min(0, max(1, 0)) =
                            // 0, so "" is drawn once, y still moves down 20, and the loop ends.
                            int count = Math.min(line.length(), Math.max(1, paint.breakText(line, true, 515, null)));
                            canvas.drawText(line.substring(0, count), 40, y += 20, paint);
                            line = line.substring(count);
                        } while (!line.isEmpty());
                    }
                }
                pdf.finishPage(page);
            }
            c.close();
        }
        // The time in milliseconds makes each export a new file in the app's external files
        // directory.
        File file = new File(getExternalFilesDir(null), "notes-" + System.currentTimeMillis() + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            pdf.writeTo(out);
            Toast.makeText(this, getString(R.string.pdf_saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e)
        {
            Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
        }
        // The document is closed whether or not the write succeeded.
        pdf.close();
    }

    /**
     * A backup chosen in RestoreExplorer replaces the database; onResume then lists its notes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RESTORE || resultCode != RESULT_OK)
            return;
        // Closing the helper drops its open connection; the next getReadableDatabase or
        // getWritableDatabase opens the file copied in below.
        db.close();
        File target = getDatabasePath(DBHandler.DB_NAME);
        // deleteDatabase also removes the journal files that go with the database, so none of them
        // is applied to the copied file.
        SQLiteDatabase.deleteDatabase(target);
        try (FileInputStream in = new FileInputStream(data.getStringExtra("path"));
             FileOutputStream out = new FileOutputStream(target))
        {
            // Copies the chosen file byte for byte from offset 0, over the full size of the
            // channel.
            in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
        } catch (IOException e)
        {
            Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }
}
