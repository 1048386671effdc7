/*
 * Hides the soft keyboard that an EditText opened, using the system input method service.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

    /**
     * 收起输入框弹出的软键盘
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token comes from the edit text's window, so the edit text must be attached to a
            // window when this is called.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
