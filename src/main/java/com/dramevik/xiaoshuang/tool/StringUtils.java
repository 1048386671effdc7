package com.dramevik.xiaoshuang.tool;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The last part of a path or address, after its last '/'; the whole text when it has none. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
