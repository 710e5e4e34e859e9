/*
 * Shows the rows of the category table in a list and adds new ones through a dialog that has a
 * title field and a colour bar. onCreate reads every row once into three parallel lists of ids,
 * titles and colours and hands them to CatAdapter. addCat inserts a row, appends to the same three
 * lists in the same order, then notifies the adapter. The chosen colour lives in strColor: it is
 * set when the dialog opens and again on each bar change, and it is read when the dialog is
 * accepted.
 */
package mj.ghadir.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists every category through CatAdapter, which edits and deletes them, and adds new ones.
 */
public class Categories extends AppCompatActivity
{
    /**
     * Index i of arrayId, arrayTitle and arrayColor describes one category row, so addCat appends
     * to all three together to keep the indexes aligned.
     */
    ArrayList<String> arrayTitle = new ArrayList<>(), arrayColor = new ArrayList<>();
    ArrayList<Integer> arrayId = new ArrayList<>();
    CatAdapter adapter;
    /**
     * Built when the activity is created; it needs NoteApplication.context, which the
     * Application's onCreate sets before any activity starts.
     */
    DBHandler db = new DBHandler();
    /**
     * Colour of the category being added, as the bar last gave it.
     */
    String strColor;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.categories);

        // There is no ORDER BY, so rows come in the order SQLite returns them; the default
        // category with id 0 is among them.
        Cursor c = db.getReadableDatabase().rawQuery("select id, title, background from category", null);
        while (c.moveToNext())
        {
            arrayId.add(c.getInt(0));
            arrayTitle.add(c.getString(1));
            arrayColor.add(c.getString(2));
        }
        c.close();
        // The adapter gets the same list objects that addCat later appends to.
        adapter = new CatAdapter(this, arrayTitle, arrayId, arrayColor);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addCat();
            }
        });
    }

    /**
     * The add_cat_dialog, as CatAdapter's edit shows it; accepting inserts the category.
     */
    void addCat()
    {
        View customView = getLayoutInflater().inflate(R.layout.add_cat_dialog, null);
        final EditText edtCatTitle = (EditText) customView.findViewById(R.id.edtCatTitle);
        final ImageView imgColorResult = (ImageView) customView.findViewById(R.id.imgColorResult);
        ColorSeekBar colorSlider = (ColorSeekBar) customView.findViewById(R.id.colorSlider);
        colorSlider.setMaxValue(100);
        colorSlider.setColors(R.array.material_colors);
        colorSlider.setShowAlphaBar(true);
        colorSlider.setBarHeight(5);
        colorSlider.setThumbHeight(30);
        colorSlider.setBarMargin(10);
        // %08X prints the colour int as eight upper-case hex digits, alpha first, so a colour such
        // as 0x05112233 stays #05112233 and keeps its leading zero; this also covers a dialog
        // accepted without touching the bar.
        strColor = String.format("#%08X", colorSlider.getColor());
        imgColorResult.setBackgroundColor(colorSlider.getColor());
        colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener()
        {
            @Override
            public void onColorChangeListener(int colorBarValue, int alphaBarValue, int color)
            {
                imgColorResult.setBackgroundColor(color);
                // Kept in a field because the accept callback reads it later, after any number of
                // bar changes.
                strColor = String.format("#%08X", color);
            }
        });
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_create_new_folder_white_48dp)
                .setHeaderColor(R.color.dialog_header)
                .setTitle(getString(R.string.new_category))
                .setCustomView(customView)
                .setPositive(getString(R.string.accept), new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("title", edtCatTitle.getText().toString());
                        cv.put("background", strColor);
                        // insert returns the new row id as a long, which is cast to int. After
                        // only row 0 exists, the first category added gets id 1.
                        arrayId.add((int) db.getWritableDatabase().insert("category", null, cv));
                        // The title is read from the field again, so the list shows the same text
                        // that was stored.
                        arrayTitle.add(edtCatTitle.getText().toString());
                        arrayColor.add(strColor);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegative(getString(R.string.unaccept), new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        dialog.dismiss();
                    }
                }).build().show();
    }
}
