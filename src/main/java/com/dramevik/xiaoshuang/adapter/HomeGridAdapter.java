package com.dramevik.xiaoshuang.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.DateOGrid;
import com.dramevik.xiaoshuang.bean.MenstruationTime;

import java.util.List;

/**
 * The cells of one calendar month. A cell's colour tells its state (-1 blank, 0 period, 1 fertile
 * window, 2 safe, 3 ovulation day); today is bold, the selected cell is framed, and a day with a
 * love record shows a heart: red when a record had no protection, else green. The period list is
 * taken as callers hand it; the states already come with the cells.
 */
public class HomeGridAdapter extends BaseAdapter {
    private static final int[] STATE_COLORS = {R.color.home_state_period, R.color.home_state_fertile,
            R.color.home_state_safe, R.color.home_state_ovulation};

    private final Context context;
    private final List<DateOGrid> dates;
    private final List<String> greenTimes;
    private final List<String> redTimes;
    private int selection = -1;

    public HomeGridAdapter(Context context, List<DateOGrid> dates, List<String> greenTimes, List<String> redTimes,
                           List<MenstruationTime> menstruationTimes) {
        this.context = context;
        this.dates = dates;
        this.greenTimes = greenTimes;
        this.redTimes = redTimes;
    }

    public void setSeclection(int position) {
        selection = position;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_item_day, parent, false);
        }
        DateOGrid grid = dates.get(position);
        TextView dayText = (TextView) convertView.findViewById(R.id.home_day_text);
        TextView heartText = (TextView) convertView.findViewById(R.id.home_day_heart);
        dayText.setText(grid.getTitle());
        dayText.setTypeface(null, grid.isToday() ? Typeface.BOLD : Typeface.NORMAL);
        int state = grid.getState();
        convertView.setBackgroundResource(state >= 0 && state < STATE_COLORS.length ? STATE_COLORS[state] : R.color.home_state_blank);
        convertView.findViewById(R.id.home_day_selected).setVisibility(position == selection && state != -1 ? View.VISIBLE : View.INVISIBLE);

        String date = grid.getLocalDate().toString("yyyy-MM-dd");
        heartText.setVisibility(View.GONE);
        if (state != -1 && redTimes.contains(date)) {
            heartText.setVisibility(View.VISIBLE);
            heartText.setTextColor(context.getResources().getColor(R.color.home_heart_red));
        } else if (state != -1 && greenTimes.contains(date)) {
            heartText.setVisibility(View.VISIBLE);
            heartText.setTextColor(context.getResources().getColor(R.color.home_heart_green));
        }
        return convertView;
    }
}
