/*
 * Before each test, seeds the current month with weight, temperature, water, mood, AiAi and
 * symptom rows. The tests then check that StatisticalMainView, StatisticalChatActivity and
 * StatisticalFragment show these rows in their SuitLines charts and list adapters. Chart values
 * are read by reflection from the units list and each Unit's value, one entry per day, so day d is
 * at index d − 1. The month dialog switches the screens to an empty February 2020, and reconfirm
 * checks that confirming the dialog again keeps that month.
 */
package com.dramevik.xiaoshuang.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.StatisticalChatActivity;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.fragment.StatisticalFragment;
import com.dramevik.xiaoshuang.fragment.StatisticalMainView;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;
import com.dramevik.xiaoshuang.view.chatview.SuitLines;
import com.dramevik.xiaoshuang.view.chatview.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /** This month, yyyy-MM: the screens open on it. */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new Date());

    @Before
    public void seed() {
        // Day 03 lands at chart index 2 and day 04 stays empty, which gives the zero checked next
        // to it.
        TiZhong weight = new TiZhong();
        weight.setTime(month + "-03");
        weight.setWeight("52.5");
        weight.save();
        TiWen temp = new TiWen();
        temp.setTime(month + "-03");
        temp.setValue("36.6");
        temp.save();
        // Two entries on day 05 must add up to 550 at index 4; day 07 gives 200 at index 6.
        water(month + "-05", 250);
        water(month + "-05", 300);
        water(month + "-07", 200);
        XinQing mood = new XinQing();
        mood.setTime(month + "-04");
        mood.setIndex("2");
        mood.save();
        AiAi love = new AiAi();
        love.setTime(month + "-06");
        love.setContent("[{\"time\":\"21:30\",\"cuoshi\":\"无安全措施\",\"remark\":\"\"}]");
        love.save();
        Zhengzhuang symptom = new Zhengzhuang();
        symptom.setDateString(month + "-08");
        // Symptoms are stored joined by "&" with a trailing "&"; the list shows them joined by "，"
        // with no trailing separator.
        symptom.setContent("头痛&发烧&");
        symptom.save();
    }

    private static void water(String day, int ml) {
        WaterML water = new WaterML();
        water.setPickTime(day);
        water.setMl(ml);
        water.save();
    }

    /** The values a chart was last fed, one per day of the month. */
    private static float[] chart(View root, int id) throws Exception {
        // Both fields are private, so they are opened by reflection; the chart's own list is read,
        // not a copy.
        Field unitsField = SuitLines.class.getDeclaredField("units");
        Field valueField = Unit.class.getDeclaredField("value");
        unitsField.setAccessible(true);
        valueField.setAccessible(true);
        List<?> units = (List<?>) unitsField.get(root.findViewById(id));
        float[] values = new float[units.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = valueField.getFloat(units.get(i));
        }
        return values;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then, including
        // delayed refresh work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private StatisticalMainView showTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is hosted directly in a plain Activity, and the refresh it schedules runs
        // within the 200 ms idle.
        StatisticalMainView view = new StatisticalMainView(activity);
        activity.setContentView(view);
        view.scheduleRefresh();
        idle(200);
        return view;
    }

    @Test
    public void tabShowsTheMonthAndPickerSwitchesToAnEmptyMonth() throws Exception {
        StatisticalMainView view = showTab();
        float[] weights = chart(view, R.id.suitlines);
        assertEquals(52.5f, weights[2], 0.001f);
        assertEquals(0f, weights[3], 0f);
        ListView list = view.findViewById(R.id.maxGirdView);
        assertEquals(1, list.getAdapter().getCount());
        // The single list row comes from the one AiAi entry, on day 06 at 21:30.
        assertEquals("06日21时", rowText(list, 0, R.id.time));
        assertEquals("无备份信息", rowText(list, 0, R.id.beifen_title));

        view.findViewById(R.id.tiwen).performClick();
        assertEquals(36.6f, chart(view, R.id.suitlines)[2], 0.001f);
        view.findViewById(R.id.zhengzhuang).performClick();
        assertEquals("头痛，发烧", rowText(list, 0, R.id.content));
        view.findViewById(R.id.xinqing).performClick();
        // The mood list shows the full date of the day-04 entry.
        assertEquals(month + "-04", rowText(list, 0, R.id.time));

        ((TextView) view.findViewById(R.id.main_time_tv)).performClick();
        // The dialog is confirmed below without turning its pickers, so year and month are set
        // directly on the view's fields.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // What the year and month pickers report when turned to February 2020.
        view.year = "2020";
        view.month = "2";
        dialog.findViewById(R.id.dialog_btn_enter).performClick();
        idle(200);
        assertEquals("2020年02月", ((TextView) view.findViewById(R.id.main_time_tv)).getText().toString());
        // February 2020 has 29 days, one chart unit each, and every unit is zero because nothing
        // is seeded in that month.
        assertEquals(29, chart(view, R.id.suitlines).length);
        for (float value : chart(view, R.id.suitlines)) {
            assertEquals(0f, value, 0f);
        }
        assertEquals(0, list.getAdapter().getCount());
        reconfirm(view);
    }

    /** Reopening the month dialog and confirming it unmoved keeps the month chosen before. */
    private static void reconfirm(View root) {
        ((TextView) root.findViewById(R.id.main_time_tv)).performClick();
        // Confirming again without turning the pickers must keep February 2020; the longer 400 ms
        // idle lets any refresh this triggers finish first.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_enter).performClick();
        idle(400);
        assertEquals("2020年02月", ((TextView) root.findViewById(R.id.main_time_tv)).getText().toString());
    }

    @Test
    public void waterIsSummedPerDay() throws Exception {
        // A row from January 2000 lies outside the shown month, so the totals below must ignore
        // it.
        water("2000-01-05", 999);
        StatisticalMainView view = showTab();
        view.findViewById(R.id.heshui).performClick();
        float[] water = chart(view, R.id.suitlines);
        // Days 04 and 06 have no water and stay at zero around the 550 and 200 totals.
        assertEquals(0f, water[3], 0f);
        assertEquals(550f, water[4], 0f);
        assertEquals(0f, water[5], 0f);
        assertEquals(200f, water[6], 0f);
    }

    @Test
    public void olderScreensShowTheSameData() throws Exception {
        StatisticalChatActivity activity = Robolectric.buildActivity(StatisticalChatActivity.class).setup().get();
        idle(200);
        View root = activity.getWindow().getDecorView();
        // The older screen keeps weight, temperature and water in three separate charts, each with
        // one value per day.
        assertEquals(52.5f, chart(root, R.id.suitlines)[2], 0.001f);
        assertEquals(36.6f, chart(root, R.id.suitlines_tw)[2], 0.001f);
        assertEquals(550f, chart(root, R.id.suitlines_hs)[4], 0f);
        ListView moods = activity.findViewById(R.id.maxGirdView);
        ListView loves = activity.findViewById(R.id.maxAaGirdView);
        assertEquals(2, moods.getAdapter().getCount());
        // Row 1 of the AiAi list shows the seeded entry's date and time together.
        assertEquals(month + "-06 21:30", rowText(loves, 1, R.id.time));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container needs an id before the fragment can be added into it.
        container.setId(View.generateViewId());
        host.setContentView(container);
        StatisticalFragment fragment = new StatisticalFragment();
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        idle(400);
        assertEquals(550f, chart(container, R.id.suitlines_hs)[4], 0f);
        assertEquals(2, ((ListView) container.findViewById(R.id.maxAaGirdView)).getAdapter().getCount());
        ((TextView) container.findViewById(R.id.main_time_tv)).performClick();
        // As in the tab test, the fragment's year and month fields are set directly before the
        // dialog is confirmed.
        fragment.nian = "2020";
        fragment.yue = "2";
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_enter).performClick();
        reconfirm(container);
    }
}
