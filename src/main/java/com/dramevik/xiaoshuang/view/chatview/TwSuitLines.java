package com.dramevik.xiaoshuang.view.chatview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The body temperature chart: a SuitLines that labels its values in °C.
 */
public class TwSuitLines extends SuitLines {

    public TwSuitLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUnit("°C");
    }
}
