/*
 * Loads and shows splash and banner ads through the ad SDK's TTAdNative, using ids that
 * AdConfigLoader places in the static fields. One shared instance from getInstance holds the
 * request's context, callback and container, plus the current express ad and a CallbackEnum state.
 * showSplash sets the first three and resets state before loadSplashAd; initBanner sets only
 * context before loadBannerAd. Splash outcomes go to AdCallback.onAdEvent from SDK listeners,
 * which skip reporting when state is TIMEOUT or no callback is set. Banner outcomes only change
 * the container's views and visibility. The static get/set helpers give those listeners access to
 * the instance's private fields.
 */
package com.dramevik.xiaoshuang.adcommon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;

import java.util.List;

public class AdHelper {

    public static int adWidth = 100;
    public static int adHeight = 100;
    public static boolean adReady = false;
    public static String splashCodeId,bannerCodeId, appKey ;
    /**
     * Last banner express ad loaded; bindExpressAd's render callback reads it through getExpressAd
     * to attach the dislike callback.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Reset to NONE by each showSplash; the splash listeners test it for TIMEOUT before reporting
     * an event.
     */
    private CallbackEnum state = CallbackEnum.NONE;

    public enum CallbackEnum {
        TIMEOUT,
        SHOW,
        CLICK,
        ERROR,
        CLOSE,
        NONE
    }

    /**
     * Wires the render callbacks so the banner appears only after a successful render: initBanner
     * hides the container, and only this callback makes it visible.
     */
    private void bindExpressAd(TTNativeExpressAd expressAd, RelativeLayout bannerAdContainer) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                bannerAdContainer.removeAllViews();
                bannerAdContainer.setVisibility(View.VISIBLE);
                bannerAdContainer.addView(view);
                // Reads the instance's current expressAd rather than the parameter; they are the
                // same object when called from loadBannerAd, which stores the ad before attaching
                // it. The container's context must be an Activity for the cast.
                getExpressAd(AdHelper.this).getDislikeDialog((Activity) bannerAdContainer.getContext()).setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        // Choosing a dislike reason removes the ad and hides the container until
                        // another load renders.
                        bannerAdContainer.removeAllViews();
                        bannerAdContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
            }

            @Override
            public void onRenderFail(View view, String s, int i) {

            }

        });
        expressAd.getInteractionType();
    }


    public static TTNativeExpressAd getExpressAd(AdHelper adHelper) {
        return adHelper.expressAd;
    }


    public static TTNativeExpressAd setExpressAd(AdHelper adHelper,TTNativeExpressAd expressAd) {
        adHelper.expressAd = expressAd;
        return  expressAd;
    }


    public static void attachExpressAd(AdHelper adHelper,TTNativeExpressAd expressAd, RelativeLayout bannerAdContainer) {
        adHelper.bindExpressAd(expressAd,bannerAdContainer);
    }


    public static CallbackEnum getState(AdHelper adHelper) {
        return adHelper.state;
    }

    public static CallbackEnum setState(AdHelper adHelper,CallbackEnum state) {
        adHelper.state = state;
        return  state;
    }


    public static AdCallback getCallback(AdHelper adHelper) {
            return adHelper.callback;
    }

    public static ViewGroup getContainer(AdHelper adHelper) {
        return adHelper.container;
    }


    /**
     * Created on the first getInstance call and shared by every caller, so context, callback and
     * container always hold the most recent request's values.
     */
    private static  AdHelper instance = null;

    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    private void loadSplashAd(int countdown) {
        // A missing splash id or an uninitialised SDK reports failure at once with signal -1024,
        // the same signal every splash event here uses.
        if(TextUtils.isEmpty(splashCodeId) || !AdSdkInitializer.isInitialized()) {
            callback.onAdEvent( "touSplash", "no spalsh id", -1024);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(splashCodeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1536)
                .build();
        AdSdkInitializer.getAdManager().createAdNative(context).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                //开屏广告加载失败
                if (getState(AdHelper.this) != CallbackEnum.TIMEOUT && getCallback(AdHelper.this) != null) {
                    setState(AdHelper.this,CallbackEnum.ERROR);
                    getCallback(AdHelper.this).onAdEvent("touSplash", "onNoAD code = " + code, -1024);
                }
            }
            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                // A null ad returns without sending any callback event.
                if (splashAd == null) return;
                // The splash view replaces anything already in the container passed to showSplash.
                View adSplash = splashAd.getSplashView();
                // 将SplashView 添加到您的容器中
                getContainer(AdHelper.this).removeAllViews();
                getContainer(AdHelper.this).addView(adSplash);
                //设置splash 的交互监听
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (getState(AdHelper.this) != CallbackEnum.TIMEOUT && getCallback(AdHelper.this)!= null) {
                            setState(AdHelper.this,CallbackEnum.CLICK);
                            getCallback(AdHelper.this).onAdEvent("touSplash", "click", -1024);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        //记录广告展示时间
                        SpUtils.putString(App.getInstance(),"last_ad_time",""+System.currentTimeMillis());
                        // Showing is not reported to the callback; only the state moves to SHOW,
                        // after the show time was stored above as a millisecond string.
                        setState(AdHelper.this,CallbackEnum.SHOW);
                    }

                    @Override
                    public void onAdSkip() {
                        //广告跳过
                        if (getState(AdHelper.this) != CallbackEnum.TIMEOUT && getCallback(AdHelper.this) != null) {
                            // A skip and a natural end both report closed, because onAdTimeOver
                            // delegates here, so the caller sees the same single event for either.
                            setState(AdHelper.this,CallbackEnum.CLOSE);
                            getCallback(AdHelper.this).onAdEvent("touSplash", "closed", -1024);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        onAdSkip();
                    }
                });
            }
            @MainThread
            @Override
            public void onTimeout() {
                //开屏广告加载超时
                if (getState(AdHelper.this) != CallbackEnum.TIMEOUT && getCallback(AdHelper.this) != null) {
                    setState(AdHelper.this,CallbackEnum.ERROR);
                    getCallback(AdHelper.this).onAdEvent("touSplash", "onNoAD", -1024);
                }
            }
        }, 2000);
    }

   //广告事件回调
    public interface AdCallback {
        /**
         * code names the ad source or reason, msg carries a detail text, and signal is -1024 on
         * every call made in this class.
         */
        void onAdEvent(String code, Object msg, int signal);
    }

    /**
     * Set per request and read later by SDK listeners when they fire, so a newer request
     * overwrites what a still-pending older load will use.
     */
    private Context context;
    private AdCallback callback;
    private ViewGroup container;


    public void initBanner(RelativeLayout adContainer, int adPosition) {
        adContainer.setVisibility(View.GONE);
        context = adContainer.getContext();
        loadBannerAd(adContainer,adPosition);
    }

    /**
     * A splash is attempted only when a non-empty tou_channel is stored, which AdConfigLoader
     * writes for a matching channel; otherwise the callback gets noAd at once.
     */
    public void showSplash(ViewGroup v, AdCallback callback) {
        state = CallbackEnum.NONE;
        this.callback = callback;
        container = v;
        this.context = v.getContext();
        if(!TextUtils.isEmpty(SpUtils.getString2(App.getInstance(),"tou_channel"))) {
            loadSplashAd(0);
        }else {
            if(this.callback != null) {
                this.callback.onAdEvent( "noAd", "noAd", -1024);
            }
        }
    }


    /**
     * Reads the context field, so initBanner or an earlier request must have set it. With no
     * container, an uninitialised SDK or no banner id, it returns, and the container stays as
     * initBanner left it: hidden.
     */
    public void loadBannerAd(RelativeLayout show_ad_banner,int adPosition) {
        if(show_ad_banner == null || !AdSdkInitializer.isInitialized()) {
            return;
        }
        TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(context);
        String adPosId = bannerCodeId;
        if(TextUtils.isEmpty(adPosId)) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) show_ad_banner.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float xdpi = metrics.xdpi;
        // A zero xdpi falls back to 500; the value is then passed as the accepted express view
        // width, with height 50.
        if (xdpi == 0) {
            xdpi = 500;
        }
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(xdpi, 50)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error clears the container but leaves its visibility unchanged.
                show_ad_banner.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first of up to three requested ads is used; it is stored before
                // attaching so that getExpressAd in the render callback returns it.
                expressAd = ads.get(0);
                attachExpressAd(AdHelper.this,expressAd, show_ad_banner);
                expressAd.render();
            }
        });
    }
}
