/*
 * Screen for writing a new note, optionally prefilled with text shared from another app through
 * EXTRA_TEXT. onCreate opens the database and records the highest content id. editCat shows a
 * category picker whose OK handler stores the chosen ids, titles and colors in the arrays and
 * shows the titles as colored chips in txtCategory. Nothing is written until back is pressed:
 * onBackPressed inserts the content row, then relation rows that use the stored id plus one. The
 * delete menu item finishes without saving.
 */
package mj.ghadir.note;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import mj.ghadir.persiandate.CivilDate;
import mj.ghadir.persiandate.DateConverter;
import mj.ghadir.persiandate.PersianDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddContent extends AppCompatActivity {
    DBHandler db = new DBHandler();
    SQLiteDatabase sql;
    Cursor cursor;
    EditText edtTitle, edtComment;
    TextView txtCategory;
    ArrayList<String> arrayCatTitle;
    /**
     * arrayCatId holds the confirmed category ids and survives across dialog openings so editCat
     * can pre-check them. arrayColor lines up with modelCategory rows, and arraySelectedColor
     * lines up with arrayCatTitle.
     */
    ArrayList<Integer> arrayCatId, arrayColor, arraySelectedColor;
    LinearLayout llCategory;
    ImageView imgCat;
    Button btnCatEdit;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * Whether the category bar is expanded; flipped by each click on llCategory.
     */
    Boolean openCat = false;
    CategoryModel[] modelCategory = null;
    /**
     * Highest content id when the screen opened, or 0 when the table is empty.
     */
    int last_id = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //For actionbar title
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(R.string.app_name);
        getSupportActionBar().setCustomView(v);

        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtComment = (EditText) findViewById(R.id.edtComment);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        llCategory = (LinearLayout) findViewById(R.id.llCategory);
        imgCat = (ImageView) findViewById(R.id.imgCat);
        btnCatEdit = (Button) findViewById(R.id.btnCatEdit);

        // Get intent and receive shared text from another application. (Share intent)
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            edtComment.setText(sharedText);
        }

        llCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded shows up to 1000 lines and the edit button; collapsed shows one line
                // and hides the button.
                if (!openCat) {
                    txtCategory.setMaxLines(1000);
                    imgCat.setImageResource(R.drawable.close_cat);
                    btnCatEdit.setVisibility(View.VISIBLE);
                    openCat = true;
                } else if (openCat) {
                    txtCategory.setMaxLines(1);
                    imgCat.setImageResource(R.drawable.open_cat);
                    btnCatEdit.setVisibility(View.GONE);
                    openCat = false;
                }
            }
        });

        // The database is created and opened before the queries below. Failures are only printed,
        // so the queries still run.
        try {
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            db.openDataBase();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        sql = db.getReadableDatabase();
        // Read once here. onBackPressed gives relation rows content_id last_id + 1, so with ids 1
        // to 7 present, last_id is 7 and the rows point at 8.
        cursor = sql.rawQuery("SELECT id from content order by id DESC limit 1", null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            last_id = cursor.getInt(0);
        }
        cursor.close();

        btnCatEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCat();

            }
        });
    }

    /**
     * Loads every category into modelCategory and marks as checked (third argument 1) those whose
     * id is in arrayCatId from an earlier confirmation. Each category's parsed background color is
     * stored at the same index. Then it shows the picker dialog, whose OK handler replaces
     * arrayCatId and arrayCatTitle with the new choice.
     */
    public void editCat() {
        // Rebuilt on each opening, so colors from an earlier dialog never mix into this one.
        arrayColor = new ArrayList<>();
        arraySelectedColor = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_cat_dialog, null);
        final ListView lstCatList = (ListView) view.findViewById(R.id.lstCatList);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtOk = (TextView) view.findViewById(R.id.txtOk);
        TextView txtcansel = (TextView) view.findViewById(R.id.txtcansel);
        Cursor crs2;

        sql = db.getReadableDatabase();
        crs2 = sql.rawQuery("select id, title, background from category", null);
        modelCategory = new CategoryModel[crs2.getCount()];

        int y = 0;
        while (crs2.moveToNext()) {
            int z = 0;

            if (arrayCatId != null) {
                if (arrayCatId.contains(crs2.getInt(0)))
                    z = 1;
            }
            modelCategory[y] = new CategoryModel(crs2.getString(1), crs2.getInt(0), z);
            arrayColor.add(y, Color.parseColor(crs2.getString(2)));

            // y advances only up to the last index, so the final row does not push it past the
            // array. With 3 rows y goes 0, 1, 2 and stays at 2.
            if (y < crs2.getCount() - 1)
                y++;
        }
        crs2.close();

        final CategoryListAdapter adapter = new CategoryListAdapter(this, modelCategory);
        lstCatList.setAdapter(adapter);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        txtcansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A row is kept when getChecked returns 1, or when it returns 0 and the model's
                // getValue() is 1; any other return drops it. Each kept row adds its id, title and
                // color at the same position in the three lists.
                int count = lstCatList.getCount();
                int x;
                arrayCatId = new ArrayList<>();
                arrayCatTitle = new ArrayList<>();

                for (int g = 0; g < count; g++) {
                    x = adapter.getChecked(g);
                    if (x == 1) {
                        arrayCatId.add(modelCategory[g].getId());
                        arrayCatTitle.add(modelCategory[g].getName());
                        arraySelectedColor.add(arrayColor.get(g));
                    } else if (x == 0) {
                        if (modelCategory[g].getValue() == 1) {
                            arrayCatId.add(modelCategory[g].getId());
                            arrayCatTitle.add(modelCategory[g].getName());
                            arraySelectedColor.add(arrayColor.get(g));
                        }
                    }
                }

                // Builds the chip text. One title is padded as " A "; several become a leading
                // space plus each title followed by three spaces, so A and BC give " A   BC   ".
                String cat = " ";
                if (!arrayCatTitle.isEmpty()) {

                    if (arrayCatTitle.size() == 1)
                        cat = " " + arrayCatTitle.get(0) + " ";
                    else {
                        for (int i = 0; i < arrayCatTitle.size(); i++) {
                            cat += arrayCatTitle.get(i) + "   ";
                        }
                    }
                    Spannable wordtoSpan = new SpannableString(cat);
                    // Each title is looked for after the one before it, as they stand in that order
                    int from = 0;
                    for (int i = 0; i < arrayCatTitle.size(); i++) {
                        try {
                            BackgroundColorWithoutLineHeightSpan span =
                                    new BackgroundColorWithoutLineHeightSpan(arraySelectedColor.get(i), getResources().getInteger(R.integer.catTitle));
                            // The span starts one character before the title and ends one after
                            // it, so the padding spaces are colored too. In " A   BC   ", A gets
                            // [0,3) and BC gets [4,8).
                            int j = cat.indexOf(arrayCatTitle.get(i), from) - 1;
                            int k = cat.indexOf(arrayCatTitle.get(i), from);
                            wordtoSpan.setSpan(span, j, k + arrayCatTitle.get(i).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            from = k + arrayCatTitle.get(i).length();
                        } catch (IndexOutOfBoundsException e) {
                            Toast.makeText(AddContent.this, R.string.unexpected_error, 2000).show();

                        }
                    }
                    txtCategory.setText(wordtoSpan);
                } else {
                    // With nothing selected, the bar shows the no-category text.
                    txtCategory.setText(R.string.no_category);
                }


                alertDialog.dismiss();


            }
        });
    }


    /**
     * Draws a colored rectangle of fixed height mTextHeight from the top of the line behind the
     * text, instead of filling the whole line height. getSize reports only the text width and
     * leaves fm unchanged, so the span does not change the line metrics.
     */
    public class BackgroundColorWithoutLineHeightSpan extends ReplacementSpan {
        private final int mColor;
        private final int mTextHeight;

        public BackgroundColorWithoutLineHeightSpan(int color, int textHeight) {
            mColor = color;
            mTextHeight = textHeight;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            // The paint is shared with the surrounding text, so its color is saved and restored
            // after the rectangle; the text and later spans then draw in their original color.
            final int paintColor = paint.getColor();
            // The rectangle covers the measured text width; its height is the catTitle integer
            // resource passed to the constructor.
            final RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), top + this.mTextHeight);
            paint.setColor(mColor);
            canvas.drawRect(rect, paint);
            paint.setColor(paintColor);
            canvas.drawText(text, start, end, x, y, paint);

        }

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_text_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Calling finish() here skips onBackPressed, so the note is dropped without any
            // insert.
            case R.id.menu_item_delete:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces each ASCII digit with the Extended Arabic-Indic digit of the same value (U+06F0 to
     * U+06F9) and leaves other characters untouched, so "a12" becomes "a" followed by those two
     * digits.
     */
    public static String ConvertNumeric(String input) {
        String str = input.replace("0", "\u06f0");
        str = str.replace("1", "\u06f1");
        str = str.replace("2", "\u06f2");
        str = str.replace("3", "\u06f3");
        str = str.replace("4", "\u06f4");
        str = str.replace("5", "\u06f5");
        str = str.replace("6", "\u06f6");
        str = str.replace("7", "\u06f7");
        str = str.replace("8", "\u06f8");
        str = str.replace("9", "\u06f9");

        return str;
    }

    @Override
    public void onBackPressed() {
        // An empty or single-space comment exits without saving; a title alone never causes an
        // insert.
        if (edtComment.getText().toString().equals(null) || edtComment.getText().toString().equals("") || edtComment.getText().toString().equals(" ")) {
            finish();
        } else {
            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH) + 1;
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            int hh = calendar.get(Calendar.HOUR_OF_DAY);
            int mi = calendar.get(Calendar.MINUTE);
            // Today's Gregorian year, month and day go through the converter to get a Persian
            // date; hour and minute are used as read.
            CivilDate civilDate = new CivilDate(yy, mm, dd);
            PersianDate persianDate = DateConverter.civilToPersian(civilDate);
            ContentValues cv = new ContentValues();
            cv.put("title", edtTitle.getText().toString());
            cv.put("comment", edtComment.getText().toString());
            // Stored as year/month/day hour:minute without zero padding, so 14:05 is written as
            // 14:5.
            cv.put("date", String.valueOf(persianDate.getYear()) + "/" + String.valueOf(persianDate.getMonth()) +
                    "/" + String.valueOf(persianDate.getDayOfMonth()) + " " + String.valueOf(hh) + ":" + String.valueOf(mi));

            // These columns get the literal text "null", not SQL NULL.
            cv.put("content", "null");
            cv.put("app_name", "null");
            cv.put("app_path", "null");

            sql = db.getWritableDatabase();
            sql.insert("content", null, cv);

            // One relation row is added per chosen category. With none, a single row with
            // category_id 0 is inserted, so the note still has a relation entry.
            if (arrayCatId != null && !arrayCatId.isEmpty()) {
                for (int d = 0; d < arrayCatId.size(); d++) {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("content_id", last_id + 1);
                    insertValues.put("category_id", arrayCatId.get(d));

                    sql = db.getWritableDatabase();
                    sql.insert("relation", null, insertValues);
                }
            } else {
                //No category for relation
                ContentValues insertValues = new ContentValues();
                insertValues.put("content_id", last_id + 1);
                insertValues.put("category_id", 0);
                sql = db.getWritableDatabase();
                sql.insert("relation", null, insertValues);
            }


            finish();
        }
    }

}
