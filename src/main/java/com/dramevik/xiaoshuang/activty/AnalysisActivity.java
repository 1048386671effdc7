/*
 * Shows recorded menstrual periods for one chosen year, with a header giving the predicted
 * next-period date and the most frequent cycle and period lengths, plus a dialog with an estimated
 * ovulation window. onCreate binds the views and then calls loadData, which reads every record and
 * the cycle-length setting, builds the next-period text, drops records whose shifted date is still
 * ahead of today, and collects the year choices. refreshList then queries the selected year and
 * rebuilds the header and adapter; the year picker changes selectedYearIndex and calls refreshList
 * again. loadData must run first, because refreshList, the picker and the ovulation dialog read
 * today, years and menstruationHelper, which it sets.
 */
package com.dramevik.xiaoshuang.activty;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adapter.AnalysisAdapter;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.tool.WheelView;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.ShowDialog;

import app.store.MenstruationRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.litepal.crud.DataSupport;

public class AnalysisActivity extends BaseActivity {

    private MenstruationRepository menstruationHelper;
    private RelativeLayout rlTop;
    private ListView analysisList;
    private TextView selectYearView;
    private TextView ovulationButton;
    private LocalDate today;
    private String[] years;
    private int selectedYearIndex;
    private SimpleDateFormat dateFormat;
    private int wheelIndex;
    private AnalysisAdapter adapter;
    /**
     * After loadData this holds only records that passed its date filter, so the three-record
     * check in calculateOviposit counts only those.
     */
    public List<MenstruationTime> menstruationTimes;
    private Handler handler;
    private ShowDialog dialog;

    // 月经开始的时间
    private String lastStartDate;
    // 下次例假开始的时间
    private String nextPeriodDate;
    /**
     * Month-and-day text such as "3月14日", set by loadData and shown in every year's header
     * whichever year is selected.
     */
    private String nextPeriodDateText;
    private View headerView;
    /**
     * Index 0 picks the first entry of years. The formatter parses and prints the yyyy-MM-dd text
     * that records store.
     */
    public AnalysisActivity() {
        selectedYearIndex = 0;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        handler = new Handler();
    }

    /**
     * Reads all stored data and computes the shared fields, then draws the list. If the last
     * record is null it returns before years is built, and refreshList is not called.
     */
    private void loadData() {
        today = new LocalDate();
        List<String> list = new ArrayList();
        menstruationHelper = MenstruationRepository.getInstance(this);
        menstruationTimes = menstruationHelper.getAll();
        int cycleLength;
        // With no saved setting the cycle is 28 days; otherwise the stored text must parse as an
        // int or parseInt throws.
        YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
        if (setting == null) {
            cycleLength = 28;
        } else {
            cycleLength = Integer.parseInt(setting.getRe());
        }


        try {
            if (menstruationTimes.size() > 0) {
                MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
                if (menstruationTime == null) {
                    return;
                }
                // Only the most recent record (the list's last element) is used here. 24L forces
                // long math, so a 28-day cycle adds 2,419,200,000 ms without int overflow.
                long lastTime = dateFormat.parse(menstruationTime.getStartTime()).getTime();
                lastStartDate = dateFormat.format(lastTime);
                //计算下次经期的开始时间
                nextPeriodDate = dateFormat.format(cycleLength * 24L * 60 * 60 * 1000 + lastTime);
            }
        } catch (ParseException e) {
            // an unparsable start date leaves both dates unset
        }

        // 上次周期的开始时间
        if (menstruationTimes.size() > 0) {
            // 上次经期开始的时间
            MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
            // Anchor is the last record's start shifted by its period length (menCount) through
            // HomeMainView.shiftDate.
            String lastMensDate = HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true);
            int mensOverdueDays = HomeMainView.daysFromStartText(lastMensDate, today);
            if (mensOverdueDays > 0) {
                // When the anchor is in the past, the jump covers enough whole cycles to pass
                // today: 30 days overdue with a 28-day cycle gives count 2, a shift of 56 days.
                int count = mensOverdueDays / cycleLength + 1;
                String nextStartDate = HomeMainView.shiftDate(lastMensDate, cycleLength * count, true);
                LocalDate localDate = new LocalDate(nextStartDate);
                nextPeriodDateText = localDate.getMonthOfYear() + "月" + localDate.getDayOfMonth() + "日";
            }else {
                LocalDate localDate1 = new LocalDate(lastMensDate);
                nextPeriodDateText = localDate1.getMonthOfYear() + "月" + localDate1.getDayOfMonth() + "日";
            }


        }
        String year = "";
        // 根据时间加数据
        for (int i = menstruationTimes.size() - 1; i >= 0; i--) {
            // Walks backward so remove(i) does not move the entries still to be checked. Each
            // record's start is shifted by its own cycle length here.
            int daysAhead =
                    HomeMainView
                            .daysUntilStartText(today,
                                    HomeMainView.shiftDate(menstruationTimes.get(i).getStartTime(), menstruationTimes.get(i).getCycle(), true));
            if (daysAhead > 0) {
                menstruationTimes.remove(i);
            } else {
                MenstruationTime menstruationTime = menstruationTimes.get(i);
                LocalDate time = new LocalDate(menstruationTime.getStartTime());
                // A year is added only when it differs from the previous kept record's year, so
                // each run of same-year records yields one entry.
                if (!year.equals(time.toString("yyyy"))) {
                    year = time.toString("yyyy");
                    list.add(year);
                }
            }
        }
        // With nothing kept, the current year is the sole choice, so years[selectedYearIndex] in
        // refreshList still has an entry at index 0.
        if (list.size() <= 0) {
            list.add(today.toString("yyyy"));
        }
        years = list.toArray(new String[list.size()]);
        refreshList();
    }

    /**
     * Builds the year-picker dialog from the pop layout; it must contain bt_determine and
     * yuear_wheel. The view argument is not read.
     */
    private void showDatePicker(View view, final int pop) {
        final View contentView = LayoutInflater.from(this).inflate(pop, null);
        final Dialog dialog1 = new Dialog(this, R.style.my_dialog_style);
        dialog1.setContentView(contentView);
        contentView.findViewById(R.id.bt_determine).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Subtracts one from the wheel's reported index to get a position in years,
                // clamping at 0 so the array lookup in refreshList stays in range.
                int i = wheelIndex - 1;
                if (i < 0) {
                    i = 0;
                }
                selectedYearIndex = i;
                refreshList();
                dialog1.dismiss();
            }
        });
        WheelView wheelView = (WheelView) contentView.findViewById(R.id.yuear_wheel);
        // Offset 1 is set on the wheel, and the confirm handler subtracts one from the reported
        // index to match it.
        wheelView.setOffset(1);
        List<String> list = Arrays.asList(years);
        wheelView.setItems(list);
        // Starts the wheel on the year currently shown.
        wheelView.setSeletion(selectedYearIndex);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index, String value) {
                wheelIndex = index;
            }

        });
        dialog1.show();
    }

    /**
     * 返回键
     *
     * @param v
     */
    public void backHome(View v) {
        finish();
    }
    /**
     * 排卵日
     *
     * @param v
     */
    public void calculateOviposit(View v) {
        String text;
        // Fewer than three kept records gives only a notice; no window is computed.
        if (menstruationTimes.size() < 3) {
            text = "您记录的周期不足3周期，等3个周期在来查看";
        } else {
            int menCount = menstruationTimes.size();
            // The cap at 8 changes only the cycle count quoted in the message; the repository
            // lookups do not use it.
            if (menCount > 8) {
                menCount = 8;
            }

            MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
            String cycleTime;
            // If the last record's start plus its period length is at most one day after today,
            // that shifted date is the anchor; otherwise its start date is.
            if (HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true)) <= 1) {
                cycleTime = HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true) ;
            } else {
                cycleTime = menstruationTime.getStartTime();
            }

            // The false and true flags fetch the two bounds of the window; the existing formula
            // comment uses them as minCount and maxCount.
            int minCount = menstruationHelper.getMenCountBefore(false, cycleTime);
             int maxCount = menstruationHelper.getMenCountBefore(true, cycleTime);

            StringBuilder builder = new StringBuilder();
            builder.append(cycleTime);
            builder.append("__");
            builder.append(maxCount);
            builder.append(" - ");
            builder.append(minCount);

            // The window runs from anchor + (minCount − 18) to anchor + (maxCount − 11). For
            // example, minCount 26 and maxCount 30 give anchor+8 to anchor+19.
            text = "(分一般下次月经期的前14-16天为排卵日（疾病，药物，环境，情绪等因素可能会影响排卵时间）\n"
                    + "分析计算是独立的计算方法，适合月经周期不正常的人预测，数据可以和日历上一起参考，要确定你分析页面和你真实周期一样，否则会有偏差 (如数据偏差离谱可以以首页日历为准)\n"
                    + "根据之前"+menCount +"周期预测你的本次排卵期预计是" + HomeMainView.shiftDate(cycleTime, minCount - 18, true)
                    + "～" + HomeMainView.shiftDate(cycleTime, maxCount - 11, true);
        }
        showOvulationDialog(text);
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups must come before loadData, since refreshList writes to analysisList and
        // selectYearView.
        setContentView(R.layout.activity_analysis);
        dialog = new ShowDialog(this, handler);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        analysisList = (ListView) findViewById(R.id.lv_analysis);
        selectYearView = (TextView) findViewById(R.id.tv_selectYear);
        ovulationButton = (TextView) findViewById(R.id.tv_pailuan);
        ovulationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateOviposit(v);
            }
        });
        // Tapping the year label opens the picker, whose confirm button reloads the list for the
        // chosen year.
        findViewById(R.id.tv_selectYear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopTime(v);
            }
        });
        loadData();
    }

    /**
     * Rebuilds the list for years[selectedYearIndex]. Run after loadData and after each year is
     * picked.
     */
    public void refreshList() {
        // Drops the previous header first, so repeated calls leave one header, not a stack of
        // them.
        if (analysisList.getHeaderViewsCount() > 0) {
            analysisList.removeHeaderView(headerView);
        }
        List<MenstruationTime> supportYearList = menstruationHelper.findByStartTime(years[selectedYearIndex]);
        String lastDateText;
        // Same backward removal as in loadData, but this shifts by period length (menCount), not
        // cycle length.
        for (int i = supportYearList.size() - 1; i >= 0; i--) {
            int daysAhead =
                    HomeMainView
                            .daysUntilStartText(today,
                                    HomeMainView.shiftDate(supportYearList.get(i).getStartTime(), supportYearList.get(i).getMenCount(), true));
            if (daysAhead > 0) {
                supportYearList.remove(i);
            }
        }
        lastDateText = today.toString("yyyy-MM-dd");
        if (supportYearList.size() > 0) {
            MenstruationTime menstruationTime = supportYearList.get(supportYearList.size() - 1);
            if (HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true))
                    <= 1) {
                lastDateText = HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true);
            } else {
                lastDateText = menstruationTime.getStartTime();
            }
        }

        headerView = View.inflate(this, R.layout.item_analysis_top, null);
        TextView nextAnslysisView = (TextView) headerView.findViewById(R.id.tv_next_anslysis);
        TextView maxCycle = (TextView) headerView.findViewById(R.id.tv_max_cycle);
        TextView maxMenstruation = (TextView) headerView.findViewById(R.id.tv_max_count);
        ArrayList<String> cycles = new ArrayList();
        ArrayList<String> menCounts = new ArrayList();
        for (MenstruationTime item : supportYearList) {
            cycles.add(String.valueOf(item.getCycle()));
            menCounts.add(String.valueOf(item.getMenCount()));
        }
        int countNum = 0;
        int maxCycleDays = 0;
        int maxCountDays = 0;
        // Finds the most frequent cycle length. Strict > keeps the first value to reach the top
        // count, so cycles 30, 28, 30, 28 give 30. With no records both results stay 0.
        for (String cycle : cycles) {
            int frequency = Collections.frequency(cycles, cycle);
            if (frequency > countNum) {
                countNum = frequency;
                maxCycleDays = Integer.parseInt(cycle);
            }
        }
        int maxCountNum = 0;
        // Same mode rule for period lengths: counts 5, 5, 6 give 5.
        for (String count : menCounts) {
            int frequency = Collections.frequency(menCounts, count);
            if (frequency > maxCountNum) {
                maxCountNum = frequency;
                maxCountDays = Integer.parseInt(count);
            }
        }
        // With no records for the year the header keeps its layout text and no zeros are shown.
        if (supportYearList.size() > 0) {
            nextAnslysisView.setText(nextPeriodDateText);
            maxCycle.setText(maxCycleDays + "天");
            maxMenstruation.setText(maxCountDays + "天");
        }
        analysisList.addHeaderView(headerView);
        selectYearView.setText(years[selectedYearIndex]);
        // A new adapter is made on each refresh from the filtered list for the year.
        adapter = new AnalysisAdapter(supportYearList, this);
        analysisList.setAdapter(adapter);
    }

    /**
     * Puts the text into the dialog_ovulation layout and passes it to ShowDialog with queding_Text
     * as its only button id.
     */
    public void showOvulationDialog(String text) {
        View view = View.inflate(this, R.layout.dialog_ovulation, null);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(text);
        dialog.createDialog(view, new int[]{R.id.queding_Text}, 3);
    }

    public void showPopTime(View v) {
        // Opens the picker with the pop_calendar layout; rlTop is passed but showDatePicker does
        // not read it.
        showDatePicker(rlTop, R.layout.pop_calendar);
    }

}
