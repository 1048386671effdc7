/*
 * Checks the rules the two number pickers and the password screen keep, without the settings
 * screen around them: each picker's value range, the value it opens at and the value it writes
 * into the YueJingSetting row, and the password screen's match check, old-password check and
 * removal through its dialog. YiMaSettingTest reuses the static helpers type, saveSetting and
 * drag.
 */
package com.dramevik.xiaoshuang.yima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.LoadSetCycleAcitivity;
import com.dramevik.xiaoshuang.activty.LoadSetNumActivity;
import com.dramevik.xiaoshuang.activty.PasswordActivity;
import com.dramevik.xiaoshuang.tool.MiMa;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings jobs rest on (password match and removal, picker ranges). */
@RunWith(RobolectricTestRunner.class)
public class YiMaRulesTest {
    /**
     * The text goes straight into the field with setText, not through key events.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * YiMaSettingTest expects this start date on the settings screen, so changing it here breaks
     * that test.
     */
    static void saveSetting(String num, String re) {
        YueJingSetting setting = new YueJingSetting();
        setting.setKey("3");
        setting.setStartTime("2024-05-01");
        setting.setNum(num);
        setting.setRe(re);
        setting.save();
    }

    /** Drags a NumberPickerView by the given number of rows (positive: to later values). */
    public static void drag(View picker, int rows) {
        // A fifth of the picker's height counts as one row, and the drag starts at the middle.
        // Example: height 500 gives row 100 and y 250, so rows 3 ends at 250 - 3.5 × 100 = -100
        // and rows -2 ends at 250 + 2.5 × 100 = 500. The extra half row, signed like rows, carries
        // the end point past the exact row count.
        float row = picker.getHeight() / 5f;
        float y = picker.getHeight() / 2f;
        float end = y - (rows + (rows < 0 ? -0.5f : 0.5f)) * row;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and one x, so the gesture is a single straight
        // vertical drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, end, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, end, 0));
    }

    @Test
    public void pickerRanges() {
        // Stored values outside the ranges open the pickers at 28 and 7.
        saveSetting("20", "120");
        LoadSetCycleAcitivity cycle = Robolectric.buildActivity(LoadSetCycleAcitivity.class).setup().get();
        NumberPickerView cycles = cycle.findViewById(R.id.num_picker);
        // 84 values starting at 16 give the range 16 to 99, so 99 - 28 = 71 rows from the opening
        // value reach the last value.
        assertEquals(84, cycles.getDisplayedValues().length);
        assertEquals("16", cycles.getDisplayedValues()[0]);
        assertEquals("28", cycle.selectedCycle);
        drag(cycles, 99 - 28);
        cycle.findViewById(R.id.bt_determine).performClick();
        // The picker writes into the row saved above, and findFirst reads that row back.
        assertEquals("99", DataSupport.findFirst(YueJingSetting.class).getRe());

        LoadSetNumActivity num = Robolectric.buildActivity(LoadSetNumActivity.class).setup().get();
        NumberPickerView days = num.findViewById(R.id.num_picker);
        // 14 values ending at 15 give the range 2 to 15, so -5 rows from 7 reach the first value,
        // 2.
        assertEquals(14, days.getDisplayedValues().length);
        assertEquals("15", days.getDisplayedValues()[13]);
        assertEquals("7", num.selectedCycle);
        drag(days, 2 - 7);
        num.findViewById(R.id.bt_determine).performClick();
        assertEquals("2", DataSupport.findFirst(YueJingSetting.class).getNum());
    }

    @Test
    public void passwordMustMatchAndIsRemovedOnlyWithTheRightOne() {
        PasswordActivity set = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(set, R.id.et_newpassword, "123456");
        type(set, R.id.et_newpassword2, "123450");
        set.findViewById(R.id.bt_determine).performClick();
        assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());
        // A mismatch stores no MiMa row and keeps the screen open for another try.
        assertNull(DataSupport.findFirst(MiMa.class));
        assertFalse(set.isFinishing());
        // Only the second field is retyped. The first still holds 123456, so this click stores
        // that password.
        type(set, R.id.et_newpassword2, "123456");
        set.findViewById(R.id.bt_determine).performClick();

        // A second screen opened while a password is stored asks for the old one, and a wrong old
        // password leaves the stored one as it was.
        PasswordActivity change = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(change, R.id.et_oldpassword, "111111");
        type(change, R.id.et_password, "222222");
        type(change, R.id.et_password2, "222222");
        change.findViewById(R.id.bt_determine).performClick();
        assertEquals("旧密码不正确不能修改", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", DataSupport.findFirst(MiMa.class).getPassword());

        change.findViewById(R.id.tv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("111111");
        // A wrong password in the delete dialog keeps the row. The right one removes it, and the
        // screen shows its set-password layout again.
        dialog.findViewById(R.id.delete).performClick();
        assertEquals("123456", DataSupport.findFirst(MiMa.class).getPassword());
        ((EditText) dialog.findViewById(R.id.edit)).setText("123456");
        dialog.findViewById(R.id.delete).performClick();
        assertNull(DataSupport.findFirst(MiMa.class));
        assertEquals(View.VISIBLE, change.findViewById(R.id.layout_setpassword).getVisibility());
    }

}
