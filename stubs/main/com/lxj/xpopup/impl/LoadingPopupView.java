/*
 * Part of the XPopup stand-in (see com.lxj.xpopup.XPopup): a spinner with a title.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    private final TextView title;

    public LoadingPopupView(Context context, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        this(context, new LinearLayout(context), dismissOnBackPressed, dismissOnTouchOutside);
    }

    private LoadingPopupView(Context context, LinearLayout layout, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        super(context, layout, dismissOnBackPressed, dismissOnTouchOutside);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        title = new TextView(context);
        title.setPadding(pad, 0, 0, 0);
        layout.addView(title);
    }

    /** Sets the text shown beside the spinner. */
    public LoadingPopupView setTitle(String text) {
        title.setText(text);
        return this;
    }
}
