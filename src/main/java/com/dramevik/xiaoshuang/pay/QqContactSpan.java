/*
 * Draws its text span bold and red, and on click opens a QQ chat through an mqqwpa URI, showing a
 * toast instead when the chat cannot be started.
 */
package com.dramevik.xiaoshuang.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;

public class QqContactSpan extends ClickableSpan {

    public Context context;

    public QqContactSpan(Context context){
        this.context = context;
    }
    @Override
    public void onClick(View widget) {
        try {
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";// 此处填写客服QQ号
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
            // NEW_TASK lets the stored Context start the chat screen even when it is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no installed app handles the URI, and that case ends here
            // with the install hint.
            e.printStackTrace();
            ToastUtil.showShortToast("你还没有安装手机QQ，请先安装");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
        ds.setColor(Color.RED);
    }
}
