/*
 * Shows three linked wheels for year, month and day and turns the picked date into a yyyy-MM-dd
 * string. initPickers fills the wheels once the activity exists and starts them on today.
 * onValueChange then keeps the lists consistent: it rebuilds the months when the year changes, and
 * the days when the year or month changes. Dates after today are not offered, since the current
 * year lists only months up to now and the current month only days up to today. The picked
 * positions live in static fields that formatSelectedDate and getSelectedValue both read.
 */
package com.dramevik.xiaoshuang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseFragment;
import com.dramevik.xiaoshuang.view.NumberPickerView;

import java.util.Calendar;

/**
 * 载入设置碎片
 * 步骤条时，第一个步骤：选择日期
 */

public class LoadSetFragment1 extends BaseFragment implements NumberPickerView.OnValueChangeListener {

    /**
     * Static so formatSelectedDate can read them without an instance. They refer to the views of
     * whichever fragment last ran initPickers, until its view is destroyed. The indices are
     * positions in each picker's displayed values, not the values themselves.
     */
    private static NumberPickerView yearPicker,monthPicker,dayPicker;
    private static int selectedYearIndex;  // 记录选中的年份索引
    private static  int selectedMonthIndex; // 记录选中的月份索引
    private static  int selectedDayIndex;   // 记录选中的日期索引
    private String pickerSize="";

    /**
     * Takes the value each wheel reports for its stored index and pads a month or day below 10
     * with a leading zero, so year 2023, month 3, day 5 gives "2023-03-05". It needs initPickers
     * to have run and the view to still exist, because onDestroyView sets the picker fields to
     * null.
     */
    public static String formatSelectedDate() {
        String month,day,year;
        if (Integer.parseInt(monthPicker.getCurrentValue(selectedMonthIndex)) <10) { // 格式化月份
            month = "0"+monthPicker.getCurrentValue(selectedMonthIndex);
        } else {
            month = monthPicker.getCurrentValue(selectedMonthIndex);
        }
        if (Integer.parseInt(dayPicker.getCurrentValue(selectedDayIndex)) <10) { // 格式化日期
            day = "0" + dayPicker.getCurrentValue(selectedDayIndex);
        } else {
            day = dayPicker.getCurrentValue(selectedDayIndex);
        }
        year = yearPicker.getCurrentValue(selectedYearIndex);

        return  year+"-" + month + "-" + day; // 返回格式化后的日期字符串
    }

    /**
     * Rebuilds the day list for the picked year and month. In the current month only days up to
     * today are offered. If pickLastDay is true, or the previous day no longer exists (31 after
     * moving to a 30-day month), the last offered day is picked.
     */
    private void refreshDayPicker( boolean pickLastDay) {
        // Wheel months run from 1 to 12 while Calendar months start at 0, hence the minus one;
        // picking 2 with 2024 asks Calendar about February 2024, which has 29 days.
        int daysInMonth = getDaysInMonth(Integer.parseInt(yearPicker.getCurrentValue(selectedYearIndex)), Integer.parseInt(monthPicker.getCurrentValue(selectedMonthIndex)) - 1);
        // In the current year and month the array is only as long as today's day of month, so on
        // the 10th the list is 1 to 10.
        String[] dayValues = (isCurrentYearMonth(Integer.parseInt(yearPicker.getCurrentValue(selectedYearIndex)), Integer.parseInt(monthPicker.getCurrentValue(selectedMonthIndex)) - 1))
                ? new String[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)]
                : new String[daysInMonth];

        for (int j = 0; j < dayValues.length; j++) {
            dayValues[j] = String.valueOf(j + 1);
        }

        // Captured before the refresh, so the old day number can be matched against the new list.
        String previousDay=dayPicker.getCurrentValue(selectedDayIndex);

        dayPicker.refreshByNewDisplayedValues(dayValues);
        // The list is 1 to n, so day d sits at index d-1; keeping day 15 in a 30-day list picks
        // index 14.
        if (dayValues.length>=Integer.parseInt(previousDay)&&!pickLastDay){
            dayPicker.setPickedIndexRelativeToRaw(Integer.parseInt(previousDay)-1);
        }else{
            selectedDayIndex = dayValues.length - 1;
            dayPicker.setPickedIndexRelativeToRaw( dayValues.length - 1);
        }
    }

    private void initPickers() {
        yearPicker = (NumberPickerView) findViewById(R.id.picker_year);
        monthPicker = (NumberPickerView) findViewById(R.id.picker_month);
        dayPicker = (NumberPickerView) findViewById(R.id.picker_day);

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Fills from the end while counting the year down, so index 49 holds the current year and
        // index 0 the year 49 before it; in 2024 the list runs from 1975 to 2024.
        String[] yearValues = new String[50];
        for (int i = 0; i < 50; i++) {
            yearValues[49 - i] = String.valueOf(currentYear--);
        }
        yearPicker.refreshByNewDisplayedValues(yearValues);
        yearPicker.setPickedIndexRelativeToRaw(49);
        selectedYearIndex = 49;

        // Calendar.MONTH is zero-based, so for the current year months 1 to currentMonth+1 are
        // listed, and index currentMonth is this month.
        String[] monthValues = new String[currentMonth + 1];
        for (int i = 0; i < monthValues.length; i++) {
            monthValues[i] = String.valueOf(i + 1);
        }
        monthPicker.refreshByNewDisplayedValues(monthValues);
        monthPicker.setPickedIndexRelativeToRaw(currentMonth);
        selectedMonthIndex = currentMonth;

        // Today's index; refreshDayPicker(true) then moves to the last offered day, which is today.
        selectedDayIndex = currentDay - 1;
        refreshDayPicker(true);

        // Attached only after the starting values are set, so those setup picks reach no listener
        // of this fragment.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
    }

    /**
     * month is zero-based, like Calendar.MONTH.
     */
    private boolean isCurrentYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month;
    }

    @Override
    public  String getSelectedValue() {
        String month,day,year;
        if (Integer.parseInt(monthPicker.getCurrentValue(selectedMonthIndex)) <10) { // 格式化月份
            month = "0"+monthPicker.getCurrentValue(selectedMonthIndex);
        } else {
            month = monthPicker.getCurrentValue(selectedMonthIndex);
        }
        if (Integer.parseInt(dayPicker.getCurrentValue(selectedDayIndex)) <10) { // 格式化日期
            day = "0" + dayPicker.getCurrentValue(selectedDayIndex);
        } else {
            day = dayPicker.getCurrentValue(selectedDayIndex);
        }
        year = yearPicker.getCurrentValue(selectedYearIndex);

        return  year + "-" + month + "-" + day; // 返回格式化后的日期字符串
    }

    /**
     * month is zero-based. Setting day 1 first keeps the Calendar inside that month instead of
     * rolling over from today's day, such as the 31st into February. getActualMaximum then counts
     * its days, including 29 for a leap February.
     */
    public int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has inflated the layout that holds the three pickers.
        initPickers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields keep no closed screen alive.
        yearPicker = monthPicker = dayPicker = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadset, container, false);
        return view;
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // newVal is a position in the displayed values, so newValues[newVal] is the new year. A
        // past year lists all 12 months, while the current year lists only up to this month. The
        // old month is kept if it still exists, otherwise the last month is picked; moving from
        // month 11 of last year to the current year in May picks 5.
        if (picker == yearPicker) {
            selectedYearIndex = newVal;
            String[] newValues = picker.getDisplayedValues();
            String[] monthValues;
            if (Calendar.getInstance().get(Calendar.YEAR) > Integer.parseInt(newValues[newVal])) {
                monthValues = new String[12];
            } else {
                monthValues = new String[Calendar.getInstance().get(Calendar.MONTH) + 1];
            }
            for (int i = 0; i < monthValues.length; i++) {
                monthValues[i] = String.valueOf(i + 1);
            }

            String previousMonth = monthPicker.getCurrentValue(selectedMonthIndex);

            monthPicker.refreshByNewDisplayedValues(monthValues);
            if (monthValues.length >= Integer.parseInt(previousMonth)) {
                monthPicker.setPickedIndexRelativeToRaw(Integer.parseInt(previousMonth) - 1);
            } else {
                selectedMonthIndex = monthValues.length - 1;
                monthPicker.setPickedIndexRelativeToRaw(monthValues.length - 1);
            }
            // Days depend on both year and month, so they are rebuilt only after the month is
            // settled.
            refreshDayPicker(false);
        } else if (picker == monthPicker) {
            selectedMonthIndex = newVal;
            refreshDayPicker(false);
        } else {
            // A day change affects no other wheel, so only its index is stored.
            selectedDayIndex = newVal;
        }
    }
}
