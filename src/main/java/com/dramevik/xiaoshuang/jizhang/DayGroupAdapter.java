/*
 * Shows account entries as rows grouped by calendar day: the first row of each day reveals a date
 * header carrying that day's income and expense totals, and later rows of the same day hide it.
 * isFirstOfDay compares a row's year, month and day with the row above. bindDayTotals walks
 * forward from a header row and uses the same check to find where the day ends. Grouping therefore
 * depends on the entries of one day sitting next to each other in the list.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class DayGroupAdapter extends BaseAdapter {
    private final Context context; // 上下文
    private final ArrayList<AccountModel> items; // 列表项
    private int selectedPosition; // 选中的位置
    private final DecimalFormat moneyFormat; // 金额格式化
    private final SimpleDateFormat dateFormat; // 时间格式化

    /**
     * 构造方法
     */
    public DayGroupAdapter(Context context, ArrayList<AccountModel> items) {
        selectedPosition = -1; // 初始无选中项
        moneyFormat = new DecimalFormat("0.00"); // 初始化金额格式化
        this.context = context;
        this.items = items;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US); // 初始化日期格式化
    }

    /**
     * 判断是否是当天的第一条记录
     *
     * @param position 条目位置
     * @return 是否是当天的第一条记录
     */
    private boolean isFirstOfDay(int position) {
        // Position 0 has no row above it, so it always starts a group.
        if (position == 0) {
            return true; // 第一条记录显示日期
        }

        // Comparing all three fields keeps the same day number in different months apart, e.g.
        // 3月5日 after 4月5日 still starts a new group.
        int currentDay = items.get(position).getDay();
        int prevDay = items.get(position - 1).getDay();
        int currentMonth = items.get(position).getMonth();
        int prevMonth = items.get(position - 1).getMonth();
        int currentYear = items.get(position).getYear();
        int prevYear = items.get(position - 1).getYear();

        // 如果当前日期与上一个不同，显示日期
        return currentDay != prevDay || currentMonth != prevMonth || currentYear != prevYear;
    }

    /**
     * 绑定当天的总收入和总支出
     *
     * @param view     当前条目视图
     * @param position 条目位置
     */
    private void bindDayTotals(View view, int position) {
        // Sums from the header row forward; e.g. rows [day 5 +100, day 5 -30, day 4 -20] at
        // position 0 give income 100 and expense -30, and the loop stops at index 2 because
        // isFirstOfDay(2) is true.
        float totalExpense = 0.0F; // 当天总支出
        float totalIncome = 0.0F; // 当天总收入

        // 遍历当天的所有记录，计算总收入和总支出
        while (position < items.size()) {
            AccountModel item = items.get(position);
            float amount = item.getNum();
            if (amount > 0.0F) {
                totalIncome += amount; // 收入
            } else {
                // Zero lands here but adds nothing, so this total holds a sum of non-positive
                // amounts.
                totalExpense += amount; // 支出
            }
            position++;

            // 如果遇到下一天的记录，停止累加
            if (position >= items.size() || isFirstOfDay(position)) {
                break;
            }
        }

        // 设置总收入和总支出
        TextView textShouru = (TextView) view.findViewById(R.id.day_shouru); // 收入文本框
        TextView textZhichu = (TextView) view.findViewById(R.id.day_zhichu); // 支出文本框
        textShouru.setText("收入:" + moneyFormat.format(totalIncome));
        // Expenses were summed as negatives, so abs turns -30 into 支出:30.00.
        textZhichu.setText("支出:" + moneyFormat.format(Math.abs(totalExpense)));
    }

    /**
     * 获取列表项数量
     *
     * @return 列表项数量
     */
    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * 获取指定位置的列表项
     *
     * @param position 列表项位置
     * @return 列表项数据
     */
    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * 获取列表项ID
     *
     * @param position 列表项位置
     * @return 列表项ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取列表项视图
     *
     * @param position    列表项位置
     * @param convertView 复用的视图
     * @param parent      父视图
     * @return 列表项视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder; // 视图缓存对象

        // Inflate the row and cache its children in a holder on first use; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            // 如果没有缓存视图，加载布局
            convertView = View.inflate(context, R.layout.item_account1, null);
            holder = new DayViewHolder();

            // 初始化视图控件
            holder.amountText = (TextView) convertView.findViewById(R.id.item_account_currentnum); // 金额文本框
            holder.categoryText = (TextView) convertView.findViewById(R.id.item_account_date); // 类别文本框
            holder.noteText = (TextView) convertView.findViewById(R.id.item_account_title); // 备注文本框
            holder.iconImage = (ImageView) convertView.findViewById(R.id.shouru_img); // 图标
            holder.dayLabel = (TextView) convertView.findViewById(R.id.num_Text); // 日期标签

            convertView.setTag(holder); // 缓存视图对象
        } else {
            // 如果有缓存视图，直接使用
            holder = (DayViewHolder) convertView.getTag();
        }

        // 绑定数据
        AccountModel item = items.get(position);
        // Above zero counts as income, with a plus sign and the income icon; anything else gets
        // the expense icon.
        if (item.getNum() > 0.0F) {
            // 收入
            holder.amountText.setText("+" + moneyFormat.format(item.getNum()));
            holder.amountText.setTextColor(-15160009);
            holder.iconImage.setImageResource(R.drawable.shouru_s);
        } else {
            // 支出
            holder.amountText.setText("" + moneyFormat.format(item.getNum()));
            holder.amountText.setTextColor(-5110238);
            holder.iconImage.setImageResource(R.drawable.zhichu_s);
        }

        // 设置类型
        holder.categoryText.setText(item.getType().substring(3, item.getType().indexOf("备注")));

        // 处理备注
        if (item.getType().substring(item.getType().indexOf("备注")).substring(3).equals("无")) {
            holder.noteText.setVisibility(View.GONE); // 隐藏备注
        } else {
            holder.noteText.setVisibility(View.VISIBLE);
        }
        holder.noteText.setText(item.getType().substring(item.getType().indexOf("备注")).substring(3));

        // 设置日期标签
        holder.dayLabel.setText(item.getMonth() + "月" + item.getDay() + "日");

        // 如果是当天的第一条记录，显示日期和总收入支出
        if (isFirstOfDay(position)) {
            convertView.findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
            bindDayTotals(convertView, position);
        } else {
            convertView.findViewById(R.id.date_layout).setVisibility(View.GONE);
        }

        return convertView; // 返回列表项视图
    }

    /**
     * 视图缓存对象，用于优化列表项视图的加载。
     */
    public class DayViewHolder {
        public TextView amountText; // 金额文本
        public TextView categoryText; // 类别文本
        public TextView noteText; // 备注文本
        public ImageView iconImage; // 图标图片
        public TextView dayLabel; // 日期标签
    }
}
