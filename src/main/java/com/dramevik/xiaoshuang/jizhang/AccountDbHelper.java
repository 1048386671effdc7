/*
 * Opens a local SQLite database file and, on first creation, builds two tables: zhang for income
 * and expense entries with the date split into year, month and day, and jiekuan for loan records
 * with start and end times.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AccountDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "aijizhang.db"; // 账务数据库

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AccountDbHelper(Context context) {
        // Schema version 1; SQLiteOpenHelper calls onCreate only when the database file does not
        // yet exist, so edits to the table SQL reach existing installs only through onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    /**
     * 创建数据库表
     *
     * @param db SQLiteDatabase 实例
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建收支账目表
        String sql = "create table " + "zhang" +
                "(_id integer primary key," +
                "year integer,month integer,day integer," +
                "time text,type text,num integer,yunum integer" +
                ")";
        db.execSQL(sql);

        // 创建借款表
        sql = "create table " + "jiekuan" +
                "(_id integer primary key," +
                "jinre text,lixi text,name text,type text," +
                "time_start long,time_end long,fenqi text,beizhu text,indexId integer" +
                ")";
        db.execSQL(sql);
    }

    /**
     * 数据库升级时调用
     *
     * @param db         SQLiteDatabase 实例
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
