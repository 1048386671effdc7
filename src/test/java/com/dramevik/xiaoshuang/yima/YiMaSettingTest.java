/*
 * Drives the period settings screen and the screens its rows open, and checks what each one shows
 * and what it stores with LitePal. One controller keeps the settings screen alive for a whole
 * test. The open and pick helpers click a row, check the intent the screen started and build the
 * next screen from that intent. returnToSettings replays the lifecycle so the screen shows stored
 * changes. The pickers and the password screen reuse YiMaRulesTest's helpers.
 */
package com.dramevik.xiaoshuang.yima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.activty.KnowledgePageActivity;
import com.dramevik.xiaoshuang.activty.LoadActivity;
import com.dramevik.xiaoshuang.activty.LoadSetCycleAcitivity;
import com.dramevik.xiaoshuang.activty.LoadSetNumActivity;
import com.dramevik.xiaoshuang.activty.MoreItemActivity;
import com.dramevik.xiaoshuang.activty.PasswordActivity;
import com.dramevik.xiaoshuang.activty.ReduceDetailActivity;
import com.dramevik.xiaoshuang.activty.WebActivity;
import com.dramevik.xiaoshuang.activty.YiMaSettingActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.jizhang.Article;
import com.dramevik.xiaoshuang.privacy.PrivacyPolicyDialog;
import com.dramevik.xiaoshuang.tool.MiMa;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.PregnantView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The period settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class YiMaSettingTest {
    /**
     * Kept so returnToSettings can drive this same activity instance instead of building a new
     * one.
     */
    private ActivityController<YiMaSettingActivity> controller;
    private YiMaSettingActivity settings;

    private void openSettings() {
        controller = Robolectric.buildActivity(YiMaSettingActivity.class).setup();
        settings = controller.get();
    }

    /** Back on the settings screen after another one closed. */
    private void returnToSettings() {
        // The calls follow the order Android uses when a screen on top closes.
        // showsTheSavedSetting relies on this cycle: values saved before the call appear after it.
        controller.pause().stop().restart().start().resume();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        return open(from, from.findViewById(id), cls);
    }

    /** Clicks a view of {@code from} and starts the screen it asked for, which must be {@code cls}. */
    private static <T extends Activity> T open(Activity from, View clicked, Class<T> cls) {
        clicked.performClick();
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // checked once. Building from that intent passes its extras on to the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The settings screen writes the cycle length into menCount and the day count into cycle, as
     * pickersSaveTheSettingAndTheLastRecord shows.
     */
    private static void saveRecord(String startTime) {
        MenstruationTime time = new MenstruationTime();
        time.setStartTime(startTime);
        time.setCycle(5);
        time.setMenCount(30);
        time.save();
    }

    /** Opens a picker from its settings row, drags it, saves and hands the result back. */
    private void pick(int row, Class<? extends Activity> cls, int rows) {
        settings.findViewById(row).performClick();
        // The picker is started for a result, but only its result code is handed back, with null
        // data, so the settings screen gets nothing from the picker's intent.
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(cls, request.intent).setup().get();
        YiMaRulesTest.drag(picker.findViewById(R.id.num_picker), rows);
        picker.findViewById(R.id.bt_determine).performClick();
        // The picker finishes itself after saving, and its result code is read from the finished
        // picker.
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
    }

    @Test
    public void showsTheSavedSetting() {
        openSettings();
        // With no stored setting, the screen shows the defaults 7 and 28.
        assertEquals("7天", text(settings, R.id.tv_Tday));
        assertEquals("28天", text(settings, R.id.tv_cycle));
        YiMaRulesTest.saveSetting("5", "30");
        returnToSettings();
        assertEquals("5天", text(settings, R.id.tv_Tday));
        assertEquals("30天", text(settings, R.id.tv_cycle));
        assertEquals("2024-05-01", text(settings, R.id.tv_lastTime));
    }

    @Test
    public void pickersSaveTheSettingAndTheLastRecord() {
        YiMaRulesTest.saveSetting("5", "30");
        saveRecord("2024-04-01");
        saveRecord("2024-05-01");
        openSettings();
        // The cycle opens at 30 and moves 5 rows to 35. The day count opens at 5 and moves -2 rows
        // to 3.
        pick(R.id.row_cycle, LoadSetCycleAcitivity.class, 5);
        assertEquals("35天", text(settings, R.id.tv_cycle));
        // A dialog comes up after the cycle pick. Only its being shown is checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pick(R.id.row_menstr_num, LoadSetNumActivity.class, -2);
        assertEquals("3天", text(settings, R.id.tv_Tday));

        YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
        assertEquals("35", setting.getRe());
        assertEquals("3", setting.getNum());
        // The record at index 1 takes the new values, menCount 35 and cycle 3, while index 0 keeps
        // 30 and 5.
        List<MenstruationTime> records = DataSupport.findAll(MenstruationTime.class);
        assertEquals(30, records.get(0).getMenCount());
        assertEquals(5, records.get(0).getCycle());
        assertEquals(35, records.get(1).getMenCount());
        assertEquals(3, records.get(1).getCycle());
    }

    @Test
    public void lockPasswordIsSetChangedAndTurnedOff() {
        openSettings();
        // The change-password row stays hidden until a password is stored.
        assertEquals(View.GONE, settings.findViewById(R.id.rl_updatePwd).getVisibility());
        PasswordActivity set = open(settings, R.id.row_password, PasswordActivity.class);
        YiMaRulesTest.type(set, R.id.et_newpassword, "123456");
        YiMaRulesTest.type(set, R.id.et_newpassword2, "123456");
        set.findViewById(R.id.bt_determine).performClick();
        assertTrue(set.isFinishing());
        assertEquals("123456", DataSupport.findFirst(MiMa.class).getPassword());
        returnToSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_updatePwd).getVisibility());

        // The change row also opens PasswordActivity, and the right old password lets the new one
        // replace the stored one.
        PasswordActivity change = open(settings, R.id.rl_updatePwd, PasswordActivity.class);
        YiMaRulesTest.type(change, R.id.et_oldpassword, "123456");
        YiMaRulesTest.type(change, R.id.et_password, "654321");
        YiMaRulesTest.type(change, R.id.et_password2, "654321");
        change.findViewById(R.id.bt_determine).performClick();
        assertEquals("654321", DataSupport.findFirst(MiMa.class).getPassword());
        returnToSettings();

        // With a password stored, the same row opens a dialog instead of a screen. The right
        // password removes the row and hides the change row at once, without returnToSettings.
        settings.findViewById(R.id.row_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("654321");
        dialog.findViewById(R.id.delete).performClick();
        assertNull(DataSupport.findFirst(MiMa.class));
        assertEquals(View.GONE, settings.findViewById(R.id.rl_updatePwd).getVisibility());
    }

    @Test
    public void healthRowsOpenTheirArticles() {
        openSettings();
        MoreItemActivity reduce = open(settings, R.id.layout2, MoreItemActivity.class);
        // All three health rows open MoreItemActivity, yet they show different content: a plan
        // list, a beauty list and a PregnantView.
        assertEquals("减肥计划", text(reduce, R.id.tvTitle));
        ViewGroup plans = reduce.findViewById(R.id.layoutReduce3);
        // The third plan opens its detail, whose body is the string resource with every "wtf"
        // removed.
        ReduceDetailActivity detail = open(reduce, plans.getChildAt(2), ReduceDetailActivity.class);
        assertEquals("饮食误区", text(detail, R.id.tvTitle));
        assertEquals(detail.getString(R.string.yinshiwuqu).replace("wtf", ""), text(detail, R.id.tvReduceDetail));

        // Each open call consumes the intent it checks, so the rows can be clicked in turn without
        // going back to settings.
        MoreItemActivity beauty = open(settings, R.id.layout3, MoreItemActivity.class);
        ((ViewGroup) beauty.findViewById(R.id.layoutCosmetology)).getChildAt(7).performClick();
        Intent intent = shadowOf(beauty).getNextStartedActivity();
        assertEquals(R.string.shuichengmeiren, intent.getIntExtra("tag", 0));
        assertEquals("睡成美人", intent.getStringExtra("title"));

        MoreItemActivity pregnant = open(settings, R.id.layout4, MoreItemActivity.class);
        assertTrue(((ViewGroup) pregnant.findViewById(R.id.layoutMoreItem)).getChildAt(0) instanceof PregnantView);
    }

    @Test
    public void knowledgePageListsTheArticles() {
        openSettings();
        KnowledgePageActivity page = open(settings, R.id.row_knowledge, KnowledgePageActivity.class);
        // The list and the dialog come from the articles the App instance holds, and index 1 needs
        // at least two articles.
        List<Article> articles = App.getInstance().getArticles();
        ListView list = page.findViewById(R.id.lv_knowledge);
        assertEquals(articles.size(), list.getAdapter().getCount());
        assertEquals(articles.get(1).title, list.getAdapter().getItem(1));
        // Clicking a row shows an AlertDialog whose message is that article's content.
        shadowOf(list).performItemClick(1);
        assertEquals(articles.get(1).content, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void privacyPageShowsOfflineViewAndRetries() {
        openSettings();
        WebActivity web = open(settings, R.id.layout_privacy, WebActivity.class);
        // The main looper is idled so the work that loads the page has run before the loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(PrivacyPolicyDialog.privacyUrl, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The error goes straight to the WebView's client, as a failed host lookup would, and the
        // offline view appears.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PrivacyPolicyDialog.privacyUrl);
        View offline = web.findViewById(R.id.not_net);
        assertEquals(View.VISIBLE, offline.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A retry while the active network is disconnected leaves the offline view showing.
        web.findViewById(R.id.tv_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, the retry hides the offline view and gives the WebView a new
        // client.
        web.findViewById(R.id.tv_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(client != shadowOf(webView).getWebViewClient());
    }

    @Test
    public void feedbackRatingAndReset() {
        openSettings();
        settings.findViewById(R.id.row_feedback).performClick();
        // The feedback row starts an intent whose data has the checked prefix, and the rating row
        // opens the store page for the app's package.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString()
                .startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        settings.findViewById(R.id.row_praise).performClick();
        assertEquals("market://details?id=com.dramevik.xiaoshuang",
                shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.row_resetting).performClick();
        // Declining the reset starts nothing. The queue is already empty here because the two
        // earlier getNextStartedActivity calls consumed the feedback and rating intents.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.row_resetting).performClick();
        // Confirming starts LoadActivity. The looper is idled first so work the dialog posted has
        // run before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
