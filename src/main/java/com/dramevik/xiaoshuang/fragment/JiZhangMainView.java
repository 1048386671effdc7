/*
 * Custom LinearLayout for a bookkeeping screen. The constructor inflates the layout, binds the
 * account list, wires clicks and fills the month income, expense and balance figures. Amounts are
 * signed: values above zero count as income and the rest as expense. One clickListener handles the
 * month label, the picker's confirm button, both summary panels, the add button and, through its
 * default branch, clicks from the account list. Picking a year and month updates year and month,
 * and confirming calls refreshData, which reloads that month from AccountRepository.
 */
package com.dramevik.xiaoshuang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.jizhang.AccountLayout;
import com.dramevik.xiaoshuang.jizhang.AccountModel;
import com.dramevik.xiaoshuang.jizhang.AccountRepository;
import com.dramevik.xiaoshuang.jizhang.JiyibiActivity;
import com.dramevik.xiaoshuang.jizhang.PickerView;
import com.dramevik.xiaoshuang.jizhang.Year_Activity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JiZhangMainView extends LinearLayout {
    /**
     * Request code the hosting Activity receives with JiyibiActivity's result.
     */
    public static int REQUEST_CODE = 9999;
    public Calendar calendar;
    /**
     * Selected year and month as text, month 1-based. refreshData and updateBalance pass them
     * through Integer.parseInt.
     */
    public String year;
    public String month;
    /**
     * Static, so it is shared by every instance and overwritten by each updateBalance call.
     */
    public static List<AccountModel> allAccounts;
    public List<AccountModel> monthAccounts = null;
    private float incomeSum;
    private float expenseSum;
    /**
     * Two fixed decimals: 12.5 shows as 12.50 and -3 as -3.00.
     */
    public DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private AccountLayout accountLayout;
    private ListView listView;
    /**
     * This exact list instance is handed to AccountLayout, so refreshData clears and refills it in
     * place before calling refresh.
     */
    public ArrayList<AccountModel> allList;
    public ArrayList<AccountModel> incomeList;
    public ArrayList<AccountModel> expenseList;
    private TextView timeText;
    private TextView balanceText;
    private TextView monthInText, monthOutText;
    private AlertDialog dateDialog;

    /**
     * Order matters: initViews assigns year, month and the summary TextViews that refreshSummary
     * writes to.
     */
    public JiZhangMainView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_jizhang, this);
        initAccountLayout();
        initViews();
        refreshSummary();
    }

    private void initViews() {
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
        timeText = findViewById(R.id.main_time_tv);
        timeText.setText(year + "年" + month + "月");
        timeText.setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.jiyibi_Btn)).setOnClickListener(clickListener);
        // Captured once, so the picker always preselects the date at construction time.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR) + "";
        month = (calendar.get(Calendar.MONTH) + 1) + "";
        balanceText = findViewById(R.id.main_shengyu_tv);
        monthInText = findViewById(R.id.month_in);
        monthOutText = findViewById(R.id.month_out);
        // Both layouts open Year_Activity.
        LinearLayout outLinearLayout = findViewById(R.id.out_lin);
        LinearLayout inLinearLayout = findViewById(R.id.in_lin);
        inLinearLayout.setOnClickListener(clickListener);
        outLinearLayout.setOnClickListener(clickListener);
        // Needs year, month and balanceText, all assigned above.
        updateBalance();
    }

    public void showDatePicker() {
        // Resets the selection to today. Confirming without scrolling therefore loads the current
        // month. The offered years run from 2000 to 2099 and the months from 1 to 12.
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
        dateDialog = new AlertDialog.Builder(getContext()).create();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.datedialogview, null);
        PickerView dialogPickerY = v.findViewById(R.id.dialog_nian);
        PickerView dialogPickerM =  v.findViewById(R.id.dialog_yue);
        v.findViewById(R.id.dialog_btn_enter).setOnClickListener(clickListener);
        List<String> dataListY = new ArrayList<String>();
        List<String> dataListM = new ArrayList<String>();
        for (int i = 2000; i < 2100; i++) {
            dataListY.add(i + "");
        }
        dialogPickerY.setData(dataListY);
        dialogPickerY.setSelected(calendar.get(Calendar.YEAR) + "");
        dialogPickerY.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                year = text;
            }
        });

        for (int i = 0; i < 12; i++) {
            dataListM.add((i + 1) + "");
        }
        dialogPickerM.setData(dataListM);
        dialogPickerM.setSelected((calendar.get(Calendar.MONTH) + 1) + "");
        dialogPickerM.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                month = text;
            }
        });
        dateDialog.setView(v);
        dateDialog.show();
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_time_tv:
                    showDatePicker();
                    break;
                // Confirm: relabels the header, closes the picker and reloads the chosen month.
                case R.id.dialog_btn_enter:
                    timeText.setText(year + "年" + month + "月");
                    dateDialog.dismiss();
                    refreshData();
                    break;
                case R.id.in_lin:
                    getContext().startActivity(new Intent(getContext(), Year_Activity.class));
                    break;
                case R.id.out_lin:
                    getContext().startActivity(new Intent(getContext(), Year_Activity.class));
                    break;
                // The cast requires the view to be built with an Activity context; any other
                // context throws ClassCastException.
                case R.id.jiyibi_Btn:
                    ((Activity) getContext()).startActivityForResult(new Intent(getContext(), JiyibiActivity.class), REQUEST_CODE);
                    break;
                // Any other view given this listener, including those passed to AccountLayout,
                // triggers a reload.
                default:
                    refreshData();
            }

        }
    };

    private void refreshSummary() {
        // Sums the current calendar month, not the selected year and month. For example, amounts
        // 100, -30 and -20 give incomeSum 100 and expenseSum -50, shown as 100.00 and 50.00. A
        // zero amount falls into the expense branch and adds nothing.
        incomeSum = 0;
        expenseSum = 0;
        monthAccounts = AccountRepository.getInstance(getContext()).findByMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
        for (int i = 0; i < monthAccounts.size(); i++) {
            AccountModel model = monthAccounts.get(i);
            if (model.getNum() > 0)
                incomeSum += model.getNum();
            else
                expenseSum += model.getNum();
        }
        monthInText.setText(moneyFormat.format(incomeSum));
        monthOutText.setText(moneyFormat.format(Math.abs(expenseSum)));
    }

    //更新结余
    private void updateBalance() {
        // Expenses are added as absolute values, so the balance is income minus expense. For
        // example, 100 in and 50 out shows 50.00. This also replaces the static allAccounts.
        allAccounts = AccountRepository.getInstance(getContext()).findByMonth(Integer.parseInt(year), Integer.parseInt(month));
        float incomeTotal = 0;
        float expenseTotal = 0;
        for (int i = 0; i < allAccounts.size(); i++) {
            AccountModel accountModel = allAccounts.get(i);
            if (accountModel.getNum() > 0) {
                incomeTotal += accountModel.getNum();
            } else {
                expenseTotal += Math.abs(accountModel.getNum());
            }
        }
        balanceText.setText(moneyFormat.format(incomeTotal - expenseTotal));
    }

    private void initAccountLayout() {
        allList = new ArrayList<AccountModel>();
        incomeList = new ArrayList<>();
        expenseList = new ArrayList<>();
        // Hands the shared allList and clickListener to AccountLayout. Later refreshes only change
        // the list's contents.
        accountLayout= findViewById(R.id.account_layout);
        accountLayout.setData(allList, clickListener);

    }

    public void refreshData() {
        // Re-runs the constructor's setup steps if allList is null.
        if (allList == null) {
            initAccountLayout();
            initViews();
            refreshSummary();
        }
        allList.clear();
        incomeList.clear();
        expenseList.clear();
        allList.addAll(AccountRepository.getInstance(getContext()).findByMonth(Integer.parseInt(year), Integer.parseInt(month)));
        // Splits the month's entries: above zero goes to incomeList, while zero and negatives go
        // to expenseList.
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getNum() > 0)
                incomeList.add(allList.get(i));
            else
                expenseList.add(allList.get(i));
        }
        // Queries the same month again to rebuild the income and expense sums for the chosen
        // period.
        monthAccounts = AccountRepository.getInstance(getContext()).findByMonth(Integer.parseInt(year), Integer.parseInt(month));
        incomeSum = 0;
        expenseSum = 0;
        for (int i = 0; i < monthAccounts.size(); i++) {
            AccountModel model = monthAccounts.get(i);
            if (model.getNum() > 0)
                incomeSum += model.getNum();
            else
                expenseSum += model.getNum();
        }
        monthInText.setText(moneyFormat.format(incomeSum));
        monthOutText.setText(moneyFormat.format(Math.abs(expenseSum)));

        updateBalance();
        // Called after allList is refilled so the list view shows the new contents.
        accountLayout.refresh();
    }
}
