/*
 * Lets the user pick a value from 16 to 99. On confirm, it stores that value as the menCount of
 * the last stored MenstruationTime record and as re of the YueJingSetting, then returns result
 * 101. The picker starts at the setting's re when a setting exists, and otherwise at the default
 * "28".
 */
package com.dramevik.xiaoshuang.activty;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.NumberPickerView;

import app.store.MenstruationRepository;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LoadSetCycleAcitivity extends BaseActivity {
    private YueJingSetting setting;
    private String[] numbers;
    public String selectedCycle = "28";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loadset3);
        initViews();
    }

    /**
     * Searches numbers linearly for value; a value outside 16 to 99 falls back to position 12,
     * which holds "28" because position i holds i + 16.
     */
    private int indexOfValue(int value) {
        for(int i=0; i<numbers.length; i++) {
            if(Integer.parseInt(numbers[i])==value) {
                return i;
            }
        }
        return 12;
    }

    private void initViews() {
        setting = DataSupport.findFirst(YueJingSetting.class);
        if(setting != null) {
            Integer.parseInt(setting.getRe());
        }

        Button button = (Button) findViewById(R.id.bt_determine);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.dataChanged = true;
                MenstruationRepository menstruationDao = MenstruationRepository.getInstance(LoadSetCycleAcitivity.this);
                List<MenstruationTime> menstrualTimes = menstruationDao.getAll();
                // Only the last record returned by getAll is changed, and it is updated by its
                // start time; with no records, only the setting is updated.
                if(menstrualTimes.size() > 0) {
                    MenstruationTime menstrualTime = menstrualTimes.get(menstrualTimes.size()-1);
                    menstrualTime.setMenCount(Integer.parseInt(selectedCycle));
                    menstruationDao.update(menstrualTime.getStartTime(), menstrualTime);
                }
                if(setting != null) {
                    setting.setRe(selectedCycle);
                    setting.updateAll();
                }

                LoadSetCycleAcitivity.this.setResult(101);
                finish();
            }
        });

        // The 84 entries cover 16 through 99: i runs from 16 to 99 while j fills positions 0 to
        // 83.
        numbers = new String[84];
        for(int i=16, j=0; i<100; i++) {
            numbers[j++] = String.valueOf(i);
        }
        NumberPickerView pickerView = (NumberPickerView) findViewById(R.id.num_picker);
        pickerView.refreshByNewDisplayedValues(numbers);
        pickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is used as an index into numbers, so it is a position in the displayed
                // values, not the number itself.
                selectedCycle = numbers[newVal];
            }
        });
        if(setting != null) {
            // 设置上一次周期
            int pos = indexOfValue(Integer.parseInt(setting.getRe()));
            selectedCycle = numbers[pos];
            pickerView.setPickedIndexRelativeToRaw(pos);
        }
    }
}
