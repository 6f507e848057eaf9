/*
 * Lists the entries of one SelectMemberFG type map, chosen by groupIndex, as friend rows showing
 * an avatar, a name and the selection state. Rows bind from getTypeViewData at their position, and
 * the count comes from getTypeMapSize, both for the same groupIndex. search posts a key to a
 * main-looper Handler, which finds the key's index in the type map and rebinds that row in place
 * when it is on screen. release cancels queued messages and clears its references and groupIndex.
 */
package com.selnotec.main.adapter.member;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class FriendListAdapter extends ItemClickRecyclerAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private Handler handler;
    private RecyclerView recyclerView = null;
    /**
     * Captured together with the RecyclerView on the first inflate so refreshItem can read the
     * first visible position.
     */
    private LinearLayoutManager layoutManager = null;
    /**
     * Selects the type map used for the count, for binding and for search lookups; release resets
     * it to 0.
     */
    private int groupIndex = 4;
    private SelectMemberFG selectMember;

    public FriendListAdapter(BaseActivity activity, SelectMemberFG selectMember) {
        super();
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.selectMember = selectMember;
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                String key = (String)message.obj;
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                // The lookup goes through getOrCreateTypeMap while getItemCount reads
                // getTypeMapSize, and indexes outside that count are skipped.
                int index = FriendListAdapter.this.selectMember.getOrCreateTypeMap(groupIndex).indexOfKey(key);
                if ((index >= 0) && (index < getItemCount())) {
                    refreshItem(index);
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        if (this.recyclerView == null) {
            this.recyclerView = (RecyclerView)parent;
            this.layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        }

        // Inflated without a parent, so the layout root's layout params are not applied; the
        // SuppressLint covers this.
        return this.inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rv, int position) {
        super.onBindViewHolder(rv, position);

        FriendViewHolder holder = (FriendViewHolder)rv;
        BaseViewData viewData = this.selectMember.getTypeViewData(this.groupIndex, position);
        holder.bind(viewData);
    }

    @Override
    public int getItemCount() {
        return this.selectMember.getTypeMapSize(this.groupIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void search(String keyword) {
        if (this.handler != null) {
            Message message = Message.obtain(null, 0,
                    0, 0, keyword);
            this.handler.sendMessage(message);
        }
    }

    private void refreshItem(int index) {
        if (this.recyclerView == null) {
            return;
        }

        // No header offset is applied: index 6 with first visible 4 is child 2, and a negative
        // result means the row is above the screen.
        int childIndex = index - this.layoutManager.findFirstVisibleItemPosition();
        if (childIndex < 0) {
            return;
        }

        View v = this.recyclerView.getChildAt(childIndex);
        if (v == null) {
            return;
        }

        FriendViewHolder holder = (FriendViewHolder)this.recyclerView.getChildViewHolder(v);
        // The data is read again at the same index, so the row shows the type map's current entry
        // there.
        BaseViewData viewData = this.selectMember.getTypeViewData(this.groupIndex, index);
        if (holder != null) {
            holder.bind(viewData);
        }

    }

    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.activity = null;
        this.inflater = null;
        this.recyclerView = null;
        this.groupIndex = 0;
        this.selectMember = null;
        this.layoutManager = null;
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView checkBox;
        private TextView addText;
        private ImageView inIcon;
        private ImageView headIcon;

        FriendViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.checkBox = (ImageView)itemView.findViewById(R.id.checkbox_select_item);
            this.addText = (TextView)itemView.findViewById(R.id.is_add);
            this.inIcon = (ImageView)itemView.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)itemView.findViewById(R.id.head);
        }

        void bind(BaseViewData viewData) {
            if ((activity == null) || (viewData == null)) {
                return;
            }

            viewData.loadImage(activity, this.headIcon);
            this.nameText.setText(viewData.getLabel());

            String key = viewData.getKey();

            // Single-select hides the checkbox and shows the in icon for selected keys;
            // multi-select first hides the hint, then shows fixed keys as unselectable with the
            // hint, and others as selected or not.
            if (selectMember.isSingleSelectMode()) {
                this.checkBox.setVisibility(View.GONE);
                if (selectMember.isSelected(key)) {
                    this.inIcon.setVisibility(View.VISIBLE);
                    this.inIcon.setImageResource(R.drawable.selected);
                } else {
                    this.inIcon.setVisibility(View.GONE);
                }
            } else {
                this.addText.setVisibility(View.GONE);
                if (selectMember.isFixed(key)) {
                    this.checkBox.setImageResource(R.drawable.bg_unable_select);
                    this.addText.setVisibility(View.VISIBLE);
                    this.addText.setText(selectMember.getUnselectableHintRes());
                } else if (selectMember.isSelected(key)) {
                    this.checkBox.setImageResource(R.drawable.bg_selected);
                } else {
                    this.checkBox.setImageResource(R.drawable.bg_unselect);
                }
            }

            // Marking dirty before queuing stops repeated binds from queuing the same request
            // while the data stays dirty.
            if (!viewData.isSelected() && !viewData.isDirty()) {
                viewData.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, viewData.getKey(), true));
            }
        }
    }
}
