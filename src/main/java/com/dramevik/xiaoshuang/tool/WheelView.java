package com.dramevik.xiaoshuang.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.dramevik.xiaoshuang.view.NumberPickerView;

import java.util.List;

/**
 * A wheel over a list of strings. The index it reports counts the offset rows above the first
 * item, so callers subtract the offset to get the item's position.
 */
public class WheelView extends NumberPickerView {
    public interface OnWheelSelectListener {
        void onWheelSelected(int selectedIndex, String item);
    }

    private int offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> items) {
        refreshByNewDisplayedValues(items.toArray(new String[0]));
    }

    public void setSeletion(int position) {
        setPickedIndexRelativeToRaw(position);
    }

    public void setOnWheelViewListener(OnWheelSelectListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onWheelSelected(newVal + offset, getCurrentValue(newVal)));
    }
}
