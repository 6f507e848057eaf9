/*
 * Lists the user's group invitations from the app's GroupInviteList: tapping a row opens its
 * details, and a long press offers deletion. attachActivity takes the list and registers it with
 * the activity. onCreateView builds the adapter and binds the list's "notify_group_invite_list"
 * listener, which dismisses the loading dialog, refreshes the adapter and toggles the empty text.
 * Sub-command 3 requests the list and sub-command 5 deletes an invite. The command-54 handler
 * feeds answers back into the list, and a sub-6 message triggers a fresh load. Each onResume
 * queues a ChatRequest with sub-command 53, keyed by ChatTarget.makeHashKey(0, 24).
 */
package com.selnotec.main.view.groupInvite;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.groupInvite.GroupInviteActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.adapter.friends.GroupInviteAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.friend.GroupInviteList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.act_group_invite)
public class GroupInviteView extends BaseView {

    private TextView emptyView;

    private GroupInviteAdapter inviteAdapter;

    private GroupInviteList inviteData;

    /**
     * The single long-press entry is stored under key 1, the value the case in onIndexSelected
     * handles.
     */
    private HashList<Integer,String> actionMenu;

    private WaitDialog loadingDialog;

    public static GroupInviteView create(GroupInviteActivity activity) {
        GroupInviteView view= new GroupInviteView();

        view.attachActivity(activity);

        return view;
    }

    @Override
    protected void registerCallbacks() {
        activity.registerHandler(54, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupInviteMessage message = GroupInviteMessage.fromBundle(msg.getData());
                switch (message.getSubCMD())
                {
                    case 3:
                        inviteData.loadInvites(message);
                        break;
                    case 4:
                        // State 5 opens the appeal dialog and returns before the list is updated
                        // or an error is shown.
                        if(message.getState() == 5){
                            CommonDialog.showAppealDialog(activity);
                            return;
                        }
                        inviteData.updateInvite(message);
                        String error = message.getDesc();
                        // The list is updated first; any non-zero state then also shows the
                        // server's description.
                        if (message.getState() != 0) {
                            activity.showMessage(error);
                        }
                        break;
                    case 5:
                        inviteData.updateInvite(message);
                        break;
                    case 6:
                        // Sub-6 always reloads the list, but queues the sub-53 ChatRequest only
                        // while this activity is in front.
                        requestInviteList();
                        if (activity.isCurrentActivity()) {
                            ChatRequest request = ChatRequest.newBySubCmd(53);
                            request.setPlainText(ChatTarget.makeHashKey(0, 24));
                            activity.addTask(request);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // When isReusable is true, the list is fetched again behind a loading dialog; otherwise
        // the adapter only redraws the data it already has.
        if(isReusable()){
            showLoading();
            requestInviteList();
        }else {
            inviteAdapter.notifyDataSetChanged();
        }
    }

    private void requestInviteList() {
        GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(3);
        activity.addTask(message);
    }

    private void showLoading(){
        // Any earlier dialog is dismissed first, so repeated calls leave only the newest dialog
        // showing.
        dismissLoading();
        loadingDialog = new WaitDialog(activity);
        // The timeout is 5 × 1000 = 5000 ms. On expiry, a network-error message is shown and
        // returning true lets the dialog dismiss.
        loadingDialog.showTimed(activity.getStringRes(R.string.wait_until_data_loaded), 5 * 1000, new WaitDialog.TimeoutCallback() {
            @Override
            public boolean shouldDismiss() {
                activity.showMessage(activity.getString(R.string.net_error_please_check));
                return true;
            }
        });
    }
    private void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        emptyView = rootView.findViewById(R.id.noRecentTv);
        inviteAdapter = new GroupInviteAdapter(activity);

        RecyclerView recyclerView = rootView.findViewById(R.id.groupInviteRecyclerView);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(inviteAdapter);
        // Without an item animator, notifyItemChanged redraws rows with no change animation.
        recyclerView.setItemAnimator(null);

        actionMenu = new HashList<>();
        actionMenu.putLast(1, activity.getString(R.string.delete));

        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        inviteData.setListener("notify_group_invite_list", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean hasData) {
                // Any list notification ends the loading state, whether or not data arrived.
                dismissLoading();
                inviteAdapter.notifyDataSetChanged();
                if (hasData) {
                    emptyView.setVisibility(View.GONE);
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemChanged(int reqID, int idx, String trigger) {
                dismissLoading();
                // Only the row at idx is redrawn.
                inviteAdapter.notifyItemChanged(idx);
            }
        });
        inviteAdapter.setItemListener(new HeaderFooterAdapter.HeaderFooterItemListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The click position indexes inviteData directly to pick the invite id for the
                // detail screen.
                ActivitySwitcher.switchToGroupInviteDetail(activity,inviteData.getInvite(position).getId());
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setListItems(actionMenu)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                switch (index){
                                    case 1://删除
                                        new CommonDialog.Builder(activity)
                                                .setCancelType(2)
                                                .setTitle(activity.getString(R.string.confirm_delete_this_notice))
                                                .setBottomTipRes(R.string.cancel)
                                                .setConfirmButtonResColor(R.string.confirm, R.color.red, new CommonDialog.ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(CommonDialog dialog) {
                                                        GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(5);
                                                        // The invite is read at the captured position when
                                                        // confirm is pressed. As in the accept request,
                                                        // getCount fills the group-id slot and the invite id
                                                        // fills the message-id slot.
                                                        message.setGroupId(0, inviteData.getInvite(position).getCount());
                                                        message.setMessageId(0, inviteData.getInvite(position).getId());
                                                        activity.addTask(message);
                                                        return true;
                                                    }
                                                })
                                                .show();
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The list is registered with the activity here and released in onReleaseView.
        inviteData = activity.getMainApp().getGroupInviteList();
        inviteData.register(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the same request the sub-6 handler sends, here queued on every resume.
        ChatRequest request = ChatRequest.newBySubCmd(53);
        request.setPlainText(ChatTarget.makeHashKey(0, 24));
        activity.addTask(request);
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        inviteAdapter.hasHeaders();
        inviteData.release();
    }

}
