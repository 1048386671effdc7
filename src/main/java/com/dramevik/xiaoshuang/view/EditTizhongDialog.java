package com.dramevik.xiaoshuang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/**
 * Asks for the selected day's weight in kg. When the day already has one, it can be deleted.
 */
public class EditTizhongDialog extends Dialog {

    public interface Click {
        void ok(String value);

        void cancel();

        void delete();
    }

    public static EditTizhongDialog getInstance(Context context, boolean hasValue, Click click) {
        return new EditTizhongDialog(context, hasValue, click);
    }

    private EditTizhongDialog(Context context, boolean hasValue, final Click click) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_value);
        ((TextView) findViewById(R.id.tv_value_title)).setText("记录体重");
        ((TextView) findViewById(R.id.tv_value_unit)).setText("kg");
        final EditText valueEdit = (EditText) findViewById(R.id.et_value);
        findViewById(R.id.tv_value_delete).setVisibility(hasValue ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_value_ok).setOnClickListener(v -> {
            dismiss();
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
