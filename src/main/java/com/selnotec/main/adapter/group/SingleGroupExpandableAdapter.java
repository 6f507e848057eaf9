/*
 * Shows one GroupTreeList as the only group of an ExpandableListView, whose children are the
 * tree's visible nodes, mapped through expandPosition. Rows open and close subtrees like the
 * managed adapter; each change is reported to the activity as a type-6 ObjectInfoMessage, and a
 * missing label is requested once with type 0. A main-thread Handler rebinds one row when it
 * receives an Integer index. setListView must be called before notifyDataSetChanged, which expands
 * group 0 after each refresh.
 */
package com.selnotec.main.adapter.group;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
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
import com.selnotec.main.adapter.groupheader.ExpandableHeaderHolder;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

public class SingleGroupExpandableAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private GroupTreeList groups;
    private ExpandableListView listView;
    private Handler handler;

    public SingleGroupExpandableAdapter(BaseActivity activity, GroupTreeList groups) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.groups = groups;
        // The handler runs on the main looper, so the row rebind it does touches views only on the
        // UI thread.
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message object must be an Integer item index; a null object or an index with
                // no node is ignored.
                Integer index = (Integer) msg.obj;
                if (index == null) {
                    return;
                }
                GroupNode child = SingleGroupExpandableAdapter.this.groups.getItemAt(index);
                if (child == null) {
                    return;
                }
                updateChild(child, index);
            }
        };
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    private void updateChild(GroupNode group, int groupIndex) {
        if (listView == null) {
            return;
        }
        // The index is used directly as the child slot, with no adjustment for the first visible
        // position or for header rows.
        View chatView = listView.getChildAt(groupIndex);
        if (chatView == null) {
            return;
        }
        GroupViewHolder holder = (GroupViewHolder) chatView.getTag();
        if (group == null || holder == null) {
            return;
        }
        holder.bind(groupIndex, group);
    }

    public int getChildrenCount(int groupPosition) {
        // Every group position gives the same count, because there is only one group.
        return groups.getVisibleCount();
    }

    public Object getGroup(int groupPosition) {
        return groups;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // The visible position is first mapped to a tree index so that nodes inside collapsed
        // subtrees are skipped.
        return groups.getItemAt(groups.expandPosition(childPosition));
    }

    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableHeaderHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sp, null);
            holder = new ExpandableHeaderHolder(convertView);
        } else {
            holder = (ExpandableHeaderHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // The header always shows the single tree list, whatever the position.
        holder.bind(isExpanded, this.groups);
        return convertView;
    }

    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cogroup_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Simple NO_LEVEL rows and full rows share the same layout, and applyStyle switches
        // between the two looks when a holder is reused.
        int index = groups.expandPosition(childPosition);
        GroupNode group = groups.getItemAt(index);
        if (group.getIndex() == GroupNode.NO_LEVEL) {
            holder.bindSimple(group);
        } else {
            holder.bind(index, group);
        }
        return convertView;
    }

    /**
     * 刷新数据时, 展开组
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The single group is expanded again after every refresh, so the tree rows stay visible;
        // listView must be set first.
        listView.expandGroup(0);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getGroupCount() {
        // The group count is fixed at 1, so every group callback describes this adapter's single
        // tree list.
        return 1;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Unlike the managed adapter, every row counts as selectable, including NO_LEVEL label
        // rows.
        return true;
    }

    class GroupViewHolder {
        RelativeLayout groupLayout;
        RelativeLayout underMarkLayout;
        RelativeLayout headLayout;
        ImageView headIcon;
        ImageView underMarkIcon;
        ImageView expandIcon;
        TextView nameText;
        ImageView selectIcon;

        /**
         * Despite the name, this holds the bound node's getIndex value, which toggleSelect uses to
         * look the node up again in groups.
         */
        private int itemType = 0;
        private int childIndex = 0;

        //获取组件
        GroupViewHolder(View view) {
            this.groupLayout = (RelativeLayout) view.findViewById(R.id.rl_group);
            this.underMarkIcon = (ImageView) view.findViewById(R.id.iv_under_mark);
            this.expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
            this.underMarkLayout = (RelativeLayout) view.findViewById(R.id.rl_under_mark_expand);
            this.headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
            this.headIcon = (ImageView) view.findViewById(R.id.iv_head);
            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.selectIcon = (ImageView) view.findViewById(R.id.iv_is_select);

            //下标和展开图标的聚焦事件
            underMarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect();
                }
            });
        }

        //展开 合并图标 下标聚焦
        void toggleSelect() {
            // The node is fetched again from the tree rather than kept in the holder, so a missing
            // index quietly does nothing.
            GroupNode node = groups.getItem(itemType);
            if (node != null && node.getLevel() != 1) {
                // The cached count is marked stale before the subtree changes, so getChildrenCount
                // recounts after the refresh.
                groups.markCountStale();
                boolean isExpand = node.isOpen();
                node.expandChildren(!isExpand, groups, childIndex);
                ObjectInfoMessage ps = ObjectInfoMessage.createWithText(6,
                        node.getKey());
                // Reports the state after the toggle: 1 for open, 0 for closed.
                ps.setGlobalCount(node.isOpen() ? 1 : 0);
                activity.addTask(ps);
                //刷新
                notifyDataSetChanged();
            }
        }

        //绑定数据
        void bind(int index, GroupNode group) {
            // Resets the full style, because a recycled holder may have been bound last by
            // bindSimple.
            applyStyle(false);

            //数据刷新
            this.itemType = group.getIndex();
            //保存id
            this.childIndex = index;

            boolean isGroup = group.getLevel() == 1;
            //根节点
            if (groups.getIndex() != 1 || groups.size() <= 1) {
                underMarkLayout.setVisibility(View.GONE);
            } else {
                underMarkLayout.setVisibility(View.VISIBLE);
                //根节点自动展开
                if (isGroup && !group.isOpen()) {
                    // A closed root is opened while binding, followed by a count reset, a refresh
                    // and the same type-6 report as a manual toggle.
                    group.expandChildren(true, groups, childIndex);
                    groups.markCountStale();
                    notifyDataSetChanged();
                    //记录展开
                    ObjectInfoMessage ps = ObjectInfoMessage.createWithText(6,
                            group.getKey());
                    ps.setGlobalCount(group.isOpen() ? 1 : 0);
                    activity.addTask(ps);
                }

                //展开下标图标位置 =>基于层级关系
                int level = group.getLevel() - 2;
                // With level 3 the margin is 20 + 28 × 1 = 48 dp, and levels 1 and 2 stay at 20
                // dp.
                int bias = 20 + 28 * (level < 0 ? 0 : level);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underMarkIcon.getLayoutParams();
                lp.setMargins(ScreenInfo.dpToPx(bias, activity), 0, 0, 0);
                underMarkIcon.setLayoutParams(lp);

                //展开图标
                expandIcon.setVisibility(isGroup || group.isVisible() ? View.GONE : View.VISIBLE);
            }

            //下标 根节点隐藏
            if (isGroup) {
                underMarkLayout.setVisibility(View.GONE);
            }
            //展开图标
            expandIcon.setImageResource(group.isOpen() ?
                    R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);
            //显示头像(根节点)
            headLayout.setVisibility(isGroup ? View.VISIBLE : View.GONE);
            activity.getMainApp().getImageEngine().loadHeadIcon(group.getType(), headIcon);
            //设置名称
            String name = group.getLabel();
            if (TextUtils.isEmpty(name)) {
                name = activity.getStringRes(R.string.loading);
                // The selected flag is cleared for an empty label so that the label request below
                // can run.
                group.setSelected(false);
            }
            nameText.setText(name);

            //标志
            setSelectedState(group.isChecked());

            //请求label
            if (group.isSelected() || group.isDirty()) {
                return;
            }
            // markDirty makes later binds return early, so each node sends at most one label
            // request while that flag stays set.
            group.markDirty();
            activity.addTask(ObjectInfoMessage.createWithText(0, group.getKey()));
        }

        //简单绑定
        void bindSimple(GroupNode group) {
            applyStyle(true);
            //设置名称
            nameText.setText(group.getLabel());
        }

        void setSelectedState(boolean selected) {
            selectIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

        void applyStyle(boolean simple) {
            underMarkLayout.setVisibility(simple ? View.GONE : View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupLayout.getLayoutParams();
            // 50 is in pixels and the text sizes are in sp, so the simple row keeps a fixed height
            // while its text scales with the font setting.
            params.height = simple ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;
            params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            params.leftMargin = simple ? 10 : 20;
            nameText.setTextSize(simple ? 12 : 16);
            nameText.setTextColor(activity.getColorRes(simple ? R.color.gray : R.color.black));
        }
    }

}
