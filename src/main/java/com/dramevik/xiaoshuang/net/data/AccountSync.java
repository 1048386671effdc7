/*
 * Keeps the local bill records in step with the LeanCloud class named by ACCOUNT_CLASS_NAME for
 * the logged-in user. scheduleSync posts a job to one background thread; that job saves every
 * local record with saveAll, writes the returned objectIds back to local rows by time, then sends
 * the stored list of ids to delete. Downloads page through the server newest first, and each page
 * replaces the local rows that share a record's time. The last page is then passed to the caller's
 * callback. Ids to delete are kept in shared preferences until a batch delete succeeds.
 */
package com.dramevik.xiaoshuang.net.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;

import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.jizhang.AccountModel;
import com.dramevik.xiaoshuang.jizhang.AccountRepository;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import converter.AccountConverter;

import storage.LocalAccountStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AccountSync {
    private static final String ACCOUNT_CLASS_NAME = "PailuanqiAccount";
    /**
     * Jobs posted to this thread's handler run one at a time, off the caller's thread, so the
     * blocking saveAll, find and deleteAll calls below do not block the caller.
     */
    private static HandlerThread uploadThread = new HandlerThread("bill_upload_thread");
    private static Handler uploadHandler;
    private static int PAGE_SIZE = 1000; // 每次取最大条数
    private static int maxPages = 20; // 最大取多少页 20*1000=2W条账单
    /**
     * Preference key for a comma-separated list of server objectIds still to delete, each id
     * followed by a comma.
     */
    public static final String DELETE_IDS_KEY = "local_key_account_delete_objectids";

    static {
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }

    /**
     * Writes one fetched page into the local table; the query observer calls it before deciding
     * whether to fetch the next page.
     */
    public static void handleFetchedAccounts(List accounts) {
        saveRemoteAccounts(accounts);
    }
    public static int getPageSize() {
        return PAGE_SIZE;
    }
    public static int getMaxPages() {
        return maxPages;
    }
    public static void fetchAccounts(int page, Date from, FindCallback callback) {
        queryAccountPage(page, from, callback);
    }

    /**
     * 同步删除稍微复杂点：
     * 因为是待删除列表而不是待修改列表，所有要在一开始标记延时删除 否则如果在期间执行了同步 可能会同步回来
     * @param time 要删除账单的时间
     */
    public static void deleteAccountsByTime(String time) {
        // 用户还没登陆就不需要处理
        if (!UserSession.isLoggedIn()) {
            return;
        }

        List<AccountModel> models = DataSupport.where("time=?", time).find(AccountModel.class);
        // Ids from earlier failed deletes stay in the stored list, so new ids are appended and the
        // whole list is sent again.
        String objectIds = SpUtils.getString2(App.getInstance(), DELETE_IDS_KEY);
        if (objectIds == null) {
            objectIds = "";
        }
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                // Only rows already uploaded with an objectId need a server delete; rows that were
                // never uploaded add nothing.
                if (models.get(i).isUpload() && !TextUtils.isEmpty(models.get(i).getObjectId())) {
                    objectIds = objectIds + models.get(i).getObjectId() + ",";
                }
            }
        }
        // The list is saved before the network call, so a sync or a crash in between does not lose
        // pending ids; deleteRemoteAccounts clears it only after a successful delete.
        SpUtils.putString(App.getInstance(), DELETE_IDS_KEY, objectIds);
        // A trailing comma leaves no empty last element after split, but an empty stored string
        // gives one empty element, which the loop below skips.
        String[] ids = objectIds.split(",");
        List<LCObject> list = new ArrayList<>();
        // With more than 50 pending ids the list is already saved, but no delete is sent.
        if (ids.length > 50) {
            ToastUtil.showShortToast("发生错误：待删除账单超过50条，请联系QQ客服");
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            LCObject o = new LCObject(ACCOUNT_CLASS_NAME);
            if (!TextUtils.isEmpty(ids[i])) {
                o.setObjectId(ids[i]);
                list.add(o);
            }
        }
        uploadHandler.post(() -> deleteRemoteAccounts(list));
    }

    public static void fetchAllAccounts(FindCallback<LCObject> cb) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // Page 0 with a null date starts from the newest record.
        queryAccountPage(0, null, cb);
    }

    /**
     * Fetches one page of up to PAGE_SIZE of the user's records, newest first, created before from
     * when it is given. Each page is saved locally. A full page continues with its last row's
     * createdAt as the next bound, and the final page goes to callback. An error shows only a
     * toast and callback is not called.
     */
    private static void queryAccountPage(int page, Date from, FindCallback<LCObject> callback) {
        LCQuery<LCObject> query = new LCQuery<>(ACCOUNT_CLASS_NAME);
        query.whereEqualTo("user", UserSession.getUserId());
        query.orderByDescending(LCObject.KEY_CREATED_AT);
        if (from != null) {
            query.whereLessThan(LCObject.KEY_CREATED_AT, from);

        }
        query.limit(PAGE_SIZE);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<LCObject> lcObjects) {
                handleFetchedAccounts(lcObjects);
                // Paging starts at page 0 and continues while page <= maxPages, so with full pages
                // it reads pages 0 to 21, at most 22 pages of 1000 rows.
                if (lcObjects != null && lcObjects.size() == getPageSize() && page <= getMaxPages()) {
                    AccountSync.fetchAccounts(page + 1, lcObjects.get(lcObjects.size() - 1).getCreatedAt(), callback);
                } else {
                    callback.done(lcObjects, null);
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                ToastUtil.showShortToast("帐单同步失败：" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 注意本方法只在 SDK 收到服务器同步回来的时候调用。
     */
    private static void saveRemoteAccounts(List<LCObject> accounts) {
        // 先按时间删除本地同一条记录，再重新写入数据库
        if (accounts != null && accounts.size() > 0)  {
            // Records are matched by their time string: every local row with that time is deleted
            // before the converted record is inserted, so the server copy wins and one row per
            // time remains.
            for (int i = 0; i < accounts.size(); i ++) {
                AccountModel account = AccountConverter.toAccountModel(accounts.get(i));
                DataSupport.deleteAll(AccountModel.class, "time=?", account.getTime());
                AccountRepository.getInstance(App.getInstance()).insert(account);
            }

        }

    }

    /**
     * Pairs results by index: toupload.get(i) was built from accounts.get(i). When there is no
     * error and every objectId is set, each local row gets its id and upload flag and is written
     * by time. When an id is missing or the error code is 137, rows are looked up by time and the
     * method calls itself with no error; any other error only shows a toast.
     */
    private static void reconcileUploadResult(LCException e, List<AccountModel> accounts, ArrayList<LCObject> toupload) {
        boolean hasEmptyObjectId = false;
        for (int i = 0; i < toupload.size(); i++) {
            if (TextUtils.isEmpty(toupload.get(i).getObjectId())) {
                hasEmptyObjectId = true;
            }
        }
        if (e == null && !hasEmptyObjectId) {
            for (int i = 0; i < toupload.size(); i++) {
                accounts.get(i).setObjectId(toupload.get(i).getObjectId());
                accounts.get(i).setUpload(true);
                AccountRepository.getInstance(App.getInstance()).updateByTime(accounts.get(i), accounts.get(i).getTime());
            }
        } else {
            // 137: 服务器已有相同数据，按时间重新查回 objectId
            if (hasEmptyObjectId || e.getCode() == 137) {
                List<LCQuery<LCObject>> queries = new ArrayList<>();
                for (int i = 0; i < toupload.size(); i++) {
                    LCQuery<LCObject> query = new LCQuery<>(ACCOUNT_CLASS_NAME);
                    query.whereEqualTo("user", UserSession.getUserId());
                    query.whereEqualTo("time", accounts.get(i).getTime());
                    queries.add(query);
                }
                // One OR query covers all record times; find() blocks, and here it runs on the
                // upload thread.
                LCQuery mainQuery = LCQuery.or(queries);
                List<LCObject> queryResult = mainQuery.find();
                int found = 0;
                if (e == null && queryResult != null) {
                    // The rows come in the server's order, so each id goes to the record of the
                    // same time.
                    for (int j = 0; j < accounts.size(); j++) {
                        for (int i = 0; i < queryResult.size(); i++) {
                            if (accounts.get(j).getTime().equals(queryResult.get(i).getString("time"))) {
                                toupload.get(j).setObjectId(queryResult.get(i).getObjectId());
                                found++;
                                break;
                            }
                        }
                    }
                }
                // The method is re-entered with no exception (after an error, to query again), so
                // the ids found above go through the success path. If a record's row was not
                // found, nothing is marked and the next sync tries again.
                if (e != null || found == accounts.size()) {
                    reconcileUploadResult(null, accounts, toupload);
                }
            } else {
                ToastUtil.showShortToast("同步帐单出错：code = " + e.getCode() + " : " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the upload thread. The stored id list is cleared only after deleteAll returns; on
     * any exception it is kept for the next call.
     */
    private static void deleteRemoteAccounts(List deletes) {
        try {
            if (deletes.size() > 0) {
                LCObject.deleteAll(deletes);
                SpUtils.putString(App.getInstance(), DELETE_IDS_KEY, "");
            }
        } catch (LCException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload runs first. Then the pending delete list is sent through deleteAccountsByTime
     * with time "1", which also appends any uploaded local rows whose time is "1".
     */
    private static void syncLocalAccounts() {
        uploadLocalAccounts();
        deleteAccountsByTime("1");
    }

    /**
     * Removes from the server every local record that has an objectId, then clears the local ids, so
     * that a later upload sends the records again. This runs on the caller's thread and throws if
     * the batch delete fails.
     */
    public static void deleteAllAccounts() throws LCException {
        List<LCObject> deletes = new ArrayList<>();
        List<AccountModel> models = DataSupport.findAll(AccountModel.class);
        for (int i = 0; i < models.size(); i++) {
            if (!TextUtils.isEmpty(models.get(i).getObjectId())) {
                LCObject o = new LCObject(ACCOUNT_CLASS_NAME);
                o.setObjectId(models.get(i).getObjectId());
                o.put("delete", 1);
                deletes.add(o);
            }
        }
        LCObject.deleteAll(deletes);
        // Local rows are reset only after deleteAll returns; if it throws, their ids and upload
        // flags are unchanged.
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setObjectId("");
            models.get(i).setUpload(false);
            models.get(i).save();
        }
    }

    /**
     * Only posts the job; the caller returns at once and the sync runs later on the upload thread.
     */
    public static void scheduleSync() {
        // 用户还没登陆就不需要处理
        if (!UserSession.isLoggedIn()) {
            return;
        }

        uploadHandler.post(() -> syncLocalAccounts());
    }

    private static void uploadLocalAccounts() {
        // Every local record is sent each time: a record with an objectId updates its server row,
        // and any other record creates one.
        List<AccountModel> list = LocalAccountStore.getAll();
        if (list == null || list.size() == 0) {
            return;
        }

        // all is built in the same order as list, which reconcileUploadResult relies on to pair
        // each result with its record.
        ArrayList<LCObject> all = new ArrayList<>();
        for(int i = 0; i < list.size(); i++) {
            LCObject account = new LCObject(ACCOUNT_CLASS_NAME);
            account.put("time", list.get(i).getTime());
            account.put("type", list.get(i).getType());
            account.put("amount", list.get(i).getNum());
            account.put("user", UserSession.getUserId());
            if (!TextUtils.isEmpty(list.get(i).getObjectId())) {
                account.setObjectId(list.get(i).getObjectId());
            }
            all.add(account);
        }

        if (all.size() > 0) {
            LCException exception = null;
            try {
                LCObject.saveAll(all);
            } catch (LCException e) {
                e.printStackTrace();
                exception = e;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            reconcileUploadResult(exception, list, all);
        }
    }

}
