package com.dramevik.xiaoshuang.remaining;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramevik.xiaoshuang.R;
import com.quavatra.starts.StarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {
    @Test
    public void starsBackClosesTheScreen() {
        ActivityController<StarsActivity> controller = Robolectric.buildActivity(StarsActivity.class).setup();
        StarsActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.iv_back).performClick());
        assertTrue(activity.isFinishing());
    }
}
