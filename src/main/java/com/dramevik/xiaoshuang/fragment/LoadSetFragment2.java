/*
 * Second step: one wheel offering the numbers 2 to 15, whose picked entry is kept as a string and
 * returned by getSelectedValue. setupPicker runs from onActivityCreated. It fills the wheel,
 * registers a listener that copies the picked entry, and then starts the wheel at index 5.
 */
package com.dramevik.xiaoshuang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseFragment;
import com.dramevik.xiaoshuang.view.NumberPickerView;

/**
 * 载入设置碎片
 * 步骤条时，第二个步骤：从 2 到 15 中选择一个数值
 */

public class LoadSetFragment2 extends BaseFragment {

    private final String[] numberValues ={"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
    /**
     * Matches numberValues[5], the starting pick, so the value is right even if the wheel is never
     * moved.
     */
    private String selectedNumber ="7";

    private void setupPicker(){
        NumberPickerView numberPicker =(NumberPickerView) findViewById(R.id.num_picker);
        numberPicker.refreshByNewDisplayedValues(numberValues);
        numberPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is a position in numberValues, so index 0 gives "2" and index 13 gives
                // "15".
                selectedNumber = numberValues[newVal];
            }
        });
        numberPicker.setPickedIndexRelativeToRaw(5);
    }

    @Override
    public String getSelectedValue(){
        return  selectedNumber;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadset2, container, false);
        return view;
    }
}
