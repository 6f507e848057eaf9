/*
 * Shows search results from a HashList of DetailViewData as rows with an avatar and a display
 * name. The base adapter inflates through inflateItemView and wraps through createViewHolder.
 * onBindViewHolder passes the result at the position to the holder's bind. bind loads the avatar
 * through the activity and sets the display name. For an entry that is neither selected nor dirty,
 * it marks the entry dirty and queues an ObjectInfoMessage for its key on the activity.
 */
package com.selnotec.main.adapter.enterprise;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DetailViewData;

public class SearchResultAdapter extends ItemClickRecyclerAdapter {

    private LayoutInflater inflater;
    private BaseActivity activity;
    private HashList<Integer, DetailViewData> results;

    public SearchResultAdapter(BaseActivity activity, HashList<Integer, DetailViewData> results) {
        this.activity = activity;

        inflater = activity.getLayoutInflater();
        this.results = results;
    }

    @Override
    @SuppressLint("InflateParams")
    public View inflateItemView(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's XML layout attributes are not applied.
        return  inflater.inflate(R.layout.search_result_item, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new SearchResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        SearchResultViewHolder resultHolder = (SearchResultViewHolder)holder;

        resultHolder.bind(results.getAt(position));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, not stable per result.
        return position;
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        ImageView   avatar;
        TextView    nameText;

        SearchResultViewHolder(View view) {
            super(view);

            avatar = (ImageView)view.findViewById(R.id.iv_head);
            nameText = (TextView)view.findViewById(R.id.tv_name);
        }

        void bind(DetailViewData item) {

            item.loadImage(activity, avatar);

            nameText.setText(item.getDisplayNameOrDefault());

            // A selected or already dirty entry queues nothing.
            if (!item.isSelected() && !item.isDirty()) {

                // Marked before the request is queued, so the isDirty check on a later bind of the
                // same entry comes after the flag is set.
                item.markDirty();

                // retrieve detail info asynchronously
                activity.addTask(ObjectInfoMessage.createWithText(0, item.getKey()));
            }
        }
    }
}
