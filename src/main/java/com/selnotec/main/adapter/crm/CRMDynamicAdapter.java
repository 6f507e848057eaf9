/*
 * Shows the dynamics held by a CustomDynamicManager as a vertical timeline in a RecyclerView,
 * reading the count and each entry straight from the manager. The base ItemClickRecyclerAdapter
 * inflates each row and creates its holder through the two factory methods. Each bind sets the
 * connector lines, the content text and the update time.
 */
package com.selnotec.main.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomDynamicData;
import com.selnotec.main.objmgr.crm.CustomDynamicManager;

public class CRMDynamicAdapter extends ItemClickRecyclerAdapter {
    private CustomDynamicManager dataSource;

    public CRMDynamicAdapter(CustomDynamicManager dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMDynamicViewHolder viewHolder = (CRMDynamicViewHolder) holder;
        viewHolder.bindData(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View inflateItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_crm_custom_sub_view_dynamic, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new CRMDynamicViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Every call asks the manager, so the row count follows its current contents.
        return this.dataSource.getDynamicCount();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when entries are inserted or removed.
        return position;
    }

    class CRMDynamicViewHolder extends RecyclerView.ViewHolder {
        private View lineStartView;
        private View lineEndView;
        private TextView timeView;
        private TextView contentView;

        CRMDynamicViewHolder(View item) {
            super(item);
            lineStartView = item.findViewById(R.id.vLineStart);
            lineEndView = item.findViewById(R.id.vLineEnd);
            timeView = item.findViewById(R.id.tvTime);
            contentView = item.findViewById(R.id.tvContent);
        }

        /**
         * Hides the upper connector on the first row and the lower one on the last, so the line
         * stops at both ends. With 3 entries, index 0 hides its start line, index 2 hides its end
         * line, and index 1 shows both.
         */
        void bindData(int index) {
            lineStartView.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
            lineEndView.setVisibility(index == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            CRMCustomDynamicData item = dataSource.getDynamic(index);
            // With no entry at this index, the connector lines are still set, but the texts keep
            // whatever this holder last showed.
            if (item == null) {
                return;
            }
            // The content text is built by the entry itself from the item's context; the time is
            // updateTime shown as yyyy-MM-dd HH:mm.
            contentView.setText(item.getShowContent(itemView.getContext()));
            timeView.setText(TimeUtil.formatSeconds(item.getUpdateTime(), "yyyy-MM-dd HH:mm"));
        }
    }
}
