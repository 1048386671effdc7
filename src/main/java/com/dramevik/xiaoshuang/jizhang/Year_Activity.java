/*
 * Shows one year's income and expense totals from the account records, broken down by fixed
 * category lists. initData sets the year to the current one and builds the category items.
 * initViews binds the views, and updateSummary loads that year's AccountModel records from
 * AccountRepository, sums them per category and overall, and rebuilds both category lists. Tapping
 * the year title opens YearPickerDialog, a grid of the current year and the eleven before it, and
 * a pick stores selectedYear and runs updateSummary again. Tapping a category row opens
 * ChangXunActivity with the category name as the "type" extra.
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

public class Year_Activity extends BaseActivity implements View.OnClickListener {
	private int currentYear; //当前年份
	private int selectedYear; //选择年份
	private LinearLayout expenseLayout;//支出分组列表
	private LinearLayout incomeLayout; //收入分组列表
	private TextView incomeText;//收入文本
	private TextView expenseText;//支出文本
	private TextView balanceText;//结余文本
	private TextView yearText;//年份文本
	private ArrayList<StatementItem> expenseCategories; //支出展示数据结构
	private ArrayList<StatementItem> incomeCategories; //收入展示数据结构
	private Context context;
	public DecimalFormat moneyFormat = new DecimalFormat("0.00"); //格式化浮点数
	/**
	 * Static, so it holds the records of whichever instance refreshed last; updateSummary replaces
	 * it on every refresh.
	 */
	public static List<AccountModel> accounts; //指定年份的账单
	public GridView yearGrid;  //年份网格
	public Year_Activity.YearPickerDialog yearDialog; //年份选择弹框
	private SimpleAdapter yearAdapter;//年份适配器
	private List<Map<String, Object>> yearData;

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.year_layout1);

		context = this;
		initData();
		initViews();

	}

	/**
	 * 获取上下文环境
	 */
	public static Context getActivityContext(Year_Activity activity) {
		return activity.context;
	}

	/**
	 * 设置选择的年份
	 * @param year：选择年份
	 */
	public static int setSelectedYear(Year_Activity activity, int year) {
		// The assignment also serves as the return value, so the call returns the year just
		// stored.
		return activity.selectedYear = year;
	}

	/**
	 * 获取当前年份
	 * @param activity:Year_Activity
	 */
	public static int getCurrentYear(Year_Activity activity) {
		return activity.currentYear;
	}

	/**
	 * 刷新显示
	 * @param activity:Year_Activity
	 */
	public static void refreshSummary(Year_Activity activity) {
		activity.updateSummary();
	}

	/**
	 * 年份选择弹框
	 */
	public class YearPickerDialog extends Dialog {
		public YearPickerDialog(Context context) {
			this(context, R.style.MyAnimDialog);
		}

		@Override
		public void onCreate(Bundle b) {
			super.onCreate(b);
			// Stretches the dialog to the display width and anchors it to the top-left of the
			// screen.
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			getWindow().setAttributes(params);
			params.width = display.getWidth() ;
			params.gravity = Gravity.START | Gravity.TOP;
			window.setAttributes(params);
		}

		/**
		 * The grid, its click handler and its year list are built once per dialog; the years
		 * depend only on currentYear, not on the year being shown.
		 */
		public YearPickerDialog(Context context, int theme) {
			super(context, theme);
			View view = getLayoutInflater().inflate(R.layout.dialog_custom3,
					null);
			// yearGrid is an activity field, so each new dialog's grid replaces the previous one
			// there.
			yearGrid = ((GridView) view.findViewById(R.id.mGridView));
			yearGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position is the grid position, 0 to 11. Position 11 is the current year and
					// position 0 is eleven years earlier.
					setSelectedYear(Year_Activity.this, getCurrentYear(Year_Activity.this) - 11 + position);
					refreshSummary(Year_Activity.this);
					yearDialog.dismiss();
				}
			});
			List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
			// Position i shows currentYear - 11 + i, the same formula the click handler inverts,
			// so label and chosen year always agree.
			for (int i = 0; i < 12; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(
						"textItem",
						getCurrentYear(Year_Activity.this) - 11 + i);

				years.add(map);
			}
			// SimpleAdapter writes each map's "textItem" value as the text of num_text in
			// R.layout.item.
			SimpleAdapter adapter = new SimpleAdapter(Year_Activity.this, years,
					R.layout.item, new String[] { "textItem" },
					new int[] { R.id.num_text });
			yearGrid.setAdapter(adapter);
			super.setContentView(view);
		}
	}

	/**
	 * 初始化
	 */
	private void initData() {
		//获取当前年份
		Calendar now = Calendar.getInstance();
		selectedYear = now.get(Calendar.YEAR);
		currentYear = now.get(Calendar.YEAR);

		//支出展示数据结构
		expenseCategories = new ArrayList<>();
		expenseCategories.add(new StatementItem("吃喝", 0));
		expenseCategories.add(new StatementItem("旅游", 0));
		expenseCategories.add(new StatementItem("住房", 0));
		expenseCategories.add(new StatementItem("服饰", 0));
		expenseCategories.add(new StatementItem("日用品", 0));
		expenseCategories.add(new StatementItem("娱乐", 0));
		expenseCategories.add(new StatementItem("交通", 0));
		expenseCategories.add(new StatementItem("充值", 0));
		expenseCategories.add(new StatementItem("孩子", 0));
		expenseCategories.add(new StatementItem("医疗", 0));
		expenseCategories.add(new StatementItem("买菜", 0));
		expenseCategories.add(new StatementItem("其他支出", 0));
		//收入展示数据结构
		incomeCategories = new ArrayList<>();
		incomeCategories.add(new StatementItem("工资", 0));
		incomeCategories.add(new StatementItem("红包", 0));
		incomeCategories.add(new StatementItem("兼职", 0));
		incomeCategories.add(new StatementItem("投资", 0));
		incomeCategories.add(new StatementItem("奖金", 0));
		incomeCategories.add(new StatementItem("其他收入", 0));
	}

	/**
	 * 初始化主页面
	 */
	private void initViews() {
		//填充标签
		yearText= (TextView)findViewById(R.id.nian_text);
		expenseLayout = (LinearLayout)findViewById(R.id.statement_item_layout);
		incomeLayout = (LinearLayout)findViewById(R.id.statement_item_layout1);
		balanceText = (TextView)findViewById(R.id.jieyu_Text);
		expenseText = (TextView)findViewById(R.id.zhichu_Text);
		incomeText = (TextView)findViewById(R.id.shouru_Text);
		ImageView backImg=(ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		yearText.setOnClickListener(this);
		//展示填充
		updateSummary();
	}

	/**
	 * 填充展示
	 */
	private void updateSummary () {
		// Loads only the selected year's records; every total below is rebuilt from this list.
		accounts = AccountRepository.getInstance(context).findByYear(
				selectedYear);
		//填充年整体账单
		float totalExpense = 0f;
		float totalIncome = 0f;
		//  查询支出分类总数
		for (int i = 0; i < expenseCategories.size(); i++) {
			expenseCategories.get(i).setNum(0);//因为动态数组赋值的是同一个对象，因此每次更新数据需清0
			float sum = 0;
			for (int j = 0; j < accounts.size(); j++) {
				String name = expenseCategories.get(i).getName();
				/**支出分类的其他支出特殊处理*/
				if (name.contains("其他支出")) {
					// Cutting the name to its first two characters gives 其他, so the row matches
					// any type that contains 其他.
					name = name.substring(0,2);
				}
				// Only the part of the type before the first 备注 is checked, and as a substring, so
				// one record can count in every category whose name it contains.
				if (accounts.get(j).getType().split("备注")[0].contains(name)) {
					// Expense rows count only negative amounts, as positive totals; records of -20
					// and -30 with type 吃喝 give 吃喝 a total of 50.
					if (accounts.get(j).getNum() < 0) {
						sum += Math.abs(accounts.get(j).getNum());
						expenseCategories.get(i).setNum(sum);

					}
				}
			}
		}
		//查询收入分类总数
		for (int i = 0; i < incomeCategories.size(); i++) {
			incomeCategories.get(i).setNum(0); //同理更新数据清0
			float sum = 0;
			for (int j = 0; j < accounts.size(); j++) {
				String name = incomeCategories.get(i).getName();
				/**收入分类的其他收入特殊处理*/
				if (name.contains("其他收入")) {
					name = name.substring(0,2);
				}
				if (accounts.get(j).getType().split("备注")[0].contains(name)) {
					// Income rows count only positive amounts, so a 其他 record goes to 其他支出 or 其他收入
					// by its sign.
					if (accounts.get(j).getNum() > 0) {
						sum += Math.abs(accounts.get(j).getNum());
						incomeCategories.get(i).setNum(sum);

					}
				}
			}
		}
		//单独计算收入跟支出，便于计算结余
		for (int i = 0; i < accounts.size(); i++) {
			// The overall totals use every record whatever its category, so they can differ from
			// the sum of the category rows; zero amounts fall on the expense side and add nothing.
			AccountModel account = accounts.get(i);
			float amount = account.getNum();
			if (amount > 0) {
				totalIncome += amount;
			} else
				totalExpense += Math.abs(amount);
		}
		//清空支出
		expenseLayout.removeAllViews();
		for (int i = 0; i < expenseCategories.size(); i++) {
			addExpenseItem(expenseLayout, expenseCategories.get(i), totalExpense);
		}
		//清空收入
		incomeLayout.removeAllViews();
		for (int i = 0; i < incomeCategories.size(); i++) {
			addIncomeItem(incomeLayout, incomeCategories.get(i), totalIncome);
		}
		incomeText.setText("收入" + moneyFormat.format(totalIncome));
		expenseText.setText("支出" + moneyFormat.format(totalExpense));
		// Balance is income minus expense, always shown with two decimals; 1000 and 350.5 give
		// 649.50.
		balanceText.setText("" + moneyFormat.format(totalIncome - totalExpense));
		//日期标签更改
		yearText.setText(selectedYear+"年流水");


	}


	/**
	 * 添加支出项目展示
	 */
	public void addExpenseItem(LinearLayout view, final StatementItem item, float totalExpense) {
		// A fresh row is inflated for each category; the click handler keeps item, so it sends the
		// name shown on that row.
		View v = View.inflate(context, R.layout.item_statement, null);
		/**响应*/
		final RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.item_layout);
		/**名称*/
		TextView name = (TextView) v.findViewById(R.id.item_statement_name);
		name.setText(item.getName());
		/**数值*/
		TextView sum = (TextView) v.findViewById(R.id.item_statement_num);
		sum.setText(""+moneyFormat.format(item.getNum()));
		view.addView(v);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Year_Activity.getActivityContext(Year_Activity.this), ChangXunActivity.class);
				i.putExtra("type",item.getName());
				startActivity(i);
			}
		});
	}
	/**
	 * 添加收入项目展示
	 */
	public void addIncomeItem(LinearLayout view, final StatementItem item, float totalIncome) {
		// Same as addExpenseItem but with the income row layout.
		View v = View.inflate(context, R.layout.item_statement1, null);
		/**响应*/
		final RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.item_layout);
		/**名称*/
		TextView name = (TextView) v.findViewById(R.id.item_statement_name);
		name.setText(item.getName());
		/**数值*/
		TextView sum = (TextView) v.findViewById(R.id.item_statement_num);
		sum.setText(""+moneyFormat.format(item.getNum()));
		view.addView(v);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Year_Activity.getActivityContext(Year_Activity.this), ChangXunActivity.class);
				i.putExtra("type",item.getName());
				startActivity(i);
			}
		});
	}

	//点击事件
	@Override
	public void onClick(View view){
		int id = view.getId();
		if (id == R.id.backImg) {
			//返回
			finish();
		} else if (id == R.id.nian_text) {//年日期
			// Each tap builds a new dialog and stores it in yearDialog, which the grid's click
			// handler dismisses after a pick.
			yearDialog = new Year_Activity.YearPickerDialog(Year_Activity.this);
			yearDialog.show();
		}
	}
}
