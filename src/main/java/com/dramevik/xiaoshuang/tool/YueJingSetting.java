package com.dramevik.xiaoshuang.tool;

import org.litepal.crud.DataSupport;

/**
 * The period setting: key "3" once set up, startTime of the last period, num the period
 * length and re the cycle length, both as text.
 */
public class YueJingSetting extends DataSupport {
    private String key;
    private String startTime;
    private String num;
    private String re;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }
}
