package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.TimeUtil;

import java.util.List;

/**
 * The deal reminders of a customer, one row per reminder time with a delete button that hands the
 * time to the listener.
 */
public class RemindTimeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRemindDeleteListener {
        void onDelete(int time);
    }

    private final List<Integer> times;
    private OnRemindDeleteListener listener;

    public RemindTimeListAdapter(List<Integer> times) {
        this.times = times;
    }

    public void setItemClickListener(OnRemindDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_remind_time, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int time = times.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tvRemindTime)).setText(TimeUtil.formatSeconds(time, "yyyy-MM-dd HH:mm"));
        holder.itemView.findViewById(R.id.tvRemindDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(time);
                }
            }
        });
    }
}
