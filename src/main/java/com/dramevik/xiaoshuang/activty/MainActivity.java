/*
 * Main screen holding four swipeable tabs (calendar, statistics, bookkeeping, settings) inside a
 * SlideTabView. onCreate sets the tab icons and titles, adds one body view per tab in the same
 * order, registers itself for slide events, schedules an interstitial ad and preloads an exit ad.
 * Tab switches, activity results and the App.dataChanged flag each trigger a refresh of the
 * matching body view.
 */
package com.dramevik.xiaoshuang.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adcommon.ExitAdDialog;
import com.dramevik.xiaoshuang.adcommon.InterstitialAdHelper;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.fragment.JiZhangMainView;
import com.dramevik.xiaoshuang.fragment.SettingMainView;
import com.dramevik.xiaoshuang.fragment.StatisticalMainView;
import com.dramevik.xiaoshuang.net.data.AccountSync;
import com.dramevik.xiaoshuang.view.slideview.SlidePositionListener;
import com.dramevik.xiaoshuang.view.slideview.SlideTabView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class MainActivity extends BaseActivity implements SlidePositionListener {
    public static String interstitialDelay = "day";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private HomeMainView homeView;
    private SlideTabView slideTabView;
    private JiZhangMainView bookkeepingView;
    private StatisticalMainView statisticsView;
    private SettingMainView settingView;

    private static void onAdEvent(String code, Object msg, int signal) {
    }

    private void setupSlideListener() {
        // showPraiseDialog runs once each time this screen is created, right after the listener is
        // set.
        slideTabView.setSlideListener(this);
        showPraiseDialog();
    }

    private void addBodyViews() {
        // Order matters: slideToIndex treats index 0 as home, 1 as statistics, 2 as bookkeeping
        // and 3 as settings, matching the tabTitles array.
        slideTabView.addBodyView(homeView = new HomeMainView(this));
        slideTabView.addBodyView(statisticsView = new StatisticalMainView(this));
        slideTabView.addBodyView(bookkeepingView = new JiZhangMainView(this));
        slideTabView.addBodyView(settingView = new SettingMainView(this));
        // The settings tab shows an unread mark until slideToIndex sets setting_unread the first
        // time that tab is opened.
        if (!SpUtils.getBooleanWithDefault(this, "setting_unread", false)) {
            slideTabView.addUnread(3);
        }
    }

    private void exitActivity() {
        finish();
    }

    private void loadDelayedAd() {
        InterstitialAdHelper.showInterstitial(this, (code, msg, signal) -> onAdEvent(code, msg, signal));
    }

    private void showPraiseDialog() {
        // The first run only stores the current time and shows nothing. On later runs the dialog
        // appears once the stored time is more than 86,400,000 ms (one day) old. show_praise is
        // set as soon as the dialog is shown, so either button ends it for good.
        long firstLoadTick = SpUtils.getLongWithDefault(this, "first_load_tick", 0L);
        if (firstLoadTick == 0) {
            SpUtils.putLong(this, "first_load_tick", System.currentTimeMillis());
            return;
        }
        if (!SpUtils.getBooleanWithDefault(this, "show_praise", false)) {
            if (System.currentTimeMillis() - firstLoadTick > 24 * 60 * 60 * 1000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("喜欢我们的应用吗？觉得不错给个好评吧！");
                builder.setNegativeButton("算了吧", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("给好评!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingMainView.openAppMarket(MainActivity.this);
                    }
                });
                builder.show();
                SpUtils.putBoolean(this, "show_praise", true);
            }
        }
    }

    public void refreshBookkeeping() {
        bookkeepingView.refreshData();
    }

    public void refreshHomeView() {
        homeView.refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bookkeeping results refresh the list and schedule an account sync, request 9998 reloads
        // settings, and any other code goes to the settings view.
        if (requestCode == JiZhangMainView.REQUEST_CODE) {
            bookkeepingView.refreshData();
            AccountSync.scheduleSync();
        } else if (requestCode == 9998) {
            if (settingView != null) {
                settingView.loadSettings();
            }
        } else if (settingView != null) {
            settingView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; ExitAdDialog decides when to call exitActivity.
        ExitAdDialog.handleExit(this, () -> exitActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideTabView = new SlideTabView(this);
        setContentView(slideTabView);
        // The normal icons, selected icons and titles are parallel arrays with one entry per tab,
        // in the order the body views are added.
        int normalIcons[] = {
                R.drawable.rili_b,
                R.drawable.icon_xiaoshuo_n,
                R.drawable.jizhang_b,
                R.drawable.icon_settng_n
        };
        int selectedIcons[] = {
                R.drawable.rili_b1,
                R.drawable.icon_xiaoshuo_p,
                R.drawable.jizhang_b1,
                R.drawable.icon_settng_c
        };
        String tabTitles[] = {"日历", "统计", "记账", "我的"};

        slideTabView.setParamters(normalIcons, selectedIcons, tabTitles);
        addBodyViews();
        setupSlideListener();
        // The interstitial request is posted 1000 ms after creation instead of running inside
        // onCreate.
        App.runOnMainThreadDelayed(() -> loadDelayedAd(), 1000L);
        ExitAdDialog.preloadExitAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // Set by LoadSetNumActivity after a cycle change; clearing it before the refresh means the
        // home view reloads once per change.
        if (App.dataChanged) {
            App.dataChanged = false;
            homeView.refreshData();
        }
    }

    public void reloadHomeData() {
        homeView.hideAdsIfVip();
    }

    @Override
    public void slideToIndex(int index) {
        // Tab 0 needs no work on selection; each other tab reloads its view's data as it becomes
        // visible.
        switch (index) {
            case 0:
                break;
            case 1:
                statisticsView.scheduleRefresh();
                break;
            case 2:
                bookkeepingView.refreshData();
                break;
            case 3:
                settingView.loadSettings();
                if (!SpUtils.getBooleanWithDefault(this, "setting_unread", false)) {
                    SpUtils.putBoolean(this, "setting_unread", true);
                    slideTabView.clearUnread();
                }
                break;
        }
    }

    @Override
    public void slideToPosition(float position) {
    }
}
