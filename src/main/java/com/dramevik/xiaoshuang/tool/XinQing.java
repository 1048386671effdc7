package com.dramevik.xiaoshuang.tool;

import org.litepal.crud.DataSupport;

/**
 * A day's mood level.
 */
public class XinQing extends DataSupport {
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
