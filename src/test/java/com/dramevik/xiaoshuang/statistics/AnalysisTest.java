/*
 * Checks both analysis screens against MenstruationTime rows written through period(). On
 * NewAnalysisActivity, the tests check the selected year, the most frequent period and cycle
 * lengths, the fertile-window text, the bar count and the year picker. The bar count is read by
 * reflection from VolumnView's dataList. The knowledge card must match one of the articles App
 * holds. On the older AnalysisActivity, the tests check its list, its two summary labels and its
 * ovulation dialog. seedPastYears provides one period in 2022 and five in 2023; the last starts on
 * 2023-04-23, so with a 28-day cycle the next start is 05-21.
 */
package com.dramevik.xiaoshuang.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.AnalysisActivity;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.activty.NewAnalysisActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.jizhang.Article;
import com.dramevik.xiaoshuang.view.volumnview.VolumnView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /** A period starting on start that lasted days and began a cycle of length days. */
    private static void period(String start, int days, int length) {
        MenstruationTime m = new MenstruationTime();
        m.setStartTime(start);
        // The period's length in days goes to setCycle and the cycle length goes to setMenCount.
        m.setCycle(days);
        m.setMenCount(length);
        m.save();
    }

    /** One past period in 2022 and five in 2023, cycle lengths 26, 30 and three times 28. */
    private static void seedPastYears() {
        period("2022-12-04", 5, 28);
        period("2023-01-01", 5, 26);
        period("2023-01-27", 5, 30);
        period("2023-02-26", 4, 28);
        period("2023-03-26", 5, 28);
        period("2023-04-23", 5, 28);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static NewAnalysisActivity startAnalysis() {
        NewAnalysisActivity activity = Robolectric.buildActivity(NewAnalysisActivity.class).setup().get();
        // The idle runs the work the screen posted while starting, so the labels are filled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void analysisShowsTheYearsPeriodsAndPicksAnotherYear() throws Exception {
        seedPastYears();
        NewAnalysisActivity activity = startAnalysis();
        // The screen opens on 2023, the latest year with data.
        assertEquals("2023", text(activity, R.id.tv_selectYear));
        // Most frequent period length, then most frequent cycle length.
        assertEquals("5", text(activity, R.id.max_text1));
        // Five of the six periods last 5 days and three of the six cycles are 28 days long.
        assertEquals("28", text(activity, R.id.max_text2));
        // Shortest cycle 26 and longest 30 before the next start (05-21): 05-21 + 8 to 05-21 + 19.
        assertEquals("2023-05-29日  至  2023-06-09日", text(activity, R.id.text2));
        Field bars = VolumnView.class.getDeclaredField("dataList");
        bars.setAccessible(true);
        // One bar for each of the five periods started in 2023.
        assertEquals(5, ((List<?>) bars.get(activity.findViewById(R.id.volumn_view))).size());
        boolean known = false;
        for (Article article : App.getInstance().getArticles()) {
            // The card may show any article, so the test accepts any one whose title and content
            // both match.
            known |= article.title.equals(text(activity, R.id.knowledge_title))
                    && article.content.equals(text(activity, R.id.knowledge_content));
        }
        assertTrue(known);

        activity.findViewById(R.id.tv_selectYear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.yuear_wheel);
        // A tap at 90% of the wheel's height, then confirm; the label must read 2022, which has a
        // single period and so a single bar.
        tap(wheel, wheel.getHeight() * 0.9f);
        dialog.findViewById(R.id.bt_determine).performClick();
        assertEquals("2022", text(activity, R.id.tv_selectYear));
        assertEquals(1, ((List<?>) bars.get(activity.findViewById(R.id.volumn_view))).size());
    }

    @Test
    public void fertileWindowNeedsThreeCyclesAndUsesTheCurrentOne() {
        LocalDate today = new LocalDate();
        period(today.minusDays(66).toString(), 5, 26);
        period(today.minusDays(40).toString(), 5, 30);
        // Two recorded cycles are too few, so this message takes the place of the window.
        assertEquals("您记录的周期不足3周期，等3个周期在来查看", text(startAnalysis(), R.id.text2));

        // The current period began 10 days ago and its cycle has not ended: the window counts
        // from its start, with the shortest (26) and longest (30) earlier cycles.
        period(today.minusDays(10).toString(), 5, 28);
        // The window runs from the start 10 days back: −10 + 8 = −2 and −10 + 19 = +9 days from
        // today.
        assertEquals(today.minusDays(2) + "日  至  " + today.plusDays(9) + "日",
                text(startAnalysis(), R.id.text2));
    }

    @Test
    public void olderAnalysisScreenListsPeriodsAndOvulation() {
        seedPastYears();
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_analysis);
        // The list has one entry beyond the five 2023 periods.
        assertEquals(1 + 5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("本次月经持续天数5天", ((TextView) row.findViewById(R.id.tv_analy_cycle)).getText().toString());
        // Row 1 is the period starting 2023-04-23 and lasting 5 days, counting the start day: 23 +
        // 5 − 1 = 27.
        assertEquals("结束时间 4月27日", ((TextView) row.findViewById(R.id.tv_analy_endTime)).getText().toString());
        assertEquals("5天", text(activity, R.id.tv_max_cycle));
        assertEquals("28天", text(activity, R.id.tv_max_count));

        activity.findViewById(R.id.tv_pailuan).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        // The ovulation dialog ends with the same window the newer screen shows.
        assertTrue(message.getText().toString().endsWith("2023-05-29～2023-06-09"));
    }
}
