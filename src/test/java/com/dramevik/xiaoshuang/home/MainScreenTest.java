/*
 * Drives MainActivity under Robolectric and checks the behaviour visible on the main screen. The
 * tab test finds the SlideTabView in the window, clicks its bar, and watches page visibility, the
 * unread dot and the double Back press. The rating test restarts the activity over shared
 * preferences that persist between starts. The reload test saves a cycle setting, changes it in
 * LoadSetCycleAcitivity while the main screen is stopped, and expects the held home-tab text to
 * change on resume.
 */
package com.dramevik.xiaoshuang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.LoadSetCycleAcitivity;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.slideview.SlideTabView;
import com.dramevik.xiaoshuang.yima.YiMaRulesTest;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: its four tabs, the unread dot, the rating prompt and leaving with Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Searches the view tree depth-first and returns the first SlideTabView it finds, or null if
     * there is none; the loop condition checks for a ViewGroup on each pass, so a leaf view skips
     * the loop.
     */
    static SlideTabView tabs(View view) {
        if (view instanceof SlideTabView) {
            return (SlideTabView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SlideTabView found = tabs(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirPagesAndBackLeavesOnTheSecondPress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, so tasks posted with delays up to then
        // run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SlideTabView slide = tabs(activity.getWindow().getDecorView());
        // Children 0 and 2 of the SlideTabView are taken as the page container and the tab bar;
        // bar index n is expected to show body page n.
        ViewGroup body = (ViewGroup) slide.getChildAt(0);
        ViewGroup bar = (ViewGroup) slide.getChildAt(2);
        assertTrue(body.getChildAt(0) instanceof HomeMainView);
        assertEquals(View.VISIBLE, body.getChildAt(0).getVisibility());
        // On a first start, the unread dot in the fourth tab is visible.
        View dot = bar.getChildAt(3).findViewById(R.id.home_tab_unread);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Opening the fourth tab shows page 3, hides page 0, hides the dot, and stores
        // "setting_unread" as true.
        bar.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, body.getChildAt(3).getVisibility());
        assertEquals(View.GONE, body.getChildAt(0).getVisibility());
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(SpUtils.getBooleanWithDefault(activity, "setting_unread", false));
        bar.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, body.getChildAt(1).getVisibility());

        // The first Back shows the "press again" toast and keeps the activity; only the second
        // finishes it.
        activity.onBackPressed();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnceADayAfterTheFirstStart() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Backdates the first start by 25 hours (25 × 3,600,000 = 90,000,000 ms), so the next
        // start sees more than a day since the first.
        SpUtils.putLong(first, "first_load_tick", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("喜欢我们的应用吗？觉得不错给个好评吧！", shadowOf(prompt).getMessage().toString());
        prompt.dismiss();
        // After the prompt is dismissed, another start on the same day shows no new dialog: the
        // latest one is still the dismissed prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void homeTabReloadsOnResumingAfterTheCycleChanged() {
        // With a start of today, num 5 and re 28, the home tab reports 28 days to the next period.
        YueJingSetting setting = new YueJingSetting();
        setting.setKey("3");
        setting.setStartTime(new LocalDate().toString("yyyy-MM-dd"));
        setting.setNum("5");
        setting.setRe("28");
        setting.save();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView next = main.get().findViewById(R.id.tv_state4);
        assertEquals("距离下次月经期还有28天", next.getText().toString());
        // Stopping the main screen mimics another screen opening on top of it before the cycle is
        // edited.
        main.pause().stop();
        LoadSetCycleAcitivity cycle = Robolectric.buildActivity(LoadSetCycleAcitivity.class).setup().get();
        YiMaRulesTest.drag(cycle.findViewById(R.id.num_picker), -4);
        cycle.findViewById(R.id.bt_determine).performClick();
        // After a picker drag of -4 and confirmation, the same TextView reads 24 (28 − 4), so the
        // tab reloads into the view it already holds.
        main.restart().start().resume();
        assertEquals("距离下次月经期还有24天", next.getText().toString());
    }
}
