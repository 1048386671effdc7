/*
 * Builds the home screen: a swipeable month calendar plus the records kept for one selected day.
 * These are period start and end, mood, cramp, flow and discharge levels, temperature, weight,
 * water, symptom tags and a JSON list of aiai entries. Period history sits in menstruationList,
 * which is loaded from MenstruationRepository and extended with predicted entries up to today.
 * getDayState and setState read that list to classify dates, and buildCalendarGrid passes the
 * result to HomeMonthAdapter. selectedDate is the shared key under which each record is read and
 * written. Period edits pass through a confirm dialog, reach handleDialogResult via
 * WeakMessageHandler, and end in reloadSettings.
 */
package com.dramevik.xiaoshuang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.BeautyActivity;
import com.dramevik.xiaoshuang.activty.NewAnalysisActivity;
import com.dramevik.xiaoshuang.activty.WebActivity;
import com.dramevik.xiaoshuang.activty.YiMaSettingActivity;
import com.dramevik.xiaoshuang.adapter.AiaiAdapter;
import com.dramevik.xiaoshuang.adapter.WaterAdapter;
import com.dramevik.xiaoshuang.adcommon.AdHelper;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.bean.AiaiModel;
import com.dramevik.xiaoshuang.bean.DateOGrid;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.fragment.adapter.HomeMonthAdapter;
import com.dramevik.xiaoshuang.fragment.loopviewpager.LoopViewPager;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.GreenAndRedHeartTime;
import com.dramevik.xiaoshuang.tool.LiuLiang;
import com.dramevik.xiaoshuang.tool.TengTong;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.WheelView;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.YanSe;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;
import com.dramevik.xiaoshuang.view.CustomListview;
import com.dramevik.xiaoshuang.view.EditAiaiDialog;
import com.dramevik.xiaoshuang.view.EditTiwenDialog;
import com.dramevik.xiaoshuang.view.EditTizhongDialog;
import com.dramevik.xiaoshuang.view.MyGridView;
import com.dramevik.xiaoshuang.view.ShowDialog;

import app.store.MenstruationRepository;
import app.store.WaterRepository;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.litepal.crud.DataSupport;

/**
 * The class switches on R.id values in onClick, and the lint suppression covers that because
 * resource ids are not compile-time constants in every module type. Construction runs in a fixed
 * order. selectedDate and the period history must exist before initViews, which already reads
 * records for selectedDate. refreshCalendar needs the views and the monthAdapter that initViews
 * creates.
 */
@SuppressLint("NonConstantResourceId")
public class HomeMainView extends LinearLayout implements View.OnClickListener, WaterAdapter.IDelOnclickLister {
    /**
     * Days from one period start to the next: 28 unless settings say otherwise. It is copied into
     * the menCount of each entry this class creates and is the repeat length of predictions.
     */
    private int cycleLength;

    /**
     * Editing area for the selected day; selectDate shows it for today and earlier dates and hides
     * it for future ones.
     */
    private LinearLayout mainLayout;

    public static final String GREEN_SET_KEY = "GREENSET";
    public static final String RED_SET_KEY = "REDSET";
    /**
     * Shared Intent reused by onClick to open the settings screen; only its target class is
     * changed before each start.
     */
    public Intent intent = new Intent();
    /**
     * Day whose records are shown and edited. Each load and save method keys its rows on this date
     * formatted as yyyy-MM-dd, and buildCalendarGrid draws its month.
     */
    private LocalDate selectedDate;
    private LinearLayout calendarTopLayout;
    /**
     * Grid position of the selected cell, or -1 when none. syncDateFromAdapter resets it to -1
     * before looking for a matching day, so a month lacking that day leaves nothing selected.
     */
    private int selectedIndex = -1;
    public static boolean isFeatureEnabled = true;
    /**
     * Page address for bookWebView; when it is empty at load time the WebView is hidden instead.
     */
    public static String bookUrl;

    /**
     * Period entries, each with a start date, a menCount (days to the next start) and a cycle
     * (days the period lasts). The lookups here break at the first entry starting after a date and
     * take the one before it. They therefore rely on the list running oldest first, as
     * loadMenstruationData appends predictions at the end.
     */
    public List<MenstruationTime> menstruationList;
    /**
     * Days a period lasts: 7 unless settings say otherwise. It is copied into the cycle field of
     * each entry this class creates.
     */
    private int periodLength;


    /**
     * Cells of the month on show: blank padding cells first, then one per day. syncDateFromAdapter
     * replaces it with the adapter's list when the page changes.
     */
    private List<DateOGrid> gridDates;

    private HomeMonthAdapter monthAdapter;
    private LoopViewPager viewPager;
    /**
     * Parses entry start times in setState; Joda formatters are immutable, so one instance is
     * shared.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    private ImageView riskIcon, crampLevel1Icon, crampLevel2Icon, crampLevel3Icon, flowLevel1Icon, flowLevel2Icon, flowLevel3Icon, dischargeLevel1Icon, dischargeLevel2Icon, dischargeLevel3Icon, moodHappyIcon, moodSadIcon, moodAnnoyedIcon, moodCalmIcon;
    private ImageView leftSetIcon, upIcon, nextIcon;
    private ImageView periodStartIcon, periodStopIcon;

    private Context context;
    private TextView analysisText, timeText, stateTitleText, stateValueText, stateDetailText, stateHintText, totalWaterText;
    public String[] articleTitles = {"\u6392\u5375\u671f\u51e0\u79cd\u8ba1\u7b97\u65b9\u6cd5\u5927\u5168 ",
            "\u6d4b\u4e00\u6d4b\u4e0b\u534a\u5e74\u62db\u6843\u82b1\u8fd8\u662f\u8d22\u8fd0\uff1f"};
    public String[] articleTimes = {"2\u5c0f\u65f6\u524d", "6\u5c0f\u65f6\u524d"};
    public String[] articleReadCounts = {"\u9605\u8bfb\t89633", "\u9605\u8bfb\t5633"};
    public String placeholderText = "";
    public int articleIndex = 0;
    public List<String> articleItems = new ArrayList<>();
    /**
     * Water rows for selectedDate, shared with waterAdapter. addWater and loadWaterRecords replace
     * it with a fresh query, and delClick removes from it in place.
     */
    public List<WaterML> waterRecords = null;
    /**
     * Choices offered by the water wheel. The confirm button keeps the text before the first 'm'
     * as the amount, so '150ml' is stored as 150.
     */
    public String[] waterAmounts = new String[]{"150ml", "200ml", "250ml"};
    /**
     * Water total in ml for selectedDate. It is recomputed from waterRecords after an add or
     * delete rather than adjusted by the change.
     */
    public int totalWaterMl = 0;

    public WaterAdapter waterAdapter;
    public AlertDialog waterDialog;
    /**
     * Wheel text last picked in the water dialog; showWaterDialog resets it to '200ml', matching
     * the wheel's initial selection.
     */
    public String selectedWaterAmount;
    public WheelView waterWheel;
    public RelativeLayout manualInputLayout;
    public EditText manualInputEdit;
    public CheckBox manualCheckBox;
    private AlertDialog symptomDialog;
    public List<Zhengzhuang> symptomRecords;
    /**
     * Selectable tags of the symptom dialog. The list is cleared and refilled each time the dialog
     * opens, so it holds only the views of the dialog on screen.
     */
    private List<TextView> symptomViews = new ArrayList<>();

    private TextView temperatureText, weightText;
    private ImageView todayIcon;
    private ImageView todayMarkerIcon;
    private CustomListview aiaiListView;
    private MyGridView waterGridView;
    private LinearLayout periodLayout, stateLayout, symptomContainer;
    private WebView bookWebView;

    // time from which the prediction tip is shown
    private long predictionFromMillis = 0L;
    /**
     * Default-locale parser for entry start times, used where millisecond values are compared in
     * buildCalendarGrid and updateTodayMarker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Shows the yes/no confirmation used by the period start and stop buttons. The answer goes to
     * messageHandler. handleDialogResult acts only when msg.what equals the yes button's id, and
     * it reads pendingAction to know which button opened the prompt.
     */
    public void showPromptDialog(String msg, String tishiInfo) {
        ShowDialog dialog = new ShowDialog(context, messageHandler);
        View view = View.inflate(context, R.layout.dialog_yima_sol, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tishi = (TextView) view.findViewById(R.id.tv_content);
        tishi.setText(tishiInfo);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("\u63d0\u793a");
        tv_message.setText(msg);
        dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);

    }

    /**
     * Delivers the confirmation result to the view through a WeakReference, so a message still
     * queued does not keep the view and its Context reachable. It is created with the no-argument
     * Handler constructor, so it runs on the Looper of the thread that built the view.
     */
    public static class WeakMessageHandler extends Handler {
        private final WeakReference<HomeMainView> viewRef;

        public WeakMessageHandler(HomeMainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the view has been garbage collected; the result is then dropped.
            HomeMainView view = viewRef.get();
            if (view != null) {
                view.handleDialogResult(msg);
            }
            // Runs for every message, whatever button was pressed and whether or not the view
            // still exists.
            UserSession.syncMenstruation(true, 21, null);
        }
    }

    /**
     * Initialized with the fields, so it exists before the constructor body runs and before any
     * dialog can post to it.
     */
    private WeakMessageHandler messageHandler = new WeakMessageHandler(this);

    /**
     * Records which button opened the confirmation: onClick sets 1 for the start button and 2 for
     * the stop button before showing the prompt. handleDialogResult treats any value other than 1
     * as stop.
     */
    public int pendingAction = 0;
    private List<String> symptoms;
    /**
     * Repository of period entries. Update calls take the entry's old start time as their key, so
     * callers read the start time before changing it.
     */
    private MenstruationRepository menstruationDao;
    public WaterRepository waterDao;
    /**
     * Dates (yyyy-MM-dd) that saveAiai marks green. They are kept in memory and written as JSON to
     * GreenAndRedHeartTime after each change.
     */
    private List<String> greenDates;
    /**
     * Dates (yyyy-MM-dd) that saveAiai marks red, kept and written the same way as greenDates.
     */
    private List<String> redDates;
    /**
     * First period start from settings, or selectedDate when no settings row exists; selectDate
     * uses it to decide whether the start/stop controls are shown.
     */
    private String startDate;
    /**
     * True when selectedDate is the start day of some entry. Set by refreshCalendar and
     * selectDate, it picks the prompt wording and makes handleDialogResult undo that start rather
     * than add one.
     */
    private boolean periodStarted = false;
    /**
     * True when selectedDate is the last day of some entry's period; handleDialogResult then
     * lengthens that period by one day instead of ending it there.
     */
    private boolean periodEnded = false;
    /**
     * Grid position re-highlighted after an edit so the adapter redraws the cell's markers.
     */
    public int selectedPosition;

    /**
     * Applies a confirmed start or stop edit to menstruationList and the repository, then reloads.
     * For a start, it finds the selected date among the entries. It then undoes a start, appends a
     * new entry, or moves an existing start, and shifts later entries so the gaps stay consistent.
     * Some cases first ask which earlier start is right and finish inside that dialog's handler.
     * For a stop, it sets the last day of the latest entry starting on or before the date.
     */
    public void handleDialogResult(Message msg) {
        if (msg.what != R.id.tv_yes) {
            return;
        }
        if (pendingAction == 1) {
            // index is the first entry starting on or after selectedDate, and index1 and index2
            // are the one and two before it. All three stay -1 when every entry starts earlier.
            // For starts at day 0, 28 and 56 and a selected day 40, index is 2, index1 is 1 and
            // index2 is 0.
            int index = -1;
            int index1 = -1;
            int index2 = -1;
            for (int i = 0; i < menstruationList.size(); i++) {
                if (daysFromStart(menstruationList.get(i), selectedDate) <= 0) {
                    index1 = i - 1;
                    index2 = i - 2;
                    index = i;
                    break;
                }
            }
            // Undo a start: the entry at index begins on selectedDate, so it and every later entry
            // move one day later. The entry before it gains a day, keeping each start at its
            // predecessor's start plus menCount.
            if (periodStarted) {
                // Refuses when the previous gap would reach 100 days, for example a menCount of 99
                // becoming 100; nothing is changed.
                if (index > 0 && menstruationList.get(index - 1).getMenCount() + 1 >= 100) {
                    Toast.makeText(getContext(), "\u5468\u671f\u6682\u4e0d\u80fd\u8bbe\u7f6e\u8d85\u8fc7100\u5929\u60a8\u5426\u8bb0\u9519\u4e86", Toast.LENGTH_LONG).show();
                    return;
                }
                for (int i = 0; i < menstruationList.size(); i++) {
                    MenstruationTime menstruationTime = menstruationList.get(i);

                    // index is 0 when the first entry is the one moved; there is then no
                    // predecessor to lengthen.
                    if (index != 0 && i == index - 1) {
                        menstruationTime.setMenCount(menstruationTime.getMenCount() + 1);
                        menstruationDao.update(menstruationTime.getStartTime(), menstruationTime);
                    }
                    // The old start time is read before setStartTime because the repository
                    // locates the row by it.
                    if (i >= index) {
                        String oldStartTime = menstruationTime.getStartTime();
                        menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), 1, true));
                        menstruationDao.update(oldStartTime, menstruationTime);
                    }
                }
                periodStartIcon.setImageResource(R.drawable.d4);
            } else {
                // Add a start. index -1 means the selected date is after the last entry's start.
                if (index == -1 && menstruationList.size() > 0) {
                    MenstruationTime menstruationTime = menstruationList.get(menstruationList.size() - 1);
                    // The date lies past the last entry's period days, so it becomes a new start
                    // rather than a move of the last one.
                    if (daysFromStart(menstruationTime, selectedDate) > menstruationTime.getCycle()) {
                        // Under 18 days from the last start with at least two entries, the user
                        // picks which earlier start was right. The two buttons show the last and
                        // the second-last start.
                        if (daysFromStart(menstruationTime, selectedDate) < 18 && menstruationList.size() >= 2) {
                            // Handles that choice. No keeps the second-last start: its menCount
                            // grows by the gap and the last entry moves to selectedDate. Yes keeps
                            // the last start: its menCount becomes the real gap and a new entry
                            // with default lengths is appended. Either way reloadSettings runs
                            // here, because the outer method has already returned.
                            ShowDialog dialog = new ShowDialog(getContext(), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == R.id.tv_no) {
                                        if (menstruationList.size() > 0) {
                                            MenstruationTime lastEntry = menstruationList.get(menstruationList.size() - 1);
                                            if (menstruationList.size() > 1) {
                                                MenstruationTime previousEntry = menstruationList.get(menstruationList.size() - 2);
                                                int day = daysFromStart(lastEntry, selectedDate);
                                                previousEntry.setMenCount(previousEntry.getMenCount() + day);
                                                menstruationDao.update(previousEntry.getStartTime(), previousEntry);
                                            }
                                            String oldStartTime = lastEntry.getStartTime();
                                            lastEntry.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                                            menstruationDao.update(oldStartTime, lastEntry);
                                        }
                                        reloadSettings();
                                    }
                                    if (msg.what == R.id.tv_yes) {
                                        MenstruationTime newEntry = new MenstruationTime();
                                        menstruationTime.setMenCount(daysFromStartText(menstruationTime.getStartTime(), selectedDate));
                                        newEntry.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                                        newEntry.setMenCount(cycleLength);
                                        newEntry.setCycle(periodLength);
                                        menstruationList.add(newEntry);
                                        menstruationDao.insert(newEntry);
                                        menstruationDao.update(menstruationTime.getStartTime(), menstruationTime);
                                        reloadSettings();
                                    }
                                }
                            });
                            View view = View.inflate(getContext(), R.layout.dialog_yima_sol, null);
                            TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                            TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
                            TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
                            view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
                            tv_yes.setText(menstruationList.get(menstruationList.size() - 1).getStartTime());
                            tv_no.setText(menstruationList.get(menstruationList.size() - 2).getStartTime());
                            tv_title.setText("\u63d0\u793a");
                            tv_message.setText("\u7531\u4e8e\u4eca\u5929\u8ddd\u79bb\u4e0a\u6b21\u6708\u7ecf\u5468\u671f\u8fc7\u77ed,\u8bf7\u9009\u62e9\u4e0a\u6b21\u7684\u6708\u7ecf\u671f\u65f6\u95f4.\n(\u5982\u679c\u65f6\u95f4\u90fd\u4e0d\u5bf9,\u8bf7\u5230\u8bbe\u7f6e\u9875\u9762\u91cd\u65b0\u8bbe\u7f6e)");
                            dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                            // Skips the reload at the end of the method; the dialog handler
                            // reloads after the choice.
                            return;
                        }
                        // With a gap of 18 days or more, or fewer than two entries, the last entry
                        // keeps its start and its menCount becomes the real gap. A new entry with
                        // default lengths then starts on selectedDate. For a last start at day 0
                        // and a selected day 32, the last entry gets menCount 32.
                        MenstruationTime newEntry = new MenstruationTime();
                        menstruationTime.setMenCount(daysFromStartText(menstruationTime.getStartTime(), selectedDate));
                        newEntry.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                        newEntry.setMenCount(cycleLength);
                        newEntry.setCycle(periodLength);
                        menstruationList.add(newEntry);
                        menstruationDao.insert(newEntry);
                        menstruationDao.update(menstruationTime.getStartTime(), menstruationTime);
                    } else {
                        // Inside the last entry's period days: its start moves to selectedDate and
                        // the previous entry absorbs the shift. For a previous menCount of 28 and
                        // a move of 4 days, it becomes 32.
                        if (menstruationList.size() > 0) {
                            MenstruationTime lastEntry = menstruationList.get(menstruationList.size() - 1);
                            if (menstruationList.size() > 1) {
                                MenstruationTime previousEntry = menstruationList.get(menstruationList.size() - 2);
                                int day = daysFromStart(lastEntry, selectedDate);
                                previousEntry.setMenCount(previousEntry.getMenCount() + day);
                                menstruationDao.update(previousEntry.getStartTime(), previousEntry);
                            }
                            String oldStartTime = lastEntry.getStartTime();
                            lastEntry.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                            menstruationDao.update(oldStartTime, lastEntry);
                        }
                    }
                } else if (index1 < 0) {
                    // index is 0: the selected date is on or before the first start. The first
                    // entry moves there and later entries move earlier by the same distance. A
                    // first start at day 5 with selected day 1 pulls every later start back 4
                    // days.
                    int difference = daysUntilStart(selectedDate, menstruationList.get(index));
                    for (int i = index; i < menstruationList.size(); i++) {
                        MenstruationTime menstruationTime = menstruationList.get(i);
                        String oldStartTime = menstruationTime.getStartTime();
                        if (i == index) {
                            menstruationTime.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                        } else {
                            menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference, false));
                        }
                        menstruationDao.update(oldStartTime, menstruationTime);
                    }
                } else if (index2 < 0) {
                    // index is 1: only one entry starts before the date. difference counts days
                    // from that entry's start to the date, and difference1 counts days from the
                    // date to the next start.
                    int difference = daysFromStart(menstruationList.get(index1), selectedDate);
                    int difference1 = daysUntilStart(selectedDate, menstruationList.get(index));
                    // Past entry 0's period days: entry 0 shortens by difference1 and later
                    // entries move earlier by it, so entry 1 lands on selectedDate. With entry 0
                    // at day 0 (menCount 28, cycle 7) and selected day 25, difference1 is 3.
                    // menCount becomes 25 and entry 1 moves from day 28 to day 25.
                    if (difference > menstruationList.get(index1).getCycle()) {
                        for (int i = index1; i < menstruationList.size(); i++) {
                            MenstruationTime menstruationTime = menstruationList.get(i);
                            String oldStartTime = menstruationTime.getStartTime();
                            if (i == index1) {
                                menstruationTime.setMenCount(menstruationTime.getMenCount() - difference1);
                            } else {
                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference1, false));
                            }
                            menstruationDao.update(oldStartTime, menstruationTime);
                        }
                    } else {
                        // Within entry 0's period days: entry 0 itself moves to selectedDate and
                        // later entries move later by difference, so its menCount still spans to
                        // the next start.
                        for (int i = index1; i < menstruationList.size(); i++) {
                            MenstruationTime menstruationTime = menstruationList.get(i);
                            String oldStartTime = menstruationTime.getStartTime();
                            if (i == index1) {
                                menstruationTime.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                            } else {
                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference, true));
                            }
                            menstruationDao.update(oldStartTime, menstruationTime);
                        }
                    }
                } else {
                    // index is 2 or more: the same tests as above, with index1 the entry starting
                    // before the date and index2 the one before that.
                    int difference1 = daysUntilStartText(selectedDate, menstruationList.get(index).getStartTime());
                    int difference = daysFromStart(menstruationList.get(index1), selectedDate);
                    // Copies that the anonymous Handler can capture; index1 and index2 are
                    // reassigned in the loop and so are not effectively final.
                    int finalIndex1 = index1;
                    int finalIndex2 = index2;
                    // Past index1's period days.
                    if (difference > menstruationList.get(index1).getCycle()) {
                        // Under 18 days after index1's start, ask which start to keep. No,
                        // labelled with index2's start, lengthens index2 by difference, moves
                        // index1 to selectedDate and pushes later entries later. Yes, labelled
                        // with index1's start, shortens index1 by difference1 and pulls later
                        // entries earlier so the next start lands on selectedDate.
                        if (difference < 18) {
                            ShowDialog dialog = new ShowDialog(getContext(), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == R.id.tv_no) {
                                        for (int i = finalIndex2; i < menstruationList.size(); i++) {
                                            MenstruationTime menstruationTime = menstruationList.get(i);
                                            String oldStartTime = menstruationTime.getStartTime();
                                            if (i == finalIndex2) {
                                                menstruationTime.setMenCount(menstruationTime.getMenCount() + difference);
                                            } else if (i == finalIndex1) {
                                                menstruationTime.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                                            } else {
                                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference, true));
                                            }
                                            menstruationDao.update(oldStartTime, menstruationTime);
                                        }
                                        refreshCalendar();
                                    }
                                    if (msg.what == R.id.tv_yes) {
                                        for (int i = finalIndex1; i < menstruationList.size(); i++) {
                                            MenstruationTime menstruationTime = menstruationList.get(i);
                                            String oldStartTime = menstruationTime.getStartTime();
                                            if (i == finalIndex1) {
                                                menstruationTime.setMenCount(menstruationTime.getMenCount() - difference1);
                                            } else {
                                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference1, false));
                                            }
                                            menstruationDao.update(oldStartTime, menstruationTime);
                                        }
                                        reloadSettings();
                                    }
                                }
                            });
                            View view = View.inflate(getContext(), R.layout.dialog_yima_sol, null);
                            TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                            TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
                            TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
                            view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
                            tv_no.setText(menstruationList.get(index2).getStartTime());
                            tv_yes.setText(menstruationList.get(index1).getStartTime());
                            tv_title.setText("\u63d0\u793a");
                            tv_message.setText("\u7531\u4e8e\u4eca\u5929\u8ddd\u79bb\u4e0a\u6b21\u6708\u7ecf\u5468\u671f\u8fc7\u77ed,\u8bf7\u9009\u62e9\u4e0a\u6b21\u7684\u6708\u7ecf\u671f\u65f6\u95f4.\n(\u5982\u679c\u65f6\u95f4\u90fd\u4e0d\u5bf9,\u8bf7\u5230\u8bbe\u7f6e\u9875\u9762\u91cd\u65b0\u8bbe\u7f6e)");
                            dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no, R.id.iv_del}, 3);
                            return;
                        }
                        // Eighteen days or more: keep index1's start and pull later entries
                        // earlier, as in the yes choice above.
                        for (int i = index1; i < menstruationList.size(); i++) {
                            MenstruationTime menstruationTime = menstruationList.get(i);
                            String oldStartTime = menstruationTime.getStartTime();
                            if (i == index1) {
                                menstruationTime.setMenCount(menstruationTime.getMenCount() - difference1);
                            } else {
                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference1, false));
                            }
                            menstruationDao.update(oldStartTime, menstruationTime);
                        }
                    } else {
                        // Inside index1's period days: move its start to selectedDate, lengthen
                        // index2 by the same amount and push later entries later. For a move of 2
                        // days, index2's menCount of 28 becomes 30.
                        for (int i = index2; i < menstruationList.size(); i++) {
                            MenstruationTime menstruationTime = menstruationList.get(i);
                            String oldStartTime = menstruationTime.getStartTime();
                            if (i == index2) {
                                menstruationTime.setMenCount(menstruationTime.getMenCount() + difference);
                            } else if (i == index1) {
                                menstruationTime.setStartTime(selectedDate.toString("yyyy-MM-dd"));
                            } else {
                                menstruationTime.setStartTime(shiftDate(menstruationTime.getStartTime(), difference, true));
                            }
                            menstruationDao.update(oldStartTime, menstruationTime);
                        }
                    }
                }
            }
        } else {

            // Stop button: edits the cycle of one entry.
            int index = -1;

            // latest period that starts on or before the selected date
            for (int i = menstruationList.size() - 1; i >= 0; i--) {
                if (daysUntilStart(selectedDate, menstruationList.get(i)) <= 0) {
                    index = i;
                    break;
                }
            }
            // No entry starts on or before the date; the fixed warning toast shows and nothing is
            // saved.
            if (index == -1) {
                Toast.makeText(context, "\u6708\u7ecf\u671f\u4e0d\u5f97\u4f4e\u4e8e2\u5929\u4ee5\u53ca\u5927\u4e8e15\u5929", Toast.LENGTH_LONG).show();
                return;
            }
            MenstruationTime menstruationTime = menstruationList.get(index);
            // Ending a period: cycle becomes the count of days from the start through
            // selectedDate, and only 2 to 16 is accepted. A start at day 0 and a selected day 4
            // give difference 4 and cycle 5.
            if (!periodEnded) {
                int difference = daysFromStartText(menstruationTime.getStartTime(), selectedDate);
                if (difference >= 1 && difference <= 15) {
                    menstruationTime.setCycle(difference + 1);
                    menstruationDao.update(menstruationTime.getStartTime(), menstruationTime);
                } else {
                    Toast.makeText(context, "\u6708\u7ecf\u671f\u4e0d\u5f97\u4f4e\u4e8e2\u5929\u4ee5\u53ca\u5927\u4e8e15\u5929", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // selectedDate already ends the period, so undoing the end lengthens it by one
                // day; this is refused once cycle exceeds 15.
                int cycle = menstruationTime.getCycle();
                if (cycle > 15) {
                    Toast.makeText(context, "\u6708\u7ecf\u671f\u4e0d\u5f97\u4f4e\u4e8e2\u5929\u4ee5\u53ca\u5927\u4e8e15\u5929", Toast.LENGTH_LONG).show();
                    return;
                }
                periodStopIcon.setImageResource(R.drawable.d4);
                menstruationTime.setCycle(cycle + 1);
                menstruationDao.update(menstruationTime.getStartTime(), menstruationTime);
            }
        }

        // Reached after each edit made directly here; it reloads settings and entries and redraws
        // the calendar.
        reloadSettings();
    }

    /**
     * Builds the view in dependency order: repositories and marker lists first, then the period
     * history for today, then the views, then the calendar and the remaining per-day sections.
     */
    public HomeMainView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.fragment_home, this);
        waterDao = WaterRepository.getInstance(context);
        GreenAndRedHeartTime greenAndRedHeartTime = DataSupport.findFirst(GreenAndRedHeartTime.class);
        if (greenAndRedHeartTime == null) {
            greenDates = new ArrayList<>();
            redDates = new ArrayList<>();
        } else {
            // Gson reads the stored JSON into a plain List. Missing or null content leaves an
            // empty list, so later contains and add calls need no null checks.
            greenDates = new Gson().fromJson(greenAndRedHeartTime.getGreenTimeContent(), List.class);
            redDates = new Gson().fromJson(greenAndRedHeartTime.getRedTimeContent(), List.class);
            if (greenDates == null) {
                greenDates = new ArrayList<>();
            }
            if (redDates == null) {
                redDates = new ArrayList<>();
            }
        }
        // Must precede loadMenstruationData, which falls back to this date as the first start when
        // no settings exist.
        selectedDate = new LocalDate();
        loadMenstruationData();
        initViews();
        refreshCalendar();
        // Highlights today's cell in the adapter; the grid was just built from today's month.
        for (int i = 0; i < gridDates.size(); i++) {
            if (gridDates.get(i).isToday()) {
                monthAdapter.selectItem(i);
            }
        }
        loadSymptoms();
        bindClickListeners();
        loadWaterRecords();
        // Loads the web page only when the 'check_info' preference has a value.
        checkInfoIfNeeded();
    }

    public void checkInfoIfNeeded() {
        if (TextUtils.isEmpty(SpUtils.getString2(getContext(), "check_info"))) {
            return;
        }
        // post defers the load to the view's message queue, so it runs after the current work
        // instead of inside the constructor or reload.
        post(() -> loadBookWebView());
    }

    /**
     * Shows and edits the flow level for selectedDate, with the same pattern as the other three
     * level setters. index -1 only shows the stored level. 1 to 3 is a tap that selects that
     * level, or clears it if it is already stored, and the result is saved as text with '-1' for
     * none. With level 2 stored, tapping 2 saves '-1' and leaves every icon plain; tapping 3
     * highlights only 3 and saves '3'.
     */
    public void setFlowLevel(int index, boolean refresh) {
        // Every icon is reset first, so at most one ends up highlighted.
        flowLevel1Icon.setImageResource(R.drawable.liuliang_1_xhdpi);
        flowLevel2Icon.setImageResource(R.drawable.liuliang_2_xhdpi);
        flowLevel3Icon.setImageResource(R.drawable.liuliang_3_xhdpi);
        LiuLiang liuLiang = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(LiuLiang.class);
        String liuLiangIndex = null;
        if (liuLiang != null) {
            liuLiangIndex = liuLiang.getIndex();
        }
        int storedIndex = -1;
        if (liuLiangIndex != null) {
            // A stored '-1' parses to -1 and so highlights nothing; a non-numeric value would
            // throw here.
            storedIndex = Integer.parseInt(liuLiangIndex);
        }
        if (index == -1) {
            if (storedIndex != -1) {
                switch (storedIndex) {
                    case 1:
                        flowLevel1Icon.setImageResource(R.drawable.liuliang_1_c_xhdpi);
                        break;
                    case 2:
                        flowLevel2Icon.setImageResource(R.drawable.liuliang_2_c_xhdpi);
                        break;
                    case 3:
                        flowLevel3Icon.setImageResource(R.drawable.liuliang_3_c_xhdpi);
                        break;
                }
            }
        } else {
            // tapping the stored level again clears it
            switch (index) {
                case 1:
                    if (index == storedIndex) {
                        flowLevel1Icon.setImageResource(R.drawable.liuliang_1_xhdpi);
                        index = -1;
                    } else {
                        flowLevel1Icon.setImageResource(R.drawable.liuliang_1_c_xhdpi);
                    }
                    break;
                case 2:
                    if (index == storedIndex) {
                        flowLevel2Icon.setImageResource(R.drawable.liuliang_2_xhdpi);
                        index = -1;
                    } else {
                        flowLevel2Icon.setImageResource(R.drawable.liuliang_2_c_xhdpi);
                    }
                    break;
                case 3:
                    if (index == storedIndex) {
                        flowLevel3Icon.setImageResource(R.drawable.liuliang_3_xhdpi);
                        index = -1;
                    } else {
                        flowLevel3Icon.setImageResource(R.drawable.liuliang_3_c_xhdpi);
                    }
                    break;
            }
            // The first edit for this date inserts a row; later edits update every row matching
            // the date.
            if (liuLiang == null) {
                liuLiang = new LiuLiang();
                liuLiang.setTime(selectedDate.toString("yyyy-MM-dd"));
                liuLiang.setIndex(index + "");
                liuLiang.save();
            } else {
                liuLiang.setIndex(index + "");
                liuLiang.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
            }
            UserSession.syncMenstruation(true, 8, null);
        }
        // Re-selecting the current cell lets the adapter redraw the day's markers.
        if (refresh) {
            monthAdapter.selectItem(selectedPosition);
        }
    }

    /**
     * Same toggle-and-save pattern as setFlowLevel, for the three cramp icons.
     */
    public void setCrampLevel(int index, boolean refresh) {
        crampLevel1Icon.setImageResource(R.drawable.tengtong_1_xhdpi);
        crampLevel2Icon.setImageResource(R.drawable.tengtong_2_xhdpi);
        crampLevel3Icon.setImageResource(R.drawable.tengtong_3_xhdpi);
        TengTong tengTong = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(TengTong.class);
        String tengTongIndex = null;
        if (tengTong != null) {
            tengTongIndex = tengTong.getIndex();
        }
        int storedIndex = -1;
        if (tengTongIndex != null) {
            storedIndex = Integer.parseInt(tengTongIndex);
        }
        if (index == -1) {
            if (storedIndex != -1) {
                switch (storedIndex) {
                    case 1:
                        crampLevel1Icon.setImageResource(R.drawable.tengtong_1_c_xhdpi);
                        break;
                    case 2:
                        crampLevel2Icon.setImageResource(R.drawable.tengtong_2_c_xhdpi);
                        break;

                    case 3:
                        crampLevel3Icon.setImageResource(R.drawable.tengtong_3_c_xhdpi);
                        break;

                }
            }
        } else {
            switch (index) {
                case 1:
                    if (index == storedIndex) {
                        crampLevel1Icon.setImageResource(R.drawable.tengtong_1_xhdpi);
                        index = -1;
                    } else {
                        crampLevel1Icon.setImageResource(R.drawable.tengtong_1_c_xhdpi);
                    }
                    break;
                case 2:
                    if (index == storedIndex) {
                        crampLevel2Icon.setImageResource(R.drawable.tengtong_2_xhdpi);
                        index = -1;
                    } else {
                        crampLevel2Icon.setImageResource(R.drawable.tengtong_2_c_xhdpi);
                    }
                    break;
                case 3:
                    if (index == storedIndex) {
                        crampLevel3Icon.setImageResource(R.drawable.tengtong_3_xhdpi);
                        index = -1;
                    } else {
                        crampLevel3Icon.setImageResource(R.drawable.tengtong_3_c_xhdpi);
                    }
                    break;
            }
            if (tengTong == null) {
                tengTong = new TengTong();
                tengTong.setTime(selectedDate.toString("yyyy-MM-dd"));
                tengTong.setIndex(index + "");
                tengTong.save();
            } else {
                tengTong.setIndex(index + "");
                tengTong.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
            }
            UserSession.syncMenstruation(true, 6, null);
        }
        if (refresh) {
            monthAdapter.selectItem(selectedPosition);
        }
    }


    /**
     * Same toggle-and-save pattern as setFlowLevel, for four mood icons numbered 1 to 4.
     */
    public void setMoodLevel(int index, boolean refresh) {

        moodHappyIcon.setImageResource(R.drawable.biaoqing_kx);
        moodSadIcon.setImageResource(R.drawable.biaoqing_ng);
        moodAnnoyedIcon.setImageResource(R.drawable.biaoqing_fn);
        moodCalmIcon.setImageResource(R.drawable.biaoqing_pd);
        XinQing xinQing = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(XinQing.class);
        String xinQingIndex = null;
        if (xinQing != null) {
            xinQingIndex = xinQing.getIndex();
        }
        int storedIndex = -1;
        if (xinQingIndex != null) {
            storedIndex = Integer.parseInt(xinQingIndex);
        }
        if (index == -1) {
            if (storedIndex != -1) {
                switch (storedIndex) {
                    case 1:
                        moodHappyIcon.setImageResource(R.drawable.biaoqing_kx_c);
                        break;
                    case 2:
                        moodSadIcon.setImageResource(R.drawable.biaoqing_ng_c);
                        break;
                    case 3:
                        moodAnnoyedIcon.setImageResource(R.drawable.biaoqing_fn_c);
                        break;
                    case 4:
                        moodCalmIcon.setImageResource(R.drawable.biaoqing_pd_c);
                        break;
                }
            }
        } else {
            switch (index) {
                case 1:
                    if (index == storedIndex) {
                        moodHappyIcon.setImageResource(R.drawable.biaoqing_kx);
                        index = -1;
                    } else {
                        moodHappyIcon.setImageResource(R.drawable.biaoqing_kx_c);
                    }
                    break;
                case 2:
                    if (index == storedIndex) {
                        moodSadIcon.setImageResource(R.drawable.biaoqing_ng);
                        index = -1;
                    } else {
                        moodSadIcon.setImageResource(R.drawable.biaoqing_ng_c);
                    }
                    break;
                case 3:
                    if (index == storedIndex) {
                        moodAnnoyedIcon.setImageResource(R.drawable.biaoqing_fn);
                        index = -1;
                    } else {
                        moodAnnoyedIcon.setImageResource(R.drawable.biaoqing_fn_c);
                    }
                    break;
                case 4:
                    if (index == storedIndex) {
                        moodCalmIcon.setImageResource(R.drawable.biaoqing_pd);
                        index = -1;
                    } else {
                        moodCalmIcon.setImageResource(R.drawable.biaoqing_pd_c);
                    }
                    break;
            }
            if (xinQing == null) {
                xinQing = new XinQing();
                xinQing.setTime(selectedDate.toString("yyyy-MM-dd"));
                xinQing.setIndex(index + "");
                xinQing.save();
            } else {
                xinQing.setIndex(index + "");
                xinQing.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
            }
            UserSession.syncMenstruation(true, 5, null);
        }
        if (refresh) {
            monthAdapter.selectItem(selectedPosition);
        }
    }


    /**
     * Same toggle-and-save pattern as setFlowLevel, for the three discharge icons.
     */
    public void setDischargeLevel(int index, boolean refresh) {
        dischargeLevel1Icon.setImageResource(R.drawable.yanse_1_xhdpi);
        dischargeLevel2Icon.setImageResource(R.drawable.yanse_2_xhdpi);
        dischargeLevel3Icon.setImageResource(R.drawable.yanse_3_xhdpi);
        YanSe yanSe = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(YanSe.class);
        String yanSeIndex = null;
        if (yanSe != null) {
            yanSeIndex = yanSe.getIndex();
        }
        int storedIndex = -1;
        if (yanSeIndex != null) {
            storedIndex = Integer.parseInt(yanSeIndex);
        }
        if (index == -1) {
            if (storedIndex != -1) {
                switch (storedIndex) {
                    case 1:
                        dischargeLevel1Icon.setImageResource(R.drawable.yanse_1_c_xhdpi);
                        break;
                    case 2:
                        dischargeLevel2Icon.setImageResource(R.drawable.yanse_2_c_xhdpi);
                        break;
                    case 3:
                        dischargeLevel3Icon.setImageResource(R.drawable.yanse_3_c_xhdpi);
                        break;
                }
            }
        } else {
            switch (index) {
                case 1:
                    if (index == storedIndex) {
                        dischargeLevel1Icon.setImageResource(R.drawable.yanse_1_xhdpi);
                        index = -1;
                    } else {
                        dischargeLevel1Icon.setImageResource(R.drawable.yanse_1_c_xhdpi);
                    }
                    break;
                case 2:
                    if (index == storedIndex) {
                        dischargeLevel2Icon.setImageResource(R.drawable.yanse_2_xhdpi);
                        index = -1;
                    } else {
                        dischargeLevel2Icon.setImageResource(R.drawable.yanse_2_c_xhdpi);
                    }
                    break;
                case 3:
                    if (index == storedIndex) {
                        dischargeLevel3Icon.setImageResource(R.drawable.yanse_3_xhdpi);
                        index = -1;
                    } else {
                        dischargeLevel3Icon.setImageResource(R.drawable.yanse_3_c_xhdpi);
                    }
                    break;
            }
            if (yanSe == null) {
                yanSe = new YanSe();
                yanSe.setTime(selectedDate.toString("yyyy-MM-dd"));
                yanSe.setIndex(index + "");
                yanSe.save();
            } else {
                yanSe.setIndex(index + "");
                yanSe.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
            }
            UserSession.syncMenstruation(true, 9, null);
        }
        if (refresh) {
            monthAdapter.selectItem(selectedPosition);
        }
    }

    /**
     * Reads cycle settings, loads the stored entries and makes the list end with an entry whose
     * span covers today. An empty store is seeded with one entry at startDate. Predictions of
     * cycleLength days are then appended and saved, starting from the last entry's expected next
     * start. With a last start at day 0, menCount 28 and today at day 70, days is 42 and count is
     * 42 / 28 + 1 = 2, so entries at days 28 and 56 are added.
     */
    public void loadMenstruationData() {

        YueJingSetting yueJingSetting = DataSupport.findFirst(YueJingSetting.class);
        menstruationDao = MenstruationRepository.getInstance(this.getContext());
        LocalDate currentLocalDate = new LocalDate();
        if (yueJingSetting == null) {
            // With no settings row, the first start defaults to selectedDate and the lengths to 7
            // and 28.
            startDate = selectedDate == null ? "" : selectedDate.toString("yyyy-MM-dd");
            periodLength = 7;
            cycleLength = 28;
        } else {
            startDate = yueJingSetting.getStartTime();
            // Settings hold the lengths as text: getNum gives periodLength and getRe gives
            // cycleLength, and non-numeric text throws.
            periodLength = Integer.parseInt(yueJingSetting.getNum());
            cycleLength = Integer.parseInt(yueJingSetting.getRe());
        }
        menstruationList = menstruationDao.getAll();

        // Placeholder used only when the store is empty; otherwise it is replaced by the last
        // stored entry.
        MenstruationTime menstruationTime = new MenstruationTime();
        if (menstruationList.size() <= 0) {
            menstruationTime.setStartTime(startDate);
            menstruationTime.setMenCount(cycleLength);
            menstruationTime.setCycle(periodLength);
            menstruationDao.insert(menstruationTime);
            menstruationList.add(menstruationTime);
        } else {
            menstruationTime = menstruationList.get(menstruationList.size() - 1);
        }
        String startTime = menstruationTime.getStartTime();
        int menCount = menstruationTime.getMenCount();
        // Expected next start of the last entry.
        String date = shiftDate(startTime, menCount, true);
        int days = daysFromStartText(date, currentLocalDate);
        // append predicted cycles up to today
        if (days >= 0) {
            // days is 0 on the expected start itself, which still adds one entry.
            int count = days / cycleLength + 1;
            for (int j = 0; j < count; j++) {
                MenstruationTime menstruation = new MenstruationTime();
                menstruation.setStartTime(date);
                menstruation.setCycle(periodLength);
                menstruation.setMenCount(cycleLength);
                menstruationDao.insert(menstruation);
                menstruationList.add(menstruation);
                // Each prediction starts where the previous one's default span ends.
                date = shiftDate(date, cycleLength, true);
            }
        }
    }


    /**
     * Days from the entry's start to localDate: positive when localDate is later, so start day 10
     * and date day 13 give 3.
     */
    public static int daysFromStart(MenstruationTime menstruationTime, LocalDate localDate) {
        return Days.daysBetween(LocalDate.parse(menstruationTime.getStartTime()), localDate).getDays();
    }

    /**
     * Same as daysFromStart, for a start given as a yyyy-MM-dd string.
     */
    public static int daysFromStartText(String startTime, LocalDate localDate) {
        return Days.daysBetween(LocalDate.parse(startTime), localDate).getDays();
    }


    /**
     * Reverse sign of daysFromStart: positive when the entry starts after localDate. Any
     * exception, such as an unparseable start, yields 0.
     */
    public static int daysUntilStart(LocalDate localDate, MenstruationTime menstruationTime) {
        try {
            return Days.daysBetween(localDate, LocalDate.parse(menstruationTime.getStartTime())).getDays();
        } catch (Exception e) {
            return 0;
        }
    }


    public static int daysUntilStartText(LocalDate localDate, String startTime) {
        return Days.daysBetween(localDate, LocalDate.parse(startTime)).getDays();
    }

    /**
     * Signed day count from the first date to the second; negative when the second is earlier.
     */
    public static int daysBetweenDates(LocalDate localDate1, LocalDate localDate2) {
        return Days.daysBetween(localDate1, localDate2).getDays();
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2, 5 dp becomes 10
     * px.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // Moves a yyyy-MM-dd date forward or backward by the given number of days.
    public static String shiftDate(String date, long shiftDays, boolean forward) {
        // Locale.US keeps the digits ASCII, so the output matches the yyyy-MM-dd strings parsed
        // elsewhere.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date parsedDate;
        // Unparseable input falls back to the current date, so the result is counted from today.
        try {
            parsedDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsedDate = new Date();
        }
        Date shiftedDate = null;
        try {
            // The shift is in calendar days, so a daylight-saving change moves no date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            // A backward shift adds the negated count, so shifting 3 days backward gives the date
            // three days earlier. The long count is cast to int.
            if (forward) {
                calendar.add(Calendar.DATE, (int) shiftDays);
            } else {
                calendar.add(Calendar.DATE, (int) -shiftDays);
            }
            shiftedDate = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formats back to yyyy-MM-dd, the form stored in entries and used as repository keys.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return outputFormat.format(shiftedDate);
    }

    /**
     * Classifies a date as 0, 1, 2 or 3 for the calendar. It picks the entry whose span holds the
     * date, counts days until that entry's start, folds the count into 1..menCount and maps ranges
     * to codes. With menCount 28 and cycle 7 from a start at day 0: days 0 to 6 give 0 and days 7
     * and 8 give 2. Days 9 to 18 give 1, except day 14, which gives 3. Days 19 to 27 give 2.
     */
    private int getDayState(LocalDate localDate) {
        if (localDate == null) {
            return 0;
        }
        MenstruationTime menstruationTime = null;
        // Finds the first entry starting after the date, whose predecessor holds the date. A date
        // before every entry falls back to the first entry.
        for (int j = 0; j < menstruationList.size(); j++) {
            if (daysUntilStart(localDate, menstruationList.get(j)) > 0) {
                if (j != 0) {
                    menstruationTime = menstruationList.get(j - 1);
                } else {
                    menstruationTime = menstruationList.get(0);
                }
                break;
            }
        }
        // No entry starts after the date, so the last one applies.
        if (menstruationList != null && menstruationList.size() > 0 && menstruationTime == null) {
            menstruationTime = menstruationList.get(menstruationList.size() - 1);
        }
        // Relies on loadMenstruationData having left at least one entry; with none,
        // menstruationTime stays null.
        String startTime = menstruationTime.getStartTime();
        int menCount = menstruationTime.getMenCount();
        int cycle = menstruationTime.getCycle();
        MenstruationTime lastMenstruationTime = menstruationList.get(menstruationList.size() - 1);
        // Dates on or after the last entry's expected next start repeat with the default lengths
        // from that projected start.
        String lastTimeShiftDate = shiftDate(lastMenstruationTime.getStartTime(), lastMenstruationTime.getMenCount(), true);
        if (daysFromStartText(lastTimeShiftDate, localDate) >= 0) {
            menCount = cycleLength;
            cycle = periodLength;
            startTime = lastTimeShiftDate;
        }
        // Dates before the first entry also use the default lengths.
        if (daysFromStart(menstruationList.get(0), localDate) < 0) {
            menCount = cycleLength;
            cycle = periodLength;
        }
        // Days from localDate to the start: negative when the date is later.
        int days = Days.daysBetween(localDate, LocalDate.parse(startTime, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays();
        // A start far after the date is reduced modulo menCount.
        while (days > menCount) {
            days = days % menCount;
        }
        // A date after the start becomes a countdown to the next start: -3 with menCount 28 turns
        // into 25.
        while (days < 0) {
            days = days + menCount;
        }
        // A date on a start day counts as a full menCount, so it lands in the first branch and
        // reads as 0.
        if (days == 0) {
            days = menCount;
        }
        // The first branch covers the first cycle days from the start. 14 is tested before the
        // ranges below, which would otherwise give 1.
        if (days < menCount + 1 && days > menCount - cycle) {
            return 0;
        } else if (days == 14) {
            return 3;
        } else if (days < menCount - cycle + 1 && days > 19) {
            return 2;
        } else if (days < 20 && days > 9) {
            return 1;
        } else if (days < 10 && days > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Wires the header buttons and grid taps; the today button calls it again, and each call
     * replaces the earlier listeners.
     */
    private void bindClickListeners() {
        leftSetIcon.setOnClickListener(this);
        analysisText.setOnClickListener(this);
        upIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        periodStartIcon.setOnClickListener(this);
        periodStopIcon.setOnClickListener(this);


        monthAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A blank cell leaves selectedIndex unchanged, so the previous selection is
                // re-highlighted.
                selectDate(position);
                monthAdapter.selectItem(selectedIndex);
            }

        });
    }

    /**
     * Makes the tapped cell the selected day and refreshes the per-day sections from storage.
     * Padding cells, built with an empty title, are ignored. selectedDate is set before the loads,
     * and the start/stop flags are computed last.
     */
    private void selectDate(int index) {
        if (gridDates.get(index).getTitle().trim() != "") {
            selectedIndex = index;
            selectedDate = gridDates.get(index).getLocalDate();
            // These calls, with empty or -1 arguments, display what is stored for the new date;
            // the temperature and weight calls also write the stored value back.
            loadWaterRecords();
            saveAiai("", null);
            saveTemperature("", false);
            saveWeight("", false);
            setCrampLevel(-1, false);
            setFlowLevel(-1, false);
            setDischargeLevel(-1, false);
            setMoodLevel(-1, false);
            loadSymptoms();
            selectedPosition = index;
            setState(selectedDate);
            // Start/stop controls appear for today or earlier, and no earlier than cycleLength -
            // periodLength days before startDate; with 28 and 7, that is from 21 days before it.
            if (daysBetweenDates(new LocalDate(), selectedDate) <= 0
                    && daysFromStartText(startDate, selectedDate) >= -(cycleLength - periodLength)) {
                periodLayout.setVisibility(View.VISIBLE);
            } else {
                periodLayout.setVisibility(View.GONE);
            }
            // The jump-to-today button is hidden while today is selected.
            if (Days.daysBetween(new LocalDate(), selectedDate).getDays() == 0) {
                todayIcon.setVisibility(View.INVISIBLE);
            } else {
                todayIcon.setVisibility(View.VISIBLE);
            }
            updateTodayMarker();
            // Today or earlier: show the editor and mark whether this date starts or ends some
            // entry.
            if (Days.daysBetween(new LocalDate(), selectedDate).getDays() <= 0) {
                riskIcon.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                periodStarted = false;
                periodEnded = false;
                periodStartIcon.setImageResource(R.drawable.d4);
                periodStopIcon.setImageResource(R.drawable.d4);
                for (int i = 0; i < menstruationList.size(); i++) {
                    MenstruationTime menstruationTime = menstruationList.get(i);
                    // return stops at the first entry that matches either test.
                    if (daysFromStart(menstruationTime, selectedDate) == 0) {
                        periodStartIcon.setImageResource(R.drawable.d3);
                        periodStarted = true;
                        return;
                    }
                    // The last period day is start + cycle - 1, so a start at day 0 with cycle 5
                    // ends on day 4.
                    if (daysFromStart(menstruationTime, selectedDate) - (menstruationTime.getCycle() - 1) == 0) {
                        periodStopIcon.setImageResource(R.drawable.d3);
                        periodEnded = true;
                        return;
                    }
                }
                return;
            }
            // Future dates: hide the editor and the status and show the risk icon instead.
            mainLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
            riskIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full refresh: reload the history, rebuild every adapter page, then reselect the same day
     * number on the page on show.
     */
    public void refreshData() {
        reloadSettings();
        monthAdapter.refreshAll();
        syncDateFromAdapter();
        monthAdapter.selectItem(selectedIndex);
    }

    /**
     * Follows the pager to the month it shows. It takes the adapter's picked date and grid, then
     * selects the cell with the previous day of month. Padding cells carry today's date and may
     * match, but selectDate ignores them. A month without that day, such as 31 carried into a
     * 30-day month, leaves nothing selected.
     */
    private void syncDateFromAdapter() {
        selectedIndex = -1;
        int dayOfMonth = selectedDate.getDayOfMonth();
        selectedDate = monthAdapter.getCurrentPickTime();
        gridDates = monthAdapter.getCurrentListData();
        for (int i = 0; i < gridDates.size(); i++) {
            if (dayOfMonth == gridDates.get(i).getLocalDate().getDayOfMonth()) {
                selectDate(i);
            }
        }
    }

    /**
     * Static bridge used by the page-change listener.
     */
    private static void onMonthPageSelected(HomeMainView homeMainView) {
        homeMainView.syncDateFromAdapter();
    }

    /**
     * Null when today is not in the month on show.
     */
    private DateOGrid getTodayBean() {
        for (DateOGrid bean : gridDates) {
            if (bean.isToday()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Re-reads the cycle lengths, reloads the history (which appends and saves predictions),
     * rebuilds the calendar and rechecks the web page.
     */
    public void reloadSettings() {
        YueJingSetting yueJingSetting = DataSupport.findFirst(YueJingSetting.class);
        if (yueJingSetting == null) {

            periodLength = 7;
            cycleLength = 28;
        } else {
            periodLength = Integer.parseInt(yueJingSetting.getNum());
            cycleLength = Integer.parseInt(yueJingSetting.getRe());
        }
        loadMenstruationData();
        refreshCalendar();
        checkInfoIfNeeded();
    }

    private void clearSelection() {
        monthAdapter.selectItem(-1);
    }

    /**
     * Saves one water row for selectedDate and re-queries the day's rows, so the caller must pass
     * waterRecords to the adapter.
     */
    private void addWater(int ml, String createTime) {
        WaterML waterML = new WaterML();
        waterML.setPickTime(selectedDate.toString("yyyy-MM-dd"));
        waterML.setMl(ml);
        waterML.setCreateTime(createTime);
        waterDao.insert(waterML);
        waterRecords = waterDao.findByPickTime(waterML.getPickTime());
    }

    /**
     * Fills gridDates for the month of selectedDate: padding cells, then one cell per day with its
     * getDayState code. Today's cell also sets predictionFromMillis, which updateTodayMarker
     * reads.
     */
    private void buildCalendarGrid() {
        gridDates = new ArrayList<>();
        if (selectedDate == null) {
            return;
        }
        // Joda numbers weekdays 1 (Monday) to 7 (Sunday) and the grid starts on Sunday. A month
        // starting on Wednesday therefore gets 3 blanks, and one starting on Sunday gets none.
        LocalDate firstDay = new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), 1);
        // empty cells before the first day of the month
        for (int i = 0; i < firstDay.getDayOfWeek() && firstDay.getDayOfWeek() != 7; i++) {
            // Padding cells carry an empty title, state -1 and today's date.
            gridDates.add(new DateOGrid("", -1, false, new LocalDate()));
        }
        int day = 0;
        // Runs up to the month's last day, found as the first day plus a month minus a day.
        while (day < firstDay.plusMonths(1).minusDays(1).getDayOfMonth()) {
            day++;
            if (Days.daysBetween(new LocalDate(), new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), day)).getDays() == 0) {
                // Today's state is computed from today itself, and the flag marks the cell as
                // today.
                DateOGrid grid = new DateOGrid("" + day, getDayState(new LocalDate()), true,
                        new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), day));
                // When today is inside the period window, the marker threshold is today at
                // 00:00:00. Calendar.set leaves the current milliseconds in place.
                if (grid.getState() == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, day, 0, 0, 0);
                    predictionFromMillis = calendar.getTimeInMillis();
                } else {
                    // Otherwise the threshold is the end of the period of the entry whose span
                    // holds the selected day: its start plus cycle days. The last entry is used
                    // when no later one exists, and an entry whose start fails to parse is
                    // skipped.
                    int size = menstruationList.size();
                    for (int i = 0; i < size; i++) {
                        try {
                            MenstruationTime current = menstruationList.get(i);
                            MenstruationTime next = null;
                            if (size > i + 1) {
                                next = menstruationList.get(i + 1);
                            }
                            if (next == null) {
                                // The day count is multiplied in int milliseconds before being
                                // added.
                                predictionFromMillis = dateFormat.parse(current.getStartTime()).getTime() + current.getCycle() * 24 * 60 * 60 * 1000;
                                break;
                            }
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth(), 0, 0, 0);
                            // Matches when the selected day lies strictly between this start and
                            // the next.
                            if (dateFormat.parse(next.getStartTime()).getTime() > calendar.getTimeInMillis()
                                    && calendar.getTimeInMillis() > dateFormat.parse(current.getStartTime()).getTime()) {
                                predictionFromMillis = dateFormat.parse(current.getStartTime()).getTime() + current.getCycle() * 24 * 60 * 60 * 1000;
                                break;
                            }
                        } catch (ParseException e) {
                        }
                    }
                }
                // continue keeps today's cell from being added twice.
                gridDates.add(grid);
                continue;
            }
            gridDates.add(new DateOGrid("" + day, getDayState(new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), day)), false,
                    new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), day)));
        }
    }

    /**
     * Rebuilds the grid and adapter page, refreshes the status texts, then recomputes the
     * start/stop flags for selectedDate. A start match ends the scan.
     */
    private void refreshCalendar() {
        buildCalendarGrid();
        monthAdapter.refreshCurrent();
        monthAdapter.scheduleHeightAnimation(-1);
        setState(selectedDate);
        periodStarted = false;
        periodEnded = false;
        periodStartIcon.setImageResource(R.drawable.d4);
        periodStopIcon.setImageResource(R.drawable.d4);
        for (int i = 0; i < menstruationList.size(); i++) {
            MenstruationTime menstruationTime = menstruationList.get(i);
            if (daysFromStart(menstruationTime, selectedDate) == 0) {
                periodStartIcon.setImageResource(R.drawable.d3);
                periodStarted = true;
                break;
            } else {
                // Stop matches keep scanning, so a later entry can still set periodStarted.
                if (daysFromStart(menstruationTime, selectedDate) - (menstruationTime.getCycle() - 1) == 0) {
                    periodStopIcon.setImageResource(R.drawable.d3);
                    periodEnded = true;
                }
            }
        }
        updateTodayMarker();
    }

    /**
     * Shows the prediction marker when the selected day is at or after predictionFromMillis. Both
     * values are compared in whole seconds because Calendar.set leaves the current milliseconds in
     * place. The marker stays hidden when today sits in the period window and is the selected day.
     */
    private void updateTodayMarker() {
        Calendar c = Calendar.getInstance();
        c.set(selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth(), 0, 0, 0);
        if (c.getTimeInMillis() / 1000 >= predictionFromMillis / 1000) {
            DateOGrid today = getTodayBean();
            if (today != null && today.getState() == 0 && TextUtils.equals(dateFormat.format(c.getTimeInMillis() / 1000 * 1000), today.getLocalDate().toString("yyyy-MM-dd"))) {
                todayMarkerIcon.setVisibility(View.INVISIBLE);
                return;
            }
            todayMarkerIcon.setVisibility(View.VISIBLE);
        } else {
            todayMarkerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the symptom row for selectedDate and rebuilds the tag views. joinSymptoms stores the
     * content as names each followed by '&'. String.split drops the trailing empty piece, so
     * 'A&B&' gives A and B.
     */
    private void loadSymptoms() {
        symptoms = new ArrayList<>();
        symptomRecords = DataSupport.where("dateString = ?", selectedDate.toString("yyyy-MM-dd")).find(Zhengzhuang.class);
        if (symptomRecords.contains("")) {
            symptomRecords.remove("");
        }
        // Only the first matching row is read; null or empty content leaves no tags.
        if (symptomRecords.size() != 0 && symptomRecords.get(0).getContent() != null  && !symptomRecords.get(0).getContent().equals("") ) {
            String content = symptomRecords.get(0).getContent();
            try {
                symptoms = new ArrayList<>();
                String[] split = content.split("&");
                symptoms.addAll(Arrays.asList(split));
            } catch (Exception e) {
                symptoms = new ArrayList<>();
                e.printStackTrace();
            }
        }
        symptomContainer.removeAllViews();
        if (symptoms != null && symptoms.size() != 0) {
            for (int j = 0; j < symptoms.size(); j++) {
                LinearLayout layout = new LinearLayout(context);
                LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                p.setMargins(dpToPx(context, 5), dpToPx(context, 0), dpToPx(context, 5), dpToPx(context, 0));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(p);
                // Runs once, so each row holds a single tag.
                for (int i = 0; i < 1; i++) {
                    int symptomIndex = j + i;
                    if (symptomIndex < symptoms.size()) {
                        View itemView = LinearLayout.inflate(context, R.layout.activity_itme1, null);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(dpToPx(context, 5), 0, 0, 0);
                        final TextView textView = (TextView) itemView.findViewById(R.id.tv_title);
                        final LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.tieshiText);

                        textView.setText(symptoms.get(symptomIndex));
                        layout.addView(itemView, params);
                        // Long press removes the tag and saves the rest; when none remain, the
                        // stored row is deleted and the month page refreshed.
                        itemLayout.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View view) {
                                layout.removeView(itemView);
                                symptoms.remove(textView.getText().toString());
                                saveSymptoms(selectedDate.toString("yyyy-MM-dd"));
                                if (symptoms.size() == 0) {
                                    // saveSymptoms has just written the row, so get(0) finds it.
                                    List<Zhengzhuang> zhengzhuangs = DataSupport.where("dateString = ?", selectedDate.toString("yyyy-MM-dd")).find(Zhengzhuang.class);
                                    Zhengzhuang zhengzhuang = zhengzhuangs.get(0);
                                    zhengzhuang.delete();
                                    monthAdapter.refreshCurrent();
                                }
                                Toast.makeText(context, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        });
                        // A tap opens BeautyActivity with the tag text as an extra.
                        itemLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String title = textView.getText().toString();
                                Intent intent = new Intent();
                                intent.putExtra("FuckTitle", title);
                                intent.setClass(context, BeautyActivity.class);
                                getContext().startActivity(intent);
                            }
                        });
                    }
                }
                symptomContainer.addView(layout);
            }
        }
    }

    /**
     * When UserSession reports VIP, hides the banner area and the web page.
     */
    public void hideAdsIfVip() {
        if (UserSession.isVip()) {
            findViewById(R.id.layoutBannerAd).setVisibility(GONE);
            if (bookWebView != null) {
                bookWebView.setVisibility(GONE);
            }
        }
    }


    /**
     * Removes the entry with the given time from the selected day's JSON list and saves the list.
     * When the list empties, the day is dropped from greenDates and redDates and the calendar is
     * redrawn. The list view is then rebuilt so taps can edit or delete through saveAiai and
     * deleteAiai. Failures are printed and swallowed.
     */
    public void deleteAiai(String time) {
        try {
            AiAi aiAi = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(AiAi.class);
            String aiaiData = null;
            if (aiAi != null) {
                aiaiData = aiAi.getContent();
            }

            Gson gson = new Gson();
            List<AiaiModel> aiaiModels = new ArrayList<AiaiModel>();
            if (aiaiData != null) {
                aiaiModels = gson.fromJson(aiaiData, new TypeToken<List<AiaiModel>>() {
                }.getType());
            }

            // Only the first entry with that time is removed.
            for (int i = 0; i < aiaiModels.size(); i++) {
                if (aiaiModels.get(i).getTime().equals(time)) {
                    aiaiModels.remove(i);
                    break;
                }
            }

            // The list is written back even when nothing matched.
            String dataJson = gson.toJson(aiaiModels, new TypeToken<List<AiaiModel>>() {
            }.getType());
            if (aiAi == null) {
                aiAi = new AiAi();
                aiAi.setTime(selectedDate.toString("yyyy-MM-dd"));
                aiAi.setContent(dataJson);
                aiAi.save();
            } else {
                aiAi.setTime(selectedDate.toString("yyyy-MM-dd"));
                aiAi.setContent(dataJson);
                aiAi.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
            }

            String timeString = selectedDate.toString("yyyy-MM-dd");
            if (aiaiModels.size() == 0) {
                GreenAndRedHeartTime greenAndRedHeartTime = DataSupport.findFirst(GreenAndRedHeartTime.class);
                if (greenDates.contains(timeString)) {
                    // Removes every copy of the date; i-- revisits the index the next element slid
                    // into.
                    for (int i = 0; i < greenDates.size(); i++) {
                        if (greenDates.get(i).equals(timeString)) {
                            greenDates.remove(i);
                            i--;
                        }
                    }
                    if (greenAndRedHeartTime == null) {
                        GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                        newHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                        newHeartTime.save();
                    } else {
                        greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                        // updateAll with no condition writes every GreenAndRedHeartTime row.
                        greenAndRedHeartTime.updateAll();
                    }
                }
                if (redDates.contains(timeString)) {
                    // Drops the first copy here; the loop below removes any others.
                    redDates.remove(timeString);

                    for (int i = 0; i < redDates.size(); i++) {
                        if (redDates.get(i).equals(timeString)) {
                            redDates.remove(i);
                            i--;
                        }
                    }

                    if (greenAndRedHeartTime == null) {
                        GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                        newHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                        newHeartTime.save();
                    } else {
                        greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                        greenAndRedHeartTime.updateAll();
                    }
                }
                refreshCalendar();
                monthAdapter.selectItem(selectedPosition);
            }

            // Tapping an entry opens the edit dialog. ok saves through saveAiai with the old time,
            // so the edit replaces the entry, and delete goes back through deleteAiai. Both then
            // sync.
            AiaiAdapter aiaiAdapter = new AiaiAdapter(context, aiaiModels, model -> EditAiaiDialog.getInstance(getContext(), model, new EditAiaiDialog.Click() {
                @Override
                public void cancel() {
                }

                @Override
                public void ok(String oldTime, AiaiModel aiaiModel) {
                    saveAiai(oldTime, aiaiModel);
                    UserSession.syncMenstruation(true, 10, null);
                }

                @Override
                public void delete(String time) {
                    deleteAiai(time);
                    UserSession.syncMenstruation(true, 11, null);
                }
            }).show());
            aiaiListView.setAdapter(aiaiAdapter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With a model, replaces the entry that has oldTime (none for a new one), appends the model
     * and saves the JSON list. It then re-decides the day's green and red markers from the model's
     * text. With null, it only rebuilds the list view, which is how selectDate and initViews
     * display a day.
     */
    public void saveAiai(String oldTime, AiaiModel aiaiModel) {
        try {
            AiAi aiAi = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(AiAi.class);
            String aiaiData = null;
            if (aiAi != null) {
                aiaiData = aiAi.getContent();
            }
            Gson gson = new Gson();
            List<AiaiModel> aiaiModels = new ArrayList<AiaiModel>();
            if (aiaiData != null) {
                aiaiModels = gson.fromJson(aiaiData, new TypeToken<List<AiaiModel>>() {
                }.getType());
            }

            for (int i = 0; i < aiaiModels.size(); i++) {
                if (aiaiModels.get(i).getTime().equals(oldTime)) {
                    aiaiModels.remove(i);
                    break;
                }
            }
            // Only a real entry touches storage and the markers.
            if (aiaiModel != null) {
                // Read once. Each branch below creates the row when missing and keeps using it, so
                // later branches update rather than insert a second row.
                GreenAndRedHeartTime greenAndRedHeartTime = DataSupport.findFirst(GreenAndRedHeartTime.class);
                aiaiModels.add(aiaiModel);
                String dataJson = gson.toJson(aiaiModels, new TypeToken<List<AiaiModel>>() {
                }.getType());
                if (aiAi == null) {
                    aiAi = new AiAi();
                    aiAi.setTime(selectedDate.toString("yyyy-MM-dd"));
                    aiAi.setContent(dataJson);
                    aiAi.save();
                } else {
                    aiAi.setTime(selectedDate.toString("yyyy-MM-dd"));
                    aiAi.setContent(dataJson);
                    aiAi.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
                }
                // If this date is listed, it is dropped before the new measure decides again, so
                // saving the same day again does not stack copies.
                if (greenDates.size() > 0) {
                    if (greenDates.contains(selectedDate.toString("yyyy-MM-dd"))) {
                        greenDates.remove(selectedDate.toString("yyyy-MM-dd"));
                        if (greenAndRedHeartTime == null) {
                            GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                            newHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                            newHeartTime.save();
                            greenAndRedHeartTime = newHeartTime;
                        } else {
                            greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                            greenAndRedHeartTime.updateAll();
                        }
                    }
                }
                if (redDates.size() > 0) {
                    if (redDates.contains(selectedDate.toString("yyyy-MM-dd"))) {
                        redDates.remove(selectedDate.toString("yyyy-MM-dd"));
                        if (greenAndRedHeartTime == null) {
                            GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                            newHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                            newHeartTime.save();
                            greenAndRedHeartTime = newHeartTime;
                        } else {
                            greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                            greenAndRedHeartTime.updateAll();
                        }
                    }
                }
                // Text holding either of two fixed markers adds the day to greenDates.
                if (aiaiModel.getCuoshi().contains("\u5b89\u5168\u5957") || aiaiModel.getCuoshi().contains("\u907f\u5b55")) {
                    greenDates.add(selectedDate.toString("yyyy-MM-dd"));
                    if (greenAndRedHeartTime == null) {
                        GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                        newHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                        newHeartTime.save();
                        greenAndRedHeartTime = newHeartTime;
                    } else {
                        greenAndRedHeartTime.setGreenTimeContent(new Gson().toJson(greenDates));
                        greenAndRedHeartTime.updateAll();
                    }
                }

                // A third fixed marker adds the day to redDates; a text can satisfy both tests.
                if (aiaiModel.getCuoshi().contains("\u65e0\u5b89\u5168")) {
                    redDates.add(selectedDate.toString("yyyy-MM-dd"));
                    if (greenAndRedHeartTime == null) {
                        GreenAndRedHeartTime newHeartTime = new GreenAndRedHeartTime();
                        newHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                        newHeartTime.save();
                        greenAndRedHeartTime = newHeartTime;
                    } else {
                        greenAndRedHeartTime.setRedTimeContent(new Gson().toJson(redDates));
                        greenAndRedHeartTime.updateAll();
                    }
                }
                // Redraws the calendar so the new markers show, then re-highlights the day.
                refreshCalendar();
                monthAdapter.selectItem(selectedPosition);
            }
            AiaiAdapter aiaiAdapter = new AiaiAdapter(context, aiaiModels, model -> EditAiaiDialog.getInstance(getContext(), model, new EditAiaiDialog.Click() {
                @Override
                public void cancel() {
                }

                @Override
                public void ok(String oldTime, AiaiModel aiaiModel) {
                    saveAiai(oldTime, aiaiModel);
                    UserSession.syncMenstruation(true, 10, null);
                }

                @Override
                public void delete(String time) {
                    deleteAiai(time);
                    UserSession.syncMenstruation(true, 11, null);
                }
            }).show());
            aiaiListView.setAdapter(aiaiAdapter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the temperature for selectedDate and saves it. An empty val means show the stored
     * value, and any value found is written back. The reading picks colour and label from four
     * bands: below 36, 36 up to 37.3, 37.3 up to 38, and 38 or more, so 37.5 falls in the third. A
     * non-numeric value throws and is caught, leaving the text as it was.
     */
    public void saveTemperature(String val, boolean show) {
        try {
            TiWen tiWen = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(TiWen.class);
            String storedTemperature = null;
            if (tiWen != null) {
                storedTemperature = tiWen.getValue();
            }
            if (val == null || val.equals("")) {
                val = storedTemperature;
            }
            if (val != null) {
                double tiwenD = Double.parseDouble(val);
                if (tiwenD < 36) {
                    temperatureText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                    temperatureText.setText(val + "\u2103(\u4f4e\u6e29)");
                } else if (tiwenD >= 36 && tiwenD < 37.3) {
                    temperatureText.setTextColor(getResources().getColor(R.color.tiwen_green));
                    temperatureText.setText(val + "\u2103(\u6b63\u5e38)");
                } else if (tiwenD >= 37.3 && tiwenD < 38) {
                    temperatureText.setTextColor(getResources().getColor(R.color.tiwen_orange));
                    temperatureText.setText(val + "\u2103(\u4f4e\u70e7)");
                } else if (tiwenD >= 38) {
                    temperatureText.setTextColor(getResources().getColor(R.color.tiwen_red));
                    temperatureText.setText(val + "\u2103(\u9ad8\u70e7)");
                }

                if (tiWen == null) {
                    tiWen = new TiWen();
                    tiWen.setTime(selectedDate.toString("yyyy-MM-dd"));
                    tiWen.setValue(val);
                    tiWen.save();
                } else {
                    tiWen.setTime(selectedDate.toString("yyyy-MM-dd"));
                    tiWen.setValue(val);
                    tiWen.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
                }

            } else {
                // With neither a new nor a stored value, the fixed not-recorded text shows; the
                // edit dialog's click handler compares against this text.
                temperatureText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                temperatureText.setText("\u672a\u8bb0\u5f55");
            }
            // show is true after a dialog edit; re-highlighting the cell lets its markers redraw.
            if (show) {
                monthAdapter.selectItem(selectedPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same display-and-save flow as saveTemperature, for the weight in kg, with no range check and
     * a single colour.
     */
    public void saveWeight(String val, boolean show) {
        try {
            TiZhong tiZhong = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(TiZhong.class);
            String storedWeight = null;
            if (tiZhong != null) {
                storedWeight = tiZhong.getWeight();
            }
            if (val == null || val.equals("")) {
                val = storedWeight;
            }
            if (val != null) {
                weightText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                weightText.setText(val + "kg");

                if (tiZhong == null) {
                    tiZhong = new TiZhong();
                    tiZhong.setTime(selectedDate.toString("yyyy-MM-dd"));
                    tiZhong.setWeight(val);
                    tiZhong.save();
                } else {
                    tiZhong.setTime(selectedDate.toString("yyyy-MM-dd"));
                    tiZhong.setWeight(val);
                    tiZhong.updateAll("time = ?", selectedDate.toString("yyyy-MM-dd"));
                }

            } else {
                weightText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                weightText.setText("\u672a\u8bb0\u5f55");
            }

            if (show) {
                monthAdapter.selectItem(selectedPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Binds views and listeners. Each field is looked up before the first call that uses it.
     * temperatureText and weightText come before saveTemperature and saveWeight, aiaiListView
     * before saveAiai, and the level icons before the four level setters are called with -1.
     */
    private void initViews() {
        calendarTopLayout = (LinearLayout) findViewById(R.id.ll_rili_top);
        todayMarkerIcon = (ImageView) findViewById(R.id.iv_yuce_tip);
        totalWaterText = (TextView) findViewById(R.id.tv_sum_water);
        waterGridView = (MyGridView) findViewById(R.id.gv_water);
        periodLayout = (LinearLayout) findViewById(R.id.ll_mt_come);
        symptomContainer = (LinearLayout) findViewById(R.id.newlinear);
        findViewById(R.id.add_symptoms).setOnClickListener(view -> {
            showSymptomDialog();
        });
        todayIcon = (ImageView) findViewById(R.id.iv_today);
        todayIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jump to today: rebuild today's month, move the pager to it and select today's
                // cell, then show the editor areas.
                selectedDate = new LocalDate();
                refreshCalendar();
                monthAdapter.resetToToday();
                // After the rebuild, today's cell is in gridDates, so indexOf finds it.
                selectDate(gridDates.indexOf(getTodayBean()));
                // Re-wires the grid tap listener after the adapter moves to today.
                bindClickListeners();
                todayIcon.setVisibility(View.INVISIBLE);
                riskIcon.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                periodLayout.setVisibility(View.VISIBLE);
            }
        });
        riskIcon = (ImageView) findViewById(R.id.iv_home_risk);
        mainLayout = (LinearLayout) findViewById(R.id.ll_shouye_s1);
        stateLayout = (LinearLayout) findViewById(R.id.ll_ym_state);
        riskIcon.setOnClickListener(this);

        leftSetIcon = (ImageView) findViewById(R.id.left_set);
        analysisText = (TextView) findViewById(R.id.right_set);
        upIcon = (ImageView) findViewById(R.id.up_local);
        nextIcon = (ImageView) findViewById(R.id.next);

        timeText = (TextView) findViewById(R.id.time_local);
        stateTitleText = (TextView) findViewById(R.id.tv_state1);
        stateValueText = (TextView) findViewById(R.id.tv_state2);
        stateDetailText = (TextView) findViewById(R.id.tv_state3);
        stateHintText = (TextView) findViewById(R.id.tv_state4);

        viewPager = (LoopViewPager) findViewById(R.id.viewpager);
        monthAdapter = new HomeMonthAdapter(getContext(), viewPager);
        viewPager.setAdapter(monthAdapter);
        // When the pager loops, the selection highlight is cleared.
        viewPager.setLoopListener(() -> clearSelection());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Re-syncs selectedDate to the new page before animating the row of the selected
                // index.
                onMonthPageSelected(HomeMainView.this);
                monthAdapter.scheduleHeightAnimation(selectedIndex);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        periodStartIcon = (ImageView) findViewById(R.id.image_ystart);
        periodStopIcon = (ImageView) findViewById(R.id.image_ystop);


        aiaiListView = (CustomListview) findViewById(R.id.lv_aiai);
        // Shows the entry list for the initial date.
        saveAiai("", null);

        findViewById(R.id.tv_edit_aiai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened with no model, the dialog's ok appends through saveAiai.
                EditAiaiDialog dialog = EditAiaiDialog.getInstance(getContext(), null, new EditAiaiDialog.Click() {
                    @Override
                    public void delete(String time) {
                        deleteAiai(time);
                        UserSession.syncMenstruation(true, 11, null);
                    }

                    @Override
                    public void ok(String oldTime, AiaiModel aiaiModel) {
                        saveAiai(oldTime, aiaiModel);
                        UserSession.syncMenstruation(true, 10, null);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.rl_tiwen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whether a value exists is judged by the text differing from the not-recorded
                // placeholder.
                EditTiwenDialog dialog = EditTiwenDialog.getInstance(getContext(), !temperatureText.getText().toString().equals("\u672a\u8bb0\u5f55"), new EditTiwenDialog.Click() {
                    @Override
                    public void ok(String value) {
                        saveTemperature(value, true);
                        UserSession.syncMenstruation(true, 1, null);
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void delete() {
                        // Deleting removes the day's row and resets the text; the calendar redraws
                        // only when a row existed.
                        TiWen tiWen = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(TiWen.class);
                        if (tiWen != null) {
                            tiWen.delete();
                            temperatureText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                            temperatureText.setText("\u672a\u8bb0\u5f55");
                            refreshCalendar();
                        }
                        UserSession.syncMenstruation(true, 2, null);

                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.rl_tizhong).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTizhongDialog dialog = EditTizhongDialog.getInstance(getContext(), !weightText.getText().toString().equals("\u672a\u8bb0\u5f55"), new EditTizhongDialog.Click() {
                    @Override
                    public void ok(String val) {
                        saveWeight(val, true);
                        UserSession.syncMenstruation(true, 3, null);
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void delete() {
                        TiZhong tiZhong = DataSupport.where("time = ?", selectedDate.toString("yyyy-MM-dd")).findFirst(TiZhong.class);
                        if (tiZhong != null) {
                            tiZhong.delete();
                            weightText.setTextColor(getResources().getColor(R.color.tiwen_blue));
                            weightText.setText("\u672a\u8bb0\u5f55");
                            refreshCalendar();
                            monthAdapter.refreshCurrent();
                            UserSession.syncMenstruation(true, 4, null);
                        }
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.rl_water).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaterDialog();
            }
        });


        // Looked up here, after the listeners that read them but before saveTemperature and
        // saveWeight, which write to them.
        temperatureText = (TextView) findViewById(R.id.tv_edit_tiwen);
        weightText = (TextView) findViewById(R.id.tv_edit_tizhong);
        saveTemperature("", false);
        saveWeight("", false);

        moodHappyIcon = (ImageView) findViewById(R.id.iv_xinqing_kx);
        moodHappyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodLevel(1, true);
            }
        });
        moodSadIcon = (ImageView) findViewById(R.id.iv_xinqing_ng);
        moodSadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodLevel(2, true);
            }
        });
        moodAnnoyedIcon = (ImageView) findViewById(R.id.iv_xinqing_fn);
        moodAnnoyedIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodLevel(3, true);
            }
        });
        moodCalmIcon = (ImageView) findViewById(R.id.iv_xinqing_pd);
        moodCalmIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodLevel(4, true);
            }
        });


        crampLevel1Icon = (ImageView) findViewById(R.id.iv_tengtong_ng);
        crampLevel1Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCrampLevel(1, true);
            }
        });
        crampLevel2Icon = (ImageView) findViewById(R.id.iv_tengtong_fn);
        crampLevel2Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCrampLevel(2, true);
            }
        });
        crampLevel3Icon = (ImageView) findViewById(R.id.iv_tengtong_pd);
        crampLevel3Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCrampLevel(3, true);
            }
        });

        flowLevel1Icon = (ImageView) findViewById(R.id.iv_liuliang_ng);
        flowLevel1Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlowLevel(1, true);
            }
        });
        flowLevel2Icon = (ImageView) findViewById(R.id.iv_liuliang_fn);
        flowLevel2Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlowLevel(2, true);
            }
        });
        flowLevel3Icon = (ImageView) findViewById(R.id.iv_liuliang_pd);
        flowLevel3Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlowLevel(3, true);
            }
        });

        dischargeLevel1Icon = (ImageView) findViewById(R.id.iv_yanse_ng);
        dischargeLevel1Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDischargeLevel(1, true);
            }
        });
        dischargeLevel2Icon = (ImageView) findViewById(R.id.iv_yanse_fn);
        dischargeLevel2Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDischargeLevel(2, true);
            }
        });
        dischargeLevel3Icon = (ImageView) findViewById(R.id.iv_yanse_pd);
        dischargeLevel3Icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDischargeLevel(3, true);
            }
        });
        // Show the stored levels for the initial date without saving.
        setCrampLevel(-1, false);
        setFlowLevel(-1, false);
        setDischargeLevel(-1, false);
        setMoodLevel(-1, false);

        bookWebView = (WebView) findViewById(R.id.book_webview);
        AdHelper.getInstance().initBanner((RelativeLayout) findViewById(R.id.layoutBannerAd), 50);
    }

    /**
     * Loads bookUrl when set; otherwise keeps the WebView hidden.
     */
    private void loadBookWebView() {
        if (!TextUtils.isEmpty(bookUrl)) {
            loadWebPage(bookWebView, bookUrl);
        } else {
            if (bookWebView != null) {
                bookWebView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the WebView, enables JavaScript, prefers cached content and loads the page. The client
     * keeps only the page's own address inside the view and hides the view on a load error.
     */
    public void loadWebPage(WebView webView, String url) {
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                // The starting address loads in place; returning false lets the WebView handle it.
                if (TextUtils.equals(url, requestUrl)) {
                    return false;
                }
                // any other link opens in a separate page
                try {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", requestUrl);
                    getContext().startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // true tells the WebView the navigation was handled, so the view stays on its
                // page.
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load hides the view rather than showing an error page.
                webView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the status texts for localDate from the entry whose span holds it. days is reduced to
     * 0..menCount-1 and bands are chosen in order; with menCount 28 and cycle 7 they are days 0 to
     * 6, 7 to 8, 9 to 18 and 19 to 27. The value counts within the band, so day 12 in the third
     * band shows 3 (12 + 1 - 10). The hint shows menCount - days, and showCycleStatus then
     * corrects these.
     */
    private void setState(LocalDate localDate) {
        MenstruationTime menstruationTime = null;
        for (int i = 0; i < menstruationList.size(); i++) {
            LocalDate entryStart = LocalDate.parse(menstruationList.get(i).getStartTime(), formatter);
            // Entries starting on or before the date are passed over; the first later one ends the
            // search and its predecessor is used.
            if (entryStart.compareTo(localDate) <= 0) {
                continue;
            } else {
                if (i != 0) {
                    menstruationTime = menstruationList.get(i - 1);
                } else {
                    menstruationTime = menstruationList.get(0);
                }
                break;
            }
        }
        if (menstruationList != null && menstruationList.size() > 0 && menstruationTime == null) {
            menstruationTime = menstruationList.get(menstruationList.size() - 1);
        }
        int menCount = menstruationTime.getMenCount();
        int cycle = menstruationTime.getCycle();
        int days = daysFromStartText(menstruationTime.getStartTime(), localDate);
        // The header shows year-month without padding, so month 3 appears as 3.
        timeText.setText(selectedDate.getYear() + "-" + selectedDate.getMonthOfYear());

        // Wraps a date before the start forward and a date past a span back, so 30 with menCount
        // 28 becomes 2.
        while (days < 0) {
            days += menCount;
        }
        while (days >= menCount) {
            days -= menCount;
        }
        if (days < cycle && days >= 0) {
            stateTitleText.setText("\u6708\u7ecf\u671f");
            stateValueText.setText((days + 1) + "");
            stateDetailText.setText("\u6708\u7ecf\u671f\u95f4\u4e0d\u5b9c\u540c\u623f");
            stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + (menCount - days) + "\u5929");
            showCycleStatus();
        } else if (days < menCount - 14 - 5 && days >= cycle) {
            stateTitleText.setText("\u5b89\u5168\u671f");
            stateValueText.setText((days + 1 - cycle) + "");
            stateDetailText.setText("\u6000\u5b55\u51e0\u7387\uff1a\u4f4e");
            stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + (menCount - days) + "\u5929");
            showCycleStatus();
        } else if (days < menCount - 14 + 5 && days >= menCount - 14 - 5) {
            stateTitleText.setText("\u6392\u5375\u671f");
            stateValueText.setText((days + 1 - (menCount - 14 - 4)) + "");
            stateDetailText.setText("\u6000\u5b55\u51e0\u7387\uff1a\u9ad8");
            stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + (menCount - days) + "\u5929");
            showCycleStatus();
        } else if (days < menCount && days >= menCount - 14 - 5 + 1) {
            stateTitleText.setText("\u5b89\u5168\u671f");
            stateValueText.setText((days + 1 - (menCount - 14 + 5)) + "");
            stateDetailText.setText("\u6000\u5b55\u51e0\u7387\uff1a\u4f4e");
            stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + (menCount - days) + "\u5929");
            showCycleStatus();
        }

    }

    /**
     * Recomputes the status from getDayState. The hint becomes the distance to the next day coded
     * 0. If the day is not coded 0, the scan runs forward directly; otherwise it first skips the
     * rest of the current 0 run. The value becomes the position within the current run, counted
     * back to the first day with a different code. With menCount 28 and cycle 7, day 3 of a period
     * gets hint 25 and value 4. Only the 0 case shows stateLayout.
     */
    private void showCycleStatus() {
        int state = getDayState(selectedDate);
        if (state != 0) {
            // Looks up to two cycles ahead; with no match, the hint from setState stays.
            for (int i = 1; i < cycleLength * 2; i++) {
                if (getDayState(selectedDate.plusDays(i)) == 0) {
                    stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + i + "\u5929");
                    break;
                }
            }
        } else {
            // skip the rest of the current period first
            int cycle = 0;
            for (int i = 1; i < cycleLength; i++) {
                if (getDayState(selectedDate.plusDays(i)) != 0) {
                    cycle = i;
                    break;
                }
            }
            for (int i = 1; i < cycleLength; i++) {
                if (getDayState(selectedDate.plusDays(cycle + i)) == 0) {
                    stateHintText.setText("\u8ddd\u79bb\u4e0b\u6b21\u6708\u7ecf\u671f\u8fd8\u6709" + (cycle + i) + "\u5929");
                    break;
                }
            }
        }

        stateLayout.setVisibility(GONE);
        if (getDayState(selectedDate) == 0) {
            // cycle counts back to the first day outside the run, which makes it the 1-based day
            // number within the run.
            int cycle = 0;
            for (int i = 1; i < cycleLength; i++) {
                if (getDayState(selectedDate.minusDays(i)) != 0) {
                    cycle = i;
                    break;
                }
            }
            stateLayout.setVisibility(VISIBLE);
            stateValueText.setText(cycle + "");
            return;
        }
        if (getDayState(selectedDate) == 1) {
            int cycle = 0;
            for (int i = 1; i < cycleLength; i++) {
                // Codes 1 and 3 count as one run, so the day coded 3 does not restart the count.
                if (getDayState(selectedDate.minusDays(i)) != 1 && getDayState(selectedDate.minusDays(i)) != 3) {
                    cycle = i;
                    break;
                }
            }
            stateValueText.setText(cycle + "");
            return;
        }
        if (getDayState(selectedDate) == 2) {
            int cycle = 0;
            for (int i = 1; i < cycleLength; i++) {
                if (getDayState(selectedDate.minusDays(i)) != 2) {
                    cycle = i;
                    break;
                }
            }
            stateValueText.setText(cycle + "");
            return;
        }
        if (getDayState(selectedDate) == 3) {
            int cycle = 0;
            for (int i = 1; i < cycleLength; i++) {
                if (getDayState(selectedDate.minusDays(i)) != 1 && getDayState(selectedDate.minusDays(i)) != 3) {
                    cycle = i;
                    break;
                }
            }
            stateValueText.setText(cycle + "");
            return;
        }


    }


    /**
     * Queries the selected day's water rows, sums them into totalWaterMl and shows or hides the
     * total. The adapter is created once and afterwards receives each new list.
     */
    public void loadWaterRecords() {
        totalWaterMl = 0;
        waterRecords = waterDao.findByPickTime(selectedDate.toString("yyyy-MM-dd"));
        // waterRecords may be null or empty; the total area is then hidden.
        if (waterRecords != null && waterRecords.size() > 0) {
            findViewById(R.id.view_water_ml).setVisibility(VISIBLE);
            for (WaterML waterMl : waterRecords) {
                totalWaterMl += waterMl.getMl();
            }


            totalWaterText.setText("\u4eca\u65e5\u5df2\u559d\u6c34\uff1a" + totalWaterMl + "ml");
        } else {
            findViewById(R.id.view_water_ml).setVisibility(View.GONE);
        }

        if (waterAdapter == null) {
            waterAdapter = new WaterAdapter(getContext(), waterRecords, this);
            waterGridView.setAdapter(waterAdapter);
        } else {
            waterAdapter.notityChangeList(waterRecords);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The risk icon acts as the today button.
            case R.id.iv_home_risk:
                todayIcon.performClick();


                break;

            case R.id.image_ystart:
                // pendingAction is set before the prompt so handleDialogResult knows which button
                // asked.
                pendingAction = 1;
                showPromptDialog((periodStarted) ? " \u4f60\u786e\u5b9a\u4eca\u5929\u6708\u7ecf\u6ca1\u6765\u5417\uff1f" : "\u4f60\u786e\u5b9a\u4eca\u5929\u662f\u6708\u7ecf\u671f\u7b2c\u4e00\u5929\u5417\uff1f"
                        , "\u5982\u4e0a\u6b21\u6708\u7ecf\u6765\u7684\u65f6\u95f4\u4e0d\u5bf9\u53ef\u4ee5\u6839\u636e\u6708\u7ecf\u5f00\u59cb\u548c\u6708\u7ecf\u7ed3\u675f\u4fee\u6539\n");
                break;
            case R.id.image_ystop:
                pendingAction = 2;
                showPromptDialog(periodEnded ? "\u4f60\u786e\u5b9a\u4eca\u5929\u6708\u7ecf\u6ca1\u8d70\u5417\uff1f" : "\u4f60\u786e\u5b9a\u4eca\u5929\u6708\u7ecf\u8d70\u4e86\u5417\uff08\u5982\u6ca1\u8d70\u4e5f\u53ef\u4ee5\u7b49\u672c\u6b21\u6708\u7ecf\u7ed3\u675f\u5728\u5f00\u542f\uff09",
                        "\u5982\u4e0a\u6b21\u6708\u7ecf\u6765\u7684\u65f6\u95f4\u4e0d\u5bf9\u53ef\u4ee5\u6839\u636e\u6708\u7ecf\u5f00\u59cb\u548c\u6708\u7ecf\u7ed3\u675f\u4fee\u6539\n");

                break;
            case R.id.left_set:
                // Reuses the shared intent field with a new target class.
                getContext().startActivity(intent.setClass(context, YiMaSettingActivity.class));
                break;
            case R.id.up_local:
                viewPager.previousPage();
                break;
            case R.id.next:
                viewPager.nextPage();
                break;
            case R.id.right_set:
                Intent i = new Intent(context, NewAnalysisActivity.class);
                getContext().startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the water picker. The wheel starts on the second choice, matching the '200ml' default,
     * and a checkbox swaps the wheel for a text field. On confirm, the amount is saved with the
     * current HH:mm time, or 0 when it does not parse. The list and total are then refreshed.
     */
    public void showWaterDialog() {
        selectedWaterAmount = "200ml";

        waterDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.water_picker_view, null);
        manualInputLayout = (RelativeLayout) view.findViewById(R.id.view_edt);
        manualInputEdit = (EditText) view.findViewById(R.id.edt_ml);

        waterWheel = (WheelView) view.findViewById(R.id.ml_wheel);
        waterWheel.setOffset(1);
        waterWheel.setItems(Arrays.asList(waterAmounts));
        waterWheel.setSeletion(1);

        waterWheel.setOnWheelViewListener(new WheelView.OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int selectedIndex, String item) {
                selectedWaterAmount = item;
            }
        });

        view.findViewById(R.id.iv_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waterDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_btn_enter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waterDialog.dismiss();
                String result;
                if (manualCheckBox.isChecked()) {
                    result = manualInputEdit.getText().toString();
                } else {
                    // Keeps the digits before 'ml', so '250ml' gives '250'.
                    int i = selectedWaterAmount.indexOf("m");
                    result = selectedWaterAmount.substring(0, i);
                }
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                Date date = new Date();
                String createTime = format.format(date);
                try {
                    // Manual text that is not an integer still saves a row, with 0 ml.
                    addWater(Integer.parseInt(result), createTime);
                } catch (Exception e) {
                    addWater(0, createTime);
                }
                waterAdapter.notityChangeList(waterRecords);
                totalWaterMl = 0;
                // The total is recomputed from the freshly queried list.
                for (WaterML waterMl : waterRecords) {
                    totalWaterMl = totalWaterMl + waterMl.getMl();
                }
                totalWaterText.setText("\u4eca\u65e5\u5df2\u559d\u6c34\uff1a" + totalWaterMl + "ml");
                findViewById(R.id.view_water_ml).setVisibility(View.VISIBLE);
                monthAdapter.selectItem(-1);
                UserSession.syncMenstruation(true, 7, null);
            }
        });
        // Looked up after the confirm listener is defined; it is read only when that listener
        // runs.
        manualCheckBox = (CheckBox) view.findViewById(R.id.checkbox_local);
        manualCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manualCheckBox.isChecked()) {
                    waterWheel.setVisibility(View.GONE);
                    manualInputLayout.setVisibility(View.VISIBLE);
                } else {
                    waterWheel.setVisibility(View.VISIBLE);
                    manualInputLayout.setVisibility(View.GONE);
                }
            }
        });
        // The content view is set after show(), once the dialog window exists. Clearing the focus
        // flags then lets the manual-entry field bring up the soft keyboard.
        waterDialog.show();
        waterDialog.setContentView(view);
        waterDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        waterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Display d = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = waterDialog.getWindow().getAttributes();
        // The dialog is three quarters of the display width, and its height wraps the content.
        p.width = (int) (d.getWidth() * 0.75);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        waterDialog.getWindow().setAttributes(p);
    }

    /**
     * Highlights the symptoms already chosen, then lets a tap toggle each one in the symptoms
     * list. The list is written to storage only when the user confirms; cancelling restores it.
     */
    private void showSymptomDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_add, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final TextView tv_yesDetermine = (TextView) view.findViewById(R.id.iv_determine);
        final TextView tv_noCancel = (TextView) view.findViewById(R.id.iv_cancel);
        final TextView t1 = (TextView) view.findViewById(R.id.t1);
        final TextView t2 = (TextView) view.findViewById(R.id.t2);
        final TextView t3 = (TextView) view.findViewById(R.id.t3);
        final TextView t4 = (TextView) view.findViewById(R.id.t4);
        // Rebuilt for this dialog so the list holds only its views; every group is added to one
        // list and treated alike.
        symptomViews.clear();
        symptomViews.add(t1);
        symptomViews.add(t2);
        symptomViews.add(t3);
        symptomViews.add(t4);

        final TextView s1 = (TextView) view.findViewById(R.id.s1);
        final TextView s2 = (TextView) view.findViewById(R.id.s2);
        final TextView s3 = (TextView) view.findViewById(R.id.s3);
        final TextView s4 = (TextView) view.findViewById(R.id.s4);
        final TextView s5 = (TextView) view.findViewById(R.id.s5);
        symptomViews.add(s1);
        symptomViews.add(s2);
        symptomViews.add(s3);
        symptomViews.add(s4);
        symptomViews.add(s5);

        final TextView sc1 = (TextView) view.findViewById(R.id.sc1);
        final TextView sc2 = (TextView) view.findViewById(R.id.sc2);
        final TextView sc3 = (TextView) view.findViewById(R.id.sc3);
        symptomViews.add(sc1);
        symptomViews.add(sc2);
        symptomViews.add(sc3);

        final TextView bai1 = (TextView) view.findViewById(R.id.bai1);
        final TextView bai2 = (TextView) view.findViewById(R.id.bai2);
        final TextView bai3 = (TextView) view.findViewById(R.id.bai3);
        final TextView bai4 = (TextView) view.findViewById(R.id.bai4);
        final TextView bai5 = (TextView) view.findViewById(R.id.bai5);
        final TextView bai6 = (TextView) view.findViewById(R.id.bai6);
        final TextView bai7 = (TextView) view.findViewById(R.id.bai7);
        final TextView bai8 = (TextView) view.findViewById(R.id.bai8);

        symptomViews.add(bai1);
        symptomViews.add(bai2);
        symptomViews.add(bai3);
        symptomViews.add(bai4);
        symptomViews.add(bai5);
        symptomViews.add(bai6);
        symptomViews.add(bai7);
        symptomViews.add(bai8);

        final TextView w1 = (TextView) view.findViewById(R.id.w1);
        final TextView w2 = (TextView) view.findViewById(R.id.w2);
        final TextView w3 = (TextView) view.findViewById(R.id.w3);
        final TextView w4 = (TextView) view.findViewById(R.id.w4);
        final TextView w5 = (TextView) view.findViewById(R.id.w5);
        final TextView w6 = (TextView) view.findViewById(R.id.w6);
        final TextView w7 = (TextView) view.findViewById(R.id.w7);
        symptomViews.add(w1);
        symptomViews.add(w2);
        symptomViews.add(w3);
        symptomViews.add(w5);
        symptomViews.add(w6);
        symptomViews.add(w7);
        symptomViews.add(w4);

        final TextView x1 = (TextView) view.findViewById(R.id.x1);
        final TextView x2 = (TextView) view.findViewById(R.id.x2);
        final TextView x3 = (TextView) view.findViewById(R.id.x3);
        symptomViews.add(x1);
        symptomViews.add(x2);
        symptomViews.add(x3);

        if (symptoms == null) {
            symptoms = new ArrayList<>();
        }
        // Snapshot that the cancel listener restores.
        final List<String> symptomsBefore = new ArrayList<>(symptoms);
        // Tags already in symptoms start highlighted; matching is by displayed text.
        for (int j = 0; j < symptomViews.size(); j++) {
            if (symptoms.contains(symptomViews.get(j).getText().toString())) {
                symptomViews.get(j).setTextColor(context.getResources().getColor(R.color.view));
                symptomViews.get(j).setBackgroundResource(R.drawable.share_c2);
            }
        }
        for (int i = 0; i < symptomViews.size(); i++) {
            final int position = i;
            symptomViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the tag in symptoms along with its look.
                    if (!symptoms.contains(symptomViews.get(position).getText().toString())) {
                        symptomViews.get(position).setBackgroundResource(R.drawable.share_c2);
                        symptomViews.get(position).setTextColor(context.getResources().getColor(R.color.view));
                        symptoms.add(symptomViews.get(position).getText().toString());
                    } else {
                        symptomViews.get(position).setBackgroundResource(R.drawable.share_c);
                        symptomViews.get(position).setTextColor(context.getResources().getColor(R.color.textview));
                        symptoms.remove(symptomViews.get(position).getText().toString());
                    }
                }
            });
        }
        tv_yesDetermine.setOnClickListener(new OnClickListener() {
            // Saves symptoms for selectedDate and rebuilds the tag rows. Empty strings are dropped
            // from the shown list after saving, and an empty list only refreshes the month page.
            private void saveAndShowSymptoms() {
                symptomContainer.removeAllViews();
                saveSymptoms(selectedDate.toString("yyyy-MM-dd"));

                if (symptoms != null) {
                    if(symptoms.contains("")){
                        symptoms.remove("");
                    }
                    if (symptoms.size() == 0) {
                        monthAdapter.refreshCurrent();
                        monthAdapter.selectItem(selectedPosition);
                        return;
                    }
                    for (int i = 0; i < symptoms.size(); i++) {
                        LinearLayout layout = new LinearLayout(context);
                        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.setMargins(dpToPx(context, 5), dpToPx(context, 0), dpToPx(context, 5), dpToPx(context, 0));
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setLayoutParams(p);
                        for (int j = 0; j < 1; j++) {

                            int symptomIndex = i + j;
                            if (symptomIndex < symptoms.size()) {
                                View itemView = LinearLayout.inflate(context, R.layout.activity_itme1, null);
                                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                params.setMargins(dpToPx(context, 5), 0, 0, 0);
                                final TextView textView = (TextView) itemView.findViewById(R.id.tv_title);
                                textView.setText(symptoms.get(symptomIndex));
                                layout.addView(itemView, params);
                                // Here the long-press and tap listeners sit on the row that holds
                                // the tag.
                                layout.setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        // Long press drops the tag and saves; when no tags remain,
                                        // the stored row is kept with empty content.
                                        layout.removeView(itemView);
                                        symptoms.remove(textView.getText().toString());
                                        saveSymptoms(selectedDate.toString("yyyy-MM-dd"));

                                        if (symptoms.size() == 0) {
                                            monthAdapter.refreshCurrent();
                                        }
                                        monthAdapter.selectItem(-1);
                                        return true;
                                    }
                                });
                                layout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String title = textView.getText().toString();

                                        Intent intent = new Intent();
                                        intent.putExtra("FuckTitle", title);
                                        intent.setClass(context, BeautyActivity.class);
                                        getContext().startActivity(intent);
                                    }
                                });
                            }
                        }
                        symptomContainer.addView(layout);

                    }
                }

                monthAdapter.selectItem(-1);
            }

            @Override
            public void onClick(View v) {
                saveAndShowSymptoms();
                // dismiss does not fire the cancel listener, so the toggles are kept.
                symptomDialog.dismiss();
            }
        });
        tv_noCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel fires the listener set on the builder, which restores the snapshot; the
                // back key does the same.
                symptomDialog.cancel();
            }
        });
        // Cancelling drops the toggles made in the dialog.
        builder.setOnCancelListener(dialog -> {
            symptoms.clear();
            symptoms.addAll(symptomsBefore);
        });
        builder.setView(view);
        symptomDialog = builder.show();
    }

    /**
     * Writes symptoms for the date. It inserts a row when none exists; otherwise it updates rows
     * matching the stored date string through a fresh object that carries only the content.
     */
    private void saveSymptoms(String timeString) {
        UserSession.syncMenstruation(true, 13, null);
        Zhengzhuang stored = DataSupport.where("dateString = ?", timeString).findFirst(Zhengzhuang.class);
        if (stored == null) {
            Zhengzhuang record = new Zhengzhuang();
            record.setDateString(timeString);
            record.setContent(joinSymptoms(symptoms));
            record.save();
        } else {
            Zhengzhuang record = new Zhengzhuang();
            record.setContent(joinSymptoms(symptoms));
            // Falls back to timeString when the stored row has an empty date string.
            record.updateAll("dateString = ?", TextUtils.isEmpty(stored.getDateString()) ? timeString : stored.getDateString());

        }


    }


    /**
     * Joins names, each followed by '&', so A and B give 'A&B&'; null or an empty list gives an
     * empty string.
     */
    private String joinSymptoms(List<String> symptoms) {
        StringBuffer sb = new StringBuffer();
        if (symptoms == null || symptoms.size() == 0) {
            return sb.toString();
        }
        for (int i = 0; i < symptoms.size(); i++) {
            sb.append(symptoms.get(i) + "&");
        }
        return sb.toString();
    }


    /**
     * Confirms and deletes one water row. position is captured when the dialog opens and read when
     * yes is pressed. The total is the sum of all rows minus the deleted one, so 200 and 250 with
     * the 250 removed give 200.
     */
    @Override
    public void delClick(int position) {
        ShowDialog dialog = new ShowDialog(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.tv_yes) {
                    WaterML waterMl = waterRecords.get(position);
                    totalWaterMl = 0;
                    for (WaterML record : waterRecords) {
                        totalWaterMl = totalWaterMl + record.getMl();
                    }
                    totalWaterMl = totalWaterMl - waterMl.getMl();
                    waterDao.delete(waterMl);
                    // Removes the same object from the list shared with waterAdapter, so
                    // notifyDataSetChanged shows the shorter list.
                    waterRecords.remove(waterMl);
                    totalWaterText.setText("\u4eca\u65e5\u5df2\u559d\u6c34\uff1a" + totalWaterMl + "ml");
                    waterAdapter.notifyDataSetChanged();
                    monthAdapter.selectItem(-1);
                    UserSession.syncMenstruation(true, 12, null);
                }
            }
        });
        View view = View.inflate(context, R.layout.dialog_yima_sol, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("\u64cd\u4f5c\u63d0\u793a");
        tv_message.setText("              \u786e\u5b9a\u5220\u9664\u672c\u6b21\u559d\u6c34\u8bb0\u5f55\u5417\uff1f           ");
        dialog.createDialog(view, new int[]{R.id.tv_yes, R.id.tv_no}, 3);
    }


}
