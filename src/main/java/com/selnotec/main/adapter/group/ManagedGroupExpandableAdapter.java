/*
 * Drives an ExpandableListView of friend groups backed by FriendGroupManager: each top-level group
 * is a GroupTreeList view, and its visible children are GroupNode rows mapped through
 * expandPosition. Rows can open or close their subtrees, and bind opens first-level nodes
 * automatically. Each expand or collapse is reported to the activity as a type-6
 * ObjectInfoMessage, and a missing label triggers a type-0 request. requestRefresh posts an id to
 * a main-thread Handler, which finds the friend's position and rebinds that single visible row
 * without a full refresh. setListView must be called before notifyDataSetChanged, which expands
 * every group after each refresh.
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
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.FriendGroupManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

public class ManagedGroupExpandableAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private FriendGroupManager dataManager;
    /**
     * The list and its header count are needed to turn a data index into a visible child view in
     * updateItem; until setListView runs, single-row updates are skipped.
     */
    private ExpandableListView listView = null;
    private int headerOffset = 0;
    private SelectListener listener = null;
    /**
     * Created on the activity's main looper, so refresh requests from any thread are handled on
     * the UI thread.
     */
    private Handler handler;

    /**
     * 构造函数:
     */
    public ManagedGroupExpandableAdapter(BaseActivity activity, FriendGroupManager dataManager) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.dataManager = dataManager;
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String id = (String) msg.obj;
                if (id == null) {
                    return;
                }
                // getFriendPosition gives an array whose entries 1 and 2 are used as group index
                // and item index; an unknown id gives null and is ignored.
                int[] indexes = ManagedGroupExpandableAdapter.this.dataManager.getFriendPosition(id);
                if (indexes == null) {
                    return;
                }
                updateItem(id, indexes[1], indexes[2]);
            }
        };
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setListView(ExpandableListView listView, int headOffset) {
        this.listView = listView;
        this.headerOffset = headOffset;
    }

    public void requestRefresh(String id) {
        // Message.obtain reuses a pooled message; what = 0 and both args = 0, and only obj (the
        // id) is read by the handler.
        Message msg = Message.obtain(null, 0, 0, 0, id);
        handler.sendMessage(msg);
    }

    private void updateItem(String id, int groupIndex, int index) {
        if (listView == null) {
            return;
        }
        // Maps a data index to an on-screen child: with index 12, first visible position 10 and
        // headerOffset 1, the view read is child 3. Items above the visible window give a negative
        // value and are skipped, and items below it make getChildAt return null.
        int position = index - listView.getFirstVisiblePosition();
        if (position < 0) {
            return;
        }
        View chatView = listView.getChildAt(position + headerOffset);
        if (chatView == null) {
            return;
        }
        // Any exception here, for example a ClassCastException if the row's tag is a group header
        // holder, is printed and the row is left unchanged.
        try {
            GroupTreeList views = (GroupTreeList) dataManager.getView(1);
            GroupNode view = dataManager.getViewItem(ChatTarget.parseId(id));
            ChildViewHolder holder = (ChildViewHolder) chatView.getTag();
            if (views == null || view == null || holder == null) {
                return;
            }
            // The holder is rebound in place with the node found by the parsed id, so only that
            // row changes.
            holder.bind(views, views.expandPosition(groupIndex), view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here, so the manager must have a view for every group position
        // the list asks for.
        GroupTreeList view = (GroupTreeList) dataManager.getViewOf(groupPosition);
        return view.getItemAt(view.expandPosition(childPosition));
    }

    /**
     * 获得每个子项, 显示UI
     */
    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the ExpandableListView supplies its own layout params
            // when it adds the row.
            convertView = inflater.inflate(R.layout.cogroup_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        GroupTreeList view = (GroupTreeList) dataManager.getViewOf(groupPosition);
        if (view == null) {
            return convertView;
        }
        // Converts the child position among visible rows into an index in the tree list, so that
        // collapsed nodes are skipped.
        int index = view.expandPosition(childPosition);
        GroupNode child = view.getItemAt(index);
        if (child == null) {
            return convertView;
        }
        // Rows marked NO_LEVEL are plain label rows: they get the small gray style and no expand,
        // head or select controls.
        if (child.getIndex() == GroupNode.NO_LEVEL) {
            holder.bindSimple(child);
        } else {
            holder.bind(view, index, child);
        }
        return convertView;
    }

    /**
     * 获取指定的组中子元素的个数child
     */
    public int getChildrenCount(int groupPosition) {
        GroupTreeList view = (GroupTreeList) dataManager.getViewOf(groupPosition);
        if (view == null) {
            return 0;
        }
        // The child count is the number of currently visible nodes, so it changes with each expand
        // or collapse and is read again after every notifyDataSetChanged.
        return view.getVisibleCount();
    }

    /**
     * 获取指定组中的数据重写父类中的
     */
    public Object getGroup(int groupPosition) {
        return dataManager.getViewOf(groupPosition);
    }

    public int getGroupCount() {
        return dataManager.getViewCount();
    }

    /**
     * 获得每一组, 显示UI
     */
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ExpandableGroupHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sp, null);
            holder = new ExpandableGroupHolder(convertView);

        } else {
            holder = (ExpandableGroupHolder) convertView.getTag();
        }
        // The tag is set again on reused views too, which keeps the holder attached even when the
        // view came from the first branch.
        convertView.setTag(holder);
        holder.bind(isExpanded, (GroupTreeList) dataManager.getViewOf(groupPosition));
        return convertView;
    }

    /*
     * 得到子项是否是可选择的,是否触发事件
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        GroupTreeList view = (GroupTreeList) dataManager.getViewOf(groupPosition);
        GroupNode group = view.getItemAt(view.expandPosition(childPosition));
        // NO_LEVEL label rows cannot be selected; a position with no node counts as selectable.
        return group == null || group.getIndex() != GroupNode.NO_LEVEL;
    }

    /**
     * 刷新数据时展开所有组
     */
    public void notifyDataSetChanged() {
        // The super call must come first so the list has the new counts before expandGroup runs
        // for every group; listView must already be set.
        super.notifyDataSetChanged();
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        // The ids are plain positions, so they are declared unstable; that makes the list rebuild
        // rows by position after each change.
        return false;
    }

    public interface SelectListener {
        void onSelected(GroupNode group);
    }

    class ExpandableGroupHolder {
        RelativeLayout divider;
        RelativeLayout showLayout;
        ImageView arrowIcon;
        TextView nameText;
        TextView onlineText;

        /**
         * 得到组件
         */
        ExpandableGroupHolder(View view) {
            this.divider = (RelativeLayout) view.findViewById(R.id.sp_div);
            this.showLayout = (RelativeLayout) view.findViewById(R.id.sp_show);
            this.arrowIcon = (ImageView) view.findViewById(R.id.arrow);
            this.nameText = (TextView) view.findViewById(R.id.name);
            this.onlineText = (TextView) view.findViewById(R.id.online_num);
        }

        /**
         * 绑定每一层的数据
         */
        void bind(boolean isExpanded, GroupTreeList view) {

            // Both layouts are hidden at the start of each bind so a recycled header never keeps
            // the state of another group.
            divider.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);

            // A null view and the view with index 1 end with the header rows hidden.
            if (view == null || view.getIndex() == 1) {
                return;
            }
            // 显示图标
            arrowIcon.setImageResource(isExpanded ? R.drawable.icon_down : R.drawable.icon_right);
            nameText.setText(view.getLabel());
            onlineText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the widgets of one child row plus the node, its tree list and its index from the last
     * bind; the click handlers read these fields, so the handlers always act on what the row
     * currently shows.
     */
    class ChildViewHolder {
        private RelativeLayout groupLayout;
        private RelativeLayout underMarkLayout;
        private RelativeLayout headLayout;
        private View headLine;
        private ImageView headIcon;
        private ImageView underMarkIcon;
        private ImageView expandIcon;
        private TextView nameText;
        private ImageView selectIcon;

        private GroupNode current = null;
        private GroupTreeList group = null;
        private int childIndex = 0;

        //获取组件
        ChildViewHolder(View view) {
            groupLayout = (RelativeLayout) view.findViewById(R.id.rl_group);
            headLine = view.findViewById(R.id.v_head_line);
            underMarkLayout = (RelativeLayout) view.findViewById(R.id.rl_under_mark_expand);
            underMarkIcon = (ImageView) view.findViewById(R.id.iv_under_mark);
            headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
            expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
            headIcon = (ImageView) view.findViewById(R.id.iv_head);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            selectIcon = (ImageView) view.findViewById(R.id.iv_is_select);

            //下标和展开图标的聚焦事件
            underMarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect();
                }
            });
            //主体界面聚焦
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the node from the last bind, which can be null if the
                        // row was only bound with bindSimple.
                        listener.onSelected(current);
                    }
                }
            });
        }

        //展开 合并图标 下标聚焦
        void toggleSelect() {
            GroupNode node = current;
            // Level-1 nodes are roots and are never collapsed from here; the automatic expansion
            // in bind handles them.
            if (node == null || node.getLevel() == 1) {
                return;
            }
            // The cached visible count of view 1 is marked stale before the tree changes, so
            // getChildrenCount recounts after the refresh.
            GroupTreeList view = (GroupTreeList) dataManager.getView(1);
            view.markCountStale();
            boolean isExpand = node.isOpen();
            node.expandChildren(!isExpand, group, childIndex);
            ObjectInfoMessage ps = ObjectInfoMessage.createWithText(6,
                    current.getKey());
            // The message carries the new state after the toggle: 1 when the node is now open, 0
            // when it is closed.
            ps.setGlobalCount(current.isOpen() ? 1 : 0);
            activity.addTask(ps);
            //刷新
            notifyDataSetChanged();
        }

        //绑定数据
        void bind(GroupTreeList view, int index, GroupNode group) {
            // Resets the full style first, because a recycled row may last have been bound as a
            // simple label row.
            applyStyle(false);
            this.childIndex = index;
            //数据刷新
            this.current = group;
            //保存id
            this.group = view;
            boolean isGroup = group.getLevel() == 1;
            //根节点
            if (view.getIndex() != 1 || view.size() <= 1) {
                underMarkLayout.setVisibility(View.GONE);
            } else {
                underMarkLayout.setVisibility(View.VISIBLE);
                //根节点自动展开
                if (isGroup && !group.isOpen()) {
                    group.expandChildren(true, view, childIndex);
                    view.markCountStale();
                    notifyDataSetChanged();
                    //记录展开
                    ObjectInfoMessage ps = ObjectInfoMessage.createWithText(6,
                            current.getKey());
                    ps.setGlobalCount(current.isOpen() ? 1 : 0);
                    activity.addTask(ps);
                }
                //展开下标图标位置 =>基于层级关系
                int level = group.getLevel() - 2;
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
            if (isGroup) {
                headLayout.setVisibility(View.VISIBLE);
                headLine.setVisibility(group.getIndex2() > 0 ? View.VISIBLE : View.GONE);
                activity.getMainApp().getImageEngine().loadHeadIcon(group.getType(), headIcon);
            } else {
                headLayout.setVisibility(View.GONE);
                headLine.setVisibility(View.GONE);
            }

            //设置名称
            String name = group.getLabel();
            // A missing label shows the loading text, and setSelected(false) clears the flag so
            // the label request below is not skipped because of it.
            if (TextUtils.isEmpty(name)) {
                name = activity.getStringRes(R.string.loading);
                group.setSelected(false);
            }
            nameText.setText(name);

            //标志
            setSelectedState(group.isChecked());

            //请求label
            if (group.isSelected() || group.isDirty()) {
                return;
            }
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
            // The height and margins are raw pixels, while setTextSize uses sp, so the simple row
            // is a fixed 50 px high whatever the density.
            params.height = simple ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;
            params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            params.leftMargin = simple ? 10 : 20;
            nameText.setTextSize(simple ? 12 : 16);
            nameText.setTextColor(activity.getColorRes(simple ? R.color.gray : R.color.black));
        }

    }

}
