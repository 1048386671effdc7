/*
 * Fetches a social platform's user info through the Umeng share API and passes a non-empty result
 * map to VipPayManager.handleLoginResult, which reports back through the Integer callback. Errors
 * and cancellation both run the error Runnable, so callers cannot tell them apart.
 */
package com.dramevik.xiaoshuang.net.login;

import android.app.Activity;

import com.dramevik.xiaoshuang.pay.VipPayManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SocialLoginHelper {

    public static void fetchPlatformInfo(Activity activity, SHARE_MEDIA platform, Function1<Integer,Unit> callback, Runnable error) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // A null or empty map runs neither the callback nor the error Runnable, so the
                // caller gets no answer at all in that case.
                if (data!=null&&data.size()!=0){
                    VipPayManager.handleLoginResult(activity,data,callback);
                }

            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                error.run();
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                error.run();
            }
        });
    }
}
