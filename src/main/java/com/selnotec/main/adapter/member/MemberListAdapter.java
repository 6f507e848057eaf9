/*
 * Shows, in a ListView, the members that a SelectMemberFG holds for one source type, and lets one
 * visible row be redrawn on demand. getView builds or reuses a row, keeps its MemberListViewHolder
 * in the view tag, and remembers the hosting ListView. The holder draws the name, an avatar for
 * type 1, and either a fixed-member mark in single-select mode or a checkbox and status text in
 * multi-select mode. The first time a row is bound it is marked dirty and an info request is
 * queued on the activity. searchMember posts a key to a main-looper handler, which looks up the
 * member's index and rebinds that row only if it is on screen; this does nothing until getView has
 * captured the ListView.
 */
package com.selnotec.main.adapter.member;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

import java.lang.ref.WeakReference;

public class MemberListAdapter extends BaseAdapter {

    /**
     * Picks which of the fragment's typed member collections this adapter reads for count, items
     * and index lookups; the value 1 also turns on the avatar.
     */
    private final int sourceType;
    /**
     * Held weakly so the adapter does not keep the activity alive; bindMember stops early once it
     * is gone.
     */
    private WeakReference<BaseActivity> activityRef;
    private SelectMemberFG memberFragment;

    private Handler handler;
    /**
     * Set in getView from the row's parent, so it stays null, and redraw requests are ignored,
     * until at least one row has been built.
     */
    private ListView listView;

    public MemberListAdapter(BaseActivity activity, int type,
                             SelectMemberFG memberFragment) {

        this.activityRef = new WeakReference<>(activity);
        this.sourceType = type;
        this.memberFragment = memberFragment;
        // Rebinds the visible row of the member whose key arrives in the message.
        this.handler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // The key that searchMember put in Message.obj.
                final String serialNumber = (String) msg.obj;

                int index = MemberListAdapter.this.memberFragment.getMemberIndex(sourceType, serialNumber);
                // A negative index means the fragment has no member with this key for this source
                // type, so there is nothing to redraw.
                if (index < 0 ) {
                    return;
                }

                scrollToPosition(index);
            }
        };
    }

    public void searchMember(String searchKey) {

        // Sent through the main-looper handler, so the lookup and the redraw run on the UI thread
        // in the order they were requested.
        handler.sendMessage(Message.obtain(null, 0, 0, 0, searchKey));
    }

    @Override
    public int getCount() {
        return memberFragment.getTypeMapSize(sourceType);
    }

    @Override
    public Object getItem(int position) {
        return memberFragment.getTypeViewData(sourceType, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void scrollToPosition(int position) {

        ListView listView = this.listView;
        if (listView == null) {
            return;
        }

        // Turns an adapter position into a child index: with position 12, first visible position
        // 10 and one header, the child index is 12 - 10 + 1 = 3.
        int visiblePosition = position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
        final View itemView = listView.getChildAt(visiblePosition);
        // A null child means the row is off screen; it gets its data the next time getView binds
        // it.
        if (itemView == null) {
            return;
        }

        final BaseViewData row = memberFragment.getTypeViewData(sourceType, position);

        // The holder was stored in the tag by getView, so only rows built by this adapter can be
        // redrawn here.
        MemberListViewHolder holder = (MemberListViewHolder) itemView.getTag();
        if ((row != null) && (holder != null)) {
            holder.bindMember(row);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Remembers the hosting list so that redraw requests can later find on-screen rows.
        if ((parent instanceof ListView) && (parent != listView)) {
            this.listView = (ListView)parent;
        }

        MemberListViewHolder viewHolder;
        View itemView;

        if (v == null) {

            // Inflated with no parent, so the row's layout params come from the ListView when it
            // is added.
            itemView = activityRef.get().getLayoutInflater().inflate(R.layout.disgroup_friend_in_sp_item, null);
            viewHolder = new MemberListViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {

            itemView = v;
            viewHolder = (MemberListViewHolder) itemView.getTag();
        }

        viewHolder.bindMember((BaseViewData)getItem(position));
        return itemView;
    }

    class MemberListViewHolder {

        private ImageView checkboxView;
        private ImageView headView;
        private ImageView inGroupView;
        private TextView nameView;
        private TextView addStatusView;

        MemberListViewHolder(View itemView) {

            nameView = itemView.findViewById(R.id.name);
            checkboxView = itemView.findViewById(R.id.checkbox_select_item);
            addStatusView = itemView.findViewById(R.id.is_add);
            inGroupView = itemView.findViewById(R.id.is_in_iv);
            headView = itemView.findViewById(R.id.head);
        }

        /**
         * Redraws every sub-view on each call, because the view may be a recycled row that still
         * shows another member.
         */
        void bindMember(BaseViewData row) {

            if (row == null) {
                return;
            }

            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (sourceType == 1) {
                row.loadImage(activity, headView);
                headView.setVisibility(View.VISIBLE);
            } else {
                headView.setVisibility(View.GONE);
            }

            nameView.setText(row.getLabel());

            String key = row.getKey();

            // In single-select mode the checkbox and status text are hidden, and only fixed
            // members show the selected image.
            if (memberFragment.getSelectConfig().isSingleSelect()) {

                checkboxView.setVisibility(View.GONE);
                addStatusView.setVisibility(View.GONE);

                if (memberFragment.isFixed(key)) {
                    inGroupView.setVisibility(View.VISIBLE);
                    inGroupView.setImageResource(R.drawable.selected);
                } else {
                    inGroupView.setVisibility(View.GONE);
                }

            } else {

                // In multi-select mode a fixed member gets a disabled checkbox and the configured
                // explanation text; any other member shows selected or unselected.
                if (memberFragment.isFixed(key)) {
                    checkboxView.setImageResource(R.drawable.bg_unable_select);
                    addStatusView.setVisibility(View.VISIBLE);
                    addStatusView.setText(memberFragment.getSelectConfig().getUnableSelectedStringRes());
                } else {

                    addStatusView.setVisibility(View.GONE);

                    if (memberFragment.isSelected(key)) {
                        checkboxView.setImageResource(R.drawable.bg_selected);
                    } else {
                        checkboxView.setImageResource(R.drawable.bg_unselect);
                    }

                }

            }

            // A row that reports neither selected nor dirty is marked dirty before its request is
            // queued, so later binds of the same row do not queue it again.
            if (!row.isSelected() && !row.isDirty()) {

                row.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(
                        0, key, true));
            }
        }
    }

    /**
     * Drops pending redraw messages and the fragment; the adapter should not be used after this
     * call.
     */
    public void release() {

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        memberFragment = null;
    }
}
