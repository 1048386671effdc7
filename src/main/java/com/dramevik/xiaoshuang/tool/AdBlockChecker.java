/*
 * Decides whether a URL should be blocked by testing it against every entry of the adBlockUrl
 * string array resource.
 */
package com.dramevik.xiaoshuang.tool;

import android.content.Context;

import com.dramevik.xiaoshuang.R;

public class AdBlockChecker {
    public static boolean isAdBlockUrl(Context context, String url) {
        boolean isAdblock = false;
        String[] adblockUrlList = context.getResources().getStringArray(R.array.adBlockUrl);
        for (String str : adblockUrlList) {
            // This is a plain substring test anywhere in the URL, not a host match; the loop stops
            // at the first hit, and an empty array gives false.
            if (url.contains(str)) {
                isAdblock = true;
                break;
            }

        }
        return isAdblock;
    }

}
