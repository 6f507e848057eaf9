/*
 * Shows job titles from a HashList of Integer keys to names, with a check icon on the row whose
 * key equals selectedPosition. Rows are inflated against the parent, wrapped in JobViewHolder and
 * bound by position through bindPosition. setSelectedPosition only stores the value, so rows
 * change on their next bind. release clears the inflater and items and resets the selection.
 */
package com.selnotec.main.adapter.enterprise;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;

public class JobSelectAdapter extends ItemClickRecyclerAdapter {

    private LayoutInflater inflater;
    private HashList<Integer, String> items;

    /**
     * Compared with each item's key, not its row index. The default 0 marks the row whose key is
     * 0.
     */
    private int selectedPosition = 0;

    public JobSelectAdapter(BaseActivity activity, HashList<Integer, String> items) {
        inflater = activity.getLayoutInflater();
        this.items = items;
    }

    public void release() {
        inflater = null;
        items = null;
        selectedPosition = 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        JobViewHolder viewHolder = (JobViewHolder)holder;
        viewHolder.bindPosition(position);

    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the item layout's own params, and
        // RecyclerView attaches the view later.
        return inflater.inflate(R.layout.item_job, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new JobViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class JobViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        ImageView selectedIcon;

        JobViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView)itemView.findViewById(R.id.tv_content);
            selectedIcon = (ImageView)itemView.findViewById(R.id.iv_is_selected);
        }

        void bindPosition(int position) {
            String v = items.getAt(position);
            // A null or empty name leaves the text a recycled row showed before.
            if (!TextUtils.isEmpty(v))
                contentText.setText(v);

            // With keys 3, 5, 8 and selectedPosition 5, only the second row shows the icon.
            // INVISIBLE keeps the icon's space on the other rows.
            selectedIcon.setVisibility(items.keyAt(position) == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
