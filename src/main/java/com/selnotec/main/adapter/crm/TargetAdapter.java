/*
 * Lists seller targets from a HashList as rows with an avatar, a label and the yearly target
 * formatted through a string resource. onBindViewHolder passes the position to the holder. bind
 * reads the target, fills the texts, and then needs the softly held activity to load the avatar.
 * When the item is neither selected nor dirty, it also queues a detail request on the activity.
 */
package com.selnotec.main.adapter.crm;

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
import com.selnotec.main.viewData.SellerTargetItem;

import java.lang.ref.SoftReference;

public class TargetAdapter extends ItemClickRecyclerAdapter {

    public class TargetViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;

        TextView nameText;
        TextView contentText;

        /**
         * Records the position of the last bind.
         */
        private int boundPosition;

        TargetViewHolder(View view) {
            super(view);

            avatar = (ImageView)view.findViewById(R.id.ivHead);
            nameText = (TextView)view.findViewById(R.id.tvName);
            contentText = (TextView)view.findViewById(R.id.tvContent);
        }

        void bind(int position) {

            boundPosition = position;

            SellerTargetItem targetItem = targets.getAt(position);
            // With no target at this position, the row keeps whatever texts and avatar it showed
            // before.
            if (targetItem == null) {
                return;
            }

            nameText.setText(targetItem.getLabel());
            contentText.setText(String.format(itemView.getContext().getString(R.string.d_wan_yuan), targetItem.getYearTarget()));

            // The soft reference may be cleared when memory runs low. The texts are still set, but
            // the avatar load and detail request are then skipped.
            BaseActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity == null) {
                return;
            }

            targetItem.loadImage(activity, avatar);

            // Only an item that is neither selected nor dirty queues an ObjectInfoMessage built
            // from 0 and its key.
            if (!targetItem.isSelected() && !targetItem.isDirty()) {

                // retrieve detail info asynchronously
                activity.addTask(ObjectInfoMessage.createWithText(0, targetItem.getKey()));
            }

        }
    }

    private HashList<String, SellerTargetItem> targets;
    /**
     * Held softly, so the adapter does not keep the activity from being collected.
     */
    private SoftReference<BaseActivity> activityRef;

    public TargetAdapter(BaseActivity activity, HashList<String, SellerTargetItem> targets) {
        this.activityRef = new SoftReference<>(activity);
        this.targets = targets;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TargetViewHolder viewHolder = (TargetViewHolder)holder;
        viewHolder.bind(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_all_target, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new TargetViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, not stable per target.
        return position;
    }
}
