/*
 * Stand-in for Umeng analytics' MobclickAgent. The served jar (com.umeng.umsdk:analytics) needs
 * Umeng's common SDK, which no registry here serves, and fails on its first call; analytics is a
 * service this app only reports to, so the stand-in takes the page events and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
