package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.processPM.CrmProcessMessage;

import java.util.List;

/**
 * The payback reminders of an order. Delete cancels that reminder time of the order (sub-command
 * 66, laid out like the add request 65: company in value1, order in value36, time in value34).
 */
public class PaybackRemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Integer> times;
    private final BaseActivity activity;
    private CRMOrderItemData order;

    public PaybackRemindAdapter(List<Integer> times, BaseActivity activity) {
        this.times = times;
        this.activity = activity;
    }

    public void setOrder(CRMOrderItemData order) {
        this.order = order;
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
                CrmProcessMessage cmd = CrmProcessMessage.create(66);
                cmd.setValue1(order.getCompanyID());
                cmd.setValue36(order.getBusinessID());
                cmd.setValue34(time);
                activity.addTask(cmd);
            }
        });
    }
}
