/*
 * LitePal-backed record holding an integer ml amount and two time strings, pick time and creation
 * time. It is Serializable and has no logic beyond getters and setters.
 */
package com.dramevik.xiaoshuang.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class WaterML extends DataSupport implements Serializable {
/**
 * LitePal treats a long field named id as the row's primary key. setId overwrites it directly.
 */
private long id;
    private String pickTime;
    private String createTime;
    private int ml;

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public int getMl() {
        return ml;
    }

    public String getPickTime() {
        return pickTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMl(int ml) {
        this.ml = ml;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }
}
