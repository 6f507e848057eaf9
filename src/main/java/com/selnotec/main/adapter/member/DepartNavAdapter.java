/*
 * Shows one row for each entry counted by getCurrentDepartCount, each row with a label and an
 * arrow. The last row has its label disabled and no arrow, and tapping any other label asks
 * SelectMemberFG to refreshNavigation to that row's position. search posts a key to a main-looper
 * Handler, which looks up the key's index with getCompanyMemberIndex and rebinds that row with the
 * view data returned by onMemberDelete when the row is on screen. release cancels queued messages
 * and clears its references, so later binds do nothing.
 */
package com.selnotec.main.adapter.member;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

public class DepartNavAdapter extends ItemClickRecyclerAdapter {
    private BaseActivity activity;
    private SelectMemberFG selectMember;
    private Handler handler;
    /**
     * Captured on the first inflate so scrollAndBind can reach rows that are on screen.
     */
    private RecyclerView recyclerView = null;

    public DepartNavAdapter(BaseActivity activity, SelectMemberFG selectMember) {
        super();
        this.activity = activity;
        this.selectMember = selectMember;
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                String key = (String)message.obj;
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                int index = DepartNavAdapter.this.selectMember.getCompanyMemberIndex(key);
                // Indexes outside the current item count are skipped.
                if ((index >= 0) && (index < getItemCount())) {
                    scrollAndBind(index, key);
                }
            }
        };
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        if (this.recyclerView == null) {
            this.recyclerView = (RecyclerView)parent;
        }

        return this.activity.getLayoutInflater().inflate(R.layout.item_depart_nagivation, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new NavViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rv, int position) {
        super.onBindViewHolder(rv, position);

        NavViewHolder holder = (NavViewHolder)rv;
        // Binds the entry at the same position that getItemCount counts over.
        holder.bind(this.selectMember.getDepartMemberAt(position), position);
    }

    @Override
    public int getItemCount() {
        return this.selectMember.getCurrentDepartCount();
    }

    public void search(String keyword) {
        if (this.handler != null) {
            Message message = Message.obtain(null, 0,
                    0, 0, keyword);
            this.handler.sendMessage(message);
        }
    }

    private void scrollAndBind(int index, String key) {
        if (this.recyclerView == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        // No header offset is applied here: index 4 with first visible 2 is child 2, and a
        // negative result means the row is above the screen.
        int childIndex = index - layoutManager.findFirstVisibleItemPosition();
        if (childIndex < 0) {
            return;
        }

        View v = this.recyclerView.getChildAt(childIndex);
        if (v == null) {
            return;
        }

        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(v);
        // The rebound data comes from onMemberDelete for the key rather than from
        // getDepartMemberAt.
        BaseViewData viewData = this.selectMember.onMemberDelete(key);
        if (holder instanceof NavViewHolder) {
            ((NavViewHolder)holder).bind(viewData, index);
        }
    }

    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.activity = null;
        this.selectMember = null;
        this.recyclerView = null;
    }

    private class NavViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView arrowIcon;

        NavViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView)itemView.findViewById(R.id.nameTv);
            this.arrowIcon = (ImageView)itemView.findViewById(R.id.arrowIv);

            this.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when the click happens, so the holder's current
                    // position is used even after rows shift.
                    selectMember.refreshNavigation(getAdapterPosition());
                }
            });
        }

        void bind(BaseViewData viewData, int position) {
            if ((viewData == null) || (activity == null)) {
                return;
            }

            // Only the last entry, at getItemCount() - 1, is disabled and loses its arrow; with 3
            // entries, position 2 is the last.
            this.nameText.setEnabled(position != (getItemCount() - 1));
            this.nameText.setText(viewData.getLabel());
            this.arrowIcon.setVisibility((position == (getItemCount() - 1)) ? View.GONE : View.VISIBLE);

            // Queued once for each entry while it stays unselected and not dirty.
            if (!viewData.isSelected() && !viewData.isDirty()) {
                viewData.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0, viewData.getKey()));
            }
        }
    }
}
