package com.dramevik.xiaoshuang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that shows all its rows (for use inside a scrolling page), with optional one-pixel
 * divider lines between the cells.
 */
public class MyGridView extends GridView {
    /** The columns asked for: getNumColumns() answers -1 until the grid's first layout. */
    private int requestedColumns;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        requestedColumns = numColumns;
    }

    public void enableDivider(boolean enable) {
        int gap = enable ? 1 : 0;
        setHorizontalSpacing(gap);
        setVerticalSpacing(gap);
        setBackgroundColor(enable ? Color.LTGRAY : Color.TRANSPARENT);
    }

    /**
     * The height all rows need: the first cell's height (as its layout asks) times the rows, plus
     * the spacing and padding.
     */
    public int getListViewHeightBasedOnChildren() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        int columns = Math.max(1, requestedColumns);
        int rows = (adapter.getCount() + columns - 1) / columns;
        View cell = adapter.getView(0, null, this);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        cell.measure(unspecified, getChildMeasureSpec(unspecified, 0, cell.getLayoutParams().height));
        return rows * cell.getMeasuredHeight() + (rows - 1) * getVerticalSpacing() + getPaddingTop() + getPaddingBottom();
    }
}
