/*
 * LitePal model that holds two strings, greenTimeContent and redTimeContent. Extending DataSupport
 * lets LitePal store it as a table row, and Serializable lets it be written out as a whole object.
 */
package com.dramevik.xiaoshuang.tool;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 保存时间长短
 */

public class GreenAndRedHeartTime extends DataSupport implements Serializable {
    /**
     * Both values are plain strings with no format checks; the setters accept any value, null
     * included.
     */
    private String greenTimeContent;
    private String redTimeContent;

    public String getGreenTimeContent() {
        return greenTimeContent;
    }

    public String getRedTimeContent() {
        return redTimeContent;
    }

    public void setGreenTimeContent(String greenTimeContent) {
        this.greenTimeContent = greenTimeContent;
    }

    public void setRedTimeContent(String redTimeContent) {
        this.redTimeContent = redTimeContent;
    }
}
