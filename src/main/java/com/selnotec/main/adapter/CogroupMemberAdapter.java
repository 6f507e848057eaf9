/*
 * Shows the members of one group in a RecyclerView, taking the member map once from the
 * GroupMemberManager and binding each entry by its position in that map. Each row gets an avatar,
 * a role tag, a name picked from a chain of fallbacks, an arrow and a ban icon. The role tag is
 * either host, or a level-2 role whose wording depends on the group type. Binding a row whose item
 * is neither selected nor dirty marks it dirty and queues an ObjectInfoMessage on the activity, so
 * member details are requested as rows are shown.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.GroupMemberManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.LevelItem;

public class CogroupMemberAdapter extends ItemClickRecyclerAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private GroupMemberManager data;
    /**
     * Read once at construction; the item count and every row are taken from this map by position.
     */
    private HashList<String, LevelItem> members;

    public CogroupMemberAdapter(BaseActivity activity, GroupMemberManager data) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.data = data;
        this.members = data.getMemberMap();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.cogroup_member_item, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new CogroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Runs the base class binding first, then fills this row from the member at the same
        // position.
        super.onBindViewHolder(viewHolder, position);
        CogroupMemberViewHolder holder = (CogroupMemberViewHolder) viewHolder;
        holder.bind(members.getAt(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CogroupMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView headView;
        private TextView typeView;
        private TextView nameView;
        private ImageView arrowView;
        private ImageView banIcon;

        CogroupMemberViewHolder(View itemView) {
            super(itemView);
            this.headView = itemView.findViewById(R.id.iv_head);
            this.typeView = itemView.findViewById(R.id.tv_type);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.arrowView = itemView.findViewById(R.id.ivArrow);
            banIcon = itemView.findViewById(R.id.memberBanIv);
        }


        void bind(LevelItem item) {
            // Without a manager there is no host, group type or name source, so the recycled row
            // is left as it was.
            if (data == null) {
                return;
            }
            item.loadImage(activity, headView);
            int groupType = data.getGroupType();
            int index = item.getIndex();
            // The host check comes first, so a host who also has level 2 still gets the host tag;
            // any level other than 2 hides the tag.
            if (index == data.getHostId()) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(activity.getStringRes(R.string.group_host));
                typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else if (item.getLevel() == 2) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                // Group type 3 words the level-2 tag differently; every other type uses the admin
                // wording.
                if (groupType == 3) {
                    typeView.setText(activity.getStringRes(R.string.charge_man));
                } else {
                    typeView.setText(activity.getStringRes(R.string.admin));
                }
            } else {
                typeView.setVisibility(View.GONE);
            }

            // Looks up this group's row in the app's group list; a missing row counts as not
            // expanded.
            ItemRow row = activity.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(data.getGroupKey()));

            boolean isExpanded = false;
            if (row != null) {
                isExpanded = row.isExpanded();
            }

            // The arrow shows for a viewer of admin rank, or when the group's row is expanded.
            if (data.isAdminRank() || isExpanded) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }

            // Name fallback order: the item's display text, then the manager's name for this
            // member index, then the title of the item's DayViewData for the owner id, and last
            // the item's label; each step runs only while the name is still empty.
            String name = item.getDisplayText();

            if (TextUtils.isEmpty(name)) {
                name = data.getMemberName(item.getIndex());
            }

            if (TextUtils.isEmpty(name)) {
                DayViewData typeItem = item.findDay(data.getOwnerId());
                if (typeItem != null) {
                    String text = typeItem.getTitle();
                    if (!TextUtils.isEmpty(text)) {
                        name = text;
                    }
                }
            }

            if (TextUtils.isEmpty(name)) {
                name = item.getLabel();
            }
            nameView.setText(name);
            boolean isMemberFlag = data.isMemberFlagged(item.getIndex());
            banIcon.setVisibility(isMemberFlag ? View.VISIBLE : View.GONE);
            // Marking dirty before queueing the request keeps later binds of the same item from
            // queueing it again while it stays dirty.
            if (!item.isSelected() && !item.isDirty()) {
                item.markDirty();
                //  Object info Message
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(
                        0
                        , item.getKey()
                        , true));

            }
        }

    }
}
