/*
 * Shows the intro screens by inflating intro_pager and attaching a CustomPagerAdapter, which
 * supplies the pages, to its ViewPager.
 */
package mj.ghadir.intro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import mj.ghadir.note.R;

public class MainPager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_pager);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new CustomPagerAdapter(this));
    }

}
