/*
 * Binds MenstruationTime records to item_analysis rows showing the month, the length of the
 * period, the days until the next one, and the start and end dates. The start date is parsed with
 * Joda LocalDate, and the end date comes from HomeMainView.shiftDate with an offset derived from
 * the record's cycle.
 */
package com.dramevik.xiaoshuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.fragment.HomeMainView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class AnalysisAdapter extends BaseAdapter {
	
	public AnalysisAdapter(List<MenstruationTime> analyList, Context context){
		this.mContext=context;
		this.analyList=analyList;
	}
	private Context mContext;
	private List<MenstruationTime> analyList;
	
	/**
	 * A null list gives a new empty list each time, and that list is not stored in the adapter.
	 */
	public List<MenstruationTime> getAnalyList(){
		if (analyList == null){
			return new ArrayList<MenstruationTime>();
		}
		return analyList;
	}

	@Override
	public int getCount() {
		// Unlike getAnalyList, this reads the field directly.
		return analyList.size();
	}

	@Override
	public Object getItem(int position) {
		return analyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		View view = null;
		if(convertView==null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_analysis, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();//复用已有view的holder
		}
		MenstruationTime menstruationTime = analyList.get(position);
		// The stored start time must be a value that the LocalDate constructor can parse.
		LocalDate startDate = new LocalDate(menstruationTime.getStartTime());//经期开始时间
		// getMonthOfYear returns 1 to 12, so the label reads, for example, "3月".
		holder.tv_analy_month.setText(startDate.getMonthOfYear()+"月");//月份
		holder.tv_analy_cycle.setText("本次月经持续天数"+menstruationTime.getCycle()+"天");
		holder.tv_analy_count.setText("距离下次月经周期"+menstruationTime.getMenCount()+"天");
		// The offset is cycle minus one, so the start day counts as day one: a cycle of 5 gives an
		// offset of 4.
		String endTime = HomeMainView.shiftDate(menstruationTime.getStartTime(), menstruationTime.getCycle()-1, true);
		LocalDate endDate = new LocalDate(endTime);
		holder.tv_analy_startTime.setText("开始时间 "+startDate.getMonthOfYear()+"月"+startDate.getDayOfMonth()+"日");
		holder.tv_analy_endTime.setText("结束时间 "+endDate.getMonthOfYear()+"月"+endDate.getDayOfMonth()+"日");
		return view;
	}

	public static class ViewHolder {
		private TextView tv_analy_startTime,tv_analy_endTime,tv_analy_count,tv_analy_cycle,tv_analy_month;
		public ViewHolder(View view) {
			this.tv_analy_startTime = (TextView) view.findViewById(R.id.tv_analy_startTime);
			this.tv_analy_endTime = (TextView) view.findViewById(R.id.tv_analy_endTime);
			this.tv_analy_count = (TextView) view.findViewById(R.id.tv_analy_count);
			this.tv_analy_cycle = (TextView) view.findViewById(R.id.tv_analy_cycle);
			this.tv_analy_month = (TextView) view.findViewById(R.id.tv_analy_month);
		}
	}
}
