/*
 * Displays one month as a calendar grid and keeps the period records it needs in step with the
 * stored settings. Setting a pick date in a different month runs loadData. That method reads the
 * cycle settings and the green and red heart date lists, extends the stored period records up to
 * today, rebuilds the cell list and installs a new grid adapter over it. Each day cell gets a
 * state from getDayState, which places the day within the cycle of the period record that covers
 * it. saveRecord stores per-day AiaiModel entries as JSON keyed by the pick date and keeps the
 * heart date lists in step with each entry's measure text.
 */
package com.dramevik.xiaoshuang.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adapter.HomeGridAdapter;
import com.dramevik.xiaoshuang.bean.AiaiModel;
import com.dramevik.xiaoshuang.bean.DateOGrid;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.GreenAndRedHeartTime;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.MyGridView;

import app.store.MenstruationRepository;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.crud.DataSupport;

public class HomeMonthView extends LinearLayout {

    private MyGridView gridView;
    /**
     * Period records in repository order. syncMenstruationTimes always leaves at least one record,
     * and getDayState depends on that.
     */
    public List<MenstruationTime> menstruationTimes;
    /**
     * Set by buildCalendarGrid when it reaches today's cell. It becomes today's midnight when
     * today's state is 0; otherwise it is the covering record's start plus its cycle in days.
     */
    private long cycleTimeMillis=0;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Reused across rebuilds: buildCalendarGrid clears and refills this same list, which is handed
     * both to the grid adapter and to getCurrentListData callers.
     */
    private List<DateOGrid> dateGrids=new ArrayList<>();
    private LocalDate pickTime;
    private HomeGridAdapter gridAdapter;
    private String startTime;
    /**
     * cycle comes from the setting's num and menCount from its re; they default to 7 and 28 when
     * no setting row exists, and both also serve as the lengths for projected periods.
     */
    private int cycle,menCount;
    /**
     * Date strings in yyyy-MM-dd form; saveRecord appends to them and trims them only at the tail.
     */
    private List<String> greenTimes,redTimes;

    public HomeMonthView(Context context,LocalDate time) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_grid, this);
        gridView=(MyGridView) findViewById(R.id.mgridview);
        gridView.enableDivider(true);
        // pickTime is still null here, so setPickTime cannot skip the reload, and construction
        // queries the database and builds the grid right away.
        setPickTime(time);
    }

    private void buildCalendarGrid() {
        if(pickTime==null){
            return ;
        }
        dateGrids.clear();
        // Joda numbers Monday 1 to Sunday 7. A month starting on a Wednesday therefore gets 3
        // blank cells, and one starting on a Sunday gets none, which gives a Sunday-first week
        // layout.
        LocalDate firstDay = new LocalDate(pickTime.getYear(),pickTime.getMonthOfYear(),1);
        // Add empty grids before first day of month
        for (int e = 0; e < firstDay.getDayOfWeek() && firstDay.getDayOfWeek() != 7; e++) {
            dateGrids.add(new DateOGrid("",-1,false,new LocalDate()));
        }
        // Add month days
        LocalDate lastDay = firstDay.plusMonths(1).minusDays(1);
        // One cell per day: lastDay is the day before the first of the next month, so a leap-year
        // February yields 29 cells.
        for (int offset = 0; offset < lastDay.getDayOfMonth(); offset++) {
            // A zero day difference marks today's cell, the only cell flagged as today and the
            // only one whose state is computed from today's date.
            if(Days.daysBetween(new LocalDate(),new LocalDate(pickTime.getYear(),pickTime.getMonthOfYear(),(offset + 1))).getDays()==0){
                DateOGrid dateGrid=new DateOGrid((offset+1)+"",getDayState(new LocalDate()),true, new LocalDate(pickTime.getYear(),pickTime.getMonthOfYear(),(offset + 1)));
                if(dateGrid.getState()==0){
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based, hence the minus one.
                    cal.set(pickTime.getYear(),pickTime.getMonthOfYear() -1, (offset+1),0,0,0);
                    cycleTimeMillis=cal.getTimeInMillis();
                }else{
                    int size=menstruationTimes.size();
                    for(int index=0;index<size;index++){
                        try {
                            MenstruationTime time=menstruationTimes.get(index);
                            MenstruationTime nextTime=null;
                            // The last record has no successor. When no earlier pair brackets the
                            // pick date, the loop reaches that record and uses its start plus its
                            // cycle.
                            if(size>(index+1)){
                                nextTime=menstruationTimes.get((index+1));
                            }
                            if(nextTime==null){
                                cycleTimeMillis= sdf.parse(time.getStartTime()).getTime()+time.getCycle()*24*3600*1000;
                                break;
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.set(pickTime.getYear(), pickTime.getMonthOfYear() -1, pickTime.getDayOfMonth(),0,0,0);
                            // Matches the record whose start is strictly before the pick date's
                            // midnight and whose successor starts strictly after it.
                            if(sdf.parse(nextTime.getStartTime()).getTime()>cal.getTimeInMillis()&&cal.getTimeInMillis()>sdf.parse(time.getStartTime()).getTime()){
                                cycleTimeMillis= sdf.parse(time.getStartTime()).getTime()+time.getCycle()*24*3600*1000;
                                break;
                            }
                        } catch (ParseException e) {
                        }
                    }
                }
                dateGrids.add(dateGrid);
            }else {
                // Every other day gets its state from its own date and is flagged as not today.
                dateGrids.add(new DateOGrid((offset + 1) + "", getDayState(new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), (offset + 1))), false, new LocalDate(pickTime.getYear(), pickTime.getMonthOfYear(), (offset + 1))));
            }
        }
    }

    /**
     * Maps a date to state 0, 1, 2 or 3 by its day position within the covering record's cycle; a
     * null date gives 0.
     */
    private int getDayState(LocalDate date) {
        if(date==null){
            return 0;
        }
        MenstruationTime entry=null;
        // Picks the record before the first one for which daysUntilStart is positive. It takes the
        // first record when that is index 0, and the last record when no record matches.
        for(int index=0;index<menstruationTimes.size();index++){
            if(HomeMainView.daysUntilStart(date,menstruationTimes.get(index))>0){
                if(index!=0){
                    entry=menstruationTimes.get(index-1);
                }else{
                    entry=menstruationTimes.get(0);
                }
                break;
            }
        }
        if(menstruationTimes!=null&&menstruationTimes.size()>0&&entry==null){
            entry=menstruationTimes.get(menstruationTimes.size()-1);
        }
        String time=entry.getStartTime();
        int re=entry.getMenCount();
        int cycle=entry.getCycle();
        MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
        String nextStartTime=HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true);
        // A date on or after the start projected one menCount past the last record uses that
        // projected start, together with the settings' lengths instead of the record's.
        if(HomeMainView.daysFromStartText(nextStartTime, date)>=0){
            time=nextStartTime;
            re=menCount;
            cycle=this.cycle;
        }
        // A date before the first record's start also switches to the settings' lengths but keeps
        // the chosen record's start.
        if(HomeMainView.daysFromStart(menstruationTimes.get(0),date)<0){
            re=menCount;
            cycle=this.cycle;
        }
        // Counts days from date to start, then folds the count into 1..re. With re 28, -3 becomes
        // 25, 30 becomes 2 and 56 becomes 28; re must be non-zero for the modulo.
        int day = Days.daysBetween(date, LocalDate.parse(time,DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        while(day > re){
            day %= re;
        }
        while(day < 0) {
            day += re;
        }
        if(day == 0){
            day = re;
        }
        // With re 28 and cycle 7: days 22 to 28 give 0, day 14 gives 3, days 20 and 21 give 2, the
        // rest of 10 to 19 give 1, and days 1 to 9 give 2.
        if (day<(re+1)&&day>(re-cycle)){
            return 0;
        }else if (day == 14){
            return 3;
        }else if (day<(re-cycle+1)&&day>19){
            return 2;
        }else if (day<20&&day>9){
            return 1;
        }else if (day<10&&day>0){
            return 2;
        }else{
            return 0;
        }
    }

    /**
     * Order matters: syncMenstruationTimes must fill menstruationTimes and the lengths before
     * buildCalendarGrid calls getDayState, and the adapter is created only after the cells exist.
     */
    private void loadData() {
        YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
        if(setting==null){
            cycle=7;
            menCount=28;
        }else {
            cycle = Integer.parseInt(setting.getNum());
            menCount = Integer.parseInt(setting.getRe());
        }
        GreenAndRedHeartTime heartTime = DataSupport.findFirst(GreenAndRedHeartTime.class);
        if(heartTime==null){
            greenTimes=new ArrayList<>();
            redTimes=new ArrayList<>();
        }else {
            // Parsed as raw lists; a null content string makes Gson return null, which is replaced
            // by an empty list below.
            greenTimes=new Gson().fromJson(heartTime.getGreenTimeContent(), List.class);
            redTimes=new Gson().fromJson(heartTime.getRedTimeContent(), List.class);
            if(greenTimes==null){
                greenTimes=new ArrayList<>();
            }
            if(redTimes==null){
                redTimes=new ArrayList<>();
            }
        }
        syncMenstruationTimes();
        buildCalendarGrid();
        // With an empty time and a null model, saveRecord reads the day's stored list and returns
        // before writing anything.
        saveRecord("",null);
        setupAdapter();
    }

    private void setupAdapter() {
        // Each load replaces the previous adapter, along with any selection it held, with one
        // built over the current lists.
        gridAdapter = new HomeGridAdapter(getContext(), dateGrids,greenTimes,redTimes,menstruationTimes);
        gridView.setAdapter(gridAdapter);
    }

    public void saveRecord(String time, AiaiModel aiaiModel){
        try {
            // One AiAi row per pick date, matched on its yyyy-MM-dd string.
            AiAi aiAi = DataSupport.where("time = ?", pickTime.toString("yyyy-MM-dd")).findFirst(AiAi.class);
            String jsonContent = aiAi==null?null:aiAi.getContent();
            Gson gson = new Gson();
            List<AiaiModel> aiaiModels  = new ArrayList<AiaiModel>();
            if(jsonContent!=null) {
                Type listType = new TypeToken<List<AiaiModel>>() {
                }.getType();
                aiaiModels = gson.fromJson(jsonContent, listType);
            }
            for(int index=0;index<aiaiModels.size();index++){
                // Only the first entry with a matching time is removed, so saving with an existing
                // time replaces that entry rather than duplicating it.
                if(aiaiModels.get(index).getTime().equals(time)){
                    aiaiModels.remove(index);
                    break;
                }
            }
            if(aiaiModel==null){
                return ;
            }
            // 处理一下颜色
            GreenAndRedHeartTime greenAndRedHeartTime=DataSupport.findFirst(GreenAndRedHeartTime.class);
            aiaiModels.add(aiaiModel);
            String gsonString = gson.toJson(aiaiModels, new TypeToken<List<AiaiModel>>() {}.getType());
            // A missing row is inserted; an existing row is rewritten through updateAll on the
            // same date condition.
            if(aiAi==null) {
                aiAi = new AiAi();
                aiAi.setTime(pickTime.toString("yyyy-MM-dd"));
                aiAi.setContent(gsonString);
                aiAi.save();
            }else{
                aiAi.setTime(pickTime.toString("yyyy-MM-dd"));
                aiAi.setContent(gsonString);
                aiAi.updateAll("time = ?",  pickTime.toString("yyyy-MM-dd"));
            }
            // If the pick date is the latest green or red date, it is taken off first, so saving
            // the same day again derives its mark afresh from the new entry.
            if(greenTimes.size()>0&&greenTimes.get(greenTimes.size()-1).equals(pickTime.toString("yyyy-MM-dd"))){
                greenTimes.remove(greenTimes.size()-1);
                if(greenAndRedHeartTime==null){
                    GreenAndRedHeartTime newHeartTime=new GreenAndRedHeartTime();
                    newHeartTime.setGreenTimeContent(new Gson().toJson(greenTimes));
                    newHeartTime.save();
                }else {
                    greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenTimes));
                    greenAndRedHeartTime.updateAll();
                }
            }
            if(redTimes.size()>0&&redTimes.get(redTimes.size()-1).equals(pickTime.toString("yyyy-MM-dd"))){
                redTimes.remove(redTimes.size()-1);
                if(greenAndRedHeartTime==null){
                    GreenAndRedHeartTime newHeartTime=new GreenAndRedHeartTime();
                    newHeartTime.setRedTimeContent(new Gson().toJson(redTimes));
                    newHeartTime.save();
                }else {
                    greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redTimes));
                    greenAndRedHeartTime.updateAll();
                }
            }

            // Measure text containing 安全套 or 避孕 marks the day green, and text containing 无安全 marks
            // it red; text containing both kinds of phrase marks it both ways.
            if(aiaiModel.getCuoshi().contains("安全套")||aiaiModel.getCuoshi().contains("避孕")){
                greenTimes.add(pickTime.toString("yyyy-MM-dd"));
                if(greenAndRedHeartTime==null){
                    GreenAndRedHeartTime newHeartTime=new GreenAndRedHeartTime();
                    newHeartTime.setGreenTimeContent(new Gson().toJson(greenTimes));
                    newHeartTime.save();
                }else {
                    greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenTimes));
                    greenAndRedHeartTime.updateAll();
                }
            }
            if(aiaiModel.getCuoshi().contains("无安全")){
                redTimes.add(pickTime.toString("yyyy-MM-dd"));
                if(greenAndRedHeartTime==null){
                    GreenAndRedHeartTime newHeartTime=new GreenAndRedHeartTime();
                    newHeartTime.setRedTimeContent(new Gson().toJson(redTimes));
                    newHeartTime.save();
                }else {
                    greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redTimes));
                    greenAndRedHeartTime.updateAll();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Brings the stored period records up to today. It inserts a seed record from the settings
     * when none exist, and projected records while today is on or past the next expected start.
     */
    public void syncMenstruationTimes() {
        YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
        MenstruationRepository menstruationRepository = MenstruationRepository.getInstance(getContext());
        LocalDate timeNow = new LocalDate();
        if(setting==null){
            // Without a setting row, the seed record starts at the pick date.
            startTime=pickTime==null?"":pickTime.toString("yyyy-MM-dd");
            cycle=7;
            menCount=28;
        }else {
            startTime = setting.getStartTime();
            cycle = Integer.parseInt(setting.getNum());
            menCount = Integer.parseInt(setting.getRe());
        }
        menstruationTimes = menstruationRepository.getAll();
        MenstruationTime menstruationTime = new MenstruationTime();
        if(menstruationTimes.size()<=0){
            menstruationTime.setStartTime(startTime);
            menstruationTime.setMenCount(menCount);
            menstruationTime.setCycle(cycle);
            menstruationRepository.insert(menstruationTime);
            menstruationTimes.add(menstruationTime);
        }else{
            // Otherwise the last stored record is the base for projection.
            menstruationTime=menstruationTimes.get(menstruationTimes.size()-1);
        }
        // 取生理期开始时间
        String nextStartTime=HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getMenCount(), true);
        int days = HomeMainView.daysFromStartText(nextStartTime, timeNow);
        int returnCount=0;
        if(days>=0) {
            // Adds days / menCount + 1 records, each menCount days after the one before. With
            // menCount 28 and today 30 days past the projected start, 2 records are added: one at
            // that start and one 28 days later.
            returnCount = (days / menCount+1);
            // 生成分割数据
            for (int index = 0; index < returnCount; index++) {
                MenstruationTime t = new MenstruationTime();
                t.setStartTime(nextStartTime);
                t.setCycle(cycle);
                t.setMenCount(menCount);
                // Each record is inserted into the repository as well as the list, so the next
                // call projects from the newest one.
                menstruationRepository.insert(t);
                menstruationTimes.add(t);
                nextStartTime = HomeMainView.shiftDate(nextStartTime, menCount, true);
            }
        }
    }

    public void reload(){
        loadData();
    }

    public List<DateOGrid> getCurrentListData(){
        return dateGrids;
    }
    public LocalDate getCurrentPickTime(){
        return pickTime;
    }


    /**
     * Reloads only when the month or year changes; another day in the same month keeps the old
     * pickTime and grid. localDate must not be null.
     */
    public void setPickTime(LocalDate localDate){
        if(pickTime!=null&&pickTime.getMonthOfYear()==localDate.getMonthOfYear()&&pickTime.getYear()==localDate.getYear()){
            return ;
        }
        pickTime=localDate;
        loadData();
    }


    /**
     * Does nothing before an adapter exists; position -1 only refreshes the grid without changing
     * the selection.
     */
    public void selectPosition(int position){
        if(gridAdapter==null){
            return ;
        }
        if(position!=-1){
            gridAdapter.setSeclection(position);
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Selects each cell flagged as today, and buildCalendarGrid flags one only in the month
     * containing today, so other months are left unchanged.
     */
    public void highlightToday(){
        for(int index=0;index< dateGrids.size();index++){
            if(dateGrids.get(index).isToday()){
                gridAdapter.setSeclection(index);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }
}
