/*
 * Shows approval people from a keyed HashList in a RecyclerView, one row per person with an
 * avatar, a label, an arrow, a delete icon and an "and"/"or" tag. The base adapter builds rows
 * through inflateItemView and createViewHolder. onBindViewHolder takes the item at the position
 * from persons and hands it to the holder's bind. bind reads adapter state: activity for image
 * loading, approvalType for the arrow, selectedKeys for the delete icon, and listener for
 * removals. setApprovalType only stores the value, so rows change on their next bind.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.ApprovalItem;

import java.util.Set;

public class ApprovalPersonAdapter extends ItemClickRecyclerAdapter {

    /**
     * Called with a row's item when its delete icon is tapped; the adapter itself leaves persons
     * unchanged.
     */
    public interface OnPersonRemoveListener {
        void onRemove(ApprovalItem item);
    }

    class ApprovalPersonViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nameText;
        private TextView approvalTypeText;
        private ImageView arrow;
        private ImageView deleteIcon;

        ApprovalPersonViewHolder(View view) {
            super(view);

            avatar = (ImageView)view.findViewById(R.id.ivHead);
            nameText = (TextView)view.findViewById(R.id.tvName);
            arrow = (ImageView) view.findViewById(R.id.ivToRight);
            deleteIcon = (ImageView)view.findViewById(R.id.ivDelete);
            approvalTypeText = (TextView)view.findViewById(R.id.tvApprovalType);
        }

        public void bind(ApprovalItem item) {

            item.loadImage(activity, avatar);

            nameText.setText(item.getLabel());

            // Only approvalType 1 or 2 shows the arrow. Any other value, including the default 0
            // before setApprovalType is called, hides it but keeps its space.
            if (approvalType == 1
                || approvalType == 2) {
                arrow.setVisibility(View.VISIBLE);
            }
            else {
                arrow.setVisibility(View.INVISIBLE);
            }

            boolean isSelf;
            // A row of -1 looks up getKey() in selectedKeys, and other rows look up toKey(). A
            // match hides the delete icon, so that entry can't be removed from this row.
            if (item.getRow() == -1)
                isSelf = selectedKeys.contains(item.getKey());
            else
                isSelf = selectedKeys.contains(item.toKey());

            deleteIcon.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
            // The listener is set again on every bind, so a recycled holder removes the item it
            // currently shows, not one it showed earlier.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRemove(item);
                }
            });


            // Row -1 hides the tag, row 2 shows the "and" text, and any other row value, such as 0
            // or 1, shows "or".
            if (item.getRow() == -1) {
                approvalTypeText.setVisibility(View.INVISIBLE);
            }
            else {
                approvalTypeText.setVisibility(View.VISIBLE);
                if (item.getRow() == 2) {
                    approvalTypeText.setText(R.string.crm_approval_and);
                }
                else {
                    approvalTypeText.setText(R.string.crm_approval_or);
                }
            }
        }
    }

    private final OnPersonRemoveListener listener;

    private Set<String> selectedKeys;
    private BaseActivity activity;
    private HashList<String, ApprovalItem> persons;

    /**
     * Stays 0 until setApprovalType is called.
     */
    private int approvalType;

    /**
     * selected and persons are kept as the caller's references, so later changes to them show on
     * the next bind.
     */
    public ApprovalPersonAdapter(Set<String> selected, BaseActivity activity, HashList<String, ApprovalItem> persons, OnPersonRemoveListener listener) {
        this.listener = listener;

        this.selectedKeys = selected;
        this.activity = activity;
        this.persons = persons;
    }

    public void setApprovalType(int type) {
        this.approvalType = type;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's XML layout attributes are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_approval_person_choose, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new ApprovalPersonViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter's bind runs before this row is filled.
        super.onBindViewHolder(holder, position);

        ApprovalPersonViewHolder personHolder = (ApprovalPersonViewHolder)holder;
        personHolder.bind(persons.getAt(position));
    }

}
