/*
 * Shows a single group invitation and lets the user accept it. getHeadLoader looks the invite up
 * by id in the app's GroupInviteList, fills the text views and sets the status row. It writes to
 * views found in onCreateView, so it must run after that. Accepting sends a GroupInviteMessage
 * with sub-command 4. The command-54 handler matches each answer to the shown invite by id, maps
 * the answer's state to an invite type, stores that type on the invite and redraws the status. A
 * sub-5 answer with state 0 for the shown invite closes the screen.
 */
package com.selnotec.main.view.groupInvite;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.groupInvite.GroupInviteDetailActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ChatRoomInfo;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.act_group_invite_detail)
public class GroupInviteDetailView extends BaseView {

    private TextView groupNameView, hostNikeView, inviteMessageView, messageView, agreeView;

    /**
     * Set only by getHeadLoader; the accept click and the command-54 handler read its id, so both
     * assume an invite was found.
     */
    private ChatRoomInfo invite;

    public static GroupInviteDetailView create(GroupInviteDetailActivity activity) {
        GroupInviteDetailView view= new GroupInviteDetailView();

        view.attachActivity(activity);

        return view;
    }

    public void getHeadLoader(int id){
        ChatRoomInfo invite = activity.getMainApp().getGroupInviteList().getInviteById(id);
        // An unknown id shows a message and leaves the screen without touching the views.
        if (invite == null){
            activity.showMessageRes(R.string.invite_non_existent);
            activity.onBackClicked();
            return;
        }
        this.invite = invite;
        // Uses full-width parentheses: an owner "A" with a count of 12 shows as "A（12）".
        String owner = invite.getOwner() + "（" + invite.getCount() + "）";
        groupNameView.setText(owner);
        hostNikeView.setText(activity.getString(R.string.group_invite_host_nike,invite.getNotice()));
        inviteMessageView.setText(activity.getString(R.string.group_invite_message,invite.getRoomName()));
        updateStatus(invite.getType());
    }

    /**
     * Both rows start hidden. Type 0 shows only the accept button, types 1, 4 and 5 show only a
     * status message, and any other type leaves both hidden.
     */
    private void updateStatus(int type) {
        agreeView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        // -1 is the marker for "no message"; a real string resource id replaces it.
        int status = -1;
        switch (type){
            case 0:
                status = -1;
                agreeView.setVisibility(View.VISIBLE);
                break;
            case 1:
                status = R.string.agreed;
                break;
            case 4:
                status = R.string.in_group;
                break;
            case 5:
                status = R.string.group_non_existent;
                break;
        }
        if (status != -1) {
            messageView.setText(status);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        groupNameView = rootView.findViewById(R.id.groupNameTv);
        hostNikeView = rootView.findViewById(R.id.hostNikeTv);
        inviteMessageView = rootView.findViewById(R.id.inviteMessageTv);
        agreeView = rootView.findViewById(R.id.agreeTv);
        messageView = rootView.findViewById(R.id.messageTv);

        bindClick();
        return rootView;
    }

    private void bindClick() {
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(4);
                // Index 0 fills the single entry of the request. The invite's getCount value goes
                // into the group-id slot, and the same pairing is used by the delete request in
                // GroupInviteView.
                message.setMessageId(0, invite.getId());
                message.setGroupId(0, invite.getCount());
                activity.addTask(message);
            }
        });
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        // The handler is registered on the activity under command 54, the same command
        // GroupInviteView listens on.
        activity.registerHandler(54, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupInviteMessage message = GroupInviteMessage.fromBundle(msg.getData());
                switch (message.getSubCMD())
                {
                    case 4:
                        int status = message.getState();
                        String errorMsg = message.getDesc();
                        int inviteId = message.getMessageId(0);
                        // Answers about other invites are ignored, so a sub-4 answer changes this
                        // screen only when its id matches.
                        if(inviteId != invite.getId()) return;
                        int type = -1;
                        // State 0 becomes type 1, state 2 becomes type 5 and state 3 becomes type
                        // 4. State 1 removes the invite and shows a no-message text without
                        // changing the type. State 5 opens the appeal dialog and returns before
                        // any toast.
                        switch (status){
                            case 2: //群不存在
                                type = 5;
                                break;
                            case 3:
                                type = 4;
                                break;
                            case 1: //邀请不存在
                                activity.getMainApp().getGroupInviteList().removeInvite(inviteId);
                                agreeView.setVisibility(View.GONE);
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(R.string.not_have_this_msg);
                                break;
                            case 5:
                                CommonDialog.showAppealDialog(activity);
                                return;
                            case 0://同意
                                type = 1;
                                break;
                        }
                        if (type != -1) {
                            invite.setType(type);
                            updateStatus(type);
                        }
                        // State 0 shows the success text; any other state that reaches here, such
                        // as 1 to 3, shows the server's description.
                        if (status != 0) {
                            activity.showMessage(errorMsg);
                        } else {
                            activity.showMessageRes(R.string.deal_success);
                        }
                        break;
                    case 5:
                        // Only a state-0 sub-5 answer for the shown invite closes the screen;
                        // other ids and states are ignored.
                        if(message.getState() == 0){
                            if(message.getMessageId(0) == invite.getId()){
                                activity.showMessageRes(R.string.invite_non_existent);
                                activity.onBackClicked();
                            }
                        }
                        break;
                }
            }
        });
    }
}
