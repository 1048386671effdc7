/*
 * Value holder for one calendar day: its LocalDate, a title, an integer state and a today flag.
 * All are set by the constructor and only read back through getters.
 */
package com.dramevik.xiaoshuang.bean;

import org.joda.time.LocalDate;

public class DateOGrid {
    private final LocalDate localDate;
    /**
     * The empty default is always replaced by the constructor, so a null title argument leaves
     * this field null.
     */
    private String title="";
    private final int state;
    private final boolean isToday;

    public DateOGrid(String title, int state,boolean isToday,LocalDate localDate) {
        this.title = title;
        this.state = state;
        this.isToday=isToday;
        this.localDate=localDate;
    }
    public LocalDate getLocalDate() {
        return localDate;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }
    public boolean isToday() {
        return isToday;

    }

    @Override
    public String toString() {
        return "DateOGrid [title=" + title + ", state=" + state + ", isToday="
                + isToday + ", localDate=" + localDate + "]";
    }
}
