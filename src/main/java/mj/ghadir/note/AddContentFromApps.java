/*
 * Lets the user file a piece of text passed in by the launching intent as a note, with a title, a
 * comment and any number of categories, and saves it to the content and relation tables on back
 * press. onCreate shows the intent's text, app and path, opens the database and remembers the
 * highest content id, which onBackPressed uses to derive the new note's id for its relation rows.
 * editCat fills a checkbox dialog from the category table and, on OK, keeps the chosen ids in
 * arrayCatId and draws their titles as coloured chips in txtCategory. A later editCat pre-checks
 * those same ids.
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
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import mj.ghadir.persiandate.CivilDate;
import mj.ghadir.persiandate.DateConverter;
import mj.ghadir.persiandate.PersianDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddContentFromApps extends AppCompatActivity
{
	TextView txtSelection, txtDate, txtCategory, txtApp, txtAppPath;
	EditText edtTitle, edtComment;
	ImageView imgCat,divider;
	LinearLayout llCategory;
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	SQLiteDatabase sql;
	Cursor cursor;
	Button btnCatEdit;
	/**
	 * Parallel lists: arrayColor holds one colour per category row in dialog order, while
	 * arrayCatId, arrayCatTitle and arraySelectedColor hold only the chosen categories, in the
	 * same order as each other.
	 */
	ArrayList<Integer> arrayCatId,arrayColor,arraySelectedColor;
	ArrayList<String> arrayCatTitle;
	DBHandler db = new DBHandler();
	/**
	 * True while the category line is expanded and its edit button shown.
	 */
	Boolean openCat = false;
	CategoryModel[] modelCategory = null;
	/**
	 * Highest id in the content table when the screen opened, or 0 if the table was empty.
	 */
	int lastID = 0;
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Every view inflated by this activity goes through the Calligraphy wrapper, which applies
		// its configured fonts.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_title, null);
		TextView txt = (TextView) v.findViewById(R.id.title);
		txt.setText(R.string.app_name);
		getSupportActionBar().setCustomView(v);


		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtComment = (EditText) findViewById(R.id.edtComment);

		txtSelection = (TextView) findViewById(R.id.txtSelection);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtCategory = (TextView) findViewById(R.id.txtCategory);
		txtApp = (TextView) findViewById(R.id.txtApp);
		txtAppPath = (TextView) findViewById(R.id.txtAppPath);
		llCategory = (LinearLayout) findViewById(R.id.llCategory);
		imgCat = (ImageView) findViewById(R.id.imgCat);
		btnCatEdit = (Button) findViewById(R.id.btnCatEdit);
		divider = (ImageView) findViewById(R.id.divider);

		Intent i = getIntent();
		Log.i("okoko",String.valueOf(i.getIntExtra("fromApp",0)));
		// An extra fromApp of 1 converts the selected text's digits too; otherwise only the path
		// and app name are converted. Each ConvertNumeric call throws NullPointerException if its
		// extra is absent.
		if (i.getIntExtra("fromApp",0) == 1)
		{
			txtSelection.setText(ConvertNumeric(i.getStringExtra("text")));
			txtAppPath.setText(ConvertNumeric(i.getStringExtra("path")));
			txtApp.setText(ConvertNumeric(i.getStringExtra("app")));

		} else
		{
			txtSelection.setText(i.getStringExtra("text"));
			txtAppPath.setText(ConvertNumeric(i.getStringExtra("path")));
			txtApp.setText(ConvertNumeric(i.getStringExtra("app")));
		}

		llCategory.setOnClickListener(new View.OnClickListener()
		{


			@Override
			public void onClick(View v)
			{

				// Toggles between a one-line category summary and the full wrapped list, showing
				// the edit button only while expanded.
				if (!openCat)
				{
					txtCategory.setMaxLines(1000);
					imgCat.setImageResource(R.drawable.close_cat);
					btnCatEdit.setVisibility(View.VISIBLE);
					openCat = true;
				} else if (openCat)
				{
					txtCategory.setMaxLines(1);
					imgCat.setImageResource(R.drawable.open_cat);
					btnCatEdit.setVisibility(View.GONE);
					openCat = false;
				}
			}
		});

		// Failures in creating or opening the database are only printed, and the code continues to
		// the query regardless.
		try
		{
			db.createDataBase();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			db.openDataBase();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}

		sql = db.getReadableDatabase();
		// Only the top id is read; with an empty table lastID stays 0, so the first note's
		// relations use content_id 1.
		cursor = sql.rawQuery("SELECT id from content order by id DESC limit 1", null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			lastID = cursor.getInt(0);
		}
		cursor.close();
		btnCatEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editCat();
			}
		});
	}
	public void editCat()
	{
		// arrayColor and arraySelectedColor start empty on every opening, while arrayCatId keeps
		// the previous OK result so rows can be pre-checked below.
		arrayColor = new ArrayList<Integer>();
		arraySelectedColor = new ArrayList<Integer>();
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		//Inflate the view from a predefined XML layout
		View customView = inflater.inflate(R.layout.list_cat_dialog, null);
		final ListView lstCatList = (ListView) customView.findViewById(R.id.lstCatList);
		TextView txtTitle = (TextView) customView.findViewById(R.id.txtTitle);

		TextView txtOk = (TextView) customView.findViewById(R.id.txtOk);
		TextView txtCansel = (TextView) customView.findViewById(R.id.txtcansel);
		//Fill ListView

		sql = db.getReadableDatabase();
		Cursor crs2;
		crs2 = sql.rawQuery("select id, title, background from category", null);

		modelCategory = new CategoryModel[crs2.getCount()];
		int y = 0;
		while (crs2.moveToNext())
		{
			int z = 0;
			// A category is pre-checked (value 1) when its id was among those chosen at the last
			// OK.
			if (arrayCatId != null && arrayCatId.contains(crs2.getInt(0)))
				z = 1;
			modelCategory[y] = new CategoryModel(crs2.getString(1), crs2.getInt(0), z);
			arrayColor.add(y,Color.parseColor(crs2.getString(2)));
			// y advances only while below the last index, so with 3 rows it goes 0, 1, 2 and stays
			// at 2 after the last row; each arrayColor.add(y, ...) therefore appends in row order.
			// Color.parseColor throws if a background string is not a valid colour.
			if (y < crs2.getCount() - 1)
				y++;
		}
		crs2.close();

		// The adapter keeps this same array and replaces its elements as checkboxes change, so
		// modelCategory[g] read in the OK handler carries the user's latest choice.
		final CategoryListAdapter adapter = new CategoryListAdapter(this, modelCategory);
		lstCatList.setAdapter(adapter);



		alertDialogBuilder = new AlertDialog.Builder(this);
// set the custom view on the dialog builder
		alertDialogBuilder.setView(customView);
// show alert dialog

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		txtCansel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		txtOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Walks every row by position: adapter state 1 includes the category, 2 excludes
				// it, and 0 includes it only if the model value is 1.
				int count = lstCatList.getCount();
				arrayCatId = new ArrayList<Integer>();
				arrayCatTitle = new ArrayList<String>();
				for (int g = 0; g < count; g++)
				{
					if(adapter.getChecked(g) == 1)
					{
						arrayCatId.add(modelCategory[g].getId());
						arrayCatTitle.add(modelCategory[g].getName());
						arraySelectedColor.add(arrayColor.get(g));
					}else if(adapter.getChecked(g) == 0)
					{
						if(modelCategory[g].getValue() == 1)
						{
							arrayCatId.add(modelCategory[g].getId());
							arrayCatTitle.add(modelCategory[g].getName());
							arraySelectedColor.add(arrayColor.get(g));
						}
					}
				}

				String cat = " ";

				if(arrayCatTitle.isEmpty())
				{
					txtCategory.setText(R.string.no_category);
				}else
				{
					// One title is padded with a single space on each side, e.g. " work "; several
					// start with one space and follow each title with three, e.g. " a   b   ", so
					// neighbouring chips keep a one-space gap.
					if(arrayCatTitle.size() == 1)
					{
						cat = " "+arrayCatTitle.get(0)+" ";
					}else
					{
						for (int i = 0; i < arrayCatTitle.size(); i++)
						{
							cat = cat +arrayCatTitle.get(i)+"   ";
						}
					}
					Spannable wordtoSpan = new SpannableString(cat);

					// For " a   b   ", "a" sits at index 1 and gets the span 0..3. "b" sits at
					// index 5 and gets 4..7. Each span covers one space on either side of its
					// title.
					// Each title is looked for after the one before it, as they stand in that order
					int from = 0;
					for (int i = 0; i < arrayCatTitle.size(); i++)
					{
						// The chip colour comes from the same index because arraySelectedColor was
						// filled in step with arrayCatTitle; R.integer.catTitle gives the chip
						// height in pixels.
						BackgroundColorWithoutLineHeightSpan span = new BackgroundColorWithoutLineHeightSpan(arraySelectedColor.get(i), getResources().getInteger(R.integer.catTitle));

						// span covers the title plus one padding space on each side
						int i1 = cat.indexOf(arrayCatTitle.get(i), from) - 1,i2 = cat.indexOf(arrayCatTitle.get(i), from);
						wordtoSpan.setSpan(span, i1, i2 + arrayCatTitle.get(i).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						from = i2 + arrayCatTitle.get(i).length();
					}
					txtCategory.setText(wordtoSpan);

				}
				alertDialog.dismiss();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_text_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.menu_item_delete)
		{
			// The delete item closes the screen without going through onBackPressed, so nothing is
			// saved.
			AddContentFromApps.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Replaces each ASCII digit 0 to 9 with its Extended Arabic-Indic form, leaving every other
	 * character unchanged; a null argument throws NullPointerException.
	 */
	public static String ConvertNumeric(String str)
	{
		return str.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
	}
	/**
	 * Draws its text on a coloured rectangle whose height is fixed at mTextHeight from the line
	 * top, rather than the full line height, without changing the text's width or line metrics.
	 */
	public class BackgroundColorWithoutLineHeightSpan extends ReplacementSpan
	{
		private final int mColor;
		private final int mTextHeight;

		public BackgroundColorWithoutLineHeightSpan(int color, int textHeight)
		{
			mColor = color;
			mTextHeight = textHeight;
		}

		@Override
		public int getSize(Paint paint,
		                   CharSequence text,
		                   int start,
		                   int end,
		                   Paint.FontMetricsInt fm)
		{
			// Width is the rounded text width and fm is left untouched, so the span does not alter
			// line spacing.
			return Math.round(measureText(paint, text, start, end));
		}

		@Override
		public void draw(Canvas canvas,
		                 CharSequence text,
		                 int start,
		                 int end,
		                 float x,
		                 int top,
		                 int y,
		                 int bottom,
		                 Paint paint)
		{
			// The paint is shared with the rest of the line, so its colour is saved before filling
			// the rectangle and restored before drawing the text.
			int paintColor = paint.getColor();

			RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), top + mTextHeight);
			paint.setColor(mColor);
			canvas.drawRect(rect, paint);
			paint.setColor(paintColor);
			canvas.drawText(text, start, end, x, y, paint);
		}

		private float measureText(Paint paint,
		                          CharSequence text,
		                          int start,
		                          int end)
		{
			return paint.measureText(text, start, end);
		}
	}


	@Override
	public void onBackPressed()
	{
		// A comment that is empty or a single space closes the screen without saving; any other
		// comment saves the note first.
		if (edtComment.getText().toString().equals(null) || edtComment.getText().toString().equals("") || edtComment.getText().toString().equals(" "))
		{
			AddContentFromApps.this.finish();
		}else
		{
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January = 0); CivilDate counts months from 1.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);


			// Today's date is handed to DateConverter.civilToPersian, and the stored date uses the
			// year, month and day of the PersianDate it returns.
			CivilDate civilDate = new CivilDate(year, month, day);
			PersianDate pdate = DateConverter.civilToPersian(civilDate);


			ContentValues cv = new ContentValues();



			cv.put("title", edtTitle.getText().toString());
			cv.put("comment", edtComment.getText().toString());
			// Fields are not zero-padded, so minute 7 of hour 9 is stored as "9:7".
			cv.put("date", String.valueOf(pdate.getYear()) + "/" + String.valueOf(pdate.getMonth()) + "/" + String.valueOf(pdate.getDayOfMonth()) + " " + String.valueOf(hour) + ":" + String.valueOf(minute));
			// content and app_name store the text as shown, with any digits already converted,
			// while app_path stores the raw path extra.
			cv.put("content", txtSelection.getText().toString());
			cv.put("app_name", txtApp.getText().toString());
			cv.put("app_path", getIntent().getStringExtra("path"));
			cv.put("other", getIntent().getStringExtra("other"));
			sql = db.getWritableDatabase();
			sql.insert("content", null, cv);

			// the new content row is expected to get the id after the last one read in onCreate
			if (arrayCatId == null || arrayCatId.isEmpty())
			{
				ContentValues cv2 = new ContentValues();
				cv2.put("content_id", lastID + 1);
				cv2.put("category_id", 0);
				sql = db.getWritableDatabase();
				sql.insert("relation", null, cv2);
			} else
			{
				// One relation row per chosen category, all with the same content_id.
				for (int d = 0; d < arrayCatId.size(); d++)
				{
					ContentValues cv2 = new ContentValues();
					cv2.put("content_id", lastID + 1);
					cv2.put("category_id", arrayCatId.get(d));
					sql = db.getWritableDatabase();
					sql.insert("relation", null, cv2);
				}
			}
			AddContentFromApps.this.finish();
		}
	}
}
