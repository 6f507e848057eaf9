package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;

/**
 * Order rows: name, client, and returned over predicted money.
 */
public class OrderListAdapter extends ItemClickRecyclerAdapter {
    private final HashList<Integer, CRMOrderItemData> orders;

    public OrderListAdapter(BaseActivity activity, HashList<Integer, CRMOrderItemData> orders) {
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMOrderItemData item = orders.getAt(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getBusinessName());
        ((TextView) row.findViewById(R.id.tvRowSubtitle)).setText(item.getClientName());
        ((TextView) row.findViewById(R.id.tvRowValue)).setText(item.getReturnedMoney() + "/" + item.getPredictSaleNum());
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_simple_row, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
