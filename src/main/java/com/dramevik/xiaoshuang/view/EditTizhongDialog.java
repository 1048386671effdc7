package com.dramevik.xiaoshuang.view;

import android.content.Context;

/**
 * Asks for the selected day's weight in kg, as EditTiwenDialog asks for the temperature. When the
 * day already has one, it can be deleted.
 */
public class EditTizhongDialog extends EditTiwenDialog {

    public interface Click extends EditTiwenDialog.Click {
    }

    public static EditTizhongDialog getInstance(Context context, boolean hasValue, Click click) {
        return new EditTizhongDialog(context, hasValue, click);
    }

    private EditTizhongDialog(Context context, boolean hasValue, Click click) {
        super(context, hasValue, click, "记录体重", "kg");
    }
}
