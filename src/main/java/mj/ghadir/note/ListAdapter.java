/*
 * Feeds a ListView of note cards from five parallel lists (title, date, app name, id, background
 * colours) that must keep the same length and order, since position i indexes every one of them.
 * getView draws each card, fills its round FlipCheckBox with a gradient built from the
 * comma-separated colour string, and puts a delete dialog on its close button. Selected and
 * unSelected switch a selection mode whose stored positions decide which checkboxes show checked.
 * removeItem deletes notes by position from the lists and from the content and relation tables,
 * then leaves selection mode and refreshes the list; pdfItem turns positions into note ids.
 */
package mj.ghadir.note;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import java.util.ArrayList;
import java.util.Collections;

import mj.ghadir.flipcheckbox.FlipCheckBox;

public class ListAdapter extends BaseAdapter
{
    Context context;
    /**
     * Shared by every getView call and reassigned each time, so it only refers to the row
     * currently being bound.
     */
    ViewHolder holder;
    private ArrayList<String> arrayTitle = new ArrayList<>();
    private ArrayList<String> arrayDate = new ArrayList<>();
    private ArrayList<Integer> arrayId = new ArrayList<>();
    private ArrayList<String> arrayApp = new ArrayList<>();
    private ArrayList<String> arrayBackground = new ArrayList<>();
    /**
     * Holds list positions, not note ids; getView compares them with its position argument.
     */
    private ArrayList<Integer> arraySelected = new ArrayList<>();
    /**
     * Selection mode flag; while it is false every checkbox is drawn unchecked.
     */
    Boolean select = false;
    /**
     * Rebuilt in each getView from that row's colour string.
     */
    int[] intColor;
    DBHandler db = new DBHandler();
    /**
     * Opened again from db before each pair of deletes in removeItem.
     */
    SQLiteDatabase sql;

    /**
     * All five lists must have the same size, because getCount uses only the title list and
     * getView reads every list at the same position.
     */
    public ListAdapter(Context context, ArrayList<String> arrayTitle, ArrayList<String> arrayDate, ArrayList<String> arrayApp, ArrayList<Integer> arrayId, ArrayList<String> arrayBackground)
    {
        this.context = context;
        // The lists are kept by reference, so removeItem also shrinks the lists the caller passed
        // in.
        this.arrayTitle = arrayTitle;
        this.arrayDate = arrayDate;
        this.arrayId = arrayId;
        this.arrayApp = arrayApp;
        this.arrayBackground = arrayBackground;
    }

    public static class ViewHolder
    {
        public TextView txtTitle, txtDate, txtAppName;
        public TextView txtClose;
        public LinearLayout llList;
        public FlipCheckBox catColor;
    }

    @Override
    public int getCount()
    {
        return this.arrayTitle.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.arrayTitle.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position serves as the item id; the note's database id lives in arrayId.
        return i;
    }

    /**
     * Enters selection mode with the given positions and redraws the list so the matching
     * checkboxes show checked.
     */
    public void Selected(ArrayList<Integer> arraySelected)
    {
        this.arraySelected = arraySelected;
        select = true;
        notifyDataSetChanged();
    }
    /**
     * Leaves selection mode; the stored positions are kept but ignored until Selected is called
     * again.
     */
    public void unSelected()
    {
        select = false;
        notifyDataSetChanged();
    }
    /**
     * Works in two passes: first it copies every field of the targeted positions, then it deletes
     * by id. Deleting straight by position would shift later rows. For example, removing positions
     * [1, 3] from five notes: once row 1 is gone, the note that was at 3 sits at 2, so the second
     * pass finds it through its id instead.
     */
    public void removeItem(ArrayList<Integer> arrayRemove)
    {
        String[] removedTitle = new String[arrayRemove.size()];
        String[] removedDate = new String[removedTitle.length];
        String[] removedApp = new String[removedTitle.length];
        String[] removedBackground = new String[removedTitle.length];
        Integer[] removedId = new Integer[arrayRemove.size()];
        for(int i = 0; i < arrayRemove.size(); i++)
        {
            try
            {
                // A position outside the lists shows an error toast and leaves that slot null.
                removedTitle[i] = arrayTitle.get(arrayRemove.get(i));
                removedDate[i] = arrayDate.get(arrayRemove.get(i));
                removedApp[i] = arrayApp.get(arrayRemove.get(i));
                removedBackground[i] = arrayBackground.get(arrayRemove.get(i));
                removedId[i] = arrayId.get(arrayRemove.get(i));
            }
            catch(IndexOutOfBoundsException i1)
            {
                Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
            }
        }
        for (int i = 0; i < removedTitle.length; i++)
        {
            try
            {
                // Ids are unique, so the note's id gives its position in every list
                int index = arrayId.indexOf(removedId[i]);
                arrayTitle.remove(index);
                arrayDate.remove(index);
                arrayId.remove(index);
                arrayApp.remove(index);
                arrayBackground.remove(index);
            }
            catch(ArrayIndexOutOfBoundsException a) {Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show();}

            sql = db.getWritableDatabase();
            // Each removed note also loses its rows in relation, keyed by content_id.
            sql.delete("content", "id=?", new String[]{String.valueOf(removedId[i])});
            sql.delete("relation", "content_id=?", new String[]{String.valueOf(removedId[i])});
        }
        // Clears selection mode and calls notifyDataSetChanged, so the list redraws without the
        // removed cards.
        unSelected();
    }

    /**
     * Maps list positions to database ids in the same order, e.g. positions [0, 2] with ids [5, 8,
     * 9] give [5, 9]; a bad position shows a toast and leaves null in its slot.
     */
    public Integer[] pdfItem (ArrayList<Integer> arrayPDF)
    {
        Integer[] pdfId = new Integer[arrayPDF.size()];
        for(int i = 0; i < arrayPDF.size(); i++)
        {
            try {   pdfId[i] = arrayId.get(arrayPDF.get(i)); }
            catch(IndexOutOfBoundsException i1){Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show();}
        }
        return pdfId;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view already carries its ViewHolder as its tag, while a new view gets an
        // empty holder; in both cases every child view is looked up again below.
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.card_layout, null);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtClose = (TextView) view.findViewById(R.id.txtClose);
        // The listener captures this row's position i, so confirming the dialog removes only that
        // one note.
        holder.txtClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MaterialStyledDialog dialog = new MaterialStyledDialog(context)
                        .setIcon(R.drawable.ic_delete_white_24dp)
                        .setHeaderColor(R.color.dialog_header)
                        .setTitle(context.getResources().getString(R.string.remove_note))
                        .setDescription(context.getResources().getString(R.string.remove_note_desc))
                        .setPositive(context.getResources().getString(R.string.accept), new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                removeItem(new ArrayList<>(Collections.singletonList(i)));
                            }
                        }).setNegative(context.getResources().getString(R.string.unaccept), new MaterialDialog.SingleButtonCallback()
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
        holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        // Digits in the title, date and app name are shown as Persian digits.
        holder.txtTitle.setText(ConvertNumeric(arrayTitle.get(i)));
        holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
        holder.txtDate.setText(ConvertNumeric(arrayDate.get(i)));
        holder.txtAppName = (TextView) view.findViewById(R.id.txtAppName);
        holder.txtAppName.setText(ConvertNumeric(arrayApp.get(i)));
        holder.llList = (LinearLayout) view.findViewById(R.id.llList);
        // Reset to white on every call, since the row may be a recycled view.
        holder.llList.setBackgroundColor(Color.WHITE);
        // A single colour is doubled because a gradient needs at least two
        final String[] backColor = arrayBackground.get(i).split(",");
        // For example, "#FF0000" becomes [red, red], a flat fill, and "#FF0000,#0000FF" gives a
        // red-to-blue gradient; Color.parseColor throws IllegalArgumentException for any entry it
        // cannot parse.
        if (backColor.length == 1)
        {
            intColor = new int[2];
            intColor[0] = Color.parseColor(backColor[0]);
            intColor[1] = Color.parseColor(backColor[0]);
        }
        else
        {
            intColor = new int[backColor.length];
            for (int x = 0; x < backColor.length; x++)
            {
                intColor[x] = Color.parseColor(backColor[x]);
            }
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(intColor);
        drawable.setShape(GradientDrawable.OVAL);
        holder.catColor = (FlipCheckBox) view.findViewById(R.id.catColor);
        holder.catColor.setBackground(drawable);

        // Checked only in selection mode when this position is in arraySelected; every other case
        // unchecks it, so a recycled checkbox never keeps an old check.
        if(select && arraySelected.indexOf(i) >= 0)
        {
            holder.catColor.setChecked(true);
        }
        else if(!select)
        {
            holder.catColor.setChecked(false);
        }
        else  {  holder.catColor.setChecked(false); }

        return view;
    }
    // Replaces ASCII digits with Persian digits
    public static String ConvertNumeric(String s)
    {
        // Each replace handles one digit, so any other character passes through unchanged.
        return s.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
    }
}
