/*
 * Lists the members of the FriendSpManager's transponder list, each with a check mark, an avatar
 * and a name. The check mark reflects source.onMemberDelete for the member's key. Members that are
 * not loaded yet show a loading text. The first time such a member is bound, a type-19
 * ProcessPacket carrying its index is queued. setActivity must be called before the list is drawn,
 * because getView uses the inflater and bind uses the activity it sets.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.GroupItem;

public class MemberSelectAdapter extends BaseAdapter
{
    class MemberHolder
    {
        private ImageView avatar, checkIcon;
        private TextView nameText;

        MemberHolder(View view)
        {
            checkIcon = (ImageView)view.findViewById(R.id.check);
            avatar = (ImageView)view.findViewById(R.id.head);
            nameText = (TextView)view.findViewById(R.id.name);
        }

        /**
         * Called on every getView, so the check icon is recomputed from the manager each time the
         * row appears.
         */
        void bind(GroupItem item)
        {
            checkIcon.setImageResource(source.onMemberDelete(item.getKey()) ?
                    R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            item.loadImage(activity, avatar);

            String name = item.getLabel();
            // A null or empty label means the member's info has not arrived yet.
            if (name == null || name.length() == 0)
            {
                nameText.setText(activity.getStringRes(R.string.loading));
            }
            else
            {
                nameText.setText(name);
            }

            // markDirty runs before the task is queued, so later binds of the same item do not
            // request it again. Items that are already selected are not requested.
            if (!item.isSelected() && !item.isDirty())
            {
                item.markDirty();
                ProcessPacket pack = ProcessPacket.createRequestTypeOne(19);
                pack.setParam1(item.getIndex());
                activity.addTask(pack);
            }
        }
    }

    private FriendSpManager source;
    private HashList<String, GroupItem> members;
    /**
     * Both fields stay null until setActivity is called.
     */
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    public MemberSelectAdapter(FriendSpManager source)
    {
        this.source = source;
        // The member list is fetched once, here, and getCount and getItem read from that same
        // reference.
        members = source.getTransponderSps();
    }

    //设置当前的操作界面
    public void setActivity(BaseActivity activity)
    {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        return members.size();
    }

    @Override
    public Object getItem(int position)
    {
        return members.getAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MemberHolder holder;
        if (convertView == null)
        {
            // Inflated with a null root, as the lint suppression on getView allows.
            convertView = inflater.inflate(R.layout.get_name_card_member_item, null);
            holder = new MemberHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MemberHolder)convertView.getTag();
        }
        GroupItem item = members.getAt(position);
        holder.bind(item);
        return convertView;
    }
}
