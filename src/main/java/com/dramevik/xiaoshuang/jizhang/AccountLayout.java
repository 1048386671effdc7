package com.dramevik.xiaoshuang.jizhang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dramevik.xiaoshuang.fragment.JiZhangMainView;

import java.util.ArrayList;

/**
 * 记账页的账目列表。点一行打开 GengaiActivity 修改该条账目，长按一行显示它的删除菜单
 * (AccountMenuAdapter)。
 */
public class AccountLayout extends LinearLayout {
    private ListView listView;
    private AccountMenuAdapter adapter;
    private ArrayList<AccountModel> items;
    private OnClickListener changeListener;
    /**
     * Row count at the last refresh. A smaller list means a row was deleted from its menu.
     */
    private int shownCount;

    public AccountLayout(Context context) {
        this(context, null);
    }

    public AccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The list is shown as it is: the caller refills it and calls refresh(). The listener is told
     * (with this view) when a row was deleted from its menu, so the caller can reload its totals.
     */
    public void setData(final ArrayList<AccountModel> items, OnClickListener listener) {
        this.items = items;
        this.changeListener = listener;
        shownCount = items.size();
        adapter = new AccountMenuAdapter(getContext(), items);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (items.size() != shownCount) {
                    shownCount = items.size();
                    if (changeListener != null) {
                        changeListener.onClick(AccountLayout.this);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountModel model = items.get(position);
                Intent intent = new Intent(getContext(), GengaiActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("year", model.getYear());
                intent.putExtra("month", model.getMonth());
                intent.putExtra("day", model.getDay());
                intent.putExtra("num", model.getNum());
                intent.putExtra("type", model.getType());
                intent.putExtra("time", model.getTime());
                // The tab reloads when the edit screen closes (MainActivity.onActivityResult).
                ((Activity) getContext()).startActivityForResult(intent, JiZhangMainView.REQUEST_CODE);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AccountMenuAdapter.setSelectedPosition(adapter, position);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Shows the list again after the caller has refilled it.
     */
    public void refresh() {
        shownCount = items.size();
        adapter.notifyDataSetChanged();
    }
}
