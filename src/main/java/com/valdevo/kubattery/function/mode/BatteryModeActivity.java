/*
 * Hosts a tabbed pager with a Save fragment and a Smart fragment, and plays a wave animation each
 * time a ModeChosenEvent is posted on the default EventBus. onCreate sets up the toolbar and then
 * initViews wires the pager. onStart fills the remaining-time label and registers for events.
 * onStop resets SmartModeManager state and unregisters, so events are handled only between those
 * two calls. Each event advances a shared frame index, slides the animated wave up, copies the
 * frame to the static wave, and refreshes the remaining-time text.
 */
package com.valdevo.kubattery.function.mode;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ModeChosenEvent;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen with a Save and a Smart tab. A wave image slides up each time a ModeChosenEvent
 * arrives, and the remaining-time label is refreshed.
 */
public class BatteryModeActivity extends BaseActivity {
    /**
     * Frames are shown in this order, one step per event, and the array length sets where
     * waveIndex wraps.
     */
    private static final int[]          WAVE_FRAMES = {
            R.drawable.img_mode_save_anim_0,
            R.drawable.img_mode_save_anim_1,
            R.drawable.img_mode_save_anim_2,
            R.drawable.img_mode_save_anim_3
    };

    private TextView      remainingTimeLabel;
    private ImageView             topWaveStatic;
    private ImageView             topWaveAnim;
    private ViewPager             modePager;
    /**
     * Starts at -1 so the first event shows frame 0; after that it runs 0, 1, 2, 3, 0 and so on.
     */
    private int             waveIndex = -1;

    /**
     * Must run after setContentView because every lookup goes through the inflated layout.
     * setupWithViewPager takes its tab labels from the adapter's page titles.
     */
    public void initViews() {
        topWaveAnim = (ImageView) this.findViewById(R.id.img_top_wave_anim);
        topWaveStatic = (ImageView) this.findViewById(R.id.img_top_wave_static);
        remainingTimeLabel = (TextView) this.findViewById(R.id.label_battery_remaining_time);
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.vp_tab);
        modePager = (ViewPager) this.findViewById(R.id.vp_mode);
        modePager.setAdapter(new ModePagerAdapter(getSupportFragmentManager(), getResources()));
        tabLayout.setupWithViewPager(modePager);
    }

    /**
     * Delivered on the main thread, which the view calls below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTopWave(ModeChosenEvent event) {
        waveIndex++;
        // After frame 3 the index wraps back to 0.
        if (waveIndex >= WAVE_FRAMES.length) {
            waveIndex = 0;
        }
        topWaveAnim.setImageResource(WAVE_FRAMES[waveIndex]);
        topWaveAnim.setTranslationY(0);
        // Moves from no offset to minus one full own height on Y, so the image slides upward out
        // of its place over the 800 ms set below.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        translate.setDuration(800);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads waveIndex when the slide ends, not when it started, so if another event
                // arrives meanwhile the static wave gets the newer frame.
                topWaveStatic.setImageResource(WAVE_FRAMES[waveIndex]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Cancels any slide still running, so a quick second event restarts the motion.
        topWaveAnim.clearAnimation();
        topWaveAnim.startAnimation(translate);

        remainingTimeLabel.setText(BatteryPredictManager.getInstance().getRemainingTimeText());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_battery_mode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mode);
        toolbar.setTitle(getResources().getString(R.string.tab_mode));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
        }
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finished = false;
        int id = item.getItemId();
        // The toolbar up arrow closes the screen; other items fall through to the superclass.
        if (id == android.R.id.home) {
            finish();
            finished = true;
        }
        return finished || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        SmartModeManager manager = SmartModeManager.getInstance();
        // modePager is null only before initViews has run. SmartModeManager's state is used
        // directly as the page index, and the adapter puts Save at 0 and Smart at 1.
        if (modePager != null && manager.isActive()) {
            modePager.setCurrentItem(manager.getState());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        remainingTimeLabel.setText(BatteryPredictManager.getInstance()
                .getRemainingTimeText());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SmartModeManager.getInstance().resetState();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both fragments are built once, up front, and getItem returns those same instances. titles is
     * kept parallel to fragments, so in both lists position 0 is Save and position 1 is Smart.
     */
    private static class ModePagerAdapter extends FragmentStatePagerAdapter {
        private final List<BaseFragment> fragments;
        private final List<String> titles;

        ModePagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(new SaveModeFragment());
            fragments.add(SmartModeFragment.newInstance());
            titles = new ArrayList<>();
            titles.add(resources.getString(R.string.mode_save));
            titles.add(resources.getString(R.string.mode_smart));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
