/*
 * Shows one month of health records as three line charts (weight, temperature, water intake) and
 * two tables (mood, and entries parsed from stored JSON). Each time the fragment becomes visible,
 * initView binds the views and resets the selection to the current month, then setData posts a
 * delayed task. That task walks every day of the month named by nian and yue, queries the LitePal
 * tables by date, fills one chart point per day plus the shared xqList and aaList, and hands the
 * results to the charts and both adapters. Tapping the month header opens a year/month picker
 * whose confirm button writes the choice into cal and runs setData again.
 */
package com.dramevik.xiaoshuang.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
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
import com.dramevik.xiaoshuang.base.BaseFragment;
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

public class StatisticalFragment extends BaseFragment {

    private SuitLines tzSuitLines;
    private TwSuitLines twSuitLines;
    private SuitLines hsSuitLines;
    private LinearLayout not_net;
    /**
     * Mood icons picked by a record's index minus one, so an index of "1" shows the first drawable
     * and "4" the last.
     */
    private int[] imags = {R.drawable.biaoqing_kx_c,R.drawable.biaoqing_ng_c,R.drawable.biaoqing_fn_c,R.drawable.biaoqing_pd_c};
    private MaxListView maxGirdView;
    /**
     * Filled by setData and read by XqAdapter; it is cleared at the start of every load, so it
     * only ever holds one month.
     */
    private List<XinQing> xqList=new ArrayList<>();
    private XqAdapter xqAdapter;
    /**
     * Filled by setData from the parsed JSON of each record and read by AaAdapter; cleared at the
     * start of every load.
     */
    private List<AiaiModel> aaList=new ArrayList<>();
    private MaxListView maxAaGirdView;
    private AaAdapter aaAdapter;
    /**
     * Produces the same text as strftime('%Y-%m-%d') in the queries, so a record matches when its
     * date part equals the looped day; monthDayFormat only labels chart points.
     */
    private SimpleDateFormat fullDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat=new SimpleDateFormat("MM-dd");
    /**
     * Month shown in the header and preselected in the picker; reset to now in initView.
     */
    private Calendar cal;
    private TextView main_time_tv;
    /**
     * Year and 1-based month as strings, parsed by setData; written by initView, alertInit and the
     * picker listeners.
     */
    public String nian;
    public String yue;
    private AlertDialog dateDialog;

    /**
     * 加载布局
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so layout inflation happens only once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_chat_layout, container, false);
        }
        return rootView;
    }

    /**
     * 加载数据
     * @param isVisible
     */
    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        // Runs on every show, so a month chosen earlier is dropped and the current month is
        // reloaded.
        if (isVisible) {
            initView();
            setData();
        }
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // cal, nian and yue are all reset together so the header, picker and query agree on the
        // month.
        cal=Calendar.getInstance();
        nian=""+Calendar.getInstance().get(Calendar.YEAR);
        yue=""+(Calendar.getInstance().get(Calendar.MONTH)+1);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        tzSuitLines = (SuitLines) findViewById(R.id.suitlines);
        twSuitLines = (TwSuitLines) findViewById(R.id.suitlines_tw);
        hsSuitLines = (SuitLines) findViewById(R.id.suitlines_hs);
        maxGirdView = (MaxListView) findViewById(R.id.maxGirdView);
        main_time_tv=(TextView)findViewById(R.id.main_time_tv);
        main_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertInit();
            }
        });
        main_time_tv.setText(new SimpleDateFormat("yyyy年MM月").format(cal.getTime()));
        xqAdapter=new XqAdapter();
        // Adapters start on the empty lists; rows appear only after the delayed task in setData
        // has filled them.
        maxGirdView.setAdapter(xqAdapter);
        maxAaGirdView=(MaxListView)findViewById(R.id.maxAaGirdView);
        aaAdapter=new AaAdapter();
        maxAaGirdView.setAdapter(aaAdapter);
    }


    /**
     * 加载数据
     */
    private synchronized void setData()
    {
        // The task runs 400 ms later on the view's message queue, which is the main thread, so the
        // queries and the chart and adapter updates all happen there; synchronized covers only the
        // posting.
        tzSuitLines.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Unit> unitTz=new ArrayList<>();
                List<Unit> unitTw=new ArrayList<>();
                List<Unit> unitHs=new ArrayList<>();
                //清空集合数据
                xqList.clear();
                aaList.clear();
                Calendar calendar=Calendar.getInstance();
                //先设为1号，避免切换月份时日期溢出到下个月
                calendar.set(Calendar.DAY_OF_MONTH,1);
                //设置年月
                calendar.set(Calendar.YEAR,Integer.parseInt(nian));
                // yue is 1-based while Calendar months are 0-based, so "3" becomes 2.
                calendar.set(Calendar.MONTH,Integer.parseInt(yue)-1);
                //获得天数
                int maxDay=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Last day of the month that had a record for each chart, or -1 when none did.
                int lastDayTz=-1;
                int lastDayTw=-1;
                int lastDayHs=-1;
                //遍历每一天获取数据
                for(int dayIndex=1;dayIndex<=maxDay;dayIndex++)
                {
                    //设置当前的天数
                    calendar.set(Calendar.DAY_OF_MONTH,dayIndex);
                    //查找体重数据库中的当前设置日期的数据
                    TiZhong tiZhong=DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(calendar.getTime())).findFirst(TiZhong.class);
                    if(tiZhong!=null)
                    {
                        // The stored weight is a string; text that does not parse as a float
                        // throws and ends the whole task before any chart is fed.
                        unitTz.add(new Unit(Float.parseFloat(tiZhong.getWeight()),monthDayFormat.format(calendar.getTime())));
                        lastDayTz=dayIndex;
                    }else
                    {
                        // Days without a record still get a zero point, so point i always stands
                        // for day i+1.
                        unitTz.add(new Unit(0f,monthDayFormat.format(calendar.getTime())));
                    }
                    //查找体温数据库中的当前设置日期的数据
                    TiWen tiWen=DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(calendar.getTime())).findFirst(TiWen.class);
                    if(tiWen!=null)
                    {
                        unitTw.add(new Unit(Float.parseFloat(tiWen.getValue()),monthDayFormat.format(calendar.getTime())));
                        lastDayTw=dayIndex;
                    }else
                    {
                        unitTw.add(new Unit(0f,monthDayFormat.format(calendar.getTime())));
                    }
                    //查找喝水数据库中的当前设置日期的数据
                    List<WaterML> waterML=DataSupport.where("strftime('%Y-%m-%d', picktime) = ?", fullDateFormat.format(calendar.getTime())).find(WaterML.class);
                    if(!waterML.isEmpty())
                    {
                        float hsMl=0f;
                        //遍历喝水数据统计出当前设置日期的总喝水量
                        for(WaterML water:waterML)
                        {
                            hsMl+=water.getMl();
                        }
                        // For example entries of 200 and 350 on one day plot as 550.
                        unitHs.add(new Unit(hsMl,monthDayFormat.format(calendar.getTime())));
                        lastDayHs=dayIndex;
                    }else
                    {
                        unitHs.add(new Unit(0f,monthDayFormat.format(calendar.getTime())));
                    }
                    //查找心情数据
                    XinQing xinQing=DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(calendar.getTime())).findFirst(XinQing.class);
                    if(xinQing!=null)
                    {
                        xqList.add(xinQing);
                    }
                    //查找爱爱数据
                    List<AiAi> ais=DataSupport.where("strftime('%Y-%m-%d', time) = ?", fullDateFormat.format(calendar.getTime())).find(AiAi.class);
                    for(AiAi ai:ais)
                    {
                        if(ai!=null)
                        {
                            if(!TextUtils.isEmpty(ai.getContent()))
                            {
                                // Content is a JSON array of AiaiModel; each parsed entry becomes
                                // its own table row.
                                List<AiaiModel> aiaiModels=new Gson().fromJson(ai.getContent(), new TypeToken<List<AiaiModel>>() {}.getType());
                                for(AiaiModel model:aiaiModels)
                                {
                                    // Each entry's time is prefixed with its record's time and a
                                    // space, so record time "A" and entry time "B" show as "A B".
                                    model.setTime(ai.getTime()+" "+model.getTime());
                                    aaList.add(model);
                                }
                            }
                        }
                    }
                }
                // The last day is turned into a zero-based point index, so a record on day 5
                // passes 4 and a month without records passes -2.
                tzSuitLines.feedWithAnim(unitTz,lastDayTz-1);
                twSuitLines.feedWithAnim(unitTw,lastDayTw-1);
                hsSuitLines.feedWithAnim(unitHs,lastDayHs-1);
                // Setting the adapters again makes both lists re-read their counts after the lists
                // were refilled.
                maxGirdView.setAdapter(xqAdapter);
                maxAaGirdView.setAdapter(aaAdapter);
            }
        },400);
    }

    /**
     * 该页面不提供此数据，返回null
     * @return
     */
    @Override
    public String getDateDatas() {
        // Returns null.
        return null;
    }

    /**
     * 爱爱
     */
    private class AaAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // One extra row for the header at position 0, so 3 entries give a count of 4.
            return aaList.size()+1;
        }

        @Override
        public AiaiModel getItem(int position) {
            // Takes a list index, not a list-view position; getView passes position-1 for data
            // rows.
            return aaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when the list hands one back, so each branch sets every text
            // field.
            convertView=convertView==null?LayoutInflater.from(getContext()).inflate(R.layout.item_aiai_chat,null):convertView;
            TextView time=(TextView) convertView.findViewById(R.id.time);
            TextView cs=(TextView) convertView.findViewById(R.id.title);
            TextView remark=(TextView) convertView.findViewById(R.id.beifen_title);
            if(position==0)
            {
                time.setText("时间");
                cs.setText("措施");
                remark.setText("备份");
                // The header's measure column has no background, unlike data rows.
                cs.setBackgroundResource(0);
            }else
            {
                AiaiModel model=getItem(position-1);
                time.setText(model.getTime());
                cs.setText(model.getCuoshi());
                remark.setText(model.getRemark());
            }
            return convertView;
        }
    }

    /**
     * 心情
     */
    private class XqAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // One extra row for the header at position 0, so positions 1..n map to xqList entries
            // 0..n-1.
            return xqList.size()+1;
        }

        @Override
        public XinQing getItem(int position) {
            return xqList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView=convertView==null?LayoutInflater.from(getContext()).inflate(R.layout.item_xinqing_chat,null):convertView;
            TextView time=(TextView) convertView.findViewById(R.id.time);
            TextView title=(TextView) convertView.findViewById(R.id.title);
            if(position==0)
            {
                time.setText("时间");
                title.setText("心情状态");
                title.setBackgroundResource(0);
            }else
            {
                XinQing xinQing=getItem(position-1);
                time.setText(xinQing.getTime());
                // Text is cleared so a data row shows only the mood icon set as the background.
                title.setText(null);
                // A non-numeric index, or one outside 1..4, throws and is ignored, so the row gets
                // no new icon.
                try {
                    title.setBackgroundResource(imags[Integer.parseInt(xinQing.getIndex())-1]);
                } catch (Exception e) {
                }
            }
            return convertView;
        }
    }

    /**
     *加载弹窗控件
     */
    public void alertInit(){
        // Starts nian and yue from the month already shown, so confirming without touching the
        // pickers reloads the same month.
        nian=""+cal.get(Calendar.YEAR);
        yue=""+(cal.get(Calendar.MONTH)+1);
        // A new dialog and layout are built on every tap of the header.
        dateDialog= new AlertDialog.Builder(getContext()).create();//创建对话框
        View layout = getActivity().getLayoutInflater().inflate(R.layout.datedialogview, null);
        PickerView nianPicker =(PickerView) layout.findViewById(R.id.dialog_nian);
        PickerView yuePicker=(PickerView)layout.findViewById(R.id.dialog_yue);
        layout.findViewById(R.id.dialog_btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先设为1号，避免切换月份时日期溢出到下个月
                cal.set(Calendar.DAY_OF_MONTH,1);
                // setData reads nian and yue, not cal; here both describe the same month, which
                // keeps the header and the charts in step.
                cal.set(Calendar.YEAR,Integer.parseInt(nian));
                cal.set(Calendar.MONTH,Integer.parseInt(yue)-1);
                main_time_tv.setText(new SimpleDateFormat("yyyy年MM月").format(cal.getTime()));
                dateDialog.dismiss();
                setData();
            }
        });

        List<String> nianList=new ArrayList<>();
        List<String> yueList=new ArrayList<>();
        // Offers the years 2000 through 2099.
        for(int a=2000;a<2100;a++)
        {
            nianList.add(""+a);
        }
        nianPicker.setData(nianList);
        // Preselects the shown year; a year outside the list has no matching entry.
        nianPicker.setSelected(cal.get(Calendar.YEAR)+"");
        nianPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                nian=text;
            }
        });
        for(int b=0;b<12;b++)
        {
            // Months are "1" to "12" without a leading zero, the same form that yue holds and that
            // setData parses.
            yueList.add((b+1)+"");
        }
        yuePicker.setData(yueList);
        yuePicker.setSelected((cal.get(Calendar.MONTH)+1)+"");
        yuePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                yue=text;
            }
        });
        //添加布局
        dateDialog.setView(layout);
        dateDialog.show();
    }
}
