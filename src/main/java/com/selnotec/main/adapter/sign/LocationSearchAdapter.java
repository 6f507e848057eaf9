/*
 * Feeds a RecyclerView with the "more" part of a PoiSearchResult, each row showing the POI text
 * and its formatted address. Row views come from inflateItemView and holders from
 * createViewHolder, the two hooks this adapter supplies to its base class, and onBindViewHolder
 * fills them.
 */
package com.selnotec.main.adapter.sign;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.viewData.PoiSearchResult;

public class LocationSearchAdapter extends ItemClickRecyclerAdapter {

    private LayoutInflater inflater = null;
    private PoiSearchResult data = null;

    public LocationSearchAdapter(BaseActivity activity, PoiSearchResult data) {
        this.inflater = activity.getLayoutInflater();
        this.data = data;
    }

    /**
     * After this the adapter must not be asked to count or bind rows, because getItemCount and
     * onBindViewHolder read data without a null check.
     */
    public void clear() {
        inflater = null;
        data = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        // With no parent given, the layout's root layout parameters are not resolved against a
        // parent here.
        return inflater.inflate(R.layout.list_item_sign_location_search, null);
    }

    @Override
    public int getItemCount() {
        // Count and bound items both come from the "more" results, so position pos shows
        // getMoreResult(pos) for pos from 0 to getMoreCount() - 1.
        return data.getMoreCount();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new LocationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        super.onBindViewHolder(holder, pos);
        ((LocationHolder) holder).bind(data.getMoreResult(pos));
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    class LocationHolder extends RecyclerView.ViewHolder {
        TextView addressText;
        TextView addDescText;

        LocationHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.txt_address);
            addDescText = (TextView) itemView.findViewById(R.id.txt_add_des);
        }

        void bind(PoiItem item) {
            addressText.setText(item.toString());
            addDescText.setText(PoiSearchResult.formatAddress(item));
        }
    }

}
