/*
 * Tests the cloud backup, restore, delete and VIP purchase paths against the stub server set up by
 * CloudTestBase. Each test signs in with its own user id and seeds LitePal records. It then starts
 * a sync the way the tab does and uses await to poll until the server tables or local tables reach
 * the expected state. drain() is called mid-test where later checks need the background sync work
 * to have finished. The VIP tests go through the pay dialog and check the toast, the callback and
 * UserSession.isVip().
 */
package com.dramevik.xiaoshuang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.jizhang.AccountModel;
import com.dramevik.xiaoshuang.jizhang.AccountRepository;
import com.dramevik.xiaoshuang.net.data.AccountSync;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.pay.VipPayManager;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.List;

import cn.leancloud.LCObject;
import crypto.CipherUtil;

/**
 * The 我的 tab's services through the classes it calls: backup to and restore from the cloud stub
 * server (UserSession and the syncs), deleting the cloud data, and the VIP purchase (VipPayManager).
 */
@RunWith(RobolectricTestRunner.class)
public class MineServicesTest extends CloudTestBase {
    @Test
    public void backupSendsRecordsAndBillsAndDeletesRemovedBill() {
        signIn("u1");
        addLocalRecords("2024-03-01");
        AccountModel bill = addBill(1709251200000L);
        syncLikeTheTab();
        // The first sync uploads the period data, the notes and the bill; the test waits for both
        // the bill and the notes rows.
        await(() -> server.all("PailuanqiAccount").size() == 1 && server.all("PailuanqiUserNoteData").size() == 1);

        JsonObject menst = server.all("PailuanqiMenstData").get(0);
        assertEquals("u1", menst.get("user").getAsString());
        assertTrue(menst.get("content").getAsString().contains("2024-03-01"));
        // The notes content is base64 inside a JSON object. The decoded bytes do not contain the
        // temperature as plain text, but CipherUtil.decrypt of them does.
        byte[] notes = Base64.getDecoder().decode(server.all("PailuanqiUserNoteData").get(0)
                .getAsJsonObject("content").get("base64").getAsString());
        assertFalse(new String(notes).contains("36.6"));
        assertTrue(CipherUtil.decrypt(notes).contains("36.6"));
        assertEquals("" + bill.getTime(), server.all("PailuanqiAccount").get(0).get("time").getAsString());

        // A second bill one day later (a difference of 86,400,000 ms); scheduleSync alone uploads
        // it, and both local rows end with upload = 1.
        addBill(1709337600000L);
        AccountSync.scheduleSync();
        await(() -> server.all("PailuanqiAccount").size() == 2);
        await(() -> DataSupport.where("upload = 1").find(AccountModel.class).size() == 2);
        // Deleting a bill locally by its time also removes its server row, leaving one.
        AccountRepository.getInstance(RuntimeEnvironment.getApplication()).deleteByTime(bill.getTime());
        await(() -> server.all("PailuanqiAccount").size() == 1);
    }

    @Test
    public void signingInOnAFreshInstallRestoresTheRecords() {
        signIn("u2");
        addLocalRecords("2024-03-01");
        addBill(1709251200000L);
        syncLikeTheTab();
        await(() -> server.all("PailuanqiAccount").size() == 1 && server.all("PailuanqiUserNoteData").size() == 1);

        // Clearing the local tables and the default preferences file stands in for a fresh install
        // before signing in again as the same user.
        UserSession.deleteAllLocalData();
        RuntimeEnvironment.getApplication().getSharedPreferences("default_SharedPreferences", 0).edit().clear().commit();
        signIn("u2");
        syncLikeTheTab();
        await(() -> DataSupport.findAll(AccountModel.class).size() == 1);
        await(() -> DataSupport.findAll(TiWen.class).size() == 1);
        assertEquals("2024-03-01", DataSupport.findFirst(MenstruationTime.class).getStartTime());
        assertEquals("2024-03-01", DataSupport.findFirst(YueJingSetting.class).getStartTime());
        assertEquals(1, DataSupport.findAll(WaterML.class).size());
        assertEquals(-12.5f, DataSupport.findFirst(AccountModel.class).getNum(), 0.001);
    }

    /**
     * The second sync starts from local periods of January and April. It leaves exactly the March
     * period from the cloud and the local April one, with no duplicated water, AiAi or bill rows
     * and still one bill on the server.
     */
    @Test
    public void syncMergesPeriodsAndASecondSyncNeitherDuplicatesNorDeletes() throws Exception {
        signIn("u3");
        addLocalRecords("2024-03-01");
        addBill(1709251200000L);
        syncLikeTheTab();
        await(() -> DataSupport.where("upload = 1").find(AccountModel.class).size() == 1);
        DataSupport.deleteAll(MenstruationTime.class);
        addPeriod("2024-01-01");
        addPeriod("2024-04-01");

        syncLikeTheTab();
        await(() -> server.all("PailuanqiMenstData").get(0).get("content").getAsString().contains("2024-04-01"));
        drain();
        List<MenstruationTime> periods = DataSupport.order("starttime").find(MenstruationTime.class);
        assertEquals(2, periods.size());
        assertEquals("2024-03-01", periods.get(0).getStartTime());
        assertEquals("2024-04-01", periods.get(1).getStartTime());
        assertEquals(1, DataSupport.findAll(WaterML.class).size());
        assertEquals(1, DataSupport.findAll(AiAi.class).size());
        assertEquals(1, DataSupport.findAll(AccountModel.class).size());
        assertEquals(1, server.all("PailuanqiAccount").size());
    }

    @Test
    public void deletingTheCloudDataThenSyncingAgainThenTheLocalData() throws Exception {
        signIn("u4");
        addLocalRecords("2024-03-01");
        addBill(1709251200000L);
        syncLikeTheTab();
        await(() -> DataSupport.where("upload = 1").find(AccountModel.class).size() == 1
                && server.all("PailuanqiUserNoteData").size() == 1);
        boolean[] done = {false};
        // onError does nothing, so a failure shows only as the await timing out.
        UserSession.deleteAccountData(new UserSession.ResultCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        await(() -> done[0]);
        // Deleting cloud data empties all three tables and signs the user out; signing in and
        // syncing again uploads the bill anew.
        assertTrue(server.all("PailuanqiMenstData").isEmpty());
        assertTrue(server.all("PailuanqiUserNoteData").isEmpty());
        assertTrue(server.all("PailuanqiAccount").isEmpty());
        assertFalse(UserSession.isLoggedIn());
        signIn("u4");
        syncLikeTheTab();
        await(() -> server.all("PailuanqiAccount").size() == 1);
        drain();

        // deleteAllLocalData empties the period, temperature and bill tables.
        UserSession.deleteAllLocalData();
        assertTrue(DataSupport.findAll(MenstruationTime.class).isEmpty());
        assertTrue(DataSupport.findAll(TiWen.class).isEmpty());
        assertTrue(DataSupport.findAll(AccountModel.class).isEmpty());
    }

    @Test
    public void periodsUploadedWithoutASettingAreRestored() {
        // Only a period is uploaded, with no cycle setting. The restore brings the period back and
        // creates no YueJingSetting.
        signIn("u5");
        addPeriod("2024-03-01");
        syncLikeTheTab();
        await(() -> server.all("PailuanqiMenstData").size() == 1);
        DataSupport.deleteAll(MenstruationTime.class);
        syncLikeTheTab();
        await(() -> DataSupport.findAll(MenstruationTime.class).size() == 1);
        assertNull(DataSupport.findFirst(YueJingSetting.class));
    }

    /** A bill the server already holds (an upload whose answer was lost) is refused with 137. */
    @Test
    public void uploadFindsTheIdsOfBillsTheServerAlreadyHolds() throws Exception {
        signIn("u6");
        addBill(1709251200000L);
        // The second bill already has a server row with the same time and user, written directly;
        // after the sync, each server row's objectId equals that of the local bill with the same
        // time.
        saveOnServer(addBill(1709337600000L));
        AccountSync.scheduleSync();
        await(() -> DataSupport.where("upload = 1").find(AccountModel.class).size() == 2);
        for (JsonObject row : server.all("PailuanqiAccount")) {
            assertEquals(row.get("objectId").getAsString(), DataSupport.where("time = ?",
                    row.get("time").getAsString()).findFirst(AccountModel.class).getObjectId());
        }

        // More bills than one query answers (100): the ids not found wait for the next sync.
        for (int i = 1; i < 100; i++) {
            // The 99 bills plus the one saved on the server make 100 new local bills. The server
            // goes from 3 rows to 102, so the pre-saved bill is not uploaded twice.
            addBill(1709424000000L + i);
        }
        saveOnServer(addBill(1709424000000L));
        AccountSync.scheduleSync();
        await(() -> server.all("PailuanqiAccount").size() == 102);
        drain();
    }

    /**
     * Writes a server row with the bill's time and the current user through the SDK, subscribing
     * to start the save, and waits until the server holds one more row.
     */
    private void saveOnServer(AccountModel bill) {
        int count = server.all("PailuanqiAccount").size();
        LCObject row = new LCObject("PailuanqiAccount");
        row.put("time", bill.getTime());
        row.put("user", UserSession.getUserId());
        row.saveInBackground().subscribe();
        await(() -> server.all("PailuanqiAccount").size() == count + 1);
    }

    private void syncLikeTheTab() {
        // Passes the menstruation sync and the bill sync as the two actions the session runs when
        // a user is signed in.
        UserSession.syncWhenLoggedIn(() -> UserSession.syncMenstruation(true, 0, null), AccountSync::scheduleSync);
    }

    /**
     * Seeds one setting, one period, and one temperature, water and AiAi row each, all dated
     * within the same days.
     */
    private static void addLocalRecords(String periodStart) {
        YueJingSetting setting = new YueJingSetting();
        setting.setKey("3");
        setting.setStartTime(periodStart);
        setting.setNum("5");
        setting.setRe("28");
        setting.save();
        addPeriod(periodStart);
        TiWen tiWen = new TiWen();
        tiWen.setTime("2024-03-02");
        tiWen.setValue("36.6");
        tiWen.save();
        WaterML water = new WaterML();
        water.setPickTime("2024-03-02");
        water.setCreateTime("08:00");
        water.setMl(200);
        water.save();
        AiAi love = new AiAi();
        love.setTime("2024-03-02");
        love.setContent("[{\"cuoshi\":\"安全套\"}]");
        love.save();
    }

    private static void addPeriod(String start) {
        MenstruationTime period = new MenstruationTime();
        period.setStartTime(start);
        period.setCycle(5);
        period.setMenCount(28);
        period.save();
    }

    private static AccountModel addBill(long time) {
        // Every bill shares the date, the amount −12.5 and the type text; only the time differs,
        // so tests find bills by time.
        AccountModel bill = new AccountModel(2024, 3, 1, -12.5f, "类型：餐饮  备注：午饭", "" + time);
        bill.save();
        return bill;
    }

    @Test
    public void unpaidOrderShowsTheFailureAndLeavesVipOff() {
        boolean[] done = {false};
        // Without a VIP record on the server, the payment fails. The failure toast shows, the
        // dialog is closed, VIP stays off, the callback never runs, and no VIP row is written.
        payFromDialog(() -> done[0] = true);
        await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserSession.isVip());
        assertFalse(done[0]);
        assertTrue(server.all("QiyinVipModel").isEmpty());
    }

    @Test
    public void vipRecordOnTheServerTurnsVipOnWithoutPaying() {
        // A VIP record with this user_id already on the server makes the dialog report success
        // without paying: the callback runs, VIP turns on, and the welcome toast shows.
        LCObject vip = new LCObject("QiyinVipModel");
        vip.put("user_id", "local_user_1");
        vip.put("vip_content", "vip_1");
        vip.saveInBackground().subscribe();
        await(() -> server.all("QiyinVipModel").size() == 1);
        boolean[] done = {false};
        payFromDialog(() -> done[0] = true);
        await(() -> done[0]);
        assertTrue(UserSession.isVip());
        assertEquals("欢迎回来，尊敬的特权用户", ShadowToast.getTextOfLatestToast());
    }

    private static void payFromDialog(Runnable paySuccess) {
        // Shows the pay dialog over a bare activity, clicks tv_ok, and expects the dialog to close
        // at once.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VipPayManager.showPayDialog(activity, paySuccess);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(payDialog.isShowing());
    }
}
