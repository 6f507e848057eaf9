package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;

/**
 * The payback records of one order, in its detail page. While the order is open a tap edits the
 * record (create-or-edit screen, type 6).
 */
public class PaybackListAdapter extends ItemClickRecyclerAdapter {
    private final HashList<Integer, CRMPaybackData> paybacks;
    private boolean editable;
    private CRMOrderItemData order;

    public PaybackListAdapter(final BaseActivity activity, HashList<Integer, CRMPaybackData> paybacks) {
        this.paybacks = paybacks;
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!editable) {
                    return;
                }
                CRMPaybackData record = paybacks.getAt(position);
                record.setOrderData(order);
                ActivitySwitcher.switchToCRMCreateOrEdit(activity, 6, 1, record);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /** True while the order is open, so its records may be edited. */
    public void setResumed(boolean editable) {
        this.editable = editable;
    }

    public void setOrderInfo(CRMOrderItemData order, CRMCustomViewData custom) {
        this.order = order;
    }

    @Override
    public int getItemCount() {
        return paybacks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMPaybackData item = paybacks.getAt(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvRowSubtitle)).setText(TimeUtil.formatSeconds(item.getDate(), "yyyy-MM-dd"));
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
