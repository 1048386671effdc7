/*
 * Builds the cycle analysis screen from stored menstruation records. Each time the fragment
 * becomes visible, initViews reloads the records and the saved cycle length, predicts the next
 * start, collects the selectable years and calls refreshData. refreshData fills the chart and the
 * most common cycle and duration for years[yearIndex], then runs updateCycleRange and shows a
 * random article. The year picker dialog changes yearIndex and calls refreshData again. Records
 * for which HomeMainView.daysUntilStartText gives a positive count are dropped before years or
 * figures are built.
 */
package com.dramevik.xiaoshuang.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.base.BaseFragment;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.jizhang.Article;
import com.dramevik.xiaoshuang.tool.WheelView;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.ShowDialog;
import com.dramevik.xiaoshuang.view.volumnview.VolumnView;

import app.store.MenstruationRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.joda.time.LocalDate;
import org.litepal.crud.DataSupport;

/**
 * 分析
 */
public class AnalysisFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Year strings that initViews builds while walking the records from last to first. The array
     * always holds at least one entry, and yearIndex indexes it.
     */
    private String[] years;
    private int yearIndex = 0;
    private MenstruationRepository menstruationDao;
    public List<MenstruationTime> menstruations;
    private RelativeLayout rlTop;
    private TextView tvSelectYear;
    private VolumnView volumeView;
    private TextView maxCycleText, maxDurationText;
    private String nextDateText;
    private ShowDialog dialog;
    private Handler handler = new Handler();
    /**
     * Raw position last reported by the wheel, which shows its items with an offset of one. The
     * confirm handler maps this value back to an index into years.
     */
    private int wheelIndex;
    private LocalDate today;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set in initViews from the last record: its start date, and that date plus the cycle length.
     */
    private String lastStartDate, nextStartDate;


    /**
     * Shows a random entry from the App article list. nextInt throws when that list is empty, so
     * the list must hold at least one article.
     */
    private void showKnowledge() {
        TextView tvTitle = (TextView) findView(R.id.knowledge_title);
        TextView tvContent = (TextView) findView(R.id.knowledge_content);
        Random random = new Random();
        int suiji = random.nextInt(App.getInstance().getArticles().size());
        Article article = App.getInstance().getArticles().get(suiji);
        tvTitle.setText(article.title);
        tvContent.setText(article.content);
    }

    /**
     * Runs on every visible change, so the listeners, dialog, today and record list are rebuilt
     * each time rather than once.
     */
    private void initViews() {
        findView(R.id.back).setOnClickListener((v) -> {
            onBackClick(v);
        });
        dialog = new ShowDialog(getActivity(), handler);
        rlTop = (RelativeLayout) findView(R.id.rl_top);
        tvSelectYear = (TextView) findView(R.id.tv_selectYear);
        volumeView = (VolumnView) findView(R.id.volumn_view);
        maxCycleText = (TextView) findView(R.id.max_text1);
        maxDurationText = (TextView) findView(R.id.max_text2);
        findView(R.id.tv_selectYear).setOnClickListener((v) -> {
            onYearClick(v);
        });
        today = new LocalDate();
        List<String> yearList = new ArrayList<>();
        menstruationDao = MenstruationRepository.getInstance(getActivity());
        menstruations = menstruationDao.getAll();
        // Cycle length in days. It is 28 when no YueJingSetting row exists; otherwise getRe is
        // parsed as an integer, which throws for non-numeric text.
        YueJingSetting set = DataSupport.findFirst(YueJingSetting.class);
        int cycle;
        if (set == null)
            cycle = 28;
        else {
            cycle = Integer.parseInt(set.getRe());
        }
        try {
            // A ParseException falls into the empty catch and leaves both date strings as they
            // were. The 24L keeps the arithmetic in long: a 28-day cycle adds 28 × 86,400,000 =
            // 2,419,200,000 ms, which is beyond int range.
            if (menstruations.size() > 0) {
                int len = menstruations.size();
                MenstruationTime m = menstruations.get(len - 1);

                // A null last record returns from initViews before years is built or refreshData
                // runs.
                if (m == null) return;
                long time = dateFormat.parse(m.getStartTime()).getTime();
                lastStartDate = dateFormat.format(time);
                nextStartDate = dateFormat.format(time + cycle * 24L * 60 * 60 * 1000);
            }
        } catch (ParseException e) {

        }
        // Predicts the next start. startTime is the last start shifted by its getMenCount days. If
        // today is d > 0 days past it, touqi whole cycles are added: with cycle 28, d = 30 gives
        // touqi 2 and adds 56 days, while d = 27 gives touqi 1 and adds 28. Otherwise startTime
        // itself is shown as month 月 day 日.
        if (menstruations.size() > 0) {
            MenstruationTime m = menstruations.get(menstruations.size() - 1);
            String startTime = HomeMainView.shiftDate(m.getStartTime(), m.getMenCount(), true);
            int d = HomeMainView.daysFromStartText(startTime, today);
            if (d > 0) {
                int touqi = (d / cycle) + 1;
                String date = HomeMainView.shiftDate(startTime, cycle * touqi, true);
                LocalDate lc = new LocalDate(date);
                nextDateText = lc.getMonthOfYear() + "月" + lc.getDayOfMonth() + "日";
            } else {
                LocalDate lc = new LocalDate(startTime);

                nextDateText = lc.getMonthOfYear() + "月" + lc.getDayOfMonth() + "日";
            }

        }
        String currentYear = "";
        // Walks backwards so that remove(i) never shifts entries not yet visited. This filter
        // shifts by getCycle and removes from the shared menstruations list, which changes the
        // record count that updateCycleRange checks. A year is added only when it differs from the
        // one just added, so only runs of adjacent records with the same year collapse into one
        // entry.
        for (int i = menstruations.size() - 1; i >= 0; i--) {
            int res = HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(menstruations.get(i).getStartTime(), menstruations.get(i).getCycle(), true));
            if (res > 0) {
                menstruations.remove(i);
                continue;
            }
            MenstruationTime m = menstruations.get(i);
            LocalDate localDate = new LocalDate(m.getStartTime());
            if (!currentYear.equals(localDate.toString("yyyy"))) {
                currentYear = localDate.toString("yyyy");
                yearList.add(currentYear);
            }
        }
        // Falls back to the current year so that years[yearIndex] in refreshData always has an
        // element.
        if (yearList.size() <= 0) {
            yearList.add(today.toString("yyyy"));
        }
        years = yearList.toArray(new String[yearList.size()]);
        refreshData();
    }

    private void onBackClick(View view) {
        getActivity().finish();


    }

    private void onYearClick(View view) {
        showCalendar(view);
    }

    private void showPopup(View parent, int layoutResID) {
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
        final Dialog popupWindow = new Dialog(getActivity(),R.style.my_dialog_style);

        popupWindow.setContentView(contentView);
        contentView.findViewById(R.id.bt_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the wheel offset: wheelIndex 1 selects years[0] and 2 selects years[1].
                // Index 0, which is also the value before any selection event, clamps to 0.
                yearIndex = wheelIndex - 1 < 0 ? 0 : wheelIndex - 1;
                refreshData();
                popupWindow.dismiss();
            }
        });
        WheelView wheelView = (WheelView) contentView.findViewById(R.id.yuear_wheel);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(years));
        wheelView.setSeletion(yearIndex);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int selectedIndex, String item) {
                wheelIndex = selectedIndex;
            }
        });
        popupWindow.show();
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Visibility, not onViewCreated, triggers the whole data load.
            initViews();
        }
    }

    /**
     * Shows a date window for the latest record, or a message when fewer than three records remain
     * after the filtering in initViews. startTime is the last start, replaced by that start
     * shifted by getMenCount days when daysUntilStartText for the shifted date is at most 1. The
     * window runs from startTime plus (minCount − 18) days to startTime plus (maxCount − 11) days,
     * using the counts getMenCountBefore returns for false and true. For example, minCount 26 and
     * maxCount 30 give +8 to +19 days.
     */
    public void updateCycleRange() {
        String text2 = "";
        if (menstruations.size() < 3) {
            text2 = "您记录的周期不足3周期，等3个周期在来查看";
        } else {
            int count = menstruations.size();
            MenstruationTime m = menstruations.get(count - 1);
            String startTime = m.getStartTime();
            if (HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(m.getStartTime(), m.getMenCount(), true)) <= 1) {
                startTime = HomeMainView.shiftDate(m.getStartTime(), m.getMenCount(), true);
            }
            int minCount = menstruationDao.getMenCountBefore(false, startTime);
            int maxCount = menstruationDao.getMenCountBefore(true, startTime);
            int startIndex = minCount - 18;
            int endIndex = maxCount - 11;
            String startShiftTime = HomeMainView.shiftDate(startTime, startIndex, true);
            String endShiftTime = HomeMainView.shiftDate(startTime, endIndex, true);
            text2 = startShiftTime + "日" + "  至  " + endShiftTime + "日";
        }
        ((TextView) findView(R.id.text2)).setText(text2);
    }

    public void refreshData() {

        // Loads the records whose start time matches the selected year. Walking backwards, it then
        // drops those whose start shifted by getMenCount still gives a positive
        // daysUntilStartText.
        List<MenstruationTime> tm = menstruationDao.findByStartTime(years[yearIndex]);
        for (int i = tm.size() - 1; i >= 0; i--) {
            int res = HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(tm.get(i).getStartTime(), tm.get(i).getMenCount(), true));
            if (res > 0) {
                tm.remove(i);
                continue;
            }
        }
        String todayDate = today.toString("yyyy-MM-dd");
        if (tm.size() > 0) {
            MenstruationTime m = tm.get(tm.size() - 1);

            String startTime = m.getStartTime();
            if (HomeMainView.daysUntilStartText(today, HomeMainView.shiftDate(m.getStartTime(), m.getMenCount(), true)) <= 1) {
                startTime = HomeMainView.shiftDate(m.getStartTime(), m.getMenCount(), true);
            }
        }
        ArrayList<String> cycles = new ArrayList<>();
        ArrayList<String> menCounts = new ArrayList<>();


        // cycles collects getCycle and menCounts collects getMenCount. maxCycle and
        // menCount below follow that pairing.
        for (MenstruationTime menstruationTime : tm) {
            cycles.add(String.valueOf(menstruationTime.getCycle()));
            menCounts.add(String.valueOf(menstruationTime.getMenCount()));

        }
        // Takes the most frequent value. The strict > keeps the first value reached on a tie, and
        // an empty list leaves 0. For cycles 28, 30, 28 the result is 28 with frequency 2. Each
        // key recounts the whole list, so the cost grows quadratically with the record count.
        int maxCycle = 0;
        int cycleFrequency = 0;
        for (String key : cycles) {
            if (Collections.frequency(cycles, key) > cycleFrequency) {
                cycleFrequency = Collections.frequency(cycles, key);
                maxCycle = Integer.parseInt(key);
            }
        }
        int menCountFrequency = 0;
        int menCount = 0;
        for (String menstrual : menCounts) {
            if (Collections.frequency(menCounts, menstrual) > menCountFrequency) {
                menCountFrequency = Collections.frequency(menCounts, menstrual);
                menCount = Integer.parseInt(menstrual);
            }
        }
        maxCycleText.setText("" + maxCycle);
        maxDurationText.setText("" + menCount);

        // Clearing first keeps repeated refreshes from stacking points. Points are added from the
        // last record to the first, each labelled with its start time from index 5, so yyyy-MM-dd
        // becomes MM-dd.
        volumeView.clearData();
        if (tm.size() > 0) {
            for (int i = tm.size() - 1; i >= 0; i--) {
                volumeView.addData(tm.get(i).getMenCount(), tm.get(i).getCycle(), tm.get(i).getStartTime().substring(5, tm.get(i).getStartTime().length()));
            }
        }

        tvSelectYear.setText(years[yearIndex]);
        // updateCycleRange reads the menstruations list from initViews, not the year-filtered tm.
        updateCycleRange();
        showKnowledge();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in rootView and reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_analysis, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Uses the ShowDialog that initViews creates, so the fragment must have become visible at
     * least once before this is called.
     */
    public void showOvulationDialog(String content) {
        View view = View.inflate(getActivity(), R.layout.dialog_ovulation, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(content);
        dialog.createDialog(view, new int[]{R.id.queding_Text}, 3);
    }

    public void showCalendar(View view) {
        showPopup(rlTop, R.layout.pop_calendar);
    }

    @Override
    public void onClick(View view) {
    }
}
