/*
 * Shows one month of health records: a line chart of weight, temperature or daily water total, and
 * below it a list of symptom, AiAi or mood entries. Tab clicks set chartType or listType and call
 * refreshContent, which requeries every day of the month named by the year and month strings,
 * refills the three lists the adapters read, feeds the chart, swaps the list adapter and recolours
 * the tabs. The date dialog writes year and month through picker listeners, and confirming syncs
 * calendar, retitles and schedules a refresh. The constructor loads no data; the first chart
 * appears only after scheduleRefresh or a tab click.
 */
package com.dramevik.xiaoshuang.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.AiaiModel;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.jizhang.PickerView;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;
import com.dramevik.xiaoshuang.view.MaxListView;
import com.dramevik.xiaoshuang.view.chatview.SuitLines;
import com.dramevik.xiaoshuang.view.chatview.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StatisticalMainView extends LinearLayout {

    /**
     * These values serve both chartType (0 weight, 1 temperature, 2 water) and listType (0
     * symptoms, 1 AiAi, 2 mood), so the same number picks a different tab depending on the field.
     */
    private static final int TAB_ZERO = 0;
    private static final int TAB_ONE = 1;
    private static final int TAB_TWO = 2;

    //不用
    private static final int SUB_TAB_ZERO = 0;
    private static final int SUB_TAB_ONE = 1;
    private static final int SUB_TAB_TWO = 2;

    /**
     * Digit strings, with month as 1 to 12 and not zero-padded; refreshContent and onDateConfirm
     * run them through Integer.parseInt, so they must stay numeric.
     */
    public String year;
    public String month;
    /**
     * Holds the last confirmed month; only its year and month are read, to seed the pickers and
     * the title.
     */
    private Calendar calendar;
    private TextView timeText;
    private AlertDialog dateDialog;
    private TextView tiZhongTv;
    private TextView tiWenTv;
    private TextView heShuiTv;
    private TextView zhengZhuangTv;
    private TextView aiaiTv;
    private TextView xinQingTv;

    private SuitLines suitLines;
    /**
     * The chart starts on weight and the list starts on AiAi entries.
     */
    private int chartType;
    private int listType;
    private MaxListView listView;
    private XinQingAdapter xinQingAdapter;
    private AiaiAdapter2 aiaiAdapter;
    private ZhengzhuangAdapter zhengzhuangAdapter;
    private LinearLayout tabLayout;

    /**
     * dayFormat builds the key matched against strftime('%Y-%m-%d', column) in every query;
     * monthDayFormat labels each chart point, e.g. "03-07".
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * Indexed by a mood entry's index minus one, so indexes "1" to "4" pick these four icons.
     */
    private int[] moodIcons = new int[]{
            R.drawable.biaoqing_kx_c, R.drawable.biaoqing_ng_c,
            R.drawable.biaoqing_fn_c, R.drawable.biaoqing_pd_c};

    /**
     * Owned by this view and read directly by the adapters; refreshContent clears and refills them
     * before it calls setAdapter.
     */
    private List<XinQing> xinQingList = new ArrayList<XinQing>();
    private List<AiaiModel> aiaiList = new ArrayList<AiaiModel>();
    private List<Zhengzhuang> zhengzhuangList = new ArrayList<Zhengzhuang>();

    public StatisticalMainView(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's children here, which initViews
        // needs, so it must run after this line.
        LayoutInflater.from(context).inflate(R.layout.activity_chat_layout, this);

        chartType = TAB_ZERO;
        listType = TAB_ONE;

        initViews();
    }

    /**
     * Switching a tab changes only which data is shown, yet each click still requeries the whole
     * month.
     */
    private void onZhengZhuangTabClick(View v) {
        listType = TAB_ZERO;
        refreshContent();
    }

    private void onAiaiTabClick(View v) {
        listType = TAB_ONE;
        refreshContent();
    }

    private void onXinQingTabClick(View v) {
        listType = TAB_TWO;
        refreshContent();
    }

    private void onHeShuiTabClick(View v) {
        chartType = TAB_TWO;
        refreshContent();
    }

    private void onTiWenTabClick(View v) {
        chartType = TAB_ONE;
        refreshContent();
    }

    private void onTiZhongTabClick(View v) {
        chartType = TAB_ZERO;
        refreshContent();
    }

    private void onDelayedRefresh() {
        refreshContent();
    }

    private void onDateClick(View v) {
        showDatePicker();
    }

    private void onDateConfirm(View v) {
        // year and month come from the picker listeners. calendar is kept in step so that the
        // pickers reopen at this month. Day 1 first, so that e.g. the 31st does not spill into the
        // next month.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        timeText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));
        // The refresh runs 200 ms after the dialog is dismissed, on the thread that handles
        // suitLines' posts.
        dateDialog.dismiss();
        scheduleRefresh();
    }

    // 延迟 200ms 后刷新
    public synchronized void scheduleRefresh() {
        // Each call posts its own refresh, so two quick calls run refreshContent twice;
        // synchronized guards only the posting.
        suitLines.postDelayed(this::onDelayedRefresh, 200);
    }

    /**
     * Runs up to six queries for each day of the month, adding a chart point for every day, with
     * value 0 when a day has no record, so each chart list holds exactly one point per day.
     */
    private void refreshContent() {
        List<Unit> dates_zhong = new ArrayList<>();
        List<Unit> dates_wen = new ArrayList<>();
        List<Unit> dates_shui = new ArrayList<>();
        // Each holds the last day number that had a record; with no records it stays -1, so -2
        // reaches the chart.
        int index_zhong = -1;//体重
        int index_shui = -1;//喝水
        int index_wen = -1;//体温

        xinQingList.clear();
        aiaiList.clear();
        zhengzhuangList.clear();

        // A local calendar, so a refresh never moves the field that seeds the pickers.
        Calendar calendar = Calendar.getInstance();
        // month holds 1 to 12, while Calendar.MONTH is 0-based, so "3" becomes 2. Day 1 first,
        // so that e.g. the 31st does not spill into the next month.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        // The month's day count, 28 to 31, e.g. 29 for February of a leap year.
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= actualMaximum; i++) {
            // Reusing one calendar, each day's dayFormat output is the query key for that day.
            calendar.set(Calendar.DATE, i);

            //体重记录
            TiZhong tiZhong = DataSupport
                    .where("strftime('%Y-%m-%d', time) = ?", dayFormat.format(calendar.getTime()))
                    .findFirst(TiZhong.class);
            // findFirst keeps one weight per day even if several exist; the stored weight is a
            // string, and a non-numeric one makes Float.parseFloat throw.
            if (tiZhong != null) {
                dates_zhong.add(new Unit(Float.parseFloat(tiZhong.getWeight()),
                        monthDayFormat.format(calendar.getTime())));
                index_zhong = i;//体重数据
            } else {
                dates_zhong.add(new Unit(0, monthDayFormat.format(calendar.getTime())));
            }
            //查询体温数据
            TiWen tiWen = DataSupport
                    .where("strftime('%Y-%m-%d', time) = ?", dayFormat.format(calendar.getTime()))
                    .findFirst(TiWen.class);
            if (tiWen != null) {
                dates_wen.add(new Unit(Float.parseFloat(tiWen.getValue()),
                        monthDayFormat.format(calendar.getTime())));
                index_wen = i;
            } else {
                dates_wen.add(new Unit(0, monthDayFormat.format(calendar.getTime())));
            }
            //查询喝水数据
            float shuiTotal = 0;
            // Water is summed over all of a day's records, e.g. 250 and 300 give a 550 point.
            List<WaterML> waterMLList = DataSupport
                    .where("strftime('%Y-%m-%d', picktime) = ?", dayFormat.format(calendar.getTime()))
                    .find(WaterML.class);
            if (!waterMLList.isEmpty()) {
                for (WaterML model : waterMLList) {
                    shuiTotal = shuiTotal + model.getMl();
                }
                dates_shui.add(new Unit(shuiTotal,
                        monthDayFormat.format(calendar.getTime())));
                index_shui = i;
            } else {
                dates_shui.add(new Unit(0,
                        monthDayFormat.format(calendar.getTime())));
            }
            //心情数据
            XinQing xinQing = DataSupport
                    .where("strftime('%Y-%m-%d', time) = ?", dayFormat.format(calendar.getTime()))
                    .findFirst(XinQing.class);
            // At most one mood entry per day is listed, and one whose index is "-1" is left out.
            if (xinQing != null) {
                if (!xinQing.getIndex().equals("-1")) {
                    xinQingList.add(xinQing);
                }
            }
            //哎哎数据
            List<AiAi> aiAis = DataSupport
                    .where("strftime('%Y-%m-%d', time) = ?", dayFormat.format(calendar.getTime()))
                    .find(AiAi.class);
            // Content is a JSON array of AiaiModel. Each model's time is relabelled from the
            // record time's chars 8 to 10 (the day, if it starts yyyy-MM-dd) and the model time's
            // first two chars, e.g. day "07" and "21:30" give "07日21时"; shorter strings make
            // substring throw.
            for(AiAi aiAi:aiAis){
                if (aiAi != null) {
                    if (!TextUtils.isEmpty(aiAi.getContent())) {
                        List<AiaiModel> aiaiModels=new Gson().fromJson(aiAi.getContent(),new TypeToken<List<AiaiModel>>(){}.getType());
                        for(AiaiModel aiaiModel:aiaiModels){
                            aiaiModel.setTime(aiAi.getTime().substring(8,10)+"日"+aiaiModel.getTime().substring(0,2)+"时");
                            aiaiList.add(aiaiModel);
                        }
                    }
                }
            }
            //症状记录
            List<Zhengzhuang> zhengzhuangs = DataSupport
                    .where("strftime('%Y-%m-%d', dateString) = ?", dayFormat.format(calendar.getTime()))
                    .find(Zhengzhuang.class);
            // Symptom records with empty content are dropped; the rest are listed in query order,
            // day by day.
            for(Zhengzhuang zhengzhuang:zhengzhuangs){
                if (zhengzhuang != null) {
                    if (!TextUtils.isEmpty(zhengzhuang.getContent())) {
                        zhengzhuangList.add(zhengzhuang);
                    }
                }
            }
        }

        // Every tab is reset to black first, so only the chosen chart tab and list tab end up
        // highlighted below.
        int colorBlack = getContext().getResources().getColor(R.color.font_color_black);
        tiZhongTv.setTextColor(colorBlack);
        tiWenTv.setTextColor(colorBlack);
        heShuiTv.setTextColor(colorBlack);
        zhengZhuangTv.setTextColor(colorBlack);
        aiaiTv.setTextColor(colorBlack);
        xinQingTv.setTextColor(colorBlack);

        //刷新折线图数据显示
        int chartColor = getContext().getResources().getColor(R.color.main_bg_color);
        // Subtracting one turns the last day number with data into its zero-based position in the
        // daily list, e.g. day 10 gives 9.
        switch (chartType) {
            case TAB_ZERO:
                tiZhongTv.setTextColor(chartColor);
                suitLines.setUnit("kg");
                suitLines.feedWithAnim(dates_zhong, index_zhong -1);
                break;
            case TAB_ONE:
                tiWenTv.setTextColor(chartColor);
                suitLines.setUnit("°C");
                suitLines.feedWithAnim(dates_wen, index_wen -1);
                break;
            case TAB_TWO:
                heShuiTv.setTextColor(chartColor);
                suitLines.setUnit("ml");
                suitLines.feedWithAnim(dates_shui, index_shui -1);
                break;
        }
        //刷新底部的数据 0症状列表 1哎哎记录 2心情日志
        switch (listType) {
            case TAB_ZERO:
                zhengZhuangTv.setTextColor(chartColor);
                // Setting the adapter again makes the list reread the freshly refilled list.
                listView.setAdapter(zhengzhuangAdapter);
                break;
            case TAB_ONE:
                aiaiTv.setTextColor(chartColor);
                listView.setAdapter(aiaiAdapter);
                break;
            case TAB_TWO:
                xinQingTv.setTextColor(chartColor);
                listView.setAdapter(xinQingAdapter);
                break;
        }
    }

    /**
     * Sets year, month and calendar to the current month and wires all tab and date listeners; it
     * loads no records.
     */
    private void initViews() {
        calendar = Calendar.getInstance();
        year = "" + Calendar.getInstance().get(Calendar.YEAR);
        month = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);

        findViewById(R.id.iv_back).setVisibility(View.GONE);

        //折线图
        suitLines = (SuitLines) findViewById(R.id.suitlines);
        // 数据
        listView = (MaxListView) findViewById(R.id.maxGirdView);

        timeText = (TextView) findViewById(R.id.main_time_tv);
        timeText.setOnClickListener(this::onDateClick);
        // The title uses yyyy年MM月, so month 3 shows as "03".
        timeText.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));

        xinQingAdapter = new XinQingAdapter();
        aiaiAdapter = new AiaiAdapter2();
        zhengzhuangAdapter = new ZhengzhuangAdapter();

        //折线页面按钮
        tiZhongTv = (TextView) findViewById(R.id.tizhong);
        tiWenTv = (TextView) findViewById(R.id.tiwen);
        heShuiTv = (TextView) findViewById(R.id.heshui);

        tiZhongTv.setOnClickListener(this::onTiZhongTabClick);
        tiWenTv.setOnClickListener(this::onTiWenTabClick);
        heShuiTv.setOnClickListener(this::onHeShuiTabClick);

        //底部数据页面按钮
        zhengZhuangTv = (TextView) findViewById(R.id.zhengzhuang);
        aiaiTv = (TextView) findViewById(R.id.aiai);
        xinQingTv = (TextView) findViewById(R.id.xinqing);

        zhengZhuangTv.setOnClickListener(this::onZhengZhuangTabClick);
        aiaiTv.setOnClickListener(this::onAiaiTabClick);
        xinQingTv.setOnClickListener(this::onXinQingTabClick);

    }

    public void showDatePicker() {
        // year and month start at calendar's month, which the pickers show, and change only when
        // a picker reports a selection. Confirming without moving either picker keeps that month.
        year = "" + calendar.get(Calendar.YEAR);
        month = "" + (calendar.get(Calendar.MONTH) + 1);
        // A new dialog each time; the field keeps the latest so onDateConfirm dismisses the one
        // shown.
        dateDialog = new AlertDialog.Builder(getContext()).create();
        View dateView = LayoutInflater.from(getContext()).inflate(R.layout.datedialogview, null);
        PickerView nianView = (PickerView) dateView.findViewById(R.id.dialog_nian);
        PickerView yueView = (PickerView) dateView.findViewById(R.id.dialog_yue);
        dateView.findViewById(R.id.dialog_btn_enter).setOnClickListener(this::onDateConfirm);
        List<String> nianList = new ArrayList<>();
        List<String> yueList = new ArrayList<>();
        // Offers years 2000 to 2099, as strings matching those setSelected passes.
        for (int i = 2000; i < 2100; i++) {
            nianList.add(i + "");
        }
        nianView.setData(nianList);
        nianView.setSelected(calendar.get(Calendar.YEAR) + "");
        nianView.setOnSelectListener(this::setYear);
        // Month labels are "1" to "12", unpadded, so setMonth stores the same form that
        // refreshContent parses.
        for (int i = 0; i < 12; i++) {
            yueList.add((i + 1) + "");
        }
        yueView.setData(yueList);
        yueView.setSelected((calendar.get(Calendar.MONTH) + 1) + "");
        yueView.setOnSelectListener(this::setMonth);
        dateDialog.setView(dateView);
        dateDialog.show();
    }

    /**
     * Called by the year picker on each selection; the value only takes effect when the confirm
     * button runs onDateConfirm.
     */
    private void setYear(String s) {
        year = s;
    }

    private void setMonth(String s) {
        month = s;
    }

    /**
     * Each row shows the entry time and its mood icon as the title's background, with the text
     * cleared.
     */
    public class XinQingAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return xinQingList.size();
        }

        @Override
        public XinQing getItem(int position) {
            return xinQingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused and only inflated when none is passed in.
            if (convertView==null){
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_xinqing_chat,null);
            }
            TextView timeTv= (TextView) convertView.findViewById(R.id.time);
            TextView titleTv= (TextView) convertView.findViewById(R.id.title);
            XinQing xinQing=getItem(position);
            timeTv.setText(xinQing.getTime());
            titleTv.setText(null);
            try {
                // Index "1" picks moodIcons[0]; a non-numeric or out-of-range index is caught and
                // the row gets no background set here.
                titleTv.setBackgroundResource(moodIcons[Integer.parseInt(xinQing.getIndex())-1]);
            }catch (Exception e){

            }
            return convertView;
        }
    }

    /**
     * Rows show the relabelled time, the measure and the remark from aiaiList.
     */
    public class AiaiAdapter2 extends BaseAdapter{

        @Override
        public int getCount() {
            return aiaiList.size();
        }

        @Override
        public AiaiModel getItem(int position) {
            return aiaiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_aiai_chat,null);
            }
            TextView timeTv= (TextView) convertView.findViewById(R.id.time);
            TextView titleTv= (TextView) convertView.findViewById(R.id.title);
            TextView beifenTv= (TextView) convertView.findViewById(R.id.beifen_title);
            AiaiModel aiai=getItem(position);
            timeTv.setText(aiai.getTime());
            titleTv.setText(aiai.getCuoshi());
            beifenTv.setText(aiai.getRemark());
            // Only the exact text "无安全措施" is coloured pink; any other measure is green.
            if (aiai.getCuoshi().equals("无安全措施")) {
                titleTv.setTextColor(parent.getContext().getResources().getColor(R.color.text_pink));
            }else {
                titleTv.setTextColor(parent.getContext().getResources().getColor(R.color.text_green));
            }
            // An empty remark is replaced by a gray placeholder text, while a present one shows in
            // pink.
            if (TextUtils.isEmpty(aiai.getRemark())){
                beifenTv.setTextColor(parent.getContext().getResources().getColor(R.color.text_gray));
                beifenTv.setText("无备份信息");
            }else {
                beifenTv.setTextColor(parent.getContext().getResources().getColor(R.color.text_pink));
            }
            return convertView;
        }
    }

    /**
     * Rows show a symptom record's date string and its content.
     */
    public class ZhengzhuangAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return zhengzhuangList.size();
        }

        @Override
        public Zhengzhuang getItem(int position) {
            return zhengzhuangList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_zhengzhuang,null);
            }
            TextView timeTv= (TextView) convertView.findViewById(R.id.time);
            TextView contentTv= (TextView) convertView.findViewById(R.id.content);
            Zhengzhuang zhengzhuang=getItem(position);
            timeTv.setText(zhengzhuang.getDateString());
            // Content is stored with "&" between items; each becomes a Chinese comma and a
            // trailing one is dropped, e.g. "a&b&" shows as "a，b".
            String content=zhengzhuang.getContent().replaceAll("&","，");
            if (content.endsWith("，")){
                content=content.substring(0,content.length()-1);
            }
            contentTv.setText(content);
            return convertView;
        }
    }


}
