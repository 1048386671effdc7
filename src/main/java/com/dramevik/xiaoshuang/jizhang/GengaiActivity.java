/*
 * Edits one saved account record. onCreate reads the record's date, signed amount, a "类型：…  备注：…"
 * label and its time key from the launching Intent. It splits the label into category and remark
 * and opens the income or expense panel according to the amount's sign. One onClick handles every
 * tile, the date picker, save, and the delete dialog's buttons, all updating the shared fields
 * type, category, isIncome and year/month/day. Saving removes the old row by its time key, inserts
 * a rebuilt AccountModel with a fresh timestamp and starts MainActivity; confirming delete removes
 * the row and closes the screen.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.activty.MainActivity;
import com.dramevik.xiaoshuang.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is its own click listener, so one switch on the view id serves both the layout's
 * views and the buttons of the inflated delete dialog.
 */
public class GengaiActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;// 运行上下文
	private LinearLayout shouruLin, zhichuLin;// 收入栏和支出栏
	private View xImg, yesImg;// 关闭、确认按钮
	private TextView zhichuText, shouruText, chiheText, lvyouText, zhufangText,
			fushiText, riyongpinText, yuleText, jiaotongText, chongzhiText,
			haiziText, yiliaoText, maicaiText, zhiChuQitaText, gongziText,
			hongbaoText, jianzhiText, touziText, jiangjinText, shouruQitaText;
	// 初始化收入，支出种类，支出--吃喝，旅游，住房，服饰，日用品...，收入---工资，红包，兼职...
	// 初始化时间栏
	private TextView timeText;// 时间栏
	/**
	 * A new picker is built on every tap of the time field, opening on the current year/month/day.
	 */
	public DatePickerDialog datePickerDialog;// 时间选择器
	/**
	 * year, month and day hold the record's date with month 1-based (1 to 12); they come from
	 * Intent extras, default 0 when absent, and are replaced when a date is picked.
	 */
	public int year;// 年
	public int month;// 月
	public int day;// 日
	/**
	 * Either "收入" or "支出"; onCreate sets it from the amount's sign and the panel switches change
	 * it.
	 */
	private String type = "支出";// 收支类型
	/**
	 * The initial value is overwritten in onCreate by the parsed typeName and later by tile taps;
	 * it is written into the saved label.
	 */
	private String category = "伙食";// 收支类别
	/**
	 * Key of the record being edited, taken from the "time" extra; saving and deleting both remove
	 * the row with this key.
	 */
	private String time = ""; // 时间

	private EditText numText;// 文本输入
	/**
	 * After onCreate this holds the unsigned amount shown in numText; save reparses the text and
	 * negates it for expenses, so the stored sign marks income or expense.
	 */
	private float amount;// 金额
	private EditText remarkText;// 备注
	private String remark;// 备注内容
	private TextView submitText,againText;// 提交按钮
	/**
	 * Decides whether save negates the amount; kept in step with type and the visible panel.
	 */
	private boolean isIncome;// 是否为收入
	/**
	 * Set only by showDeleteDialog; the queding_Text and quxiao_Text cases dismiss it, and those
	 * views exist only once it has been shown.
	 */
	private AlertDialog dialog;// 对话框

	/**
	 * hour, minute and second are read from the device clock in onCreate, not from the record, and
	 * are used only to build the new timestamp.
	 */
	public int hour;
	public int minute;
	public int second;

	/**
	 * Fourteen digits in the order year, month, day, hour, minute, second, parsed by dateFormat.
	 */
	public String timeString;

	/**
	 * Category part of the incoming label, e.g. "吃喝"; drives which tile is preselected.
	 */
	private String typeName = "";

	/**
	 * Static accessor used by the date picker's anonymous listener to reach the time label.
	 */
	public static TextView getTimeText(GengaiActivity gengaiActivity) {
		return gengaiActivity.timeText;
	}

	/**
	 * 弹出框
	 */
	private void showDeleteDialog() {
		// The dialog's two buttons use this activity as their listener, so their clicks arrive in
		// onClick under the quxiao_Text and queding_Text cases.
		dialog = new AlertDialog.Builder(mContext).create();
		View delete = getLayoutInflater().inflate(R.layout.delete_dialog, null);
		TextView cancelText = (TextView) delete.findViewById(R.id.quxiao_Text);
		TextView confirmText = (TextView) delete.findViewById(R.id.queding_Text);
		cancelText.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		dialog.setView(delete);
		dialog.show();
	}

	/**
	 * Must run after bindViews, because every field it touches is null until the views are bound.
	 */
	private void setClickListeners() {
		xImg.setOnClickListener(this);
		yesImg.setOnClickListener(this);
		zhichuText.setOnClickListener(this);
		shouruText.setOnClickListener(this);
		chiheText.setOnClickListener(this);
		lvyouText.setOnClickListener(this);
		zhufangText.setOnClickListener(this);
		fushiText.setOnClickListener(this);
		riyongpinText.setOnClickListener(this);
		yuleText.setOnClickListener(this);
		jiaotongText.setOnClickListener(this);
		chongzhiText.setOnClickListener(this);
		haiziText.setOnClickListener(this);
		yiliaoText.setOnClickListener(this);
		maicaiText.setOnClickListener(this);
		shouruQitaText.setOnClickListener(this);
		gongziText.setOnClickListener(this);
		hongbaoText.setOnClickListener(this);
		jianzhiText.setOnClickListener(this);
		touziText.setOnClickListener(this);
		jiangjinText.setOnClickListener(this);
		zhiChuQitaText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		remarkText.setOnClickListener(this);
		submitText.setOnClickListener(this);
		againText.setOnClickListener(this);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiyibi);
		this.mContext = this;
		// 实例化日历类
		Calendar c = Calendar.getInstance();

		//将传来的数据初始化
		position = getIntent().getIntExtra("position", 0);
		// Missing extras default to 0, which would show as 0年0月0日 and be saved as that date.
		year = getIntent().getIntExtra("year", 0);
		month = getIntent().getIntExtra("month", 0);
		day = getIntent().getIntExtra("day", 0);
		// The stored amount is signed: negative means expense, zero or positive takes the income
		// branch below.
		amount = getIntent().getFloatExtra("num", 0);
		String typeExtra = getIntent().getStringExtra("type");
		// Kept unchanged for the rest of the screen; it is the key deleteByTime uses on save and
		// on delete.
		time = getIntent().getStringExtra("time");

		// 从"类型：xx  备注：yy"中取出类别和备注
		typeName = typeExtra.substring(3, typeExtra.length())
				.trim();
		// With label "类型：吃喝  备注：午饭", substring(3) drops the three-character prefix, leaving "吃喝
		// 备注：午饭"; the remark is what follows the first full-width colon, "午饭", and typeName is
		// what precedes 备注, "吃喝". Without 备注, substring(0, -1) throws; without a colon, the remark
		// is the whole remainder.
		remark = typeName.substring(typeName
				.indexOf("：") + 1, typeName.length()).trim();
		typeName = typeName.substring(0, typeName.indexOf("备注"))
				.trim();

		// Views must be bound before the select methods below style them and before listeners are
		// set.
		bindViews();
		setClickListeners();

		// Current wall-clock time of opening the screen, later combined with the record's date.
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);



		// Only a negative amount opens the expense panel, so an amount of exactly 0 is shown as
		// income.
		if (amount < 0) {
			selectExpenseCategory();

			isIncome = false;
			shouruLin.setVisibility(View.GONE);
			zhichuLin.setVisibility(View.VISIBLE);
			findViewById(R.id.shouru_view).setVisibility(View.INVISIBLE);
			findViewById(R.id.zhichu_view).setVisibility(View.VISIBLE);
			type = "支出";

		} else {
			type = "收入";
			selectIncomeCategory();

			isIncome = true;
			zhichuLin.setVisibility(View.GONE);
			shouruLin.setVisibility(View.VISIBLE);
			findViewById(R.id.shouru_view).setVisibility(View.VISIBLE);
			findViewById(R.id.zhichu_view).setVisibility(View.INVISIBLE);
		}

		// The sign is dropped for display and restored on save from isIncome; -12.5 is shown as
		// "12.5", and a whole number like 12 as "12.0".
		amount = Math.abs(amount);
		numText.setText(""+amount);
		remarkText.setText(remark);
	}

	/**
	 * Besides binding views, writes the initial date label and turns againText into the delete
	 * button.
	 */
	private void bindViews() {
		shouruLin = (LinearLayout) findViewById(R.id.shouru_Lin);
		zhichuLin = (LinearLayout) findViewById(R.id.zhichu_Lin);
		xImg = findViewById(R.id.x_Img);
		yesImg = findViewById(R.id.yes_Img);
		zhichuText = (TextView) findViewById(R.id.zhichu_Text);
		shouruText = (TextView) findViewById(R.id.shouru_Text);
		chiheText = (TextView) findViewById(R.id.chihe_Text);
		lvyouText = (TextView) findViewById(R.id.lvyou_Text);
		zhufangText = (TextView) findViewById(R.id.zhufang_Text);
		fushiText = (TextView) findViewById(R.id.fushi_Text);
		riyongpinText = (TextView) findViewById(R.id.riyongpin_Text);
		yuleText = (TextView) findViewById(R.id.yule_Text);
		jiaotongText = (TextView) findViewById(R.id.jiaotong_Text);
		chongzhiText = (TextView) findViewById(R.id.chongzhi_Text);
		haiziText = (TextView) findViewById(R.id.haizi_Text);
		yiliaoText = (TextView) findViewById(R.id.yiliao_Text);
		maicaiText = (TextView) findViewById(R.id.maicai_Text);
		zhiChuQitaText = (TextView) findViewById(R.id.qita_z_Text);
		numText = (EditText) findViewById(R.id.editNum);

		gongziText = (TextView) findViewById(R.id.gongzi_Text);
		hongbaoText = (TextView) findViewById(R.id.hongbao_Text);
		jianzhiText = (TextView) findViewById(R.id.jianzhi_Text);
		touziText = (TextView) findViewById(R.id.touzi_Text);
		jiangjinText = (TextView) findViewById(R.id.jiangjin_Text);
		shouruQitaText = (TextView) findViewById(R.id.qita_s_Text);
		timeText = (TextView) findViewById(R.id.time_Text);
		// 显示记录的日期
		timeText.setText("时间：" + year + "年" + month + "月" + day + "日");
		remarkText = (EditText) findViewById(R.id.beizhu_Edit);
		submitText = (TextView) findViewById(R.id.save_Text);
		againText = (TextView) findViewById(R.id.again_Text);
		// The second button is relabeled 删除 and given the selected-tile look; its clicks open the
		// delete confirmation dialog.
		againText.setText("删除");
		againText.setBackgroundResource(R.drawable.fenlei);
		againText.setTextColor(Color.parseColor("#ff2f65"));
	}

	/**
	 * Highlights the income tile whose label equals typeName after resetting the other income
	 * tiles. category ends as typeName in every case, so a name that matches no tile is kept as
	 * the category with no tile highlighted.
	 */
	private void selectIncomeCategory() {
		if (typeName.equals("工资")) {
			resetIncomeStyles();
			category = "工资";
			gongziText.setBackgroundResource(R.drawable.fenlei);
			gongziText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("红包")) {
			resetIncomeStyles();
			category = "红包";
			hongbaoText.setBackgroundResource(R.drawable.fenlei);
			hongbaoText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("兼职")) {
			resetIncomeStyles();
			category = "兼职";
			jianzhiText.setBackgroundResource(R.drawable.fenlei);
			jianzhiText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("投资")) {
			resetIncomeStyles();
			category = "投资";
			touziText.setBackgroundResource(R.drawable.fenlei);
			touziText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("奖金")) {
			resetIncomeStyles();
			category = "奖金";
			jiangjinText.setBackgroundResource(R.drawable.fenlei);
			jiangjinText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("其他收入")) {
			resetIncomeStyles();
			category = "其他收入";
			shouruQitaText.setBackgroundResource(R.drawable.fenlei);
			shouruQitaText.setTextColor(Color.parseColor("#ff2f65"));
		}
		category = typeName;
	}

	/**
	 * Expense counterpart of selectIncomeCategory over the twelve expense tiles, with the same
	 * rule that category ends as typeName whether or not a tile matched.
	 */
	private void selectExpenseCategory() {
		if (typeName.equals("吃喝")) {
			resetExpenseStyles();
			category = "吃喝";
			chiheText.setBackgroundResource(R.drawable.fenlei);
			chiheText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("旅游")) {
			resetExpenseStyles();
			category = "旅游";
			lvyouText.setBackgroundResource(R.drawable.fenlei);
			lvyouText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("住房")) {
			resetExpenseStyles();
			category = "住房";
			zhufangText.setBackgroundResource(R.drawable.fenlei);
			zhufangText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("服饰")) {
			resetExpenseStyles();
			category = "服饰";
			fushiText.setBackgroundResource(R.drawable.fenlei);
			fushiText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("日用品")) {
			resetExpenseStyles();
			category = "日用品";
			riyongpinText.setBackgroundResource(R.drawable.fenlei);
			riyongpinText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("娱乐")) {
			resetExpenseStyles();
			category = "娱乐";
			yuleText.setBackgroundResource(R.drawable.fenlei);
			yuleText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("交通")) {
			resetExpenseStyles();
			category = "交通";
			jiaotongText.setBackgroundResource(R.drawable.fenlei);
			jiaotongText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("充值")) {
			resetExpenseStyles();
			category = "充值";
			chongzhiText.setBackgroundResource(R.drawable.fenlei);
			chongzhiText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("孩子")) {
			resetExpenseStyles();
			category = "孩子";
			haiziText.setBackgroundResource(R.drawable.fenlei);
			haiziText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("医疗")) {
			resetExpenseStyles();
			category = "医疗";
			yiliaoText.setBackgroundResource(R.drawable.fenlei);
			yiliaoText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("买菜")) {
			resetExpenseStyles();
			category = "买菜";
			maicaiText.setBackgroundResource(R.drawable.fenlei);
			maicaiText.setTextColor(Color.parseColor("#ff2f65"));
		} else if (typeName.equals("其他支出")) {
			resetExpenseStyles();
			category = "其他支出";
			zhiChuQitaText.setBackgroundResource(R.drawable.fenlei);
			zhiChuQitaText.setTextColor(Color.parseColor("#ff2f65"));
		}
		category = typeName;
	}

	/**
	 * Puts all six income tiles back to the unselected background and grey text; callers then
	 * restyle one tile, which keeps a single income tile highlighted.
	 */
	private void resetIncomeStyles() {
		gongziText.setBackgroundResource(R.drawable.fenlei1);
		hongbaoText.setBackgroundResource(R.drawable.fenlei1);
		jianzhiText.setBackgroundResource(R.drawable.fenlei1);
		touziText.setBackgroundResource(R.drawable.fenlei1);
		jiangjinText.setBackgroundResource(R.drawable.fenlei1);
		shouruQitaText.setBackgroundResource(R.drawable.fenlei1);
		gongziText.setTextColor(Color.parseColor("#b7b7b7"));
		hongbaoText.setTextColor(Color.parseColor("#b7b7b7"));
		jianzhiText.setTextColor(Color.parseColor("#b7b7b7"));
		touziText.setTextColor(Color.parseColor("#b7b7b7"));
		jiangjinText.setTextColor(Color.parseColor("#b7b7b7"));
		shouruQitaText.setTextColor(Color.parseColor("#b7b7b7"));
	}

	/**
	 * Same as resetIncomeStyles for the twelve expense tiles.
	 */
	private void resetExpenseStyles() {
		chiheText.setBackgroundResource(R.drawable.fenlei1);
		lvyouText.setBackgroundResource(R.drawable.fenlei1);
		zhufangText.setBackgroundResource(R.drawable.fenlei1);
		fushiText.setBackgroundResource(R.drawable.fenlei1);
		riyongpinText.setBackgroundResource(R.drawable.fenlei1);
		yuleText.setBackgroundResource(R.drawable.fenlei1);
		jiaotongText.setBackgroundResource(R.drawable.fenlei1);
		chongzhiText.setBackgroundResource(R.drawable.fenlei1);
		haiziText.setBackgroundResource(R.drawable.fenlei1);
		yiliaoText.setBackgroundResource(R.drawable.fenlei1);
		maicaiText.setBackgroundResource(R.drawable.fenlei1);
		zhiChuQitaText.setBackgroundResource(R.drawable.fenlei1);
		chiheText.setTextColor(Color.parseColor("#b7b7b7"));
		lvyouText.setTextColor(Color.parseColor("#b7b7b7"));
		zhufangText.setTextColor(Color.parseColor("#b7b7b7"));
		fushiText.setTextColor(Color.parseColor("#b7b7b7"));
		riyongpinText.setTextColor(Color.parseColor("#b7b7b7"));
		yuleText.setTextColor(Color.parseColor("#b7b7b7"));
		jiaotongText.setTextColor(Color.parseColor("#b7b7b7"));
		chongzhiText.setTextColor(Color.parseColor("#b7b7b7"));
		haiziText.setTextColor(Color.parseColor("#b7b7b7"));
		yiliaoText.setTextColor(Color.parseColor("#b7b7b7"));
		maicaiText.setTextColor(Color.parseColor("#b7b7b7"));
		zhiChuQitaText.setTextColor(Color.parseColor("#b7b7b7"));
	}

	public int position;

	/**
	 * Two-digit, zero-padded pieces of the timestamp, filled on save.
	 */
	public String monthText = null;
	public String dayText = null;
	public String hourText = null;
	public String minuteText = null;
	public String secondText = null;

	/**
	 * Pattern matches timeString's fixed 14-digit layout; Locale.US keeps the digit parsing
	 * independent of the device language, and parse reads the value in the default time zone.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.US);

	/**
	 * Epoch milliseconds of timeString; if parsing fails it keeps its previous value, 0 the first
	 * time. Its decimal text becomes the new record's time key.
	 */
	public long timestamp = 0;

	public AccountModel accountModel;

	private ArrayList<AccountModel> accountList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again_Text:
			showDeleteDialog();
			break;
		case R.id.x_Img:
			finish();
			break;

		case R.id.yes_Img:
		case R.id.save_Text:
			// Save is reachable from both the check image and the save text, so both ids share
			// this branch.
			KeyboardUtil.hideKeyboard(numText, mContext);
			String amountInput = numText.getText().toString();
			// Empty input is turned into "0", so it ends at the zero-amount toast below; only a
			// lone "." reaches the 请输入金额 toast.
			if ("".equals(amountInput)) {
				numText.setText("0");
				amountInput = "0";
			}

			if ("".equals(amountInput) || ".".equals(amountInput)) {
				Toast.makeText(mContext, "请输入金额!", Toast.LENGTH_SHORT).show();
			} else {
				// 先将字符串转换成金额！
				amount = Float.parseFloat(amountInput);

				if (type.equals("")) {
					Toast.makeText(mContext, "请选择收支类型!", Toast.LENGTH_SHORT)
							.show();
				} else if (amount == 0) {
					Toast.makeText(mContext, "金额不可为零!", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Expenses are stored negative: amount - 2 * amount negates it, so 12.5
					// becomes -12.5.
					if (!isIncome) {
						amount = amount - (2 * amount);
					}

					// 确定备注
					if (this.remarkText.getText().toString().length() == 0) {
						// An empty remark is stored as 无, so the rebuilt label always has text
						// after 备注：.
						remark = "无";
					} else {
						remark = this.remarkText.getText().toString();
					}
					// Each field is padded to two digits so the concatenation has the fixed width
					// the yyyyMMddHHmmss pattern needs.
					if (month < 10) {
						monthText = "0" + month;
					} else {
						monthText = month + "";
					}
					if (day < 10) {
						dayText = "0" + day;
					} else {
						dayText = day + "";
					}

					if (hour < 10) {
						hourText = "0" + hour;
					} else {
						hourText = hour + "";
					}

					if (minute < 10) {
						minuteText = "0" + minute;
					} else {
						minuteText = minute + "";
					}

					if (second < 10) {
						secondText = "0" + second;
					} else {
						secondText = second + "";
					}

					// For example, month 3, day 7, hour 9, minute 5, second 0 append "0307090500"
					// after the year, giving yyyyMMddHHmmss.
					timeString = year + monthText + dayText + hourText
							+ minuteText + secondText;
					try {
						// Parsing the fixed-width string turns the record's date plus the opening
						// time into milliseconds.
						timestamp = dateFormat.parse(timeString).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The old row goes first, by its original key, so an edit replaces the record
					// instead of adding a second one; the new row carries the new timestamp key.
					AccountRepository.getInstance(mContext).deleteByTime(time);

					// The label is rebuilt in the same "类型：x  备注：y" form, with two spaces, that
					// onCreate parses, so the record can be opened for editing again.
					accountModel = new AccountModel(year, month, day, amount,
							"类型："+category+"  备注："+remark, "" +timestamp);
					AccountRepository.getInstance(mContext).insert(accountModel);

					// This screen finishes before MainActivity is started, so it does not stay on
					// the back stack.
					finish();
					Toast.makeText(mContext, "记账成功", Toast.LENGTH_SHORT).show();
					App.dataChanged=true;
					Intent intent = new Intent(mContext, MainActivity.class);
					// 关键的一句，将新的activity置为栈顶
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("page", "main1");
					startActivity(intent);
				}
			}
			break;

		case R.id.shouru_Text: // 点击收入！
			// Switching panels resets the category to that panel's first tile, 工资 here and 吃喝 for
			// expenses, so category does not keep a value from the other panel.
			isIncome = true;
			type = "收入";
			category = "工资";
			shouruLin.setVisibility(View.VISIBLE);
			zhichuLin.setVisibility(View.GONE);
			findViewById(R.id.shouru_view).setVisibility(View.VISIBLE);
			findViewById(R.id.zhichu_view).setVisibility(View.INVISIBLE);
			resetIncomeStyles();
			gongziText.setBackgroundResource(R.drawable.fenlei);
			gongziText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.zhichu_Text: // 点击支出！
			isIncome = false;
			type = "支出";
			category = "吃喝";
			shouruLin.setVisibility(View.GONE);
			zhichuLin.setVisibility(View.VISIBLE);
			findViewById(R.id.shouru_view).setVisibility(View.INVISIBLE);
			findViewById(R.id.zhichu_view).setVisibility(View.VISIBLE);
			resetExpenseStyles();
			chiheText.setBackgroundResource(R.drawable.fenlei);
			chiheText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		// Every tile case follows one order: reset its panel's styles, set category, then
		// highlight the tapped tile.
		case R.id.chihe_Text: // 吃喝
			resetExpenseStyles();
			category = "吃喝";
			chiheText.setBackgroundResource(R.drawable.fenlei);
			chiheText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.lvyou_Text: // 旅游
			resetExpenseStyles();
			category = "旅游";
			lvyouText.setBackgroundResource(R.drawable.fenlei);
			lvyouText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.zhufang_Text: // 住房
			resetExpenseStyles();
			category = "住房";
			zhufangText.setBackgroundResource(R.drawable.fenlei);
			zhufangText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.fushi_Text: // 服饰
			resetExpenseStyles();
			category = "服饰";
			fushiText.setBackgroundResource(R.drawable.fenlei);
			fushiText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.riyongpin_Text: // 日用品
			resetExpenseStyles();
			category = "日用品";
			riyongpinText.setBackgroundResource(R.drawable.fenlei);
			riyongpinText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.yule_Text: // 娱乐
			resetExpenseStyles();
			category = "娱乐";
			yuleText.setBackgroundResource(R.drawable.fenlei);
			yuleText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.jiaotong_Text: // 交通
			resetExpenseStyles();
			category = "交通";
			jiaotongText.setBackgroundResource(R.drawable.fenlei);
			jiaotongText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.chongzhi_Text: // 充值
			resetExpenseStyles();
			category = "充值";
			chongzhiText.setBackgroundResource(R.drawable.fenlei);
			chongzhiText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.haizi_Text: // 孩子
			resetExpenseStyles();
			category = "孩子";
			haiziText.setBackgroundResource(R.drawable.fenlei);
			haiziText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.yiliao_Text: // 医疗
			resetExpenseStyles();
			category = "医疗";
			yiliaoText.setBackgroundResource(R.drawable.fenlei);
			yiliaoText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.maicai_Text: // 买菜
			resetExpenseStyles();
			category = "买菜";
			maicaiText.setBackgroundResource(R.drawable.fenlei);
			maicaiText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.qita_z_Text: // 其他支出
			resetExpenseStyles();
			category = "其他支出";
			zhiChuQitaText.setBackgroundResource(R.drawable.fenlei);
			zhiChuQitaText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.gongzi_Text: // 工资
			resetIncomeStyles();
			category = "工资";
			gongziText.setBackgroundResource(R.drawable.fenlei);
			gongziText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.hongbao_Text: // 红包
			resetIncomeStyles();
			category = "红包";
			hongbaoText.setBackgroundResource(R.drawable.fenlei);
			hongbaoText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.jianzhi_Text: // 兼职
			resetIncomeStyles();
			category = "兼职";
			jianzhiText.setBackgroundResource(R.drawable.fenlei);
			jianzhiText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.touzi_Text: // 投资
			resetIncomeStyles();
			category = "投资";
			touziText.setBackgroundResource(R.drawable.fenlei);
			touziText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.jiangjin_Text: // 奖金
			resetIncomeStyles();
			category = "奖金";
			jiangjinText.setBackgroundResource(R.drawable.fenlei);
			jiangjinText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.qita_s_Text: // 其他收入
			resetIncomeStyles();
			category = "其他收入";
			shouruQitaText.setBackgroundResource(R.drawable.fenlei);
			shouruQitaText.setTextColor(Color.parseColor("#ff2f65"));
			break;

		case R.id.time_Text: { // 时间
			// The picker opens on the record's date (its month is 0-based).
			int mYear = year;
			int mMonth = month - 1;
			int mDay = day;

			datePickerDialog = new DatePickerDialog(mContext,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The parameter year shadows the field, hence the qualified
							// GengaiActivity.this.year; the picker's 0-based month is turned back
							// into 1-based before display.
							GengaiActivity.this.year = year;
							month = monthOfYear + 1;
							day = dayOfMonth;
							GengaiActivity.getTimeText(GengaiActivity.this)
									.setText(
											"时间：" + GengaiActivity.this.year
													+ "年" + GengaiActivity.this.month
													+ "月" + GengaiActivity.this.day
													+ "日");
						}
					}, mYear, mMonth, mDay);
			// Firing the positive button before show() runs onDateSet with the picker's initial
			// values, the record's own date, so cancelling the picker keeps that date.
			datePickerDialog.onClick(new DialogInterface() {
				@Override
				public void dismiss() {
				}

				@Override
				public void cancel() {
				}
			}, DialogInterface.BUTTON_POSITIVE);
			if (datePickerDialog != null) {
				datePickerDialog.show();
			}
		}
		break;

		case R.id.queding_Text:
			// 确认删除
			AccountRepository.getInstance(mContext).deleteByTime(time);
			dialog.dismiss();
			finish();
			break;

		case R.id.quxiao_Text:
			// Cancel only closes the dialog; the record and the edit screen stay as they were.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
