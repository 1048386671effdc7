/*
 * Draws a five-row picker as a plain View. The row height is a fifth of the view's height, and the
 * row for pickedIndex is drawn in the middle with pink, larger text. Touch handling turns drags
 * and taps into steps of moveBy. moveBy clamps the index through setPickedIndexRelativeToRaw and
 * calls the listener only when the index really changes. Setting the index or the values from code
 * redraws the view but never notifies the listener.
 */
package com.dramevik.xiaoshuang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker over a list of strings (at first the layout's android:entries, if any): the
 * picked value in the middle, its neighbours above and below. Dragging moves by one value per row height; a tap above or below the middle moves by
 * one. Each move the user makes is reported to the listener.
 */
public class NumberPickerView extends View {
    /**
     * Also sets the row height: a 500px-tall view gets 100px rows, with two values shown above the
     * middle and two below.
     */
    private static final int SHOWN = 5;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private String[] displayedValues = new String[0];
    private int pickedIndex;
    private OnValueChangeListener listener;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pickedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float lastY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads the standard android:entries attribute, so the values can be given in XML; the
            // TypedArray is recycled once it has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                displayedValues = new String[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    displayedValues[i] = entries[i].toString();
                }
            }
        }
        float density = getResources().getDisplayMetrics().density;
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextSize(16 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        pickedPaint.setColor(Color.parseColor("#E91E63"));
        pickedPaint.setTextSize(22 * density);
        pickedPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        // The current index is kept, clamped to the new list: index 7 becomes 2 when only three
        // values remain.
        pickedIndex = Math.max(0, Math.min(pickedIndex, values.length - 1));
        invalidate();
    }

    public void setPickedIndexRelativeToRaw(int index) {
        // With an empty list, min gives -1 and max lifts it to 0, so pickedIndex is never
        // negative.
        pickedIndex = Math.max(0, Math.min(index, displayedValues.length - 1));
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public String getCurrentValue(int index) {
        return displayedValues[index];
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Before the first layout the height is 0, and max(1, …) keeps the row height above zero,
        // so later divisions never divide by zero.
        return Math.max(1, getHeight()) / (float) SHOWN;
    }

    private void moveBy(int step) {
        int old = pickedIndex;
        setPickedIndexRelativeToRaw(pickedIndex + step);
        // A clamped move at either end leaves the index unchanged, and then the listener is not
        // called.
        if (old != pickedIndex && listener != null) {
            listener.onValueChange(this, old, pickedIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging upward is positive: with 100px rows, going from y=300 to y=90 gives
                // (300-90)/100 = 2.1, which truncates to 2 steps forward.
                int rows = (int) ((lastY - event.getY()) / rowHeight());
                if (rows != 0) {
                    // Only whole rows are taken out of lastY (300 becomes 100 here), so the
                    // leftover 10px still counts toward the next step.
                    lastY -= rows * rowHeight();
                    moveBy(rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if the finger moved less than a quarter row overall, which
                // is 25px for 100px rows.
                if (Math.abs(event.getY() - downY) < rowHeight() / 4) {
                    float middle = getHeight() / 2f;
                    // A tap inside the middle row (within half a row of the center) does not move;
                    // one above moves back one value and one below moves forward one.
                    if (Math.abs(event.getY() - middle) > rowHeight() / 2) {
                        moveBy(event.getY() < middle ? -1 : 1);
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float x = getWidth() / 2f;
        for (int i = -SHOWN / 2; i <= SHOWN / 2; i++) {
            int index = pickedIndex + i;
            if (index < 0 || index >= displayedValues.length) {
                continue;
            }
            Paint paint = i == 0 ? pickedPaint : normalPaint;
            // ascent is negative, so subtracting half of descent+ascent puts the text's visual
            // center on the row center.
            float y = getHeight() / 2f + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(displayedValues[index], x, y, paint);
        }
    }
}
