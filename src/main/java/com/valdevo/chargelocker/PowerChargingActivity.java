/*
 * Shows a full-screen charging page over the lock screen inside a ViewPager, using views from an
 * inflated layout. onCreate builds the pager, looks up every view and registers for phone-state
 * broadcasts and EventBus events. onResume, and each LevelChangedEvent, call refreshCharging,
 * which reads BatteryMonitor and switches the page between charging, fully charged and
 * not-charging states. FlagHolder and ToggleHolder events can close the page or stop the spinner.
 * onDestroy undoes the registrations made in onCreate, so the two methods must stay paired.
 */
package com.valdevo.chargelocker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.event.LevelChangedEvent;
import com.valdevo.kubattery.model.FlagHolder;
import com.valdevo.kubattery.model.ToggleHolder;
import com.valdevo.chargelocker.util.ClockFormatter;
import com.valdevo.chargelocker.util.RotationAnimation;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.chargelocker.view.ShimmerTextView;
import com.cyvarix.publisher.AdManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerChargingActivity extends Activity {
    ViewPager pager = null;
    View placeholder = null;
    View layout = null;
    private TextView lockerTime;
    private TextView lockerDate;
    private TextView chargeLevel;
    private ImageView chargeProgress;
    private TextView chargeType;
    private ImageView chargeRing;
    private ImageView chargeTypeIcon;
    private TextView chargeTimeTitle;
    private ViewGroup chargeTimeLayout;
    private TextView chargeHourNumber;
    private TextView chargeMinuteNumber;
    private ImageView settingsMore;
    private ViewGroup adContainer;
    private ShimmerTextView unlockText;
    private LockerPagerAdapter adapter = null;
    /**
     * Both helpers get this activity at field initialisation, before onCreate has run, so they
     * must not touch views while being constructed.
     */
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
    private final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

    /**
     * The receiver is registered on each onCreate and unregistered in onDestroy; registering it
     * anywhere else would break that pairing, and unregisterReceiver throws if the receiver is not
     * registered.
     */
    private void registerPhoneStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, intentFilter);
    }

    private void initSettingsButton() {
        settingsMore = (ImageView) layout.findViewById(R.id.iv_settings_more);
        settingsMore.setOnClickListener(new SettingsClickListener(this));
    }

    /**
     * adContainer must already be looked up when this runs, which is why onCreate calls it after
     * the findViewById block.
     */
    private void initAds() {
        AdManager.getInstance().showBanner(adContainer, AdSlot.LOCKER);
    }

    /**
     * Runs on resume and on every LevelChangedEvent. The clock text is only updated here, so it
     * changes only when one of those happens.
     */
    private void refreshCharging() {
        BatteryMonitor batteryMonitor = BatteryMonitor.getInstance();
        BatteryState batteryStatus = batteryMonitor.getState();

        lockerTime.setText(ClockFormatter.formatTime());
        lockerDate.setText(ClockFormatter.formatDate());
        chargeLevel.setText(String.format(Locale.getDefault(), "%d%%", batteryStatus.level));

        // A new rotation animation is started on every refresh while charging; hideChargeProgress
        // is the only place that clears it.
        if (batteryMonitor.isCharging()) {
            chargeProgress.setVisibility(View.VISIBLE);
            chargeProgress.startAnimation(RotationAnimation.create());

            chargeTypeIcon.setVisibility(View.VISIBLE);
            chargeTimeTitle.setVisibility(View.VISIBLE);

            // At level 100 the finished branch is taken, so the spinner stops and the time row is
            // hidden rather than showing zero.
            if (batteryStatus.level < 100) {
                chargeRing.setImageResource(R.drawable.img_locker_ring_grey);
                chargeTypeIcon.setImageResource(R.drawable.ic_charge_battery);
                chargeTimeTitle.setText(R.string.locker_charging_remain_time);
                chargeTimeLayout.setVisibility(View.VISIBLE);

                // The estimate is treated as seconds: 5430 gives 5430 / 3600 = 1 hour and 5430 %
                // 3600 = 1830, / 60 = 30 minutes, with the remainder seconds dropped.
                int chargeTimeRemain = batteryMonitor.getCachedEstimate();
                chargeHourNumber.setText(String.valueOf(chargeTimeRemain / 3600));
                chargeMinuteNumber.setText(String.valueOf(chargeTimeRemain % 3600 / 60));
            } else {
                hideChargeProgress();
                chargeRing.setImageResource(R.drawable.img_locker_ring_green);
                chargeTypeIcon.setImageResource(R.drawable.ic_locker_charge_finish);
                chargeTimeTitle.setText(R.string.charge_finished);
                chargeTimeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            hideChargeProgress();

            chargeTypeIcon.setVisibility(View.INVISIBLE);
            chargeTimeTitle.setVisibility(View.INVISIBLE);
            chargeTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hiding alone would leave the animation running on an invisible view, so it is also cleared;
     * this runs on back, stop, destroy and a ToggleHolder "off" event.
     */
    private void hideChargeProgress() {
        chargeProgress.setVisibility(View.INVISIBLE);
        chargeProgress.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideChargeProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag lets the window appear above the keyguard without unlocking it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        pager = new ViewPager(this);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(pager);
        placeholder = new View(this);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Passing the pager with attachToRoot false only supplies layout params; the view is not
        // added here.
        layout = getLayoutInflater().inflate(R.layout.activity_powercharging, pager, false);

        adapter = new LockerPagerAdapter(this);
        pager.setAdapter(adapter);
        // Keeping two pages off screen on each side and starting at index 1 leaves a page on
        // either side of the start page ready to swipe to.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(pageListener);

        // Every view used by refreshCharging, initAds and onResume is looked up here, so these
        // lookups must stay before those calls.
        lockerTime = (TextView) layout.findViewById(R.id.tv_locker_time);
        lockerDate = (TextView) layout.findViewById(R.id.tv_locker_date);
        chargeLevel = (TextView) layout.findViewById(R.id.tv_charge_level);
        chargeProgress = (ImageView) layout.findViewById(R.id.iv_charge_progress);
        chargeType = (TextView) layout.findViewById(R.id.tv_charge_type);
        chargeRing = (ImageView) layout.findViewById(R.id.iv_charge_ring);
        chargeTypeIcon = (ImageView) layout.findViewById(R.id.iv_charge_type);
        chargeTimeTitle = (TextView) layout.findViewById(R.id.tv_charge_time_title);
        chargeTimeLayout = (ViewGroup) layout.findViewById(R.id.ll_charge_time);
        chargeHourNumber = (TextView) layout.findViewById(R.id.tv_charge_hour_number);
        chargeMinuteNumber = (TextView) layout.findViewById(R.id.tv_charge_minute_number);
        adContainer = (ViewGroup) layout.findViewById(R.id.fl_locker_ad);
        unlockText = (ShimmerTextView) layout.findViewById(R.id.power_charging_unlock_text);

        initSettingsButton();
        initAds();
        registerPhoneStateReceiver();
        // All three subscribers use the main thread mode, so they may touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The activity stays registered with EventBus until here, so events can still arrive after
        // onStop.
        super.onDestroy();
        hideChargeProgress();
        AdManager.getInstance().releaseNativeAd();
        unregisterReceiver(phoneStateReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagHolder event) {
        // A false flag closes the page; a true flag is ignored.
        if (!event.flag) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LevelChangedEvent event) {
        refreshCharging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleHolder event) {
        // Only the spinner is stopped; the next refresh while charging starts it again.
        if (!event.on) {
            hideChargeProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shimmer is only ever started, never stopped, from this activity.
        unlockText.startShimmer();
        refreshCharging();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideChargeProgress();
    }
}
