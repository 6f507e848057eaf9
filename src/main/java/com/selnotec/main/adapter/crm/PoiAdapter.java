/*
 * Lists AMap PoiItem search results in a RecyclerView and marks one selected entry with a check
 * image. The list can be swapped with setPoiItems and the mark moved with setSelectedIndex, but
 * neither setter notifies the adapter, so rows redraw only when the caller asks. getPoi lets
 * callers map a clicked position back to its item.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.viewData.PoiSearchResult;

import java.util.List;

public class PoiAdapter extends ItemClickRecyclerAdapter {
    private List<PoiItem> poiItems;
    /**
     * Starts at 0, so the first result is marked until a caller picks another.
     */
    private int selectedIndex = 0;

    public PoiAdapter(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter for the rows to change.
     */
    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.crm_item_location, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new PoiViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.poiItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PoiViewHolder viewHolder = (PoiViewHolder) holder;
        viewHolder.bindData(position);
    }

    /**
     * Only the index changes; the old and new rows redraw when the caller notifies them.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public PoiItem getPoi(int position) {
        return this.poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PoiViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        private TextView addDesView;
        private ImageView selectedView;

        public PoiViewHolder(View item) {
            super(item);
            addressView = item.findViewById(R.id.txt_address);
            addDesView = item.findViewById(R.id.txt_add_des);
            selectedView = item.findViewById(R.id.iv_selected);
        }

        /**
         * The first line is the PoiItem's own toString text; the second is built by
         * PoiSearchResult.formatAddress. The check image shows only on the row equal to
         * selectedIndex.
         */
        public void bindData(int position) {
            PoiItem data = poiItems.get(position);
            addressView.setText(data.toString());
            addDesView.setText(PoiSearchResult.formatAddress(data));
            selectedView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }
    }
}
