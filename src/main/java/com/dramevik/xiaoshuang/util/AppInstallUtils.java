/*
 * Offers static checks for a web page: whether a network is connected, whether a URL asks to open
 * the app named by ALIPAY_PACKAGE, and whether that app, or any other package, is installed. None
 * of the methods keep any state.
 */
package com.dramevik.xiaoshuang.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络和已安装应用的判断(WebActivity 用)
 */
public class AppInstallUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no connectivity service, so the answer is "not connected".
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, also counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 是否是打开支付宝的链接(alipays:// 或带 alipays scheme 的 intent:// 链接)
     */
    public static boolean isAlipayUrl(String url) {
        return url != null && (url.startsWith("alipays:") || url.startsWith("alipay:")
                || (url.startsWith("intent:") && url.contains("scheme=alipays")));
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, ALIPAY_PACKAGE);
    }

    /**
     * 判断是否安装了包名为 packageName 的应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Looking up the package throws NameNotFoundException when nothing with that name is
            // installed, and that exception is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
