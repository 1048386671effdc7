/*
 * Launch screen that decides where the app starts. onCreate records package and screen data, then
 * shows the privacy dialog on first run (no YueJingSetting row) or goes straight to the permission
 * request. Either permission outcome calls startInit, which fetches a remote config off the main
 * thread, applies it to the ad setup, and then returns to the UI thread to show the splash ad. Ad
 * callbacks and onResume then call navigateNext, which routes to the password screen, the main
 * screen or the setup flow.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adcommon.AdConfigLoader;
import com.dramevik.xiaoshuang.adcommon.AdHelper;
import com.dramevik.xiaoshuang.adcommon.AdSdkInitializer;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.privacy.PrivacyPolicyDialog;
import com.dramevik.xiaoshuang.tool.MiMa;
import com.dramevik.xiaoshuang.tool.YueJingSetting;

import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import common.BackgroundTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity {
    /**
     * When false and no YueJingSetting row exists, showSplashAd skips the ad and navigates at
     * once.
     */
    public boolean adReady = false;
    /**
     * Set by both the click and close ad events; onResume uses it to navigate when the user comes
     * back from the ad.
     */
    private boolean adClicked = false;
    /**
     * Tracks whether this activity is in the foreground, so a close event received while paused
     * leaves navigation to onResume.
     */
    private boolean isResumed = false;

    private void applyRemoteConfig(String config) {
        // A null body leaves the stored channel values and ad config untouched; any non-null text
        // first blanks the five channel keys and is then parsed as the ad config.
        if (config == null) return;
        SpUtils.putString(this, "check_info", "");
        SpUtils.putString(this, "gdt_channel", "");
        SpUtils.putString(this, "gdt_banner_channel", "");
        SpUtils.putString(this, "tou_channel", "");
        SpUtils.putString(this, "tou_banner_channel", "");
        initAdSdk(config);
    }

    private void showSplashAd() {
        //如果没启动广告 直接进入下一页面
        if (!adReady && DataSupport.findFirst(YueJingSetting.class) == null) {
            navigateNext();
            return;
        }
        if (!TextUtils.isEmpty(AdHelper.appKey)) {
            AdSdkInitializer.init(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_splash_ad, null);
        RelativeLayout adContainer = view.findViewById(R.id.layoutAction);
        // The ad container takes five sixths of the screen height, e.g. 1600 px on a 1920 px
        // screen, leaving the rest of the layout visible below it.
        addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight * 5 / 6));
        AdHelper.getInstance().showSplash(adContainer, (tag, data, code) -> onAdCallback(tag, data, code));
    }

    private void initAdSdk(String config) {
        AdConfigLoader.parseAdConfig(config, this);
        AdConfigLoader.resetAdConfig(this);
    }

    private void loadAppInfo() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppConfig.versionName = pi.versionName;
            AppConfig.versionCode = pi.versionCode;
            AppConfig.packageName = pi.packageName;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppConfig.screenWidth = metrics.widthPixels;
            AppConfig.screenHeight = metrics.heightPixels;
            AppConfig.density = metrics.density;
            AppConfig.channel = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
            //按渠道设置隐私协议地址
            if (AppConfig.channel.equals("huawei")) {
                PrivacyPolicyDialog.privacyUrl ="https://files.example/app/default/privacy.html";
            }else {
                PrivacyPolicyDialog.privacyUrl="https://files.example/app/vivo/privacy.html";
                PrivacyPolicyDialog.userAgreementUrl ="https://files.example/app/vivo/agreement.html";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void navigateNext() {
        DataSupport.findAll(MenstruationTime.class).clear();
        YueJingSetting settings = DataSupport.findFirst(YueJingSetting.class);
        MiMa savedPassword = DataSupport.findFirst(MiMa.class);
        String storedPwd = savedPassword != null ? savedPassword.getPassword() : null;
        String username = settings == null ? "" : settings.getKey();
        Intent intent = new Intent();
        // A non-empty stored password takes precedence: the user goes to LogActivity before any
        // setup or main screen.
        if (!TextUtils.isEmpty(storedPwd)) {
            intent.setClass(this, LogActivity.class);
            intent.putExtra("password", "2");
            startActivity(intent);
            finish();
        } else {
            // A missing setting gives an empty key here, which also routes to LoadActivity; only
            // the key "3" opens MainActivity directly.
            if (!username.equals("3")) {
                intent.setClass(this, LoadActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    private void onAdCallback(String tag, Object data, int code) {
        // Any data other than "click" or "closed" is treated as the ad being done, and navigation
        // happens at once.
        if ("click".equals(data)) {
            adClicked = true;
        } else if ("closed".equals(data)) {
            adClicked = true;
            // While paused, navigation is left to onResume, which sees adClicked.
            if (isResumed) {
                navigateNext();
            }
        } else {
            navigateNext();
        }
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        startInit(true);
    }

    @Override
    public void onPermissionsDenied() {
        super.onPermissionsDenied();
        startInit(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        loadAppInfo();
        YueJingSetting settings = DataSupport.findFirst(YueJingSetting.class);
        if (settings == null) {
            PrivacyPolicyDialog.show(this, accepted -> onPrivacyResult(accepted));
        } else {
            permissionHelper.requestPermissions();
        }
    }

    private void onPrivacyResult(boolean accepted) {
        if (accepted) {
            permissionHelper.requestPermissions();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (adClicked) {
            App.runOnMainThreadDelayed(() -> onReturnedFromAd(), 10L);
        }
    }

    private void onReturnedFromAd() {
        // With isResumed false, a "closed" callback that arrives before the next onResume does not
        // navigate a second time.
        isResumed = false;
        navigateNext();
    }

    public void startInit(boolean showAd) {
        App.getInstance().initSdks();
        BackgroundTask.execute(() -> fetchRemoteConfig());
    }

    private void fetchRemoteConfig() {
        // The config file name includes the version name, so each release reads its own config;
        // the three-second timeouts with no retry keep the wait before the splash short.
        String url = "https://config.example/app/排卵期" + AppConfig.versionName + ".txt";
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(3000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            Request request = new Request.Builder().get().url(url).build();
            Response response = client.newCall(request).execute();
            String config = response.body().string();
            applyRemoteConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both success and failure, so the splash step is reached even when the config
        // fetch fails.
        runOnUiThread(() -> afterRemoteConfigFetch());
    }

    private void afterRemoteConfigFetch() {
        showSplashAd();
    }
}
