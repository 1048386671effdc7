/*
 * Implements press-back-twice-to-finish for one Activity. The first press shows a hint toast and
 * arms a one-second window; a second press within it cancels notification 1, hides the toast and
 * finishes the activity.
 */
package com.dramevik.xiaoshuang.adcommon.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dramevik.xiaoshuang.R;

/**
 * 处理双击返回最近桌面
 */

public class BackPressHandler{
    private boolean hasPressedBack;
    private Context context;

    public BackPressHandler(Context context) {
        this.context = context;
    }

    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs this object.
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hasPressedBack = false;

        }
    };

    /**
     * Returns 1 when the press only armed the window and 2 when it finished the activity; context
     * must be an Activity for the second case.
     */
    public  int onBackPressed() {
        if (!hasPressedBack) {
            hasPressedBack = true;
            ToastUtil.showToastFor(context.getString(R.string.gohome), 1000);
            timeoutHandler.sendEmptyMessageDelayed(0, 1000);
            return 1;
        } else {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1);
            ToastUtil.cancelToast();
            ((Activity)context).finish();
            return 2;
        }
    }
}
