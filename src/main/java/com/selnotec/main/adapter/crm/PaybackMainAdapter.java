package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.objmgr.crm.PaybackListManager;

/**
 * Payback rows of the CRM payback page: the loaded list, or with search set the search results.
 */
public class PaybackMainAdapter extends ItemClickRecyclerAdapter {
    private final PaybackListManager manager;
    private final boolean search;

    public PaybackMainAdapter(PaybackListManager manager, boolean search) {
        this.manager = manager;
        this.search = search;
    }

    @Override
    public int getItemCount() {
        return search ? manager.getSearchCount() : manager.getPaybackCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMPaybackData item = search ? manager.getSearchPayback(position) : manager.getPayback(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvRowSubtitle)).setText(item.getCustomName() + "  " + TimeUtil.formatSeconds(item.getDate(), "yyyy-MM-dd"));
        ((TextView) row.findViewById(R.id.tvRowValue)).setText(item.getAmount());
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
