/*
 * Thin static wrappers over one private SharedPreferences file named by prefsName. Each getter
 * reads with either a caller's default or a fixed one. Each put opens an editor, writes one key
 * and commits, returning whether the write reached storage. ExitAdDialog keeps last_exit_time
 * here, so that timestamp survives process restarts.
 */
package com.dramevik.xiaoshuang.adcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Read on every call, so reassigning it redirects all later reads and writes to another file
     * without moving the values already stored.
     */
    public static  String prefsName = "default_SharedPreferences";

    /**
     * A missing key gives -1, which cannot be told apart from a stored -1; as with any
     * SharedPreferences getter, a key stored under another type throws ClassCastException.
     */
    public  static int getInt2(Context context, String key) {
        return getIntWithDefault(context, key, -1);
    }

    public  static int getIntWithDefault(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public  static long getLong2(Context context, String key) {
        return getLongWithDefault(context, key, -1);
    }

    public  static long getLongWithDefault(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * The fixed defaults are false for booleans, null for strings and -1 for ints, longs and
     * floats.
     */
    public  static boolean getBoolean2(Context context, String key) {
        return getBooleanWithDefault(context, key,false);
    }

    public  static boolean getBooleanWithDefault(Context context, String key, boolean flag) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, flag);
    }

    public  static String getString2(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public  static String getStringWithDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public  static float getFloat2(Context context, String key) {
        return getFloatWithDefault(context, key, -1);
    }

    public  static float getFloatWithDefault(Context context, String key, float defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    /**
     * commit writes on the calling thread and blocks until the write is done, then reports success
     * as the return value.
     */
    public  static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sp.putBoolean(key, value);
        return sp.commit();
    }

    public  static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sp.putString(key, value);
        return sp.commit();
    }

    public  static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sp.putInt(key, value);
        return sp.commit();
    }

    public  static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sp.putLong(key, value);
        return sp.commit();
    }

    public  static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sp.putFloat(key, value);
        return sp.commit();
    }
}
