/*
 * Shows the products of an order detail as a RecyclerView list, one row per entry in a SparseArray
 * of ProductData with the product name and its count.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.objects.crm.ProductData;

/**
 * 订单详情产品列表
 */
public class ProductDetailAdapter extends ItemClickRecyclerAdapter {

    /**
     * Rows are read by storage slot, not by key: row n shows products.valueAt(n), and SparseArray
     * keeps its keys in ascending order. A null array gives an empty list.
     */
    private SparseArray<ProductData> products;

    public ProductDetailAdapter(SparseArray<ProductData> products) {
        this.products = products;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter afterwards for the list to
     * redraw.
     */
    public void setProducts(SparseArray<ProductData> products) {
        this.products = products;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int position) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_item_order_detail_product, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Both getItemCount and onBindViewHolder read the current array, so their results stay
        // consistent after setProducts.
        return products == null ? 0 : products.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so it does not follow a product when the array changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ProductViewHolder) holder).bindData(position);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView sizeText;

        ProductViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tvProductName);
            sizeText = (TextView) v.findViewById(R.id.tvProductSize);
        }

        public void bindData(int position) {
            // Position 0 is the entry with the smallest key, so with keys 7 and 3 row 0 shows the
            // product stored under key 3.
            ProductData data = products.valueAt(position);
            nameText.setText(data.getName());
            // The count is converted to a String on purpose, because setText with an int would be
            // read as a string resource id.
            sizeText.setText(String.valueOf(data.getCount()));
        }

    }

}
