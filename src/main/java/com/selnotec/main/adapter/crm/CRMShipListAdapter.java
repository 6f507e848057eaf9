package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objmgr.crm.DeliveryManager;

/**
 * Delivery rows of the CRM delivery page: the loaded list, or with search set the search results.
 */
public class CRMShipListAdapter extends ItemClickRecyclerAdapter {
    private final DeliveryManager manager;
    private final boolean search;

    public CRMShipListAdapter(DeliveryManager manager, boolean search) {
        this.manager = manager;
        this.search = search;
    }

    @Override
    public int getItemCount() {
        return search ? manager.getSearchCount() : manager.getDeliveryCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMDeliveryData item = search ? manager.getSearchDelivery(position) : manager.getDelivery(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvRowSubtitle)).setText(item.getCustomName() + "  " + TimeUtil.formatSeconds(item.getDate(), "yyyy-MM-dd"));
        ((TextView) row.findViewById(R.id.tvRowValue)).setText(item.getRemark());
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
