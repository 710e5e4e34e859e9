/*
 * Backs a list of categories with three parallel lists of titles, ids and colour strings, which
 * must keep the same length and order. Each row shows the title with digits converted and a colour
 * swatch, plus delete and edit buttons; a row whose id is 0 hides all three. Delete removes the
 * category and its relation rows from the database, then the list entry; edit opens a dialog with
 * the title and a colour slider and, on accept, updates the category row and the list entry. Both
 * handlers open their own DBHandler and close it when done.
 */
package mj.ghadir.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.util.ArrayList;

public class CatAdapter extends BaseAdapter
{
	Context context;
	private ArrayList<String> arrayTitle = new ArrayList<>();
	private ArrayList<Integer> arrayId = new ArrayList<>();
	private ArrayList<String> arrayColor = new ArrayList<>();
	/**
	 * Shared by every getView call; it only holds the views of the row being bound at that moment.
	 */
	ViewHolder holder = null;
	Typeface tf;
	public CatAdapter(Context c, ArrayList<String> arrayTitle, ArrayList<Integer> arrayId, ArrayList<String> arrayColor)
	{
		context = c;
		this.arrayTitle = arrayTitle;
		this.arrayId = arrayId;
		this.arrayColor = arrayColor;

	}

	@Override
	public int getCount()
	{
		// The count comes from the title list alone, so arrayId and arrayColor must be at least as
		// long.
		return arrayTitle.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayTitle.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the position, not the category id; ids are read from arrayId.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		// Views are reused, but the child lookups and listeners below are redone on every bind so
		// they capture this row's position.
		if (v == null)
		{
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.list_cat, null);
			v.setTag(holder);
		} else
		{
			holder = (ViewHolder) v.getTag();
		}
		holder.txtTitle = (TextView) v.findViewById(R.id.txtCat);
		holder.txtTitle.setText(ConvertNumeric(arrayTitle.get(position)));
		holder.txtTitle.setTypeface(tf);

		holder.imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

		holder.imgDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both deletes key on arrayId at this position: first the category row, then every
				// relation row pointing at it.
				DBHandler db = new DBHandler();
				SQLiteDatabase sql = db.getWritableDatabase();
				try
				{
					sql.delete("category", "id=?", new String[]{String.valueOf(arrayId.get(position))});
				} catch (IndexOutOfBoundsException e)
				{
					Toast.makeText(context,R.string.unexpected_error,2000).show();
				}
				try
				{
					sql.delete("relation", "category_id=?", new String[]{String.valueOf(arrayId.get(position))});

				} catch (IndexOutOfBoundsException e)
				{
					Toast.makeText(context,R.string.unexpected_error,2000).show();
					// The lists are as long as arrayId: the same position is out of them too
					return;
				} finally
				{
					// Runs on success and on the early return alike, so the database is closed
					// either way.
					db.close();
				}
				// The lists shrink only after both deletes have run without an index error,
				// keeping them aligned with the table.
				arrayTitle.remove(position);
				arrayId.remove(position);
				arrayColor.remove(position);
				notifyDataSetChanged();
			}
		});

		holder.imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
		holder.imgColor = (ImageView) v.findViewById(R.id.imgColor);
		holder.imgColor.setBackgroundColor(Color.parseColor(arrayColor.get(position)));
		holder.imgEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				//Inflate the view from a predefined XML layout
				View customView = inflater.inflate(R.layout.add_cat_dialog, null);
				final EditText edtCatTitle = (EditText) customView.findViewById(R.id.edtCatTitle);
				final ImageView imgColorResult = (ImageView) customView.findViewById(R.id.imgColorResult);
				ColorSeekBar colorSlider = (ColorSeekBar) customView.findViewById(R.id.colorSlider);


				// The title is shown with converted digits, and accepting stores the field's text
				// as is, so such digits are saved converted.
				edtCatTitle.setText(ConvertNumeric(arrayTitle.get(position)));
				imgColorResult.setBackgroundColor(Color.parseColor(arrayColor.get(position)));
				// The dialog's own colour, seeded with the current one, so accepting without moving
				// the slider keeps the old colour whatever rows are bound meanwhile.
				final String[] dialogColor = {arrayColor.get(position)};
				colorSlider.setMaxValue(100);
				colorSlider.setColors(R.array.material_colors);
				colorSlider.setColorBarValue(10);
				colorSlider.setAlphaBarValue(10);
				colorSlider.setShowAlphaBar(true);

				colorSlider.setBarHeight(5);
				colorSlider.setThumbHeight(30);
				colorSlider.setBarMargin(10);
				colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener()
				{
					@Override
					public void onColorChangeListener(int colorBarValue, int alphaBarValue, int color)
					{
						imgColorResult.setBackgroundColor(color);
						// "%08X" prints the int as unsigned ARGB hex of eight digits, e.g.
						// 0x0A2196F3 becomes "#0A2196F3", which Color.parseColor accepts as #AARRGGBB.
						dialogColor[0] = String.format("#%08X", color);

					}
				});
				MaterialStyledDialog dialog = new MaterialStyledDialog(context)
						.setIcon(R.drawable.ic_create_new_folder_white_48dp)
						.setHeaderColor(R.color.dialog_header)
						.setCustomView(customView)
						.setPositive(context.getResources().getString(R.string.accept), new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								String cat = edtCatTitle.getText().toString();
								DBHandler db = new DBHandler();
								SQLiteDatabase sql = db.getWritableDatabase();
								ContentValues cv = new ContentValues();
								cv.put("title", cat);
								cv.put("background", dialogColor[0]);
								// The id is appended straight into the where clause; the list
								// entry then gets the same title and colour so the row redraws
								// without a reload.
								sql.update("category", cv, "id= " + String.valueOf(arrayId.get(position)), null);
								db.close();
								arrayTitle.set(position, cat);
								arrayColor.set(position, dialogColor[0]);
								notifyDataSetChanged();
							}
						})
						.setNegative(context.getResources().getString(R.string.unaccept), new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								dialog.dismiss();
							}
						}).build();
				dialog.show();
			}
		});

		// Id 0 matches the category_id AddContentFromApps stores for a note with no category; such
		// a row gets no delete, edit or swatch.
		if (arrayId.get(position) == 0)
		{
			holder.imgDelete.setVisibility(View.GONE);
			holder.imgEdit.setVisibility(View.GONE);
			holder.imgColor.setVisibility(View.GONE);
		} else
		{
			holder.imgDelete.setVisibility(View.VISIBLE);
			holder.imgEdit.setVisibility(View.VISIBLE);
			holder.imgColor.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Holds one row's child views; stored as the row's tag so a reused view gets its holder back.
	 */
	public static class ViewHolder
	{
		public TextView txtTitle;
		public ImageView imgDelete, imgEdit, imgColor;
	}

	/**
	 * Same digit conversion as in AddContentFromApps; null input throws NullPointerException.
	 */
	public static String ConvertNumeric(String str)
	{
		return str.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace
				("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
	}
}
