/*
 * A header/footer RecyclerView adapter that lists users from a list of HeadViewData. Each row
 * shows a name line and an avatar. In mode 0 it also shows a time taken from the times list at the
 * same position, and mode 1 hides the time. setItems replaces the rows and refreshes the list. The
 * id and time setters only store their lists, so new times appear on the next bind.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.HeadViewData;

import java.util.ArrayList;

public class MsgConfirmAdapter extends HeaderFooterAdapter
{
    public class MsgConfirmHolder extends RecyclerView.ViewHolder
    {
        private AppCompatImageView avatar;
        private AppCompatTextView nameText, timeText;

        public MsgConfirmHolder(View itemView)
        {
            super(itemView);
            avatar = (AppCompatImageView)itemView.findViewById(R.id.head);
            nameText = (AppCompatTextView)itemView.findViewById(R.id.tv_name);
            timeText = (AppCompatTextView)itemView.findViewById(R.id.tv_time);
        }

        /**
         * position is a data position as passed by bindDataViewHolder. items and times are indexed
         * with it directly.
         */
        public void bind(int position)
        {
            HeadViewData data = items.get(position);
            String headId = data.getLabel();
            String name = data.getHeadUrl();
            // The row reads as label followed by head URL in parentheses. For example, "A" and "B"
            // give "A(B)".
            nameText.setText(headId + "(" + name + ")");
            if (mode == 1)
            {
                timeText.setVisibility(View.GONE);
            }

            else if (mode == 0)
            {
                // In mode 0, times needs an entry at every item position. A shorter list throws
                // IndexOutOfBoundsException, and a null entry throws when it is unboxed.
                int time = times.get(position);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(TimeUtil.formatSeconds(time, "MM/dd HH:mm"));
            }

            data.loadImage(activity, avatar);
        }
    }

    private ArrayList<Integer> userIds = new ArrayList<>();
    private ArrayList<Integer> times = new ArrayList<>();
    private ArrayList<HeadViewData> items = new ArrayList<>();
    private BaseActivity activity;
    private int mode;

    public MsgConfirmAdapter(BaseActivity activity, int mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    public void setUserIds(ArrayList<Integer> userIds)
    {
        // Unlike setItems, this does not call notifyDataSetChanged().
        this.userIds = userIds;
    }

    /**
     * Like setUserIds, this only stores the lists. Changes show on the next bind, such as the one
     * after setItems.
     */
    public void setUserIdsAndTimes(ArrayList<Integer> userIds, ArrayList<Integer> times)
    {
        this.userIds = userIds;
        this.times = times;
    }

    /**
     * The list is replaced by reference, and the whole adapter is refreshed.
     */
    public void setItems(ArrayList<HeadViewData> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((MsgConfirmHolder)holder).bind(position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType)
    {
        return activity.getLayoutInflater().inflate(R.layout.item_msg_confirm, parent,
                false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType)
    {
        return new MsgConfirmHolder(itemView);
    }

    /**
     * Only the data rows are counted here. It is also the bound for positions reaching bind.
     */
    @Override
    public int getDataCount()
    {
        return items.size();
    }

    @Override
    public long getDataItemId(int position)
    {
        return position;
    }
}
