/*
 * Part of the Umeng sign-in stand-in (see com.umeng.socialize.UMShareAPI): the screen WeChat
 * answers a sign-in to. The stand-in signs in without WeChat, so nothing arrives here to hand on;
 * the screen closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
