/*
 * Shows up to six member avatars from a MemberListManager. attach must be given an activity before
 * any view is requested, because inflation and binding both use it. In group id 1, an entry with
 * index -1 is drawn as the add-member icon. The current user's entry loads the user's own avatar,
 * and every other entry loads its own. Members whose info is neither selected nor dirty are marked
 * dirty, and one info request is queued for each.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.MemberListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;

public class GroupMemberAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private MemberListManager memberList = null;
    private LayoutInflater inflater = null;

    public GroupMemberAdapter(MemberListManager memberList)
    {
        this.memberList = memberList;
    }

    public void attach(BaseActivity activity)
    {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        MemberListManager members = this.memberList;
        if (members == null) return 0;
        int count = members.getMemberCount();
        // The count is capped at six. For example, 10 members give 6 rows, 4 members give 4, and a
        // null manager gives 0.
        return (count > 6) ? 6 : count;
    }

    @Override
    public Object getItem(int position)
    {
        return memberList.getMember(position);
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
        GroupMemberHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.normal_group_info_member_item, null);
            holder = new GroupMemberHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupMemberHolder) convertView.getTag();
        }
        holder.bind(memberList.getMember(position));
        return convertView;
    }

    public class GroupMemberHolder
    {
        ImageView avatarView;

        GroupMemberHolder(View view)
        {
            this.avatarView = (ImageView) view.findViewById(R.id.iv_head);
        }

        void bind(HeadViewData member)
        {
            if(memberList.getGroupId() == 1 && member.getIndex() == -1)
            { // 这个是添加成员项
                this.avatarView.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_memeber));
            }
            else
            { // 这个是普通成员项
                // The user's own row takes its image from the logged-in UserViewData, so it shows
                // the current profile picture.
                UserViewData user = activity.getMainApp().getUserViewData();
                if(user != null && member.getIndex() == user.getIndex())
                { // 这项表示当前用户(本人)的信息
                    user.loadImage(activity, this.avatarView);
                }
                else
                { // 这项表示普通用户
                    member.loadImage(activity, this.avatarView);
                }

                // The add item takes the other branch, so it never triggers an info request.
                if(!member.isSelected() && !member.isDirty())
                {
                    member.markDirty();
                    activity.addTask(ObjectInfoMessage.createWithText(0, member.getKey()));
                }
            }
        }
    }
}
