/*
 * Backs an expandable list whose groups are SelectMemberFG contact groups and whose children are
 * the members returned by getDepartMember for a group and child position. Group and child views
 * are inflated once, keep their holder in the view tag and are rebound on reuse, reading current
 * data from SelectMemberFG each time. Unlike the other member adapters in this package, it uses no
 * Handler. release only drops its references, after which getGroupCount reports 0.
 */
package com.selnotec.main.adapter.member;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MemberJsonViewData;

public class ExpandableMemberAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private SelectMemberFG selectMember;

    public ExpandableMemberAdapter(BaseActivity activity, SelectMemberFG selectMember) {
        super();
        this.activity = activity;
        // The inflater is taken once from the activity and reused for every group and child view.
        this.inflater = this.activity.getLayoutInflater();
        this.selectMember = selectMember;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read through getDepartMember, while getChildrenCount comes from the contact
        // group's member count.
        return this.selectMember.getDepartMember(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout root's layout params are not applied; the
            // SuppressLint covers this.
            convertView = this.inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder)convertView.getTag();
        }

        MemberJsonViewData member = this.selectMember.getDepartMember(groupPosition, childPosition);
        holder.bind(member);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SelectMemberFG.ContactGroup group = this.selectMember.getContactGroup(groupPosition);
        // A position with no contact group reports no children.
        if (group == null) {
            return 0;
        }

        return group.getMemberCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.selectMember.getContactGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // selectMember is null after release, so the list then sees no groups.
        return this.selectMember == null ? 0 : this.selectMember.getContactGroups().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.create_disgroup_from_friendsp_item_sp, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }

        SelectMemberFG.ContactGroup group = this.selectMember.getContactGroup(groupPosition);
        holder.bind(group, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void release() {
        this.activity = null;
        this.inflater = null;
        this.selectMember = null;
    }

    class ChildViewHolder {
        private TextView nameText;
        private ImageView checkBox;
        private TextView addText;
        private ImageView inIcon;
        private ImageView headIcon;

        ChildViewHolder(View itemView) {
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.checkBox = (ImageView)itemView.findViewById(R.id.checkbox_select_item);
            this.addText = (TextView)itemView.findViewById(R.id.is_add);
            this.inIcon = (ImageView)itemView.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)itemView.findViewById(R.id.head);
        }

        void bind(MemberJsonViewData member) {
            // A null member, or an adapter after release, leaves the recycled row unchanged.
            if ((member == null) || (activity == null)) {
                return;
            }

            // The head icon is made visible on every bind before the image loads.
            this.headIcon.setVisibility(View.VISIBLE);
            member.loadImage(activity, this.headIcon);

            this.nameText.setText(member.getLabel());

            String key = member.getKey();
            // Single-select hides the checkbox and hint and shows the in icon only for fixed keys;
            // multi-select shows fixed keys as unselectable with a hint, and the rest as selected
            // or not.
            if (selectMember.isSingleSelectMode()) {
                this.checkBox.setVisibility(View.GONE);
                this.addText.setVisibility(View.GONE);
                if (selectMember.isFixed(key)) {
                    this.inIcon.setVisibility(View.VISIBLE);
                    this.inIcon.setImageResource(R.drawable.selected);
                } else {
                    this.inIcon.setVisibility(View.GONE);
                }
            } else {
                if (selectMember.isFixed(key)) {
                    this.checkBox.setImageResource(R.drawable.bg_unable_select);
                    this.addText.setVisibility(View.VISIBLE);
                    this.addText.setText(selectMember.getUnselectableHintRes());
                } else {
                    this.addText.setVisibility(View.GONE);
                    if (selectMember.isSelected(key)) {
                        this.checkBox.setImageResource(R.drawable.bg_selected);
                    } else {
                        this.checkBox.setImageResource(R.drawable.bg_unselect);
                    }
                }
            }

            // Marking dirty before queuing stops repeated binds from queuing the same request
            // while the member stays dirty.
            if (!member.isSelected() && !member.isDirty()) {
                member.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0,
                        key, true));
            }
        }
    }

    class GroupViewHolder {
        private ImageView expandIcon;
        private TextView nameText;
        private TextView memberCountText;

        GroupViewHolder(View itemView) {
            this.expandIcon = (ImageView)itemView.findViewById(R.id.expand);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.memberCountText = (TextView)itemView.findViewById(R.id.tv_membersize);
        }

        void bind(SelectMemberFG.ContactGroup group, boolean isExpanded) {
            if ((group == null) || (activity == null)) {
                return;
            }

            this.expandIcon.setImageResource(isExpanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
            // The group id is the text shown as the group's name.
            this.nameText.setText(group.getGroupId());
            // The n_person string is filled in with the member count, so a group of 5 shows 5.
            this.memberCountText.setText(String.format(activity.getStringRes(R.string.n_person), group.getMemberCount()));
        }
    }
}
