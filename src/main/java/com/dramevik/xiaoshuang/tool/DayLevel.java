package com.dramevik.xiaoshuang.tool;

import org.litepal.crud.DataSupport;

/**
 * A level recorded for a day: time yyyy-MM-dd and index "1".."4", or "-1" once cleared. Each kind
 * of level is a subclass, stored in its own table.
 */
public abstract class DayLevel extends DataSupport {
    private String time;
    private String index;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
