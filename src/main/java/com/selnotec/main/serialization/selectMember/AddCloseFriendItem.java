/*
 * Configures the member picker for adding close friends. The constructor hides groups, and the
 * filter hook limits the recent list and search to friends. The fragment hook marks existing close
 * friends as fixed entries, so they cannot be picked again. On confirm, the indexes of the
 * selected entries are packed into one user-list message and queued on the activity; no reply is
 * handled here.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.objmgr.friend.CloseFriendList;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.BaseViewData;

import java.util.LinkedList;
import java.util.List;

/**
 * class for select member to add as close friend
 */
public class AddCloseFriendItem extends SelectMemberItemBase {

    public AddCloseFriendItem() {
        mTitleRes = R.string.add_close_friend;

        mIsAbleSelectGroup = false;
    }

    @Override
    protected void initGetMemberFilter() {
        // The base filters are built first and then the recent and search filters are replaced, so
        // the friend-only filters are the ones left in place.
        super.initGetMemberFilter();

        // only display user who are friend and who was chatted before
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        // set close friend uid to non-select members
        List<String> closeFriendHashKeyList = new LinkedList<>();

        CloseFriendList closeFriendList = mAct.getMainApp().getCloseFriendList();
        int listSize = closeFriendList.getCount();
        // Entries that come back null are skipped, so the fixed list can be shorter than
        // getCount().
        for(int index = 0;index < listSize;++index) {
            SettingItem closeFriend = closeFriendList.getFriend(index);
            if (closeFriend != null) {
                closeFriendHashKeyList.add(closeFriend.getKey());
            }
        }

        selectMemberFG.addFixedMembers(closeFriendHashKeyList);
    }

    @Override
    protected boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        // send user list to server
        UserListMessage userListMessage = UserListMessage.create(4);
        int selectedNum = selectedList.size();
        userListMessage.setLength(selectedNum);

        for(int index = 0;index < selectedNum;++index) {
            // The uid comes from each entry's own getIndex(), not from parsing its hash key.
            userListMessage.setUid(index, selectedList.getAt(index).getIndex());
        }

        mAct.addTask(userListMessage);

        return true;
    }
}
