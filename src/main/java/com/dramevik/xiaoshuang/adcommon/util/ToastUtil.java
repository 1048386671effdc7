/*
 * Shows text through a single shared Toast that is reused, so a new message replaces the visible
 * one instead of queueing behind it. All showing is posted to the main thread and gated by the
 * toastEnabled flag.
 */
package com.dramevik.xiaoshuang.adcommon.util;

import android.widget.Toast;

import com.dramevik.xiaoshuang.activty.App;

public class ToastUtil {
    private static boolean toastEnabled;
    private static Toast currentToast;

    public static boolean isToastEnabled() {
        return toastEnabled;
    }

    public static Toast getCurrentToast() {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast toast) {
        currentToast = toast;
        return toast;
    }

    public static void cancelToast() {//关闭Toast
        if(currentToast != null) {
            currentToast.cancel();
        }
    }

    public static void enableToast() {//开启Toast
        toastEnabled = true;
    }

    public static void showShortToast(final String toast) {
        showToastFor(toast, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final String toast) {
        showToastFor(toast, Toast.LENGTH_LONG);
    }


    public static void showToastFor(final String toast, final int length) {
        App.runOnMainThread(
            new Runnable() {
                public void run() {
                    if (ToastUtil.isToastEnabled()) {
                        // Without the application instance there is no context to build a Toast,
                        // so the message is dropped.
                        if (App.getInstance() == null) {
                            return;
                        }
                        // currentToast is already non-null after static init, so this branch runs
                        // only after setCurrentToast(null).
                        if (ToastUtil.getCurrentToast() == null) {
                            ToastUtil.setCurrentToast(Toast.makeText(App.getInstance(), toast, length));
                            ToastUtil.getCurrentToast().show();
                        } else {
                            // setText swaps the message in place on the shared Toast, so rapid
                            // calls do not stack toasts.
                            ToastUtil.getCurrentToast().setText(toast);
                            ToastUtil.getCurrentToast().show();
                        }
                    }
                }
            }
        );
    }

    private ToastUtil() {
    }

    static {
        // Built when the class is first used, so App.getInstance() must be available by then;
        // toasts start enabled.
        currentToast = Toast.makeText(App.getInstance(), "", Toast.LENGTH_SHORT);
        toastEnabled = true;
    }
}
