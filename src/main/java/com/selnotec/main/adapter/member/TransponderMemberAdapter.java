/*
 * Shows the fragment's normal groups as an expandable list: each group is a FileItemList section,
 * and each child is an ItemRow inside it. The same HashList is passed to the base adapter and kept
 * in sectionData, so group and child positions index directly into it. A section header shows its
 * label, with a divider above every section except the first. A child shows the name and, in
 * multi-select mode, a check image. Both binders queue an info request once per item, guarded by
 * the item's dirty flag. release clears the activity and the fragment, and the binders stop early
 * when the activity is null.
 */
package com.selnotec.main.adapter.member;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.expandable.BaseChildViewHolder;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.expandable.BaseGroupViewHolder;
import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.ItemRow;

public class TransponderMemberAdapter extends BaseExpandableAdapter {

    private BaseActivity activity;
    private SelectMemberFG memberFragment;
    /**
     * The same map that was handed to the base adapter, read by group order through getAt.
     */
    private HashList<Integer, FileItemList> sectionData;

    public TransponderMemberAdapter(BaseActivity activity,
                                    @NonNull SelectMemberFG memberFragment) {
        super(memberFragment.getNormalGroupMapView());

        this.memberFragment = memberFragment;
        this.activity = activity;
        this.sectionData = memberFragment.getNormalGroupMapView();
    }

    @Override
    public View createChildView(ViewGroup parent, int viewType) {

        // Inflated against the parent for correct layout params, but not attached; the base
        // adapter adds the view.
        return activity.getLayoutInflater().inflate(R.layout.transponder_member_item,
                parent, false);

    }

    @Override
    public BaseChildViewHolder createChildViewHolder(View view, int viewType) {

        return new MemberViewHolder(view);

    }

    @Override
    public void bindChildViewHolder(@NonNull BaseChildViewHolder holder, int groupPosition,
                                int childPosition, @NonNull Object payload) {
        // The base binding runs first, then this adapter fills in the member-specific views.
        super.bindChildViewHolder(holder, groupPosition, childPosition, payload);

        // groupPosition picks the section in map order and childPosition picks the row inside it;
        // a null row leaves the holder untouched.
        ItemRow row = sectionData.getAt(groupPosition).getItemAt(childPosition);
        if (row == null) {
            return;
        }

        ((MemberViewHolder) holder).bindMember(row);
    }

    private class MemberViewHolder extends BaseChildViewHolder {

        ImageView avatarView;
        TextView nameView;
        ImageView checkView;

        MemberViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.head);
            nameView = itemView.findViewById(R.id.name);
            checkView = itemView.findViewById(R.id.check);
        }

        void bindMember(ItemRow row) {

            if ((row == null) || (activity == null)) {
                return;
            }

            // No avatar is shown in this list, whatever the row holds.
            avatarView.setVisibility(View.GONE);

            // The check image only appears when more than one member can be chosen.
            checkView.setVisibility(memberFragment.isSingleSelectMode() ? View.GONE : View.VISIBLE);

            String key = row.getKey();

            // The image is set on every bind, because holders are recycled between rows.
            checkView.setImageResource(memberFragment.isSelected(key) ? R.drawable.bg_selected
                    : R.drawable.bg_unselect);

            nameView.setText(row.getLabel());
            // Marking the row dirty before queuing the type-5 request keeps repeated binds from
            // queuing it again.
            if (!row.isSelected() && !row.isDirty()) {
                row.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(
                        5, row.getKey()));
            }
        }

    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, which is why the inflate lint warning is suppressed.
        return (new HeaderViewHolder(activity.getLayoutInflater().inflate(
                R.layout.item_select_norgroup_sp, null)));
    }

    @Override
    public void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder,
                                 int groupPosition, @NonNull TreeParent treeParent) {

        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bindHeader(sectionData.getAt(groupPosition), groupPosition);
    }

    private class HeaderViewHolder extends BaseGroupViewHolder {

        View dividerView;
        TextView nameView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.nameTv);
            dividerView = itemView.findViewById(R.id.headSpV);
        }

        @Override
        public boolean isSticky() {
            // Headers scroll away with their rows instead of sticking to the top.
            return false;
        }

        void bindHeader(FileItemList sectionItem, int sectionIndex) {

            if ((sectionItem == null) || (activity == null)) {
                return;
            }

            // Section 0 has no divider; sections 1, 2 and so on each get one, which separates them
            // from the section above.
            dividerView.setVisibility(sectionIndex > 0 ? View.VISIBLE : View.GONE);

            String text = sectionItem.getLabel();

            nameView.setText(text);
            // A request for section info is queued only while the label is still empty and the
            // section has not been marked dirty.
            if (!sectionItem.isDirty() && TextUtils.isEmpty(sectionItem.getLabel())) {
                sectionItem.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(
                        0,
                        sectionItem.getKey()));
            }
        }
    }

    /**
     * After this call the binders return early, because activity is null.
     */
    public void release() {

        activity = null;
        memberFragment = null;
    }
}
