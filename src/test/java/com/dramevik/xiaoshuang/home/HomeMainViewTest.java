/*
 * Robolectric tests that drive HomeMainView inside a FragmentActivity while the Joda clock is
 * fixed on TODAY. Each test calls open, which saves a settings row and a period row through
 * LitePal before the view is built. The helpers click views, pick grid cells and tap dialog
 * buttons, and each one idles the main looper so posted work has finished before the asserts. The
 * asserts read shown text, cell states from HomeMonthAdapter's data and rows read back from the
 * database. Every int offset means days from TODAY.
 */
package com.dramevik.xiaoshuang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RobolectricTestRunner;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.BeautyActivity;
import com.dramevik.xiaoshuang.bean.DateOGrid;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.bean.WaterML;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.fragment.adapter.HomeMonthAdapter;
import com.dramevik.xiaoshuang.fragment.adapter.HomeMonthView;
import com.dramevik.xiaoshuang.fragment.loopviewpager.LoopViewPager;
import com.dramevik.xiaoshuang.tool.AiAi;
import com.dramevik.xiaoshuang.tool.LiuLiang;
import com.dramevik.xiaoshuang.tool.TengTong;
import com.dramevik.xiaoshuang.tool.TiWen;
import com.dramevik.xiaoshuang.tool.TiZhong;
import com.dramevik.xiaoshuang.tool.XinQing;
import com.dramevik.xiaoshuang.tool.YanSe;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.tool.Zhengzhuang;
import com.dramevik.xiaoshuang.view.CustomListview;
import com.dramevik.xiaoshuang.view.MyGridView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The home calendar tab, hosted in a plain activity, on a fixed "today" (Wednesday 2024-05-15). */
@RunWith(RobolectricTestRunner.class)
public class HomeMainViewTest {
    static final LocalDate TODAY = new LocalDate(2024, 5, 15);
    FragmentActivity activity;
    HomeMainView home;

    @Before
    public void fixToday() {
        // Noon of TODAY in the default zone, so Joda's LocalDate.now in the code under test gives
        // TODAY.
        DateTimeUtils.setCurrentMillisFixed(TODAY.toDateTimeAtStartOfDay().plusHours(12).getMillis());
    }

    @After
    public void freeToday() {
        // Restores the system clock, so the fixed time does not carry over into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Settings and one period row as the set-up screens save them, then the tab. */
    void open(int startOffset, int periodDays, int cycleLength) {
        // setNum and setRe take the period and cycle lengths as strings.
        YueJingSetting setting = new YueJingSetting();
        setting.setKey("3");
        setting.setStartTime(day(startOffset));
        setting.setNum(periodDays + "");
        setting.setRe(cycleLength + "");
        setting.save();
        MenstruationTime time = new MenstruationTime();
        // MenstruationTime keeps the period length in cycle and the cycle length in menCount,
        // which is how the later asserts read them.
        time.setStartTime(day(startOffset));
        time.setCycle(periodDays);
        time.setMenCount(cycleLength);
        time.save();
        // The view is built after the activity is set up, then the looper is idled so its posted
        // loading finishes.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home = new HomeMainView(activity);
        activity.setContentView(home);
        idle();
    }

    static String day(int offset) {
        // Matches the stored date strings; for example, day(-3) is "2024-05-12".
        return TODAY.plusDays(offset).toString("yyyy-MM-dd");
    }

    static void idle() {
        // Runs every task queued on the main looper up to the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    LoopViewPager pager() {
        return (LoopViewPager) home.findViewById(R.id.viewpager);
    }

    MyGridView grid() {
        // The pager keeps several month pages as children, so the helper picks the one whose month
        // equals the adapter's current month.
        LocalDate month = ((HomeMonthAdapter) pager().getAdapter()).getCurrentPickTime();
        for (int i = 0; i < pager().getChildCount(); i++) {
            HomeMonthView view = (HomeMonthView) pager().getChildAt(i);
            if (view.getCurrentPickTime().equals(month)) {
                return (MyGridView) view.findViewById(R.id.mgridview);
            }
        }
        throw new AssertionError("no page for " + month);
    }

    int position(int offset) {
        List<DateOGrid> cells = ((HomeMonthAdapter) pager().getAdapter()).getCurrentListData();
        for (int i = 0; i < cells.size(); i++) {
            // Cells with an empty title are skipped, so a date only matches a titled cell. A day
            // outside the shown grid fails the test.
            if (!cells.get(i).getTitle().isEmpty() && cells.get(i).getLocalDate().equals(TODAY.plusDays(offset))) {
                return i;
            }
        }
        throw new AssertionError("day not shown: " + offset);
    }

    int state(int offset) {
        return ((HomeMonthAdapter) pager().getAdapter()).getCurrentListData().get(position(offset)).getState();
    }

    /** Taps the day's cell, offset days from today, in the month shown. */
    void pick(int offset) {
        int position = position(offset);
        // The call passes no view and uses the position as the id, and it reaches the grid's item
        // click listener.
        grid().performItemClick(null, position, position);
        idle();
    }

    static Dialog dialog() {
        // This is the latest dialog shown anywhere, which is the one the previous action opened.
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The dialog's control shows its whole text, neither squeezed nor cut. */
    static void assertShowsItsText(int id) {
        TextView view = dialog().findViewById(id);
        // The text must fit its measured width on one line and be at least one line high.
        assertTrue(view.getWidth() >= view.getPaint().measureText(view.getText().toString()));
        assertTrue(view.getHeight() >= view.getLineHeight());
    }

    static List<MenstruationTime> periods() {
        // yyyy-MM-dd strings sort in date order, so get(0) is the earliest start.
        return DataSupport.order("starttime").find(MenstruationTime.class);
    }

    @Test
    public void calendarColoursDaysAndPagesMonths() {
        // The period starts May 12 with 5 days, so it covers May 12 to 16, and the 28-day cycle
        // puts the next start on June 9.
        open(-3, 5, 28);
        // Day 4 of a 5-day period: the next one is 25 days away.
        assertEquals("2024-5", text(R.id.time_local));
        assertEquals("月经期", text(R.id.tv_state1));
        assertEquals("4", text(R.id.tv_state2));
        assertEquals("距离下次月经期还有25天", text(R.id.tv_state4));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_ym_state).getVisibility());
        assertEquals(0, state(0));
        assertEquals(0, state(-3));
        // May 17 is past the period, so it is a safe day, state 2.
        assertEquals(2, state(2));
        assertPagerHoldsTheMonth();

        click(R.id.next);
        assertEquals("2024-6", text(R.id.time_local));
        // The today button shows while another month is on screen; two steps back from June reach
        // April.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_today).getVisibility());
        click(R.id.up_local);
        click(R.id.up_local);
        assertEquals("2024-4", text(R.id.time_local));

        click(R.id.iv_today);
        assertEquals("2024-5", text(R.id.time_local));
        // Back on today's month, the button is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_today).getVisibility());
        assertEquals(0, state(0));
        // A swipe to the left shows the next month.
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 350, 100, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals("2024-6", text(R.id.time_local));
        assertPagerHoldsTheMonth(); // six rows now, five in May
    }

    /** Once the height animation has run, the pager is as tall as the month's grid of rows. */
    void assertPagerHoldsTheMonth() {
        // Advancing the looper clock by one second lets the height animation finish before the
        // heights are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(grid().getHeight(), pager().getHeight());
    }

    @Test
    public void periodEndAndStartMoveTheRowsAndColours() {
        open(-3, 5, 28);
        assertEquals(0, state(1));
        // Ending the period today shortens it to May 12 to 15, four days, so May 16 becomes a safe
        // day.
        pick(0);
        click(R.id.image_ystop);
        tap(dialog(), R.id.tv_yes);
        assertEquals(4, periods().get(0).getCycle());
        assertEquals(2, state(1));
        // Undo: today is now the last day, so the end moves one day later again.
        click(R.id.image_ystop);
        assertEquals("你确定今天月经没走吗？", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
        tap(dialog(), R.id.tv_yes);
        assertEquals(5, periods().get(0).getCycle());
        assertEquals(0, state(1));

        // A start inside the period corrects it.
        pick(-1);
        // A start on May 14 gives a period of May 14 to 18, so May 12 turns safe and May 18
        // becomes a period day.
        click(R.id.image_ystart);
        tap(dialog(), R.id.tv_yes);
        assertEquals(day(-1), periods().get(0).getStartTime());
        assertEquals(2, state(-3));
        assertEquals(0, state(3));
        // Undo on a start day moves it one day later.
        click(R.id.image_ystart);
        tap(dialog(), R.id.tv_yes);
        assertEquals(day(0), periods().get(0).getStartTime());
        // Moving the start edits the existing row instead of adding one.
        assertEquals(1, periods().size());
    }

    String level(Class<? extends DataSupport> kind, int offset) throws Exception {
        Object row = DataSupport.where("time = ?", day(offset)).findFirst(kind);
        // getIndex is called by reflection, so one helper serves all four record classes. It
        // returns null when the day has no row.
        return row == null ? null : (String) kind.getMethod("getIndex").invoke(row);
    }

    @Test
    public void dayLevelsToggleAndStayWithTheirDay() throws Exception {
        open(-3, 5, 28);
        int[] second = {R.id.iv_liuliang_fn, R.id.iv_tengtong_fn, R.id.iv_xinqing_ng, R.id.iv_yanse_fn};
        int[] first = {R.id.iv_liuliang_ng, R.id.iv_tengtong_ng, R.id.iv_xinqing_kx, R.id.iv_yanse_ng};
        Class<?>[] kinds = {LiuLiang.class, TengTong.class, XinQing.class, YanSe.class};
        // Per class, the first click stores "2", a second click on the same level clears it to
        // "-1", and a third click stores "2" again. Today ends with level 2 everywhere.
        for (int i = 0; i < kinds.length; i++) {
            Class<? extends DataSupport> kind = kinds[i].asSubclass(DataSupport.class);
            click(second[i]);
            assertEquals("2", level(kind, 0));
            click(second[i]);
            assertEquals("-1", level(kind, 0));
            click(second[i]);
        }
        // Today's selected level shows one drawable. On May 14, which has no level, the same
        // button shows another.
        assertEquals(R.drawable.liuliang_2_c_xhdpi, shadowOf(((ImageView) home.findViewById(R.id.iv_liuliang_fn)).getDrawable()).getCreatedFromResId());
        pick(-1);
        assertEquals(R.drawable.liuliang_2_xhdpi, shadowOf(((ImageView) home.findViewById(R.id.iv_liuliang_fn)).getDrawable()).getCreatedFromResId());
        for (int i = 0; i < kinds.length; i++) {
            Class<? extends DataSupport> kind = kinds[i].asSubclass(DataSupport.class);
            // A level set on May 14 is saved for that day only; today's "2" stays.
            click(first[i]);
            assertEquals("1", level(kind, -1));
            assertEquals("2", level(kind, 0));
        }
    }

    @Test
    public void temperatureAndWeightSaveShowAndDelete() {
        open(-3, 5, 28);
        click(R.id.rl_tiwen);
        assertShowsItsText(R.id.tv_value_ok);
        ((EditText) dialog().findViewById(R.id.et_value)).setText("37.5");
        tap(dialog(), R.id.tv_value_ok);
        assertEquals("37.5", DataSupport.where("time = ?", day(0)).findFirst(TiWen.class).getValue());
        assertEquals("37.5℃(低烧)", text(R.id.tv_edit_tiwen));
        // Back from another day with the today button, the panel shows today's records again.
        pick(-1);
        assertEquals("未记录", text(R.id.tv_edit_tiwen));
        click(R.id.iv_today);
        assertEquals("37.5℃(低烧)", text(R.id.tv_edit_tiwen));
        // Reopening the dialog on a recorded day offers delete, which removes the row.
        click(R.id.rl_tiwen);
        tap(dialog(), R.id.tv_value_delete);
        assertNull(DataSupport.where("time = ?", day(0)).findFirst(TiWen.class));
        assertEquals("未记录", text(R.id.tv_edit_tiwen));

        click(R.id.rl_tizhong);
        // With no weight saved for today, the dialog's delete control is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_value_delete).getVisibility());
        ((EditText) dialog().findViewById(R.id.et_value)).setText("52.5");
        tap(dialog(), R.id.tv_value_ok);
        assertEquals("52.5", DataSupport.where("time = ?", day(0)).findFirst(TiZhong.class).getWeight());
        assertEquals("52.5kg", text(R.id.tv_edit_tizhong));
        click(R.id.rl_tizhong);
        tap(dialog(), R.id.tv_value_delete);
        assertNull(DataSupport.where("time = ?", day(0)).findFirst(TiZhong.class));
        assertEquals("未记录", text(R.id.tv_edit_tizhong));
    }

    @Test
    public void waterFromWheelOrTypedIsListedAndDeleted() {
        open(-3, 5, 28);
        click(R.id.rl_water);
        assertShowsItsText(R.id.checkbox_local);
        assertShowsItsText(R.id.dialog_btn_enter);
        View wheel = dialog().findViewById(R.id.ml_wheel);
        // The touch goes near the wheel's bottom edge, or at 10 when the wheel has no height yet.
        // A press and release on the same spot picks the amount that the test later reads as 250
        // ml.
        float y = wheel.getHeight() > 0 ? wheel.getHeight() - 1 : 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
        tap(dialog(), R.id.dialog_btn_enter);
        click(R.id.rl_water);
        // The checkbox switches the dialog to a typed amount.
        tap(dialog(), R.id.checkbox_local);
        ((EditText) dialog().findViewById(R.id.edt_ml)).setText("333");
        tap(dialog(), R.id.dialog_btn_enter);
        List<WaterML> rows = DataSupport.where("picktime = ?", day(0)).find(WaterML.class);
        assertEquals(2, rows.size());
        // The rows come back in insertion order, and 250 + 333 gives the 583 shown.
        assertEquals(250, rows.get(0).getMl());
        assertEquals(333, rows.get(1).getMl());
        assertEquals("今日已喝水：583ml", text(R.id.tv_sum_water));

        MyGridView water = (MyGridView) home.findViewById(R.id.gv_water);
        assertEquals(2, water.getAdapter().getCount());
        // This deletes the first cup through its cell's delete icon, after a confirmation, leaving
        // 333 ml.
        water.getAdapter().getView(0, null, water).findViewById(R.id.iv_water_del).performClick();
        tap(dialog(), R.id.tv_yes);
        assertEquals(1, DataSupport.where("picktime = ?", day(0)).find(WaterML.class).size());
        assertEquals(1, water.getAdapter().getCount());
        assertEquals("今日已喝水：333ml", text(R.id.tv_sum_water));
    }

    View heart(int offset) {
        // A fresh cell view is built for the day, so it reflects the adapter's current data.
        return grid().getAdapter().getView(position(offset), null, grid()).findViewById(R.id.home_day_heart);
    }

    @Test
    public void loveRecordsAddEditDeleteAndColourTheHeart() {
        open(-3, 5, 28);
        click(R.id.tv_edit_aiai);
        assertShowsItsText(R.id.rb_aiai_pill);
        assertShowsItsText(R.id.tv_aiai_ok);
        ((EditText) dialog().findViewById(R.id.et_aiai_time)).setText("21:30");
        // The condom option is stored in the content text and turns today's heart green.
        tap(dialog(), R.id.rb_aiai_condom);
        tap(dialog(), R.id.tv_aiai_ok);
        assertTrue(DataSupport.where("time = ?", day(0)).findFirst(AiAi.class).getContent().contains("安全套"));
        assertEquals(View.VISIBLE, heart(0).getVisibility());
        assertEquals(activity.getColor(R.color.home_heart_green), ((TextView) heart(0)).getCurrentTextColor());

        CustomListview list = (CustomListview) home.findViewById(R.id.lv_aiai);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_edit).performClick();
        idle();
        // The edit dialog reopens with the saved time; switching to no protection replaces the
        // option and turns the heart red.
        assertEquals("21:30", ((EditText) dialog().findViewById(R.id.et_aiai_time)).getText().toString());
        tap(dialog(), R.id.rb_aiai_none);
        tap(dialog(), R.id.tv_aiai_ok);
        String content = DataSupport.where("time = ?", day(0)).findFirst(AiAi.class).getContent();
        assertTrue(content.contains("无安全措施") && !content.contains("安全套"));
        assertEquals(activity.getColor(R.color.home_heart_red), ((TextView) heart(0)).getCurrentTextColor());

        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_edit).performClick();
        idle();
        tap(dialog(), R.id.tv_aiai_delete);
        // Deleting the last record leaves the row with an empty list as content, and the heart is
        // hidden.
        assertEquals("[]", DataSupport.where("time = ?", day(0)).findFirst(AiAi.class).getContent());
        assertEquals(View.GONE, heart(0).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void symptomsArePickedRemovedAndOpenTheirArticle() {
        open(-3, 5, 28);
        click(R.id.add_symptoms);
        tap(dialog(), R.id.t1);
        tap(dialog(), R.id.x2);
        tap(dialog(), R.id.iv_determine);
        // The names are stored joined by "&", each one followed by it, and one row is shown per
        // name.
        assertEquals("头疼&失眠&", DataSupport.where("datestring = ?", day(0)).findFirst(Zhengzhuang.class).getContent());
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.newlinear);
        assertEquals(2, rows.getChildCount());
        click(R.id.add_symptoms);
        tap(dialog(), R.id.x2);
        // The toggle followed by cancel changes nothing, as the content after the long click
        // shows.
        tap(dialog(), R.id.iv_cancel);
        // A long click on the first row removes its symptom from the stored text.
        rows.getChildAt(0).performLongClick();
        assertEquals("失眠&", DataSupport.where("datestring = ?", day(0)).findFirst(Zhengzhuang.class).getContent());

        rows.getChildAt(1).performClick();
        // The click starts an activity whose intent carries the symptom name in the FuckTitle
        // extra. BeautyActivity built from that intent shows the name and its article.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("失眠", intent.getStringExtra("FuckTitle"));
        BeautyActivity article = Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
        assertEquals("失眠", ((TextView) article.findViewById(R.id.text_big_title)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.text_beauty_content)).getText().toString().startsWith("失眠时睡前"));
    }

    @Test
    public void dayStatesFollowTheCycleAndThePredictedNext() {
        // The start is May 1, so the predicted next start is May 29 and ovulation falls on May 15,
        // at index 14 of expected.
        open(-14, 5, 28);
        // From the start (May 1) to the predicted next start (May 29): 0 period, 2 safe,
        // 1 fertile window, 3 ovulation day (14 days before the next start).
        String expected = "00000222211111311112222222220";
        StringBuilder states = new StringBuilder();
        for (int k = 0; k < expected.length(); k++) {
            states.append(state(k - 14));
        }
        assertEquals(expected, states.toString());
        // Today is the ovulation day, 14 days before May 29; the period row is hidden outside the
        // period.
        assertEquals("排卵期", text(R.id.tv_state1));
        assertEquals("怀孕几率：高", text(R.id.tv_state3));
        assertEquals("6", text(R.id.tv_state2));
        assertEquals("距离下次月经期还有14天", text(R.id.tv_state4));
        assertEquals(View.GONE, home.findViewById(R.id.ll_ym_state).getVisibility());
    }

    @Test
    public void periodEndOnTheStartDayIsRefused() {
        open(-3, 5, 28);
        pick(-3);
        click(R.id.image_ystop);
        // Ending on the start day would leave a one-day period, so a toast refuses it and the
        // length stays 5.
        tap(dialog(), R.id.tv_yes);
        assertEquals("月经期不得低于2天以及大于15天", ShadowToast.getTextOfLatestToast());
        assertEquals(5, periods().get(0).getCycle());
    }

    @Test
    public void startLongAfterThePeriodAddsACycle() {
        // The start is April 25. A new start today, 20 days later, closes that cycle at 20 days
        // and adds a row that copies the 28-day cycle and 5-day period.
        open(-20, 5, 28);
        pick(0);
        click(R.id.image_ystart);
        tap(dialog(), R.id.tv_yes);
        List<MenstruationTime> rows = periods();
        assertEquals(2, rows.size());
        assertEquals(20, rows.get(0).getMenCount());
        assertEquals(day(0), rows.get(1).getStartTime());
        assertEquals(28, rows.get(1).getMenCount());
        assertEquals(5, rows.get(1).getCycle());
        assertEquals(0, state(0));
        assertEquals(2, state(-1));
    }

    @Test
    public void startSoonAfterTheLastAsksWhichStartWasLast() {
        // The row of April 1 and the predicted one of April 29.
        open(-44, 5, 28);
        // The second row is the predicted April 29.
        assertEquals(day(-16), periods().get(1).getStartTime());
        pick(-6);
        click(R.id.image_ystart);
        // May 9 is only 10 days after April 29, so a second dialog offers April 29 or April 1 as
        // the last start.
        tap(dialog(), R.id.tv_yes);
        assertEquals(day(-16), ((TextView) dialog().findViewById(R.id.tv_yes)).getText().toString());
        assertEquals(day(-44), ((TextView) dialog().findViewById(R.id.tv_no)).getText().toString());
        tap(dialog(), R.id.tv_no);
        List<MenstruationTime> rows = periods();
        assertEquals(2, rows.size());
        // Choosing April 1 replaces the April 29 row: the first cycle becomes 38 days (30 in April
        // plus 8) and the new row starts May 9.
        assertEquals(38, rows.get(0).getMenCount());
        assertEquals(day(-6), rows.get(1).getStartTime());
    }

    @Test
    public void startBeforeTheFirstMovesEveryStart() {
        // April 21 and the predicted May 12, on a 21-day cycle.
        open(-24, 5, 21);
        click(R.id.up_local);
        // April 19 is two days before the first start, so both starts move two days earlier: April
        // 19 and May 10, which is 21 days later.
        pick(-26);
        click(R.id.image_ystart);
        tap(dialog(), R.id.tv_yes);
        List<MenstruationTime> rows = periods();
        assertEquals(day(-26), rows.get(0).getStartTime());
        assertEquals(day(-5), rows.get(1).getStartTime());
    }
}
