/*
 * Shows contacts grouped under string keys as a two-level list, with a fixed header label per
 * group and a row per contact with avatar, name and check mark. The base expandable adapter
 * receives the same HashList this adapter keeps, so the group and child positions it passes back
 * index straight into groups. Selection lives in selectedIds, a list of node indices that callers
 * reach through getSelectedIds. Rows reflect it only when they are bound again.
 */
package com.selnotec.main.adapter.group2;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.expandable.BaseChildViewHolder;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.expandable.BaseGroupViewHolder;
import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAdapter extends BaseExpandableAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Group key to its child list; positions from the base adapter are used with getAt and keyAt
     * on this same instance.
     */
    private HashList<String, GroupTreeList> groups;

    /**
     * Indices of selected nodes, starting empty; this class only reads and clears it, and entries
     * come from callers holding the list returned by getSelectedIds.
     */
    private List<Integer> selectedIds;

    public ContactGroupAdapter(BaseActivity activity, @NonNull HashList<String, GroupTreeList> groups) {

        super(groups);

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();

        this.groups = groups;

        this.selectedIds = new ArrayList<>();
    }

    @Override
    public View createChildView(ViewGroup parent, int viewType) {

        return inflater.inflate(R.layout.item_group_select, parent, false);
    }

    @Override
    public BaseChildViewHolder createChildViewHolder(View view, int viewType) {
        return new ChildViewHolder(view);
    }

    /**
     * Base binding runs first, then the node is looked up by group and child position; a null node
     * returns without touching the holder further.
     */
    @Override
    public void bindChildViewHolder(@NonNull BaseChildViewHolder holder, int groupPosition,
                                                            int childPosition, @NonNull Object payload) {

        super.bindChildViewHolder(holder, groupPosition, childPosition, payload);

        GroupNode node = groups.getAt(groupPosition).getGroup(childPosition);

        if (node == null) {
            return;
        }

        ((ChildViewHolder)holder).bind(node);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, so the layout root's XML layout params are not resolved
        // against the list; the lint warning for that is suppressed above.
        return new GroupHeaderViewHolder(inflater.inflate(R.layout.norgroup_sp_item, null));
    }

    /**
     * Header text is the group's key; concatenating with an empty string turns a null key into the
     * text "null".
     */
    @Override
    public void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder, int groupPosition,
                                    @NonNull TreeParent parent) {
        ((GroupHeaderViewHolder) holder).setName(groups.keyAt(groupPosition) + "");
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show in check icons at
     * the next bind.
     */
    public List<Integer> getSelectedIds(){
        return selectedIds;
    }

    public void clearSelection(){
        selectedIds.clear();
    }

    private class ChildViewHolder extends BaseChildViewHolder {

        ImageView headIcon;
        TextView nameText;
        RelativeLayout groupLayout;
        ImageView checkIcon;

        ChildViewHolder(@NonNull View view) {

            super(view);

            headIcon = view.findViewById(R.id.head);
            nameText = view.findViewById(R.id.name);
            groupLayout = view.findViewById(R.id.group_show);
            checkIcon = view.findViewById(R.id.check);
        }

        /**
         * Sets the avatar from the node type, then the name, then the check icon, whose drawable
         * depends only on whether the node's index is in selectedIds.
         */
        void bind(GroupNode node) {

            activity.getMainApp().getImageEngine().
                    loadHeadIcon(node.getType(), headIcon);

            // An empty label shows the loading text
            String label = node.getLabel();
            if (TextUtils.isEmpty(label)) {
                label = activity.getStringRes(R.string.loading);
                // The node's own selected flag is cleared as well; that flag is separate from
                // selectedIds and does not drive the check icon.
                node.setSelected(false);
            }
            nameText.setText(label);

            checkIcon.setImageResource(
                    selectedIds.contains(node.getIndex())?
                            R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        }
    }

    private class GroupHeaderViewHolder extends BaseGroupViewHolder {

        TextView nameText;

        GroupHeaderViewHolder(@NonNull View view) {

            super(view);

            nameText = view.findViewById(R.id.tv_name);
        }

        void setName(String name) {
            nameText.setText(name);
        }

        /**
         * Reports every header as non-expandable to the base adapter.
         */
        @Override
        public boolean isExpandable() {
            return false;
        }
    }
}
