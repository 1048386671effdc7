package com.dramevik.xiaoshuang.tool;

import org.litepal.crud.DataSupport;

/**
 * The lock password; no row means no password.
 */
public class MiMa extends DataSupport {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
