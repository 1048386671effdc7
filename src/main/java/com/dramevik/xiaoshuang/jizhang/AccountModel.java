package com.dramevik.xiaoshuang.jizhang;

import org.litepal.crud.DataSupport;

/**
 * One bookkeeping entry: month is 1-based, num is negative for an expense, type holds
 * "类型：category  备注：note", time the creation time in milliseconds as text (the entry's key).
 * objectId and upload track the copy on the cloud server.
 */
public class AccountModel extends DataSupport {
    private int year;
    private int month;
    private int day;
    private float num;
    private String type;
    private String time;
    private String objectId;
    private boolean upload;

    public AccountModel() {
    }

    public AccountModel(int year, int month, int day, float num, String type, String time) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.num = num;
        this.type = type;
        this.time = time;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public float getNum() {
        return num;
    }

    public void setNum(float num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
