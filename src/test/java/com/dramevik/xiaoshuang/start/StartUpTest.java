/*
 * Runs the launch flow under Robolectric. The tests cover the privacy dialog on LoginActivity, and
 * its routing to LoadActivity, LogActivity or MainActivity depending on the stored MiMa and
 * YueJingSetting rows. They also cover the three-step setup in LoadActivity, which writes the
 * setting and the MenstruationTime rows, and the password check in LogActivity. Each test seeds
 * LitePal tables, builds an activity, and reads the activity it routes to through nextStarted.
 * tap() drives the NumberPickerView wheels with real touch events at fixed heights.
 */
package com.dramevik.xiaoshuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.LoadActivity;
import com.dramevik.xiaoshuang.activty.LogActivity;
import com.dramevik.xiaoshuang.activty.LoginActivity;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.tool.MiMa;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.NumberPickerView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start: privacy dialog, routing, first setup and the password screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private Application app;

    @Before
    public void grantPermissions() {
        // Both permissions are granted before every test, so no test depends on a permission
        // prompt.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main thread until the app starts another activity (the config fetch runs off it). */
    private Intent nextStarted() throws InterruptedException {
        // The loop tries up to 100 times with a 100 ms sleep, about ten seconds in all, and
        // returns null on timeout; startAndRoute then fails with a NullPointerException instead of
        // an assertion.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private String startAndRoute() throws InterruptedException {
        // Returns the class name of whichever activity LoginActivity starts after its checks.
        Robolectric.buildActivity(LoginActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    private static void seedSetting() {
        YueJingSetting setting = new YueJingSetting();
        // routesByPasswordAndSetting shows what this seed does: with key "3" and no password the
        // app routes to MainActivity, while key "1" routes to LoadActivity.
        setting.setKey("3");
        setting.setStartTime("2024-05-01");
        setting.setNum("5");
        setting.setRe("28");
        setting.save();
    }

    /** A tap at y on a 500px picker: above the middle picks the previous value, below it the next. */
    private static void tap(NumberPickerView picker, int y) {
        // A fixed 200 by 500 layout puts the middle at y = 250, so y = 100 and y = 400 land
        // clearly on either side of it.
        picker.layout(0, 0, 200, 500);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void firstStartAsksForPrivacyConsent() throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Declining must finish the activity; a second launch then accepts, and with no setting
        // stored the app routes to LoadActivity.
        privacy.findViewById(R.id.disagree).performClick();
        assertTrue(login.isFinishing());

        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        assertEquals(LoadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void routesByPasswordAndSetting() throws InterruptedException {
        seedSetting();
        // With a setting but no password, the app goes to the main screen; adding a password row
        // changes the route to LogActivity, so the password check comes first.
        assertEquals(MainActivity.class.getName(), startAndRoute());
        MiMa password = new MiMa();
        password.setPassword("123456");
        password.save();
        assertEquals(LogActivity.class.getName(), startAndRoute());
        // The password is removed first so it cannot hide the setting check; updateAll then sets
        // key "1" on every setting row.
        DataSupport.deleteAll(MiMa.class);
        YueJingSetting unfinished = new YueJingSetting();
        unfinished.setKey("1");
        unfinished.updateAll();
        assertEquals(LoadActivity.class.getName(), startAndRoute());
    }

    @Test
    public void setupWritesTheSettingAndTheRecordsThenOpensTheMainScreen() throws InterruptedException {
        MenstruationTime earlier = new MenstruationTime();
        earlier.setStartTime("2024-05-01");
        // A start date recorded before setup, used to check that setup replaces it rather than
        // adding to it.
        earlier.save();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        View next = load.findViewById(R.id.iv_load_next);
        next.performClick();
        // One tap below the middle moves the picker to its next value; the asserts expect 8 for
        // both num and cycle.
        tap(load.findViewById(R.id.num_picker), 400);
        next.performClick();
        // After the second step, the earlier row is still untouched; only the third click writes
        // the setting and records.
        assertEquals("2024-05-01", DataSupport.findFirst(MenstruationTime.class).getStartTime());
        next.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        YueJingSetting setting = DataSupport.findFirst(YueJingSetting.class);
        String today = new LocalDate().toString("yyyy-MM-dd");
        assertEquals("3", setting.getKey());
        assertEquals(today, setting.getStartTime());
        assertEquals("8", setting.getNum());
        assertEquals("28", setting.getRe());
        List<MenstruationTime> rows = DataSupport.findAll(MenstruationTime.class);
        // Only one row remains, starting today, so the row seeded earlier was replaced.
        assertEquals(1, rows.size());
        assertEquals(today, rows.get(0).getStartTime());
        assertEquals(8, rows.get(0).getCycle());

        Robolectric.buildActivity(LoginActivity.class).setup();
        // A later launch shows no dialog at all and goes straight to MainActivity.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void setupRecordsOneStartPerCycleUpToToday() throws InterruptedException {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        NumberPickerView month = load.findViewById(R.id.picker_month);
        View next = load.findViewById(R.id.iv_load_next);
        // Going two months back needs at least three months on offer; otherwise the start stays in
        // the current month.
        int monthsBack = month.getDisplayedValues().length >= 3 ? 2 : 0;
        for (int i = 0; i < monthsBack; i++) {
            tap(month, 100);
        }
        next.performClick();
        next.performClick();
        next.performClick();
        nextStarted();

        LocalDate start = LocalDate.parse(DataSupport.findFirst(YueJingSetting.class).getStartTime());
        int days = org.joda.time.Days.daysBetween(start, new LocalDate()).getDays();
        List<MenstruationTime> rows = DataSupport.findAll(MenstruationTime.class);
        // Records are one cycle of 28 days apart up to today; for example, a start 60 days back
        // gives 60 / 28 + 1 = 3 rows, at +0, +28 and +56 days.
        assertEquals(days / 28 + 1, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(start.plusDays(28 * i).toString("yyyy-MM-dd"), rows.get(i).getStartTime());
            assertEquals(28, rows.get(i).getMenCount());
        }
    }

    @Test
    public void setupYearBackToThisYearPicksItsLastOfferedMonth() throws InterruptedException {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        NumberPickerView year = load.findViewById(R.id.picker_year);
        NumberPickerView month = load.findViewById(R.id.picker_month);
        // Goes to the previous year, steps the month forward eleven times, then returns to this
        // year.
        tap(year, 100);
        for (int i = 0; i < 11; i++) {
            tap(month, 400); // up to December of last year
        }
        tap(year, 400);
        View next = load.findViewById(R.id.iv_load_next);
        next.performClick();
        next.performClick();
        next.performClick();
        nextStarted();
        // The stored start is expected to be today's date, so the December pick is not kept once
        // the year is back on this year.
        assertEquals(new LocalDate().toString("yyyy-MM-dd"), DataSupport.findFirst(YueJingSetting.class).getStartTime());
    }

    @Test
    public void passwordScreenOpensTheMainScreenOnlyForTheStoredPassword() throws InterruptedException {
        MiMa password = new MiMa();
        password.setPassword("123456");
        password.save();
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        EditText input = log.findViewById(R.id.et_logpass);
        // Each setText is checked at once: a wrong six-digit entry shows the error toast.
        input.setText("654321");
        assertEquals("密码不正确!", ShadowToast.getTextOfLatestToast());
        input.setText("888444");
        // This entry opens nothing and leaves the stored password as it was.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("123456", DataSupport.findFirst(MiMa.class).getPassword());
        input.setText("123456");
        // The right password is expected to open MainActivity, which nextStarted waits for.
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
