/*
 * Lists categories with a checkbox each in a dialog row layout, starting each box from the
 * category model's value and mirroring its state into default shared preferences under the keys
 * "array_<position>". getView writes the model's value (0 or 1) there each time a row is drawn. A
 * later user tap writes 1 or 2 and updates the model, and getChecked reads the stored value back
 * by position. The check array mirrors the drawn state but is recreated whenever getCount runs.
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

public class NoteListAdapter extends BaseAdapter
{
    Context context;
    CategoryModel[] modelCategory = null;
    public int[] check;
    SharedPreferences shp;
    SharedPreferences.Editor editor;

    public NoteListAdapter(Context context, CategoryModel[] modelCategory)
    {
        this.context = context;
        this.modelCategory = modelCategory;
        this.shp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = shp.edit();
    }

    @Override
    public int getCount()
    {
        // Recreated on each call, so earlier values are lost; getView refills the entries for the
        // rows it draws.
        check = new int[modelCategory.length];
        return this.modelCategory.length;
    }

    @Override
    public Object getItem(int i)
    {
        return this.modelCategory[i].getName();
    }

    @Override
    public long getItemId(int i)
    {
        return this.modelCategory[i].getId();
    }
    /**
     * Returns the stored state for position i, or 0 when nothing is stored; check[i] is only
     * logged.
     */
    public int getChecked(int i)
    {
        Log.i("zzz", "catIDchecked: " + check[i]);
        return shp.getInt("array_" + i, 0);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        // context must be an Activity, since it is cast to one here; a fresh row is inflated on
        // every call instead of reusing view.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(R.layout.list_note_dialog_row, viewGroup, false);
        TextView _name = (TextView) row.findViewById(R.id.textView1);
        final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox1);
        _name.setText(modelCategory[i].getName());
        if(modelCategory[i].getValue() == 1)
        {
            cb.setChecked(true);
            check[i] = 1;
            this.editor.putInt("array_" + i, 1);
        }
        else
        {
            cb.setChecked(false);
            check[i] = 0;
            this.editor.putInt("array_" + i, 0);
        }
        // Drawing a row overwrites any earlier user value with the model's 0 or 1; the listener is
        // attached only after this, so setting the initial state does not fire it.
        this.editor.commit();
        // Stored state: 1 = checked, 2 = unchecked by the user
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // After an uncheck the stored value is 2 until the row is drawn again, when the
                // model's new value 0 replaces it.
                if(b)
                {
                    editor.putInt("array_" + i, 1);
                }
                else if(!b)
                {
                    editor.putInt("array_" + i, 2);
                }
                editor.commit();
                // Kept in the model too, so the row drawn again shows the user's choice
                modelCategory[i] = new CategoryModel(modelCategory[i].getName(), modelCategory[i].getId(), b ? 1 : 0);
            }
        });
        return row;
    }
}
