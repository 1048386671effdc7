/*
 * Tests the 记账 bookkeeping view and the screens it opens, over rows stored with LitePal. Each test
 * seeds AccountModel rows, hosts JiZhangMainView in a bare Activity, and checks the monthly
 * totals, the list order, adding, editing and deleting entries, and the year and per-category
 * statements. Started screens are captured from the host's shadow and built with the captured
 * intent, so they receive the same extras the tab passed. After a change, the tests call
 * refreshData() themselves, standing in for MainActivity's result handling.
 */
package com.dramevik.xiaoshuang.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.fragment.JiZhangMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * The 记账 tab hosted as MainActivity hosts it, and the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class JiZhangTest {
    /**
     * Fixed base for the stored time field; rows get T+n, so their order by time is known in
     * advance.
     */
    private static final long T = 1700000000000L;
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, so 1 is added to match the 1–12 months the rows store.
     */
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private Activity host;
    private JiZhangMainView tab;

    /**
     * Saves a row whose type text has the form "类型：<category>  备注：无", with two spaces before the
     * note label; the time is stored as a decimal string.
     */
    private static void row(int y, int m, int d, float num, String type, long time) {
        new AccountModel(y, m, d, num, "类型：" + type + "  备注：无", "" + time).save();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Runs the tasks already queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab in a plain activity; refreshData() is what MainActivity calls when it shows. */
    private void openTab() {
        // Uses a bare Activity, so the tab is tested without MainActivity's other pages.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        tab = new JiZhangMainView(host);
        host.setContentView(tab);
        tab.refreshData();
        idle();
    }

    private ListView list() {
        // The entry list is expected to be the first child of account_layout.
        return (ListView) ((ViewGroup) tab.findViewById(R.id.account_layout)).getChildAt(0);
    }

    /**
     * Returns the first list position whose type text contains the category. Because the match is
     * on the whole string, a row's note text can also match. Throws with the category as message
     * when no row matches.
     */
    private int rowOf(String category) {
        for (int i = 0; i < list().getCount(); i++) {
            if (((AccountModel) list().getItemAtPosition(i)).getType().contains(category)) {
                return i;
            }
        }
        throw new AssertionError(category);
    }

    private <T extends Activity> T startFromTab(Class<T> type) {
        // Takes the next start-for-result recorded on the host, checks its request code and target
        // class, then builds that screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(JiZhangMainView.REQUEST_CODE, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void monthViewListsTheMonthNewestFirstAndThePickerSwitchesMonth() throws Exception {
        // January wraps back to 12.
        int prevMonth = month == 1 ? 12 : month - 1;
        // Two rows fall in this month (100 in, 30 out); the others are last month and the same
        // month last year. The expected totals are 100 in, 30 out and 70 remaining. The list holds
        // two rows with the T+1 row first.
        row(year, month, 1, 100f, "工资", T);
        row(year, month, 2, -30f, "吃喝", T + 1);
        row(year, prevMonth, 3, -50f, "交通", T + 2);
        row(year - 1, month, 3, -70f, "交通", T + 3);
        openTab();
        assertEquals("100.00", text(tab, R.id.month_in));
        assertEquals("30.00", text(tab, R.id.month_out));
        assertEquals("70.00", text(tab, R.id.main_shengyu_tv));
        assertEquals(2, list().getCount());
        assertEquals("" + (T + 1), ((AccountModel) list().getItemAtPosition(0)).getTime());

        // Clicking the title opens the month picker dialog.
        tab.findViewById(R.id.main_time_tv).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.dialog_yue);
        // A drag of a quarter of its height brings the month above (the previous one) to the centre.
        float y = picker.getHeight() / 4f;
        // All three events share the same timestamp; only the y coordinate moves, by a quarter of
        // the picker's height.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + y, 0));
        // Polls for up to 1000 × 5 ms, about 5 s, until the settling picker has updated tab.month
        // away from the current month.
        for (int i = 0; i < 1000 && tab.month.equals("" + month); i++) {
            Thread.sleep(5);
            idle();
        }
        dialog.findViewById(R.id.dialog_btn_enter).performClick();
        // After confirming, only last month's single row counts: 0 − 50 gives a remainder of
        // −50.00.
        assertEquals(year + "年" + prevMonth + "月", text(tab, R.id.main_time_tv));
        assertEquals("50.00", text(tab, R.id.month_out));
        assertEquals("-50.00", text(tab, R.id.main_shengyu_tv));
        assertEquals(1, list().getCount());
    }

    @Test
    public void addEntryStoresTheRowAndTheTabShowsIt() {
        openTab();
        tab.findViewById(R.id.jiyibi_Btn).performClick();
        JiyibiActivity add = startFromTab(JiyibiActivity.class);
        // Saving with an empty amount shows a toast and stores nothing.
        add.findViewById(R.id.save_Text).performClick();
        assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataSupport.findAll(AccountModel.class).size());

        // With shouru_Text and hongbao_Text chosen, the amount 200 is saved positive, the type
        // text carries 红包 with the note 生日, and the month is the current one.
        add.findViewById(R.id.shouru_Text).performClick();
        add.findViewById(R.id.hongbao_Text).performClick();
        ((EditText) add.findViewById(R.id.editNum)).setText("200");
        ((EditText) add.findViewById(R.id.beizhu_Edit)).setText("生日");
        add.findViewById(R.id.save_Text).performClick();
        assertTrue(add.isFinishing());
        AccountModel saved = DataSupport.findFirst(AccountModel.class);
        assertEquals(200f, saved.getNum(), 0);
        assertEquals("类型：红包  备注：生日", saved.getType());
        assertEquals(month, saved.getMonth());

        tab.refreshData(); // MainActivity.onActivityResult(REQUEST_CODE)
        assertEquals("200.00", text(tab, R.id.month_in));
        assertEquals("200.00", text(tab, R.id.main_shengyu_tv));
        assertEquals(1, list().getCount());
    }

    @Test
    public void editAndDeleteEntries() {
        // The note 午饭 is given so the edit screen has a non-default note to show.
        new AccountModel(year, month, 5, -30f, "类型：吃喝  备注：午饭", "" + T).save();
        row(year, month, 6, -8f, "交通", T + 1);
        openTab();
        list().performItemClick(null, rowOf("吃喝"), 0);
        GengaiActivity edit = startFromTab(GengaiActivity.class);
        // The stored −30 is shown without its sign, in float form as "30.0".
        assertEquals("30.0", text(edit, R.id.editNum));
        assertEquals("午饭", text(edit, R.id.beizhu_Edit));
        ((EditText) edit.findViewById(R.id.editNum)).setText("45");
        edit.findViewById(R.id.time_Text).performClick();
        // Cancelling the date dialog keeps the row's date, so the edited row is still on day 5.
        ShadowDialog.getLatestDialog().cancel();
        edit.findViewById(R.id.save_Text).performClick();
        // No row with the old time T remains: saving replaces the row, keeping the sign (−45) and
        // the type text.
        assertEquals(0, DataSupport.where("time=?", "" + T).find(AccountModel.class).size());
        AccountModel edited = DataSupport.where("day=5").findFirst(AccountModel.class);
        assertEquals(-45f, edited.getNum(), 0);
        assertEquals("类型：吃喝  备注：午饭", edited.getType());

        // Reloads, because the list was built before the edit.
        tab.refreshData();
        list().performItemClick(null, rowOf("吃喝"), 0);
        GengaiActivity delete = startFromTab(GengaiActivity.class);
        delete.findViewById(R.id.again_Text).performClick();
        // Confirming the delete dialog leaves only the 交通 row.
        ShadowDialog.getLatestDialog().findViewById(R.id.queding_Text).performClick();
        assertEquals(1, DataSupport.findAll(AccountModel.class).size());

        // The row's own menu: a long press shows it, its 删除 removes the row and the totals follow.
        tab.refreshData();
        // Lets the list lay out its children so getChildAt returns a row.
        idle();
        View row = list().getChildAt(0);
        // The long-click listener is called directly.
        list().getOnItemLongClickListener().onItemLongClick(list(), row, 0, 0);
        idle();
        // The row is fetched again after idling, because the list may have rebound its child
        // views.
        row = list().getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_item_menu).getVisibility());
        row.findViewById(R.id.tv_item_delete).performClick();
        assertEquals(0, DataSupport.findAll(AccountModel.class).size());
        assertEquals(0, list().getCount());
        assertEquals("0.00", text(tab, R.id.month_out));
    }

    @Test
    public void yearStatementSumsCategoriesAndOpensACategorysRowsByDay() {
        // January expenses for 吃喝 are 5 + 4.25 + 10 = 19.25. The 交通 row's note says 吃喝, but its 6
        // counts under 交通. With 其他支出 at 7, expenses total 32.25. February income is 1000 + 3 =
        // 1003, so the balance is 1003 − 32.25 = 970.75. Last year's 100 is left out.
        row(year, 1, 2, -5f, "吃喝", T + 5);
        row(year, 1, 2, -4.25f, "吃喝", T + 4);
        row(year, 1, 1, -10f, "吃喝", T + 3);
        new AccountModel(year, 1, 1, -6f, "类型：交通  备注：吃喝", "" + (T + 2)).save();
        row(year, 1, 1, -7f, "其他支出", T + 1);
        row(year, 2, 1, 1000f, "工资", T);
        row(year, 2, 1, 3f, "其他收入", T + 6);
        row(year - 1, 1, 1, -100f, "吃喝", T + 7);
        openTab();
        // The statement is started with a plain startActivity, not for a result.
        tab.findViewById(R.id.out_lin).performClick();
        Year_Activity statement = Robolectric.buildActivity(Year_Activity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        LinearLayout out = statement.findViewById(R.id.statement_item_layout);
        LinearLayout in = statement.findViewById(R.id.statement_item_layout1);
        // Category rows sit at fixed layout positions: expense 0, 6 and 11, income 0 and 5.
        assertEquals("19.25", text(out.getChildAt(0), R.id.item_statement_num)); // 吃喝, not the note
        assertEquals("6.00", text(out.getChildAt(6), R.id.item_statement_num)); // 交通
        assertEquals("7.00", text(out.getChildAt(11), R.id.item_statement_num)); // 其他支出
        assertEquals("1000.00", text(in.getChildAt(0), R.id.item_statement_num));
        assertEquals("3.00", text(in.getChildAt(5), R.id.item_statement_num)); // 其他收入
        assertEquals("收入1003.00", text(statement, R.id.shouru_Text));
        assertEquals("支出32.25", text(statement, R.id.zhichu_Text));
        assertEquals("970.75", text(statement, R.id.jieyu_Text));

        out.getChildAt(0).performClick();
        // Clicking a category starts the detail screen with the category in the "type" extra.
        Intent category = shadowOf(statement).getNextStartedActivity();
        assertEquals("吃喝", category.getStringExtra("type"));
        ChangXunActivity rows = Robolectric.buildActivity(ChangXunActivity.class, category).setup().get();
        idle();
        ListView list = rows.findViewById(R.id.changxun_list);
        // Three 吃喝 rows this year; the 交通 row whose note mentions 吃喝 is left out.
        assertEquals(3, list.getCount());
        // Rows are grouped by day with the later day first. Day 2's header shows 5 + 4.25 = 9.25.
        // The second day-2 row has no header, and day 1 starts a new one.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.date_layout).getVisibility());
        assertEquals("支出:9.25", text(list.getChildAt(0), R.id.day_zhichu));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.date_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.date_layout).getVisibility());

        statement.findViewById(R.id.nian_text).performClick();
        GridView years = ShadowDialog.getLatestDialog().findViewById(R.id.mGridView);
        years.performItemClick(null, 10, 10); // the year before this one
        assertEquals((year - 1) + "年流水", text(statement, R.id.nian_text));
        // The same layout rows now show last year's values: 100 under 吃喝 and 100 in total expense.
        assertEquals("100.00", text(out.getChildAt(0), R.id.item_statement_num));
        assertEquals("支出100.00", text(statement, R.id.zhichu_Text));
    }

    @Test
    public void olderYearStatementShowsTheSameStatement() {
        row(year, 3, 1, -12.5f, "医疗", T);
        row(year, 3, 2, 50f, "奖金", T + 1);
        // Built with no intent, it shows the current year. 医疗 sits at expense position 9 and 奖金 at
        // income position 4, giving 50 − 12.5 = 37.50.
        Year_Activity1 statement = Robolectric.buildActivity(Year_Activity1.class).setup().get();
        LinearLayout out = statement.findViewById(R.id.statement_item_layout);
        LinearLayout in = statement.findViewById(R.id.statement_item_layout1);
        assertEquals("12.50", text(out.getChildAt(9), R.id.item_statement_num));
        assertEquals("50.00", text(in.getChildAt(4), R.id.item_statement_num));
        assertEquals("37.50", text(statement, R.id.jieyu_Text));
        assertEquals(year + "年流水", text(statement, R.id.nian_text));
    }

    @Test
    public void expensesAreStoredNegativeIncomePositiveAtTheHourOfEntry() {
        JiyibiActivity add = Robolectric.buildActivity(JiyibiActivity.class).setup().get();
        // Setting the time fields directly makes the stored time-of-day known.
        add.hour = 12;
        add.minute = 30;
        ((EditText) add.findViewById(R.id.editNum)).setText("0");
        add.findViewById(R.id.save_Text).performClick();
        assertEquals("金额不可为零!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.editNum)).setText("12.5");
        add.findViewById(R.id.save_Text).performClick();
        AccountModel expense = DataSupport.findFirst(AccountModel.class);
        assertEquals(-12.5f, expense.getNum(), 0);
        assertEquals("类型：吃喝  备注：无", expense.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(Long.parseLong(expense.getTime()));
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // The edit screen shows the amount without its sign and keeps it from the chosen side.
        Intent intent = new Intent().putExtra("year", year).putExtra("month", month).putExtra("day", 1)
                .putExtra("num", -12.5f).putExtra("type", expense.getType()).putExtra("time", expense.getTime());
        // The −12.5 from the intent is shown as "12.5".
        GengaiActivity edit = Robolectric.buildActivity(GengaiActivity.class, intent).setup().get();
        assertEquals("12.5", text(edit, R.id.editNum));
        edit.hour = 12;
        // Switching to shouru_Text and saving replaces the one row: the amount becomes +12.5, the
        // category 工资, and the hour stays 12.
        edit.findViewById(R.id.shouru_Text).performClick();
        edit.findViewById(R.id.save_Text).performClick();
        List<AccountModel> rows = DataSupport.findAll(AccountModel.class);
        assertEquals(1, rows.size());
        assertEquals(12.5f, rows.get(0).getNum(), 0);
        assertEquals("类型：工资  备注：无", rows.get(0).getType());
        at.setTimeInMillis(Long.parseLong(rows.get(0).getTime()));
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void firstDisplayTotalsTheCurrentMonthOnly() {
        int prevMonth = month == 1 ? 12 : month - 1;
        row(year, month, 1, 100f, "工资", T);
        row(year, prevMonth, 1, -50f, "交通", T + 1);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor alone already totals the current month: 100 in, 0 out, with last month's
        // 50 left out.
        tab = new JiZhangMainView(host); // before MainActivity ever calls refreshData()
        assertEquals("100.00", text(tab, R.id.month_in));
        assertEquals("0.00", text(tab, R.id.month_out));
    }
}
