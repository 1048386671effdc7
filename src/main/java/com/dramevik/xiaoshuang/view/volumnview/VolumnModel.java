package com.dramevik.xiaoshuang.view.volumnview;

/**
 * One chart column: cycleDays sets the green bar, periodDays the red bar.
 */
public class VolumnModel {
    public int cycleDays;
    public int periodDays;
    public String label;
}
