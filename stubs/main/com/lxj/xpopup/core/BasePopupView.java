/*
 * Part of the XPopup stand-in (see com.lxj.xpopup.XPopup): a popup shown in a plain dialog.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class BasePopupView {
    protected final Dialog dialog;

    protected BasePopupView(Context context, View content, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCancelable(dismissOnBackPressed);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
    }

    /** Shows the popup. */
    public BasePopupView show() {
        dialog.show();
        return this;
    }

    /** Closes the popup. */
    public void dismiss() {
        dialog.dismiss();
    }
}
