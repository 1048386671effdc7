/*
 * Stand-in for Umeng's share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * No WeChat app or Umeng service is here to sign in with, so getPlatformInfo answers with the user
 * this machine names in the string resource "umeng_stub_user" ("uid|name|icon url"); with none
 * named, it answers with an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code of a user-info request. */
    private static final int ACTION_GET_INFO = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    /** Signs in on the platform and hands the user's uid, name and iconurl to the listener. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        int id = context.getResources().getIdentifier("umeng_stub_user", "string", context.getPackageName());
        String[] user = (id == 0 ? "" : context.getString(id)).split("\\|", -1);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user.length < 2 || user[0].trim().isEmpty()) {
                listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("no sign-in user named on this machine"));
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("uid", user[0].trim());
            data.put("name", user[1].trim());
            data.put("iconurl", user.length > 2 ? user[2].trim() : "");
            listener.onComplete(platform, ACTION_GET_INFO, data);
        });
    }

    /**
     * Activity results carry a platform app's sign-in answer back; this stand-in answers in
     * getPlatformInfo, so none is waited for here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
