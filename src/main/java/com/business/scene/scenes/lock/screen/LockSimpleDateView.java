/*
 * Shows a one-week calendar strip: a month and year header, a row of weekday names from Sunday to
 * Saturday, and a row with the day numbers of the current week, with today marked. The constructor
 * only posts a DateViewLayoutTask to this view's message queue, so the children are built in a
 * later main-thread pass rather than during construction. buildLayout first stores today's date
 * fields, then calls setWeekText and setDayText for each of the seven columns. Those two methods
 * read the stored fields, so they give correct results only after buildLayout has set them.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.res.AppResources;
import com.business.scene.utils.DateUtil;
import com.business.scene.utils.DebugFlags;
import com.business.scene.utils.DensityUtil;

import java.util.Calendar;

/**
 * 日期
 */

public class LockSimpleDateView extends LinearLayout {
     
    /**
     * These values are filled in buildLayout and read by setDayText and setWeekText.
     */
    private int dayOfMonth;// 当天日期
    private int currentMonthDays;// 当日所在月天数
    /**
     * Holds Calendar's DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, so dayOfWeek - 1 is
     * today's column index.
     */
    private int dayOfWeek;// 当前星期
    private int lastMonthDays;// 上一个月天数

    public LockSimpleDateView(Context context) {
        this(context, null);
    }

    public LockSimpleDateView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockSimpleDateView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //执行布局
        post(new DateViewLayoutTask(this, context));
    }

    final void buildLayout(Context context) {
        setOrientation(VERTICAL);
        
        // All fields come from a single Calendar snapshot, so the month and day values stay
        // consistent with each other.
        Calendar calendar = Calendar.getInstance();
        
        int year = calendar.get(Calendar.YEAR);// 年
        int month = calendar.get(Calendar.MONTH);// 月
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);// 当前日期
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 当前星期
        int lastMonth;
        int lastYear;

        // 某个月的天数有些月不到31天，有些月到31天，所以该方法用于计算当前月份的天数
        int lastMonthFlag = month - 1;
        // Calendar months are zero-based, so January (0) wraps to December (11) of the previous
        // year. For example, January 2024 gives lastMonth 11 and lastYear 2023.
        if (lastMonthFlag < 0) {
            lastMonth = 11;
            lastYear = year - 1;
        } else {
            lastMonth = lastMonthFlag;
            lastYear = year;
        }
        
        // Both months are passed to DateUtil one-based, hence the +1. The previous month's length
        // is needed when the week starts before day 1.
        currentMonthDays = DateUtil.getDaysInMonth(month + 1, year);
        lastMonthDays = DateUtil.getDaysInMonth(lastMonth + 1, lastYear);
        DebugFlags.log("SimpleDateView", "month" + month + "  dayOfMonth " + dayOfMonth + "    dayOfWeek " + dayOfWeek +
                "currentMonthDays" + currentMonthDays + "lastMonthDays" + lastMonthDays);

        //年月
        TextView yearAndMonth = new TextView(context);
        yearAndMonth.setTextColor(Color.parseColor("#99ffffff"));
        yearAndMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Shows the one-based month, e.g. month 2 and year 2024 give "3月 2024".
        yearAndMonth.setText((month + 1) + "月 " + year);

        LayoutParams yearAndMonthParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        yearAndMonth.setLayoutParams(yearAndMonthParams);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        yearAndMonth.setTypeface(typeface);
        yearAndMonth.setGravity(Gravity.CENTER);
        addView(yearAndMonth, yearAndMonthParams);

        //布局容器
        LinearLayout weekContainer = new LinearLayout(context);
        weekContainer.setOrientation(HORIZONTAL);
        LayoutParams weekContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        weekContainerParams.topMargin = DensityUtil.dp2px(18);
        weekContainer.setLayoutParams(weekContainerParams);
        
        // Each column has width 0 and weight 1, so the seven cells split the row evenly.
        for (int i = 0; i < 7; i++) {
            TextView textView = new TextView(context);
            textView.setTypeface(typeface);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            setWeekText(i, textView);
            LayoutParams dateParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            dateParams.weight = 1;
            textView.setLayoutParams(dateParams);
            weekContainer.addView(textView);
        }
        addView(weekContainer);

        //日容器
        LinearLayout dayContainer = new LinearLayout(context);
        dayContainer.setOrientation(HORIZONTAL);
        // The row height is one seventh of this view's measured width, which makes each of the
        // seven equal-width cells roughly square. This relies on the view having been measured
        // before buildLayout runs.
        LayoutParams dayParams = new LayoutParams(LayoutParams.MATCH_PARENT, getMeasuredWidth() / 7);
        dayParams.topMargin = DensityUtil.dp2px(4);
        dayContainer.setLayoutParams(dayParams);
        addView(dayContainer);
        for (int i = 0; i < 7; i++) {
            TextView textView = new TextView(context);
            textView.setTypeface(typeface);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            setDayText(i, textView);
            LayoutParams dateParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            dateParams.weight = 1;
            textView.setLayoutParams(dateParams);
            dayContainer.addView(textView);

        }

    }

    public void setDayText(int position, TextView textView) {
        
        //位置表示当日的位置正好是星期几，根据当前日期减去当前星期，表示要显示日期的头一天
        int day = dayOfMonth + 1 - dayOfWeek + position;
        // Numbers past the month's end wrap into the next month. For example, on Friday 30th of a
        // 30-day month (dayOfWeek 6), column 6 gives 31 - 30 = 1. Numbers below 1 borrow from the
        // previous month, so in the Wednesday-3rd case, column 0 gives 0 + 31 = 31 when last month
        // had 31 days.
        if (day > currentMonthDays) {
            day = day - currentMonthDays;
        } else if (day < 1) {
            day = day + lastMonthDays;
        }
        textView.setText(String.valueOf(day));
        
        // 今天设置为不同的颜色
        if (dayOfWeek - 1 == position) {
            textView.setTextColor(Color.parseColor("#ffc400"));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(DensityUtil.dp2px(10), 0x00000000);
            gradientDrawable.setColor(0x19000000);
            textView.setBackgroundDrawable(gradientDrawable);
        }

    }

    public void setWeekText(int position, TextView textView) {
        
        // Positions 0..6 map to Sunday..Saturday, in line with DAY_OF_WEEK - 1. Any other position
        // leaves the text unchanged.
        switch (position) {
            case 0:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_sunday_));
                break;
            case 1:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_monday_));
                break;
            case 2:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_tuesday_));
                break;
            case 3:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_wednesday_));
                break;
            case 4:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_thursday_));
                break;
            case 5:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_friday_));
                break;
            case 6:
                textView.setText(getResources().getString(AppResources.StringRes.cl_date_saturday_));
                break;
        }
        
        //今日设置为不同的颜色
        if (dayOfWeek - 1 == position) {
            textView.setTextColor(Color.parseColor("#ffc400"));
        }

    }

}
