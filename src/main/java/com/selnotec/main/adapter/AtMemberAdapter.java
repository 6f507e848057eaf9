/*
 * Backs a sectioned member list for picking a mention target. Rows come from the AtFunctionFG by
 * selected position, and a row gets a header when it is the first row of its section. getView
 * inflates or reuses a row, decides the header through getSectionForPosition and
 * getPositionForSection, then MemberHolder.bind fills in the avatar, name, role badge and check
 * mark. search posts a member key to a main-looper Handler, which finds that member's position and
 * rebinds only its visible row through refreshItem. release clears the handler's queue and drops
 * every reference, so it must be the last call.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.AtActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objmgr.list.AtFunctionFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.viewData.UserViewData;

public class AtMemberAdapter extends BaseAdapter implements SectionIndexer {

    private AtActivity activity;
    private LayoutInflater inflater;
    private AtFunctionFG memberList;
    private Handler searchHandler;
    private ListView listView = null;
    private boolean checkable = false;
    private int selectMode = 0;

    public AtMemberAdapter(AtActivity activity, AtFunctionFG memberFG) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.memberList = memberFG;

        // Runs on the main looper, so refreshItem touches views on the UI thread. An empty or null
        // key is ignored, and a key that indexOfMember cannot find (negative index) changes
        // nothing.
        this.searchHandler = new Handler(this.activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                String deleteMember = (String) msg.obj;
                if (TextUtils.isEmpty(deleteMember)) {
                    return;
                }
                int index = AtMemberAdapter.this.memberList.indexOfMember(deleteMember);
                if (index >= 0) {
                    refreshItem(index);
                }
            }

        };
    }

    public void release() {
        if (this.searchHandler != null) {
            // Pending messages are dropped first so a queued search cannot run refreshItem after
            // the references below are nulled.
            this.searchHandler.removeCallbacksAndMessages(null);
            this.searchHandler = null;
        }

        this.listView = null;
        this.activity = null;
        this.inflater = null;
        this.memberList = null;
        this.checkable = false;
    }

    /**
     * refreshItem needs this list; until it is set, search requests change nothing on screen.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setCheckable(boolean value) {
        checkable = value;
    }

    @Override
    public int getCount() {
        return memberList.getSelectedCount();
    }

    @Override
    public Object getItem(int position) {
        return memberList.getSelected(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MentionText viewData = memberList.getSelected(position);

        MemberHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_at, null);
            holder = new MemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder)convertView.getTag();
        }

        // A row shows the header only when it is the first row of its section: if its section is
        // 'B' and getPositionForSection('B') returns this same position, the header shows. Section
        // 64 is the code of '@', and those rows never get a header.
        int sectionId = getSectionForPosition(position);
        if (position == getPositionForSection(sectionId) && (sectionId != 64)) {
            holder.letterTitle.setVisibility(View.VISIBLE);
            // The header text is the member's whole handle, not only its first letter.
            holder.catalogText.setText(viewData.getHandle());
        } else {
            holder.letterTitle.setVisibility(View.GONE);
        }

        holder.bind(viewData);

        return convertView;
    }

    private void refreshItem(int position) {
        if (this.listView == null) {
            return;
        }
        int visibleBegin = this.listView.getFirstVisiblePosition();
        // ListView children cover only the visible rows, so the child index is the offset from the
        // first visible row. With the first visible row at 20 and position 23, the child is 3. An
        // off-screen row gives null and is skipped.
        int invisible = position - visibleBegin;

        View rowView = this.listView.getChildAt(invisible);
        if (rowView == null) {
            return;
        }

        MentionText viewData = memberList.getSelected(position);
        MemberHolder holder = (MemberHolder)rowView.getTag();
        if ((viewData != null) && (holder != null)) {
            holder.bind(viewData);
        }
    }

    public void search(String input) {
        // The input travels in obj and is passed to indexOfMember as a member key; it does not
        // filter the list.
        Message msg = Message.obtain(null, 0, 0, 0, input);
        if (this.searchHandler != null) {
            this.searchHandler.sendMessage(msg);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the raw character code of the handle's first char, with no case change. A
        // missing member falls into '#'.
        MentionText member = memberList.getSelected(position);
        if (member == null) {

            return ('#');
        }

        String name = member.getHandle();
        char result = name.charAt(0);

        return (int)result;
    }

    @Override
    public int getPositionForSection(int section) {

        // A non-negative answer from the list itself is used as is; only a miss falls through to
        // the checks below.
        int position = memberList.getDisplayPosition(section);
        if (position >= 0) {
            return position;
        }

        // '@' always maps to the top row, A–Z and '#' fall back to a linear scan, and any other
        // section yields -1.
        if ('@' == section) {
            return 0;
        } else if (((section >= 'A') && (section <= 'Z')) || ('#' == section)) {
            AppLogger.logInfo("AtAdapter, cycle to search:" + (char)section);

            int count = memberList.getSelectedCount();
            // Returns the first row whose uppercased handle starts with the section char. For
            // handles "amy" and "bob" and section 'B', "BOB" matches at index 1. If nothing
            // matches, the result is -1.
            for (int i=0; i<count; i++) {
                MentionText member = memberList.getSelected(i);
                String cap = member.getHandle().toUpperCase();
                char ch = cap.charAt(0);
                if ((int)ch == section) {
                    AppLogger.logInfo("AtAdapter, getPositionForSection, index:" + i);
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    class MemberHolder {

        private RelativeLayout letterTitle;

        private ImageView avatar;

        private TextView nameText;

        private ImageView checkBox;

        private TextView adminText;

        private TextView catalogText;

        MemberHolder(View view) {
            this.nameText = (TextView)view.findViewById(R.id.tv_name);
            this.adminText = (TextView)view.findViewById(R.id.tv_admin);
            this.checkBox = (ImageView)view.findViewById(R.id.checkbox_select_item);
            this.catalogText = (TextView) view.findViewById(R.id.tv_catalog);
            this.letterTitle = (RelativeLayout) view.findViewById(R.id.title_letter);
            this.avatar = (ImageView) view.findViewById(R.id.iv_head);
        }

        void bind(final MentionText member) {
            if (member == null) {
                return;
            }

            // A member whose getIndex() is 5 gets the at_all icon and a name built from the group
            // key. The count shown is the selected count minus one, so 10 selected rows show 9;
            // with only this row, the bare group key is shown.
            if (member.getIndex()== 5) {
                ImageEngine imageEngine = activity.getMainApp().getImageEngine();
                int cellAvatar = R.drawable.at_all;
                int bkColor = -1;
                RoundedBitmapDrawable drawable = imageEngine.toRoundedWithRadius(activity,
                        ContextCompat.getDrawable(activity, cellAvatar), bkColor);
                imageEngine.applyDrawable(this.avatar, ImageView.ScaleType.FIT_CENTER, drawable);

                int unFixed = memberList.getSelectedCount();
                unFixed--;
                String nameDisplay = null;
                if (unFixed > 0) {
                    nameDisplay = String.format(activity.getStringRes(R.string.at_all_n_member),
                            memberList.getGroupKey(), unFixed);
                } else {
                    nameDisplay = memberList.getGroupKey();
                }
                this.nameText.setText(nameDisplay);
            } else {
                member.loadImage(activity, this.avatar);
                this.nameText.setText(memberList.getDisplayName(member));
            }

            // The badge is the yellow group_host badge when the index equals getMemberTotal().
            // Otherwise a flagged member gets a blue badge whose text depends on getHashType() (1
            // gives admin, 3 gives charge_man). Any other type, or an unflagged member, hides the
            // badge.
            if (member.getIndex() == memberList.getMemberTotal()) {
                this.adminText.setVisibility(View.VISIBLE);
                this.adminText.setText(activity.getStringRes(
                        R.string.group_host));
                this.adminText.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else {
                if (member.isFlagged()) {
                    this.adminText.setVisibility(View.VISIBLE);
                    this.adminText.setBackgroundResource(R.drawable.cc_member_identify_blue);
                    switch (memberList.getHashType()) {
                        case 1:
                            this.adminText.setText(activity.getStringRes(R.string.admin));
                            break;
                        case 3:
                            this.adminText.setText(activity.getStringRes(R.string.charge_man));
                            break;
                        default:
                            this.adminText.setVisibility(View.GONE);
                            break;
                    }

                } else {
                    this.adminText.setVisibility(View.GONE);
                }
            }

            // The check mark shows only while isSelectAll() holds. In selectMode 2, the current
            // user's own row gets the already-selected image, which takes precedence over the
            // muted check.
            if(!memberList.isSelectAll()){
                checkBox.setVisibility(View.GONE);
            }else {
                checkBox.setVisibility(View.VISIBLE);
                UserViewData myUser=activity.getMainApp().getUserViewData();
                if(myUser != null && selectMode == 2 && member.getIndex() == myUser.getIndex()){
                    checkBox.setImageResource(R.drawable.item_already_select);
                }else if(member.isMuted()){
                    checkBox.setImageResource(R.drawable.photo_item_selected);
                }else {
                    checkBox.setImageResource(R.drawable.photo_item_unselected);
                }
            }
            // In checkable mode, binding ends here and no info request is queued.
            if (AtMemberAdapter.this.checkable){
                return;
            }
            // Because markDirty runs before the task is queued, each unselected member requests
            // its info once; later binds skip it while the member stays dirty.
            if (!member.isSelected() && !member.isDirty()) {
                member.markDirty();
                ObjectInfoMessage task = ObjectInfoMessage.createWithTextAndFlag(0,
                        member.getKey(), true);

                activity.addTask(task);
            }
        }

    }

    /**
     * Read by MemberHolder.bind, where only the value 2 changes how the check mark is drawn.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
