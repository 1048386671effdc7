/*
 * Binds AiaiModel records to item_aiai rows that show the measure, time and remark, and reports a
 * tap on a row's edit button to the OnAiaiListen given by the caller. A null list is replaced with
 * an empty one, so the adapter then reports zero rows.
 */
package com.dramevik.xiaoshuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.AiaiModel;

import java.util.ArrayList;
import java.util.List;

public class AiaiAdapter extends BaseAdapter {

    private final OnAiaiListen onAiaiListen;
    /**
     * The caller's list is kept, not copied, so outside changes show up once the adapter is told
     * to redraw.
     */
    private List<AiaiModel> datas;
    private final Context context;

    public AiaiAdapter(final Context context, final List<AiaiModel> datas, final OnAiaiListen onAiaiListen) {
        this.context = context;
        this.datas = datas;
        this.onAiaiListen = onAiaiListen;

        if (this.datas == null)
            this.datas = new ArrayList<>();
    }

    /**
     * Receives the model of the row whose edit button was tapped.
     */
    public interface OnAiaiListen {
        void upData(AiaiModel aiaiModel);
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so an id follows the row's place in the list rather than
        // a record.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView = convertView;

        // New views get a ViewHolder stored as their tag, and recycled views reuse it, which
        // avoids repeating findViewById calls.
        if (itemView == null) {
            //创建一个新的view
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_aiai, null);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            //复用已有view的holder
            viewHolder = (ViewHolder) itemView.getTag();
        }
        final AiaiModel aiaiModel = this.datas.get(position);

        viewHolder.tv_cuoshi.setText(aiaiModel.getCuoshi());
        viewHolder.tv_time.setText(aiaiModel.getTime());
        viewHolder.tv_remark.setText(aiaiModel.getRemark());

        // The listener is set again on every bind so a recycled view reports the model now at its
        // position; with a null callback the tap is ignored.
        viewHolder.ib_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AiaiAdapter.this.onAiaiListen != null) {
                    AiaiAdapter.this.onAiaiListen.upData(aiaiModel);
                }
            }
        });
        return itemView;
    }

    public class ViewHolder {
        private final TextView tv_time;
        private final TextView tv_cuoshi;
        private final TextView tv_remark;
        private final ImageButton ib_edit;

        public ViewHolder(final View view) {
            this.tv_time = view.findViewById(R.id.tv_time);
            this.tv_cuoshi = view.findViewById(R.id.tv_cuoshi);
            this.tv_remark = view.findViewById(R.id.tv_remark);
            this.ib_edit = view.findViewById(R.id.ib_edit);
        }
    }
}
