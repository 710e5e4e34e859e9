/*
 * Adapts an array of CategoryModel to checkbox rows for the category dialog and records each row's
 * state in the default SharedPreferences under "array_" plus the position. Binding writes 1 or 0
 * from the model, a user change writes 1 or 2 and replaces the model element, and getChecked reads
 * the stored value back by position.
 */
package mj.ghadir.note;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class CategoryListAdapter extends BaseAdapter
{
	Context context;
	public int[] check;
	CategoryModel[] modelCategory = null;
	SharedPreferences shp;
	SharedPreferences.Editor editor;
	public CategoryListAdapter(Context context, CategoryModel[] modelCategory)
	{
		this.context = context;
		this.modelCategory = modelCategory;
		shp= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		editor=shp.edit();
	}

	@Override
	public int getCount()
	{
		// check is reallocated, all zeros, on every count query; getChecked only logs it, and
		// needs this to have run first.
		check = new int[modelCategory.length];
		return modelCategory.length;
	}

	@Override
	public Object getItem(int i)
	{

		return modelCategory[i].getName();
	}

	@Override
	public long getItemId(int i)
	{

		// Returns the category id rather than the position.
		return modelCategory[i].getId();
	}
	// 1 = checked, 2 = unchecked by the user, 0 = not checked initially
	public int getChecked(int z)
	{
		Log.i("zzz","catIDchecked: "+check[z]);
		return shp.getInt("array_" + z, 0);	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{

		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		// A fresh row is inflated on every call and convertView is ignored, so each row gets
		// exactly one listener.
		View row = inflater.inflate(R.layout.list_cat_dialog_row, viewGroup, false);
		TextView TvTitle = (TextView)row.findViewById(R.id.textView1);
		CheckBox cb = (CheckBox)row.findViewById(R.id.checkBox1);



		TvTitle.setText(modelCategory[i].getName());
		// Each bind rewrites the stored state with the row's model value, which the listener keeps
		// in step with the user's change for that position.
		if(modelCategory[i].getValue() == 1)
		{
			cb.setChecked(true);
			check[i] = 1;
			editor.putInt("array_" + i, 1);
		}else
		{
			cb.setChecked(false);
			check[i] = 0;
			editor.putInt("array_" + i, 0);
		}
		editor.commit();
		// The listener is set after setChecked, so the programmatic check above does not write 1
		// or 2.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				if(b)
				{

					editor.putInt("array_" + i, 1);
				}else if(!b)
				{
					editor.putInt("array_" + i, 2);
				}
				editor.commit();
				// The element is replaced in the array shared with the caller, so the caller sees
				// the new value without asking the adapter.
				modelCategory[i] = new CategoryModel(modelCategory[i].getName(), modelCategory[i].getId(), b ? 1 : 0);
			}
		});
		return row;


	}
}
