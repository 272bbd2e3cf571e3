/*
 * Shows two tabbed pages of battery details in a ViewPager linked to a TabLayout, each page a
 * DetailInfoFragment chosen by position. The page shown first comes from the integer extra
 * "Start_Page", which defaults to the first page. The extra is read when the activity is created
 * and again when a new intent reaches an existing instance.
 */
package com.valdevo.kubattery.function.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

public class BatteryDetailInfoActivity extends BaseActivity {

    /**
     * String resource ids for the tab titles. The array length also sets the page count, and its
     * order must match the fragment order in getItem.
     */
    public static final int[] pageTitles = new int[]{R.string.battery_info, R.string.available_time};
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_detail_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupStatusBar();
        setupActionBar();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));

        // A missing extra gives page 0, and ViewPager clamps out-of-range values to a valid page.
        int page = getIntent().getIntExtra("Start_Page", 0);
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reading the same extra lets a later launch switch tabs without recreating the activity.
        int page = intent.getIntExtra("Start_Page", 0);
        viewPager.setCurrentItem(page);
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // Keeps the application context rather than the activity, and uses it only to resolve
            // title strings.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to page type 0 and every other position maps to type 1, so with two
            // titles each tab gets a different type.
            if (position == 0) {
                return DetailInfoFragment.newInstance(0);
            } else {
                return DetailInfoFragment.newInstance(1);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(pageTitles[position]);
        }
    }

}
