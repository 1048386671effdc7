/*
 * Binds a list of account entries to rows that show a signed amount, a formatted timestamp and a
 * two-line type and note title, with a delete menu shown on the selected row alone. The adapter
 * keeps the list reference the caller passed in, so removing a row here also changes the caller's
 * list. The delete handler pairs that removal with a repository delete keyed by the entry's time
 * string, then refreshes the list.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AccountMenuAdapter extends BaseAdapter {
    private Context context; // 上下文
    private ArrayList<AccountModel> items; // 列表项集合
    /**
     * Index of the row whose menu is visible; -1 matches no row, so every menu is hidden.
     */
    private int selectedPosition; // 选中的位置
    public DecimalFormat moneyFormat; // 金额格式化
    private SimpleDateFormat dateFormat; // 日期格式化

    /**
     * 构造方法
     */
    public AccountMenuAdapter(Context context, ArrayList<AccountModel> items) {
        this.selectedPosition = -1; // 初始无选中项
        this.moneyFormat = new DecimalFormat("0.00"); // 初始化金额格式化
        this.context = context;
        this.items = items;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US); // 初始化日期格式化
    }

    /**
     * 获取储存的条目集合
     *
     * @param adapter 适配器实例
     * @return 列表项集合
     */
    public static ArrayList getItems(AccountMenuAdapter adapter) {
        // Returns the live list, not a copy, so a caller that removes from it changes what this
        // adapter shows.
        return adapter.items;
    }

    /**
     * 获取上下文对象
     *
     * @param adapter 适配器实例
     * @return 上下文对象
     */
    public static Context getContext(AccountMenuAdapter adapter) {
        return adapter.context;
    }

    /**
     * 设置选中的位置
     *
     * @param adapter  适配器实例
     * @param position 选中的位置
     * @return 选中的位置
     */
    public static int setSelectedPosition(AccountMenuAdapter adapter, int position) {
        adapter.selectedPosition = position;
        return position;
    }

    /**
     * 获取列表项数量
     *
     * @return 列表项数量
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取指定位置的列表项
     *
     * @param position 列表项位置
     * @return 列表项数据
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder; // 视图缓存对象

        // A null convertView means a fresh row: inflate it and cache its child views in a holder
        // tag. A recycled row reuses that holder, which is why every field below is set again on
        // each bind.
        if (convertView == null) {
            // 如果没有缓存视图，加载布局
            convertView = View.inflate(this.context, R.layout.item_account, null);
            holder = new ItemViewHolder();

            // 初始化视图控件
            holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_menu); // 菜单布局
            holder.amountText = (TextView) convertView.findViewById(R.id.item_account_currentnum); // 金额文本框
            holder.dateText = (TextView) convertView.findViewById(R.id.item_account_date); // 日期文本框
            holder.titleText = (TextView) convertView.findViewById(R.id.item_account_title); // 标题文本框
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_item_delete); // 删除按钮
            holder.iconImage = (ImageView) convertView.findViewById(R.id.shouru_img); // 图标
            convertView.setTag(holder); // 缓存视图对象
        } else {
            // 如果有缓存视图，直接使用
            holder = (ItemViewHolder) convertView.getTag();
        }

        // 绑定数据
        AccountModel item = this.items.get(position);
        // Positive amounts are income and get an explicit plus sign; zero and negatives take the
        // expense branch, where DecimalFormat already prints the minus, e.g. -12.5 shows as -12.50
        // and 0 as 0.00.
        if (item.getNum() > 0.0F) {
            // 收入
            holder.amountText.setText("+" + this.moneyFormat.format(item.getNum()));
            holder.amountText.setTextColor(-15160009);
            holder.iconImage.setImageResource(R.drawable.shouru_s);
        } else {
            // 支出
            holder.amountText.setText("" + this.moneyFormat.format(item.getNum()));
            holder.amountText.setTextColor(-5110238);
            holder.iconImage.setImageResource(R.drawable.zhichu_s);
        }
        // The time string holds epoch milliseconds, parsed to a Date for display.
        holder.dateText.setText("" + this.dateFormat.format(new Date(Long.parseLong(item.getTime()))));
        // The type text is split at 备注 and both labels are stripped, so 类型：吃喝备注：午饭 becomes the two
        // lines 吃喝 and 午饭.
        String title = item.getType().substring(0, item.getType().indexOf("备注"));
        String note = item.getType().substring(item.getType().indexOf("备注"));
        title = title + "\n" + note;
        title = title.replaceAll("类型：", "");
        title = title.replaceAll("备注：", "");
        holder.titleText.setText(title);
        // A recycled row may have shown the menu before, so visibility is set in both cases.
        if (position == this.selectedPosition) {
            holder.menuLayout.setVisibility(View.VISIBLE);
        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }
        // The listener captures the bound position; after a delete the list shifts, and
        // notifyDataSetChanged rebinds the visible rows so each listener gets its new position.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 根据选中的位置获取对应记录
                AccountModel selectedItem = (AccountModel) getItems(AccountMenuAdapter.this).get(position);
                // 调用Account数据库Repository，通过AccountModel.getTime()删除记录，并通过列表删除对应的元素
                AccountRepository accountRepository = AccountRepository.getInstance(getContext(AccountMenuAdapter.this));
                // Removes stored rows whose time equals this string, then drops the row from the
                // list and clears the selection so no menu stays open.
                accountRepository.deleteByTime(selectedItem.getTime());
                getItems(AccountMenuAdapter.this).remove(position);
                setSelectedPosition(AccountMenuAdapter.this, -1);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * ItemViewHolder类，用于缓存列表项的视图控件。
     */
    public class ItemViewHolder {
        public TextView titleText; // 标题文本框
        public TextView noteText; // 备注文本框
        public TextView dateText; // 日期文本框
        public TextView amountText; // 金额文本框
        public TextView deleteText; // 删除按钮
        public LinearLayout menuLayout; // 菜单布局
        public ImageView iconImage; // 图标
    }
}
