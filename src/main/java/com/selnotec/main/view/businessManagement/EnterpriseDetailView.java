/*
 * Shows one enterprise's details and offers menu actions to cancel, verify, manage, quit or
 * disband it. create sets the id before attaching, and createPage must set the page type before
 * onCreateView, because loadEnterprise uses that type to pick the data source, the visible layout
 * and whether to request details. Type 1 reads the enterprise from the user's settings and shows
 * the applied tips. Any other type reads it from the user's day list, shows the info layout and
 * sends subcommand 7, whose reply the channel 41 handler copies into the DayDetail before
 * fillViews runs again. The same handler reacts to quit, cancel and failure results, and the
 * channel 8 handler stores the phone number requested on resume, which the disband path checks.
 */
package com.selnotec.main.view.businessManagement;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.EnterpriseDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 企业详情页面
 */
public class EnterpriseDetailView extends BaseView {
    private EnterpriseDetailActivity hostActivity = null;

    private ImageView headImage;
    private TextView nameText;
    private TextView idText;
    private TextView adminText;

    private LinearLayout scaleLayout;
    private TextView scaleText;

    private TextView addressText;
    private TextView telephoneText;
    private TextView faxText;

    /**
     * The current user's record for this enterprise; replies on channel 41 must carry its day
     * number as their region, or they are ignored.
     */
    private DayViewData enterpriseInfo;
    private int enterpriseId = -1;

    private RelativeLayout appliedTipsLayout;
    private LinearLayout infoLayout;

    /**
     * Page type set by createPage. Type 1 selects the settings record and the applied tips; type 2
     * also sets the quit or disband menu text; other values follow the type 2 path in
     * loadEnterprise but skip that menu text.
     */
    private int type;
    private WaitDialogManager progressDialog = null;

    /**
     * True when the detail's count equals the current user's index. fillViews recomputes it each
     * time it runs, and it chooses disband over quit.
     */
    private boolean isAdmin = false;
    /**
     * Set only once a quit request has been sent; it gates the user messages for result replies
     * and makes handleKey refuse every key, and onReleaseView resets it.
     */
    private boolean quitting = false;//退出或解散企业

    public EnterpriseDetailView() {
        setLayoutRes(R.layout.act_enterprise_detail);
    }

    public static EnterpriseDetailView create(BaseActivity activity, int eid) {
        EnterpriseDetailView v = new EnterpriseDetailView();
        v.setEnterpriseId(eid);
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        hostActivity = (EnterpriseDetailActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hostActivity.onBackClicked();
                break;
            case R.id.item_first:
                // Type 1 only: sends subcommand 2 for this enterprise, and the reply is handled as
                // a cancelled application.
                if (type == 1) {
                    EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(2);
                    pm.setRegion(enterpriseId);
                    hostActivity.addTask(pm);
                }
                break;
            case R.id.item_second:
                // Type 1 opens the verification request. Otherwise the management page opens only
                // when checkEnterpriseAccess returns false for this enterprise.
                if (type == 1) {
                    ActivitySwitcher.switchToApplyEnterpriseVerify(hostActivity, enterpriseId);
                    return true;
                } else {
                    if (!hostActivity.getMainApp().checkEnterpriseAccess(enterpriseId)) {
                        ActivitySwitcher.switchToBusinessManagement(hostActivity, enterpriseId);
                    }
                }
                break;
            case R.id.item_third:
                UserViewData currentUser1 = hostActivity.getMainApp().getUserViewData();
                // Both the user and the record must be loaded, because the dialog title names the
                // enterprise.
                if (currentUser1 == null || enterpriseInfo == null) {
                    hostActivity.showMessageRes(R.string.msg_loading_please_hold_on);//正在加载，请稍侯片刻
                    return true;
                }
                // Disbanding needs a phone number, which comes from the command 32 reply handled
                // on channel 8; without one the user is told and no dialog opens.
                if (isAdmin && TextUtils.isEmpty(currentUser1.getPhoneNum())) {
                    hostActivity.showMessageRes(R.string.disband_enterprise_no_phone_tips);
                    return true;
                }
                String title = hostActivity.getStringRes(isAdmin ? R.string.if_disband : R.string.if_quit)
                        + enterpriseInfo.getDetailTitle();
                new CommonDialog.Builder(hostActivity).setCancelType(0)
                        .setTitle(title)
                        .setMessageRes(isAdmin ? R.string.disband_enterprise_dialog_content
                                : R.string.quit_enterprise_dialog_content)
                        .setConfirmButtonRes(isAdmin ? R.string.disband : R.string.exit, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // Disbanding goes on to a separate verification page; only
                                // quitting sends a request from here.
                                if (isAdmin) {
                                    AppLogger.logFatal("debugTest", "XYZ EnterpriseDetailView(onClick) : id=" + enterpriseInfo.getDayNumber());
                                    ActivitySwitcher.switchToEnterpriseDismissVerify(hostActivity, enterpriseId);
                                } else {
                                    if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {//没有网络
                                        hostActivity.showMessage(hostActivity.getString(R.string.net_error_please_check));
                                        return true;
                                    }
                                    // Quit request: subcommand 3 for this enterprise. Setting
                                    // quitting lets the channel 41 replies for subcommands 3 and 9
                                    // report to the user.
                                    EnterpriseProcess pm2 = EnterpriseProcess.ofSubCmd(3);
                                    pm2.setRegion(enterpriseId);
                                    hostActivity.addTask(pm2);
                                    quitting = true;
                                    if (progressDialog == null) {
                                        progressDialog = new WaitDialogManager(hostActivity);
                                    }
                                    // The wait dialog can be cancelled; cancelling it leaves the
                                    // page, and the guard returns true to allow the cancel.
                                    progressDialog.showCancelable(hostActivity.getStringRes(R.string.please_wait), new WaitDialogManager.CancelGuard() {
                                        @Override
                                        public boolean canCancel() {
                                            hostActivity.onBackClicked();
                                            return true;
                                        }
                                    });
                                }
                                return true;
                            }
                        }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Only a reusable view asks for the user's data with command 32; the reply on channel 8
        // fills in the phone number.
        if (isReusable()) {
            UserViewData currentUser = hostActivity.getMainApp().getUserViewData();
            if (currentUser != null) {
                ProcessMessage pm1 = ProcessMessage.create(32);
                pm1.setUserId(currentUser.getIndex());
                hostActivity.addTask(pm1);
            }
        }
    }

    /**
     * Must be called before onCreateView, because loadEnterprise reads type once there.
     */
    public void createPage(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        idText = (TextView) rootView.findViewById(R.id.tv_id);
        adminText = (TextView) rootView.findViewById(R.id.tv_admin_name);
        scaleLayout = (LinearLayout) rootView.findViewById(R.id.ll_scale);
        scaleText = (TextView) rootView.findViewById(R.id.tv_scale);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        telephoneText = (TextView) rootView.findViewById(R.id.tv_telephone);
        faxText = (TextView) rootView.findViewById(R.id.tv_fax);

        appliedTipsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_applyed_tips);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_enterprise_detail_info);
        // Fills the page from the cached record; for types other than 1, the detail request sent
        // inside loadEnterprise updates it later.
        loadEnterprise();
        return rootView;
    }

    /**
     * Maps scale codes 1 to 5 to their labels. Code 0 or any other value hides the row, and the
     * text is still set to the please_choice string in that case.
     */
    private void showScale(int s) {
        int id = R.string.please_choice;
        switch (s) {
            case 0:
                scaleLayout.setVisibility(View.GONE);
                break;
            case 1:
                id = R.string.enterprise_scale_1;
                break;
            case 2:
                id = R.string.enterprise_scale_2;
                break;
            case 3:
                id = R.string.enterprise_scale_3;
                break;
            case 4:
                id = R.string.enterprise_scale_4;
                break;
            case 5:
                id = R.string.enterprise_scale_5;
                break;
            default:
                scaleLayout.setVisibility(View.GONE);
                break;
        }
        scaleText.setText(hostActivity.getStringRes(id));
    }

    private void loadEnterprise() {
        // Without a current user nothing is loaded and no layout is made visible.
        UserViewData currentUser = hostActivity.getMainApp().getUserViewData();
        if (currentUser == null) {
            return;
        }
        if (type == 1) {
            enterpriseInfo = currentUser.getSetting(enterpriseId);
        } else {
            enterpriseInfo = currentUser.getDay(enterpriseId);
            EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(7);
            pm.setRegion(enterpriseId);
            hostActivity.addTask(pm);
        }
        // The layout becomes visible before the null check, so it is shown even when the page is
        // about to close.
        showInfoLayout();
        // A missing record closes the page; for types other than 1 this happens after the detail
        // request has already been queued.
        if (enterpriseInfo == null) {
            AppLogger.logWarn("multipleEnterprise", "mEnterpriseInfo is null, type = " + type);
            hostActivity.onBackClicked();
            return;
        }
        fillViews();
    }

    @Override
    protected void registerCallbacks() {
        // the user's mobile asked on resume (command 32), kept for the disband check
        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                UserViewData user = hostActivity.getMainApp().getUserViewData();
                // Only replies to command 32 for the current user update the stored phone number.
                if (pm.getSubCMD() == 32 && pm.getUserId() == user.getIndex()) {
                    user.setPhoneNum(pm.getPhone());
                }
            }
        });
        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess pm = EnterpriseProcess.fromBundle(msg.getData());
                AppLogger.logFatal("debugTest", "XYZ EnterpriseDetailView(onBackGroundMsg) : pm.getSubCMD() = " + pm.getSubCMD());
                // Ignores replies for another enterprise, and any reply that arrives before the
                // record is loaded.
                if (enterpriseInfo == null || enterpriseInfo.getDayNumber() != pm.getRegion()) {
                    return;
                }

                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 7:
                        // Maps reply fields onto the DayDetail slots that fillViews reads: note is
                        // the logo URI, title the name, subtitle the admin name, status the scale
                        // code, tip the address, label the telephone and description the fax.
                        DayDetail base = enterpriseInfo.getDetail();
                        base.setNote(pm.getDescription());
                        base.setTitle(pm.getTitle());
                        base.setSubtitle(pm.getNote());
                        base.setStatus(pm.getCode());
                        base.setTip(pm.getAddress());
                        base.setLabel(pm.getName());
                        base.setDescription(pm.getPhone());
                        // the admin's uid (the page index), which isAdmin compares with the user
                        base.setCount(pm.getPageIndex());
                        fillViews();
                        break;
                    case 9:
                        // A failure is shown only while a quit is pending: kind 2 gets the
                        // enterprise_dismiss_7_day_after text, and anything else gets the generic
                        // failure text.
                        if (quitting) {
                            String err = pm.getKind() == 2 ?
                                    hostActivity.getStringRes(R.string.enterprise_dismiss_7_day_after)
                                    : hostActivity.getStringRes(R.string.fail_to_opt);
                            hostActivity.showMessage(err);
                        }
                        break;
                    case 3://退出
                        // The success text appears only for a pending quit, with level 2 choosing
                        // the disband text; every subcommand 3 reply opens the enterprise main
                        // page.
                        if (quitting) {
                            StatisticsHelper.reportCount(10021, 0);
                            hostActivity.showMessage(hostActivity.getStringRes(pm.getLevel() == 2 ?
                                    R.string.disband_enterprise_success : R.string.quit_enterprise_success));
                        }
                        ActivitySwitcher.switchToEnterpriseMain(hostActivity);
                        break;
                    case 2://取消
                        // A successful cancel removes the enterprise from the user's settings,
                        // shows a message and closes the page.
                        UserViewData currentUser1 = hostActivity.getMainApp().getUserViewData();
                        if (currentUser1 == null) {
                            return;
                        }
                        currentUser1.removeSetting(pm.getRegion());
                        hostActivity.showMessage(hostActivity.getStringRes(R.string.cancel_apply_enterprise_succeed));
                        hostActivity.onBackClicked();
                        break;
                    case 14:
                        // Subcommand 14 also removes the setting and closes the page, but shows no
                        // message and does so only when a user is present.
                        UserViewData currentUser2 = hostActivity.getMainApp().getUserViewData();
                        if (currentUser2 != null) {
                            currentUser2.removeSetting(pm.getRegion());
                            hostActivity.onBackClicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setEnterpriseId(int eid) {
        enterpriseId = eid;
    }

    @Override
    public boolean handleKey(int key) {
        // Once quitting, this page answers to no key.
        return !quitting && enterpriseId == key;
    }

    private void showInfoLayout() {
        if (type == 1) {
            appliedTipsLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs enterpriseInfo to be non-null; loadEnterprise and the channel 41 handler both check it
     * before calling.
     */
    private void fillViews() {
        DayDetail base = enterpriseInfo.getDetail();

        // An empty note means there is no logo URI, so the default image is used.
        if (TextUtils.isEmpty(base.getNote())) {
            headImage.setImageResource(R.drawable.ic_default_enterprise);
        } else {
            MainApp.getInstance().getImageEngine().loadUriHead(hostActivity, headImage, Uri.parse(base.getNote()));
        }

        nameText.setText(base.getTitle());
        idText.setText(hostActivity.getStringRes(R.string.enterprise_number_prefix) + enterpriseInfo.getDayNumber());
        adminText.setText(String.format(hostActivity.getStringRes(R.string.enterprise_admin), base.getSubtitle()));
        showScale(base.getStatus());
        addressText.setText(base.getTip());
        telephoneText.setText(base.getLabel());
        faxText.setText(base.getDescription());

        UserViewData currentUser = hostActivity.getMainApp().getUserViewData();
        if (currentUser == null) {
            return;
        }

        // Admin status and menu are refreshed on every fill, so the detail reply can switch the
        // menu from quit to disband. Item 2's text is set only for type 2, and item 1 is visible
        // when checkUser is true for this enterprise.
        isAdmin = base.getCount() == currentUser.getIndex();
        if (type == 2) {
            hostActivity.getMenuHelper().setItem(2, false, isAdmin ? R.string.disband_enterprise : R.string.quit_enterprise);
        }
        hostActivity.getMenuHelper().setItemVisible(1, currentUser.checkUser(enterpriseId));
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // The wait dialog is dismissed and dropped only when it is showing. Clearing quitting lets
        // a reused view answer to keys again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        quitting = false;
    }
}
