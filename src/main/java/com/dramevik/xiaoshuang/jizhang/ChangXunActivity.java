package com.dramevik.xiaoshuang.jizhang;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 年度账单中一个分类的流水：所选年份里该分类的账目，按天分组显示 (DayGroupAdapter)。
 * Intent extra "type" 为分类名；该年的账目取自打开本页的年度账单 (Year_Activity.accounts，
 * 旧版 Year_Activity1.accountList)。
 */
public class ChangXunActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changxun);
        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.changxun_title)).setText(type);
        findViewById(R.id.backImg).setOnClickListener(this);
        List<AccountModel> yearAccounts = Year_Activity.accounts != null ? Year_Activity.accounts : Year_Activity1.accountList;
        ListView listView = (ListView) findViewById(R.id.changxun_list);
        listView.setAdapter(new DayGroupAdapter(this, findByType(yearAccounts, type)));
    }

    /**
     * The rows the year statement counts under this category: the type before "备注" holds the
     * name; "其他支出" and "其他收入" match "其他" and are told apart by the sign of the amount.
     */
    private ArrayList<AccountModel> findByType(List<AccountModel> accounts, String type) {
        ArrayList<AccountModel> rows = new ArrayList<>();
        if (accounts == null) {
            return rows;
        }
        String name = type.startsWith("其他") ? type.substring(0, 2) : type;
        for (AccountModel model : accounts) {
            if (!model.getType().split("备注")[0].contains(name)) {
                continue;
            }
            if ((type.equals("其他支出") && model.getNum() >= 0) || (type.equals("其他收入") && model.getNum() <= 0)) {
                continue;
            }
            rows.add(model);
        }
        return rows;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImg) {
            finish();
        }
    }
}
