/*
 * Shows a list of POI search results held in a PoiSearchResult, each row with the POI text and a
 * formatted address, and marks one row with a check icon. The marked row is the one whose index
 * equals the result's page index, so the shared PoiSearchResult decides the selection and the list
 * only draws it.
 */
package com.selnotec.main.adapter.sign;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.PoiSearchResult;

public class LocationModifyAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private PoiSearchResult data;

    public LocationModifyAdapter(BaseActivity activity, PoiSearchResult data) {
        this.inflater = activity.getLayoutInflater();
        this.data = data;
    }

    /**
     * Drops both references, after which getCount reports 0 and the list shows no rows.
     */
    public void clear() {
        inflater = null;
        data = null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getResultCount();
    }

    @Override
    public Object getItem(int pos) {
        return data.getResult(pos);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        LocationModifyHolder holder;
        // A row is inflated only when there is nothing to recycle; a recycled row carries its
        // holder in its tag, so the view lookups run once per row view.
        if (convertView == null) {
            v = inflater.inflate(R.layout.list_item_sign_location_modify, null);
            holder = new LocationModifyHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (LocationModifyHolder) v.getTag();
        }

        holder.bind(data.getResult(pos));

        // The icon is set on every bind because a recycled row may still show it from the row it
        // drew before; with page index 2, only row 2 shows it and all others are GONE.
        holder.setChecked(data.getPageIndex() == pos);

        return v;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    class LocationModifyHolder {
        ImageView checkIcon;
        TextView addressText;
        TextView addDescText;

        LocationModifyHolder(View v) {
            checkIcon = (ImageView) v.findViewById(R.id.iv_selected);
            addressText = (TextView) v.findViewById(R.id.txt_address);
            addDescText = (TextView) v.findViewById(R.id.txt_add_des);
        }

        void setChecked(boolean checked) {
            checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        void bind(PoiItem poi) {
            addressText.setText(poi.toString());
            addDescText.setText(PoiSearchResult.formatAddress(poi));
        }
    }

}
