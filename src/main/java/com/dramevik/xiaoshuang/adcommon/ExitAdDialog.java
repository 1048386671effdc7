/*
 * Decides what a back-press exit does: either shows a non-cancellable confirm dialog carrying a
 * preloaded native express ad, or falls back to a press-back-twice toast. preloadExitAd loads one
 * ad and renders it, leaving the ad object and its rendered view in static fields. handleExit
 * shows the dialog only when an ad code id is set, exitAdChance is not -1 and at least
 * adIntervalMillis has passed since the stored last_exit_time. After countdownMillis it attaches
 * the rendered view and enables confirm. The timestamp is written only when a view is actually
 * attached, so the interval counts from the last ad shown.
 */
package com.dramevik.xiaoshuang.adcommon;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import app.config.AppConfig;
import common.DensityUtil;

public class ExitAdDialog {
    public static String exitCodeId;
    /**
     * 10 * 60 * 1000 = 600000 ms, the minimum gap between two exit dialogs, measured against the
     * persisted last_exit_time.
     */
    public static long adIntervalMillis = 10 * 60 * 1000L;
    /**
     * 5 * 30000 / 500 evaluates to 300, so the ad appears and confirm unlocks 300 ms after the
     * dialog is built; at zero or below confirm is never disabled, though the delayed step still
     * runs.
     */
    public static int countdownMillis = 5 * 30000 / 500;
    private static long lastExitTime;
    private static long lastBackTime;
    /**
     * Replaced on every successful load; showExitAd reads it to attach the dislike callback.
     */
    private static TTNativeExpressAd adExpressAd;
    /**
     * Set only from onRenderSuccess, so it stays null until a render finishes, and until then
     * showExitAd attaches nothing.
     */
    private static View adView;

    public static TTNativeExpressAd getExpressAd() {
        return adExpressAd;
    }

    public static TTNativeExpressAd setExpressAd(TTNativeExpressAd value) {
        adExpressAd = value;
        return value;
    }

    public static View setAdView(View value) {
        adView = value;
        return value;
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * radii holds eight values, an x/y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left; handleExit uses this to round only the outer corners of each
     * button.
     */
    public static GradientDrawable createRoundBackground(int color, float[] radii) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadii(radii);
        return gradientDrawable;
    }

    private static void loadExitAd(Activity activity, int adCount) {
        int expressViewWidth = 300;
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadNativeExpressAd(
                        new AdSlot.Builder()
                                .setCodeId(exitCodeId)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(expressViewWidth, 0)
                                .setAdLoadType(TTAdLoadType.PRELOAD)
                                .build(),
                        new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("exit error:code = ").append(code).append(",msg = ").append(message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                // A null or empty list keeps whatever ad and view were stored
                                // before.
                                if (ads == null || ads.size() <= 0) {
                                    return;
                                }
                                // Only the first ad is kept, replacing any earlier one; the slot
                                // asks for one ad via setAdCount(1).
                                ExitAdDialog.setExpressAd(ads.get(0));
                                ExitAdDialog.getExpressAd().setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                                    @Override
                                    public void onAdClicked(View view, int type) {

                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {

                                    }

                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    @Override
                                    public void onRenderSuccess(View view, float width, float height) {
                                        ExitAdDialog.setAdView(view);
                                    }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code) {

                                    }
                                });
                                // render is called after the listener is set, so the render result
                                // reaches onRenderSuccess, which publishes the view.
                                ExitAdDialog.getExpressAd().render();
                            }
                        });
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Runs after the countdown: the ad is attached first, then confirm is enabled whether or not
     * an ad was available.
     */
    private static void enableConfirmAndShowAd(View view, TextView confirm) {
        RelativeLayout adLayout = view.findViewById(R.id.ad2);

        ExitAdDialog.showExitAd(adLayout, (code, msg, signal) -> {
            ExitAdDialog.onExitAdFailed(code, msg, signal);
        });

        confirm.setEnabled(true);
    }

    /**
     * The dialog is dismissed before onExit runs, so it is no longer showing whatever onExit does
     * next.
     */
    private static void confirmExit(Dialog dialog, Runnable onExit, View v) {
        dialog.dismiss();
        onExit.run();
    }

    /**
     * -1 turns the whole ad dialog path off in both handleExit and showExitAd; any other value
     * leaves it on.
     */
    public static int exitAdChance = -1;

    private static void showDialog(Dialog dialog) {
        dialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void handleExit(Activity activity, Runnable onExit) {
        // A missing key reads as 0, so on first use currentTimeMillis minus 0 exceeds 600000 and
        // the dialog path is taken. Example: with last_exit_time stored at T, an exit at T + 9
        // minutes falls to the toast branch, and one at T + 10 minutes shows the dialog.
        lastExitTime = SpUtils.getLongWithDefault(App.getInstance(), "last_exit_time", 0);
        //需要修改看广告多久时间出来
        if (
                !TextUtils.isEmpty(exitCodeId)
                        && exitAdChance != -1
                        && System.currentTimeMillis() - lastExitTime >= adIntervalMillis
        ) {
            int cornerRadius = DensityUtil.dp2px(10f);
            Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
            // Neither outside touches nor the back key close the dialog, so only the cancel or
            // confirm button can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            View exitView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_exit_app, null);
            dialog.setContentView(exitView);

            TextView ok = exitView.findViewById(R.id.text1);
            // The first four radii round the top-left and top-right corners of the top text view.
            ok.setBackground(ExitAdDialog.createRoundBackground(
                    0xFFf1f1f1,
                    new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}));

            TextView cancel = exitView.findViewById(R.id.cancel);
            // Only the bottom-left pair is set here, and for confirm only the bottom-right pair,
            // so the two bottom buttons together form the rounded bottom edge.
            cancel.setBackground(ExitAdDialog.createRoundBackground(
                    0xFFf1f1f1,
                    new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius}));

            cancel.setOnClickListener((v) -> {
                ExitAdDialog.dismissDialog(dialog, v);
            });

            TextView confirm = exitView.findViewById(R.id.confirm);
            confirm.setBackground(ExitAdDialog.createRoundBackground(
                    0xFFf1f1f1,
                    new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0}));

            if (countdownMillis > 0) {
                confirm.setEnabled(false);
            }

            // Scheduled even when countdownMillis is 0, so attaching the ad always goes through
            // the main-thread delay.
            App.runOnMainThreadDelayed(() -> {
                ExitAdDialog.enableConfirmAndShowAd(exitView, confirm);
            }, countdownMillis);
            // A disabled view ignores clicks, so with a positive countdown this fires only after
            // the delayed step has enabled confirm.
            confirm.setOnClickListener((v) -> {
                ExitAdDialog.confirmExit(dialog, onExit, v);
            });

            // The width is forced to the screen width from AppConfig and applied through
            // onWindowAttributesChanged.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = AppConfig.screenWidth;
            // The height follows the content while the width fills the screen.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(params);
            activity.runOnUiThread(() -> {
                ExitAdDialog.showDialog(dialog);
            });
        } else {
            // lastBackTime starts at 0, so the first press always shows the toast; presses at 0 ms
            // and 1500 ms then run onExit, while presses at 0 ms and 2500 ms show the toast again.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtil.showLongToast("再按一次返回桌面");
                lastBackTime = System.currentTimeMillis();
            } else {
                onExit.run();
            }
        }
    }

    public static void preloadExitAd(Activity activity) {
        ExitAdDialog.loadExitAd(activity, 0);
    }

    private static void onExitAdFailed(String code, Object msg, int signal) {

    }

    private static void showExitAd(RelativeLayout ad2Layout, AdHelper.AdCallback callback) {
        // The same guards as in handleExit are checked again because this runs after the
        // countdown, when the static fields may have changed; each failure reports -1024 to the
        // callback.
        if (TextUtils.isEmpty(ExitAdDialog.exitCodeId)) {
            callback.onAdEvent("no Code Id", "没有设置退出id", -1024);
            return;
        }
        if (exitAdChance == -1) {
            callback.onAdEvent("关闭退出广告", "chaping_chance == -1", -1024);
            return;
        }

        // With no rendered view nothing is attached and last_exit_time is not written, so the next
        // exit can show the dialog again.
        if (adView != null) {
            SpUtils.putLong(ad2Layout.getContext(), "last_exit_time", System.currentTimeMillis());
            // A view can have only one parent, so a view kept from an earlier dialog is detached
            // first; this clears every child of that old parent.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            ad2Layout.setVisibility(View.VISIBLE);
            ad2Layout.addView(adView);

            // The cast holds because the dialog layout was inflated from the activity; picking a
            // dislike reason removes the ad and collapses its container.
            adExpressAd.setDislikeCallback((Activity) ad2Layout.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    ad2Layout.removeAllViews();
                    ad2Layout.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShow() {
                }
            });

        }

    }

}
