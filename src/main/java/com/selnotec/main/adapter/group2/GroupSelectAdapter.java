/*
 * Flat, clickable list of IndexedViewData entries that reuses the group selection row layout. The
 * avatar is shown or hidden by item type and the check mark is always hidden. Click handling is
 * left to ItemClickRecyclerAdapter; this class only inflates, counts and binds. The list is held
 * by reference, so its size at call time is the item count.
 */
package com.selnotec.main.adapter.group2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.viewData.IndexedViewData;

import java.util.List;

public class GroupSelectAdapter extends ItemClickRecyclerAdapter {

    private BaseActivity activity;
    private List<IndexedViewData> groups;

    public GroupSelectAdapter(BaseActivity activity, List<IndexedViewData> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.item_group_select, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding runs before the item's data is written.
        super.onBindViewHolder(holder, position);
        ((GroupViewHolder)holder).bind(groups.get(position));
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list; callers that change it must notify the adapter, as
        // RecyclerView requires.
        return groups.size();
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        ImageView headIcon;
        TextView nameText;
        RelativeLayout groupLayout;
        RelativeLayout headContainer;
        ImageView checkIcon;

        public GroupViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.head);
            nameText = view.findViewById(R.id.name);
            groupLayout = view.findViewById(R.id.group_show);
            headContainer = view.findViewById(R.id.head_container);
            checkIcon = view.findViewById(R.id.check);
        }

        /**
         * A null entry returns before any view is touched.
         */
        void bind(IndexedViewData item) {

            if (item == null) {
                return;
            }

            // Type 0 hides the whole avatar container with GONE so the name takes its space; any
            // other type shows it and loads the head icon for that type.
            if (item.getType() != 0) {
                headContainer.setVisibility(View.VISIBLE);
                activity.getMainApp().getImageEngine()
                        .loadHeadIcon(
                                item.getType(),
                                headIcon);
            } else {
                headContainer.setVisibility(View.GONE);
            }

            nameText.setText(item.getLabel());
            // Selection is never shown in this list, whatever the row's state.
            checkIcon.setVisibility(View.GONE);
        }
    }
}
