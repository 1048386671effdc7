/*
 * Keeps the login state, user id and VIP flag in preferences, and sends the cloud sync and delete
 * work onto one background HandlerThread. syncWhenLoggedIn downloads menstruation and note data,
 * checks VIP status and fetches bills. syncMenstruation uploads everything when a persisted force
 * flag is set, and deleteAccountData removes cloud data and then logs out. These three post to the
 * same Handler, so their work runs one task at a time in posting order. The two sync objects
 * created here are shared by all of these calls.
 */
package com.dramevik.xiaoshuang.net.data;

import android.os.Handler;
import android.os.HandlerThread;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FindCallback;

import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.jizhang.AccountModel;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.GreenAndRedHeartTime;
import com.dramevik.xiaoshuang.tool.LiuLiang;
import com.dramevik.xiaoshuang.tool.TengTong;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.YanSe;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class UserSession {
        public final static String USER_NAME_KEY = "local_key_user_name";
        public final static String USER_ID_KEY = "local_key_user_id";
        public final static String ICON_URL_KEY = "local_key_user_icon_url";
        public final static String LOGIN_STATUS_KEY = "local_key_user_login_status";
        public final static String VIP_KEY = "local_key_vip";
        private static MenstruationSync menstruationSync;
        private static OtherDataSync noteSync;

        /**
         * The thread must be started before the Handler is built, because getLooper returns null
         * for a thread that has not started. The static blocks run in text order, which keeps that
         * sequence.
         */
        private static HandlerThread uploadThread = new HandlerThread(" upload_thread");
        static {
                uploadThread.start();
        }
        private static Handler handler = new Handler(uploadThread.getLooper());
        static {
                menstruationSync = new MenstruationSync();
                noteSync = new OtherDataSync();
        }

        //====================== 缓存相关方法 ========================
        public static void deleteAllLocalData() {
                // Wipes every listed LitePal table on the calling thread; login flags and other
                // preferences are left untouched.
                DataSupport.deleteAll(Zhengzhuang.class);
                DataSupport.deleteAll(AccountModel.class);
                DataSupport.deleteAll(MenstruationTime.class);
                DataSupport.deleteAll(WaterML.class);
                DataSupport.deleteAll(XinQing.class);
                DataSupport.deleteAll(TengTong.class);
                DataSupport.deleteAll(LiuLiang.class);
                DataSupport.deleteAll(YanSe.class);
                DataSupport.deleteAll(TiZhong.class);
                DataSupport.deleteAll(TiWen.class);
                DataSupport.deleteAll(AiAi.class);
                DataSupport.deleteAll(GreenAndRedHeartTime.class);
                DataSupport.deleteAll(YueJingSetting.class);
        }

        //====================== 登录后同步(全量同步) ========================
        public static void syncWhenLoggedIn(Runnable beforeBillFetch, Runnable afterBillFetch) {
                // Does nothing for logged-out users. Otherwise the work runs on the upload thread,
                // so this method returns at once.
                if (!isLoggedIn()) {
                        return;
                }
                handler.post(() -> performSync(beforeBillFetch, afterBillFetch));
        }
        /**
         * 查询网络时,更新vip
         */
        private static void performSync(Runnable beforeBillFetch, Runnable afterBillFetch) {
                // Downloads and the VIP check run before beforeBillFetch on the upload thread.
                // afterBillFetch runs from the bill query callback whether or not that query
                // reported an error.
                menstruationSync.downloadMenstruation();
                noteSync.downloadFromCloud();
                VipChecker.checkVipStatus();
                if (beforeBillFetch!=null){
                        beforeBillFetch.run();
                }
                //获取账单数据
                AccountSync.fetchAllAccounts(new FindCallback<LCObject>() {
                        @Override
                        public void done(List<LCObject> list, LCException e) {
                                if (afterBillFetch != null) {
                                        afterBillFetch.run();
                                }
                        }
                });
        }

        //====================== 删除账户数据 ========================
        public interface ResultCallback {
                void success();
                void onError(Exception e);
        }

        /**
         * callback must be non-null, and it is invoked on the upload thread, not on the caller's
         * thread.
         */
        public static void deleteAccountData(ResultCallback callback) {
                handler.post(() -> deleteAllData(callback));
        }
        private static void deleteAllData(ResultCallback callback) {
                // Steps run in order and stop at the first LCException. On failure the later
                // deletions are skipped and the user stays logged in; success is reported only
                // after login state is cleared.
                try {
                        menstruationSync.deleteRemoteMenstruation();
                        noteSync.deleteCloudData();
                        AccountSync.deleteAllAccounts();
                        clearLoginState();
                        callback.success();
                } catch (LCException e) {
                        e.printStackTrace();
                        callback.onError(e);
                }
        }

        //====================== 上传全部数据 ========================
        private static void uploadAll(Runnable lcQueryShangChuanQuanBu) {
                // Menstruation data is uploaded before notes, and the callback runs afterwards
                // even when noteSync reported a failed save through a toast.
                menstruationSync.uploadMenstruation();
                noteSync.uploadToCloud();
                if (lcQueryShangChuanQuanBu != null) {
                        lcQueryShangChuanQuanBu.run();
                }
        }

        //用户信息====================== ========================
        public static String getUserId() {
                // Falls back to "default" when no id is stored, so cloud queries made before login
                // use that literal as the user value.
                return SpUtils.getStringWithDefault(App.getInstance(), USER_ID_KEY, "default");
        }
        public static String getUserName() {
                return SpUtils.getString2(App.getInstance(), USER_NAME_KEY);
        }
        public static String getIconUrl() {
                return SpUtils.getString2(App.getInstance(), ICON_URL_KEY);
        }
        public static void saveLoginInfo(Map<String, String> map) {
                // Expects the keys iconurl, name and uid in the map; the login flag is set last.
                SpUtils.putString(App.getInstance(), ICON_URL_KEY, map.get("iconurl"));
                SpUtils.putString(App.getInstance(), USER_NAME_KEY, map.get("name"));
                SpUtils.putString(App.getInstance(), USER_ID_KEY, map.get("uid"));
                SpUtils.putBoolean(App.getInstance(), LOGIN_STATUS_KEY, true);
        }
        public static void clearLoginState() {
                // Resets only the login flag and the sync state; the stored name, id and icon
                // remain.
                SpUtils.putBoolean(App.getInstance(), LOGIN_STATUS_KEY, false);
                menstruationSync.clearMenstruationCache();
                noteSync.resetSyncFlags();
        }
        public static boolean isLoggedIn() {
                return SpUtils.getBoolean2(App.getInstance(), LOGIN_STATUS_KEY);
        }
        public static boolean isVip() {
                return SpUtils.getBoolean2(App.getInstance(), VIP_KEY);
        }
        public static void setVip(boolean isVip) {
                SpUtils.putBoolean(App.getInstance(), VIP_KEY, isVip);
        }


        //====================== 经期数据相关方法 ========================
        public static void syncMenstruation(boolean forceUpdate, int id, Runnable lcQueryShangChuanJingqi) {
                if (!isLoggedIn()) {
                        return;
                }
                if (forceUpdate) {
                        SpUtils.putBoolean(App.getInstance(), MenstruationSync.FORCE_UPDATE_KEY, true);
                }
                // The flag is persisted, so a true value left by an earlier call triggers an
                // upload even when forceUpdate is false; this method never clears it.
                if (SpUtils.getBoolean2(App.getInstance(), MenstruationSync.FORCE_UPDATE_KEY)){
                        handler.post(() -> uploadAll(lcQueryShangChuanJingqi));
                }
        }
}
