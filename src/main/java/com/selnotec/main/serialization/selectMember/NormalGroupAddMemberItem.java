/*
 * Adds members to an existing normal group. When the picker fragment is set up, the item stores it
 * and requests the group's current member list. The reply handler then marks those members as
 * fixed, lowers the pick limit by the member count and refreshes the fragment. Confirm queues one
 * group-apply request with the group id and the selected hash keys. The handler depends on
 * mSelectMemberFG, so initSelectMemberFG must run before the member reply arrives.
 */
package com.selnotec.main.serialization.selectMember;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.BaseViewData;

import java.util.LinkedList;
import java.util.List;

/**
 * this class is the selecting item for normal group chat to add new members
 */
public class NormalGroupAddMemberItem extends SelectMemberItemBase {

    /**
     * Hash key of the target group. Its parsed id identifies the group in both the request and the
     * reply.
     */
    private String mNormalGroupHashKey = null;
    /**
     * Marked transient, so Java serialization leaves it out. It is null after the item is
     * deserialized until initSelectMemberFG sets it again.
     */
    private transient SelectMemberFG mSelectMemberFG = null;

    public NormalGroupAddMemberItem(String groupHashKey) {
        mTitleRes = R.string.group_manager_add_member;

        mNormalGroupHashKey = groupHashKey;

        mMaxSelectSize = 100000;

        mIsAbleSelectGroup = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        // Kept so the reply handler can update this fragment later.
        mSelectMemberFG = selectMemberFG;

        // get current group members from server
        ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(7);
        // The request carries the group's numeric id, parsed from its hash key.
        processPacket.setParam1(ChatTarget.parseId(mNormalGroupHashKey));
        processPacket.setFlag7(false);
        mAct.addTask(processPacket);
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();

        // The over-limit message is set here with the filters, after the base filters are built.
        mMaxCountToast = mAct.getStringRes(R.string.create_norgroup_members_greater_than_max);
        // only display user who are friend and who was chatted before
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        // send packet to server
        GroupApplyPM addMemberRequest = GroupApplyPM.create(5);
        addMemberRequest.setId(ChatTarget.parseId(mNormalGroupHashKey));

        // put selected person array to group apply packet
        int selectedNum = selectedList.size();
        // Members are sent by full hash key, in selection order.
        addMemberRequest.setAddAlreadyGroupSize(selectedNum);
        for(int index = 0;index < selectedNum;++index) {
            addMemberRequest.setAddAlreadyGroupHashkeyAt(index,selectedList.keyAt(index));
        }

        mAct.addTask(addMemberRequest); // send request to server

        return true;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket processPacket = ProcessPacket.fromBundle(msg.getData());
                // The request went out with sub-command 7; only replies with sub-command 8 are
                // handled.
                if (processPacket.getSubCMD() != 8) {
                    return;
                }

                // refresh select member fragment's non-selectable list to the newest members list
                int groupId = processPacket.getParam1();
                // Replies for another group are ignored, and so are all replies when no group key
                // is set.
                if (TextUtils.isEmpty(mNormalGroupHashKey) || ChatTarget.parseId(mNormalGroupHashKey) != groupId) {
                    return;
                }
                else {
                    int[] memberList = processPacket.getMemberIds();

                    // get current user Uid
                    int currentUserId = -1;
                    // currentUserId stays -1 when no user data is loaded, so no member is skipped.
                    UserViewData currentUserData = activity.getMainApp().getUserViewData();
                    if(currentUserData != null) {
                        currentUserId = currentUserData.getIndex();
                    }

                    if (memberList != null) {
                        List<String> nonSelectableList = new LinkedList<>();
                        for (int member : memberList) {
                            // The user's own entry is left out of the fixed list.
                            if(member == currentUserId) {
                                continue;
                            }

                            // Each member id becomes a hash key with 0 as the first argument.
                            nonSelectableList.add(ChatTarget.makeHashKey(0, member));
                        }

                        mSelectMemberFG.addFixedMembers(nonSelectableList);
                        // The cap drops by the full member count, including the current user, so
                        // 20 members take 100000 down to 99980. Each further reply lowers it
                        // again.
                        mMaxSelectSize -= memberList.length;

                        // refresh current ui
                        mSelectMemberFG.refreshSelectionState();
                    }
                }
            }
        });
    }
}
