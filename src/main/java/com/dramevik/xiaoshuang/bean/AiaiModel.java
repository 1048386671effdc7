package com.dramevik.xiaoshuang.bean;

/**
 * One love record inside AiAi.content (a Gson list); not a table of its own.
 */
public class AiaiModel {
    private String time;
    private String cuoshi;
    private String remark;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCuoshi() {
        return cuoshi;
    }

    public void setCuoshi(String cuoshi) {
        this.cuoshi = cuoshi;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
