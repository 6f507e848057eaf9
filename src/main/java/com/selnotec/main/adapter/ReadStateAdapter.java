/*
 * Lists who has read a topic, using the read list that the object manager returns for the topic
 * id. Each row shows an avatar and a display name from the chat message manager, falling back to
 * the item's own label. The base ItemClickRecyclerAdapter binds first and supplies click handling.
 * Rows not yet loaded queue an ObjectInfoMessage the first time they are bound.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.SettingItem;

public class ReadStateAdapter extends ItemClickRecyclerAdapter
{
    public class ReadStateHolder extends RecyclerView.ViewHolder
    {
        ImageView avatar;
        TextView nameText;

        ReadStateHolder(View itemView)
        {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.head);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(SettingItem item)
        {
            item.loadImage(activity, avatar);
            // Both flags are passed as false. An empty or null result falls back to the item
            // label.
            String name = activity.getMainApp().getChatMessageManager().
                    getDisplayNameWithFlags(activity, item.getIndex(), false, false);
            nameText.setText(TextUtils.isEmpty(name) ? item.getLabel() : name);
            // markDirty comes first, so a row scrolled back into view does not queue a second
            // request. Selected items are never requested.
            if (!item.isSelected() && !item.isDirty())
            {
                item.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, item.getKey(), true));
            }
        }
    }

    private LayoutInflater inflater;
    private HashList<Integer, SettingItem> items;
    private BaseActivity activity;

    public ReadStateAdapter(BaseActivity activity, String topicId)
    {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        // The read list is looked up once per adapter, so it is tied to the topic passed in.
        items = activity.getMainApp().getChatMessageManager().getObjectMgr().getReadList(topicId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        ((ReadStateHolder) holder).bind(items.getAt(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int type)
    {
        return inflater.inflate(R.layout.msg_read_state_obj_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int type)
    {
        return new ReadStateHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids.
        return position;
    }
}
