/*
 * Static navigation helpers: each builds an explicit Intent for one page, loads it with extras
 * under the string keys that page reads, and hands it to a BaseActivity start method, most often
 * startSlideActivity. Some entries check something first and may not open the page: a runtime
 * permission request whose grant callback does the start, a checkEnterpriseAccess call whose true
 * result cancels the switch, missing user or cached header data that shows a message instead, or
 * an image-selection callback that has to bind before the page opens. Chat switching shares the
 * static pendingChatHashKey and pendingChatTime between preSwitchToChat, resumeChat, returnToChat
 * and clearPendingChat, and the hand-off only happens when they see the same activity name.
 * builderFor reuses a single static ActivitySwitcherBuilder and resets it, so each builder chain
 * has to reach start before the next builderFor call.
 */
package com.selnotec.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.SinaWBShareActivity;
import com.selnotec.main.activity.addStaff.ActivateStaffActivity;
import com.selnotec.main.activity.addStaff.AddStaffByImportActivity;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.activity.addStaff.InvitedStaffByQrCodeActivity;
import com.selnotec.main.activity.attendance.AttendanceAddMemberActivity;
import com.selnotec.main.activity.attendance.AttendanceAddWifiActivity;
import com.selnotec.main.activity.attendance.AttendanceAppealsActivity;
import com.selnotec.main.activity.attendance.AttendanceAppealsDetailActivity;
import com.selnotec.main.activity.attendance.AttendanceAppealsEditActivity;
import com.selnotec.main.activity.attendance.AttendanceCreateActivity;
import com.selnotec.main.activity.attendance.AttendanceCreateAddressActivity;
import com.selnotec.main.activity.attendance.AttendanceCreateWifiActivity;
import com.selnotec.main.activity.attendance.AttendanceDateActivity;
import com.selnotec.main.activity.attendance.AttendanceMainActivity;
import com.selnotec.main.activity.attendance.AttendanceManagerListActivity;
import com.selnotec.main.activity.attendance.AttendanceRecordActivity;
import com.selnotec.main.activity.attendance.AttendanceSelectAddressActivity;
import com.selnotec.main.activity.attendance.AttendanceSettingActivity;
import com.selnotec.main.activity.businessManagement.ApplyEnterpriseVerityActivity;
import com.selnotec.main.activity.businessManagement.BusinessManagementActivity;
import com.selnotec.main.activity.businessManagement.CreateDepartmentActivity;
import com.selnotec.main.activity.businessManagement.DepartmentInfoActivity;
import com.selnotec.main.activity.businessManagement.DepartmentManagementActivity;
import com.selnotec.main.activity.businessManagement.EnterpriseDetailActivity;
import com.selnotec.main.activity.businessManagement.EnterpriseDismissVerifyActivity;
import com.selnotec.main.activity.businessManagement.MainEnterpriseActivity;
import com.selnotec.main.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.selnotec.main.activity.businessManagement.SelectDepartmentActivity;
import com.selnotec.main.activity.businessManagement.SelectJobActivity;
import com.selnotec.main.activity.businessManagement.StaffInfoActivity;
import com.selnotec.main.activity.businessManagement.StaffManagementActivity;
import com.selnotec.main.activity.config.ConfigSettingActivity;
import com.selnotec.main.activity.config.GetNormalLogActivity;
import com.selnotec.main.activity.crm.CRMAllTargetActivity;
import com.selnotec.main.activity.crm.CRMCreateApprovalActivity;
import com.selnotec.main.activity.crm.CRMCreateCustomActivity;
import com.selnotec.main.activity.crm.CRMCreateOrEditActivity;
import com.selnotec.main.activity.crm.CRMCustomDetailActivity;
import com.selnotec.main.activity.crm.CRMCustomStatisticsChartActivity;
import com.selnotec.main.activity.crm.CRMMainActivity;
import com.selnotec.main.activity.crm.CRMOrderDetailActivity;
import com.selnotec.main.activity.crm.CRMProductListActivity;
import com.selnotec.main.activity.crm.CRMSelectChargeManActivity;
import com.selnotec.main.activity.crm.CRMSelectClientActivity;
import com.selnotec.main.activity.crm.CRMSelectProductActivity;
import com.selnotec.main.activity.crm.CRMSignLocationModifyActivity;
import com.selnotec.main.activity.crm.CRMTargetSettingActivity;
import com.selnotec.main.activity.crm.CommonAttachActivity;
import com.selnotec.main.activity.crm.ExcellentStaffDetailListActivity;
import com.selnotec.main.activity.crm.StatisticsCharActivity;
import com.selnotec.main.activity.deviceSmsVerify.DeviceConfirmActivity;
import com.selnotec.main.activity.deviceSmsVerify.PhoneVerifyActivity;
import com.selnotec.main.activity.deviceSmsVerify.PhoneVerifyLoginActivity;
import com.selnotec.main.activity.groupInvite.GroupInviteActivity;
import com.selnotec.main.activity.groupInvite.GroupInviteDetailActivity;
import com.selnotec.main.activity.groupInvite.SetCloseFriendActivity;
import com.selnotec.main.activity.location.DetailLocationActivity;
import com.selnotec.main.activity.location.ShareLocationActivity;
import com.selnotec.main.activity.memorandum.MemorandumFilterActivity;
import com.selnotec.main.activity.memorandum.MemorandumIndexActivity;
import com.selnotec.main.activity.memorandum.MemorandumLabelActivity;
import com.selnotec.main.activity.memorandum.MemorandumRichEditTextActivity;
import com.selnotec.main.activity.netdisk.NetDiskPermissionActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.activity.netdisk.NetdiskSearchActivity;
import com.selnotec.main.activity.netdisk.NetdiskSelectDirActivity;
import com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity;
import com.selnotec.main.activity.realtimevoice.RTVFeedbackActivity;
import com.selnotec.main.activity.realtimevoice.RTVSingleActivity;
import com.selnotec.main.activity.realtimevoice.VideoCallActivity;
import com.selnotec.main.activity.remind.RemindDetailActivity;
import com.selnotec.main.activity.remind.RemindMainActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationEditActivity;
import com.selnotec.main.activity.sign.SignEditActivity;
import com.selnotec.main.activity.sign.SignLocationModifyActivity;
import com.selnotec.main.activity.sign.SignMainActivity;
import com.selnotec.main.activity.sign.SignReadDeRecordActivity;
import com.selnotec.main.activity.sign.SignReadUserRecordActivity;
import com.selnotec.main.activity.sign.SignRecordActivity;
import com.selnotec.main.activity.sign.SignSettingActivity;
import com.selnotec.main.activity.verifyMember.VerifyMemberActivity;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
import com.selnotec.main.activity.webdisk.FileActivity;
import com.selnotec.main.activity.webdisk.FileSelectActivity;
import com.selnotec.main.activity.webdisk.FileSelectVideoAlbumActivity;
import com.selnotec.main.activity.webdisk.FileSelectVideoSelectActivity;
import com.selnotec.main.activity.webdisk.LocalFileActivity;
import com.selnotec.main.activity.webdisk.WebFileListActivity;
import com.selnotec.main.activity.webdisk.WebFileLocalActivity;
import com.selnotec.main.activity.webdisk.WebFilePreviewActivity;
import com.selnotec.main.activity.workCalendar.SelectCogroupForWorkActivity;
import com.selnotec.main.activity.workCalendar.SelectMemberForWorkActivity;
import com.selnotec.main.activity.workCalendar.WorkCalendarMainActivity;
import com.selnotec.main.activity.workCalendar.WorkCalendarSettingsActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskRecordActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PathTimeTask;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.selectChargeMan.SelectChargeManBase;
import com.selnotec.main.objects.other.QRCode.QRCodeInfo.QRCodeGroupInfoItem;
import com.selnotec.main.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.selnotec.main.objects.other.QRCode.QRCodeInfo.QRCodeMyInfoItem;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.serialization.location.DetailLocationItemBase;
import com.selnotec.main.serialization.location.SelectLocationItemBase;
import com.selnotec.main.serialization.modifyStringData.ModifyInfo;
import com.selnotec.main.serialization.selectDepartment.SelectDepartmentItemBase;
import com.selnotec.main.serialization.selectMember.SelectMemberItemBase;
import com.selnotec.main.serialization.webShowCallback.BaseWebShowCallback;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.viewData.options.BaseCallback;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.viewData.options.RecordCallback;
import com.selnotec.main.viewData.options.ResultCallback;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;
import zallarix.com.permissionmodule.PermissionCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Never instantiated for its work: every method is static, and its only state is the static fields
 * below, which every caller shares. A value written while one page switches, such as the pending
 * chat marker or the reused builder, is what the next caller sees.
 */
public class ActivitySwitcher {

    /**
     * Created on the first builderFor call and reused after that. builderFor resets it through
     * setTarget each time, so a new chain never carries an earlier chain's target, extras or
     * statistic.
     */
    private static ActivitySwitcherBuilder builder = null;

    /**
     * Holds the value of getActivityName() from the page that began a chat switch in
     * preSwitchToChat, not a chat key. resumeChat and returnToChat act only when the calling
     * page's name equals it, and they set it back to null, so one marker is consumed at most once.
     */
    private static String pendingChatHashKey = null;
    /**
     * The System.currentTimeMillis() value taken when pendingChatHashKey was last set.
     * clearPendingChat compares a caller's time against it, so a clear request carrying an older
     * time cannot cancel a newer pending switch.
     */
    private static long pendingChatTime;

    /**
     * The chat title goes under chat_title and the message finger print under finger_print.
     * LongChatActivity needs both keys spelled exactly this way.
     */
    public static void switchToLongChat (BaseActivity activity, String title, String fingerPrint){

        Intent intent = new Intent();
        intent.putExtra("chat_title", title);
        intent.putExtra("finger_print", fingerPrint);

        intent.setClass(activity, LongChatActivity.class);
        activity.startSlideActivity(intent);

    }

    /**
     * The enterprise id is sent under the key groupId, which is the key ManagerLogActivity
     * receives it by.
     */
    public static void switchToManagerLog (BaseActivity activity, int enterpriseId){

        Intent intent = new Intent();
        intent.putExtra("groupId", enterpriseId);

        intent.setClass(activity, ManagerLogActivity.class);
        activity.startSlideActivity(intent);

    }

    // 应用被服务关闭后自动重新启动的方法
    public static void switchToStartAfterKill(BaseActivity activity) {

        // The caller's stack trace is added to the log line, so a restart after the service was
        // killed can be traced back to the code path that asked for it.
        AppLogger.logInfo("ActivitySwithcer : switch to start Activity after Coservice is killed" + AppLogger.getCallerStackTrace());

        Intent intent = new Intent();
        // No other method in this class starts StartActivity, and this one always sets
        // service_killed to true.
        intent.putExtra("service_killed", true);
        intent.setClass(activity, StartActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到引导页
    public static void switchToGuidePage(BaseActivity activity) {

        AppLogger.logDebug("ActivitySwithcer : switch to GuidePage Activity");

        Intent intent = new Intent();
        intent.setClass(activity, GuidePageActivity.class);

        activity.startSlideActivity(intent);
    }

    //初始化页
    public static void switchToInitialize(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InitializeActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到主
    public static void switchToMain(BaseActivity activity, Bundle bundle) {
        // When a bundle is given, PAGE is set to -1 inside the caller's own Bundle object before
        // it is attached. Any PAGE value the caller put there is overwritten. A null bundle opens
        // MainActivity with no extras at all.
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        if (bundle != null) {
            bundle.putInt("PAGE", -1);
            intent.putExtras(bundle);
        }
        activity.startSlideActivity(intent);
    }

    //设置登录密码页
    public static void switchToSettingPassword(BaseActivity activity, String ac, String pw) {
        // The account goes under "1/" and the password under "2/". SettingPasswordActivity must
        // read them by these same two keys.
        Intent intent = new Intent();
        intent.setClass(activity, SettingPasswordActivity.class);
        intent.putExtra("1/", ac);
        intent.putExtra("2/", pw);

        activity.startSlideActivity(intent);
    }

    //登录页
    public static void switchToLogin(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);

        activity.startSlideActivity(intent);
    }

    //登录页
    public static void switchToLoginWithCredentials(BaseActivity activity, int entranceType, String phone, String password) {
        // Entrance type, phone and password travel together in one bundle. The phone argument goes
        // under key_phone_pasword and the password argument under key_md5_password.
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("key_entrance_type", entranceType);
        bundle.putString("key_phone_pasword", phone);
        bundle.putString("key_md5_password", password);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到新浪微博分享页
    public static void switchToSinaShare(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, SinaWBShareActivity.class);

        activity.startSlideActivity(intent);
    }

    //广告引导页
    public static void switchToAdvertGuide(BaseActivity activity){
        Intent intent = new Intent(activity, AdvertGuideActivity.class);

        activity.startSlideActivity(intent);
    }

    //企业注册页
    public static void switchToCreateCompany(BaseActivity activity){
        Intent intent = new Intent(activity, CreateCompanyActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到首页
    public static void switchToMainDefault(BaseActivity activity) {
        // Passes -1, the value that switchToMainPage treats as no page chosen.
        switchToMainPage(activity, -1);
    }

    // 切换到首页(有参数，设置页面的栏目索引号)传递参数
    public static void switchToMainPage(BaseActivity activity, int page) {

        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        // PAGE is only put for a value other than -1. For example, page 2 sends PAGE=2, while -1
        // starts MainActivity with no bundle at all.
        if (-1 != page) {
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE", page);
            intent.putExtras(bundle);
        }
        activity.startSlideActivity(intent);
    }

    public static void switchToRemindMain(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RemindMainActivity.class);

        activity.startSlideActivity(intent);

    }

    // 切换到好友备注修改页
    public static void switchToModifyFriendRemark(BaseActivity activity) {

        // Opens the remark editor without a hashkey extra. switchToModifyFriendRemarkWithKey below
        // opens the same page and adds the key.
        Intent intent = new Intent();

        intent.setClass(activity, ModifyFriendRemarkNameActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到好友备注修改页
    public static void switchToModifyFriendRemarkWithKey(BaseActivity activity, String hashKey) {

        // The friend key goes under the lowercase key hashkey inside a bundle.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("hashkey", hashKey);
        intent.putExtras(bundle);

        intent.setClass(activity, ModifyFriendRemarkNameActivity.class);

        activity.startSlideActivity(intent);
    }

    //提醒详情/设置页
    public static void switchToRemindDetail(BaseActivity activity, int remindId) {
        Intent intent = new Intent();
        intent.setClass(activity, RemindDetailActivity.class);

        Bundle bundle = new Bundle();
        // mode is derived from remindId: -1 gives mode 0 and any other id gives 1. For example,
        // remindId 42 sends mode 1 with remind_id 42, and -1 sends mode 0 with remind_id -1.
        bundle.putInt("mode", remindId == -1 ? 0 : 1);
        bundle.putInt("remind_id", remindId);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    //短信验证页(限登录功能)
    public static void switchToPhoneVerifyLogin(BaseActivity activity, String phone) {
        // The phone number to verify is the only extra and goes under KEY_BIND_PHONE_NUM.
        Intent intent = new Intent();
        intent.setClass(activity, PhoneVerifyLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BIND_PHONE_NUM", phone);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    //短信验证页
    public static void switchToPhoneVerify(BaseActivity activity, boolean isUnbindPhone, int type) {
        // isUnbindPhone is sent as FUNCTION_SWITCH and the caller's type as FROM_WAY, both in one
        // bundle.
        Intent intent = new Intent();
        intent.setClass(activity, PhoneVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FUNCTION_SWITCH", isUnbindPhone);
        bundle.putInt("FROM_WAY", type);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    //切换到发送短信的界面
    public static void switchToSendSms(BaseActivity activity, ArrayList<Contact> sendSmsList, String smsInfo, String endPrompt) {
        // The contact list goes as a parcelable ArrayList, which requires Contact to be
        // Parcelable. The keys share one prefix: the list is under 0/, the message text under 1/
        // and the ending prompt under 2/.
        Intent intent = new Intent();
        intent.setClass(activity, SendSMSActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("SendSMSActivity_0/", sendSmsList);
        bundle.putString("SendSMSActivity_2/", endPrompt);
        bundle.putString("SendSMSActivity_1/", smsInfo);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    /**
     * FROM_WAY is put straight on the intent here rather than through a Bundle. Both ways end up
     * in the same extras, so the page reads it the same way as in switchToPhoneVerify.
     */
    public static void switchToDeviceConfirm(BaseActivity activity, int type){
        Intent intent = new Intent();
        intent.setClass(activity, DeviceConfirmActivity.class);
        intent.putExtra("FROM_WAY", type);

        activity.startSlideActivity(intent);
    }

    //切换到聊天页
    public static void switchToChatItem(BaseActivity activity, BaseViewData item) {

        // Takes the chat key and display label from the view item and delegates. Nothing is
        // checked here, so an item with an empty key is dropped by preSwitchToChat.
        String hashKey = item.getKey();
        String name = item.getLabel();

        preSwitchToChat(activity, hashKey, name);
    }

    // 通过hashKey跳转至聊天页
    // @hashKey:spHashKey,deHashKey
    public static void preSwitchToChat(BaseActivity activity, String hashKey, String name) {

        // An empty or null key ends the call after one log line. Nothing is released, marked or
        // opened in that case.
        if (TextUtils.isEmpty(hashKey)) {
            AppLogger.logInfo("ActivitySwitcher, preSwitchToChatActivity, hashKey is null");
            return;
        }

        MainApp mainApp = activity.getMainApp();
        ChatMsgManager2 chatMsgManager = mainApp.getChatMessageManager();

        // The current chat session is released only when a different chat is asked for. Asking for
        // the chat that is already open keeps its session.
        if (!hashKey.equals(chatMsgManager.getSessionKey())) {
            chatMsgManager.releaseCurrent();
        }

        // Marks this page as the one that began the switch and records the time. resumeChat, two
        // lines down, matches this same name and consumes the mark.
        pendingChatHashKey = activity.getActivityName();
        pendingChatTime = System.currentTimeMillis();

        String curHashKey = chatMsgManager.getSessionKey(); //remember the chat which is cleared!
        // Starts ChatActivity with isFromMain true at once. The new chat object and its jump
        // request are set by the lines after this call.
        resumeChat(activity);

        // When the requested key equals the session key read just before resumeChat, ChatActivity
        // was opened for the chat already set, so no new target or request is sent.
        if (hashKey.equals(curHashKey)) return; // already there

        int type, id;
        UserViewData me = mainApp.getUserViewData();
        // parseHashKey splits the key into a type at index 0 and an id at index 1. The two checks
        // below use both parts.
        int[] split = ChatTarget.parseHashKey(hashKey);
        type = split[0];
        id = split[1];

        // Applies only when user data is loaded, the type is 0 and the id equals the user's own
        // index. In that case the chat manager's pending index is set to 2.
        if (me != null && type == 0 && id == me.getIndex()) {
            // it is talking to my computer
            chatMsgManager.setPendingIndex(2);
        }

        // For a parsed id of 5, the name the caller passed is replaced by the my_computer string
        // resource.
        if (id == 5) name = activity.getStringRes(R.string.my_computer);
        // Stores the target key with the name, which may have been replaced above. This happens
        // before addTask queues the jump request for the same key.
        chatMsgManager.setChatObject(hashKey, name);
        activity.addTask(ChatRequest.newJumpRequest(hashKey, true)); // request the chat

        // After 3000 ms, a PathTimeTask runs on the view with pendingChatHashKey and
        // pendingChatTime as they stand at this line.
        activity.postDelayedOnView(new PathTimeTask(pendingChatHashKey, pendingChatTime), 3000);
    }

    // 切换到部门群页
    public static void switchToDepartmentGroup(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DepartmentGroupActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到公司通讯录页
    public static void switchToCompanyContacts(BaseActivity activity) {
        Intent intent = new Intent();
        MainApp mainApp = activity.getMainApp();
        UserViewData currentUser = mainApp.getUserViewData();
        // Without loaded user data the contacts page is not opened; the loading message is shown
        // instead.
        if (currentUser == null) {
            activity.showMessage(activity.getStringRes(R.string.msg_loading_please_hold_on));
            return;
        }

        // checkUnset runs on the user data before the contacts page starts.
        currentUser.checkUnset(activity);

        intent.setClass(activity, CompanyContactsActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到普通群页
    public static void switchToNormalGroup(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NormalGroupActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到创建普通群页
    public static void switchToCreateNormalGroup(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CreateNormalGroupActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到讨论组群页
    public static void switchToDisGroup(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DisGroupActivity.class);

        activity.startSlideActivity(intent);
    }

    /**
     * Clears the pending switch only when the name matches and the caller's time is not older than
     * the stored one. For example, with the mark set at 1000 ms, a call carrying 900 leaves it in
     * place, while 1000 or later clears it. A null mark or a different name changes nothing.
     */
    public static void clearPendingChat(String name, long time) {
        if (pendingChatHashKey != null && pendingChatHashKey.equals(name)) {
            if (time >= pendingChatTime) {
                pendingChatHashKey = null;
            }
        }
    }

    /**
     * The same hand-off as resumeChat, except that ChatActivity opens with isFromMain false. If
     * this page did not set the pending mark, or the mark was already consumed, only an error is
     * logged.
     */
    public static void returnToChat(BaseActivity activity, int enterpriseId) {
        if (pendingChatHashKey != null && pendingChatHashKey.equals(activity.getActivityName())) {
            pendingChatHashKey = null;
            switchToChat(activity, false);
        } else {
            AppLogger.logError("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    /**
     * Consumes the mark that preSwitchToChat set when called from the same page, then opens the
     * chat with isFromMain true. A mismatch or a null mark only logs an error.
     */
    public static void resumeChat(BaseActivity activity) {
        if (pendingChatHashKey != null && pendingChatHashKey.equals(activity.getActivityName())) {
            pendingChatHashKey = null;
            switchToChat(activity, true);
        } else {
            AppLogger.logError("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    public static void switchToChat(BaseActivity activity, boolean isFromMain) {

        Intent intent = new Intent();
        // The intent carries no chat key, only IS_FROM_MAIN; the chat to show is not named here.
        intent.putExtra("IS_FROM_MAIN", isFromMain);
        intent.setClass(activity, ChatActivity.class);

        activity.startSlideActivity(intent);
    }

    /**
     * The flag comes before the page in the parameter list and is sent as is_verify_success.
     */
    public static void switchToChatVerified(boolean isJumpVerify, BaseActivity activity) {

        Intent intent = new Intent();
        intent.putExtra("is_verify_success", isJumpVerify);
        intent.setClass(activity, ChatActivity.class);

        activity.startSlideActivity(intent);
    }


    // 跳转至安全管理page
    public static void switchToSecurityManagement(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurityManagementActivity.class);

        activity.startSlideActivity(intent);
    }

    // 跳转至账号与安全page
    public static void switchToAccountAndSecurity(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AccountAndSecurityActivity.class);

        activity.startSlideActivity(intent);
    }

    // 跳转至安全锁设置page
    public static void switchToSecurityCode(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurityCodeActivity.class);

        activity.startSlideActivity(intent);
    }

    // 跳转至设置锁page
    public static void switchToSetCode(BaseActivity activity, int mode) {
        Intent intent = new Intent();
        intent.setClass(activity, SetCodeActivity.class);

        // The mode is passed as input_code_mode, the same key the roam password pages below use.
        intent.putExtra("input_code_mode", mode);

        activity.startSlideActivity(intent);
    }

    //切换到漫游密码
    public static void switchToRoamPasswordCodeVerify(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, RoamPasswordCodeVerifyActivity.class);

        Bundle bundle = new Bundle();
        // from_way is always 5 here, sent with the chat key. The page opens from the bottom
        // through startActivityWithAnim rather than the slide start.
        bundle.putInt("from_way", 5);
        bundle.putString("hash_key", hashKey);
        intent.putExtras(bundle);

        activity.startActivityWithAnim(intent, R.anim.in_from_bottom, R.anim.base_slide_remain);
    }

    //切换到漫游密码
    public static void switchToRoamPasswordVerify(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, RoamPasswordVerifyActivity.class);
        // input_code_mode is always 2 here, sent with the chat key, and the page uses the same
        // bottom-in animation.
        intent.putExtra("input_code_mode", 2);
        intent.putExtra("hash_key", hashKey);

        activity.startActivityWithAnim(intent, R.anim.in_from_bottom, R.anim.base_slide_remain);
    }

    public static void switchToRoamVerify(BaseActivity activity, String hashKey, UniqueList<HeadViewData> list) {

        // The head list is pushed into the app's shared head view list before either verify page
        // is chosen, so it is there whichever page opens.
        activity.getMainApp().getHeadViewList().add(list);

        // A lock state of 5 or more picks the code verify page; lower values pick the password
        // page. For example, lock state 7 opens RoamPasswordCodeVerifyActivity with from_way 5,
        // and lock state 3 opens RoamPasswordVerifyActivity with input_code_mode 2.
        if (activity.getMainApp().getLockState() >= 5) {
            switchToRoamPasswordCodeVerify(activity, hashKey);
        } else {
            switchToRoamPasswordVerify(activity, hashKey);
        }

    }

    /**
     * Same page and animation as switchToRoamPasswordVerify, but it takes the caller's mode and
     * sends no chat key.
     */
    public static void switchToRoamPasswordVerifyMode(BaseActivity activity, int mode) {
        Intent intent = new Intent();
        intent.setClass(activity, RoamPasswordVerifyActivity.class);
        intent.putExtra("input_code_mode", mode);

        activity.startActivityWithAnim(intent, R.anim.in_from_bottom, R.anim.base_slide_remain);
    }

    /**
     * Unlike the verify pages, the set page opens with the plain slide start.
     */
    public static void switchToRoamPasswordSet(BaseActivity activity, int mode) {
        Intent intent = new Intent();
        intent.setClass(activity, RoamPasswordSetActivity.class);
        intent.putExtra("input_code_mode", mode);

        activity.startSlideActivity(intent);
    }

    public static void switchToRoamPasswordCodeVerifyWay(BaseActivity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, RoamPasswordCodeVerifyActivity.class);
        intent.putExtra("from_way", type);

        // Only type 4 opens from the bottom; every other type uses the slide start. For example,
        // type 4 uses in_from_bottom, and type 1 uses startSlideActivity.
        if (type == 4) {
            activity.startActivityWithAnim(intent, R.anim.in_from_bottom, R.anim.base_slide_remain);
        } else {
            activity.startSlideActivity(intent);
        }
    }


    //切换到安全密码输入页
    public static void switchToInputCode(BaseActivity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // verify_opt is put with a null value, so the key is present in the extras but holds null.
        bundle.putSerializable("verify_opt", null);
        intent.putExtras(bundle);

        intent.setClass(activity, InputCodeActivity.class);

        activity.startSlideActivity(intent);
    }




    //关于页
    public static void switchToAbout(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AboutActivity.class);
        activity.startSlideActivity(intent);
    }

    // 切换到开源说明
    public static void switchToOpenSourceDescription(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, OpenSourceDescriptionActivity.class);
        activity.startSlideActivity(intent);
    }

    //表情管理
    public static void switchToEmoticonManager(BaseActivity activity, boolean isEmoji) {
        Intent intent = new Intent();
        intent.setClass(activity, EmoticonManagerActivity.class);
        // show_emoji carries the caller's flag unchanged.
        intent.putExtra("show_emoji", isEmoji);
        activity.startSlideActivity(intent);
    }


    public static void switchToCustomEmoticon(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CustomEmoticonActivity.class);
        activity.startSlideActivity(intent);
    }

    public static void switchToTakePhoto(final BaseActivity activity, final ImageHandleOpt callback) {

        // The camera page opens only after the permission is granted and the callback is accepted
        // by the image selection state. Denial, or a rejected callback, leaves the user on the
        // current page with no message.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                //只有设置回调成功，才能跳转页面
                MainApp mainApp = activity.getMainApp();
                // bindImageHandler gates the switch: when it returns false nothing is opened, so the
                // camera page only runs with a registered callback.
                if (mainApp.getImageSelectState().bindImageHandler(callback)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TakePhotoActivity.class);
                    activity.startSlideActivity(intent);
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");

    }

    public static void switchToTakePhotoOrRecord(BaseActivity activity, RecordCallback callback) {
        MainApp mainApp = activity.getMainApp();

        // No camera permission is requested here, unlike switchToTakePhoto. The page opens only
        // when bindImageHandler accepts the RecordCallback; if it refuses, nothing happens and
        // nothing is logged.
        if (mainApp.getImageSelectState().bindImageHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, TakePhotoOrRecordActivity.class);
            activity.startSlideActivity(intent);
        }
    }

    // 跳转到内置小视频播放页--动画效果
    public static void switchToShortVideoPlayWithView(BaseActivity activity, String videoPath, String coverPath, long time, int maxNum, boolean isPlay, View playView) {

        // The bundle carries the video and cover paths and the duration, with maxNum under key_id
        // and isPlay under is_mute_play.
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("image_path", coverPath);
        bundle.putLong("video_duration", time);
        bundle.putInt("key_id", maxNum);
        bundle.putBoolean("is_mute_play", isPlay);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, ShortVideoPlayActivity.class);

        // setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        AppLogger.logInfo("ActivitySwitcher, fromAct "+activity.getActivityName()+" changeToAct "+ ShortVideoPlayActivity.class);
        // The tapped view is handed to startActivityWithTransition. The log line names both the
        // source page and the target class.
        activity.startActivityWithTransition(intent, playView);
    }

    // 跳转到内置小视频播放页
    public static void switchToShortVideoPlay(BaseActivity activity, String videoPath, String coverPath, long time, int maxNum, boolean isPlay) {
        // Same extras as switchToShortVideoPlayWithView, but there is no view, no NEW_TASK flag,
        // and the page opens with the slide start.
        Intent intent = new Intent();
        intent.setClass(activity, ShortVideoPlayActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("image_path", coverPath);
        bundle.putLong("video_duration", time);
        bundle.putInt("key_id", maxNum);
        bundle.putBoolean("is_mute_play", isPlay);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    //相册页
    public static void switchToPhotoAlbum(BaseActivity activity, final FinishCallback callback){

        MainApp mainApp = activity.getMainApp();

        // The album opens only after bindImageHandler accepts the FinishCallback; if it refuses,
        // nothing is opened.
        if (mainApp.getImageSelectState().bindImageHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoAlbumActivity.class);

            activity.startSlideActivity(intent);
        }
    }

    //相片选择页
    public static void switchToPhotoSelect(BaseActivity activity){

        MainApp mainApp = activity.getMainApp();

        // This method binds nothing itself. A handler must already be bound through
        // bindImageHandler, and it must be a BaseCallback; otherwise an error is logged and the
        // method returns without opening.
        if (mainApp.getImageSelectState().getImageHandler() instanceof BaseCallback)
        {

            Intent intent = new Intent();
            intent.setClass(activity, PhotoSelectActivity.class);

            activity.startSlideActivity(intent);

        }else {

            AppLogger.logError("dev_user", "ActivitySwitcher:switchToPhotoSelectActivity:570:opt = nnll");
            return;
        }

    }

    //相片预览页
    public static void switchToPhotoPreview(BaseActivity activity, final ResultCallback callback, int index){

        MainApp mainApp = activity.getMainApp();

        // Binds the ResultCallback first. On success the page gets the start position as
        // image_index and preview_type 0.
        if (mainApp.getImageSelectState().bindImageHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", index);
            bundle.putInt("preview_type", 0);
            intent.putExtras(bundle);
            activity.startSlideActivity(intent);
        }
    }

    //查看选择好的的相片预览页
    public static void switchToPhotoPreviewFromSelect(BaseActivity activity, final ResultCallback callback, int index){

        MainApp mainApp = activity.getMainApp();

        if (mainApp.getImageSelectState().bindImageHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", index);
            // Same as switchToPhotoPreview except that preview_type is 3.
            bundle.putInt("preview_type", 3);
            intent.putExtras(bundle);
            activity.startSlideActivity(intent);
        }
    }

    //相片预览页(调类备用)
    public static void switchToPhotoPreviewAlt(BaseActivity activity){

        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        // Sends only preview_type 2: no handler is bound and no image_index is given.
        bundle.putInt("preview_type", 2);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }


    // 切换到聊天图片预览页
    public static void switchToImagePreview(BaseActivity activity, int msgIndex) {

        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("image_index", msgIndex);
        // Chat image preview: the message index goes under image_index, with is_chat_img true and
        // from_type 1. NEW_TASK is set through setFlags above.
        bundle.putBoolean("is_chat_img", true);
        bundle.putInt("from_type", 1);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到聊天图片预览页
    public static void switchToImagePreviewFiles(BaseActivity activity, int index, ArrayList<String> idList) {

        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("image_index", index);
        bundle.putBoolean("is_chat_img", false);
        // Attachment preview: is_chat_img is false, from_type is 4, and the file ids go as a
        // String list under attach_fileIDs.
        bundle.putStringArrayList("attach_fileIDs", idList);
        bundle.putInt("from_type", 4);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到聊天图片预览页
    public static void switchToImagePreviewFromApp(MainApp mainApp, int msgIndex) {

        // Called with the application rather than a page, so the top page of the stack does the
        // start. With no top page, nothing happens.
        BaseActivity topActivity = mainApp.getActivityStackManager().getTopActivity();
        if (topActivity == null) return;

        ActivityStackManager stackManager = mainApp.getActivityStackManager();

        // Any ImagePreviewActivity the stack manager holds is finished and removed before the new
        // preview opens with from_type 2.
        if (stackManager.hasActivity(ImagePreviewActivity.class.getName())) {
            stackManager.finishAndRemoveActivity(ImagePreviewActivity.class.getName());
        }

        Intent intent = new Intent();
        intent.setClass(topActivity, ImagePreviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("from_type", 2);
        bundle.putInt("image_index", msgIndex);
        intent.putExtras(bundle);
        topActivity.startSlideActivity(intent);
    }

    public static void switchToChatPhotoPreview(View parent, MainApp mainApp, String fp, String hashKey, String chatName,
                                                int msgIndex, ArrayList<String> fileNames, ArrayList<Integer> oriSizes,
                                                int type, ArrayList<Integer> sendIdList, boolean isLongChat) {

        // Uses findFirstActivity rather than getTopActivity. When it returns null, the call does
        // nothing.
        BaseActivity activity = mainApp.getActivityStackManager().findFirstActivity();
        if (activity == null) return;

        Bundle bundle = new Bundle();
        bundle.putBoolean("from_long_chat", isLongChat);
        bundle.putInt("preview_type", type);
        bundle.putString("finger_print", fp);
        bundle.putString("chat_hash_key", hashKey);
        bundle.putString("chat_name", chatName);
        bundle.putInt("msg_index", msgIndex);
        bundle.putStringArrayList("list_fn", fileNames);
        bundle.putIntegerArrayList("list_ori_size", oriSizes);
        bundle.putIntegerArrayList("chat_images_send_ids", sendIdList);

        Intent intent = new Intent();
        // The intent is built against the application context with NEW_TASK. It is started through
        // the page found above, because startActivityWithTransition is a page method that takes
        // the parent view.
        intent.setClass(mainApp, ChatPhotoPreviewViewActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        AppLogger.logInfo("ActivitySwitcher, fromAct "+activity.getActivityName()+" changeToAct "+ ChatPhotoPreviewViewActivity.class);
        activity.startActivityWithTransition(intent, parent);

    }

    /**
     * Always sends preview_type 1 and adds the snap start time and countdown length under
     * snap_start_time and snap_duration.
     */
    public static void switchToChatPhotoPreviewSnap(MainApp mainApp, String fp, String chatHashKey, String chatName,
                                                    int index, ArrayList<String> fileNames, long startTime, long countdown,
                                                    ArrayList<Integer> sendIdList, boolean isLongChat) {

        Intent intent = new Intent();
        intent.setClass(mainApp, ChatPhotoPreviewViewActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("from_long_chat", isLongChat);
        bundle.putInt("preview_type", 1);
        bundle.putString("finger_print", fp);
        bundle.putString("chat_hash_key", chatHashKey);
        bundle.putString("chat_name", chatName);
        bundle.putInt("msg_index", 0);
        bundle.putLong("snap_start_time", startTime);
        bundle.putLong("snap_duration", countdown);
        // msg_index is put a second time. This put with index replaces the 0 written above, so the
        // page receives the caller's index.
        bundle.putInt("msg_index", index);
        bundle.putStringArrayList("list_fn", fileNames);
        bundle.putIntegerArrayList("chat_images_send_ids", sendIdList);

        intent.putExtras(bundle);

        // The intent is built before a page is looked up; with no page on the stack it is dropped.
        BaseActivity activity = mainApp.getActivityStackManager().findFirstActivity();
        if (activity != null) {
            activity.startSlideActivity(intent);
        }

    }

    public static void switchToChatPhotoPreviewArray(BaseActivity activity, int position, String[] images, int type) {

        Intent intent = new Intent();
        intent.setClass(activity, ChatPhotoPreviewViewActivity.class);
        intent.putExtra("preview_type", type);
        intent.putExtra("image_index", position);
        // The image ids go as a String array under images, with the start position under
        // image_index and the caller's preview type.
        intent.putExtra("images", images);

        activity.startSlideActivity(intent);
    }

    public static void switchToHeadPhotoPreview(BaseActivity activity, HeadViewData headViewData) {

        Intent intent = new Intent();
        // The head data is handed over through the app's shared head view list, not as an intent
        // extra.
        activity.getMainApp().getHeadViewList().add(headViewData);
        intent.setClass(activity, HeadPhotoPreviewActivity.class);

        activity.startSlideActivity(intent);
    }

    //切换到聊天图片列表页
    public static void switchToChatImage(BaseActivity activity, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, ChatImageActivity.class);
        // The chat key goes under hash_key. switchToChatImageWithStat opens the same page after
        // reporting a count.
        intent.putExtra("hash_key", hashKey);

        activity.startSlideActivity(intent);
    }

    // 跳转到网络图片预览页
    public static void switchToWebImagePreview(BaseActivity activity, int position, String[] idArray) {
        Intent intent = new Intent();
        intent.setClass(activity, WebImagePreviewActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("images", idArray);

        activity.startSlideActivity(intent);
    }

    public static void switchToSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到我的企业页
    public static void switchToEnterpriseMain(BaseActivity activity) {
        // Delegates with type 0.
        switchToEnterpriseMainType(activity, 0);
    }

    // 切换到我的企业页
    public static void switchToEnterpriseMainType(BaseActivity activity, int type) {

        // A null page returns here without building anything.
        if (activity == null) return;

        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(activity, MainEnterpriseActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到申请公司认证资料页面，传递企业Id
    public static void switchToApplyEnterpriseVerify(BaseActivity activity, int eId) {

        Intent intent = new Intent();

        intent.putExtra("enterprise_id", eId);
        intent.setClass(activity, ApplyEnterpriseVerityActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到企业详细信息，传递企业ID
    public static void switchToEnterpriseDetail(BaseActivity activity, int enterpriseId, int type) {
        Intent intent = new Intent();
        intent.putExtra("enterprise_id", enterpriseId);

        intent.setClass(activity, EnterpriseDetailActivity.class);

        intent.putExtra("enterprise_type", type);

        activity.startSlideActivity(intent);
    }

    // 切换到搜索企业详细信息，传递企业信息
    public static void switchToSearchEnterpriseDetail(BaseActivity activity, SearchedEnterprise enterprise) {
        // Passes type -1 when the caller gives none.
        switchToSearchEnterpriseDetailType(activity, enterprise, -1);
    }

    // 切换到搜索企业详细信息，传递企业信息
    public static void switchToSearchEnterpriseDetailType(BaseActivity activity, SearchedEnterprise enterprise, int type) {
        Intent intent = new Intent();

        // The SearchedEnterprise is put under item and the type under type.
        intent.putExtra("item", enterprise);
        intent.putExtra("type", type);
        intent.setClass(activity, SearchEnterpriseDetailActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到解散认证资料页面，传递企业Id
    public static void switchToEnterpriseDismissVerify(BaseActivity activity, int eId) {

        Intent intent = new Intent();

        intent.putExtra("enterprise_id", eId);
        intent.setClass(activity, EnterpriseDismissVerifyActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到企业页面,传递企业ID
    public static void switchToBusinessManagement(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();
        // The enterprise id goes under "1/" here and on several pages below, while other pages use
        // enterprise_id. Each key has to match what its target page reads.
        intent.putExtra("1/", enterpriseId);
        intent.setClass(activity, BusinessManagementActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到员工管理页面
    public static void switchToStaffManagement(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();
        intent.setClass(activity, StaffManagementActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.startSlideActivity(intent);
    }

    // 切换到员工信息
    public static void switchToStaffInfo(BaseActivity activity) {

        Intent intent = new Intent();

        // Opens with no extras.
        intent.setClass(activity, StaffInfoActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到部门管理页面
    public static void switchToDepartmentManagement(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(activity, DepartmentManagementActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到部门信息
    public static void switchToDepartmentInfo(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, DepartmentInfoActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到创建部门页面
    public static void switchToCreateDepartment(BaseActivity activity, int id) {

        Intent intent = new Intent();
        intent.setClass(activity, CreateDepartmentActivity.class);
        // The caller's id is sent under "1/", the same key used for enterprise ids elsewhere.
        intent.putExtra("1/", id);

        activity.startSlideActivity(intent);
    }

    // 切换到选择部门页面
    public static void switchToSelectDepartment(BaseActivity activity, SelectDepartmentItemBase item) {

        Intent intent = new Intent();
        intent.setClass(activity, SelectDepartmentActivity.class);

        Bundle bundle = new Bundle();
        // The selection item goes as Serializable under "1/".
        bundle.putSerializable("1/", item);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }


    // 切换到选择职位页面
    public static void switchToSelectJob(BaseActivity activity, int modifyType) {

        Intent intent = new Intent();
        intent.setClass(activity, SelectJobActivity.class);

        // Only modify_type is sent.
        intent.putExtra("modify_type", modifyType);

        activity.startSlideActivity(intent);
    }

    //切换到个人信息
    public static void switchToMyInformation(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyInformationActivity.class);

        activity.startSlideActivity(intent);
    }

    //切换到个人信息
    public static void switchToMyInformationWithFields(BaseActivity activity, String title, String fingerPrint) {

        Intent intent = new Intent();
        intent.setClass(activity, MyInformationActivity.class);

        // EXTRA_IS_FROM_CHAT is set to true, and the title and finger print go under the page's
        // own constant keys. The fingerPrint argument is stored as EXTRA_CHAT_HASHKEY.
        intent.putExtra(MyInformationActivity.EXTRA_IS_FROM_CHAT, true);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_NAME, title);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_HASHKEY, fingerPrint);

        activity.startSlideActivity(intent);
    }

    //切换到修改个人头像
    public static void switchToModifyMyHeadFromAlbum(BaseActivity activity) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        // path_type 1 marks the album variant; switchToModifyMyHeadFromCamera sends 0 to the same
        // page.
        bundle.putInt("path_type", 1);
        intent.putExtras(bundle);

        intent.setClass(activity, ModifyMyHeadActivity.class);

        activity.startSlideActivity(intent);
    }

    //切换到修改个人头像
    public static void switchToModifyMyHeadFromCamera(BaseActivity activity) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("path_type", 0);
        intent.putExtras(bundle);

        intent.setClass(activity, ModifyMyHeadActivity.class);

        activity.startSlideActivity(intent);
    }

    //切换到修改昵称
    public static void switchToModifyNickName(BaseActivity activity, int type, String value) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyNickNameActivity.class);

        // The type goes under modify_type and the current value under nick_name.
        intent.putExtra("modify_type", type);
        intent.putExtra("nick_name", value);

        activity.startSlideActivity(intent);
    }

    // 切换到修改字符串数据页
    public static void switchToModifyStringData(BaseActivity activity, ModifyInfo mi) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyStringDataActivity.class);

        Bundle bundle = new Bundle();
        // The ModifyInfo object goes as Serializable under modify_info.
        bundle.putSerializable("modify_info", mi);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到设置个性签名
    public static void switchToModifySignature(BaseActivity activity, String originSignatureContent) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifySignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", originSignatureContent);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到设置性别页
    public static void switchToModifyGender(BaseActivity activity, int genderType) {
        // Passes uid 0 to the uid variant.
        switchToModifyGenderWithUid(activity, 0, genderType);
    }


    // 切换到设置性别页
    public static void switchToModifyGenderWithUid(BaseActivity activity, int uid, int genderType) {

        Intent intent = new Intent();
        intent.setClass(activity, ModifyGenderActivity.class);

        Bundle bundle = new Bundle();
        // Both ints travel in one bundle, under gender_uid and gender_type.
        bundle.putInt("gender_uid", uid);
        bundle.putInt("gender_type", genderType);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 查看部门
    public static void switchToReviewDepartment(BaseActivity activity, String[] departments) {
        Intent intent = new Intent();
        intent.setClass(activity, ReviewDepartmentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArray("departments", departments);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    //提醒音设置
    public static void switchToMsgPromptSetting(SettingActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MsgPromptSettingActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到联系人黑名单
    public static void switchToContactBlackList(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ContactBlackListActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到安全详细
    public static void switchToSecurityDetail(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurityDetailActivity.class);

        activity.startSlideActivity(intent);
    }

    public static void switchToSecurityDetailFrom(BaseActivity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurityDetailActivity.class);
        // The caller's type goes under from; switchToSecurityDetail opens the same page without
        // it.
        intent.putExtra("from", type);

        activity.startSlideActivity(intent);
    }

    // 切换到通用设置
    public static void switchToCommonSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonSettingActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到清理缓存
    public static void switchToClearMemoryData(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClearMemoryDataActivity.class);

        activity.startSlideActivity(intent);
    }

    public static void switchToCheckLocalRecord(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CheckMyLocalRecordActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到webbrowser
    public static void switchToWebBrowser(BaseActivity activity, String url, String title, int type, boolean isFullScreen, boolean isFromChat) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("web_browser_type", type);
        // The two booleans become ints: isFromChat turns into 1 or 0 under is_from_chating, and
        // isFullScreen into style 2 or 0. For example, a full-screen page opened from chat sends
        // is_from_chating 1 and web_browser_style 2.
        bundle.putInt("is_from_chating", isFromChat ? 1 : 0);
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putInt("web_browser_style", isFullScreen ? 2 : 0);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToWebBrowserWithChat(BaseActivity activity, String url, String title, int type, boolean isFullScreen,
                                                  boolean isFromChat, int chatId, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("web_browser_type", type);
        bundle.putInt("is_from_chating", isFromChat ? 1 : 0);
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putInt("web_browser_style", isFullScreen ? 2 : 0);

        // Adds the chat send id and chat hash key on top of the same extras switchToWebBrowser
        // sends.
        bundle.putInt("chat_send_id", chatId);
        bundle.putString("chat_hash_key", hashKey);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToWebContent(BaseActivity activity, String htmlContent, boolean isFromChat) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        // Shows HTML passed inside the intent: browser type 1 and style 2 are fixed, the markup
        // goes under web_content, and no URL or title is sent.
        bundle.putInt("web_browser_type", 1);
        bundle.putString("web_content", htmlContent);
        bundle.putInt("web_browser_style", 2);
        bundle.putInt("is_from_chating", isFromChat ? 1 : 0);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 切换到webbrowser, 带参数
    public static void openWebUrls(BaseActivity activity, int enterpriseId, String appFp, String[] urls, long version, boolean isPersonalApp) {
        // Delegates with seq, appId and approvalFlag all set to -1 and no callback. The callee
        // takes appFp after urls and version, so the arguments are reordered here.
        openAppWebUrls(activity, enterpriseId, urls, version, appFp, -1, -1, -1, null, isPersonalApp);
    }

    public static void switchToGroupWeb(BaseActivity activity, int groupId) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        // The browser type is fixed at 15, the group id goes under group_id, and the title comes
        // from the normal_group_info resource through activity.getString.
        bundle.putInt("web_browser_type", 15);
        bundle.putInt("group_id", groupId);
        bundle.putString("web_title", activity.getString(R.string.normal_group_info));
        bundle.putInt("web_browser_style", 0);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 切换到webbrowser, 带参数
    public static void openAppWeb(BaseActivity activity, int enterpriseId, String appFp, int appId, String urlFix, boolean isPersonalApp) {

        MainApp mainApp = activity.getMainApp();
        UserViewData user = mainApp.getUserViewData();
        // For a personal app, the enterprise id is replaced by 2 when there is no user data or the
        // user does not contain it, and the access check is skipped. Otherwise a true
        // checkEnterpriseAccess cancels the switch. For example, a personal app with id 17 and a
        // user without 17 opens with 2; a company app whose check returns true opens nothing.
        if (isPersonalApp && (user == null || !user.containsDay(enterpriseId))) {
            enterpriseId = 2;
        } else if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_personal_app", isPersonalApp);
        bundle.putInt("web_browser_type", 9);
        bundle.putInt("enterprise_id", enterpriseId);
        // is_from_chating is fixed at 1 here, while openAppWebWithCallback and openAppWebUrls send
        // 0.
        bundle.putInt("is_from_chating", 1);
        bundle.putString("web_app_hash_key", appFp);
        // URL and title are left empty; the app is named by web_app_hash_key, app_id and url_fix.
        bundle.putString("web_url", "");
        bundle.putString("web_title", "");
        bundle.putInt("web_browser_style", 1);

        // request_seq is fixed at 4 and approval_flag at -1.
        bundle.putInt("request_seq", 4);
        bundle.putInt("app_id", appId);
        bundle.putInt("approval_flag", -1);
        bundle.putString("url_fix", urlFix);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 切换到webbrowser, 带参数
    public static void openAppWebWithCallback(BaseActivity activity, int enterpriseId, String appFp, int reqSeq, int appId, int approvalFlag, BaseWebShowCallback callback) {
        // Whether the app is personal is worked out here rather than passed in. The id parsed from
        // appFp is rebuilt into a key with type 4 and looked up in the cache.
        int appHashKeyId = ChatTarget.parseId(appFp);
        String hashKey = ChatTarget.makeHashKey(4, appHashKeyId);
        MediaViewData mediaViewData = MainApp.getInstance().getCacheManager().findApp(hashKey);
        // The app counts as personal only when the cache holds it and isExpanded returns true. A
        // cache miss takes the non-personal path, where checkEnterpriseAccess applies.
        boolean isPersonalApp = (mediaViewData != null && mediaViewData.isExpanded());

        MainApp mainApp = activity.getMainApp();
        UserViewData user = mainApp.getUserViewData();
        if (isPersonalApp && (user == null || !user.containsDay(enterpriseId))) {
            enterpriseId = 2;
        } else if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("web_browser_type", 9);
        bundle.putBoolean("is_personal_app", isPersonalApp);
        bundle.putInt("enterprise_id", enterpriseId);
        // The callback is put as Serializable, so the BaseWebShowCallback type has to be
        // Serializable for this call to compile.
        bundle.putSerializable("web_show_callback", callback);
        bundle.putInt("is_from_chating", 0);
        bundle.putString("web_app_hash_key", appFp);
        bundle.putString("web_url", "");
        bundle.putString("web_title", "");
        bundle.putInt("web_browser_style", 1);

        bundle.putInt("request_seq", reqSeq);
        bundle.putInt("app_id", appId);
        bundle.putInt("approval_flag", approvalFlag);

        intent.putExtras(bundle);
        // a result for a page (its callback) goes back to the browser showing it, which hands it on
        if (callback != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        activity.startSlideActivity(intent);

    }

    // 切换到webbrowser, 带参数
    public static void openAppWebUrls(BaseActivity activity, int enterpriseId, String[] urls, long version, String appFp, int seq, int appId, int approvalFlag,
                                      BaseWebShowCallback customerCallback, boolean isPersonalApp) {
        MainApp mainApp = activity.getMainApp();
        UserViewData user = mainApp.getUserViewData();
        if (isPersonalApp && (user == null || !user.containsDay(enterpriseId))) {
            enterpriseId = 2;
        } else if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_personal_app", isPersonalApp);
        bundle.putInt("web_browser_type", 9);
        bundle.putInt("enterprise_id", enterpriseId);
        bundle.putSerializable("web_show_callback", customerCallback);
        bundle.putInt("is_from_chating", 0);
        bundle.putString("web_app_hash_key", appFp);
        bundle.putString("web_url", "");

        // The URL list and its version go under web_urls and web_urls_time, while web_url stays
        // empty. No REORDER_TO_FRONT flag is added here, even when a callback is given.
        bundle.putStringArray("web_urls", urls);
        bundle.putLong("web_urls_time", version);
        bundle.putString("web_title", "");
        bundle.putInt("web_browser_style", 1);

        bundle.putInt("request_seq", seq);
        bundle.putInt("app_id", appId);
        bundle.putInt("approval_flag", approvalFlag);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    /**
     * Sends only the browser type, the chat flag, an empty URL and title, and style 1.
     */
    public static void switchToWebBrowserType(BaseActivity activity, int type, boolean isFromChat) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("web_browser_type", type);
        bundle.putInt("is_from_chating", isFromChat ? 1 : 0);
        bundle.putString("web_url", "");
        bundle.putString("web_title", "");
        bundle.putInt("web_browser_style", 1);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到我的信息页，从应用调用
    public static void switchToMyInformationFromApp(MainApp mainApp, String fingerPrint, String title) {

        Intent intent = new Intent();
        intent.setClass(mainApp, MyInformationActivity.class);
        intent.putExtra(MyInformationActivity.EXTRA_IS_FROM_CHAT, true);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_NAME, title);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_HASHKEY, fingerPrint);

        // Called with the application; the start goes through findFirstActivity, and the intent is
        // dropped when the stack has no page.
        BaseActivity topActivity = mainApp.getActivityStackManager().findFirstActivity();

        if (topActivity != null) {
            topActivity.startSlideActivity(intent);
        }
    }

    public static void switchToChatDetail(BaseActivity activity, String name, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, ChatDetailActivity.class);
        Bundle bundle = new Bundle();
        // Both keys come from constants on ChatDetailActivity, so renaming them there keeps the
        // two sides in step.
        bundle.putString(ChatDetailActivity.detailHashKeyExtra, hashKey);
        bundle.putString(ChatDetailActivity.chatNameExtra, name);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToScreenShotReceiveSetting(BaseActivity activity, String hashKey, int unread) {

        Intent intent = new Intent();
        intent.setClass(activity, ScreenShotReceiveSettingActivity.class);

        // The key goes under lowercase hashkey and the unread count under totalUnreadNum.
        intent.putExtra("hashkey", hashKey);
        intent.putExtra("totalUnreadNum", unread);

        activity.startSlideActivity(intent);

    }
    /**
     * Wraps the key in a new ReportState and goes through openFriendDetail, which passes
     * isCancellable false.
     */
    public static void switchToFriendDetail(BaseActivity activity, String hashKey) {
        openFriendDetail(activity, new ReportState(hashKey));
    }

    public static void switchToFriendDetailCancellable(BaseActivity activity,ReportState report,boolean isCancellable) {

        Intent intent = new Intent();
        intent.setClass(activity, FriendDetailActivity.class);

        Bundle bundle = new Bundle();
        // ReportState is put as Parcelable under extra_data, and is_cancellation is added directly
        // on the intent; both end up in the same extras.
        bundle.putParcelable("extra_data",report);

        intent.putExtras(bundle);
        intent.putExtra("is_cancellation",isCancellable);

        activity.startSlideActivity(intent);

    }

    public static void openFriendDetail(BaseActivity activity, ReportState reportState) {

        // The default friend detail entry, with the cancellation flag always false.
        switchToFriendDetailCancellable(activity,reportState,false);

    }
    // 跳转到申请添加好友页
    public static void switchToSendFriendApply(BaseActivity activity, String deHashKey, String spHashKey, String spName) {

        Intent intent = new Intent();
        intent.setClass(activity, SendFriendApplyActivity.class);
        Bundle bundle = new Bundle();
        // deHashKey goes under EXTRA_HASH_KEY and spHashKey under EXTRA_SP_HASH_KEY, both
        // constants of SendFriendApplyActivity.
        bundle.putString(SendFriendApplyActivity.EXTRA_HASH_KEY, deHashKey);
        bundle.putString(SendFriendApplyActivity.EXTRA_SP_HASH_KEY, spHashKey);
        bundle.putString(SendFriendApplyActivity.EXTRA_SP_NAME, spName);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToSpecialAccountDetail(BaseActivity activity, String hashKey, String name) {

        Intent intent = new Intent();
        intent.setClass(activity, SpecialAccountDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SpecialAccountDetailActivity.EXTRA_DETAIL_HASH_KEY, hashKey);
        bundle.putString(SpecialAccountDetailActivity.EXTRA_CHAT_NAME, name);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 跳转到好友签名页
    public static void switchToFriendSignature(BaseActivity activity, String signature) {

        Intent intent = new Intent();
        intent.setClass(activity, FriendSignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 跳转到公众号管理页
    public static void switchToSpManager(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, SpManagerActivity.class);
        activity.startSlideActivity(intent);
    }

    // 跳转到部门群详情
    public static void switchToDepartmentGroupInfo(BaseActivity activity, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, DepartmentGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(DepartmentGroupInfoActivity.KEY_HASH_KEY, hashKey);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 切换到普通群信息页
    public static void switchToNorGroupInfo(BaseActivity activity, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, NorGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NorGroupInfoActivity.EXTRA_DETAIL_HASHKEY, hashKey);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到普通群信息页
    public static void switchToNorGroupInfoWithStatus(BaseActivity activity, String hashKey, byte bannedStatus) {

        Intent intent = new Intent();
        intent.setClass(activity, NorGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NorGroupInfoActivity.EXTRA_DETAIL_HASHKEY, hashKey);
        // The banned status is a byte put with putByte under EXTRA_IS_BANNED; the page has to read
        // it as a byte.
        bundle.putByte(NorGroupInfoActivity.EXTRA_IS_BANNED, bannedStatus);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到群成员页
    public static void switchToGroupMember(BaseActivity activity, String groupHashKey, boolean transferHost) {

        // The four group member entries all send hashKey and transfer_host. The other three add
        // group_name, group_banned_status, or both.
        Intent intent = new Intent();

        intent.setClass(activity, GroupMemberActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("hashKey", groupHashKey);
        bundle.putBoolean("transfer_host", transferHost);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到群成员页
    public static void switchToGroupMemberWithStatus(BaseActivity activity, String groupHashKey, boolean transferHost, byte bannedStatus) {

        Intent intent = new Intent();

        intent.setClass(activity, GroupMemberActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("hashKey", groupHashKey);
        bundle.putBoolean("transfer_host", transferHost);
        // The banned status is sent as a byte under group_banned_status, a different key from the
        // EXTRA_IS_BANNED constant used by the group info page.
        bundle.putByte("group_banned_status", bannedStatus);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到群成员页
    public static void switchToGroupMemberNamed(BaseActivity activity, String groupHashKey, String groupName, boolean transferHost) {

        Intent intent = new Intent();

        intent.setClass(activity, GroupMemberActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("hashKey", groupHashKey);
        bundle.putString("group_name", groupName);
        bundle.putBoolean("transfer_host", transferHost);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到群成员页
    public static void switchToGroupMemberNamedStatus(BaseActivity activity, String groupHashKey, String groupName, boolean transferHost, byte bannedStatus) {

        Intent intent = new Intent();

        intent.setClass(activity, GroupMemberActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("hashKey", groupHashKey);
        bundle.putString("group_name", groupName);
        bundle.putBoolean("transfer_host", transferHost);
        bundle.putByte("group_banned_status", bannedStatus);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到修改群公告、群简介
    public static void switchToModifyCoGroupMaterial(BaseActivity activity, String groupHashKey, String content, boolean allowChange, int id, int enterpriseId) {

        Intent intent = new Intent();

        intent.setClass(activity, ModifyCoGroupMaterialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hashKey", groupHashKey);
        // content goes under announcement, allowChange under isEditable, id under type, and the
        // enterprise id under enterprise.
        bundle.putString("announcement", content);
        bundle.putBoolean("isEditable", allowChange);
        bundle.putInt("type", id);
        bundle.putInt("enterprise", enterpriseId);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToDisGroupDetail(BaseActivity activity, String hashKey) {

        Intent intent = new Intent();
        intent.setClass(activity, DisGroupDetailActivity.class);

        Bundle bundle = new Bundle();
        // Only the key is sent, under lowercase hashkey.
        bundle.putString("hashkey", hashKey);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 切换到修改讨论组群名称
    public static void switchToModifyDisgroupName(BaseActivity activity, String hashKey, String name) {

        Intent intent = new Intent();
        intent.setClass(activity, ModifyDisgroupNameActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("disgroup_hashkey", hashKey);
        bundle.putString("disgroup_name", name);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 切换到通用选择成员页
    public static void switchToSelectMember(BaseActivity activity, SelectMemberItemBase item) {

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        // The selection item goes as Serializable under "1/", the same key the department
        // selection page uses.
        bundle.putSerializable("1/", item);
        intent.putExtras(bundle);

        intent.setClass(activity, SelectMemberActivity.class);

        activity.startSlideActivity(intent);
    }

    // 切换到扫描二维码
    public static void switchToQRScan(BaseActivity activity, @NonNull QRScanBase item) {

        // The scan page opens only from onGranted, with the scan item under scanExtra; denial does
        // nothing. The anonymous callback captures activity and item, so they must stay
        // effectively final.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setClass(activity, QRCodeScanActivity.class);
                intent.putExtra("scanExtra", item);

                activity.startSlideActivity(intent);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");


    }

    // 切换到二维码登录页面
    public static void switchToQRCodeLogin(BaseActivity activity, QRCodeBaseItem item) {

        Intent intent = new Intent();

        intent.setClass(activity, QRCodeLoginActivity.class);
        // The login item is the only extra, under item.
        intent.putExtra("item", item);

        activity.startSlideActivity(intent);

    }

    public static void switchToGroupJoinDetail(BaseActivity activity, int groupId, String groupName, int verifyType) {

        Intent intent = new Intent();

        intent.setClass(activity, GroupJoinDetailActivity.class);
        // The group id, name and verify type go under id, name and verify_type.
        intent.putExtra("id", groupId);
        intent.putExtra("name", groupName);
        intent.putExtra("verify_type", verifyType);

        activity.startSlideActivity(intent);

    }

    /**
     * Shared by the two QR detail entries below; each builds its own item type and passes it under
     * item.
     */
    private static void openQRCodeDetail(BaseActivity baseActivity, QRCodeInfoBaseItem item) {

        Intent intent = new Intent();
        intent.putExtra("item", item);
        intent.setClass(baseActivity, QRCodeDetailActivity.class);

        baseActivity.startSlideActivity(intent);
    }


    // 切换到我的二维码信息详细页面
    public static void switchToQRCodeMyInfo(BaseActivity activity) {
        // Passes a new QRCodeMyInfoItem built with no arguments.
        openQRCodeDetail(activity, new QRCodeMyInfoItem());
    }

    // 切换到群二维码信息详细页面
    public static void switchToQRCodeGroupInfo(BaseActivity activity, String groupHashKey) {
        // The group key is given to QRCodeGroupInfoItem's constructor.
        openQRCodeDetail(activity, new QRCodeGroupInfoItem(groupHashKey));
    }

    //切换到RTVSingle
    public static void switchToRTVSingle(final BaseActivity activity) {

        AppLogger.logTrace("RTV Test Log", "RTV Test Log startActivity");

        // Requests RECORD_AUDIO; the call page opens only from onGranted.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
            @Override
            public void onGranted() {

                AppLogger.logTrace("RTV Test Log", "RTV Test Log allowPower + isBackground" + activity.getMainApp().isActivityStackEmpty());

                Intent intent = new Intent();
                intent.setClass(activity, RTVSingleActivity.class);

                // With an empty activity stack the intent goes through bringToForeground;
                // otherwise it uses the slide start.
                if (activity.getMainApp().isActivityStackEmpty()) {
                    activity.bringToForeground(intent);
                } else {
                    activity.startSlideActivity(intent);
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");
    }

    public static void switchToConferenceCalling(BaseActivity activity, List<String> seletedList) {

        // The selected member list is stored in the RTV state manager before the call page is
        // asked for.
        activity.getMainApp().getRtvStateMgr().updateMemberList(seletedList);

        // The state (1, 0) is set before switchToRTVConferenceCalling requests permission, so the
        // list and the state stay set even if the permission is denied.
        activity.getMainApp().getRtvStateMgr().setRTVState(1, 0);

        switchToRTVConferenceCalling(activity);

    }

    public static void switchToRTVConferenceCalling(final BaseActivity activity) {

        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
            @Override
            public void onGranted() {

                Intent intent = new Intent();
                intent.setClass(activity, RTVConferenceCallingActivity.class);

                // Same empty-stack check as switchToRTVSingle: bringToForeground when the stack is
                // empty, the slide start otherwise.
                if (activity.getMainApp().isActivityStackEmpty()) {
                    activity.bringToForeground(intent);
                } else {
                    activity.startSlideActivity(intent);
                }

            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");


    }

    public static void switchToRTVFeedback(BaseActivity activity, int type, String name) {

        // A null page returns here without building anything.
        if (activity == null) return;

        Intent intent = new Intent();

        intent.setClass(activity, RTVFeedbackActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(RTVFeedbackActivity.typeExtraKey, type);
        bundle.putString(RTVFeedbackActivity.textExtraKey, name);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToSelectConfRecordMember(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectConfRecordMemberActivity.class);
        activity.startSlideActivity(intent);
    }

    public static void switchToConfRecord(BaseActivity activity) {

        // Queues a request built from sub-command 53, with the key made by makeHashKey(0, 23) as
        // plain text. This happens before the record page opens.
        ChatRequest request52 = ChatRequest.newBySubCmd(53);
        String hashKey = ChatTarget.makeHashKey(0, 23);
        request52.setPlainText(hashKey);
        activity.addTask(request52);

        Intent intent = new Intent();
        intent.setClass(activity, ConfRecordActivity.class);
        activity.startSlideActivity(intent);

    }

    public static void switchToVideoCall(BaseActivity activity, String hashKey) {

        // Asks for RECORD_AUDIO and CAMERA together; only a grant opens the call page.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Removes any RTVFeedbackActivity left on the stack before the call page starts.
                addFeedbackPageFilter(activity);

                Intent intent = new Intent();
                intent.setClass(activity, VideoCallActivity.class);

                intent.putExtra("hashKey", hashKey);

                activity.startSlideActivity(intent);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");

    }

    private static void addFeedbackPageFilter(BaseActivity activity) {

        activity.getMainApp().getActivityStackManager().removeActivitiesByFilter(new ActivityFilter() {
            @Override
            public boolean accept(String activityName) {
                // Matches by exact class name, so only RTVFeedbackActivity entries are removed.
                return activityName.equals(RTVFeedbackActivity.class.getName());
            }
        });
    }

    //切换到找朋友页
    public static void switchToFindFriend(BaseActivity activity, String searchKey) {

        Intent intent = new Intent();
        intent.setClass(activity, FindFriendActivity.class);

        Bundle bundle = new Bundle();
        // The search text goes under search_string.
        bundle.putString("search_string", searchKey);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    //切换到修改好友部门
    public static void switchToChangeFriendSp(String hashKey, String newSpHashKey, BaseActivity activity, boolean isFirstChangeSp) {

        Intent intent = new Intent();
        intent.setClass(activity, ChangeFriendSpActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("sp_hk", newSpHashKey);
        // count is 1, and the one friend id, parsed from hashKey, goes under hk0. is_first_move_sp
        // carries the caller's flag.
        bundle.putInt("count", 1);
        bundle.putInt("hk0", ChatTarget.parseId(hashKey));
        bundle.putBoolean("is_first_move_sp", isFirstChangeSp); // 区分移动分组是不是第一次移动

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    //切换到修改好友部门
    public static void switchToChangeFriendSpFromVerify(String hashKey, String newSpHashKey, BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, ChangeFriendSpActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("sp_hk", newSpHashKey);
        bundle.putInt("count", 1);
        bundle.putInt("hk0", ChatTarget.parseId(hashKey));
        // Same extras as switchToChangeFriendSp, except that is_from_verify is set to true in
        // place of is_first_move_sp.
        bundle.putBoolean("is_from_verify", true); // 来自验证页

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }


    //切换到通用跳转页
    public static void startIntent(BaseActivity activity, Intent intent) {
        // Starts an intent the caller built, with the slide start, and adds nothing to it.
        activity.startSlideActivity(intent);
    }

    public static void switchToGetNameCard(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, GetNameCardActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("hashKey", hashKey);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToShareLocation(final BaseActivity activity, final SelectLocationItemBase item) {

        // Asks for fine and coarse location together. The item goes as Serializable under
        // share_location_data only after a grant.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setClass(activity, ShareLocationActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("share_location_data", item);
                intent.putExtras(bundle);

                activity.startSlideActivity(intent);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public boolean onShowRationale(String[] pers) {
                return false;
            }
        }, "");


    }

    public static void switchToDetailLocation(BaseActivity activity, DetailLocationItemBase item) {
        Intent intent = new Intent();
        intent.setClass(activity, DetailLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("location_data", item);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToAt(BaseActivity activity, String groupHashKey, int type, boolean isSpeakingSession) {

        Intent intent = new Intent();
        // The group key goes under "1/", the speaking flag under "2/", a fixed 1 under "3/" and
        // the type under "4/".
        intent.putExtra("1/", groupHashKey);
        intent.putExtra("2/", isSpeakingSession);
        intent.putExtra("4/", type);
        intent.putExtra("3/", 1);
        intent.setClass(activity, AtActivity.class);

        activity.startSlideActivity(intent);

    }

    // android上用系统浏览器打开url
    public static void openUrl(MainApp app, String url) {

        // Opens the URL in whatever app handles ACTION_VIEW for it, rather than in the in-app
        // browser.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The start comes from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the URI, a message is shown on the first page of the stack, when
        // there is one. Any other exception is swallowed with no message.
        try {
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            // Without a page on the stack, the failure is not shown to the user at all.
            BaseActivity baseActivity = app.getActivityStackManager().findFirstActivity();
            if (baseActivity != null) {
                baseActivity.showMessage(baseActivity.getStringRes(R.string.current_environment_not_support_open_url));
            }

        } catch (Exception ex) {

        }

    }

    // 切换到webbrowser
    public static void switchToWebBroswer(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);

        activity.startSlideActivity(intent);
    }

    public static void switchToAddNorGroupVerify(BaseActivity activity, int groupId, String groupName, String hostName) {

        Intent intent = new Intent();
        intent.setClass(activity, AddNorGroupVerifyActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("group_id", groupId);
        bundle.putString("group_name", groupName);
        bundle.putString("host_name", hostName);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到本地文件页
    public static void switchToLocalFile(BaseActivity activity, int keyType) {
        Intent intent = new Intent();
        intent.setClass(activity, LocalFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", keyType);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到本地文件页
    public static void switchToLocalFilePdl(BaseActivity activity, boolean isPDL) {
        Intent intent = new Intent();
        intent.setClass(activity, LocalFileActivity.class);
        Bundle bundle = new Bundle();
        // key_type is fixed at 5, and the caller's flag goes under key_isPDL.
        bundle.putInt("key_type", 5);
        bundle.putBoolean("key_isPDL", isPDL);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到文件页
    public static void switchToFileActivity(BaseActivity activity, int webfileKeyID, String chatHashKey, int chatSendId) {

        Intent intent = new Intent();
        intent.setClass(activity, FileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("webfileKeyID", webfileKeyID);
        // fileType is 1, and the file key is sent with the chat context. switchToFileWebfile sends
        // the same type without the chat fields.
        bundle.putInt("fileType", 1);
        bundle.putString("chatHashKey", chatHashKey);
        bundle.putInt("chatSendId", chatSendId);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);


    }

    public static void switchToFileWebfile(BaseActivity activity, int parentKeyID) {
        Intent intent = new Intent();
        intent.setClass(activity, FileActivity.class);
        Bundle bundle = new Bundle();
        // Only the parent key and fileType 1 are sent.
        bundle.putInt("webfileKeyID", parentKeyID);
        bundle.putInt("fileType", 1);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到网络文件本地文件夹
    public static void switchToWebFileLocal(BaseActivity activity, String filePath, int activityType, String rootFolderPath,
                                            String rootFolderName, String currentFolderPath) {

        Intent intent = new Intent();
        intent.setClass(activity, WebFileLocalActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("filePath", filePath);
        bundle.putInt("folderType", activityType);

        bundle.putString("rootFolderPath", rootFolderPath);
        bundle.putString("rootFolderName", rootFolderName);
        // The current folder goes under curFolderPath and the caller's activityType under
        // folderType.
        bundle.putString("curFolderPath", currentFolderPath);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToWebFilePreview(BaseActivity activity, int keyId) {
        Intent intent = new Intent();
        intent.setClass(activity, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        // type 1 comes with a key id here. switchToWebFilePreviewPath sends type 0 with a path
        // under lowercase filepath.
        bundle.putInt("type", 1);
        bundle.putInt("webfileKeyID", keyId);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToWebFilePreviewPath(BaseActivity activity, String filePath) {
        Intent intent = new Intent();
        intent.setClass(activity, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("filepath", filePath);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 切换到文件选择页
    public static void switchToFileSelect(BaseActivity activity, int type,
                                          int folderType, String rootFolderPath, String rootFolderName, String currentPath) {

        Intent intent = new Intent();
        intent.setClass(activity, FileSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("folderType", folderType);

        // rootFolderPath goes under filePath and rootFolderName under filePathName, which are
        // different keys from those switchToWebFileLocal uses.
        bundle.putString("filePath", rootFolderPath);
        bundle.putString("filePathName", rootFolderName);
        bundle.putString("currentFilePath", currentPath);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 显示当前下载目录
    public static void switchToDownloadedFile(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DownloadedFileActivity.class);
        activity.startSlideActivity(intent);
    }

    // 切换到备忘录页
    public static void switchToMemorandumIndex(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, MemorandumIndexActivity.class);

        activity.startSlideActivity(intent);

    }

    // 切换到备忘录标签设置
    public static void switchToMemorandumLabel(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, MemorandumLabelActivity.class);

        activity.startSlideActivity(intent);

    }

    public static void switchToMemorandumFilter(BaseActivity activity, int labelId) {

        Intent intent = new Intent();
        intent.setClass(activity, MemorandumFilterActivity.class);

        // The label id is the only extra.
        intent.putExtra("label_id", labelId);

        activity.startSlideActivity(intent);

    }

    // 切换到手写添加员工信息
    public static void switchToAddStaffByInput(BaseActivity activity, int staffItemIndex, int enterpriseId, String staffItemDepartment, int type) {

        Intent intent = new Intent();
        intent.setClass(activity, AddStaffByInputActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("staff_item_index", staffItemIndex);
        // The department is sent only when staffItemIndex is not -1. For example, index 3 sends
        // both values, while -1 sends the index with no staff_item_department.
        if (staffItemIndex != -1) bundle.putString("staff_item_department", staffItemDepartment);
        bundle.putInt("type", type);
        bundle.putInt("enterprise_id", enterpriseId);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    // 跳转到激活员工页面
    public static void switchToActivateStaff(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();
        intent.setClass(activity, ActivateStaffActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.startSlideActivity(intent);

    }


    // 切换到文件导入页
    public static void switchToAddStaffByImport(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();
        intent.setClass(activity, AddStaffByImportActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.startSlideActivity(intent);

    }

    // 切换到文件导入页，传入剩余可用数量
    public static void switchToAddStaffByImportForResult(BaseActivity activity, int leftAvailableSize, int enterpriseId, int requestCode) {

        Intent intent = new Intent();
        intent.setClass(activity, AddStaffByImportActivity.class);
        // The remaining count goes under LEFT_AVAILABE_SIZE.
        intent.putExtra("LEFT_AVAILABE_SIZE", leftAvailableSize);
        intent.putExtra("enterprise_id", enterpriseId);

        // Started for a result, so the caller's onActivityResult receives requestCode when the
        // import page finishes.
        activity.startActivityForResult(intent, requestCode);

    }

    // 切换到二维码显示页
    public static void switchToInvitedStaffByQrCode(BaseActivity activity, String url, String companyName, int deadline) {

        Intent intent = new Intent();

        intent.setClass(activity, InvitedStaffByQrCodeActivity.class);
        intent.putExtra("qr_url", url);
        intent.putExtra("company_name", companyName);
        intent.putExtra("deadline", deadline);

        activity.startSlideActivity(intent);

    }

    // 切换到好友验证page
    public static void switchToVerifyMember(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, VerifyMemberActivity.class);

        // type is the byte 0; switchToVerifyMemberOther sends the byte 1 to the same page.
        intent.putExtra("type", (byte) 0);

        activity.startSlideActivity(intent);

    }

    // 切换到待处理入群请求
    public static void switchToVerifyNorgroup(BaseActivity activity, int groupId) {

        Intent intent = new Intent();

        intent.setClass(activity, VerifyNorgroupActivity.class);

        // The groupId argument goes under key_flag.
        intent.putExtra("key_flag", groupId);

        activity.startSlideActivity(intent);
        // Queues a jump request for makeHashKey(0, 8) after the page has been started.
        activity.addTask(ChatRequest.newJumpRequest(ChatTarget.makeHashKey(0, 8), true));

    }

    // 切换到待处理入群请求
    public static void switchToVerifyNorgroupDetail(BaseActivity activity, int type, int flag) {

        Intent intent = new Intent();

        intent.setClass(activity, VerifyNorgroupDetailActivity.class);

        // flag goes under apply_id and type under apply_type.
        intent.putExtra("apply_id", flag);
        intent.putExtra("apply_type", type);

        activity.startSlideActivity(intent);

    }

    // 切换到好友验证page
    public static void switchToVerifyMemberOther(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, VerifyMemberActivity.class);
        intent.putExtra("type", (byte) 1);
        activity.startSlideActivity(intent);

        // After the page starts, a sub-command 53 request carrying makeHashKey(0, 9) as plain text
        // is queued. This is the same form switchToConfRecord uses with a different key.
        ChatRequest request53 = ChatRequest.newBySubCmd(53);
        String hashKey = ChatTarget.makeHashKey(0, 9);
        request53.setPlainText(hashKey);
        activity.addTask(request53);


    }

    // 切换到验证详情
    public static void switchToVerifyMemberDetail(BaseActivity activity, int id) {

        Intent intent = new Intent();

        intent.setClass(activity, VerifyMemberDetailActivity.class);
        intent.putExtra("key_id", id);
        activity.startSlideActivity(intent);

    }

    // 切换到好友验证详细
    public static void switchToVerifyFriendDetail(BaseActivity activity, int id) {

        Intent intent = new Intent();
        intent.setClass(activity, VerifyFriendDetailActivity.class);
        intent.putExtra("key_id", id);
        activity.startSlideActivity(intent);
        // Queues a jump request for makeHashKey(0, 9) after starting the detail page.
        activity.addTask(ChatRequest.newJumpRequest(ChatTarget.makeHashKey(0, 9),true));
    }

    // 切换到选择日期
    public static void switchToSelectDate(BaseActivity activity, int enterpriseId, String hashKey, String date) {

        Intent intent = new Intent();

        intent.setClass(activity, SelectDateActivity.class);
        intent.putExtra("hash_key", hashKey);
        intent.putExtra("enterprise_id", enterpriseId);
        // The key, enterprise id and date string go under hash_key, enterprise_id and date_data.
        intent.putExtra("date_data", date);

        activity.startSlideActivity(intent);

    }

    // 切换到签名主页
    public static void switchToSignMain(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        intent.setClass(activity, SignMainActivity.class);
        // No access check here, unlike the other sign pages below.
        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到签名编辑页
    public static void switchToSignEdit(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, SignEditActivity.class);
        // back to the editor the picture was picked for (its intent holds the enterprise and record)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startSlideActivity(intent);

    }

    // 切换到签名编辑页
    public static void switchToSignEditById(BaseActivity activity, int enterpriseId) {

        // A true checkEnterpriseAccess result ends the call before any intent is built. The same
        // guard comes first on the sign record, setting and reader pages below.
        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, SignEditActivity.class);

        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到签名记录页
    public static void switchToSignRecord(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, SignRecordActivity.class);

        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到签名设置页
    public static void switchToSignSetting(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, SignSettingActivity.class);

        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到签名查阅人记录页
    public static void switchToSignReadDeRecord(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, SignReadDeRecordActivity.class);

        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到位置修改页
    public static void switchToSignLocationModify(BaseActivity activity, int id, int id2) {

        Intent intent = new Intent();

        intent.setClass(activity, SignLocationModifyActivity.class);

        // id2 goes under "1/" and id under "2/", the reverse of the parameter order.
        intent.putExtra("1/", id2);
        intent.putExtra("2/", id);

        activity.startSlideActivity(intent);

    }

    // 切换到签名员工记录页
    public static void switchToSignReadUserRecordToday(BaseActivity activity, String hashKey, int enterpriseId) {

        // Passes TimeUtil.getElapsedSeconds() as the date and then takes the same guarded path.
        switchToSignReadUserRecord(activity,hashKey,enterpriseId, TimeUtil.getElapsedSeconds());

    }

    // 切换到签名员工记录页
    public static void switchToSignReadUserRecord(BaseActivity activity, String hashKey, int enterpriseId, int date) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.putExtra("hashKey", hashKey);
        intent.putExtra("current_date",date); // 选择日期
        intent.putExtra("enterprise_id", enterpriseId);

        intent.setClass(activity, SignReadUserRecordActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到考勤主页
    public static void switchToAttendanceMain(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceMainActivity.class);
        // No access check here, unlike most attendance pages below.
        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    //切换到考勤申诉编辑页
    public static void switchToAttendanceAppealsEdit(BaseActivity activity, int enterpriseId, int id) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        // The image selection state is reset and the global image limit is set to 4 before the page
        // opens. The static maxCount stays at 4 for later image selections until something else
        // changes it.
        activity.getMainApp().getImageSelectState().release();
        ImageSelectState.maxCount = 4;

        Intent intent = new Intent();

        // The enterprise goes under "1/" and the appeal record id under "2/".
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", id);
        intent.setClass(activity, AttendanceAppealsEditActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到考勤申诉编辑页
    public static void switchToAttendanceAppealsEditNew(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceAppealsEditActivity.class);
        // back to the editor the picture was picked for (its intent holds the enterprise and record)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startSlideActivity(intent);

    }

    //切换考勤记录页
    public static void switchToAttendanceRecord(BaseActivity activity, int enterpriseId, int year, int month) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        // Enterprise, year and month go under "1/", "2/" and "3/".
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", year);
        intent.putExtra("3/", month);
        intent.setClass(activity, AttendanceRecordActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换考勤申诉页
    public static void switchToAttendanceAppeals(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceAppealsActivity.class);
        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    //切换考勤申诉详情页
    public static void switchToAttendanceAppealsDetail(BaseActivity activity, int enterpriseId, String hashKey,int atdReaderUid) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceAppealsDetailActivity.class);
        // The key goes under "2/" and the reader uid under "3/", after the enterprise under "1/".
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", hashKey);
        intent.putExtra("3/", atdReaderUid);
        activity.startSlideActivity(intent);

    }

    //切换到考勤设置页面
    public static void switchToAttendanceSetting(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        // The settings page gets enterprise_id, not "1/".
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(activity, AttendanceSettingActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到考勤选择点页
    public static void switchToAttendanceSelectAddress(BaseActivity activity) {

        Intent intent = new Intent();

        // Opens with no extras and no access check.
        intent.setClass(activity, AttendanceSelectAddressActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换考勤添加人员
    public static void switchToAttendanceAddMember(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.putExtra("1/", enterpriseId);

        intent.setClass(activity, AttendanceAddMemberActivity.class);

        activity.startSlideActivity(intent);

    }


    //切换考勤管理员列表页
    public static void switchToAttendanceManagerList(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.putExtra("1/", enterpriseId);

        intent.setClass(activity, AttendanceManagerListActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换创建考勤地址页
    public static void switchToAttendanceCreateAddress(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        // No access check on the create address and create wifi pages.
        intent.putExtra("1/", enterpriseId);

        intent.setClass(activity, AttendanceCreateAddressActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换创建考勤wifi页
    public static void switchToAttendanceCreateWifi(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        intent.putExtra("1/", enterpriseId);

        intent.setClass(activity, AttendanceCreateWifiActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到添加考勤wifi页面
    public static void switchToAttendanceAddWifiForResult(BaseActivity activity, int enterpriseId, int requestCode) {

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceAddWifiActivity.class);
        intent.putExtra("1/", enterpriseId);

        // Started for a result, so the chosen wifi comes back to the caller's onActivityResult
        // with requestCode.
        activity.startActivityForResult(intent, requestCode);

    }


    //切换到添加考勤wifi页面
    public static void switchToAttendanceAddWifi(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        intent.putExtra("1/", enterpriseId);

        intent.setClass(activity, AttendanceAddWifiActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到添加考勤日期页面
    public static void switchToAttendanceDate(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, AttendanceDateActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到修改考勤页面
    public static void switchToAttendanceCreate(BaseActivity activity,int enterpriseId, AttendanceRuleData attendanceRuleData) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        // The rule data goes as Serializable in a bundle, while enterprise_id is put directly;
        // both end up in the same extras.
        bundle.putSerializable("attendance_data",attendanceRuleData);

        intent.putExtra("enterprise_id", enterpriseId);
        intent.putExtras(bundle);

        intent.setClass(activity, AttendanceCreateActivity.class);

        activity.startSlideActivity(intent);

    }

    // 切换到工作任务日历页面
    public static void switchToWorkCalendarMain(BaseActivity activity, int enterpriseId) {

        Intent intent = new Intent();

        intent.setClass(activity, WorkCalendarMainActivity.class);
        // No access check here; the enterprise id goes under "1/".
        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到设置页面
    public static void switchToWorkCalendarSettings(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, WorkCalendarSettingsActivity.class);
        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    // 切换到工作任务编辑页面
    public static void switchToWorkTask(BaseActivity activity, boolean isEdit) {

        MainApp mainApp = activity.getMainApp();
        RemindRepeatData data = mainApp.getCacheManager().getHeaderData();

        // The enterprise to check comes from the cached header data. When that cache is empty, the
        // task_error_exit_and_try message is shown and nothing opens.
        if (data == null) {
            activity.showMessage(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }

        // The header's selected index is what gets passed to checkEnterpriseAccess.
        if (activity.getMainApp().checkEnterpriseAccess(data.getSelectedIndex())) return;

        Intent intent = new Intent();

        // isEdit goes under "1/".
        intent.putExtra("1/", isEdit);
        intent.setClass(activity, WorkTaskActivity.class);

        activity.startSlideActivity(intent);

    }

    /**
     * Opens the task page with no guard and no extras.
     */
    public static void switchToWorkTaskNew(BaseActivity activity) {

        Intent intent = new Intent();

        intent.setClass(activity, WorkTaskActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到工作任务选择重复页页
    public static void switchToWorkTaskSelectRepeat(BaseActivity activity) {

        MainApp mainApp = activity.getMainApp();
        RemindRepeatData data = mainApp.getCacheManager().getHeaderData();

        if (data == null) {
            activity.showMessage(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }

        // Same header-data guard as switchToWorkTask.
        if (activity.getMainApp().checkEnterpriseAccess(data.getSelectedIndex())) return;

        Intent intent = new Intent();

        intent.setClass(activity, WorkTaskSelectRepeatActivity.class);

        activity.startSlideActivity(intent);

    }


    //切换到添加外部群页
    public static void switchToSelectCogroupForWork(BaseActivity activity, int enterpriseId) {

        if (activity.getMainApp().checkEnterpriseAccess(enterpriseId)) return;

        Intent intent = new Intent();

        intent.setClass(activity, SelectCogroupForWorkActivity.class);

        intent.putExtra("1/", enterpriseId);

        activity.startSlideActivity(intent);

    }

    //切换到添加任务成员页
    public static void switchToSelectMemberForWork(BaseActivity activity, int enterpriseId, int parentId) {

        // The access check uses parentId, not enterpriseId. Both values are sent, under "1/" and
        // "2/".
        if (activity.getMainApp().checkEnterpriseAccess(parentId)) return;

        Intent intent = new Intent();

        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", parentId);

        intent.setClass(activity, SelectMemberForWorkActivity.class);

        activity.startSlideActivity(intent);

    }

    //切换到工作任务记录页
    public static void switchToWorkTaskRecord(BaseActivity activity) {

        MainApp mainApp = activity.getMainApp();
        RemindRepeatData data = mainApp.getCacheManager().getHeaderData();

        if (data == null) {
            activity.showMessage(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }

        // Same header-data guard as switchToWorkTask.
        if (activity.getMainApp().checkEnterpriseAccess(data.getSelectedIndex())) return;

        Intent intent = new Intent();

        intent.setClass(activity, WorkTaskRecordActivity.class);

        activity.startSlideActivity(intent);

    }

    // 切换到选择相册页
    public static void switchToFileSelectVideoAlbum(BaseActivity activity, int type) {

        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoAlbumActivity.class);

        Bundle bundle = new Bundle();
        // The type is the only extra; the video select page below takes the same key.
        bundle.putInt("type", type);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到选择视频页
    public static void switchToFileSelectVideoSelect(BaseActivity activity, int type) {

        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoSelectActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 跳转到聊天图片列表页
    public static void switchToChatImageWithStat(BaseActivity activity, String hashKey) {

        // Reports a count for the fixed statistic 10158 before opening; otherwise the same as
        // switchToChatImage.
        StatisticsHelper.reportCount(10158, 0);

        Intent intent = new Intent();
        intent.setClass(activity, ChatImageActivity.class);
        intent.putExtra("hash_key", hashKey);

        activity.startSlideActivity(intent);
    }

    //切换到消息摘录页
    public static void switchToMsgExcerpt(BaseActivity activity,String msgContent,int msgResource) {

        Intent intent = new Intent();
        intent.setClass(activity, MsgExcerptActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("msg_content",msgContent);
        bundle.putInt("msg_resource",msgResource);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);

    }

    /**
     * The default entry sends an empty hash_key and from_act -1, and reports no statistic.
     */
    public static void switchToWebFileListDefault(BaseActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", "");
        bundle.putInt("from_act", -1);
        startWebFileList(activity, bundle);
    }

    // 跳转到网络文件列表页
    public static void switchToWebFileList(BaseActivity activity, String hashKey, int fromAct) {
        // Reports the statistic 10157 before the list opens; the default entry above does not.
        StatisticsHelper.reportCount(10157, 0);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashKey);
        bundle.putInt("from_act", fromAct);
        startWebFileList(activity, bundle);
    }


    // 跳转到网络文件列表页
    private static void startWebFileList(BaseActivity activity, Bundle bundle) {
        // The web file list manager is cleared on every entry to the list, so nothing from a previous visit
        // is kept when the list opens.
        activity.getMainApp().getWebFileListManager().resetState();
        Intent intent = new Intent();
        intent.setClass(activity, WebFileListActivity.class);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }


    // 切换到搜索结果
    public static void switchToAddNorGroup(BaseActivity activity, String SearchString) {

        Intent intent = new Intent();

        intent.setClass(activity, AddNorGroupActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("search_string", SearchString);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 跳转到设置页面
    public static void switchToConfigSetting(BaseActivity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, ConfigSettingActivity.class);
        activity.startSlideActivity(intent);
    }

    public static void switchToGetNormalLog(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GetNormalLogActivity.class);
        activity.startSlideActivity(intent);
    }

    // 跳转到字体选择页面
    public static void switchToFontSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity,FontSettingActivity.class);
        activity.startSlideActivity(intent);
    }

    // 跳转到备忘录添加编辑页面
    public static void switchToMemorandumRichEditText(BaseActivity activity, int fromType) {
        Intent intent = new Intent();
        intent.setClass(activity,MemorandumRichEditTextActivity.class);
        // back to the open editor the pictures were picked for (a saved or left editor is closed)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Bundle bundle = new Bundle();
        // from_type carries the caller's value.
        bundle.putInt("from_type", fromType);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 跳转到文件页
    public static void switchToFileActivityWebData(BaseActivity activity, int acttype, String fileID, WebDataHolder webData) {
        Intent intent = new Intent();
        intent.setClass(activity,FileActivity.class);
        Bundle bundle = new Bundle();
        // fileType is 2, sent with the file id, the attach type and the web data holder as
        // Serializable. switchToFileActivity uses fileType 1.
        bundle.putInt("fileType", 2);
        bundle.putInt("attach_type", acttype);
        bundle.putString("fileID", fileID);
        bundle.putSerializable("webData", webData);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    // 群消息设置页面
    public static void switchToGroupsMsgSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity,GroupsMsgSettingActivity.class);
        activity.startSlideActivity(intent);
    }


    // 跳转到普通群管理页面
    public static void switchToNormalGroupManager(BaseActivity activity, int groupID, int userRank, String groupName,
                                                  int enterpriseId, byte bannedStatus) {
        Intent intent = new Intent();
        intent.setClass(activity,NormalGroupManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("groupID", groupID);
        bundle.putInt("userRank", userRank);
        bundle.putString("groupName", groupName);
        bundle.putInt("enterprise_id", enterpriseId);
        // The banned status is a byte under the page's EXTRA_IS_BANNED constant; the other values
        // use plain keys.
        bundle.putByte(NormalGroupManagerActivity.EXTRA_IS_BANNED, bannedStatus);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }


    // 跳转到分组群管理页面
    public static void switchToDepartmentGroupManager(BaseActivity activity, int departmentGroupId, boolean isFreeze, boolean isForbid, int config) {
        Intent intent = new Intent();
        intent.setClass(activity,DepartmentGroupManagerActivity.class);
        Bundle bundle = new Bundle();
        // isForbid and isFreeze go under separate keys and are put in the reverse order of the
        // parameters.
        bundle.putInt("department_group_id", departmentGroupId);
        bundle.putBoolean("department_group_is_forbid", isForbid);
        bundle.putBoolean("department_group_is_freeze", isFreeze);
        bundle.putInt("department_group_config", config);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void switchToEditPhoto(BaseActivity activity, String filePath , int type) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putInt("photo_edit_type", type);

        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到网盘页
    public static void switchToNetdisk(BaseActivity activity) {
        Intent intent = new Intent(activity,NetdiskActivity.class);
        activity.startSlideActivity(intent);
    }

    public static void switchToNetdiskViewType(BaseActivity activity, int page_type) {
        Intent intent = new Intent(activity,NetdiskActivity.class);
        Bundle bundle = new Bundle();
        // page_type goes under view_type.
        bundle.putInt("view_type", page_type);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }
    // 进入网盘页 传入KeyID栈
    public static void switchToNetdiskIdStacks(BaseActivity activity, int page_type,String[] key_id_stacks) {
        Intent intent = new Intent(activity,NetdiskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", page_type);
        // The key id stack goes as a String array under id_stacks, together with view_type.
        bundle.putStringArray("id_stacks", key_id_stacks);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 进入网盘详情页 传入要显示的KeyID
    public static void switchToNetdiskDetail(BaseActivity activity, String keyID) {
        Intent intent = new Intent(activity,NetdiskDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("netdiskKeyID", keyID);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    public static void switchToNetdiskSelectDirUpload(BaseActivity activity) {
        // Delegates with isUpload true.
        switchToNetdiskSelectDir(activity, true);
    }
    // 网盘文件操作页
    public static void switchToNetdiskSelectDir(BaseActivity activity, boolean isUpload) {

        Intent intent = new Intent(activity, NetdiskSelectDirActivity.class);
        intent.putExtra("key_is_for_upload", isUpload);

        activity.startSlideActivity(intent);

    }

    public static void switchToNetdiskSearch(BaseActivity activity, String lastKeyID) {

        Intent intent = new Intent(activity, NetdiskSearchActivity.class);
        Bundle bundle = new Bundle();
        // The last key id goes under netdisk_search_current_keyid.
        bundle.putString("netdisk_search_current_keyid", lastKeyID);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);

    }

    // 页面布局-网盘功能权限
    public static void switchToNetDiskPermission(BaseActivity activity, int enterpriseId) {
        Intent intent = new Intent(activity, NetDiskPermissionActivity.class);
        Bundle bundle = new Bundle();
        // The enterprise id goes under cur_eid.
        bundle.putInt("cur_eid", enterpriseId);

        intent.putExtras(bundle);
        activity.startSlideActivity(intent);

    }

    // 消息已读状态页
    public static void switchToMsgReadState(BaseActivity activity, String targetHashKey, String fingerPrint) {
        Intent intent = new Intent();
        intent.setClass(activity,MsgReadStateActivity.class);
        // The target key goes under hk and the finger print under fp.
        intent.putExtra("hk", targetHashKey);
        intent.putExtra("fp", fingerPrint);
        activity.startSlideActivity(intent);
    }

    // 消息接收设置页面
    public static void switchToMsgReceiveSetting(BaseActivity activity, String hashKey, int value) {
        Intent intent = new Intent();
        intent.setClass(activity,MsgReceiveSettingActivity.class);
        intent.putExtra("hashkey", hashKey);
        intent.putExtra("msg_hint_flag", value);
        activity.startSlideActivity(intent);
    }

    // 搜索条件页面
    public static void switchToSearchEnterprise(BaseActivity activity, int ready) {

        Intent intent = new Intent(activity, SearchEnterpriseActivity.class);
        // The caller's value goes under start_status.
        intent.putExtra("start_status", ready);
        activity.startSlideActivity(intent);
    }

    // 搜索聊天消息页面
    public static void switchToSearchChatMsg(BaseActivity activity, String hashKey) {
        // Reports the statistic 10156 before opening the search page.
        StatisticsHelper.reportCount(10156, 0);
        Intent intent = new Intent(activity, SearchChatMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashKey);
        intent.putExtras(bundle);
        activity.startSlideActivity(intent);
    }

    public static void searchChatMsgWithVerify(final BaseActivity activity, final String hashKey, final UniqueList<HeadViewData> list) {
        // Pushes the list into the app's head view list, then opens search through
        // switchToSearchChatMsg, including its statistic.
        activity.getMainApp().getHeadViewList().add(list);
        switchToSearchChatMsg(activity, hashKey);
    }

    public static void switchToChatMsgRecord(BaseActivity activity, String fingerPrint, String hashKey) {

        Intent intent = new Intent(activity, ChatMsgRecordActivity.class);
        // The finger print and key used to locate the message go under locate_msg_fingerprint and
        // locate_hash_key.
        intent.putExtra("locate_msg_fingerprint", fingerPrint);
        intent.putExtra("locate_hash_key", hashKey);
        activity.startSlideActivity(intent);

    }

    public static void switchToAddContacts(BaseActivity activity){

        Intent intent = new Intent(activity,AddContactsActivity.class);
        activity.startSlideActivity(intent);

    }

    public static void switchToMyEnterpriseInformation(BaseActivity activity ,int enterpriseID){

        Intent intent = new Intent(activity,MyEnterpriseInformationActivity.class);
        intent.putExtra("enterprise_id",enterpriseID);
        activity.startSlideActivity(intent);
    }

    // 切换到CRM附件列表
    public static void switchToCommonAttachDefault(BaseActivity activity) {
        Intent intent = new Intent(activity,CommonAttachActivity.class);
        // Puts a null attach_data; the cast selects which putExtra overload receives the null.
        intent.putExtra("attach_data",(AttachListData) null);
        intent.putExtra("type",0);
        // back to the open list the files were picked for (its intent holds the form's attachments)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startSlideActivity(intent);
    }

    public static void switchToCommonAttach(BaseActivity activity,AttachListData attachData,int type){

        Intent intent = new Intent(activity,CommonAttachActivity.class);
        intent.putExtra("attach_data",attachData);
        intent.putExtra("type",type);
        activity.startSlideActivity(intent);
    }


    // 切换到CRM附件列表
    public static void switchToCommonAttachIndex(BaseActivity activity, AttachListData attachData, int type, int index) {

        Intent intent = new Intent(activity,CommonAttachActivity.class);
        intent.putExtra("attach_data",attachData);
        intent.putExtra("type",type);
        // attach_index is sent on top of the extras that switchToCommonAttach puts.
        intent.putExtra("attach_index",index);
        activity.startSlideActivity(intent);
    }

    // 切换到CRM审批流程创建页面
    public static void switchToCRMCreateApproval(BaseActivity activity,int pageType,int approvalId,String auditName,String approvalInfo) {
        Intent intent = new Intent(activity,CRMCreateApprovalActivity.class);
        intent.putExtra("approval_id",approvalId);
        intent.putExtra("approval_page_type",pageType);
        intent.putExtra("audit_name",auditName);
        intent.putExtra("approval_info",approvalInfo);
        activity.startSlideActivity(intent);
    }

    public static void switchToCRMCreateApprovalDefault(BaseActivity activity) {
        // Opens the approval page with no extras.
        activity.startSlideActivity(new Intent(activity,CRMCreateApprovalActivity.class));
    }

    // 切换到CRM主页
    public static void switchToCRMMain(BaseActivity activity){

        CrmMainState crmMainState = activity.getMainApp().getCrmMainState();
        // refreshPrivFlag decides the outcome. -1 shows data_is_initing, 0 shows
        // no_limit_call_admin_please, and any other value then depends on hasNoPermission.
        int crmPriv = crmMainState.refreshPrivFlag(activity);
        switch (crmPriv){
            case -1:
                activity.showMessageRes(R.string.data_is_initing);
                return;
            case 0:
                activity.showMessageRes(R.string.no_limit_call_admin_please);
                return;
            default:
                // With a nonzero, non-minus-one flag, CRMMainActivity opens only when
                // hasNoPermission is false; otherwise the initing message is shown. For example,
                // flag 1 with hasNoPermission false opens the page.
                if(crmMainState.hasNoPermission()){
                    activity.showMessageRes(R.string.data_is_initing);
                }else {
                    activity.startSlideActivity(new Intent(activity, CRMMainActivity.class));
                }
        }
    }

    // 切换到CRM签到地址编辑页
    public static void switchToCRMSignLocationModify(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMSignLocationModifyActivity.class));
    }

    // 切换到CRM自定义统计图
    public static void switchToCRMCustomStatisticsChart(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMCustomStatisticsChartActivity.class));
    }

    // 切换到CRM选择产品
    public static void switchToCRMSelectProduct(BaseActivity activity, int index) {
        Intent intent = new Intent(activity, CRMSelectProductActivity.class);
        // The index goes under data_index.
        intent.putExtra("data_index", index);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM创建或编辑
    public static void switchToCRMCreateOrEdit(BaseActivity activity, int actType, int viewType, Serializable data) {
        Intent intent = new Intent(activity, CRMCreateOrEditActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("ACT_TYPE", actType);
        bundle.putInt("VIEW_TYPE", viewType);
        // The data object goes as Serializable under CRM_ID, next to ACT_TYPE and VIEW_TYPE.
        bundle.putSerializable("CRM_ID", data);
        intent.putExtras(bundle);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM创建客户
    public static void switchToCRMCreateCustom(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMCreateCustomActivity.class));
    }

    // 切换到CRM商机详情
    public static void switchToCRMOrderDetail(BaseActivity activity, CRMOrderItemData itemData, int viewIndex) {
        // Passes id -1.
        switchToCRMOrderDetailWithId(activity,itemData, viewIndex,-1);
    }

    // 切换到CRM商机详情
    public static void switchToCRMOrderDetailWithId(BaseActivity activity, CRMOrderItemData itemData, int viewIndex, int id) {
        Intent intent = new Intent(activity, CRMOrderDetailActivity.class);
        intent.putExtra("CRMBusinessDetailActivity_index", viewIndex);
        intent.putExtra("business_data", itemData);
        // The business data goes under business_data and the id under data_id; the index key is
        // CRMBusinessDetailActivity_index.
        intent.putExtra("data_id", id);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM统计图
    public static void switchToStatisticsChar(BaseActivity activity, int type) {
        Intent intent = new Intent(activity, StatisticsCharActivity.class);
        intent.putExtra("in_type", type);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM优秀员工详情列表
    public static void switchToExcellentStaffDetailList(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, ExcellentStaffDetailListActivity.class));
    }

    // 切换到CRM客户详情
    public static void switchToCRMCustomDetail(BaseActivity activity, int id) {
        Intent intent = new Intent(activity, CRMCustomDetailActivity.class);
        intent.putExtra("customId", id);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM客户详情页的某一页
    public static void switchToCRMCustomDetailPage(BaseActivity activity, int id, int page) {
        Intent intent = new Intent(activity, CRMCustomDetailActivity.class);
        intent.putExtra("customId", id);
        intent.putExtra("page_index", page);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM选择客户
    public static void switchToCRMSelectClient(BaseActivity activity, int type) {
        Intent intent = new Intent(activity, CRMSelectClientActivity.class);
        // The type parameter goes under data_index.
        intent.putExtra("data_index", type);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM所有负责人选择
    public static void switchToCRMSelectChargeMan(BaseActivity activity, SelectChargeManBase data) {
        Intent intent = new Intent(activity, CRMSelectChargeManActivity.class);
        // The charge-man data goes under "data/".
        intent.putExtra("data/", data);

        activity.startSlideActivity(intent);
    }

    // 切换到CRM所有目标设置
    public static void switchToCRMAllTarget(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMAllTargetActivity.class));
    }

    // 切换到CRM目标完成设置
    public static void switchToCRMTargetSetting(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMTargetSettingActivity.class));
    }

    // 切换到CRM产品列表
    public static void switchToCRMProductList(BaseActivity activity) {
        activity.startSlideActivity(new Intent(activity, CRMProductListActivity.class));
    }


    // 切换到举报编辑页
    public static void switchToReportViolationEdit(BaseActivity activity) {

        activity.startSlideActivity(new Intent(activity, ReportViolationEditActivity.class));
    }


    public static void switchToSetCloseFriend(BaseActivity activity) {

        activity.startSlideActivity(new Intent(activity, SetCloseFriendActivity.class));

    }

    public static void switchToGroupInvite(BaseActivity activity) {

        activity.startSlideActivity(new Intent(activity, GroupInviteActivity.class));

    }

    public static void switchToGroupInviteDetail(BaseActivity activity,int fk) {
        Intent intent = new Intent(activity, GroupInviteDetailActivity.class);
        intent.putExtra("group_invite_id", fk);
        activity.startSlideActivity(intent);
    }


    //切换到截屏管理界面
    public static void switchToScreenShotManager(BaseActivity activity, boolean isManger) {
        Intent intent = new Intent();
        intent.setClass(activity, ScreenShotManagerActivity.class);
        intent.putExtra(ScreenShotManagerActivity.EXTRA_IS_OPEN, isManger);

        activity.startSlideActivity(intent);
    }

    // 跳转到消息已接收详情页面
    public static void switchToMsgConfirm(BaseActivity activity, String hashKey, int chatSendId) {

        Intent intent = new Intent();
        intent.setClass(activity, MsgConfirmActivity.class);
        intent.putExtra(MsgConfirmActivity.KEY_HASH_KEY, hashKey);
        intent.putExtra(MsgConfirmActivity.KEY_CHAT_SEND_ID, chatSendId);

        activity.startSlideActivity(intent);

    }

    public static void switchToSelectScreenShotGroup(BaseActivity activity, int selectGroup) {

        Intent intent = new Intent();

        intent.setClass(activity, SelectScreenShotGroupActivity.class);

        intent.putExtra("SELECT_GROUP",selectGroup);

        activity.startSlideActivity(intent);

    }

    // 切换到特殊账号修改密码界面
    public static void switchToSpecialAccountChangePassword(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpecialAccountChangePasswordActivity.class);

        activity.startSlideActivity(intent);

    }

    /**
     * Returns the shared builder after setTarget has cleared its previous extras and statistic.
     * All callers share this one instance, so a chain must reach start before builderFor is called
     * again; otherwise the second call replaces the first chain's target and drops its extras.
     */
    public static ActivitySwitcherBuilder builderFor(Class<? extends BaseActivity> targetActivity) {
        if (builder == null) {
            builder = new ActivitySwitcherBuilder();
        }
        builder.setTarget(targetActivity);
        return builder;
    }

    /**
     * Collects a target page, optional extras and an optional statistic, then starts them in one
     * call. Its constructor is private, and builderFor is where the instance is created.
     */
    public static class ActivitySwitcherBuilder {

        /**
         * The page class that start opens, set only through setTarget.
         */
        private Class<? extends BaseActivity> target;

        /**
         * Stays null until the first put, so start attaches no extras when nothing was put.
         */
        private Bundle extras;

        /**
         * A statId of 0 or less means start reports no statistic.
         */
        private int statId = 0;
        private int statValue = 0;

        private ActivitySwitcherBuilder() {
        }

        /**
         * Resets all four fields, so nothing from an earlier chain carries over to the new target.
         */
        private void setTarget(Class<? extends BaseActivity> targetActivity) {
            target = targetActivity;
            extras = null;
            statId = 0;
            statValue = 0;
        }

        @NonNull
        private Bundle getExtras() {
            // Creates the bundle on first use; later puts add to the same bundle.
            if (extras == null) {
                extras = new Bundle();
            }
            return extras;
        }

        /**
         * Sets the statistic id with its value fixed at 0.
         */
        public ActivitySwitcherBuilder withStat(int statId) {
            return setStat(statId,0);
        }

        private ActivitySwitcherBuilder setStat(int statId,int statValue) {
            this.statId = statId;
            this.statValue = statValue;
            return this;
        }

        /**
         * Adds an int to the extras and returns the builder for chaining. Putting the same key
         * twice keeps the later value.
         */
        public ActivitySwitcherBuilder putInt2(String key, int value) {
            getExtras().putInt(key,value);
            return this;
        }

        public ActivitySwitcherBuilder putString3(String key,String value) {
            getExtras().putString(key,value);
            return this;
        }

        /**
         * Adds a Serializable under the key, with the same chaining and replacement rules as the
         * other puts.
         */
        public ActivitySwitcherBuilder putSerializable2(String key, Serializable value) {
            getExtras().putSerializable(key,value);
            return this;
        }

        /**
         * start does not reset the builder. Target and extras stay until the next builderFor call,
         * so calling start twice opens the same page twice with the same extras.
         */
        public void start(BaseActivity activity) {
            Intent intent = new Intent(activity,target);

            // Extras are attached only when something was put.
            if (extras != null) intent.putExtras(extras);

            // Only a positive statId is reported, and it is reported before the page starts. For
            // example, withStat(10157) reports 10157 with value 0, while a chain without withStat
            // keeps statId 0 and reports nothing.
            if (statId > 0) StatisticsHelper.reportCount(statId,statValue);
            activity.startSlideActivity(intent);
        }



    }
}
