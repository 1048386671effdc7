package com.dramevik.xiaoshuang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that shows all its rows, for use inside a scrolling page: the home tab's name for
 * MaxListView.
 */
public class CustomListview extends MaxListView {

    public CustomListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
