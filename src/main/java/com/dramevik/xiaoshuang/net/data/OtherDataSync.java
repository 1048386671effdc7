/*
 * Converts the user's locally stored daily records to and from one JSON array kept per user in a
 * cloud table. uploadToCloud calls loadLocalData to group every LitePal row by its date string
 * into dayMap, turns each DayRecord into a JSON object, passes the array text through
 * CipherUtil.encrypt and saves it under the object id remembered in preferences. downloadFromCloud
 * reads the user's newest cloud record, decodes it with CipherUtil.decrypt and inserts only values
 * whose date has no local row yet. It then rebuilds the green and red heart date lists from all
 * AiAi rows. deleteCloudData and resetSyncFlags clear the cloud records and the local sync state.
 */
package com.dramevik.xiaoshuang.net.data;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.bean.AiaiModel;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.GreenAndRedHeartTime;
import com.dramevik.xiaoshuang.tool.LiuLiang;
import com.dramevik.xiaoshuang.tool.TengTong;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.YanSe;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import crypto.CipherUtil;
import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 其他数据同步
 */
public class OtherDataSync {
        /**
         * Cloud class name shared by the download, delete and upload queries, so all three work on
         * the same set of records.
         */
        private static final String NOTE_TABLE = "PailuanqiUserNoteData";

        /**
         * Preference key for a flag that uploadToCloud sets to false after a successful save and
         * resetSyncFlags also clears.
         */
        public final static String FORCE_UPDATE_KEY = "local_key_force_update_other_data";
        /**
         * Preference key holding the id of the cloud object last saved by uploadToCloud; it is
         * written after each successful save and emptied by resetSyncFlags.
         */
        public final static String OBJECT_ID_KEY = "local_key_other_data_object_id";
        /**
         * Per-day aggregation built by loadLocalData and read by uploadToCloud, keyed by the date
         * string each row carries (time, pickTime or dateString).
         */
        private HashMap<String, DayRecord> dayMap = new HashMap<>();
        /**
         * Reads all rows of the nine LitePal tables and folds them into dayMap, creating a
         * DayRecord the first time a date string is seen.
         */
        private void loadLocalData() throws JSONException {
                // Clearing first means each upload reflects only the current tables, with no days
                // left over from an earlier call on the same instance.
                dayMap.clear();
                List<AiAi> aiAiList = DataSupport.findAll(AiAi.class);
                List<WaterML> waterMLList = DataSupport.findAll(WaterML.class);
                List<XinQing> xinQingList = DataSupport.findAll(XinQing.class);
                List<TiWen> tiWenList = DataSupport.findAll(TiWen.class);
                List<TiZhong> tiZhongList = DataSupport.findAll(TiZhong.class);
                List<TengTong> tengTongList = DataSupport.findAll(TengTong.class);
                List<LiuLiang> liuLiangList = DataSupport.findAll(LiuLiang.class);
                List<YanSe> yanSeList = DataSupport.findAll(YanSe.class);
                List<Zhengzhuang> zhengZhuangList = DataSupport.findAll(Zhengzhuang.class);
                JSONArray jsonArray = null;
                DayRecord dayRecord = null;
                // Love rows accumulate: each row's content is appended as one string element to
                // the day's JSON array text, which is re-parsed and re-serialised per row.
                // Example: two rows with the same time and contents c1 and c2 give love =
                // ["c1","c2"].
                for (int i = 0; i < aiAiList.size(); i++) {
                        dayRecord = dayMap.get(aiAiList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(aiAiList.get(i).getTime(), dayRecord);
                        }
                        jsonArray = TextUtils.isEmpty(dayRecord.love) ? new JSONArray() : new JSONArray(dayRecord.love);
                        jsonArray.put(aiAiList.get(i).getContent());
                        dayRecord.love = jsonArray.toString();
                }
                // Water rows are grouped by pickTime, and each becomes an object with createTime
                // and ml; one row with ml 250 adds {"createTime":...,"ml":250}. downloadFromCloud
                // reads back exactly these two keys.
                for (int i = 0; i < waterMLList.size(); i++) {
                        dayRecord = dayMap.get(waterMLList.get(i).getPickTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(waterMLList.get(i).getPickTime(), dayRecord);
                        }
                        jsonArray = TextUtils.isEmpty(dayRecord.water) ? new JSONArray() : new JSONArray(dayRecord.water);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("createTime",waterMLList.get(i).getCreateTime());
                        jsonObject.put("ml",waterMLList.get(i).getMl());
                        jsonArray.put(jsonObject );
                        dayRecord.water = jsonArray.toString();
                }
                // From here on each field holds a single value, so when several rows share a date
                // the one that findAll returns last overwrites the others.
                for (int i = 0; i < xinQingList.size(); i++) {
                        dayRecord = dayMap.get(xinQingList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(xinQingList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.mood = xinQingList.get(i).getIndex();
                }
                for (int i = 0; i < tiWenList.size(); i++) {
                        dayRecord = dayMap.get(tiWenList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(tiWenList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.temperature = tiWenList.get(i).getValue();
                }
                for (int i = 0; i < tiZhongList.size(); i++) {
                        dayRecord = dayMap.get(tiZhongList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(tiZhongList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.weight = tiZhongList.get(i).getWeight();
                }
                for (int i = 0; i < tengTongList.size(); i++) {
                        dayRecord = dayMap.get(tengTongList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(tengTongList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.pain = tengTongList.get(i).getIndex();
                }
                for (int i = 0; i < liuLiangList.size(); i++) {
                        dayRecord = dayMap.get(liuLiangList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(liuLiangList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.flow = liuLiangList.get(i).getIndex();
                }
                for (int i = 0; i < yanSeList.size(); i++) {
                        dayRecord = dayMap.get(yanSeList.get(i).getTime());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(yanSeList.get(i).getTime(), dayRecord);
                        }
                        dayRecord.color = yanSeList.get(i).getIndex();
                }
                // Symptom rows are keyed by dateString rather than time, but they land in the same
                // map, so they merge with other rows whose date string is equal.
                for (int i = 0; i < zhengZhuangList.size(); i++) {
                        dayRecord = dayMap.get(zhengZhuangList.get(i).getDateString());
                        if (dayRecord == null) {
                                dayRecord = new DayRecord();
                                dayMap.put(zhengZhuangList.get(i).getDateString(), dayRecord);
                        }
                        dayRecord.symptom =zhengZhuangList.get(i).getContent();
                }
        }
        /**
         * Holds one day's values as strings. love and water hold JSON array text and start as
         * null, while the other fields start empty; downloadFromCloud skips empty values, so a
         * field that was never filled never creates a local row.
         */
        public class DayRecord {
                public String time;
                public String love;
                public String water;
                public String mood = "";
                public String pain = "";
                public String flow = "";
                public String color = "";
                public String symptom = "";
                public String temperature = "";
                public String weight = "";

                /**
                 * Private constructor, so records are created only inside OtherDataSync, in
                 * loadLocalData.
                 */
                private DayRecord() {}
        }
        /**
         * Clears both preference values, so the next uploadToCloud no longer attaches the
         * previously saved object id and the force flag reads false.
         */
        public void resetSyncFlags() {
                SpUtils.putBoolean(App.getInstance(), FORCE_UPDATE_KEY, false);
                SpUtils.putString(App.getInstance(), OBJECT_ID_KEY, "");
        }

        /**
         * Restores cloud data into the local tables. The query runs synchronously on the calling
         * thread, so this belongs on a worker thread. It returns without any local change when the
         * user has no cloud record.
         */
        public void downloadFromCloud() {
                LCQuery<LCObject> lcQuery = new LCQuery<>(NOTE_TABLE);
                lcQuery.whereEqualTo("user", UserSession.getUserId());
                // Only the newest record by createdAt is read; older records for the same user are
                // ignored.
                lcQuery.orderByDescending("createdAt");
                lcQuery.limit(1);
                List<LCObject> lcObjects = lcQuery.find();
                if (lcObjects.size() == 0) {
                        return;
                }
                try {
                        // The content bytes go through CipherUtil.decrypt and must yield the JSON
                        // array text written by uploadToCloud. A malformed result throws
                        // JSONException, which is rethrown as RuntimeException.
                        JSONArray jsonArray = new JSONArray( CipherUtil.decrypt(lcObjects.get(0).getBytes("content")));
                        JSONObject jsonObject = null;
                        JSONArray tempArray = null;
                        String time;
                        for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                time = jsonObject.getString("time");
                                // Each single-value field is inserted only when it is present,
                                // non-empty and no local row exists for that date. Local data
                                // therefore always wins over cloud data, and repeating the
                                // download adds no duplicates.
                                if (jsonObject.has("flow") && !TextUtils.isEmpty(jsonObject.getString("flow")) && DataSupport.where("time = ?", time).findFirst(LiuLiang.class) == null) {
                                        LiuLiang liuLiang = new LiuLiang();
                                        liuLiang.setTime(time);
                                        liuLiang.setIndex(jsonObject.getString("flow"));
                                        liuLiang.save();
                                }
                                if (jsonObject.has("mood") && !TextUtils.isEmpty(jsonObject.getString("mood"))&& DataSupport.where("time = ?", time).findFirst(XinQing.class) == null) {
                                        XinQing xinQing = new XinQing();
                                        xinQing.setTime(time);
                                        xinQing.setIndex(jsonObject.getString("mood"));
                                        xinQing.save();
                                }
                                if (jsonObject.has("color") && !TextUtils.isEmpty(jsonObject.getString("color"))&& DataSupport.where("time = ?", time).findFirst(YanSe.class) == null) {
                                        YanSe yanSe = new YanSe();
                                        yanSe.setTime(time);
                                        yanSe.setIndex(jsonObject.getString("color"));
                                        yanSe.save();
                                }
                                if (jsonObject.has("pain") && !TextUtils.isEmpty(jsonObject.getString("pain"))&& DataSupport.where("time = ?", time).findFirst(TengTong.class) == null) {
                                        TengTong tengTong = new TengTong();
                                        tengTong.setTime(time);
                                        tengTong.setIndex(jsonObject.getString("pain"));
                                        tengTong.save();
                                }
                                // Symptom rows are matched on dateString, the same column
                                // loadLocalData groups them by.
                                if (jsonObject.has("symptom") && !TextUtils.isEmpty(jsonObject.getString("symptom"))&& DataSupport.where("dateString = ?", time).findFirst(Zhengzhuang.class) == null) {
                                        Zhengzhuang zhengzhuang = new Zhengzhuang();
                                        zhengzhuang.setDateString(time);
                                        zhengzhuang.setContent(jsonObject.getString("symptom"));
                                        zhengzhuang.save();
                                }
                                if (jsonObject.has("tiwen") && !TextUtils.isEmpty(jsonObject.getString("tiwen"))&& DataSupport.where("time = ?", time).findFirst(TiWen.class) == null) {
                                        TiWen tiWen = new TiWen();
                                        tiWen.setTime(time);
                                        tiWen.setValue(jsonObject.getString("tiwen"));
                                        tiWen.save();
                                }
                                if (jsonObject.has("tizhong") && !TextUtils.isEmpty(jsonObject.getString("tizhong"))&& DataSupport.where("time = ?", time).findFirst(TiZhong.class) == null) {
                                        TiZhong tiZhong = new TiZhong();
                                        tiZhong.setTime(time);
                                        tiZhong.setWeight(jsonObject.getString("tizhong"));
                                        tiZhong.save();
                                }
                                //添加love
                                if (jsonObject.has("love") && !TextUtils.isEmpty(jsonObject.getString("love")) && DataSupport.where("time = ?", time).findFirst(AiAi.class) == null) {
                                        tempArray = new JSONArray(jsonObject.getString("love"));
                                        AiAi aiAi;
                                        for (int j = 0; j < tempArray.length(); j++) {
                                                aiAi = new AiAi();
                                                aiAi.setTime(time);
                                                aiAi.setContent(tempArray.getString(j));
                                                aiAi.save();
                                        }
                                }
                                //添加喝水
                                if (jsonObject.has("water") && !TextUtils.isEmpty(jsonObject.getString("water")) && DataSupport.where("pickTime = ?", time).findFirst(WaterML.class) == null) {
                                        tempArray = new JSONArray(jsonObject.getString("water"));
                                        WaterML waterML;
                                        for (int j = 0; j < tempArray.length(); j++) {
                                                JSONObject waterJson = tempArray.getJSONObject(j);
                                                waterML = new WaterML();
                                                waterML.setPickTime(time);
                                                waterML.setCreateTime(waterJson.getString("createTime"));
                                                waterML.setMl(waterJson.getInt("ml"));
                                                waterML.save();
                                        }
                                }
                        }

                        //获取做过爱的数据
                        List<AiAi> aiAiList = DataSupport.findAll(AiAi.class);
                        //统计各个数据
                        List<String> greenHeartList = new ArrayList<String>();
                        List<String> redHeartList = new ArrayList<String>();
                        //首先清空保存的
                        DataSupport.deleteAll(GreenAndRedHeartTime.class);
                        //保存的内容
                        GreenAndRedHeartTime greenAndRedHeartTime = new GreenAndRedHeartTime();
                        if (aiAiList != null) {
                                for (int i = 0; i < aiAiList.size(); i++) {
                                        String loveJson = aiAiList.get(i) == null ? null : aiAiList.get(i).getContent();
                                        Gson gson = new Gson();
                                        if (loveJson != null) {
                                                // Each AiAi content is parsed with Gson as a list of
                                                // AiaiModel, so content must be JSON array text.
                                                // Gson signals a mismatch with its own unchecked
                                                // exception, which the JSONException catch below
                                                // does not handle.
                                                List<AiaiModel> aiaiListGson = gson.fromJson(loveJson, new TypeToken<List<AiaiModel>>() {
                                                }.getType());
                                                for (int ii = 0; ii < aiaiListGson.size(); ii++) {
                                                        AiaiModel aiaiListGsonModel = aiaiListGson.get(ii);
                                                        String dateTime = aiAiList.get(i).getTime();
                                                        //都先移除
                                                        if (greenHeartList.size() > 0 && greenHeartList.contains(dateTime)) {
                                                                greenHeartList.remove(dateTime);
                                                        }
                                                        if (redHeartList.size() > 0 && redHeartList.contains(dateTime)) {
                                                                redHeartList.remove(dateTime);
                                                        }
                                                        // The two tests are independent, so a single measure
                                                        // can put a date in both lists.
                                                        if (aiaiListGsonModel.getCuoshi().contains("安全套")||aiaiListGsonModel.getCuoshi().contains("避孕")) {
                                                                greenHeartList.add(dateTime);
                                                        }
                                                        if (aiaiListGsonModel.getCuoshi().contains("无安全")) {
                                                                redHeartList.add(dateTime);
                                                        }
                                                }
                                        }
                                }
                        }
                        //绿色心的值
                        greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenHeartList));
                        //红色心的值
                        greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redHeartList));
                        // Both lists are stored as Gson JSON arrays of date strings, for example
                        // ["d1","d2"], in one new row.
                        greenAndRedHeartTime.save();
                } catch ( JSONException e) {
                        throw new RuntimeException(e);
                }
        }
        /**
         * Deletes the user's records in the cloud table. At most 100 are fetched, so only that
         * many are removed per call. Failures surface as LCException to the caller.
         */
        public void deleteCloudData() throws LCException {
                LCQuery<LCObject> query = new LCQuery<>(NOTE_TABLE);
                query.whereEqualTo("user", UserSession.getUserId());
                query.limit(100);
                List<LCObject> lcObjects = query.find();
                LCObject.deleteAll(lcObjects);
        }
        /**
         * Serialises all local records into one cloud object. JSON errors become RuntimeException
         * before any network call. A failed save is shown in a toast and leaves both preference
         * values unchanged.
         */
        public void uploadToCloud() {
                JSONArray jsonArray = new JSONArray();
                LCObject lcObject;
                try {
                        loadLocalData();
                        JSONObject jsonObject;
                        // dayMap is a HashMap, so the order of days in the uploaded array is
                        // unspecified; downloadFromCloud handles each element on its own and does
                        // not depend on that order.
                        for (String day : dayMap.keySet()) {
                                DayRecord record = dayMap.get(day);
                                jsonObject = new JSONObject();
                                jsonObject.put("time", day);
                                // Android's JSONObject.put removes the key when the value is null,
                                // so days without love or water rows are uploaded without those
                                // keys, and the has() checks on download skip them.
                                jsonObject.put("love", record.love);
                                jsonObject.put("water", record.water);
                                jsonObject.put("flow", record.flow);
                                jsonObject.put("mood", record.mood);
                                jsonObject.put("color", record.color);
                                jsonObject.put("pain", record.pain);
                                jsonObject.put("symptom", record.symptom);
                                jsonObject.put("tiwen", record.temperature);
                                jsonObject.put("tizhong", record.weight);
                                jsonArray.put(jsonObject);
                        }
                        lcObject = new LCObject(NOTE_TABLE);
                        // Reusing the saved object id ties each upload to the object stored by the
                        // previous successful upload; after resetSyncFlags the id is empty.
                        lcObject.setObjectId(SpUtils.getString2(App.getInstance(), OBJECT_ID_KEY));
                        lcObject.put("user", UserSession.getUserId());
                        lcObject.put("content", CipherUtil.encrypt(jsonArray.toString()));
                        // The package name is stored alongside user and content, but no query in
                        // this class filters on it.
                        lcObject.put("package", AppConfig.packageName);
                } catch (JSONException e) {
                        throw new RuntimeException(e);
                }
                try {
                        lcObject.save();
                        // The new object id is remembered and the force flag cleared only after a
                        // successful save.
                        SpUtils.putString(App.getInstance(), OBJECT_ID_KEY, lcObject.getObjectId());
                        SpUtils.putBoolean(App.getInstance(), FORCE_UPDATE_KEY, false);
                }catch (Exception e) {
                        ToastUtil.showShortToast("数据同步失败,请联系客服解决：" + e.getMessage());
                        e.printStackTrace();
                }
        }
}
