/*
 * Shows a dialog with a title, one text field and a unit, and reports the entered value, a cancel
 * or a delete through Click. The delete button is shown only when the day already has a value.
 * Each button dismisses the dialog first and then calls back.
 */
package com.dramevik.xiaoshuang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/**
 * Asks for the selected day's temperature in ℃. When the day already has one, it can be deleted.
 */
public class EditTiwenDialog extends Dialog {

    public interface Click {
        void ok(String value);

        void cancel();

        void delete();
    }

    public static EditTiwenDialog getInstance(Context context, boolean hasValue, Click click) {
        return new EditTiwenDialog(context, hasValue, click, "记录体温", "℃");
    }

    /**
     * Protected so that EditTizhongDialog can reuse the same layout with its own title and unit.
     */
    protected EditTiwenDialog(Context context, boolean hasValue, final Click click, String title, String unit) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_value);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_value_title)).setText(title);
        ((TextView) findViewById(R.id.tv_value_unit)).setText(unit);
        final EditText valueEdit = (EditText) findViewById(R.id.et_value);
        // When the day has no value the delete button is GONE and never shown, so delete() can
        // only be called for a day that has a value.
        findViewById(R.id.tv_value_delete).setVisibility(hasValue ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_value_ok).setOnClickListener(v -> {
            dismiss();
            // Only surrounding spaces are trimmed; the text is not parsed here and may be empty.
            click.ok(valueEdit.getText().toString().trim());
        });
        findViewById(R.id.tv_value_cancel).setOnClickListener(v -> {
            dismiss();
            click.cancel();
        });
        findViewById(R.id.tv_value_delete).setOnClickListener(v -> {
            dismiss();
            click.delete();
        });
    }
}
