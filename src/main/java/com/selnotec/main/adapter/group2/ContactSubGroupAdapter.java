/*
 * Shows integer-keyed groups of file items as a two-level list, with a fixed header per group and
 * a row per item with avatar, label and check mark. The header text comes from each FileItemList's
 * own label rather than its key, and rows are ItemRow entries fetched by child position. The base
 * adapter is given the same HashList, so its group and child positions index directly into groups.
 * Selection is a caller-managed list of row indices read during binding.
 */
package com.selnotec.main.adapter.group2;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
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
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.ItemRow;

import java.util.ArrayList;
import java.util.List;

public class ContactSubGroupAdapter extends BaseExpandableAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Integer key to its list of rows; only positional getAt is used here, never the key itself.
     */
    private HashList<Integer, FileItemList> groups;
    /**
     * Live selection shared with callers through getSelectedIds; bind reads it and clearSelection
     * empties it.
     */
    private List<Integer> selectedIds;

    public ContactSubGroupAdapter(BaseActivity activity, @NonNull HashList<Integer, FileItemList> groups) {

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
        return new SubChildViewHolder(view);
    }

    @Override
    public void bindChildViewHolder(@NonNull BaseChildViewHolder holder, int groupPosition,
                                                            int childPosition, @NonNull Object payload) {

        // Base binding first; a null row from getRow returns before this adapter writes any data.
        super.bindChildViewHolder(holder, groupPosition, childPosition, payload);

        ItemRow row = groups.getAt(groupPosition).getRow(childPosition);

        if (row == null) {
            return;
        }

        ((SubChildViewHolder)holder).bind(row);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {

        // No parent at inflation, so the root's XML layout params are not applied against the
        // list; the lint warning is suppressed above.
        return new SubGroupHeaderViewHolder(inflater.inflate(R.layout.norgroup_sp_item, null));
    }

    /**
     * The header shows FileItemList.getLabel, so two groups with equal labels look the same even
     * with different keys.
     */
    @Override
    public void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder, int groupPosition,
                                    @NonNull TreeParent parent) {
        ((SubGroupHeaderViewHolder) holder).bind(groups.getAt(groupPosition));
    }

    /**
     * Returns whatever the base adapter computes, with no adjustment here.
     */
    @Override
    public int getChildCount(int groupPosition) {
        return super.getChildCount(groupPosition);
    }

    /**
     * Live list rather than a copy; edits through it reach the check icons when rows are next
     * bound.
     */
    public List<Integer> getSelectedIds(){
        return selectedIds;
    }

    public void clearSelection(){
        selectedIds.clear();
    }

    private class SubChildViewHolder extends BaseChildViewHolder {

        ImageView headIcon;
        TextView nameText;
        RelativeLayout groupLayout;
        ImageView checkIcon;

        SubChildViewHolder(@NonNull View view) {

            super(view);

            headIcon = view.findViewById(R.id.head);
            nameText = view.findViewById(R.id.name);
            groupLayout = view.findViewById(R.id.group_show);
            checkIcon = view.findViewById(R.id.check);
        }

        /**
         * An empty label is written as is, with no placeholder text.
         */
        void bind(ItemRow row) {

            activity.getMainApp().getImageEngine().
                    loadHeadIcon(row.getType(), headIcon);

            nameText.setText(row.getLabel());
            // The selected drawable appears only when the row's index is in selectedIds.
            checkIcon.setImageResource(
                    selectedIds.contains(row.getIndex())?
                            R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        }
    }

    private class SubGroupHeaderViewHolder extends BaseGroupViewHolder {

        TextView nameText;

        SubGroupHeaderViewHolder(@NonNull View view) {

            super(view);

            nameText = view.findViewById(R.id.tv_name);
        }

        void bind(FileItemList fileList) {

            String label = fileList.getLabel();

            nameText.setText(label);
        }

        /**
         * Headers are reported as non-expandable to the base adapter.
         */
        @Override
        public boolean isExpandable() {
            return false;
        }
    }
}
