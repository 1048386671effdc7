/*
 * Adds or edits one record of the day in a dialog. With a null model the time field is set to the
 * current time and the delete button is hidden. With a model, the fields and the matching measure
 * button are filled in from it. OK builds a new AiaiModel from the time, the checked measure and
 * the remark, then passes it to Click.ok along with the record's original time. Each button
 * dismisses the dialog before it calls back.
 */
package com.dramevik.xiaoshuang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.AiaiModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds or edits one love record of the selected day: its time (HH:mm), the measure taken and a
 * remark. Editing a record also offers to delete it.
 */
public class EditAiaiDialog extends Dialog {

    public interface Click {
        void cancel();

        void ok(String oldTime, AiaiModel aiaiModel);

        void delete(String time);
    }

    /**
     * Passing a null model opens the dialog to add a new record, and passing a model opens it to
     * edit that record.
     */
    public static EditAiaiDialog getInstance(Context context, AiaiModel model, Click click) {
        return new EditAiaiDialog(context, model, click);
    }

    private EditAiaiDialog(Context context, final AiaiModel model, final Click click) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_aiai);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText timeEdit = (EditText) findViewById(R.id.et_aiai_time);
        final EditText remarkEdit = (EditText) findViewById(R.id.et_aiai_remark);
        final RadioGroup measureGroup = (RadioGroup) findViewById(R.id.rg_aiai_cuoshi);
        // For a new record oldTime is empty, and since the delete button is hidden then, delete
        // only ever receives a real time.
        final String oldTime = model == null ? "" : model.getTime();
        if (model == null) {
            // Locale.US keeps the digits ASCII, so a time a few minutes after nine reads "09:05".
            timeEdit.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
            findViewById(R.id.tv_aiai_delete).setVisibility(View.GONE);
        } else {
            timeEdit.setText(model.getTime());
            remarkEdit.setText(model.getRemark());
            // Buttons are matched by their text against the stored measure, so if the stored
            // measure matches no button's text, the group keeps its default state.
            for (int i = 0; i < measureGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) measureGroup.getChildAt(i);
                if (button.getText().toString().equals(model.getCuoshi())) {
                    button.setChecked(true);
                }
            }
        }
        findViewById(R.id.tv_aiai_ok).setOnClickListener(v -> {
            // A fresh model is built, so the passed-in model is never changed here; the caller
            // gets both the new model and the old time.
            AiaiModel aiaiModel = new AiaiModel();
            aiaiModel.setTime(timeEdit.getText().toString());
            aiaiModel.setCuoshi(((RadioButton) findViewById(measureGroup.getCheckedRadioButtonId())).getText().toString());
            aiaiModel.setRemark(remarkEdit.getText().toString());
            dismiss();
            click.ok(oldTime, aiaiModel);
        });
        findViewById(R.id.tv_aiai_cancel).setOnClickListener(v -> {
            dismiss();
            click.cancel();
        });
        findViewById(R.id.tv_aiai_delete).setOnClickListener(v -> {
            dismiss();
            click.delete(oldTime);
        });
    }
}
