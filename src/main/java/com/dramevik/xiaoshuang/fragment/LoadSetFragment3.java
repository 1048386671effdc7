/*
 * Third step: one wheel listing 16 to 99, with the picked entry kept as a string for
 * getSelectedValue. setupPicker, run from onActivityCreated, builds the list, attaches a listener
 * that copies the picked entry, and then starts the wheel at index 12.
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
 * 步骤条时，第三个步骤：从 16 到 99 中选择一个数值
 */

public class LoadSetFragment3 extends BaseFragment {

    /**
     * Equals ageValues[12], the starting pick, so it holds even if the wheel is never moved.
     */
    private String selectedAge ="28";
    private String[] ageValues;

    private void setupPicker(){
        // 84 slots cover 16 through 99 inclusive, and entry i holds 16+i.
        ageValues = new String[84];
        int index=0;
        for (int i=16; i<100; i++){
            ageValues[index] = String.valueOf(i);
            index++;
        }

        NumberPickerView agePicker =(NumberPickerView) findViewById(R.id.num_picker);
        agePicker.refreshByNewDisplayedValues(ageValues);
        agePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is a position in ageValues, so index 0 gives "16" and index 83 gives
                // "99".
                selectedAge = ageValues[newVal];
            }
        });
        agePicker.setPickedIndexRelativeToRaw(12);
    }

    @Override
    public String getSelectedValue(){
        return  selectedAge;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadset3, container, false);
        return view;
    }
}
