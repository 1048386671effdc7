/*
 * Lets the user pick a cycle length from 2 to 15 and saves it. setupPicker reads the stored
 * YueJingSetting, preselects its value in the picker, and tracks the choice in selectedCycle as
 * the picker moves. The confirm button writes that value to the latest MenstruationTime record and
 * to the setting. It then raises App.dataChanged so MainActivity refreshes its home view on
 * resume, and finishes with result 101.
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

public class LoadSetNumActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loadset2);
        setupPicker();
    }
    /**
     * Index i holds cycle i+2, so a stored cycle of 10 maps to index 8; the picker's new index is
     * used directly as a position in this array.
     */
    public String[] cycleOptions={"2", "3","4","5","6","7","8","9","10","11","12","13","14","15"};
    /**
     * Equals cycleOptions[5], the fallback index of indexOfCycle, so the initial value and the
     * fallback agree.
     */
    public String selectedCycle="7";
    private void setupPicker() {
        YueJingSetting settings = DataSupport.findFirst(YueJingSetting.class);
        if (settings != null) {
            // 已保存的周期格式不对时会直接抛出异常
            Integer.parseInt(settings.getNum());
        }
        Button determine = findViewById(R.id.bt_determine);
        determine.setVisibility(View.VISIBLE);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.dataChanged = true;
                MenstruationRepository repo = MenstruationRepository.getInstance(LoadSetNumActivity.this);
                List<MenstruationTime> list = repo.getAll();
                if (list.size() > 0) {
                    // Only the last record returned by getAll gets the new cycle; repo.update
                    // locates it by its start time.
                    MenstruationTime current = list.get(list.size() - 1);
                    current.setCycle(Integer.parseInt(selectedCycle));
                    repo.update(current.getStartTime(), current);
                }
                if (settings!=null) {
                    settings.setNum(selectedCycle);
                    settings.updateAll();
                }
                setResult(101);
                finish();
            }
        });
        findViewById(R.id.bt_determine).setVisibility(View.VISIBLE);
        NumberPickerView picker = findViewById(R.id.num_picker);
        picker.refreshByNewDisplayedValues(cycleOptions);
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
               selectedCycle=cycleOptions[newVal];
            }
        });
        if (settings!=null) {
            int pos = indexOfCycle(Integer.parseInt(settings.getNum()));
            selectedCycle=cycleOptions[pos];
            picker.setPickedIndexRelativeToRaw(pos);
        }
    }

    /**
     * A cycle outside 2..15 falls back to index 5, which holds "7".
     */
    private int indexOfCycle(int cycle) {
        for (int i=0;i<cycleOptions.length;i++) {
            if (Integer.parseInt(cycleOptions[i])==cycle) return i;
        }
        return 5;
    }
}
