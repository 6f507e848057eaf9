/*
 * Supplies the rows of SelectMemberFG's current department to a RecyclerView through
 * HeaderFooterAdapter, mixing department rows and member rows depending on whether the department
 * reports the position as a co-group index. Every bind and count reads the current department at
 * call time, so the rows always follow whichever department is current. search posts a key to a
 * main-looper Handler, which finds the member's position and, when its row is on screen, rebinds
 * that row with the view data returned by onMemberDelete. release cancels pending messages and
 * drops its references, after which the holders' bind methods return early.
 */
package com.selnotec.main.adapter.member;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberJsonViewData;

public class DepartMemberAdapter extends HeaderFooterAdapter {
    private BaseActivity activity;
    private SelectMemberFG selectMember;
    private Handler handler;
    /**
     * Captured on the first inflate and used only by scrollAndBind to find rows that are on
     * screen.
     */
    private RecyclerView recyclerView = null;

    public DepartMemberAdapter(BaseActivity activity, SelectMemberFG selectMember) {
        super();
        this.activity = activity;
        this.selectMember = selectMember;
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                String key = (String)message.obj;
                // An empty or null key is ignored.
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                int index = DepartMemberAdapter.this.selectMember.getMemberPosition(key);
                // Negative or past-the-end positions are skipped.
                if ((index >= 0) && (index < getDataCount())) {
                    scrollAndBind(index, key);
                }
            }
        };
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder rv, int position) {
        SelectMemberFG.DepartData departData = this.selectMember.getCurrentDepart();
        // With no current department nothing is bound, so the recycled row keeps its previous
        // content.
        if (departData == null) {
            return;
        }

        // The holder type was chosen from getDataItemType, so the same position is passed to
        // getMemberAt for either kind of row.
        if (rv instanceof DepartViewHolder) {
            ((DepartViewHolder)rv).bind(departData.getMemberAt(position));
        } else if (rv instanceof MemberViewHolder) {
            ((MemberViewHolder)rv).bind(departData.getMemberAt(position), position);
        }
    }

    @Override
    public int getDataCount() {
        return this.selectMember.getCurrentDepartSize();
    }

    @Override
    public long getDataItemId(int position) {
        return position;
    }

    // 100: department row, 101: member row
    @Override
    public int getDataItemType(int position) {
        if (this.selectMember.getCurrentDepart() == null) {
            // -1 is neither row type; inflateItemView and createViewHolder treat any type other
            // than 100, including -1, as a member row.
            return -1;
        }

        return this.selectMember.getCurrentDepart().isCoGroupIndex(position)
                ? 100 : 101;
    }

    @Override
    public View inflateItemView(ViewGroup parent, int itemType) {
        if (this.recyclerView == null) {
            // The parent passed to inflation is the RecyclerView itself, and it is kept from the
            // first call.
            this.recyclerView = (RecyclerView)parent;
        }

        return this.activity.getLayoutInflater().inflate(itemType == 100 ?
                R.layout.item_select_depart : R.layout.disgroup_friend_in_sp_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int itemType) {
        return itemType == 100
                ? new DepartViewHolder(itemView) : new MemberViewHolder(itemView);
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
        // Converts a data position to a child index by subtracting the first visible position and
        // adding the header count; data 7, first visible 5 and one header give child 3.
        int childIndex = index - layoutManager.findFirstVisibleItemPosition();
        childIndex += getHeaderCount();
        // A negative index means the row lies above the screen, so nothing is rebound.
        if (childIndex < 0) {
            return;
        }

        View v = this.recyclerView.getChildAt(childIndex);
        if (v == null) {
            return;
        }

        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(v);
        // The data drawn comes from onMemberDelete for the key, and the holder's own type decides
        // which bind is used.
        BaseViewData viewData = this.selectMember.onMemberDelete(key);
        if (holder instanceof DepartViewHolder) {
            ((DepartViewHolder)holder).bind(viewData);
        } else if (holder instanceof MemberViewHolder) {
            ((MemberViewHolder)holder).bind(viewData, index);
        }
    }

    public void release() {
        if (this.handler != null) {
            // Removes queued search messages first so the handler never runs against the nulled
            // fields.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.activity = null;
        this.selectMember = null;
        this.recyclerView = null;
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private ImageView checkBox;
        private TextView addText;
        private ImageView inIcon;
        private ImageView headIcon;
        private View headSpacer;

        MemberViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.checkBox = (ImageView)itemView.findViewById(R.id.checkbox_select_item);
            this.addText = (TextView)itemView.findViewById(R.id.is_add);
            this.inIcon = (ImageView)itemView.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)itemView.findViewById(R.id.head);
            this.headSpacer = itemView.findViewById(R.id.headSpV);
        }

        void bind(@Nullable BaseViewData data, int position) {
            if ((activity == null) || !(data instanceof MemberJsonViewData)) {
                return;
            }

            // The spacer shows on a member row whose previous row is a department row; position 0
            // never shows it.
            this.headSpacer.setVisibility((position > 0) &&
                    (getDataItemType(position - 1) == 100) ?
                    View.VISIBLE : View.GONE);

            MemberJsonViewData member = (MemberJsonViewData)data;
            // The name shown depends on the current company id.
            this.nameText.setText(member.getNameOrDefault(selectMember.getCurrentCompanyId()));
            member.loadImage(activity, this.headIcon);

            String key = member.getKey();
            // Single-select hides the checkbox and the hint and marks fixed members with the in
            // icon; multi-select shows fixed members as unselectable with a hint, and the rest as
            // selected or not.
            if (selectMember.getSelectConfig().isSingleSelect()) {
                this.checkBox.setVisibility(View.GONE);
                this.addText.setVisibility(View.GONE);
                if (selectMember.isFixed(key)) {
                    this.inIcon.setVisibility(View.VISIBLE);
                    this.inIcon.setImageResource(R.drawable.selected);
                } else {
                    this.inIcon.setVisibility(View.GONE);
                }
            } else {
                if (selectMember.isFixed(key)) {
                    this.checkBox.setImageResource(R.drawable.bg_unable_select);
                    this.addText.setVisibility(View.VISIBLE);
                    this.addText.setText(selectMember.getSelectConfig().getUnableSelectedStringRes());
                } else {
                    this.addText.setVisibility(View.GONE);
                    if (selectMember.isSelected(key)) {
                        this.checkBox.setImageResource(R.drawable.bg_selected);
                    } else {
                        this.checkBox.setImageResource(R.drawable.bg_unselect);
                    }
                }
            }

            // Marking the data dirty before queuing stops repeated binds from queuing the same
            // request while it stays dirty; member rows use the flagged message and department
            // rows the plain one.
            if (!data.isSelected() && !data.isDirty()) {
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0,
                        key, true));
            }
        }
    }

    private class DepartViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        DepartViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView)itemView.findViewById(R.id.nameTv);
        }

        void bind(@Nullable BaseViewData data) {
            // Only GroupNodeViewData is drawn here; other data, or a released adapter, leaves the
            // row as it was.
            if ((activity == null) || !(data instanceof GroupNodeViewData)) {
                return;
            }

            this.nameText.setText(data.getLabel());
            if (!data.isSelected() && !data.isDirty()) {
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0,
                        data.getKey()));
            }
        }
    }
}
