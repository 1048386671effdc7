/*
 * Builds the settings tab as a view inflated into itself. Six rows route through onClick to WeChat
 * sign-in, the VIP pay dialog, cloud sync, confirmed cloud or local deletion, or the app market. A
 * successful sign-in through UMShareAPI stores the profile in UserSession and then starts a sync.
 * Sync and purchase callbacks refresh this view and the activity's home and bookkeeping views. The
 * hosting activity passes its activity results to handleActivityResult, which forwards them to
 * UMShareAPI for the sign-in.
 */
package com.dramevik.xiaoshuang.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.net.data.AccountSync;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.pay.VipPayManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The 我的 tab: sign in, VIP purchase, back up and restore, deleting the cloud or the local data,
 * and rating the app.
 */
public class SettingMainView extends LinearLayout implements View.OnClickListener {
    private final MainActivity activity;
    private final TextView userNameText;
    private final TextView vipStateText;

    public SettingMainView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.fragment_setting, this);
        userNameText = findViewById(R.id.tv_user_name);
        vipStateText = findViewById(R.id.tv_vip_state);
        // Every row listed here shares the one click handler. A row id added here needs a matching
        // case in onClick, or its taps do nothing.
        int[] rows = {R.id.layout_login, R.id.layout_vip, R.id.layout_sync, R.id.layout_delete_cloud,
                R.id.layout_delete_local, R.id.layout_praise};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        loadSettings();
    }

    /** Shows the signed-in user and whether VIP is on. */
    public void loadSettings() {
        userNameText.setText(UserSession.isLoggedIn() ? UserSession.getUserName() : "微信登录");
        vipStateText.setText(UserSession.isVip() ? "已开通" : "未开通");
    }

    /** Results of the screens the sign-in opened go back to it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /** Opens this app's page in the app market. */
    public static void openAppMarket(Context context) {
        try {
            // The market URI carries this app's package name, so whichever installed store handles
            // that scheme opens this app's page.
            String mAddress = "market://details?id=" + context.getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(mAddress));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            Toast.makeText(context, "此手机不能进行好评!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_login:
                signIn();
                break;
            case R.id.layout_vip:
                // After a purchase, the VIP label and the home tab's data are reloaded so that
                // both show the new state.
                VipPayManager.showPayDialog(activity, () -> {
                    loadSettings();
                    activity.reloadHomeData();
                });
                break;
            case R.id.layout_sync:
                // Sync runs only for a signed-in user. Otherwise sign-in runs first, and its
                // success path starts the sync itself.
                if (UserSession.isLoggedIn()) {
                    sync();
                } else {
                    signIn();
                }
                break;
            case R.id.layout_delete_cloud:
                // Both deletions go through confirm, so nothing is removed until the user presses
                // 确定.
                confirm("确定删除云端备份的全部数据吗？删除后将退出登录。", this::deleteCloudData);
                break;
            case R.id.layout_delete_local:
                confirm("确定删除本机的全部记录吗？", this::deleteLocalData);
                break;
            case R.id.layout_praise:
                openAppMarket(activity);
                break;
        }
    }

    private void signIn() {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // The login data is saved first, so that loadSettings and sync, which both read
                // UserSession, see the new user.
                UserSession.saveLoginInfo(data);
                loadSettings();
                sync();
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                ToastUtil.showShortToast("登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                ToastUtil.showShortToast("登录已取消");
            }
        });
    }

    /**
     * Takes the cloud copy in first (and the VIP state), then uploads the merged period data, daily
     * records and bills.
     */
    private void sync() {
        ToastUtil.showShortToast("正在同步...");
        // Two steps are handed over: the period sync, and a completion step. The completion step
        // schedules the bill sync, then refreshes the VIP label, the home view, the bookkeeping
        // view and the home data, and shows 同步完成.
        UserSession.syncWhenLoggedIn(() -> UserSession.syncMenstruation(true, 0, null), () -> {
            AccountSync.scheduleSync();
            loadSettings();
            activity.refreshHomeView();
            activity.refreshBookkeeping();
            activity.reloadHomeData();
            ToastUtil.showShortToast("同步完成");
        });
    }

    private void deleteCloudData() {
        UserSession.deleteAccountData(new UserSession.ResultCallback() {
            @Override
            public void success() {
                // loadSettings touches views, so it goes through App.runOnMainThread. That call
                // runs the update at once when already on the main thread, and posts it there
                // otherwise.
                App.runOnMainThread(() -> loadSettings());
                ToastUtil.showShortToast("云端数据已删除");
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showShortToast("删除失败：" + e.getMessage());
            }
        });
    }

    private void deleteLocalData() {
        // Local records are removed first, so the home and bookkeeping views redraw from what
        // remains.
        UserSession.deleteAllLocalData();
        activity.refreshHomeView();
        activity.refreshBookkeeping();
        ToastUtil.showShortToast("本地数据已删除");
    }

    /**
     * Cancel only dismisses the dialog. onConfirm runs only from the positive button, so a
     * dismissed dialog deletes nothing.
     */
    private void confirm(String message, Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> onConfirm.run())
                .show();
    }
}
