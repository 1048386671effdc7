/*
 * Builds one income or expense entry from user input and writes it through AccountRepository,
 * either as a new record or as a replacement for the record named by the launching intent.
 * onCreate inflates the layout, captures the current date and time, binds views and listeners, and
 * preselects the food expense category. onClick then updates the shared isIncome, transactionType
 * and category fields, or the picked year, month and day. A save click runs saveRecord, which
 * checks the amount, gives it a sign, turns the stored date and time into a fourteen-digit stamp,
 * parses that to epoch milliseconds and builds an AccountModel whose time string is the key used
 * for updates. Category highlighting resets a whole group to the default style and then restyles
 * the one selected view.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 记一笔主界面，提供记账数据输入与保存功能。
 * 调用 initViews 初始化视图绑定，通过 bindClickListeners 绑定点击事件，
 * 支持收入/支出分类选择、日期设置、金额输入并调用 saveRecord 插入或更新账务记录。
 */
public class JiyibiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * False means expense: saveRecord negates the amount unless this is true, and only the income
     * and expense tab clicks change it.
     */
    private boolean isIncome;
    /**
     * Label of the active tab, checked for emptiness in saveRecord; the tab clicks set it to the
     * income or expense label.
     */
    private String transactionType = "支出";
    /**
     * Category label written into the record description; onCreate and the tab clicks replace this
     * initial value with the default category of the visible group.
     */
    private String category = "伙食";

    /**
     * Last model built by saveRecord, handed to the repository for insert or update.
     */
    public AccountModel account;
    public float amount;
    /**
     * The month kept here is 1-based (1 to 12), as both onCreate and onDateSet add one to the
     * zero-based Calendar and DatePicker month.
     */
    public int year, month, day;
    /**
     * Set once in onCreate from the clock; picking a date changes only year, month and day, so a
     * saved record keeps the time of day when the screen opened.
     */
    public int hour, minute, second;
    /**
     * Two-digit pieces of the stamp, filled in by saveRecord right before they are joined.
     */
    public String monthText = null;
    public String dayText = null;
    public String hourText = null;
    public String minuteText = null;
    public String secondText = null;
    public String dateString;
    /**
     * The pattern matches the stamp saveRecord joins: four-digit year, then two digits each for
     * month, day, hour, minute and second.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Epoch milliseconds of the parsed stamp; it keeps its previous value, 0 at first, if parsing
     * fails.
     */
    public long timeMillis = 0L;
    public Intent resultIntent = new Intent();
    private Context context;

    private LinearLayout incomeLayout, expenseLayout;

    private View closeImage, confirmImage;

    private TextView expenseText, incomeText;

    private TextView foodText, travelText, housingText, clothingText, dailyText, entertainmentText,
            transportText, rechargeText, childText, medicalText, groceryText, otherExpenseText;

    private TextView salaryText, redPacketText, partTimeText, investmentText, rewardText, otherIncomeText;

    private EditText amountEdit;
    private TextView timeText;

    private EditText noteEdit;

    private TextView saveText;

    /**
     * Snapshot taken in onCreate that supplies both the first time text and the default date and
     * time fields.
     */
    private Calendar calendar;

    /**
     * 返回时间显示控件，便于外部修改时间文本。
     *
     * @param activity 当前 JiyibiActivity 实例
     * @return TextView 时间显示控件
     */
    public static TextView getTimeText(JiyibiActivity activity) {
        // Used by the date picker callback to reach the time label from inside the anonymous
        // listener.
        return activity.timeText;
    }

    /**
     * 绑定所有可点击视图的点击事件到当前 Activity。
     * 依赖前置条件：视图已在 initViews 中初始化。
     * 副作用：为关闭、确认、分类、金额输入、日期选择、备注和保存等控件设置 OnClickListener。
     * 失败与异常：若控件 id 缺失将导致 NPE，应确保 XML 中包含这些 id。
     */
    private void bindClickListeners() {
        closeImage.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        foodText.setOnClickListener(this);
        travelText.setOnClickListener(this);
        housingText.setOnClickListener(this);
        clothingText.setOnClickListener(this);
        dailyText.setOnClickListener(this);
        entertainmentText.setOnClickListener(this);
        transportText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        childText.setOnClickListener(this);
        medicalText.setOnClickListener(this);
        groceryText.setOnClickListener(this);
        otherIncomeText.setOnClickListener(this);
        amountEdit.setOnClickListener(this);
        salaryText.setOnClickListener(this);
        redPacketText.setOnClickListener(this);
        partTimeText.setOnClickListener(this);
        investmentText.setOnClickListener(this);
        rewardText.setOnClickListener(this);
        otherExpenseText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        noteEdit.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * 初始化并绑定页面内所有视图引用。
     * 依赖前置条件：contentView 已设置且布局中包含对应的控件 id。
     * 副作用：为成员视图赋值并设置初始文本（如时间显示）；隐藏 again_Text 控件。
     * 失败与异常：布局缺失任一 id 将导致 ClassCastException 或 NPE。
     */
    private void initViews() {
        incomeLayout = findViewById(R.id.shouru_Lin);
        expenseLayout = findViewById(R.id.zhichu_Lin);

        closeImage = findViewById(R.id.x_Img);
        confirmImage = findViewById(R.id.yes_Img);

        expenseText = findViewById(R.id.zhichu_Text);
        incomeText = findViewById(R.id.shouru_Text);

        foodText = findViewById(R.id.chihe_Text);
        travelText = findViewById(R.id.lvyou_Text);
        housingText = findViewById(R.id.zhufang_Text);
        clothingText = findViewById(R.id.fushi_Text);
        dailyText = findViewById(R.id.riyongpin_Text);
        entertainmentText = findViewById(R.id.yule_Text);
        transportText = findViewById(R.id.jiaotong_Text);
        rechargeText = findViewById(R.id.chongzhi_Text);
        childText = findViewById(R.id.haizi_Text);
        medicalText = findViewById(R.id.yiliao_Text);
        groceryText = findViewById(R.id.maicai_Text);
        otherExpenseText = findViewById(R.id.qita_z_Text);

        amountEdit = findViewById(R.id.editNum);

        salaryText = findViewById(R.id.gongzi_Text);
        redPacketText = findViewById(R.id.hongbao_Text);
        partTimeText = findViewById(R.id.jianzhi_Text);
        investmentText = findViewById(R.id.touzi_Text);
        rewardText = findViewById(R.id.jiangjin_Text);
        otherIncomeText = findViewById(R.id.qita_s_Text);

        timeText = findViewById(R.id.time_Text);
        // Calendar.MONTH is zero-based, hence the +1 before display; only the date is shown, not
        // the time of day.
        timeText.setText("时间：" + calendar.get(Calendar.YEAR) + "年"
                + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日");

        noteEdit = findViewById(R.id.beizhu_Edit);

        saveText = findViewById(R.id.save_Text);

        TextView againText = findViewById(R.id.again_Text);
        // This screen hides the again_Text view from the shared layout.
        againText.setVisibility(View.GONE);
    }

    /**
     * 验证输入并保存记账记录。调用 AccountRepository.insert 或根据 isUpdate 调用 updateByTime。
     * 依赖前置条件：context 已初始化；amountEdit、noteEdit 和相关控件可用。
     * 副作用：写入/更新记录、弹出 Toast 提示、调用 KeyboardUtil.hideKeyboard、调用 finish() 以关闭页面。
     * 同步性：方法在调用线程执行，无异步机制。
     * 失败与异常：金额文本无法解析为数字时抛出 NumberFormatException。
     */
    private void saveRecord() {
        // Checked before parsing, because Float.parseFloat on an empty string would throw.
        if (amountEdit.getText().toString().equals("")) {
            Toast.makeText(context, "请输入金额!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (transactionType.equals("")) {
            Toast.makeText(context, "请选择收支类型!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A lone decimal point passes the empty check but cannot be parsed, so it is caught here
        // with its own message.
        if (TextUtils.equals(".", amountEdit.getText().toString())) {
            Toast.makeText(context, "您输入的格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Done only once the text checks pass, so the keyboard stays open while the user fixes an
        // empty or malformed amount.
        KeyboardUtil.hideKeyboard(amountEdit, context);

        amount = Float.parseFloat(amountEdit.getText().toString());

        // Catches any text that parses to zero, such as "0", "0.0" or "00".
        if (amount == 0) {
            Toast.makeText(context, "金额不可为零!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Expenses are stored as negative values: 12.5 becomes 12.5 - 25 = -12.5, while income
        // keeps its positive value.
        if (!isIncome) {
            amount = amount - (2 * amount);
        }

        // An empty note is replaced by a fixed placeholder so the description never ends with an
        // empty note field.
        String note = noteEdit.getText().toString().length() == 0 ? "无" : noteEdit.getText().toString();

        // Each part is zero-padded to two digits so the stamp fits the fixed-width pattern: month
        // 3 gives "03" and month 11 gives "11".
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = "" + month;
        }

        if (day < 10) {
            dayText = "0" + day;
        } else {
            dayText = "" + day;
        }

        // hour comes from HOUR_OF_DAY, 0 to 23, so hour 9 pads to "09" and matches the HH field.
        if (hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = "" + hour;
        }

        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }

        if (second < 10) {
            secondText = "0" + second;
        } else {
            secondText = "" + second;
        }

        // Example: month 3, day 7, hour 9, minute 5 and second 30 give the year followed by
        // "0307090530", fourteen digits in all.
        String dateText = year + monthText + dayText + hourText + minuteText + secondText;
        dateString = dateText;
        try {
            // SimpleDateFormat reads the stamp in its default time zone, so the same stamp maps to
            // different millis on devices in different zones.
            timeMillis = dateFormat.parse(dateText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Category and note are packed into one description string, and the millis go in as a
        // decimal string that later serves as the record's time key.
        account = new AccountModel(year, month, day, amount, "类型：" + category + "  " + "备注：" + note, "" + timeMillis);

        // The launching intent decides the mode: with isUpdate set, the record whose time key
        // equals the "time" extra is replaced; otherwise a new record is inserted.
        boolean isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        if (isUpdate) {
            String time = getIntent().getStringExtra("time");
            AccountRepository.getInstance(context).updateByTime(account, time);
            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
        } else {
            AccountRepository.getInstance(context).insert(account);
            Toast.makeText(context, "记账成功", Toast.LENGTH_SHORT).show();
        }

        // The shared flag is raised only after a successful write and just before the screen
        // closes.
        App.dataChanged = true;
        finish();
    }

    /**
     * 重置所有收入分类文本和背景为默认样式。
     * 无前置条件；副作用：修改多个 TextView 的背景与颜色。
     */
    private void resetIncomeStyles() {
        salaryText.setBackgroundResource(R.drawable.fenlei1);
        redPacketText.setBackgroundResource(R.drawable.fenlei1);
        partTimeText.setBackgroundResource(R.drawable.fenlei1);
        investmentText.setBackgroundResource(R.drawable.fenlei1);
        rewardText.setBackgroundResource(R.drawable.fenlei1);
        otherIncomeText.setBackgroundResource(R.drawable.fenlei1);
        salaryText.setTextColor(Color.parseColor("#b7b7b7"));
        redPacketText.setTextColor(Color.parseColor("#b7b7b7"));
        partTimeText.setTextColor(Color.parseColor("#b7b7b7"));
        investmentText.setTextColor(Color.parseColor("#b7b7b7"));
        rewardText.setTextColor(Color.parseColor("#b7b7b7"));
        otherIncomeText.setTextColor(Color.parseColor("#b7b7b7"));
    }

    /**
     * 重置所有支出分类文本和背景为默认样式。
     * 无前置条件；副作用：修改多个 TextView 的背景与颜色。
     */
    private void resetExpenseStyles() {
        foodText.setBackgroundResource(R.drawable.fenlei1);
        travelText.setBackgroundResource(R.drawable.fenlei1);
        housingText.setBackgroundResource(R.drawable.fenlei1);
        clothingText.setBackgroundResource(R.drawable.fenlei1);
        dailyText.setBackgroundResource(R.drawable.fenlei1);
        entertainmentText.setBackgroundResource(R.drawable.fenlei1);
        transportText.setBackgroundResource(R.drawable.fenlei1);
        rechargeText.setBackgroundResource(R.drawable.fenlei1);
        childText.setBackgroundResource(R.drawable.fenlei1);
        medicalText.setBackgroundResource(R.drawable.fenlei1);
        groceryText.setBackgroundResource(R.drawable.fenlei1);
        otherExpenseText.setBackgroundResource(R.drawable.fenlei1);
        foodText.setTextColor(Color.parseColor("#b7b7b7"));
        travelText.setTextColor(Color.parseColor("#b7b7b7"));
        housingText.setTextColor(Color.parseColor("#b7b7b7"));
        clothingText.setTextColor(Color.parseColor("#b7b7b7"));
        dailyText.setTextColor(Color.parseColor("#b7b7b7"));
        entertainmentText.setTextColor(Color.parseColor("#b7b7b7"));
        transportText.setTextColor(Color.parseColor("#b7b7b7"));
        rechargeText.setTextColor(Color.parseColor("#b7b7b7"));
        childText.setTextColor(Color.parseColor("#b7b7b7"));
        medicalText.setTextColor(Color.parseColor("#b7b7b7"));
        groceryText.setTextColor(Color.parseColor("#b7b7b7"));
        otherExpenseText.setTextColor(Color.parseColor("#b7b7b7"));
    }

    /**
     * 处理当前 Activity 中各控件的点击事件。
     * 依赖前置条件：对应控件已通过 bindClickListeners 绑定。
     * 副作用：切换收入/支出布局、修改分类选择状态、弹出日期选择器、保存或关闭页面。
     * 未匹配的 id 不做处理。
     *
     * @param view 被点击的视图实例
     */
    @Override
    public void onClick(View view) {
        // Unmatched ids, such as the amount and note fields, fall through with no action.
        switch (view.getId()) {
            // Every category case follows the same steps: reset its own group, store the label,
            // then give the clicked view the selected background and accent colour.
            case R.id.chihe_Text:
                resetExpenseStyles();
                category = "吃喝";
                foodText.setBackgroundResource(R.drawable.fenlei);
                foodText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.chongzhi_Text:
                resetExpenseStyles();
                category = "充值";
                rechargeText.setBackgroundResource(R.drawable.fenlei);
                rechargeText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.fushi_Text:
                resetExpenseStyles();
                category = "服饰";
                clothingText.setBackgroundResource(R.drawable.fenlei);
                clothingText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            // Income categories reset only the income group, so the hidden expense group keeps its
            // last styling until the expense tab is chosen again.
            case R.id.gongzi_Text:
                resetIncomeStyles();
                category = "工资";
                salaryText.setBackgroundResource(R.drawable.fenlei);
                salaryText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.haizi_Text:
                resetExpenseStyles();
                category = "孩子";
                childText.setBackgroundResource(R.drawable.fenlei);
                childText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.hongbao_Text:
                resetIncomeStyles();
                category = "红包";
                redPacketText.setBackgroundResource(R.drawable.fenlei);
                redPacketText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.jiangjin_Text:
                resetIncomeStyles();
                category = "奖金";
                rewardText.setBackgroundResource(R.drawable.fenlei);
                rewardText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.jianzhi_Text:
                resetIncomeStyles();
                category = "兼职";
                partTimeText.setBackgroundResource(R.drawable.fenlei);
                partTimeText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.jiaotong_Text:
                resetExpenseStyles();
                category = "交通";
                transportText.setBackgroundResource(R.drawable.fenlei);
                transportText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.lvyou_Text:
                resetExpenseStyles();
                category = "旅游";
                travelText.setBackgroundResource(R.drawable.fenlei);
                travelText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.maicai_Text:
                resetExpenseStyles();
                category = "买菜";
                groceryText.setBackgroundResource(R.drawable.fenlei);
                groceryText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.qita_s_Text:
                resetIncomeStyles();
                category = "其他收入";
                otherIncomeText.setBackgroundResource(R.drawable.fenlei);
                otherIncomeText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.qita_z_Text:
                resetExpenseStyles();
                category = "其他支出";
                otherExpenseText.setBackgroundResource(R.drawable.fenlei);
                otherExpenseText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.riyongpin_Text:
                resetExpenseStyles();
                category = "日用品";
                dailyText.setBackgroundResource(R.drawable.fenlei);
                dailyText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            // Switching to income also resets the category to salary and highlights it, so a save
            // never carries an expense category with a positive amount.
            case R.id.shouru_Text:
                isIncome = true;
                transactionType = "收入";
                category = "工资";
                incomeLayout.setVisibility(View.VISIBLE);
                expenseLayout.setVisibility(View.GONE);
                // The two indicator views under the tabs trade visibility; INVISIBLE rather than
                // GONE keeps the tab layout from shifting.
                findViewById(R.id.shouru_view).setVisibility(View.VISIBLE);
                findViewById(R.id.zhichu_view).setVisibility(View.INVISIBLE);
                resetIncomeStyles();
                salaryText.setBackgroundResource(R.drawable.fenlei);
                salaryText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.time_Text:
                // These locals shadow the fields of the same names, so the dialog always opens on
                // today's date, not on a date picked earlier.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        JiyibiActivity.this.year = year;
                        // DatePicker reports a zero-based month; one is added to keep the field
                        // 1-based for display and for the MM part of the stamp.
                        JiyibiActivity.this.month = month + 1;
                        JiyibiActivity.this.day = day;
                        // Updates the label in the same format initViews uses.
                        getTimeText(JiyibiActivity.this).setText("时间：" + JiyibiActivity.this.year + "年"
                                + JiyibiActivity.this.month + "月" + JiyibiActivity.this.day + "日");
                    }
                }, year, month, day);
                dateDialog.show();
                break;
            case R.id.touzi_Text:
                resetIncomeStyles();
                category = "投资";
                investmentText.setBackgroundResource(R.drawable.fenlei);
                investmentText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            // Closes without saving and without setting App.dataChanged.
            case R.id.x_Img:
                finish();
                break;
            case R.id.yiliao_Text:
                resetExpenseStyles();
                category = "医疗";
                medicalText.setBackgroundResource(R.drawable.fenlei);
                medicalText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.yule_Text:
                resetExpenseStyles();
                category = "娱乐";
                entertainmentText.setBackgroundResource(R.drawable.fenlei);
                entertainmentText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            // Mirrors the income tab: it restores the expense defaults, switches the panels and
            // indicators, and reselects the first expense category.
            case R.id.zhichu_Text:
                isIncome = false;
                transactionType = "支出";
                category = "吃喝";
                expenseLayout.setVisibility(View.VISIBLE);
                incomeLayout.setVisibility(View.GONE);
                findViewById(R.id.shouru_view).setVisibility(View.INVISIBLE);
                findViewById(R.id.zhichu_view).setVisibility(View.VISIBLE);
                resetExpenseStyles();
                foodText.setBackgroundResource(R.drawable.fenlei);
                foodText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            case R.id.zhufang_Text:
                resetExpenseStyles();
                category = "住房";
                housingText.setBackgroundResource(R.drawable.fenlei);
                housingText.setTextColor(Color.parseColor("#ff2f65"));
                break;
            // The confirm icon and the save text both run the same save path.
            case R.id.yes_Img:
            case R.id.save_Text:
                saveRecord();
                break;
        }
    }

    /**
     * 页面创建回调：设置内容视图并初始化数据、视图与默认状态。
     * 副作用：填充布局、初始化成员变量与控件、设置默认选中分类（吃喝）并触发样式重置。
     * 失败与异常：若布局资源缺失或控件 id 不匹配，将导致运行时异常。
     *
     * @param bundle 实例状态包对象，可能为 null
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_jiyibi);
        // Kept in a field because the Toasts, the repository and the date dialog all need a
        // Context.
        context = this;
        // Has to run before initViews, which reads this calendar to fill the initial time label.
        calendar = Calendar.getInstance();
        initViews();
        // Listeners are bound after initViews, as every target view has to be looked up first.
        bindClickListeners();
        // Default date and time for a record saved without picking a date; the month gets +1 so it
        // is 1-based like the picker path.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // The initial highlight matches the default expense state, where isIncome is false and the
        // category is food.
        resetExpenseStyles();
        category = "吃喝";
        foodText.setBackgroundResource(R.drawable.fenlei);
        foodText.setTextColor(Color.parseColor("#ff2f65"));
    }
}
