/*
 * Stores the period setting and the list of menstruation records on LeanCloud as one JSON string
 * in the content field of a per-user object. uploadMenstruation serializes the local setting and
 * records, saves them to the object whose id is kept in preferences, and stores the returned id.
 * downloadMenstruation reads the newest object and takes the cloud setting only when its start
 * date is earlier than the local one. It then merges the cloud records with local records that
 * start later and writes both back. The find, save and delete calls here block the calling thread.
 */
package com.dramevik.xiaoshuang.net.data;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.tool.YueJingSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MenstruationSync {
    private static final String MENST_CLASS_NAME = "PailuanqiMenstData";

    // 强制上传
    public static final String FORCE_UPDATE_KEY = "local_key_force_update_menstruation";
    // 与 LC 同步用的 objectId
    public static final String OBJECT_ID_KEY = "local_key_menstruation_object_id";

    /**
     * Start dates are parsed with this pattern before any comparison; a string in another form
     * throws ParseException.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * 合并月经数据
     * 以开始时间更后为主
     */
    private void mergeMenstruationTimes(List<MenstruationTime> list) throws ParseException {
        if (list == null || list.size() == 0) {
            return;
        }

        //取中的更后的开始时间
        List<MenstruationTime> times = DataSupport.findAll(MenstruationTime.class);
        // Finds the latest start date in the cloud list: starts on days 3, 10 and 7 of one month
        // leave time at day 10.
        String time = list.get(0).getStartTime();
        for (int i = 1; i < list.size(); i++) {
            Date latest = dateFormat.parse(time);
            Date start = dateFormat.parse(list.get(i).getStartTime());
            if (latest.getTime() < start.getTime()) {
                time = list.get(i).getStartTime();
            }
        }

        // 将本地开始时间更晚的数据添加进去
        for (int i = 0; i < times.size(); i++) {
            Date latest = dateFormat.parse(time);
            Date start = dateFormat.parse(times.get(i).getStartTime());
            if (latest.getTime() < start.getTime()) {
                list.add(times.get(i));
            }
        }

        // The local table is cleared here and refilled by the caller. If the later save fails, the
        // local rows are gone. Each row is deleted as an object, so a kept one is inserted again.
        for (int i = 0; i < times.size(); i++) {
            times.get(i).delete();
        }
    }
    /**
     * Forgets the stored object id and clears the force-upload flag.
     */
    public void clearMenstruationCache() {
        SpUtils.putString(App.getInstance(), OBJECT_ID_KEY, "");
        SpUtils.putBoolean(App.getInstance(), FORCE_UPDATE_KEY, false);

    }
    public void downloadMenstruation() {
        LCQuery<LCObject> query = new LCQuery<>(MENST_CLASS_NAME);
        query.whereEqualTo("user", UserSession.getUserId());
        query.orderByDescending(LCObject.KEY_CREATED_AT);
        // Only the most recently created object is read; any older objects the user has are
        // ignored.
        query.limit(1);
        List<LCObject> lcObjects = query.find();
        if (lcObjects.size() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(lcObjects.get(0).getString("content"));
                YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
                // 这样只用比较最新的更旧的情况 就可以做到 保持本地没来过的回到过去 保持未来的记录是云端的
                try {
                    Date localDate = new Date();
                    Date cloudDate = new Date();
                    // With no local setting, localDate stays the current time, so any cloud start
                    // date before now is taken.
                    if (setting == null) {
                        setting = new YueJingSetting();
                    } else {
                        localDate = dateFormat.parse(setting.getStartTime());
                    }
                    cloudDate = dateFormat.parse(jsonObject.optString("period_startTime"));
                    // If the local start is day 20 and the cloud start is day 5 of the same month,
                    // the cloud values replace the local ones; a cloud start of day 25 leaves the
                    // local setting as it is.
                    if (cloudDate.getTime() < localDate.getTime()) {
                        setting.setKey(jsonObject.getString("period_key"));
                        setting.setStartTime(jsonObject.getString("period_startTime"));
                        setting.setNum(jsonObject.getString("period_num"));
                        setting.setRe(jsonObject.getString("period_re"));
                    }
                } catch (ParseException e) {
                    // A date that is missing (uploaded with no setting) or fails to parse leaves the
                    // setting unchanged, and the record list is still restored.
                    e.printStackTrace();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                List<MenstruationTime> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    MenstruationTime menstruationTime = new MenstruationTime();
                    menstruationTime.setStartTime(object.getString("menst_startTime"));
                    menstruationTime.setCycle(object.getInt("menst_cycle"));
                    menstruationTime.setMenCount(object.getInt("menst_count"));
                    list.add(menstruationTime);
                }
                // Must run before saveAll: it deletes every local record and adds the kept ones to
                // list, so saveAll writes the merged set.
                mergeMenstruationTimes(list);
                // A new setting that took no cloud values is not saved empty.
                if (setting.getStartTime() != null) {
                    setting.save();
                }
                DataSupport.saveAll(list);
            } catch (JSONException e) {
                // Malformed JSON or a bad record date reaches the caller as an unchecked
                // exception.
                throw new RuntimeException(e);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }

        }

    }

    /**
     * Deletes up to 100 of the user's objects in one batch; any objects beyond the first 100 are
     * left on the server.
     */
    public void deleteRemoteMenstruation() throws LCException {
        LCQuery<LCObject> query = new LCQuery<>(MENST_CLASS_NAME);
        query.whereEqualTo("user", UserSession.getUserId());
        query.limit(100);
        List<LCObject> result = query.find();
        LCObject.deleteAll(result);

    }

    public void uploadMenstruation() {
        List<MenstruationTime> times = DataSupport.findAll(MenstruationTime.class);
        YueJingSetting jingSetting = DataSupport.findFirst(YueJingSetting.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // Without a local setting, the period fields are left out. A later download then keeps
            // the local setting as it is.
            if (jingSetting != null) {
                jsonObject.put("period_startTime", jingSetting.getStartTime());
                jsonObject.put("period_key", jingSetting.getKey());
                jsonObject.put("period_num", jingSetting.getNum());
                jsonObject.put("period_re", jingSetting.getRe());
            }
            JSONArray jsonArray = new JSONArray();
            if (times != null) {
                for (int i = 0; i < times.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("menst_startTime", times.get(i).getStartTime());
                    object.put("menst_cycle", times.get(i).getCycle());
                    object.put("menst_count", times.get(i).getMenCount());
                    jsonArray.put(object);
                }
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        LCObject object = new LCObject(MENST_CLASS_NAME);
        String objId = SpUtils.getString2(App.getInstance(), OBJECT_ID_KEY);
        // The stored id makes each save update the same server object; the id returned after save
        // is stored again.
        object.setObjectId(objId);
        object.put("user", UserSession.getUserId());
        object.put("content", jsonObject.toString());
        object.put("package", AppConfig.packageName);
        try {
            object.save();
            SpUtils.putString(App.getInstance(), OBJECT_ID_KEY, object.getObjectId());
            // Only a successful save clears the force flag; on failure it stays set and a toast is
            // shown.
            SpUtils.putBoolean(App.getInstance(), FORCE_UPDATE_KEY, false);
        } catch (Exception e) {
            ToastUtil.showShortToast("数据同步失败,请联系客服解决：" + e.getMessage());
            e.printStackTrace();
        }

    }
}
