/*
 * Adapts the extra results of a POI search, the ones reached through getMoreCount and
 * getMoreResult, to a ListView of address rows. Each row shows the item's toString text and a
 * formatted address, with holders reused through the view tag. The search result object is shared
 * with the caller, so counts follow that object's current state.
 */
package com.selnotec.main.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.PoiSearchResult;

public class SignLocationSearchAdapter  extends BaseAdapter {

    private BaseActivity activity;
    private PoiSearchResult data;

    public SignLocationSearchAdapter(BaseActivity activity, PoiSearchResult data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Sized by the "more" result set, not by getResultCount.
        return data.getMoreCount();
    }

    @Override
    public Object getItem(int position) {
        return data.getMoreResult(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        AddressViewHolder holder;
        // New rows inflate without a parent and keep their holder in the tag; recycled rows reuse
        // it.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_sign_location_search, null);
            holder = new AddressViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }

        holder.bind(data.getMoreResult(position));

        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    class AddressViewHolder {

        TextView addressText;
        TextView addDesText;

        AddressViewHolder(View view) {

            addressText = (TextView) view.findViewById(R.id.txt_address);
            addDesText = (TextView) view.findViewById(R.id.txt_add_des);
        }

        void bind(PoiItem item) {

            addressText.setText(item.toString());
            addDesText.setText(PoiSearchResult.formatAddress(item));
        }
    }
}
