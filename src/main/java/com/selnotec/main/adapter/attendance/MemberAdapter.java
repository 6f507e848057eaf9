/*
 * Lists members stored in a string-keyed HashList, each row showing an avatar, a name and a delete
 * button. Rows are bound in the three-argument onBindViewHolder, which runs the base two-argument
 * bind and then lets the holder read the entry by position. Binding queues one ObjectInfoMessage
 * task per member, marking the member dirty first so the request is not repeated. The delete
 * button reports the member's key to the MemberClickListener and leaves any removal to that
 * listener.
 */
package com.selnotec.main.adapter.attendance;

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
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;

import java.util.List;

/**
 * 添加考勤地址规则成员列表适配器
 */
public class MemberAdapter extends ItemClickRecyclerAdapter {

    private MemberClickListener listener;
    private HashList<String, MonthViewData> memberList;
    /**
     * The value is -1 until setSelectedPosition is called; it is only used as the argument to
     * getDayName.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {

        this.selectedPosition = position;
    }

    public interface MemberClickListener {

        void onMemberDelete(String memberId);
    }

    private BaseActivity activity;

    public MemberAdapter(BaseActivity activity, HashList<String, MonthViewData> memberList) {

        this.activity = activity;
        this.memberList = memberList;
    }

    /**
     * Payloads are ignored, so every bind, even a partial update, redraws the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position);
        MemberAdapter.MemberViewHolder viewHolder = (MemberAdapter.MemberViewHolder) holder;
        viewHolder.bind(memberList.getAt(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_attendance_member, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new MemberViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * This must be set before any delete tap, because the click handler calls the listener without
     * a null check.
     */
    public void setItemClickListener(MemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加考勤地址规则成员ViewHolder
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImage;
        private TextView nameText;
        private ImageView deleteButton;
        /**
         * Set on each bind and read when the delete button is tapped, so the reported id is always
         * the member the row currently shows.
         */
        private String memberId;

        private MemberViewHolder(View v) {
            super(v);
            avatarImage = (ImageView) v.findViewById(R.id.iv_head);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        }

        private void bind(MonthViewData memberData) {
            if (memberData == null) {
                return;
            }
            memberId = memberData.getKey();
            // The request goes out only when the member is neither selected nor dirty. Marking it
            // dirty first stops later binds from queuing it again while the flag holds.
            if (!(memberData.isSelected() || memberData.isDirty())) {
                memberData.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, memberId, true));
            }
            memberData.loadImage(activity, avatarImage);
            nameText.setText(memberData.getDayName(selectedPosition));
            // The listener is replaced on every bind; it reads memberId from the holder when
            // tapped, not a value captured at bind time.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMemberDelete(memberId);
                }
            });
        }
    }
}
