/*
 * Drives MainActivity's bottom tabs and navigation drawer. selectTab replaces the fragment in
 * framelayout_main and tags it with the tab's localized title. The forward and refresh methods
 * find the current fragment by that tag to pass touch, key and refresh calls to it. setupMainUi
 * must run after the layout exists and before any other selectTab call, since selectTab uses the
 * toolbar it assigns. Drawer items start activities or send feedback, and each logs a Tracker
 * event.
 */
package com.valdevo.kubattery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.charge.ChargeFragment;
import com.valdevo.kubattery.function.clean.CleanActivity;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.home.BatterySaveFragment;
import com.valdevo.kubattery.function.rank.RankFragment;
import com.valdevo.kubattery.function.save.AutoStartFragment;
import com.valdevo.kubattery.util.FeedbackUtils;

public class MainNavigator implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * The same index in these four arrays describes one tab, in page order 0 to 3; the title
     * string also serves as the fragment tag.
     */
    private static final int[] tabTitles = new int[]{
            R.string.tab_battery, R.string.tab_save,
            R.string.tab_charge, R.string.tab_rank};
    private static final int[] tabIds = new int[]{
            R.id.tab_battery, R.id.tab_save,
            R.id.tab_charge, R.id.tab_rank};
    private static final int[] tabIconIds = new int[]{
            R.id.iv_tab_battery, R.id.iv_tab_save,
            R.id.iv_tab_charge, R.id.iv_tab_rank};
    private static final int[] tabTextIds = new int[]{
            R.id.tv_tab_battery, R.id.tv_tab_save,
            R.id.tv_tab_charge, R.id.tv_tab_rank};
    private Toolbar toolbar;
    private MainActivity activity;
    /**
     * -1 means no tab is shown yet, so the first selectTab skips the slide animation and the
     * deselect step.
     */
    private int currentTab = -1;
    private String currentTag;

    public MainNavigator(MainActivity activity) {
        this.activity = activity;
    }

    private void setTabSelected(int page, boolean selected) {
        View icon = activity.findViewById(tabIconIds[page]);
        if (icon != null) {
            icon.setSelected(selected);
        }
        View text = activity.findViewById(tabTextIds[page]);
        if (text != null) {
            text.setSelected(selected);
        }
    }

    /**
     * On API levels above M the last tab is hidden and gets no click listener, so only pages 0 to
     * 2 can be chosen by tapping.
     */
    private void setupTabClicks() {
        // prevent add rank
        int length = tabIds.length;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            --length;
            View tab = activity.findViewById(tabIds[length]);
            if (tab != null) {
                tab.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < length; i++) {
            View tabView = activity.findViewById(tabIds[i]);
            if (tabView != null) {
                tabView.setOnClickListener(this);
            }
        }
    }

    /**
     * Does nothing if no fragment carries the current tag, for example before the first selectTab.
     */
    public void refreshCurrentFragment() {
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag(currentTag);
        if (frag != null) {
            ((BaseFragment) frag).onRefresh();
        }
    }

    /**
     * Order matters: the layout must exist before any lookup, and the toolbar must be assigned
     * before selectTab sets its background.
     */
    public void setupMainUi(int initiallySelectedTab) {
        activity.setupStatusBar();
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);
        setupTabClicks();
        selectTab(initiallySelectedTab);
        // Opens an external store listing with ACTION_VIEW. Any exception, such as no app able to
        // handle the link, is ignored, so the tap then has no effect.
        ImageView cross = ((ImageView) activity.findViewById(R.id.iv_recommend));
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent recommend = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoted&referrer=utm_source%3Dbattery%26utm_medium%3Dhyperlink%26utm_campaign%3Dbattery"));
                    activity.startActivity(recommend);
                } catch (Exception ignored) {
                }
            }
        });
        NavigationView navView = (NavigationView) activity.findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        navView.setItemIconTintList(null);
    }

    public void forwardTouchEvent(MotionEvent event) {
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag(currentTag);
        if (frag != null) {
            ((BaseFragment) frag).onTouch(event);
        }
    }

    /**
     * Returns true, meaning handled, when there is no current fragment; otherwise the fragment's
     * onKey decides.
     */
    public boolean forwardKeyEvent(int keyCode, KeyEvent event) {
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag(currentTag);
        if (frag != null) {
            return ((BaseFragment) frag).onKey(keyCode, event);
        }
        return true;
    }

    /**
     * Reselecting the current page does nothing, and a page outside 0 to 3 leaves all state
     * unchanged. Each switch creates a new fragment and logs a Tracker event for that tab.
     */
    public void selectTab(int page) {
        if (page != currentTab) {
            BaseFragment selectedFragment = null;
            switch (page) {
                case 0:
                    selectedFragment = new BatterySaveFragment();
                    Tracker.getInstance().init(activity, "battery_battery");
                    break;
                case 1:
                    selectedFragment = new AutoStartFragment();
                    Tracker.getInstance().init(activity, "battery_save");
                    break;
                case 2:
                    selectedFragment = new ChargeFragment();
                    Tracker.getInstance().init(activity, "battery_charge");
                    break;
                case 3:
                    selectedFragment = new RankFragment();
                    Tracker.getInstance().init(activity, "battery_rank");
                    break;
            }
            if (selectedFragment != null) {
                currentTag = activity.getString(tabTitles[page]);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    // Moving to a higher page slides the new fragment in from the right and the
                    // old one out to the left; moving to a lower page mirrors this.
                    if (currentTab <= page) {
                        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                                R.anim.slide_left_in, R.anim.slide_right_out);
                    } else {
                        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                                R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                transaction.replace(R.id.framelayout_main, selectedFragment, currentTag);
                // commitAllowingStateLoss lets a tab switch go through even after the activity has
                // saved its state, where commit would throw; the change can then be lost on
                // restore.
                transaction.commitAllowingStateLoss();
                activity.invalidateOptionsMenu();
                // The old tab's icon and text are deselected before the new tab's are selected and
                // currentTab moves.
                if (currentTab != -1) {
                    setTabSelected(currentTab, false);
                }
                setTabSelected(page, true);
                currentTab = page;
                activity.setTitle(currentTag);
                // Every tab switch resets the toolbar background to transparent.
                toolbar.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the current tab are ignored, and a view id that is not in tabIds does nothing.
        final int id = v.getId();
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == id) {
                if (currentTab != i) {
                    selectTab(i);
                }
                break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item launches its screen or action and logs a Tracker event. The drawer
        // closes for every item, even unmatched ones, and returning true marks the item as
        // handled.
        switch (item.getItemId()) {
            case R.id.nav_battery:
                activity.startActivity(new Intent(activity, BatteryDetailInfoActivity.class));
                Tracker.getInstance().init(activity, "drawer_info");
                break;
            case R.id.nav_clean:
                activity.startActivity(new Intent(activity, CleanActivity.class));
                Tracker.getInstance().init(activity, "drawer_clean");
                break;
            case R.id.nav_settings:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                Tracker.getInstance().init(activity, "drawer_settings");
                break;
            case R.id.nav_feedback:
                FeedbackUtils.sendFeedback(activity);
                Tracker.getInstance().init(activity, "drawer_feedback");
                break;
            case R.id.nav_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                Tracker.getInstance().init(activity, "drawer_about");
                break;
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }
}
