package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import android.util.SparseArray;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.ProductData;

/**
 * Product rows of the product pick list; the value column shows a chosen count.
 */
public class ProductListAdapter extends ItemClickRecyclerAdapter {
    private final SparseArray<ProductData> products;

    public ProductListAdapter(BaseActivity activity, SparseArray<ProductData> products) {
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ProductData item = products.valueAt(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvRowTitle)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvRowSubtitle)).setText("");
        ((TextView) row.findViewById(R.id.tvRowValue)).setText(item.getCount() > 0 ? String.valueOf(item.getCount()) : "");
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
