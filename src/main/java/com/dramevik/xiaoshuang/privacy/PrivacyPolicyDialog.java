/*
 * Shows a one-time consent dialog before the app is used and reports the user's choice through
 * AgreeCallback. show first checks a saved preference flag, and if it is set, answers true at
 * once. Otherwise it builds a dialog whose text holds two tappable, coloured titles that open
 * WebActivity with the agreement or privacy page address. Agree reports true, stores the flag so
 * later calls skip the dialog, and dismisses. Disagree reports false and dismisses without
 * storing, so the dialog appears again on the next call.
 */
package com.dramevik.xiaoshuang.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.WebActivity;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;

public class PrivacyPolicyDialog {

    /**
     * Both addresses are public, static and non-final, so other code can replace them; each span
     * reads the field only when tapped.
     */
    public static String privacyUrl = "https://docs.example/app/privacy.html";
    public static String userAgreementUrl = "https://docs.example/app/agreement.html";

    public static void show(final Activity activity, AgreeCallback agreeCallback) {
        // This flag is written only by onAgreeClick, so it stays false until the user has agreed
        // once.
        boolean shown = SpUtils.getBoolean2(activity, "first_show_privacy");
        if (shown) {
            agreeCallback.onResult(true);
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.show();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        TextView content = dialogView.findViewById(R.id.content);
        dialog.setContentView(dialogView);
        // With cancel disabled, the back key and outside touches cannot close the dialog, so the
        // user must leave through one of the two buttons, each of which reports a result.
        dialog.setCancelable(false);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String agreementText = "感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。";
        sb.append(agreementText);
        // The span offsets are fixed: 37 to 45 covers 《用户使用协议》 in agreementText, brackets
        // included. Editing the text before or inside it shifts the link.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", userAgreementUrl);
                activity.startActivity(intent);
            }
        }, 37, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), 37, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second range is found by searching from index 46, just past the first title's
        // closing bracket at 44; the search finds the privacy title's opening bracket at 48, and
        // the +1 makes the end include its closing bracket.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", privacyUrl);
                activity.startActivity(intent);
            }
        }, agreementText.indexOf('《', 46), agreementText.indexOf('》', 46) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), agreementText.indexOf('《', 46), agreementText.indexOf('》', 46) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(sb);
        // Without LinkMovementMethod, taps never reach the ClickableSpan handlers and the titles
        // would only show their colour.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView disagree = dialogView.findViewById(R.id.disagree);
        TextView agree = dialogView.findViewById(R.id.agree);
        disagree.setOnClickListener(view -> onDisagreeClick(agreeCallback, dialog, view));
        agree.setOnClickListener(view -> onAgreeClick(agreeCallback, activity, dialog, view));
    }

    private static void onAgreeClick(AgreeCallback agreeCallback, Activity activity, Dialog dialog, View view) {
        // The callback runs before the flag is saved and before the dialog is dismissed.
        agreeCallback.onResult(true);
        SpUtils.putBoolean(activity, "first_show_privacy", true);
        dialog.dismiss();
    }

    private static void onDisagreeClick(AgreeCallback agreeCallback, Dialog dialog, View view) {
        agreeCallback.onResult(false);
        dialog.dismiss();
    }

    /**
     * Receives true when the user agrees now or agreed on an earlier run, and false on disagree.
     */
    public interface AgreeCallback {
        void onResult(boolean agree);
    }
}
