/*
 * Shows a monthly statistics screen: line charts of weight, temperature and daily water total,
 * plus tables of mood entries and the records whose content is a JSON list. The shared year and
 * month strings pick the month; loadChartData reads them to query the database for each day of
 * that month, fills the three charts and refills xinQings and aiaiModels. The header label opens a
 * dialog whose pickers rewrite year and month, and its confirm button moves calendar to that month
 * and reloads. Both adapters read the shared lists, with row 0 used as a column header.
 */
package com.dramevik.xiaoshuang.activty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.bean.AiaiModel;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.jizhang.PickerView;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.view.MaxListView;
import com.dramevik.xiaoshuang.view.chatview.SuitLines;
import com.dramevik.xiaoshuang.view.chatview.TwSuitLines;
import com.dramevik.xiaoshuang.view.chatview.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StatisticalChatActivity extends BaseActivity {

    /**
     * Holds the month shown in the header; kept on day 1 once a month is confirmed, and used to
     * seed the picker dialog.
     */
    private Calendar calendar;
    /**
     * Year and month as plain decimal strings with month 1 to 12, e.g. "2024" and "3";
     * loadChartData parses them, so they must stay numeric.
     */
    public String year;
    public String month;
    private SuitLines weightChart;
    private TwSuitLines tempChart;
    private SuitLines waterChart;
    private MaxListView moodListView;
    private MaxListView aiaiListView;

    private AlertDialog dialog;
    private TextView timeText;
    private AiaiAdapter2 aiaiAdapter;
    private XinQingAdapter xinQingAdapter;
    /**
     * Mood drawables in index order: a stored mood index of "1" picks the first, "4" the last.
     */
    private int[] emotions = new int[]{
            R.drawable.biaoqing_kx_c,
            R.drawable.biaoqing_ng_c,
            R.drawable.biaoqing_fn_c,
            R.drawable.biaoqing_pd_c
    };
    //心情、爱爱都是按时间排列
    private List<XinQing> xinQings = new ArrayList<>();
    private List<AiaiModel> aiaiModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_layout);
        initViews();
        // Runs after initViews because it needs the charts, the adapters and the year and month
        // set there.
        loadChartData();
    }

    private void initViews() {

        calendar = Calendar.getInstance();
        // Starts at the current month, so the first load shows this month's data.
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";

        weightChart = findViewById(R.id.suitlines);
        tempChart = findViewById(R.id.suitlines_tw);
        waterChart = findViewById(R.id.suitlines_hs);
        moodListView = findViewById(R.id.maxGirdView);
        aiaiListView = findViewById(R.id.maxAaGirdView);

        timeText = findViewById(R.id.main_time_tv);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        timeText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));

        xinQingAdapter = new XinQingAdapter();
        moodListView.setAdapter(xinQingAdapter);

        aiaiAdapter = new AiaiAdapter2();
        aiaiListView.setAdapter(aiaiAdapter);
    }

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * The lock is the activity itself; it only guards scheduling, because the work runs later in
     * the posted Runnable on the main thread.
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized void loadChartData() {
        // Deferred by 200 ms through the chart's view queue; every database query below then runs
        // on the main thread at once.
        weightChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Unit> weight = new ArrayList<>();
                List<Unit> temp = new ArrayList<>();
                List<Unit> water = new ArrayList<>();

                //加载所有的心情
                xinQings.clear();
                //加载所有的爱爱
                aiaiModels.clear();

                Calendar dayCalendar = Calendar.getInstance();
                // Day 1 first, so that e.g. the 31st does not spill into the next month.
                dayCalendar.set(Calendar.DATE, 1);
                dayCalendar.set(Calendar.YEAR, Integer.parseInt(year));
                dayCalendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                // For year "2024" and month "2" this gives 29, so 29 points are added to each
                // chart.
                int daysOfMonth = dayCalendar.getActualMaximum(Calendar.DATE);//获得这个月有多少天
                // Each ends holding the latest day with a record, because every
                // hit overwrites it; -1 means no record that month.
                int lastWeightDay = -1;
                int lastTempDay = -1;
                int lastWaterDay = -1;
                for (int i = 1; i <= daysOfMonth; i++) {
                    dayCalendar.set(Calendar.DATE, i);
                    // Matches on the date part of the stored time, so a record at any hour of that
                    // day counts; only the first match is used for weight and temperature.
                    TiZhong tiZhong = DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(dayCalendar.getTime())).findFirst(TiZhong.class);
                    if (tiZhong != null) {
                        weight.add(new Unit(Float.parseFloat(tiZhong.getWeight()), monthDayFormat.format(dayCalendar.getTime())));
                        lastWeightDay = i;
                    } else {
                        // Days with no record still get a zero point, so every chart has exactly
                        // one point per day, labelled as MM-dd.
                        weight.add(new Unit(0, monthDayFormat.format(dayCalendar.getTime())));
                    }
                    TiWen tiWen = DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(dayCalendar.getTime())).findFirst(TiWen.class);
                    if (tiWen != null) {
                        temp.add(new Unit(Float.parseFloat(tiWen.getValue()), monthDayFormat.format(dayCalendar.getTime())));
                        lastTempDay = i;
                    } else {
                        temp.add(new Unit(0, monthDayFormat.format(dayCalendar.getTime())));
                    }
                    // Water may have several records per day, so all of them are fetched and
                    // summed, e.g. 250 and 300 give a point of 550.
                    List<WaterML> waters = DataSupport.where("strftime('%Y-%m-%d', picktime) = ?", fullDateFormat.format(dayCalendar.getTime())).find(WaterML.class);
                    if (!waters.isEmpty()) {
                        float all = 0;
                        for (WaterML w : waters) {
                            all += w.getMl();
                        }
                        water.add(new Unit(all, monthDayFormat.format(dayCalendar.getTime())));
                        lastWaterDay = i;
                    } else {
                        water.add(new Unit(0, monthDayFormat.format(dayCalendar.getTime())));
                    }
                    XinQing xinQing = DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(dayCalendar.getTime())).findFirst(XinQing.class);
                    if (xinQing != null) {
                        xinQings.add(xinQing);
                    }
                    List<AiAi> ais = DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(dayCalendar.getTime())).find(AiAi.class);
                    for (AiAi ai : ais) {
                        if (ai != null && !TextUtils.isEmpty(ai.getContent())) {
                            // The content is a JSON array of models; one stored record can add
                            // several table rows.
                            List<AiaiModel> models = new Gson().fromJson(ai.getContent(), new TypeToken<List<AiaiModel>>() {
                            }.getType());
                            for (AiaiModel m : models) {
                                // Each model keeps only a time of day, so the record's date is put
                                // in front of it for display.
                                m.setTime(ai.getTime() + " " + m.getTime());//设置时间为和年月日连接在一起
                                aiaiModels.add(m);
                            }
                        }
                    }
                }
                // The second argument is the zero-based index of the latest day with a record,
                // e.g. day 12 gives 11; a month with no record gives -2.
                weightChart.feedWithAnim(weight, lastWeightDay - 1);
                tempChart.feedWithAnim(temp, lastTempDay - 1);
                waterChart.feedWithAnim(water, lastWaterDay - 1);
                // Refreshed only after the loop, so the tables redraw once with the whole month.
                xinQingAdapter.notifyDataSetChanged();
                aiaiAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    public void backHome(View view) {
        finish();
    }


    /**
     * Builds a new dialog each time; confirming commits the picked month and triggers
     * loadChartData.
     */
    public void showDatePicker() {
        // year and month start at the month shown, as the pickers do; only the picker listeners
        // change them before confirm.
        year = calendar.get(Calendar.YEAR) + "";
        month = (calendar.get(Calendar.MONTH) + 1) + "";

        dialog = new AlertDialog.Builder(StatisticalChatActivity.this).create();
        final View dialogView = getLayoutInflater().inflate(R.layout.datedialogview, null);
        PickerView dialognian = dialogView.findViewById(R.id.dialog_nian);
        PickerView dialogyue = dialogView.findViewById(R.id.dialog_yue);
        dialogView.findViewById(R.id.dialog_btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day 1 is set before year and month, so moving from a 31st into a shorter month
                // does not roll over into the month after.
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                timeText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));
                dialog.dismiss();
                // Reloads from the year and month fields, which now match calendar.
                loadChartData();
            }
        });
            /*年*/
        final List<String> years = new ArrayList<>();
        final List<String> months = new ArrayList<>();
        // Offers the years 2000 through 2099; the preselect below uses calendar's current year.
        for (int i = 2000; i < 2100; i++) {
            years.add((i + ""));
        }
        dialognian.setData(years);
        dialognian.setSelected(calendar.get(Calendar.YEAR) + "");
        dialognian.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                year = text;
            }
        });
            /*月*/
        for (int i = 0; i < 12; ) {
            i++;
            months.add(i + "");
        }
        dialogyue.setData(months);
        dialogyue.setSelected(calendar.get(Calendar.MONTH) + 1 + "");
        dialogyue.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                month = text;
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Lists the parsed models under a header row, so the count is one more than the list.
     */
    public class AiaiAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return aiaiModels.size() + 1;
        }

        @Override
        public AiaiModel getItem(int position) {
            // Takes a list index, not a row position; getView passes position - 1 to skip the
            // header.
            return aiaiModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(StatisticalChatActivity.this).inflate(R.layout.item_aiai_chat, null);
            }
            TextView time = convertView.findViewById(R.id.time);
            TextView title = convertView.findViewById(R.id.title);
            TextView beifen = convertView.findViewById(R.id.beifen_title);
            if (position == 0) {
                time.setText("时间");
                title.setText("措施");
                beifen.setText("备份");
                // Clears any background a recycled data row may carry.
                title.setBackgroundResource(0);
            } else {
                AiaiModel model = getItem(position - 1);
                time.setText(model.getTime());
                title.setText(model.getCuoshi());
                beifen.setText(model.getRemark());
            }
            return convertView;
        }
    }

    /**
     * Lists one mood per day that has one, under a header row, so the count is one more than the
     * list.
     */
    public class XinQingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return xinQings.size() + 1;
        }

        @Override
        public XinQing getItem(int position) {
            return xinQings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(StatisticalChatActivity.this).inflate(R.layout.item_xinqing_chat, null);
            }
            TextView time = convertView.findViewById(R.id.time);
            TextView title = convertView.findViewById(R.id.title);
            if (position == 0) {
                time.setText("时间");
                title.setText("心情状态");
                title.setBackgroundResource(0);
            } else {
                XinQing xinQing = getItem(position - 1);
                time.setText(xinQing.getTime());
                // The mood is shown as a background image only, so any recycled text is cleared.
                title.setText(null);
                try {
                    // An index of "1" to "4" picks a drawable; a non-numeric or out-of-range index
                    // throws, is caught, and the background stays as it was.
                    title.setBackgroundResource(emotions[Integer.parseInt(xinQing.getIndex()) - 1]);
                } catch (Exception e) {

                }
            }
            return convertView;
        }
    }
}
