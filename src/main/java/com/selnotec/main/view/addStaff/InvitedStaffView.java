/*
 * Offers five ways to invite staff into the current enterprise: QQ, WeChat, SMS, a QR code screen
 * and a copied link. Each click first checks that user data is loaded, that the user may invite
 * and that enterprise access allows it. If the invite link, QR URL, company name and deadline are
 * all cached, the action runs at once. Otherwise prepareInviteInfo records which entry was tapped,
 * shows a timed loading dialog and queues a sub-command 7 request. The handler registered for
 * command 31 caches the reply's values and replays the recorded action, so the click path and the
 * reply path share the cached fields.
 */
package com.selnotec.main.view.addStaff;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.qq.QQShareHelper;
import com.selnotec.iminc.wxapi.WXShareHelper;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.addStaff.InvitedStaffActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;

public class InvitedStaffView extends BaseView implements View.OnClickListener{

    private RelativeLayout inviteQqLayout;
    private RelativeLayout inviteWechatLayout;
    private RelativeLayout inviteQrLayout;
    private RelativeLayout inviteSmsLayout;
    private RelativeLayout inviteLinkLayout;

    private InvitedStaffActivity staffActivity;

    private WaitDialog loadingDialog;
    /**
     * View id of the entry whose action waits for the sub-command 7 reply; the reply handler
     * switches on it to replay that action.
     */
    private int pendingActionId;
    private String inviteLink;
    private String qrCodeUrl;
    private String companyName;
    /**
     * prepareInviteInfo treats zero as not yet loaded.
     */
    private int deadline;

    /**
     * The activity must be an InvitedStaffActivity, because attachActivity casts it.
     */
    public static InvitedStaffView newInstance(BaseActivity activity){
        InvitedStaffView view = new InvitedStaffView();
        view.attachActivity(activity);
        return view;
    }

    public InvitedStaffView(){
        setLayoutRes(R.layout.invited_staff);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        staffActivity = (InvitedStaffActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        inviteQqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_qq);
        inviteWechatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_wechat);
        inviteQrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_qr);
        inviteSmsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_sms);
        inviteLinkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_link);

        // All five entries share this listener, and onClick tells them apart by view id.
        inviteQqLayout.setOnClickListener(this);
        inviteWechatLayout.setOnClickListener(this);
        inviteQrLayout.setOnClickListener(this);
        inviteSmsLayout.setOnClickListener(this);
        inviteLinkLayout.setOnClickListener(this);

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        // Without user data the privilege check below cannot run, so the click only shows a
        // loading notice.
        if(activity.getMainApp().getUserViewData() == null) {
            activity.showMessage(getString(R.string.loading_data));
            return;
        }
        if(!activity.getMainApp().getUserViewData().isVisibleFlag(staffActivity.getEnterpriseId())) {
            activity.showMessage(getString(R.string.invite_privilege_forbid));
            return;
        }

        // A true result from checkEnterpriseAccess ends the click, and this method shows no
        // message of its own.
        if(activity.getMainApp().checkEnterpriseAccess(staffActivity.getEnterpriseId())){
            return;
        }

        switch (v.getId()) {
            case R.id.rl_invite_qq: {
                QQShareHelper shareHelper = QQShareHelper.getInstance(staffActivity);
                // The QQ check comes before prepareInviteInfo, so a missing app never triggers a
                // fetch.
                if(shareHelper.isReady()) {
                    // false means the cached data is complete and the share runs now. true means a
                    // fetch was queued and the reply handler will perform the share.
                    if (!prepareInviteInfo(v.getId())) {
                        // The count is reported only on this immediate path; replays from the
                        // reply handler report nothing.
                        StatisticsHelper.reportCount(10141, 0);
                        UserViewData viewData = staffActivity.getMainApp().getUserViewData();
                        // The title is invite_you_to_join plus the company name. The description
                        // starts with the user's label (empty when user data is gone) and wraps
                        // the name in 【】 before work_together.
                        shareHelper.shareWebpage(staffActivity,
                                staffActivity.getStringRes(R.string.invite_you_to_join) + companyName,
                                (viewData==null ? "" : viewData.getLabel()) + staffActivity.getStringRes(R.string.invite_you_to_join) + "【"
                                    + companyName + "】" + staffActivity.getStringRes(R.string.work_together),
                                inviteLink, 1);
                    }
                }else
                    staffActivity.showMessage(staffActivity.getStringRes(R.string.qq_is_not_install));
            } break;
            case R.id.rl_invite_wechat: {
                WXShareHelper shareHelper = WXShareHelper.getInstance(staffActivity);
                if(shareHelper.isAvailable()) {
                    if (!prepareInviteInfo(v.getId())) {
                        StatisticsHelper.reportCount(10140, 0);
                        UserViewData viewData = staffActivity.getMainApp().getUserViewData();
                        shareHelper.shareWebpage(staffActivity,
                                staffActivity.getStringRes(R.string.invite_you_to_join) + companyName,
                                (viewData==null ? "" : viewData.getLabel()) + staffActivity.getStringRes(R.string.invite_you_to_join) + "【"
                                    + companyName + "】" + staffActivity.getStringRes(R.string.work_together),
                                inviteLink, 1);
                    }
                }else {
                    staffActivity.showMessage(staffActivity.getStringRes(R.string.wechat_is_not_install));
                }
            } break;
            case R.id.rl_invite_sms:{
                if(!prepareInviteInfo(v.getId())) {
                    StatisticsHelper.reportCount(10139, 0);
                    String msg = staffActivity.getStringRes(R.string.admin_invited) + companyName + staffActivity.getStringRes(R.string.please_click)
                        + inviteLink + staffActivity.getStringRes(R.string.join_immediately);
                    // No recipients are passed, only the message body.
                    staffActivity.startActivity(PhoneHelper.buildSmsIntent(new String[0], msg));
                }
            }break;
            case R.id.rl_invite_qr: {
                if(!prepareInviteInfo(v.getId())) {
                    StatisticsHelper.reportCount(10138, 0);
                    ActivitySwitcher.switchToInvitedStaffByQrCode(staffActivity, qrCodeUrl, companyName, deadline);
                }
            }break;
            case R.id.rl_invite_link:{
                if(!prepareInviteInfo(v.getId())) {
                    StatisticsHelper.reportCount(10137, 0);
                    String msg = staffActivity.getStringRes(R.string.admin_invited) + companyName + staffActivity.getStringRes(R.string.please_click)
                        + inviteLink + staffActivity.getStringRes(R.string.join_immediately);
                    // The clipboard text is built the same way as the SMS body, so it holds the
                    // full sentence rather than just the URL.
                    ClipboardManager manager = (ClipboardManager) staffActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setText(msg);
                    staffActivity.showMessage(staffActivity.getStringRes(R.string.link_has_been_copied_to_clipboard_2));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns true when any of the four cached values is missing, after queuing a request. The
     * caller must then do nothing, because the reply handler runs the action stored in
     * pendingActionId. Tapping another entry while a request is pending overwrites
     * pendingActionId, so only the last tapped action is replayed.
     */
    private boolean prepareInviteInfo(int resId){
        if(TextUtils.isEmpty(inviteLink) || TextUtils.isEmpty(qrCodeUrl) ||
                TextUtils.isEmpty(companyName) || deadline == 0){
            pendingActionId = resId;
            // 显示loading界面
            showLoading();
            StaffManageMessage msg = StaffManageMessage.ofSubCmd(7);
            msg.setCompanyId(staffActivity.getEnterpriseId(), 0);
            // Requests a 500-pixel QR; the QR screen also draws its bitmap at 500x500.
            msg.setQrSize(500);
            staffActivity.addTask(msg);
            return true;
        }
        return false;
    }

    private void showLoading(){
        // Dismissing any previous dialog first keeps at most one loading dialog referenced by
        // loadingDialog.
        hideLoading();
        loadingDialog = new WaitDialog(staffActivity);
        // 设置超时时间为5秒
        loadingDialog.showTimed(staffActivity.getString(R.string.process_share_link), 5000,
            new WaitDialog.TimeoutCallback() {
                @Override
                public boolean shouldDismiss() {
                    // When no reply arrives within the timeout, the user sees a network error. A
                    // reply that arrives later still fills the cache and replays the pending
                    // action.
                    staffActivity.showMessage(staffActivity.getString(R.string.net_error_please_check));
                    return true;
                }
            });
    }

    /**
     * Does nothing when no dialog was ever shown; loadingDialog keeps its last reference after
     * dismissal.
     */
    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void registerCallbacks() {
        // Handles replies for command 31. The dialog is hidden for every sub-command before
        // dispatch, and only sub-commands 7 and 1 are acted on.
        registerHandler(31, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage data = StaffManageMessage.fromBundle(msg.getData());
                hideLoading();

                switch (data.getSubCMD()){
                    case 7:{
                        // These values overwrite the cache without an emptiness check, so a reply
                        // with missing fields makes the next click fetch again through
                        // prepareInviteInfo.
                        inviteLink = data.getLinkUrl();
                        qrCodeUrl = data.getQrUrl();
                        companyName = data.getCompanyName(0);
                        deadline = data.getQrDeadline();

                        // Replays the action for the entry recorded in prepareInviteInfo. QQ and
                        // WeChat availability is checked again here, and the statistics counts
                        // from onClick are not reported on this path.
                        switch (pendingActionId){
                            case R.id.rl_invite_link:{
                                String link = staffActivity.getStringRes(R.string.admin_invited) + companyName + staffActivity.getStringRes(R.string.please_click)
                                    + inviteLink + staffActivity.getStringRes(R.string.join_immediately);
                                ClipboardManager manager = (ClipboardManager) staffActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                manager.setText(link);
                                staffActivity.showMessage(staffActivity.getStringRes(R.string.link_has_been_copied_to_clipboard_2));
                            }break;
                            case R.id.rl_invite_qr:{
                                ActivitySwitcher.switchToInvitedStaffByQrCode(staffActivity, qrCodeUrl, companyName, deadline);
                            }break;
                            case R.id.rl_invite_sms:{
                                String smsBody = staffActivity.getStringRes(R.string.admin_invited) + companyName + staffActivity.getStringRes(R.string.please_click)
                                        + inviteLink + staffActivity.getStringRes(R.string.join_immediately);
                                staffActivity.startActivity(PhoneHelper.buildSmsIntent(new String[0], smsBody));
                            }break;
                            case R.id.rl_invite_qq:{
                                QQShareHelper shareHelper = QQShareHelper.getInstance(staffActivity);
                                if(shareHelper.isReady()) {
                                    UserViewData viewData = staffActivity.getMainApp().getUserViewData();
                                    shareHelper.shareWebpage(staffActivity,
                                            staffActivity.getStringRes(R.string.invite_you_to_join) + companyName,
                                            (viewData==null ? "" : viewData.getLabel()) +
                                                    staffActivity.getStringRes(R.string.invite_you_to_join) + "【"
                                                    + companyName + "】" +
                                                    staffActivity.getStringRes(R.string.work_together), inviteLink, 1);
                                }else{
                                    staffActivity.showMessage(staffActivity.getStringRes(R.string.qq_is_not_install));
                                }

                            }break;
                            case R.id.rl_invite_wechat: {
                                WXShareHelper shareHelper = WXShareHelper.getInstance(staffActivity);
                                if(shareHelper.isAvailable()){
                                    UserViewData viewData = staffActivity.getMainApp().getUserViewData();
                                    shareHelper.shareWebpage(staffActivity,
                                            staffActivity.getStringRes(R.string.invite_you_to_join) + companyName,
                                            (viewData==null ? "" : viewData.getLabel()) +
                                                    staffActivity.getStringRes(R.string.invite_you_to_join) + "【"
                                            + companyName + "】" +
                                            staffActivity.getStringRes(R.string.work_together), inviteLink, 1);
                                }else{
                                    staffActivity.showMessage(staffActivity.getStringRes(R.string.wechat_is_not_install));
                                }
                            }break;
                            default:break;
                        }
                    }break;
                    // Sub-command 1 is reported as a network error; the dialog has already been
                    // hidden above.
                    case 1:{
                        staffActivity.showMessage(staffActivity.getString(R.string.net_error_please_check));
                    }break;
                    default:
                        break;
                }
            }
        });
    }
}
