/*
 * Applies a remote ad configuration to static fields of ad, dialog and view classes and to SpUtils
 * storage, and can wipe that configuration for VIP users. The configuration is a JSON array with
 * one entry per app version. parseAdConfig picks the entry for the running version and writes the
 * payment fields before the channel check. It writes the ad fields only after that check, then
 * applies the exception_ad overrides last, so they win over values set earlier in the same pass.
 * AdHelper and InterstitialAdHelper read these statics and the stored tou_channel later, so a call
 * only affects ad requests made after it.
 */
package com.dramevik.xiaoshuang.adcommon;

import android.content.Context;

import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.pay.VipPayDialog;

import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigLoader {
    /**
     * Only the first entry whose version equals AppConfig.versionName is applied. Every path after
     * that match returns, so later entries are never read. A malformed entry (missing version or
     * channel, a non-integer where getInt is used) aborts parsing. Fields assigned before the
     * failure stay assigned.
     */
    public static void parseAdConfig(String response, Context context) {
        try {
            // Throws on a response that is not a JSON array; the catch below only prints the stack
            // trace, so such a response leaves every field as it was.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject adObject = jsonArray.getJSONObject(i);
                String version = adObject.getString("version");
                String channel = adObject.getString("channel");
                if(!AppConfig.versionName.equals(version)) continue;
                // vip_price and vip_type are applied even when the channel check below then
                // rejects this build.
                if(adObject.has("vip_price")) {
                    VipPayDialog.price = adObject.getString("vip_price");
                }
                if(adObject.has("vip_type")) {
                    VipPayDialog.adType = adObject.getString("vip_type");
                }

                // Substring match: a channel value "huawei,oppo" accepts AppConfig.channel "oppo", and
                // also "opp".
                if(!channel.contains(AppConfig.channel)) return;
                // check_info is written only for a matching channel; when the check returns, it
                // keeps whatever value it had.
                SpUtils.putString(context,"check_info",channel);
                // The nested if is the body. When tou_channel lacks AppConfig.channel, the previously
                // stored value is kept, not cleared.
                if(adObject.has("tou_channel"))
                    if(adObject.getString("tou_channel").contains(AppConfig.channel))
                    SpUtils.putString(context,"tou_channel",adObject.getString("tou_channel"));
                if(adObject.has("tou_banner_channel"))
                    if(adObject.getString("tou_banner_channel").contains(AppConfig.channel))
                    SpUtils.putString(context,"tou_banner_channel",adObject.getString("tou_banner_channel"));
                // Each toutiao_* value is both stored and set on AdHelper; AdHelper's loadSplashAd
                // and loadBannerAd read the static field.
                if(adObject.has("toutiao_splash_id")) {
                    SpUtils.putString(context, "toutiao_splash_id", adObject.getString("toutiao_splash_id"));
                    AdHelper.splashCodeId = adObject.getString("toutiao_splash_id");
                }
                if(adObject.has("toutiao_banner_id")) {
                    SpUtils.putString(context, "toutiao_banner_id", adObject.getString("toutiao_banner_id"));
                    AdHelper.bannerCodeId = adObject.getString("toutiao_banner_id");
                }
                if(adObject.has("toutiao_app_key")) {
                    SpUtils.putString(context, "toutiao_app_key", adObject.getString("toutiao_app_key"));
                    AdHelper.appKey = adObject.getString("toutiao_app_key");
                }
                if(adObject.has("home_book_url")) {
                    HomeMainView.bookUrl = adObject.getString("home_book_url");
                }

                if(adObject.has("chaping_toutiao_id")) {
                    InterstitialAdHelper.codeId = adObject.getString("chaping_toutiao_id");
                }
                if(adObject.has("chaping_toutiao_new_id")) {
                    InterstitialAdHelper.newCodeId =  adObject.getString("chaping_toutiao_new_id");
                }
                // Only the exact string "true" turns customClose on; any other value, including
                // "false", leaves the current value, so this step never switches it back off.
                if(adObject.has("chaping_custom_close")) {
                    String customClose = adObject.getString("chaping_custom_close");
                    if(!customClose.isEmpty()){
                        if(customClose.equals("true")) {
                            InterstitialAdHelper.customClose = true;
                        }
                    }
                }
                if(adObject.has("chaping_delay")) {
                    MainActivity.interstitialDelay = adObject.getString("chaping_delay");
                }


                if(adObject.has("exit_chance")) {
                    ExitAdDialog.exitAdChance = adObject.getInt("exit_chance");
                }
                if(adObject.has("tou_exit_id")) {
                    ExitAdDialog.exitCodeId = adObject.getString("tou_exit_id");
                }
                if(adObject.has("exit_enable_delay")) {
                    ExitAdDialog.countdownMillis = adObject.getInt("exit_enable_delay");
                }

                // open_offset counts days and the product below turns it into milliseconds, e.g. 3
                // gives 3*24*60*60*1000 = 259200000 ms. With no open_offset the window is 0 ms, so
                // firstOpen holds only if no time has passed since App.getFirstOpenTime().
                long open_offset = 0;
                if(adObject.has("open_offset")) {
                    open_offset = adObject.getInt("open_offset");
                }
                if(adObject.has("exception_ad")) {
                    String expectionAd = adObject.getString("exception_ad");
                    boolean firstOpen = expectionAd.contains("newUser") && (System.currentTimeMillis() - App.getFirstOpenTime()) <= (open_offset * 24L * 60L * 60L * 1000L);
                    // Each keyword is a substring test on the same string, so one value can switch
                    // off several ad kinds at once. For example, "newUser,oppo,chaping,exit" with
                    // AppConfig.channel "oppo" clears the interstitial id and sets exitAdChance to
                    // -1.
                    if(firstOpen && expectionAd.contains(AppConfig.channel)) {
                        if(expectionAd.contains("chaping")) {
                            InterstitialAdHelper.codeId = "";
                        }
                        if(expectionAd.contains("exit")) {
                            ExitAdDialog.exitAdChance = -1;
                        }
                        // An empty tou_channel makes AdHelper.showSplash report noAd instead of
                        // loading a splash.
                        if(expectionAd.contains("kaiping")) {
                            SpUtils.putString(context,"tou_channel","");
                        }
                        if(expectionAd.contains("noval")) {
                            HomeMainView.bookUrl = null;
                            return;
                        }
                    }
                }
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetAdConfig(Context context) {
        // Does nothing for non-VIP users. For VIP users it blanks the stored channel keys, so
        // showSplash reports noAd. It also clears the ids, so loadSplashAd, loadBannerAd and
        // showInterstitial stop early; -1 matches the value exception_ad uses to switch off exit
        // ads.
        if(UserSession.isVip() ) {
            SpUtils.putString(context,"check_info","");
            SpUtils.putString(context,"tou_channel","");
            SpUtils.putString(context,"tou_banner_channel","");
            AdHelper.splashCodeId = null;
            AdHelper.bannerCodeId = null;
            AdHelper.appKey =null;
            HomeMainView.bookUrl = null;
            InterstitialAdHelper.codeId = "";
            ExitAdDialog.exitAdChance = -1;
        }
    }
}
