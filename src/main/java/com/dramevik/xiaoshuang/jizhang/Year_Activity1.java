/*
 * Shows a yearly summary of account entries: total income, total expense and balance, plus
 * per-category sums for fixed lists of expense and income categories. updateSummary loads the
 * selected year's entries into the static accountList, recomputes every category sum and total,
 * and rebuilds both category lists. It runs once from onCreate and again whenever a year is picked
 * in YearPickerDialog. Tapping a category row opens ChangXunActivity with that category's name as
 * the type extra.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Year_Activity1 extends BaseActivity implements View.OnClickListener {

	
	private Context context;
	/**
	 * Static, so it holds the last loaded year's entries beyond this activity instance; each
	 * updateSummary call replaces it.
	 */
	public static List<AccountModel> accountList;
	public YearPickerDialog yearDialog;
	
	/**
	 * selectedYear drives the query and the heading; currentYear stays at the year read in
	 * initData and anchors the picker's range.
	 */
	private int selectedYear;
	private int currentYear;

	public GridView yearGridView;
	private List<Map<String, Object>> yearData;
	private SimpleAdapter gridAdapter;

	public DecimalFormat moneyFormat = new DecimalFormat("0.00");
	private ArrayList<StatementItem> incomeItems; //收入类型
	private ArrayList<StatementItem> expenseItems;//支出类型
	

	private TextView yearText;
	private LinearLayout expenseLayout;
	private LinearLayout incomeLayout;
	private TextView balanceText;// 结余
	private TextView expenseText;// 支出
	private TextView incomeText;// 收入

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.year_layout2);
		context = this;
		// initData must run first: initViews ends by calling updateSummary, which reads the
		// category lists that initData builds.
		initData();
		initViews();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		Calendar calendar = Calendar.getInstance();
		selectedYear = calendar.get(Calendar.YEAR);
		currentYear = calendar.get(Calendar.YEAR);

		// 初始化支出类型
		expenseItems = new ArrayList<StatementItem>();
		expenseItems.add(new StatementItem("吃喝", 0));
		expenseItems.add(new StatementItem("旅游", 0));
		expenseItems.add(new StatementItem("住房", 0));
		expenseItems.add(new StatementItem("服饰", 0));
		expenseItems.add(new StatementItem("日用品", 0));
		expenseItems.add(new StatementItem("娱乐", 0));
		expenseItems.add(new StatementItem("交通", 0));
		expenseItems.add(new StatementItem("充值", 0));
		expenseItems.add(new StatementItem("孩子", 0));
		expenseItems.add(new StatementItem("医疗", 0));
		expenseItems.add(new StatementItem("买菜", 0));
		expenseItems.add(new StatementItem("其他支出", 0));

		// 初始化收入类型
		incomeItems = new ArrayList<StatementItem>();
		incomeItems.add(new StatementItem("工资", 0));
		incomeItems.add(new StatementItem("红包", 0));
		incomeItems.add(new StatementItem("兼职", 0));
		incomeItems.add(new StatementItem("投资", 0));
		incomeItems.add(new StatementItem("奖金", 0));
		incomeItems.add(new StatementItem("其他收入", 0));

	}

	private void initViews() {

		yearText = (TextView) this.findViewById(R.id.nian_text);
		// 对应列表的父布局
		expenseLayout = (LinearLayout) findViewById(R.id.statement_item_layout);
		incomeLayout = (LinearLayout) findViewById(R.id.statement_item_layout1);
		balanceText = (TextView) findViewById(R.id.jieyu_Text);
		expenseText = (TextView) findViewById(R.id.zhichu_Text);
		incomeText = (TextView) findViewById(R.id.shouru_Text);

		((ImageView) findViewById(R.id.backImg)).setOnClickListener(this);
		yearText.setOnClickListener(this);
		updateSummary();
	}

	/**
	 * 更新数据
	 */
	private void updateSummary() {
		// 按年份查询账目
		accountList = AccountRepository.getInstance(context).findByYear(
				selectedYear);
		
		//开始计算支出部分费用
		for (int i = 0; i < expenseItems.size(); i++) {
			// Reset before summing so that a year change does not keep the previous year's values;
			// an unmatched category stays at 0.
			expenseItems.get(i).setNum(0);
			float sum = 0;
			for (int j = 0; j < accountList.size(); j++) {
				String type = expenseItems.get(i).getName();
				// 其他支出 is cut to 其他, which matches any type text containing 其他, e.g. 类型：其他备注：无.
				if (type.contains("其他支出")) {
					type = type.substring(0, 2);
				}
				// Only the text before 备注 is searched, so a note that mentions a category name
				// does not count toward it. The sign check keeps income entries out of expense
				// sums. Matching is by substring, so one entry can count toward every name it
				// contains.
				if ((accountList.get(j).getType().split("备注")[0].contains(type))
						&& (accountList.get(j).getNum()<0)) {
					sum += Math.abs(accountList.get(j).getNum());
					expenseItems.get(i).setNum(sum);
				}
			}
		}
		//收入部分
		for (int i = 0; i < incomeItems.size(); i++) {
			incomeItems.get(i).setNum(0);
			float sum = 0;
			for (int j = 0; j < accountList.size(); j++) {
				String type = incomeItems.get(i).getName();
				if (type.contains("其他收入")) {
					type = type.substring(0, 2);
				}
				if ((accountList.get(j).getType().split("备注")[0].contains(type))
						&& (accountList.get(j).getNum()>0)) {
					sum += Math.abs(accountList.get(j).getNum());
					incomeItems.get(i).setNum(sum);
				}
			}
		}
		// Totals come from every entry by sign alone, independent of category matches, so entries
		// in no listed category still count.
		float totalExpense = 0.00f;
		float totalIncome = 0.00f;
		for (int i = 0; i < Year_Activity1.accountList.size(); i++) {
			AccountModel account = Year_Activity1.accountList.get(i);
			float num = account.getNum();
			if (num > 0.00) {
				totalIncome += num;
			} else {
				totalExpense += Math.abs(num);
			}
		}

		
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		expenseLayout.removeAllViews();
		for (int i = 0; i < expenseItems.size(); i++) {
			addExpenseItem(expenseLayout, expenseItems.get(i), totalExpense);
		}
		
		incomeLayout.removeAllViews();
		for (int i = 0; i < incomeItems.size(); i++) {
			addIncomeItem(incomeLayout, incomeItems.get(i), totalIncome);
		}
		
		incomeText.setText("收入" + moneyFormat.format(totalIncome));// 收入
		expenseText.setText("支出" + moneyFormat.format(totalExpense));// 支出
		// Balance is income minus expense, e.g. 500 in and 120.5 out shows 379.50.
		balanceText.setText("" + moneyFormat.format(totalIncome - totalExpense));// 结余
		yearText.setText("" + selectedYear + "年流水");
	}
	
	
	/**
	 * 添加收入项
	 */
	public void addIncomeItem(LinearLayout parentLayout,
			final StatementItem item, float total) {
		View view = View.inflate(context, R.layout.item_statement1, null);
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.item_layout);
		TextView nameText = (TextView) view
				.findViewById(R.id.item_statement_name);
		TextView numText = (TextView) view.findViewById(R.id.item_statement_num);
		nameText.setText(item.getName());
		numText.setText("" + moneyFormat.format(item.getNum()));
		parentLayout.addView(view);
		
		// The row's name is passed unchanged, so the receiving screen gets the full label, such as
		// 其他支出.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(Year_Activity1.this),
						ChangXunActivity.class);
				// 传入类型
				intent.putExtra("type", item.getName());
				startActivity(intent);
			}
		});
	}
	/**
	 * 添加支出项
	 */
	public void addExpenseItem(LinearLayout parentLayout,
			final StatementItem item, float total) {
		View view = View.inflate(context, R.layout.item_statement, null);
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.item_layout);
		TextView nameText = (TextView) view
				.findViewById(R.id.item_statement_name);
		TextView numText = (TextView) view.findViewById(R.id.item_statement_num);
		nameText.setText(item.getName());
		numText.setText("" + moneyFormat.format(item.getNum()));
		parentLayout.addView(view);
		
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(Year_Activity1.this),
						ChangXunActivity.class);
				// 传入类型
				intent.putExtra("type", item.getName());
				startActivity(intent);
			}
		});
	}
	

	/**
	 * Static entry point used by the dialog's click handler to rerun updateSummary.
	 */
	public static void refreshData(Year_Activity1 yearActivity) {
		yearActivity.updateSummary();

	}
	
	public static Context getContext(Year_Activity1 yearActivity) {
		return yearActivity.context;
	}
	
	public static int getCurrentYear(Year_Activity1 yearActivity) {
		return yearActivity.currentYear;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.nian_text:
			// A new dialog is built on each tap and stored in yearDialog so that the grid's click
			// handler can dismiss it.
			yearDialog = new YearPickerDialog(this);
			yearDialog.show();
			break;
		case R.id.backImg:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Inner dialog holding a grid of twelve years; it writes selectedYear and the grid fields of
	 * the enclosing activity.
	 */
	public class YearPickerDialog extends Dialog {

		public YearPickerDialog(Context context) {
			this(context, R.style.MyAnimDialog);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// 获取屏幕宽、高用
			Display d = this.getWindow().getWindowManager().getDefaultDisplay();
			getWindow().setAttributes(lp);
			// Stretches the dialog to the display width and pins it to the top-start corner.
			lp.width = d.getWidth(); // 设置dialog宽度为屏幕的宽度
			lp.gravity = Gravity.TOP | Gravity.START;
			window.setAttributes(lp);
		}

		public YearPickerDialog(Context context, int theme) {
			super(context, theme);

			View contentView = getLayoutInflater().inflate(
					R.layout.dialog_custom3, null);
			yearGridView = (GridView) contentView
					.findViewById(R.id.mGridView);
			yearGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// Position maps to a year counted back from currentYear: position 11
							// is currentYear and position 0 is currentYear minus 11.
							selectedYear = getCurrentYear(Year_Activity1.this) - 11 + position;
							refreshData(Year_Activity1.this);
							// yearDialog is assigned before show, so it refers to this dialog when
							// an item is tapped.
							yearDialog.dismiss();

						}
					});

			yearData = new ArrayList<Map<String, Object>>();
			// Builds the years currentYear-11 through currentYear in ascending order, matching the
			// mapping in the click handler.
			for (int i = 0; i < 12; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("textItem", getCurrentYear(Year_Activity1.this) - 11
						+ i);
				yearData.add(map);
			}

			// SimpleAdapter puts each map's textItem value into num_text of the item layout.
			gridAdapter = new SimpleAdapter(Year_Activity1.this, yearData,
					R.layout.item, new String[] { "textItem" },
					new int[] { R.id.num_text });
			yearGridView.setAdapter(gridAdapter);
			super.setContentView(contentView);
		}

	}
}
