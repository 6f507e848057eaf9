/*
 * Adapts a POI search result to a ListView of location rows. Each row shows the item's text, a
 * formatted address and a selection marker. Counts and items come from the result's main list. The
 * activity is supplied after construction through setActivity and must be set before the first
 * getView, which inflates through it.
 */
package com.selnotec.main.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.PoiSearchResult;

public class ShareLocationAdapter extends BaseAdapter {

    private BaseActivity activity;
    private PoiSearchResult data;
    /**
     * Null until assigned; when set, it is told of each data change.
     */
    private OnDataChangedListener listener = null;

    public ShareLocationAdapter(PoiSearchResult data) {
        this.data = data;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener runs before the base adapter notifies its registered observers.
     */
    @Override
    public void notifyDataSetChanged() {

        if (listener != null) {
            listener.onChanged();
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.getResultCount();
    }

    @Override
    public Object getItem(int position) {
        return data.getResult(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        ShareLocationViewHolder holder;
        // View recycling: a new row stores its holder in the view tag, and a recycled row reads it
        // back.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_share_location, null);
            holder = new ShareLocationViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (ShareLocationViewHolder) view.getTag();
        }

        holder.bind(data.getResult(position));

        // The marker is visible when pageIndex equals position plus pageSize; with pageSize 20 and
        // pageIndex 23, only position 3 shows it.
        holder.setSelected(data.getPageIndex() == (position + data.getPageSize()));

        return view;
    }

    /**
     * The position is the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    class ShareLocationViewHolder {

        ImageView selectedIcon;
        TextView addressText;
        TextView addDesText;

        ShareLocationViewHolder(View view) {

            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            addressText = (TextView) view.findViewById(R.id.txt_address);
            addDesText = (TextView) view.findViewById(R.id.txt_add_des);
        }

        void setSelected(boolean selected) {

            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        void bind(PoiItem item) {

            // The first line uses the item's toString; the second comes from
            // PoiSearchResult.formatAddress.
            addressText.setText(item.toString());
            addDesText.setText(PoiSearchResult.formatAddress(item));
        }
    }
}
