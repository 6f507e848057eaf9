package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.crm.AttachListData;

/**
 * The attachments picked for an approval: file name and size, one row each.
 */
public class AttachListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AttachListData attachList;

    public AttachListAdapter(BaseActivity activity, AttachListData attachList) {
        this.attachList = attachList;
    }

    @Override
    public int getItemCount() {
        return attachList.getAttachSize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_simple_row, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachData attach = attachList.getAttachByPosition(position);
        ((TextView) holder.itemView.findViewById(R.id.tvRowTitle)).setText(attach.getDecodeFileName());
        ((TextView) holder.itemView.findViewById(R.id.tvRowValue)).setText(android.text.format.Formatter.formatShortFileSize(holder.itemView.getContext(), attach.getFileSize()));
    }
}
