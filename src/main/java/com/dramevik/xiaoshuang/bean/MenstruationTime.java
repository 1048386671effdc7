package com.dramevik.xiaoshuang.bean;

import org.litepal.crud.DataSupport;

/**
 * A period record: startTime is yyyy-MM-dd, cycle the period length in days, menCount the
 * cycle length in days (days until the next start).
 */
public class MenstruationTime extends DataSupport {
    private String startTime;
    private int cycle;
    private int menCount;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getMenCount() {
        return menCount;
    }

    public void setMenCount(int menCount) {
        this.menCount = menCount;
    }
}
