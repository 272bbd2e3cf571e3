/*
 * Lays out a six-by-seven grid of square cells for one month and paints each day number, coloring
 * current-month days from charge records read through ChargeDbHelper. buildCalendar fills the
 * weeks array from the static currentDate. prevMonth and nextMonth shift that date and call
 * refresh, which rebuilds the grid and invalidates. onDraw then hands each WeekRow to its DayCell
 * draws. All cells share textPaint, circlePaint, dayStatusMap and lastMonth, so each cell sets its
 * own colors before painting.
 */
package com.valdevo.kubattery.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valdevo.battery.core.battery.NamedValue;
import com.valdevo.battery.core.database.ChargeDbHelper;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.DateUtils;
import com.valdevo.kubattery.util.YearMonthDay;

import java.util.HashMap;

public class CalendarCardView extends View {

    /**
     * Six rows of seven give 42 positions; every buildCalendar call replaces all of them.
     */
    private WeekRow[] weeks = new WeekRow[6];
    /**
     * Static, so every instance of this view shares and mutates the same displayed month, and each
     * init replaces it with a new YearMonthDay.
     */
    private static YearMonthDay currentDate;
    private Paint textPaint;
    private Resources resources;
    private int cellSize;
    private int viewWidth;
    private int viewHeight;
    private DateSelectListener listener;

    /**
     * Charge statuses keyed by zero-padded year-MM-dd strings, loaded one month at a time from
     * DayCell.draw.
     */
    private HashMap<String, NamedValue> dayStatusMap;
    /**
     * Month of the last cell drawn; a current-month cell whose month differs from it triggers a
     * fresh query.
     */
    private int lastMonth;

    // 是否已经获取过控件尺寸
    private boolean sized;

    private float downX;
    private float downY;
    private int touchSlop;
    private Paint circlePaint;

    public CalendarCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor sets the listener before init, so only it receives the onDateSelected
     * call from the first buildCalendar.
     */
    public CalendarCardView(Context context, DateSelectListener listener){
        super(context);
        this.listener = listener;
        init(context);
    }

    /**
     * 初始化画笔、触摸阈值和日期数据
     */
    private void init(Context context) {
        resources = getResources();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(resources.getDimension(R.dimen.calendar_date_size));
        textPaint.setColor(resources.getColor(R.color.calendar_date_color));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        initDate();
    }

    private void initDate() {
        currentDate = new YearMonthDay();
        buildCalendar();
    }

    /**
     * Rebuilds all 42 cells for currentDate and then reports currentDate to the listener, so every
     * month switch also fires onDateSelected.
     */
    private void buildCalendar() {
        int todayIndex = DateUtils.currentDay(); // 返回当前月第几天，1-31，每个月的1号就是1
        // January takes its previous-month length from December of the prior year.
        int preMonthDays = currentDate.month == 1 ? DateUtils.daysInMonth(currentDate.year - 1, 12)
                : DateUtils.daysInMonth(currentDate.year, currentDate.month - 1);
        int currentMonthDays = DateUtils.daysInMonth(currentDate.year, currentDate.month); // 获取当前日历显示的月有多少天
        int firstDayWeek = DateUtils.firstWeekday(currentDate.year, currentDate.month); // 获取当前日历显示的月的1号是星期几
        boolean hasToday = DateUtils.isToday(currentDate); // 判断当前日历显示的月是否包括今天。是的话对今天的样式进行特殊处理

        int day = 0;

        for (int i = 0; i < 6; i++) {
            weeks[i] = new WeekRow(i);
            for (int j = 0; j < 7; j++) {
                // Position counts row by row. With firstDayWeek 3, a 30-day month and a 31-day
                // previous month, positions 0 to 2 show 29, 30 and 31 of the previous month,
                // positions 3 to 32 show days 1 to 30, and positions 33 to 41 show 1 to 9 as
                // next-month cells.
                int position = j + i * 7;
                if (position >= firstDayWeek && position < firstDayWeek + currentMonthDays) {
                    day++;
                    weeks[i].cells[j] = new DayCell(YearMonthDay.withDay(currentDate, day),
                            CalendarDayType.CURRENT_MONTH_DAY, j, i);
                    // When DateUtils.isToday matches, the cell for today replaces the plain
                    // current-month cell. Every later day becomes UNREACH_DAY, and today itself
                    // stays TODAY because the check below needs day > todayIndex.
                    if (hasToday && day == todayIndex) {
                        YearMonthDay todayDate = YearMonthDay.withDay(currentDate, day);
                        weeks[i].cells[j] = new DayCell(todayDate, CalendarDayType.TODAY, j, i);
                    }
                    // 今天之后的日期
                    if (hasToday && day > todayIndex) {
                        weeks[i].cells[j] = new DayCell(YearMonthDay.withDay(currentDate, day),
                                CalendarDayType.UNREACH_DAY, j, i);
                    }
                } else if (position < firstDayWeek) {
                    // Counts back from preMonthDays, so the cell just before position firstDayWeek
                    // gets preMonthDays itself.
                    weeks[i].cells[j] = new DayCell(new YearMonthDay(currentDate.year, currentDate.month - 1,
                            preMonthDays - (firstDayWeek - position - 1)), CalendarDayType.PAST_MONTH_DAY, j, i);
                } else if (position >= firstDayWeek + currentMonthDays) {
                    // Trailing cells number upward from 1 after the month's last day.
                    weeks[i].cells[j] = new DayCell(new YearMonthDay(currentDate.year, currentDate.month,
                            position - firstDayWeek - currentMonthDays + 1), CalendarDayType.NEXT_MONTH_DAY, j, i);
                }
            }
        }

        if (listener != null) {
            listener.onDateSelected(currentDate);
        }
    }

    /**
     * Maps a record's value to the today circle color: 2 is healthy, 1 is regular, 3 or more is
     * abnormal, and anything else or no record is gray.
     */
    private void setTodayColor(NamedValue todayData) {
        if (todayData == null) {
            circlePaint.setColor(Color.GRAY);
        } else {
            if (todayData.value == 2) {
                circlePaint.setColor(resources.getColor(R.color.healthy_text_color));
            } else if (todayData.value == 1) {
                circlePaint.setColor(resources.getColor(R.color.regular_text_color));
            } else if (todayData.value >= 3) {
                circlePaint.setColor(resources.getColor(R.color.abnormal_text_color));
            } else {
                circlePaint.setColor(Color.GRAY);
            }
        }
    }


    /**
     * 切换到前一个月
     */
    public void prevMonth() {
        if (currentDate.month == 1) {
            currentDate.month = 12;
            currentDate.year--;
        } else {
            currentDate.month--;
        }
        refresh();
    }

    /**
     * 切换到下一个月
     */
    public void nextMonth() {
        if (currentDate.month == 12) {
            currentDate.month = 1;
            currentDate.year++;
        } else {
            currentDate.month++;
        }
        refresh();
    }

    public void refresh() {
        buildCalendar();
        invalidate();
    }

    enum CalendarDayType {
        TODAY,
        CURRENT_MONTH_DAY,
        PAST_MONTH_DAY,
        NEXT_MONTH_DAY,
        UNREACH_DAY;
    }

    /**
     * 日期数据
     */
    class DayCell {
        public int column;
        public int row;
        public YearMonthDay date;
        public CalendarDayType type;

        public DayCell(YearMonthDay date, CalendarDayType type,
                       int column, int row) {
            this.date = date;
            this.type = type;
            this.column = column;
            this.row = row;
        }

        /**
         * Sets textPaint's color for this cell's type, draws the today circle when needed, then
         * centers the day number in the cell.
         */
        public void draw(Canvas canvas) {

            switch (type) {
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    textPaint.setColor(Color.WHITE);
                    break;
                case CURRENT_MONTH_DAY:
                    String queryDay;
                    // Builds the year-MM- prefix with a zero-padded month, so month 4 gives -04-;
                    // the day is padded the same way below to form the lookup key.
                    if (date.month < 10) {
                        queryDay = date.year + "-0" + date.month + "-";
                    } else {
                        queryDay = date.year + "-" + date.month + "-";
                    }

                    // The query runs only when a current-month cell follows a drawn cell of a
                    // different month; the following days of that month reuse the fetched map.
                    if (lastMonth != date.month) {
                        // 比如 queryDay = 2016-04- [+01]
                        dayStatusMap = ChargeDbHelper.queryChargesFrom(getContext(), queryDay + "01");
                    }

                    String fullDay;
                    if (date.day < 10) {
                        fullDay = queryDay + "0" + date.day;
                    } else {
                        fullDay = queryDay + date.day;
                    }

                    // A missing map or missing day entry paints gray; statuses 2, 1 and 3 or more
                    // pick the healthy, regular and abnormal colors.
                    if (dayStatusMap == null || dayStatusMap.get(fullDay) == null) {
                        textPaint.setColor(Color.GRAY);
                    } else {
                        int status = dayStatusMap.get(fullDay).value;
                        if (status == 2) {
                            textPaint.setColor(resources.getColor(R.color.healthy_text_color));
                        } else if (status == 1) {
                            textPaint.setColor(resources.getColor(R.color.regular_text_color));
                        } else if (status >= 3) {
                            textPaint.setColor(resources.getColor(R.color.abnormal_text_color));
                        }
                    }
                    break;
                case UNREACH_DAY:
                    textPaint.setColor(Color.GRAY);
                    break;
                case TODAY:
                    textPaint.setColor(Color.WHITE);
                    // The today cell reads its own record directly rather than from dayStatusMap,
                    // and draws its white number over a circle of radius bg_today centered in the
                    // cell.
                    String todayDay = ChargeDbHelper.getTodayDate();
                    NamedValue todayData = ChargeDbHelper.queryChargeRecord(getContext(), todayDay);
                    setTodayColor(todayData);
                    canvas.drawCircle((float) ((column + 0.5) * cellSize), (float) ((row + 0.5) * cellSize), getResources()
                            .getDimension(R.dimen.bg_today), circlePaint);
                    break;
                default:
                    break;
            }

            lastMonth = date.month;

            String text = date.day + "";
            // 计算文字宽高
            float textWidth = textPaint.measureText(text);
            // Text height is approximated by the measured width of the first digit; the baseline
            // sits at 0.7 of the cell minus half of that, which puts the number near the vertical
            // center.
            float textHeight = textPaint.measureText(text, 0, 1);
            float pointX = (float) ((column + 0.5) * cellSize - textWidth / 2);
            float pointY = (float) ((row + 0.7) * cellSize - textHeight / 2);
            canvas.drawText(text, pointX, pointY, textPaint);

        }
    }

    /**
     * 一周数据，7个DayCell
     */
    class WeekRow {

        public int index;
        public DayCell[] cells = new DayCell[7];

        WeekRow(int index) {
            this.index = index;
        }

        public void draw(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].draw(canvas);
                }
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < 6; i++) {
            if (weeks[i] != null) {
                weeks[i].draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Cells are square: a 700-pixel-wide view gives 100-pixel cells, and the six rows take 600
        // pixels of height whatever viewHeight is.
        cellSize = viewWidth / 7;
        if (!sized)
            sized = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the rest of each gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float offsetX = upX - downX;
                float offsetY = upY - downY;

                // 容错范围
                if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop) {
                    // A tap is a release within touchSlop of the press on both axes; the tapped
                    // column and row come from the press point divided by cellSize.
                    int column = (int) (downX / cellSize);
                    int row = (int) (downY / cellSize);
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called with the displayed month's date at the end of each buildCalendar.
     */
    public interface DateSelectListener {
        void onDateSelected(YearMonthDay dayData);
    }

}
