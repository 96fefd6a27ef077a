// Stand-in for AndroidPicker's DateWheelLayout (com.github.gzuliyujiang.wheelpicker.widget): year,
// month and day wheels (NumberPickers) kept inside a date range.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.annotation.DateMode;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {

    /**
     * The wheels here are platform NumberPickers, where AndroidPicker's DateWheelLayout uses its
     * own NumberWheelView wheels.
     */
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private DateEntity start;
    private DateEntity end;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        yearWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitMonthAndDay());
        monthWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitMonthAndDay());
        setRange(DateEntity.yearOnFuture(-50), DateEntity.yearOnFuture(50));
        setDefaultValue(DateEntity.today());
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Only DateMode.YEAR_MONTH_DAY is supported: all three wheels show. */
    public void setDateMode(@DateMode int dateMode) {
        // AndroidPicker's DateWheelLayout also takes its year-month, month-day and none modes and
        // hides the unused wheels, while this stub throws for any mode but YEAR_MONTH_DAY.
        if (dateMode != DateMode.YEAR_MONTH_DAY) {
            throw new IllegalArgumentException("Unsupported date mode " + dateMode);
        }
    }

    public void setRange(DateEntity startValue, DateEntity endValue) {
        start = startValue;
        end = endValue;
        yearWheel.setMinValue(start.getYear());
        yearWheel.setMaxValue(end.getYear());
        fitMonthAndDay();
    }

    public void setDefaultValue(DateEntity value) {
        select(yearWheel, value.getYear());
        fitMonthAndDay();
        select(monthWheel, value.getMonth());
        fitMonthAndDay();
        select(dayWheel, value.getDay());
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }

    /** Limits the month and day wheels to the chosen year and month, within the range. */
    private void fitMonthAndDay() {
        int year = yearWheel.getValue();
        int minMonth = year == start.getYear() ? start.getMonth() : 1;
        int maxMonth = year == end.getYear() ? end.getMonth() : 12;
        int month = Math.max(minMonth, Math.min(maxMonth, monthWheel.getValue()));
        monthWheel.setMinValue(minMonth);
        monthWheel.setMaxValue(maxMonth);
        select(monthWheel, month);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int minDay = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        int maxDay = year == end.getYear() && month == end.getMonth() ? end.getDay()
                : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.max(minDay, Math.min(maxDay, dayWheel.getValue()));
        dayWheel.setMinValue(minDay);
        dayWheel.setMaxValue(maxDay);
        select(dayWheel, day);
    }

    /** Sets the wheel to value, kept within its range (NumberPicker would wrap it around instead). */
    private static void select(NumberPicker wheel, int value) {
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
    }
}
