package com.selnotec.main.adapter.company;

import android.annotation.SuppressLint;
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
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.TextItem;

/**
 * The search results of the company contacts: avatar and name of each contact the manager found,
 * in the order of the reply. A row asks once for the contact's info.
 */
public class ContactListAdapter extends ItemClickRecyclerAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private CompanyContactManager manager;

    public ContactListAdapter(BaseActivity activity, CompanyContactManager manager) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.manager = manager;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /** Rebinds the row of the contact with this id, when it is among the results. */
    public void updateItem(int contactId) {
        HashList<Integer, TextItem> results = getResults();
        int position = results == null ? -1 : results.valueIndex(contactId);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void release() {
        activity = null;
        inflater = null;
        manager = null;
    }

    private HashList<Integer, TextItem> getResults() {
        return manager == null ? null : manager.getSearchResults();
    }

    @Override
    @SuppressLint("InflateParams")
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.search_result_item, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ContactViewHolder) holder).bind(getResults().getAt(position));
    }

    @Override
    public int getItemCount() {
        HashList<Integer, TextItem> results = getResults();
        return results == null ? 0 : results.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView nameText;

        ContactViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_head);
            nameText = (TextView) view.findViewById(R.id.tv_name);
        }

        void bind(TextItem item) {
            item.loadImage(activity, avatar);
            nameText.setText(item.getTitle());
            if (!item.isSelected() && !item.isDirty()) {
                item.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0, item.getKey()));
            }
        }
    }
}
