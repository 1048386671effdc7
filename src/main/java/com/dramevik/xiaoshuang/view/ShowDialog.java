package com.dramevik.xiaoshuang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * Shows a view as a dialog. A tap on one of the listed views dismisses it and sends the handler a
 * message whose what is that view's id.
 */
public class ShowDialog {
    private final Context context;
    private final Handler handler;

    public ShowDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Every caller passes type 3; the dialog looks the same for any value. */
    public void createDialog(View view, int[] ids, int type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        for (final int id : ids) {
            View clickable = view.findViewById(id);
            if (clickable != null) {
                clickable.setOnClickListener(v -> {
                    dialog.dismiss();
                    handler.sendEmptyMessage(id);
                });
            }
        }
        dialog.show();
    }
}
