package com.dramevik.xiaoshuang.tool;

import org.litepal.crud.DataSupport;

/**
 * A day's symptoms: dateString yyyy-MM-dd, content the names joined as "a&b&".
 */
public class Zhengzhuang extends DataSupport {
    private String dateString;
    private String content;

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
