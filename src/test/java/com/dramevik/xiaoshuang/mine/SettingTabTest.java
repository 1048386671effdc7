/*
 * Drives the settings tab of MainActivity under Robolectric, using the server and await inherited
 * from CloudTestBase. The tests cover four things: a bill saved to the cloud comes back into the
 * local AccountModel table on sign-in, a WeChat payment marks the user VIP and hides the banner
 * ad, the two delete rows act only after their dialog is confirmed, and the rating row starts an
 * ACTION_VIEW intent for the market page. Each start() call builds a new MainActivity. answer()
 * clicks a row and presses one button of the AlertDialog that opens. WXPay.paid is static and
 * shared by all tests, so the VIP test sets it and clears it in finally.
 */
package com.dramevik.xiaoshuang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.jizhang.AccountModel;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.wxapi.WXPayEntryActivity;
import com.github.wxpay.sdk.WXPay;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.leancloud.LCObject;

/** The 我的 tab (fragment.SettingMainView) in the main screen, signing in as this machine's user. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest extends CloudTestBase {
    /**
     * The id the seeded bill is filed under and the user_id the saved VIP record must carry;
     * deletingAsksFirst signs in with it too.
     */
    private static final String USER = "local_user_1";

    @Test
    public void signInShowsTheNameRestoresTheBillsAndStaysAfterARestart() {
        // The bill goes to the cloud before any screen exists, so it can reach the local
        // AccountModel table only through the sign-in restore.
        LCObject bill = new LCObject("PailuanqiAccount");
        bill.put("user", USER);
        bill.put("time", "1709251200000");
        bill.put("type", "类型：餐饮  备注：午饭");
        bill.put("amount", -12.5);
        bill.saveInBackground().subscribe();
        // saveInBackground is asynchronous, so the test waits for the server to hold exactly one
        // object before clicking; otherwise the restore could run before the upload lands.
        await(() -> server.all("PailuanqiAccount").size() == 1);

        MainActivity activity = start();
        activity.findViewById(R.id.layout_login).performClick();
        // The restore also runs off the main thread, so the test waits for the single local row
        // rather than checking at once.
        await(() -> DataSupport.findAll(AccountModel.class).size() == 1);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("本机用户", text(activity, R.id.tv_user_name));
        // start() builds a second MainActivity here, so this checks that the name survives on a
        // new screen, not just on the first one.
        assertEquals("本机用户", text(start(), R.id.tv_user_name));
    }

    @Test
    public void paidVipShowsOnTheTabAndHidesTheAds() {
        // The flag is static; without the finally block, every later test in the run would see
        // payments as paid.
        WXPay.paid = true;
        try {
            MainActivity activity = start();
            activity.findViewById(R.id.layout_vip).performClick();
            Dialog payDialog = ShadowDialog.getLatestDialog();
            payDialog.findViewById(R.id.tv_ok).performClick();
            // The order step is finished once a newer dialog than payDialog has appeared and is no
            // longer showing; checking VIP state earlier could race that step.
            await(() -> ShadowDialog.getLatestDialog() != payDialog && !ShadowDialog.getLatestDialog().isShowing());
            // VIP must still be off at this point, so the following asserts show that only the
            // WeChat pay answer turns it on.
            assertFalse(UserSession.isVip());
            weChatAnswersPaid();
            assertEquals("已开通", text(activity, R.id.tv_vip_state));
            assertEquals(View.GONE, activity.findViewById(R.id.layoutBannerAd).getVisibility());
            // The VIP record is uploaded asynchronously, so the test waits for exactly one before
            // reading its user_id.
            await(() -> server.all("QiyinVipModel").size() == 1);
            assertEquals(USER, server.all("QiyinVipModel").get(0).get("user_id").getAsString());
        } finally {
            WXPay.paid = false;
        }
    }

    @Test
    public void deletingAsksFirst() {
        signIn(USER);
        // A stored TiWen row gives the local delete something to count before and after.
        TiWen tiWen = new TiWen();
        tiWen.setTime("2024-03-02");
        tiWen.setValue("36.6");
        tiWen.save();
        MainActivity activity = start();

        // Pressing negative must leave the row in place; the same row is then confirmed with
        // positive, which empties the table.
        answer(activity, R.id.layout_delete_local, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, DataSupport.findAll(TiWen.class).size());
        answer(activity, R.id.layout_delete_local, DialogInterface.BUTTON_POSITIVE);
        assertTrue(DataSupport.findAll(TiWen.class).isEmpty());

        // The cloud delete ends with sign-out, and both the session flag and the name label change
        // asynchronously, so each is awaited.
        answer(activity, R.id.layout_delete_cloud, DialogInterface.BUTTON_POSITIVE);
        await(() -> !UserSession.isLoggedIn());
        await(() -> "微信登录".equals(text(activity, R.id.tv_user_name)));
    }

    @Test
    public void rateHandsTheMarketPageToTheSystem() {
        start().findViewById(R.id.layout_praise).performClick();
        // getNextStartedActivity takes the intent Robolectric recorded for the click; null would
        // mean nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dramevik.xiaoshuang", intent.getDataString());
    }

    /** What the WeChat app sends back after a payment: a pay answer to WXPayEntryActivity. */
    private static void weChatAnswersPaid() {
        // The PayResp with ERR_OK is written into a Bundle, addressed to WXPayEntryActivity and
        // sent as a WeChat message would be.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        // send only records a start intent, which Robolectric does not launch, so the next line
        // builds WXPayEntryActivity from that intent, and the idle runs the work it posted back to
        // the tab.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup() runs create, start and resume, so the views exist and their click listeners are
        // set before the caller looks them up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void answer(MainActivity activity, int row, int button) {
        activity.findViewById(row).performClick();
        // This is the dialog opened by the row click; the idle after the button click runs the
        // work its handler posted before the caller asserts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
