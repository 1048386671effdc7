/*
 * Starts the ad SDK at most once per process with a fixed configuration, and hands out its ad
 * manager only after that start has been requested. The static flag is the shared state: init sets
 * it, while getAdManager and isInitialized read it, so init must be called before getAdManager.
 */
package com.dramevik.xiaoshuang.adcommon;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkInitializer {
    /**
     * Set as soon as the init call is issued, before either callback runs, so it records that init
     * was requested, not that it succeeded.
     */
    private static boolean initialized = false;

    private static TTAdConfig createAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(AdHelper.appKey)
                .useTextureView(true)
                .appName("个性签名网名分组")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }

    private static void initSdk(Context context) {
        // Repeat calls return here, so the SDK init call is issued once per process.
        if (initialized) {
            return;
        }

        TTAdSdk.init(context, createAdConfig(context), new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        initialized = true;

    }

    /**
     * Throws unless init was called earlier in this process.
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context application) {
        initSdk(application);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
