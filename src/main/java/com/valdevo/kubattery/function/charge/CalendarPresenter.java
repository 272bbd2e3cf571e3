/*
 * Runs the charge history calendar. A ViewPager cycles three CalendarCardView pages, and each page
 * selection tells the shown card to step a month forward or back, depending on whether the page
 * index rose or fell. When onDateSelected receives a date, the month title is set and that month's
 * charge records are loaded in an AsyncLoader, counted into regular, healthy and abnormal buckets,
 * and displayed. bindViews must run after the activity's layout is set and before any other call.
 * loadTask keeps the latest load so the activity can cancel or rerun it.
 */
package com.valdevo.kubattery.function.charge;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdevo.battery.core.battery.NamedValue;
import com.valdevo.battery.core.database.ChargeDbHelper;
import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.YearMonthDay;
import com.valdevo.kubattery.ui.view.CalendarCardView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CalendarPresenter implements CalendarCardView.DateSelectListener {
    /**
     * Must equal the item chosen in setupPager, so the first swipe's direction is measured from
     * the right page.
     */
    private int currentPage = 498;
    private SlideDirection slideDirection = SlideDirection.NO_SLIDE;

    private ViewPager pager;
    private CalendarCardView[] cards;
    private LoopPagerAdapter<CalendarCardView> adapter;
    private TextView healthyCountView, regularCountView, abnormalCountView;
    private int healthyCount, regularCount, abnormalCount;
    private FrameLayout prevMonthButton, nextMonthButton;
    private TextView monthTitle;
    private Activity activity;
    private AsyncLoader<Void, Void, HashMap<String, NamedValue>> loadTask;


    enum SlideDirection {
        RIGHT,
        LEFT,
        NO_SLIDE,
    }

    /**
     * Example: moving from 498 to 499 gives RIGHT and from 498 to 497 gives LEFT; an equal index
     * leaves the direction as it was.
     */
    private void updateSlideDirection(int index) {
        if (index > currentPage)
            slideDirection = SlideDirection.RIGHT;

        else if (index < currentPage)
            slideDirection = SlideDirection.LEFT;
        currentPage = index;
    }

    /**
     * Counts are added to the fields, not reset here; showCounts zeroes them after display.
     * Example: values 1, 2, 2, 5 and 0 give regular 1, healthy 2 and abnormal 1, and the 0 is
     * ignored.
     */
    private void countStatuses(HashMap<String, NamedValue> charges) {
        if (charges != null) {
            for (NamedValue named : charges.values()) {
                if (named.value == 1) {
                    regularCount++;
                } else if (named.value == 2) {
                    healthyCount++;
                } else if (named.value >= 3) {
                    abnormalCount++;
                }
            }
        }

    }

    /**
     * The position modulo the card count picks the card, so with three cards position 499 gives
     * cards[1]. The direction is then reset, so only one step is played per selection.
     */
    private void playSlide(int index) {
        cards = adapter.getViews();
        if (cards != null) {
            if (slideDirection == SlideDirection.RIGHT) {
                cards[index % cards.length].nextMonth();
            } else if (slideDirection == SlideDirection.LEFT) {
                cards[index % cards.length].prevMonth();
            }
            slideDirection = SlideDirection.NO_SLIDE;
        }
    }

    private void setupPager() {
        pager.setAdapter(adapter);
        // Starts far from zero so there is room to swipe back as well as forward.
        pager.setCurrentItem(498);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSlideDirection(position);
                playSlide(position);
            }
        });
    }

    private void showCounts() {
        healthyCountView.setText("" + healthyCount);
        regularCountView.setText("" + regularCount);
        abnormalCountView.setText("" + abnormalCount);
        // Resetting here means the next load counts from zero.
        healthyCount = regularCount = abnormalCount = 0;
    }

    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDateSelected(YearMonthDay date) {
        // java.util.Date takes years since 1900 and a zero-based month, so month 3 from
        // YearMonthDay becomes index 2.
        Date dateToShow = new Date(date.year - 1900, date.month - 1, date.day);
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // Starts the load before the title is set; the title is formatted as the full month name
        // and year in the default locale.
        loadMonth(new WeakReference<Context>(activity), date);
        monthTitle.setText(format.format(dateToShow));
    }

    public void loadMonth(final WeakReference<Context> activity, final YearMonthDay date) {
        // Replaces the held task, so cancelLoad and reloadMonth act only on the most recent load.
        loadTask = new AsyncLoader<Void, Void, HashMap<String, NamedValue>>() {
            @Override
            protected HashMap<String, NamedValue> doInBackground(Void... voids) {
                Context ctx = activity.get();
                // The activity is held weakly; if it has been collected, the result is null and
                // onPostExecute skips it.
                if (ctx == null)
                    return null;
                String month = "";
                // Only the month is zero-padded: month 3 becomes 03 and month 11 stays 11, while
                // the day is appended as it is.
                if (date.month < 10) {
                    month = date.year + "-0" + date.month + "-" + date.day;
                } else {
                    month = date.year + "-" + date.month + "-" + date.day;
                }
                return ChargeDbHelper.queryChargesInMonth(ctx, month);
            }

            @Override
            protected void onPostExecute(HashMap<String, NamedValue> namedValueHashMap) {
                super.onPostExecute(namedValueHashMap);
                if (namedValueHashMap != null) {
                    countStatuses(namedValueHashMap);
                    showCounts();
                }
            }
        };
        loadTask.executeOnExecutor(AsyncLoader.EXECUTOR);
    }

    public void reloadMonth() {
        // Does nothing before the first load or after cancelLoad, since loadTask is null then.
        if (loadTask != null && loadTask.isFinished())
            loadTask.executeOnExecutor(AsyncLoader.EXECUTOR);
    }

    public void bindViews() {
        pager = (ViewPager) activity.findViewById(R.id.vp_calendar);
        prevMonthButton = (FrameLayout) activity.findViewById(R.id.btnPreMonth);
        nextMonthButton = (FrameLayout) activity.findViewById(R.id.btnNextMonth);
        monthTitle = (TextView) activity.findViewById(R.id.tvCurrentMonth);
        healthyCountView = (TextView) activity.findViewById(R.id.tv_charge_history_healthy_count);
        regularCountView = (TextView) activity.findViewById(R.id.tv_charge_history_regular_count);
        abnormalCountView = (TextView) activity.findViewById(R.id.tv_charge_history_abnormal_count);
        // Both buttons only move the pager by one page, so the month step runs through
        // onPageSelected, as it does for a swipe.
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        // Three cards are made, each with this presenter as its DateSelectListener, and they are
        // shared with the adapter that loops over them.
        cards = new CalendarCardView[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = new CalendarCardView(activity, this);
        }
        adapter = new LoopPagerAdapter<>(cards);
        setupPager();
    }

    /**
     * Only stores the activity; bindViews must follow before the presenter is used.
     */
    public CalendarPresenter(Activity activity) {
        this.activity = activity;
    }
}
