/*
 * Drives the battery-saver home screen. It finds its views in the host activity and fills them
 * with battery readings, remaining-time estimates, today's level graph, the top battery-consuming
 * apps and a junk size. Taps are routed to detail screens, tabs or the clean screen. initViews
 * must run first, because the update, resume and click paths all use the views it stores. Tapping
 * the eye or the remaining-time container plays a scroll animation; when it ends, the one-key
 * optimization screen opens and HomeState.started is set, and the next updateBatteryInfo sees that
 * flag, plays the reverse animation and clears it. Two background loaders fetch graph data and
 * running apps, and onPause and onDestroyView cancel them.
 */
package com.valdevo.kubattery.function.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.publisher.AdManager;
import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.battery.core.database.BatteryDbHelper;
import com.valdevo.battery.core.database.BatteryLevel;
import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cleaner.util.SizeFormatter;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.clean.CleanActivity;
import com.valdevo.kubattery.function.home.darkeyeview.DarkAniBean;
import com.valdevo.kubattery.function.home.darkeyeview.DarkEyeView;
import com.valdevo.kubattery.function.home.homegraph.CostGraphView;
import com.valdevo.kubattery.function.home.homegraph.CostGraphView.DataPoint;
import com.valdevo.kubattery.function.home.homegraph.GraphController;
import com.valdevo.kubattery.ui.LikeDialog;
import com.valdevo.kubattery.ui.MainActivity;
import com.valdevo.kubattery.ui.UpdateChecker;
import com.valdevo.kubattery.ui.view.StatusScrollView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HomeSavePresenter implements View.OnClickListener {
    private BatterySaveFragment fragment;
    private DarkEyeView darkEye;
    private CostGraphView costGraph;
    private TextView remainTimeView;
    private View remainTimeContainer;
    private TextView callTimeView;
    private TextView wifiTimeView;
    private TextView videoTimeView;
    private ViewGroup appUseGroup;
    private ViewGroup remainGroup;
    private ViewGroup batteryStatusGroup;
    private TextView healthyView;
    private TextView temperatureView;
    private TextView capacityView;
    private TextView voltageView;
    private TextView consumptionTimeView;
    private ViewGroup consumptionGroup;
    private ValueAnimator scrollAnimator;
    private View mainFrame;
    private View toolbar;
    /**
     * Pixel distance the remaining-time container's top padding grows during the optimize
     * animation and shrinks during the reverse one; adjustScrollPadding sets it, so it stays 0
     * until that has run.
     */
    private float scrollOffset;
    /**
     * True from the start of the optimize animation until stopScrollAnimation, so repeated taps
     * cannot start a second run.
     */
    private boolean scrolling = false;
    private TextView cleanSubText;
    private ViewGroup cleanJunkGroup;
    /**
     * Byte count last read from ScanController in updateCleanJunk.
     */
    private long cleanJunkSize;
    /**
     * Kept so onDestroyView can cancel the app list load.
     */
    private RunningAppsLoader appsTask;

    private StatusScrollView scrollView;
    private View bottomNavigation;

    private AsyncLoader<Void, Void, Void> graphTask;

    /**
     * Reacts to the end of the optimize animation. It holds the presenter only weakly and does
     * nothing once the presenter is collected or the fragment has no activity.
     */
    private static class OptimizeAnimEndListener implements Animator.AnimatorListener {
        private WeakReference<HomeSavePresenter> activityRef;

        public OptimizeAnimEndListener(HomeSavePresenter activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            HomeSavePresenter presenter = activityRef.get();
            if (presenter == null) {
                return;
            }
            if (presenter.fragment == null || presenter.fragment.getActivity() == null) {
                return;
            }

            // Snapshots the eye animation state and hands it to the optimization screen as a
            // parcelable under "dark_instance", with request code 1000.
            DarkAniBean bean = presenter.darkEye.animator.captureState();
            Bundle bundle = new Bundle();
            bundle.putParcelable("dark_instance", bean);
            Intent intent = new Intent(presenter.fragment.getActivity().getApplicationContext(), OneKeyOptimizationActivity.class);
            intent.putExtras(bundle);
            presenter.fragment.startActivityForResult(intent, 1000);
            // Zero enter and exit animations make the switch to the new screen immediate.
            presenter.fragment.getActivity().overridePendingTransition(0, 0);
            presenter.darkEye.animator.stopWave();
            // updateBatteryInfo reads this flag to know it should play the reverse animation when
            // the user comes back.
            HomeState.getInstance().started = true;
        }

        /**
         * The framework also calls onAnimationEnd after a cancel. Clearing the listeners here
         * keeps a cancelled run, such as the one in onDestroyView, from launching the optimization
         * screen.
         */
        @Override
        public void onAnimationCancel(Animator animator) {
            animator.removeAllListeners();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Looked up directly by state.health. Index 2 shows good, 3 over heat, 5 over voltage, 7 cold,
     * and every other index in 0 to 7 shows unknown; only those eight indices exist.
     */
    private final int[] healthStateLabels = new int[]{R.string.battery_health_state_unknown,
            R.string.battery_health_state_unknown,
            R.string.battery_health_state_good,
            R.string.battery_health_state_over_heat,
            R.string.battery_health_state_unknown,
            R.string.battery_health_state_over_voltage,
            R.string.battery_health_state_unknown,
            R.string.battery_health_state_cold,
    };

    HomeSavePresenter(BatterySaveFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Gives every direct child of parent one shared listener that switches MainActivity to tab
     * tabIndex and logs event. The parent itself gets no listener.
     */
    private void bindStateClicks(final Context context, ViewGroup parent, final int tabIndex, final String event) {
        int count = parent.getChildCount();
        View.OnClickListener listener;
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If the context is not a MainActivity, or its tabController is still null, the
                // tap does nothing.
                if (context instanceof MainActivity) {
                    MainActivity activity = (MainActivity) context;
                    if (activity.tabController != null) {
                        activity.tabController.selectTab(tabIndex);

                        Tracker.getInstance().init(fragment.getContext(), event);
                    }
                }
            }
        };

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            child.setOnClickListener(listener);
        }
    }

    /**
     * Gives every direct child of parent a listener that opens destination with mode as the
     * "Start_Page" extra. The mode also picks the tracking event: 1 for the remaining-time group
     * and 0 for the status group.
     */
    private void bindDetailClicks(final Context context, ViewGroup parent, final Class destination, final int mode) {
        int count = parent.getChildCount();

        View.OnClickListener listener;
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mode == 1) {
                    // 电池续航
                    Tracker.getInstance().init(fragment.getContext(), "battery_time");
                } else if (mode == 0) {
                    // 电池状态信息
                    Tracker.getInstance().init(fragment.getContext(), "battery_info");
                }

                Intent intent = new Intent(context, destination);
                intent.putExtra("Start_Page", mode);
                context.startActivity(intent);
            }
        };

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            child.setOnClickListener(listener);
        }
    }

    /**
     * Loads today's level history into GraphController on a background thread. On the calling
     * thread it stamps today's date, attaches the graph view and sets the current point from the
     * live battery level.
     */
    private void loadCostGraph() {
        graphTask = new AsyncLoader<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Calendar today = Calendar.getInstance();
                int year = today.get(Calendar.YEAR);
                int month = today.get(Calendar.MONTH);
                int day = today.get(Calendar.DAY_OF_MONTH);

                Calendar date = Calendar.getInstance();
                // clear() zeroes the hour, minute, second and millisecond fields, so the set below
                // gives local midnight of today, in seconds because of the division by 1000.
                date.clear();
                date.set(year, month, day);
                long timestamp = date.getTimeInMillis() / 1000;

                List<BatteryLevel> historyList = BatteryDbHelper.queryLevelsSince(fragment.getContext(), timestamp);
                // With no rows since midnight the graph gets no history, but the current point set
                // below still applies.
                if (historyList == null || historyList.size() == 0) {
                    return null;
                }

                List<DataPoint> dataList = new ArrayList<>();
                for (BatteryLevel level : historyList) {
                    // Each stored time is turned into a minute of the day for the x axis; for
                    // example a reading at 06:30 would be plotted at minute 390.
                    dataList.add(new DataPoint(DataPoint.toMinuteOfDay(level.time), level.level));
                }
                GraphController.getInstance().setDataList(dataList);
                GraphController.getInstance().pushAllData();
                return null;
            }
        };
        graphTask.execute();

        // Shows today's date, for example 2024.03.05, above the graph.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        consumptionTimeView.setText(format.format(new Date()));

        GraphController.getInstance().setGraphView(costGraph);

        // A level of 0 is treated as not yet known, so it is not written to the database.
        int level = BatteryMonitor.getInstance().getState().level;
        GraphController.getInstance().setCurrentPoint(new DataPoint(DataPoint.toMinuteOfDay(System.currentTimeMillis() / 1000), level));
        if (level != 0) {
            BatteryDbHelper.insertLevel(fragment.getContext(), level);
        }
    }

    /**
     * Starts the background fetch of the top apps; RunningAppsLoader adds the rows when it
     * finishes.
     */
    private void loadRunningApps() {

        appsTask = new RunningAppsLoader(fragment);
        appsTask.execute();
    }

    /**
     * Plays the optimize animation over 1100 ms. The page scrolls to the top, touch scrolling is
     * blocked, the remaining-time block is pushed down by scrollOffset, and the bottom navigation
     * slides out by its own height.
     */
    private void startScrollAnimation() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        final int maxTranslate = bottomNavigation.getMeasuredHeight();
        scrollView.smoothScrollTo(0, 0);
        // Returning true consumes every touch, so the user cannot scroll while the animation runs;
        // stopScrollAnimation puts back a listener that returns false.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        darkEye.animator.reset();
        darkEye.animator.playBounce();
        darkEye.animator.showWaveText();
        // The value runs from 0 to 1. At 0.5 with scrollOffset 400 and a 150 px navigation bar,
        // the padding has grown by 200 and the bar has moved down 75 px.
        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        scrollAnimator.setDuration(1100L);
        // The starting padding is captured once, so each frame sets an absolute padding instead of
        // adding to the previous frame's value.
        final int startPadding = remainTimeContainer.getPaddingTop();
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                remainTimeContainer.setPadding(0, (int) (startPadding + scrollOffset * value), 0, 0);
                bottomNavigation.setTranslationY(maxTranslate * value);
            }
        });
        scrollAnimator.start();
        // The end listener opens the optimization screen. Adding it right after start() still
        // receives the end event, since the animation finishes on a later frame.
        scrollAnimator.addListener(new OptimizeAnimEndListener(this));
    }

    /**
     * Reverses startScrollAnimation over 750 ms. The padding shrinks by scrollOffset and the
     * navigation bar slides back up, and the wave and touch scrolling come back right away.
     */
    private void stopScrollAnimation() {
        bottomNavigation.setTranslationY(0);
        final int maxTranslate = bottomNavigation.getMeasuredHeight();
        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        scrollAnimator.setDuration(750L);
        final int startPadding = remainTimeContainer.getPaddingTop();
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                remainTimeContainer.setPadding(0, (int) (startPadding - scrollOffset * value), 0, 0);
                // At value 0 the bar sits at its full height below, and at 1 it is back at 0.
                bottomNavigation.setTranslationY(maxTranslate * (1 - value));
            }
        });
        scrollAnimator.start();
        darkEye.animator.startWave();
        scrolling = false;
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Puts the eye into its idle animation unless another of its animations is running. Any null
     * in the chain simply skips it.
     */
    private void hideDarkEye() {
        if (darkEye != null) {
            if (darkEye.animator != null) {
                if (!darkEye.animator.running) {
                    darkEye.animator.startIdle();
                }
            }
        }
    }

    /**
     * Turns a fractional hour count into text, truncating rather than rounding minutes. For
     * example 2.5 gives 2 hours 30 minutes, 0.75 gives 45 minutes only, 3.0 gives 3 hours only,
     * and 1.999 gives 1 hour 59 minutes.
     */
    public String formatHours(double hour) {
        int h = (int) hour;
        int m = (int) ((hour - h) * 60);
        if (h == 0) {
            return m + fragment.getContext().getString(R.string.time_minute);
        } else {
            if (m == 0) {
                return h + fragment.getContext().getString(R.string.time_hour);
            } else {
                return h + fragment.getContext().getString(R.string.time_hour)
                        + " " + m + fragment.getContext().getString(R.string.time_minute);
            }
        }
    }

    /**
     * Looks up every view from the fragment's activity, so the activity's layout must already
     * contain them. It also wires the click handlers and starts the app list load.
     */
    void initViews() {
        darkEye = (DarkEyeView) fragment.getActivity().findViewById(R.id.dark_eye);
        costGraph = (CostGraphView) fragment.getActivity().findViewById(R.id.save_cost_graph);
        remainTimeView = (TextView) fragment.getActivity().findViewById(R.id.save_remain_time);
        remainTimeContainer = fragment.getActivity().findViewById(R.id.save_remain_tv);
        callTimeView = (TextView) fragment.getActivity().findViewById(R.id.save_call_time);
        wifiTimeView = (TextView) fragment.getActivity().findViewById(R.id.save_wifi_time);
        videoTimeView = (TextView) fragment.getActivity().findViewById(R.id.save_video_time);
        appUseGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.save_app_use);
        remainGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.save_remain);
        batteryStatusGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.battery_status);

        healthyView = (TextView) fragment.getActivity().findViewById(R.id.save_state_healthy);
        temperatureView = (TextView) fragment.getActivity().findViewById(R.id.save_state_temperature);
        capacityView = (TextView) fragment.getActivity().findViewById(R.id.save_state_capacity);
        voltageView = (TextView) fragment.getActivity().findViewById(R.id.save_state_voltage);
        consumptionTimeView = (TextView) fragment.getActivity().findViewById(R.id.save_consumption_time);
        consumptionGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.save_consumption);

        mainFrame = fragment.getActivity().findViewById(R.id.framelayout_main);
        toolbar = fragment.getActivity().findViewById(R.id.toolbar_main);
        cleanSubText = (TextView) fragment.getActivity().findViewById(R.id.tv_home_clean_sub);
        cleanJunkGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.clean_junk_group);
        cleanJunkGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker.getInstance().init(fragment.getContext(), "battery_clean");
                fragment.startActivity(new Intent(fragment.getContext(), CleanActivity.class));
            }
        });

        scrollView = (StatusScrollView) fragment.getActivity().findViewById(R.id.sl_save_mode);
        // Posting runs bindActivity after initViews returns, through the decor view's message
        // queue.
        fragment.getActivity().getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                scrollView.bindActivity(fragment.getActivity());
            }
        });

        ViewGroup homeAdGroup = (ViewGroup) fragment.getActivity().findViewById(R.id.save_home_ad);
        // Fills the home ad container using a placement name and a style value of 2.
        AdManager.getInstance().showBannerWithLayout(homeAdGroup, "battery_home_native", 2);

        bottomNavigation = fragment.getActivity().findViewById(R.id.bottom_navigation);

        loadRunningApps();

        remainTimeView.setOnClickListener(this);
        darkEye.setOnClickListener(this);
        remainTimeContainer.setOnClickListener(this);

        // The consumption chart opens the chart tab only on Android 6.0 (API 23) and earlier; on
        // newer versions its children get no tab listener.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            bindStateClicks(fragment.getActivity(), consumptionGroup, 3, "battery_chart");
        }
        bindDetailClicks(fragment.getActivity(), remainGroup, BatteryDetailInfoActivity.class, 1);
        bindDetailClicks(fragment.getActivity(), batteryStatusGroup, BatteryDetailInfoActivity.class, 0);

        // Sets the label the eye's wave shows while the optimize animation plays.
        darkEye.animator.setWaveText(fragment.getString(R.string.optimize));
    }

    /**
     * Appends a point at the current minute with the given value, makes it the current point, and
     * pushes both the new segment and the current marker to the graph.
     */
    public void updateCostGraph(int cost) {
        DataPoint segment = new DataPoint(DataPoint.toMinuteOfDay(System.currentTimeMillis() / 1000), cost);
        GraphController.getInstance().addPoint(segment);
        GraphController.getInstance().pushSegment();
        GraphController.getInstance().setCurrentPoint(segment);
        GraphController.getInstance().pushCurrent();
    }

    /**
     * Reloads the graph every time the page resumes; onPause clears GraphController, so the
     * history is fetched again.
     */
    public void onResume() {
        loadCostGraph();

        scrollView.markGraphScrolled();

        // WeakFragmentTask runs after pending UI work and holds the fragment only weakly.
        fragment.getActivity().getWindow().getDecorView().post(new BatterySaveFragment.WeakFragmentTask(fragment));
    }

    /**
     * Only resultCode 1000 counts as a finished optimization. It then posts the refresh and may
     * show the rating dialog.
     */
    void onOptimizeResult(int resultCode) {

        if (resultCode == 1000) {
            fragment.getActivity().getWindow().getDecorView().post(new BatterySaveFragment.WeakFragmentTask(fragment));

            // A stored value of -1 turns the prompt off for good. The default of 0 makes any
            // current time more than a day old, so the prompt can show until a time is saved.
            long rankTime = SharedPrefs.getInstance().getLong("save_rank_time", 0);
            boolean showDialog = (rankTime != -1
                    && System.currentTimeMillis() / 1000 - rankTime > 3600 * 24);

            // The dialog also needs UpdateChecker to report a market as available; the day check
            // compares seconds with 3600 * 24 = 86400.
            if (showDialog && UpdateChecker.getInstance().marketAvailable) {
                LikeDialog dialog = LikeDialog.newInstance(R.string.rank_title,
                        R.string.mode_edit_guide_confirm, R.string.no);
                dialog.show(fragment.getFragmentManager(), "likeDialog");
            }
        }
    }

    /**
     * Clears the graph data and cancels any history load still running, so a late load cannot fill
     * the graph after the page pauses.
     */
    public void onPause() {

        GraphController.getInstance().reset();

        if (graphTask != null) {
            graphTask.cancel(true);
            graphTask = null;
        }
    }

    /**
     * Shows the scanned junk size, highlighted, only when the last clean was over ten minutes ago;
     * otherwise the sub text shows with an empty size.
     */
    public void updateCleanJunk() {

        if (System.currentTimeMillis() - SharedPrefs.getInstance().getLong("clean_junk", 0) > 600000) {   // current time - clean time = 10 mins
            Resources res = fragment.getResources();
            cleanJunkSize = ScanController.getInstance().getTotalBytes();
            String display = SizeFormatter.formatSize(cleanJunkSize, "#0.#");
            // A formatted size of "0KB" is hidden, so the sub text shows no number.
            if (display.equals("0KB")) {
                display = "";
            }

            String text = String.format(Locale.getDefault(), res.getString(R.string.home_clean_junk_sub), display);

            // The span covers the size inside the formatted text. For "120MB" found at index 5 it
            // covers 5 to 10, drawn in the highlight color at 16 dp.
            int start = text.indexOf(display);
            int end = start + display.length();
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.home_clean_junk_sub)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cleanSubText.setText(spannable);
        } else {

            String text = String.format(Locale.getDefault(), fragment.getResources().getString(R.string.home_clean_junk_sub), "");
            cleanSubText.setText(text);
        }
    }

    /**
     * Reads the battery state and predictions, formats them and fills every status view. It then
     * either finishes the optimize round trip or idles the eye.
     */
    void updateBatteryInfo() {
        BatteryMonitor monitor = BatteryMonitor.getInstance();
        BatteryPredictManager manager = BatteryPredictManager.getInstance();
        BatteryState state = monitor.getState();

        // The health label is written into state.model, and the health view later shows that
        // field.
        state.model = fragment.getString(healthStateLabels[state.health]);
        // Usage types 1, 2 and 3 are the estimates shown for call, Wi-Fi and video time.
        String remainTime = formatHours(manager.getRemainingHours());
        String callTime = formatHours(manager.estimateUsage(1));
        String wifiTime = formatHours(manager.estimateUsage(2));
        String videoTime = formatHours(manager.estimateUsage(3));

        // A preference defaulting to true keeps Celsius. Otherwise F = C × 1.8 + 32, so 30.0 °C
        // shows as 86.0°F.
        String temperature = SharedPrefs.getInstance().getBoolean("centi_temperature", true)
                ? String.format(Locale.getDefault(), "%4.1f°C", state.temperature)
                : String.format(Locale.getDefault(), "%4.1f°F", state.temperature * 1.8 + 32);
        String capacity = String.format(Locale.getDefault(), "%1$d mh", state.capacity);
        String voltage = String.format(Locale.getDefault(), "%2.1f V", state.voltage);

        String hourText = fragment.getString(R.string.time_hour);
        String minuteText = fragment.getString(R.string.time_minute);
        // The hour and minute unit words inside the remaining-time text are drawn at 20 dp so the
        // digits stand out; a unit missing from the text (-1) gets no span.
        int hourIndex = remainTime.indexOf(hourText);
        int minuteIndex = remainTime.indexOf(minuteText);
        SpannableString spanText = new SpannableString(remainTime);
        if (hourIndex != -1) {
            spanText.setSpan(new AbsoluteSizeSpan(20, true),
                    hourIndex, hourIndex + hourText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (minuteIndex != -1) {
            spanText.setSpan(new AbsoluteSizeSpan(20, true),
                    minuteIndex, minuteIndex + minuteText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        remainTimeView.setText(spanText);
        callTimeView.setText(callTime);
        wifiTimeView.setText(wifiTime);
        videoTimeView.setText(videoTime);
        healthyView.setText(state.model);
        temperatureView.setText(temperature);
        capacityView.setText(capacity);
        voltageView.setText(voltage);

        if (darkEye.animator != null) {
            darkEye.animator.setLevel(state.level);
        }

        // started is set when the optimize animation ended. The reverse animation runs, and the
        // flag clears, only when the host is a MainActivity; in any other host the flag stays set.
        if (HomeState.getInstance().started) {
            if (fragment.getActivity() instanceof MainActivity) {

                stopScrollAnimation();
                darkEye.animator.transitionToWave();

                HomeState.getInstance().started = false;
            }
        } else {

            hideDarkEye();
        }
    }

    /**
     * Stops the optimize animation, resets the eye and cancels the app list load before the views
     * go away.
     */
    void onDestroyView() {

        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }

        if (darkEye != null && darkEye.animator != null) {
            darkEye.animator.reset();
        }
        if (appsTask != null) {
            appsTask.cancel(true);
            appsTask = null;
        }
    }

    /**
     * Enlarges the remaining-time container's top padding so its text reaches the bottom of the
     * main frame, then works out how far the optimize animation moves it.
     */
    void adjustScrollPadding() {
        if (fragment == null || fragment.getActivity() == null ||
                remainTimeContainer == null) {
            return;
        }
        View frame = fragment.getActivity().findViewById(R.id.framelayout_main);
        View time = fragment.getActivity().findViewById(R.id.save_remain_time);
        if (time != null) {
            // Example: a frame 1800 px tall and a time view with top 1200 and height 300 end at
            // 1500, so 300 px is added to the current top padding.
            int timeTop = time.getTop();
            int timeHeight = time.getMeasuredHeight();
            int timeBottom = timeTop + timeHeight;
            int frameHeight = frame.getMeasuredHeight();
            if (frameHeight > timeBottom) {
                // Update padding if screen is too big
                int paddingTop = frameHeight - timeBottom + remainTimeContainer.getPaddingTop();
                remainTimeContainer.setPadding(remainTimeContainer.getPaddingLeft(), paddingTop,
                        remainTimeContainer.getPaddingRight(), remainTimeContainer.getPaddingBottom());
            }
            // Distance the container moves during the optimize animation
            scrollOffset = frameHeight - remainTimeContainer.getTop();

            // Refreshes the eye's level after the layout change.
            BatteryState state = BatteryMonitor.getInstance().getState();
            if (darkEye.animator != null) {
                darkEye.animator.setLevel(state.level);
            }
        }
    }

    /**
     * The eye and the remaining-time container both start the optimize animation. The
     * remaining-time text instead scrolls down by the main frame's height minus the toolbar's
     * height.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dark_eye:
            case R.id.save_remain_tv:
                Tracker.getInstance().init(fragment.getContext(), "battery_optimize");
                startScrollAnimation();
                break;
            case R.id.save_remain_time:
                int targetY = mainFrame.getMeasuredHeight() - toolbar.getMeasuredHeight();
                scrollView.smoothScrollTo(0, targetY);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches ranked app usage in the background and adds at most three rows to appUseGroup. It
     * holds the fragment only weakly and stops if the fragment is gone or the result is null.
     */
    private static class RunningAppsLoader extends AsyncLoader<Void, Void, List<RunningAppInfo>> {

        private WeakReference<BatterySaveFragment> fragmentRef;

        public RunningAppsLoader(BatterySaveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<RunningAppInfo> doInBackground(Void... params) {
            return ProcessManager.getInstance().getRankedUsage(true, true, "com.valdevo.kubattery");
        }

        @Override
        protected void onPostExecute(List<RunningAppInfo> runnings) {
            BatterySaveFragment fragment = fragmentRef.get();
            if (runnings == null || fragment == null) {
                return;
            }

            // subList keeps the first three entries, the highest ranked if the list is sorted by
            // usage.
            if (runnings.size() > 3) {
                runnings = runnings.subList(0, 3);
            }
            // Rows are added only when the group exists, there is at least one app and the
            // fragment still has a context.
            if (fragment.presenter.appUseGroup != null && runnings.size() != 0) {
                Context context = fragment.getContext();
                if (context == null) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                for (RunningAppInfo info : runnings) {
                    // Each row is inflated without a parent and added to appUseGroup below.
                    View view = inflater.inflate(R.layout.include_app_use_item, null);

                    ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                    TextView labelView = (TextView) view.findViewById(R.id.app_name);
                    TextView consumeView = (TextView) view.findViewById(R.id.app_cost);

                    iconView.setImageDrawable(info.applicationInfo
                            .loadIcon(fragment.getActivity().getPackageManager()));
                    labelView.setText(info.label);
                    // Shares of 1 percent or more show one decimal, for example 12.34 as "12.3 %";
                    // smaller shares show "< 1.0%".
                    if (info.percent >= 1.0) {
                        consumeView.setText(String.format("%2.1f %%", info.percent));
                    } else {
                        consumeView.setText("< 1.0%");
                    }

                    fragment.presenter.appUseGroup.addView(view);
                }
                fragment.presenter.appUseGroup.setVisibility(View.VISIBLE);
            }

            // Runs after the rows are added, so each new row also opens the tab at index 3 and
            // logs "battery_app".
            fragment.presenter.bindStateClicks(fragment.getActivity(), fragment.presenter.appUseGroup,
                    3, "battery_app");
        }
    }
}
