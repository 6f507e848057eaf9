/*
 * Shows the members of a BlackListManager in a RecyclerView, one row per member with a name, an
 * avatar and a remove button. Rows are built through the ItemClickRecyclerAdapter hooks:
 * inflateItemView makes the view, createViewHolder wraps it in a BlackHolder, and onBindViewHolder
 * fills it by position. A tap on the remove button goes out through the RemoveListener set with
 * setItemClickListener, carrying the row's position. When a member whose info is neither selected
 * nor dirty is bound, it is marked dirty and one info request is queued on the activity.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.BlackListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

import java.lang.ref.WeakReference;

public class BlackListAdapter extends ItemClickRecyclerAdapter
{
    private BlackListManager blackList = null;
    private RemoveListener removeListener = null;
    /**
     * Held weakly so the adapter does not keep a finished activity alive; inflation and binding
     * both stop early once the reference has been cleared.
     */
    private WeakReference<BaseActivity> activityRef = null;

    public BlackListAdapter(BaseActivity activity, BlackListManager blackLists)
    {
        this.activityRef = new WeakReference<BaseActivity>(activity);
        this.blackList = blackLists;
    }

    public void setItemClickListener(RemoveListener listener)
    {
        this.removeListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return this.blackList.getCount();
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType)
    {
        BaseActivity activity = activityRef.get();
        // Once the activity is gone, no view is inflated and null is handed back to the base
        // class.
        if(activity == null) return null;
        return activity.getLayoutInflater().inflate(R.layout.item_contact_black_member, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        ((BlackHolder)holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType)
    {
        return new BlackHolder(itemView);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so a row's id changes when members are added or removed above it.
        return position;
    }

    public class BlackHolder extends RecyclerView.ViewHolder
    {
        /**
         * The last position bound to this holder. The remove click reads it when the tap happens,
         * so a recycled holder reports its current row, not the row it was created for.
         */
        int position = 0;
        TextView nameView, removeView;
        ImageView avatarView;

        BlackHolder(View view)
        {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.avatarView = (ImageView) view.findViewById(R.id.ivHead);
            this.removeView = (TextView) view.findViewById(R.id.tvRemove);

            removeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(removeListener != null) removeListener.onRemove(BlackHolder.this.position);
                }
            });
        }

        void bind(int position)
        {
            this.position = position;
            BaseActivity activity = activityRef.get();
            if(activity == null) return;

            BaseViewData data = blackList.getMember(position);
            if(data == null) return;
            nameView.setText(data.getLabelValue());
            data.loadImage(activity, avatarView);

            // The member is marked dirty before its request is queued, so later binds of the same
            // member skip this branch and only one request goes out per member.
            if(!data.isSelected() && !data.isDirty())
            {
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0, data.getKey()));
            }
        }
    }

    public interface RemoveListener
    {
        void onRemove(int position);
    }
}
