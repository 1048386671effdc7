package com.dramevik.xiaoshuang.view.chatview;

/**
 * One point of a line chart: the day's value (0 when the day has no record) and its x-axis label.
 */
public class Unit {
    final float value;
    final String label;

    public Unit(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
