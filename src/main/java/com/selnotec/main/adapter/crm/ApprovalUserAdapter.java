/*
 * Lists approval users from a plain List as rows with an avatar and a label. The base adapter
 * inflates each row through inflateItemView and wraps it through createViewHolder.
 * onBindViewHolder then takes the item at the same index, and the holder's bind loads its image
 * through the activity and sets its label. getItemCount reads the list size directly, so the list
 * held here decides how many rows exist.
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
import com.selnotec.main.objects.crm.ApprovalItem;

import java.util.List;

public class ApprovalUserAdapter extends ItemClickRecyclerAdapter {

    class ApprovalUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nameText;

        /**
         * The two views are looked up once per row, so each later bind only sets content.
         */
        public ApprovalUserViewHolder(View view) {
            super(view);

            avatar = (ImageView)view.findViewById(R.id.ivHead);
            nameText = (TextView)view.findViewById(R.id.tvName);
        }

        public void bind(ApprovalItem item) {

            item.loadImage(activity, avatar);

            nameText.setText(item.getLabel());
        }
    }

    private BaseActivity activity;
    private List<ApprovalItem> users;

    /**
     * Keeps the caller's list rather than a copy, so changes to it appear only after the adapter
     * is notified.
     */
    public ApprovalUserAdapter(BaseActivity activity, List<ApprovalItem> approvalUsers) {
        this.activity = activity;
        this.users = approvalUsers;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_item_approval_user_dialog, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new ApprovalUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // super.onBindViewHolder runs first, before the holder is filled.
        super.onBindViewHolder(holder, position);

        ApprovalUserViewHolder userHolder = (ApprovalUserViewHolder)holder;
        userHolder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return users.size();
    }

}
