/*
 * Binds a day's water records to rows that show the amount with an ml suffix, the creation time
 * and a delete icon. Tapping the icon hands the row's position to the listener given at
 * construction, and the caller does the removal. A caller either changes the kept list and
 * notifies, or swaps in a new list through notityChangeList.
 */
package com.dramevik.xiaoshuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.WaterML;

import java.util.List;

/**
 * One cell per water record of a day (amount and time) with a delete button. The adapter keeps
 * the list it is given, so a caller that changes that list only needs to notify.
 */
public class WaterAdapter extends BaseAdapter {

    public interface IDelOnclickLister {
        void delClick(int position);
    }

    private final Context context;
    private List<WaterML> list;
    private final IDelOnclickLister delListener;

    public WaterAdapter(Context context, List<WaterML> list, IDelOnclickLister delListener) {
        this.context = context;
        this.list = list;
        this.delListener = delListener;
    }

    /**
     * Replaces the kept list and redraws. After this the adapter no longer sees any change made to
     * the old list.
     */
    public void notityChangeList(List<WaterML> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_item_water, parent, false);
        }
        WaterML waterML = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_water_ml)).setText(waterML.getMl() + "ml");
        ((TextView) convertView.findViewById(R.id.tv_water_time)).setText(waterML.getCreateTime());
        // The listener is set again on every bind because recycled rows come back for other
        // positions. Each listener captures the position the row had when it was bound.
        convertView.findViewById(R.id.iv_water_del).setOnClickListener(v -> delListener.delClick(position));
        return convertView;
    }
}
