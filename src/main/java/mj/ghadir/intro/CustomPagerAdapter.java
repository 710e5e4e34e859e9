/*
 * The intro pages: each one a picture above a line of text from the intro_pages array.
 */
package mj.ghadir.intro;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mj.ghadir.note.R;

/**
 * Each page is a vertical LinearLayout built in code, and the page view itself serves as the
 * pager's key object.
 */
public class CustomPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] pages;

    public CustomPagerAdapter(Context context) {
        this.context = context;
        // The array is read once here, so getCount stays the length of intro_pages for the
        // adapter's whole life.
        pages = context.getResources().getStringArray(R.array.intro_pages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as the key, so a view matches its key only by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView picture = new ImageView(context);
        picture.setImageResource(R.drawable.icon);
        TextView text = new TextView(context);
        text.setText(pages[position]);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        page.addView(picture);
        page.addView(text);
        // The pager shows only the views added to the container here; returning the page without
        // adding it would leave the position blank.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so removing it removes exactly what instantiateItem
        // added.
        container.removeView((View) object);
    }
}
