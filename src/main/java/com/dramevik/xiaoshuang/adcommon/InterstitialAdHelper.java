/*
 * Shows an interstitial-style ad at most once per cool-down window. It uses either a full-screen
 * video from newCodeId or an express ad inside a custom Dialog from codeId. showInterstitial
 * checks for an id and the cool-down, then takes the video path when newCodeId is set; a failed
 * video load falls back to the dialog path. The dialog path builds the Dialog first but shows it
 * only from the express ad's render-success callback. It closes the Dialog when the ad is clicked
 * or its dislike dialog appears. The ids are static fields set by AdConfigLoader.
 */
package com.dramevik.xiaoshuang.adcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;

import app.config.AppConfig;

import java.util.List;
import java.util.Random;

public class InterstitialAdHelper {

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static int coolDownMs = 5 * 60 * 1000;
    /**
     * Reloaded from storage on every showInterstitial call, so the stored last_chaping_time
     * decides the cool-down.
     */
    private static long lastShownTime = 0;
    public static String codeId;
    public static String newCodeId;
    public static boolean customClose = false;

    private static void showDialog(Dialog dialog) {
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    public static void showInterstitial(Activity activity, AdHelper.AdCallback callback) {
        // callback is invoked without a null check on these early exits, so callers must pass one.
        if(TextUtils.isEmpty(codeId)){
            callback.onAdEvent("no Code Id","没有设置插屏id", -1024);
            return;
        }

        lastShownTime = SpUtils.getLongWithDefault(App.getInstance(),"last_chaping_time", 0L);
        // With nothing stored, the default 0 makes the difference the whole current time, far
        // above 300000, so the check passes. A time stored 120000 ms ago is rejected as cooling
        // down.
        if(System.currentTimeMillis() - lastShownTime < coolDownMs) {
            callback.onAdEvent("插屏广告冷却中","cold down", -1024);
            return;
        }
        new Random().nextInt(100);
        // A non-empty newCodeId takes the video path; codeId is still required, since the empty
        // check above returns first and the video error path falls back to it.
        if(!TextUtils.isEmpty(newCodeId) ) {
            loadFullScreenVideo(activity, newCodeId, 0, callback);//最新类型
        }else {
            showDialogAd(activity,codeId);
        }
    }

    public static void showDialogAd(Activity activity,String cId) {
        // Reuses layout_exit_app with tiplayout hidden, leaving ad2 as the slot for the express
        // ad.
        Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        // 设置点击外部不可关闭
        dialog.setCanceledOnTouchOutside(false);
        // The back key can still cancel the dialog even though outside taps cannot.
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.layout_exit_app, null);
        View tipView = dialogView.findViewById(R.id.tiplayout);
        tipView.setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        // The dialog is shown and dismissed only through these runnables, handed to loadDialogAd
        // so the ad's callbacks decide when.
        Runnable onShow = () -> showDialog(dialog);
        Runnable onDismiss = () -> dismissDialog(dialog);
        RelativeLayout exitAd = dialogView.findViewById(R.id.ad2);
        loadDialogAd(exitAd,cId,onShow, onDismiss);
        // 设置 dialog 宽度
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is AppConfig.dialogWidth truncated to int pixels and height wraps content; these
        // attributes are applied before the dialog shows, which happens later from
        // onRenderSuccess.
        layoutParams.width = (int)(AppConfig.dialogWidth);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(layoutParams);
    }


    private static void loadDialogAd(RelativeLayout place ,String cId,
                                    Runnable onShow,
                                    Runnable onDismiss) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(place.getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(cId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                new StringBuilder().append("message = ").append(message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ad the dialog is never shown and nothing is reported.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                TTNativeExpressAd expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // A click on the ad closes the dialog at once.
                        onDismiss.run();
                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {

                        // The dialog appears only after a successful render; a failed render
                        // leaves it unshown.
                        place.removeAllViews();
                        place.setVisibility(View.VISIBLE);
                        place.addView(view);
                        // 广告展示后显示 dialog
                        onShow.run();
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {

                    }

                });
                // The custom dislike dialog dismisses itself as soon as it shows and also closes
                // the ad dialog, so the dislike action acts as a close button.
                FakeDislikeDialog dislikeDialog = new FakeDislikeDialog(place.getContext());
                expressAd.setDislikeDialog(dislikeDialog);
                dislikeDialog.setOnShowListener(dialog -> {
                    dialog.dismiss();
                    // 关闭反馈弹窗并关闭 dialog
                    onDismiss.run();
                });
                expressAd.render();

            }
        });
    }







    /**
     * count selects the error behaviour: 1 reports the SDK message and code to callback, and any
     * other value falls back to the dialog ad.
     */
    private static void loadFullScreenVideo(Activity activity, String retainCode, int count,  AdHelper.AdCallback callback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(retainCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(450, 300) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {

                // showInterstitial always passes count 0. So errors fall back to the dialog ad
                // using codeId, and the callback is not told.
                if (count == 1) {
                    callback.onAdEvent("toutiao_chaping", message, code);
                    return;
                }
                showDialogAd(activity,codeId);
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoCached() {

            }

            // The ad is shown as soon as this cached callback fires with an ad; the load and plain
            // cached callbacks above do nothing, and success is not reported to callback.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                if(ad!= null) {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }

                    });
                    ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                }
            }
        });
    }

    /**
     * Custom dislike view used by loadDialogAd, built from fake_dislike_dialog with
     * dislike_listview as its list view id, and returning no layout params.
     */
    public static class FakeDislikeDialog extends TTDislikeDialogAbstract {
        public FakeDislikeDialog(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fake_dislike_dialog;
        }

        @Override
        public int[] getTTDislikeListViewIds() {
            return new int[]{R.id.dislike_listview};
        }

        @Override
        public ViewGroup.LayoutParams getLayoutParams() {
            return null;
        }
    }
}
