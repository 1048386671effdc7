/*
 * Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: the builder
 * calls the app makes to show a loading popup (see core.BasePopupView).
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether the back key closes the popup. */
        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /** Whether a touch outside closes the popup. */
        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** A loading popup: a spinner and a title. */
        public LoadingPopupView asLoading() {
            return new LoadingPopupView(context, dismissOnBackPressed, dismissOnTouchOutside);
        }
    }
}
