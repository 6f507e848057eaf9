/*
 * Shows the members of a DisGroupMemberManager in a grid, followed by two extra cells: an
 * add-member cell at index getCount() and a delete-member cell at getCount()+1. attach must supply
 * the activity before any view is made. Once the manager reports isLoaded, every member except the
 * logged-in user gets a delete badge. Tapping the badge removes the tagged member through the
 * manager, unless the network monitor reports state 0. Names longer than six characters are cut,
 * and members lacking info get one info request queued.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.DisGroupMemberManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;

public class MemberGridAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private DisGroupMemberManager memberSource = null;
    private LayoutInflater inflater = null;

    public MemberGridAdapter(DisGroupMemberManager memberList)
    {
        this.memberSource = memberList;
    }

    public void attach(BaseActivity activity)
    {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        // There are two cells past the members: with 3 members the count is 5, and positions 3 and
        // 4 are the add and delete cells.
        return memberSource.getCount() + 2;
    }

    @Override
    public Object getItem(int position)
    {
        // Trailing positions are also passed straight to the manager here, with no add or delete
        // handling.
        return memberSource.getMember(position);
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
        MemberGridHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.member_item,null);
            holder = new MemberGridHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MemberGridHolder) convertView.getTag();
        }

        // For example, with 3 members, position 4 binds the delete cell, position 3 the add cell,
        // and positions 0 to 2 the members.
        if (position == memberSource.getCount() + 1)
        {
            holder.bind(null, false);
        }
        else if (position == memberSource.getCount())
        {
            holder.bind(null, true);
        }
        else
        {
            HeadViewData member = memberSource.getMember(position);
            holder.bind(member, false);
        }

        return convertView;
    }

    public class MemberGridHolder
    {
        ImageView headView, addDelView, deleteView;
        TextView nameView;

        MemberGridHolder(View view)
        {
            this.headView = (ImageView)view.findViewById(R.id.headIv);
            this.addDelView = (ImageView)view.findViewById(R.id.addAndDelHeadIv);
            this.nameView = (TextView) view.findViewById(R.id.nameTv);
            this.deleteView = (ImageView) view.findViewById(R.id.deleteIv);

            deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Network state 0 is handled as offline: a message is shown and no member is
                    // removed.
                    if(activity.getMainApp().getNetworkMonitor().getState() == 0)
                    {
                        activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                        return;
                    }
                    // The member comes from the tag set in bind, so the badge removes whichever
                    // member the recycled cell last showed.
                    HeadViewData member = (HeadViewData)deleteView.getTag();
                    memberSource.removeMember(member);
                }
            });
        }

        void bind(HeadViewData data, boolean isAddButton)
        {
            if(data == null)
            {
                // The head image is made INVISIBLE rather than GONE, so the cell keeps its layout
                // while the add or delete icon shows.
                this.deleteView.setVisibility(View.GONE);
                this.headView.setVisibility(View.INVISIBLE);
                this.addDelView.setVisibility(View.VISIBLE);
                if(isAddButton)
                {
                    Drawable addMemeberIcon = activity.getResources().getDrawable(R.drawable.add_memeber);
                    addDelView.setImageDrawable(addMemeberIcon);
                    nameView.setText(activity.getStringRes(R.string.add_member));
                }
                else
                {
                    Drawable delMemeberIcon = activity.getResources().getDrawable(R.drawable.del_member);
                    addDelView.setImageDrawable(delMemeberIcon);
                    nameView.setText(activity.getStringRes(R.string.del_member));
                } //~ 设置删除成员
            }
            else
            {
                this.headView.setVisibility(View.VISIBLE);
                this.addDelView.setVisibility(View.GONE);
                if(memberSource.isLoaded())
                {
                    UserViewData user = activity.getMainApp().getUserViewData();
                    // 如果是当前登录用户就不显示删除按钮
                    if(user != null && (data.getIndex() == user.getIndex()))
                    {
                        this.deleteView.setVisibility(View.GONE);
                    }
                    else
                    {
                        this.deleteView.setTag(data);
                        this.deleteView.setVisibility(View.VISIBLE);
                    }
                } //~ 根据加载状态设置是否显示删除按钮
                else
                {
                    // Until the manager is loaded, no delete badges appear.
                    this.deleteView.setVisibility(View.GONE);
                }
                data.loadImage(activity, headView);
                String text = data.getLabelValue();
                // For example, an 11-character label such as "Engineering" becomes "Engine.."; six
                // characters or fewer are shown unchanged.
                text = (text.length() > 6)? (text.substring(0, 6) + "..") : text;
                nameView.setText(text);

                if(!data.isSelected() && !data.isDirty())
                {
                    data.markDirty();
                    activity.addTask(ObjectInfoMessage.createWithText(0, data.getKey()));
                }
            } //~ 设置成员信息
        }
    }
}
