/*
 * Shows the groups of a GroupMsgSettingManager as an expandable list. Each top-level entry is the
 * SimpleGroupList that getViewOf returns for that position, and its children are the
 * IndexedViewData items inside it. Group rows show only the list label. A child row shows either a
 * group entry, with an avatar chosen by the manager's getGroupId, or a placeholder row when the
 * item's index is -1. Row views are inflated once and carry their holder in the tag, and expandAll
 * depends on setListView having been called first.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objmgr.list.GroupMsgSettingManager;
import com.selnotec.main.viewData.IndexedViewData;
import com.selnotec.main.viewData.SimpleGroupList;

public class GroupExpandableAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private GroupMsgSettingManager groups = null;
    private ExpandableListView listView = null;

    public GroupExpandableAdapter(BaseActivity activity, GroupMsgSettingManager groups) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.groups = groups;
    }

    public void setListView(ExpandableListView lv) {
        listView = lv;
    }

    /**
     * Expands each group position from 0 to getViewCount() - 1, and does nothing until both the
     * ExpandableListView and the manager are set.
     */
    public void expandAll() {
        if (listView != null && groups != null) {
            for(int i=0; i<groups.getViewCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each entry from getViewOf is cast to SimpleGroupList, so the manager must return that
        // type for every position used here.
        return ((SimpleGroupList)groups.getViewOf(groupPosition)).getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ChildHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.groups_msg_setting_item, null);
            holder = new ChildHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }

        SimpleGroupList group = (SimpleGroupList)groups.getViewOf(groupPosition);

        holder.bind(group.getItemAt(childPosition));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SimpleGroupList group = (SimpleGroupList)groups.getViewOf(groupPosition);
        // A null list at this position counts as zero children instead of failing.
        return group == null ? 0 : group.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.getViewOf(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (groups.getViewCount());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.groups_msg_setting_sp_item, null);
            holder = new GroupHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        SimpleGroupList group = (SimpleGroupList)groups.getViewOf(groupPosition);

        holder.bind(group);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildHolder {
        private RelativeLayout groupLayout;   // 对应数据项
        private ImageView avatar;    // 头像
        private TextView nameText;   // 群名称

        private RelativeLayout lineLayout;
        private RelativeLayout blankLayout;  // 未设置时显示的空白项
        private TextView blankText;

        ChildHolder(View view) {
            groupLayout = (RelativeLayout) view.findViewById(R.id.rl_groups_msg_setting_item);
            avatar = (ImageView) view.findViewById(R.id.iv_group_head);
            nameText = (TextView) view.findViewById(R.id.tv_group_name);
            lineLayout = (RelativeLayout) view.findViewById(R.id.rl_line1);

            blankLayout = (RelativeLayout) view.findViewById(R.id.rl_groups_msg_setting_blank_item);
            blankText = (TextView) view.findViewById(R.id.tv_group_blank_name);
        }

        /**
         * The same row holds two layouts. The data layout shows when the item's index is set, and
         * the blank layout shows when the index is -1. Each branch sets the visibility of both
         * layouts, so a recycled row never shows both at once.
         */
        private void bind(IndexedViewData item) {
            // A null item leaves every view in the row as it was.
            if (item == null) {
                return;
            }
            String content = item.getLabel();
            // An item with an empty label is marked unselected on the data object itself, not only
            // in the view.
            if (TextUtils.isEmpty(content))
                item.setSelected(false);

            if (item.getIndex() != -1) {
                groupLayout.setVisibility(View.VISIBLE);
                blankLayout.setVisibility(View.GONE);
                if (groups != null) {
                    // Only group ids 1 and 3 set a drawable, so for any other id the ImageView
                    // keeps whatever it showed before.
                    ImageEngine ie = activity.getMainApp().getImageEngine();
                    // 1: 普通群, 3: 部门群
                    if (groups.getGroupId() == 1) {
                        ie.setRoundedDrawableWithRadius(activity, activity.getResources().getDrawable(R.drawable.head_norgroup),
                                avatar, -1);
                    } else
                        if (groups.getGroupId() == 3) {
                            ie.setRoundedDrawableWithRadius(activity, activity.getResources().getDrawable(R.drawable.head_cogroup),
                                    avatar, -1);
                        }
                }

                nameText.setText(content);
            } else {
                groupLayout.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);
                int groupId = groups.getGroupId();
                // The placeholder text depends on the group id. For example, id 3 shows the
                // no_setting_department string, while any id other than 1 or 3 leaves content as
                // the item's own label.
                switch (groupId) {
                    case 1:
                        content = activity.getStringRes(R.string.no_setting_normal_group);
                        break;
                    case 3:
                        content = activity.getStringRes(R.string.no_setting_department);
                        break;
                    default:
                        break;
                }
                blankText.setText(content);
            }
        }
    }

    private class GroupHolder {
        private TextView nameText;   // 分组名称

        GroupHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_groups_msg_setting_sp_item);
        }

        private void bind(SimpleGroupList group) {
            // Group rows carry only the list's label, with no avatar or count.
            nameText.setText(group.getLabel());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
