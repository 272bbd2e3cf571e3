/*
 * Shows the current time as a large white clock label with an AM/PM label to its right. The
 * constructor builds both labels and fills them once, and callers refresh them by calling
 * updateTime again. The hour pattern and the visibility of the AM/PM label follow the system
 * 12/24-hour setting.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.res.AppResources;
import com.business.scene.utils.DebugFlags;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时钟
 */

public class LockScreenTimeView extends LinearLayout {

    private TextView timeText;// 时钟
    private TextView amPmText;// AM

    public LockScreenTimeView(Context context) {
        this(context, null);
    }

    public LockScreenTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any exception while building the children is swallowed and printed only in debug builds, so
     * a failure leaves an empty layout instead of breaking inflation of the lock screen.
     */
    public LockScreenTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initView(context);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        // Horizontal orientation puts the AM/PM label after the time on the same line.
        setOrientation(HORIZONTAL);

        // 时钟
        timeText = new TextView(context);

        // 布局参数
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        timeText.setLayoutParams(layoutParams);
        //设置字体
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        timeText.setTypeface(typeface);
        // 字体大小
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 85);
        // 字体颜色
        timeText.setTextColor(Color.parseColor("#FFFFFF"));
        addView(timeText);

        // AM
        amPmText = new TextView(context);
        amPmText.setTextColor(Color.parseColor("#FFFFFF"));
        amPmText.setTypeface(typeface);

        addView(amPmText);

        // The first fill runs last because updateTime writes into both labels, so both must exist
        // before this call.
        updateTime();
    }

    /**
     * 更新时钟
     */
    public void updateTime() {

        try {
            // 时间格式
            String format = "HH:mm";
            // 判断时钟制式
            String timeformat = android.provider.Settings.System.getString(getContext().getContentResolver(),
                    android.provider.Settings.System.TIME_12_24);
            // 12小时制
            if ("12".equals(timeformat)) {
                // "hh" yields hours 01..12, while "HH" yields 00..23. For example, 15:07 becomes
                // "03:07" with the PM label shown.
                format = "hh:mm";
                // The AM/PM value comes from a Calendar read here, while the time text comes from
                // a separate clock read further down.
                int amPm = Calendar.getInstance().get(Calendar.AM_PM);
                amPmText.setVisibility(View.VISIBLE);
                if (amPm == Calendar.AM) {
                    //上午
                    amPmText.setText(getResources().getString(AppResources.StringRes.chargelock_am));
                } else if (amPm == Calendar.PM) {
                    //下午
                    amPmText.setText(getResources().getString(AppResources.StringRes.chargelock_pm));
                }
            } else {
                // 24小时制
                amPmText.setVisibility(View.GONE);
            }
            // A new formatter is built on each call with the default locale, so a locale change
            // shows up on the next refresh.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            String dataStr = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            timeText.setText(dataStr);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }

    }

}
