/*
 * Shows the entry points for adding contacts, joining or creating an enterprise, and managing
 * staff, all routed through one onClick by view id. Staff actions first resolve an enterprise id
 * through showEnterpriseSelector, which reads the user data snapshot taken in onShow: with no
 * enterprises it stops, with one permitted enterprise it picks it directly, and otherwise it opens
 * a choice dialog. Each callback then asks checkEnterpriseAccess and stops with a log when it
 * returns true. The add flows then request department data (EnterpriseGroupProcess sub-command 20)
 * before switching screens. The invite flow shows a loading dialog, sends StaffManageMessage
 * sub-command 7 and, when handler 31 replies, hides the dialog and opens the QR code screen. For
 * personal accounts or missing user data onShow hides the staff items.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.AddContactsActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class AddContactsView extends BaseView implements View.OnClickListener {
    private static final String TAG = "AddContactsView";
    private AddContactsActivity activity4;
    /**
     * Snapshot of the user data taken in each onShow; until then it is null and the enterprise
     * selector does nothing.
     */
    private UserViewData enterpriseInfo;
    private WaitDialog loadingDialog;
    private TextView titleView;
    private CommonViewRL addByInputItem;
    private CommonViewRL inviteItem;
    private CommonViewRL addFromContactsItem;
    private CommonViewRL staffApplyItem;
    private CommonViewRL staffVerifyItem;

    public static AddContactsView newInstance(BaseActivity activity) {
        AddContactsView fragment = new AddContactsView();
        fragment.attachActivity(activity);
        return fragment;
    }

    public AddContactsView() {
        // The layout is set here rather than by annotation.
        setLayoutRes(R.layout.act_add_contacts);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException unless the activity is an AddContactsActivity, so
        // newInstance must be given one.
        activity4 = (AddContactsActivity) activity;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Uses the views found in onCreateView, so it must run after that.
        enterpriseInfo = activity.getMainApp().getUserViewData();
        // This class calls setStaffItemsVisible only with false, so once hidden the staff items
        // stay hidden for this instance.
        if (enterpriseInfo == null || enterpriseInfo.isPersonalAccount()) {
            setStaffItemsVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        titleView = rootView.findViewById(R.id.tv_add_staff_title);
        addByInputItem = rootView.findViewById(R.id.cvAddStaffByInput);
        inviteItem = rootView.findViewById(R.id.cvAddStaffInvite);
        addFromContactsItem = rootView.findViewById(R.id.cvAddStaffFromContacts);
        staffApplyItem = rootView.findViewById(R.id.cvStaffApply);
        staffVerifyItem = rootView.findViewById(R.id.cvStaffVerify);
        View searchView = rootView.findViewById(R.id.cvAddContactsBySearch);
        View joinView = rootView.findViewById(R.id.cvJoinBySearch);
        View createEnterpriseView = rootView.findViewById(R.id.cvCreateNewEnterprise);
        searchView.setOnClickListener(this);
        joinView.setOnClickListener(this);
        createEnterpriseView.setOnClickListener(this);
        addByInputItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);
        addFromContactsItem.setOnClickListener(this);
        staffApplyItem.setOnClickListener(this);
        staffVerifyItem.setOnClickListener(this);
        return rootView;
    }

    private void setStaffItemsVisible(boolean enable) {
        titleView.setVisibility(enable ? View.VISIBLE : View.GONE);
        addByInputItem.setVisibility(enable ? View.VISIBLE : View.GONE);
        inviteItem.setVisibility(enable ? View.VISIBLE : View.GONE);
        addFromContactsItem.setVisibility(enable ? View.VISIBLE : View.GONE);
        staffApplyItem.setVisibility(enable ? View.VISIBLE : View.GONE);
        staffVerifyItem.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void showEnterpriseSelector(String title, CommonDialog.IndexListener listener) {
        // No user data or a zero enterprise count logs and returns without calling the listener.
        if (enterpriseInfo == null || enterpriseInfo.getDayCount() == 0) {
            AppLogger.logDebug(TAG, "AddContactsView(showEnterpriseDialog): Data error " + (enterpriseInfo == null));
            return;
        }
        // With exactly one enterprise there is no dialog: its id goes to the listener if it is
        // permitted, and otherwise nothing happens.
        if (enterpriseInfo.getDayCount() == 1) {
            int id = enterpriseInfo.getDayKeys().get(0);
            if (enterpriseInfo.isPermissionTrue(id)) {
                listener.onIndexSelected(id);
            }
            return;
        }
        // names holds only permitted ids with their titles, while tips has an entry for every id:
        // 1 if it is complete, else 0.
        HashList<Integer, String> names = new HashList<>();
        HashList<Integer, Integer> tips = new HashList<>();
        // Example: ids 5, 8 and 9 with only 8 permitted give names {8} and three tips, so 8 is
        // chosen without a dialog; with no permitted id the dialog still opens, with an empty
        // list.
        for (int i = 0; i < enterpriseInfo.getDayKeys().size(); i++) {
            int id = enterpriseInfo.getDayKeys().get(i);
            if (enterpriseInfo.isPermissionTrue(id)) {
                names.putLast(id, enterpriseInfo.getDayTitle(id));
            }
            tips.putLast(id, enterpriseInfo.isComplete(id) ? 1 : 0);
        }
        // only one permitted enterprise: select it without asking
        if (names.size() == 1) {
            listener.onIndexSelected(names.keyAt(0));
            return;
        }
        // The index listener receives the chosen enterprise id; row 1 is preselected.
        new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitle(title)
                .setTitleColor(R.color.click_blue)
                .setListItemsColored(names, tips)
                .setSelectedPosition(1)
                .setIndexListener(listener)
                .setPositionListener(new CommonDialog.PositionListener() {
                    @Override
                    public void onPositionSelected(int position) {
                        activity.getMainApp().checkEnterpriseAccess(position);
                    }
                })
                .show();
    }

    private void getHeadLoader(int id) {
        // Asks for the enterprise's departments, with the id in slot 0; the reply fills the
        // add-staff manager registered in registerCallbacks.
        EnterpriseGroupProcess m = EnterpriseGroupProcess.ofSubCmd(20);
        m.setEnterpriseIdAt(0, id);
        activity.addTask(m);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvAddContactsBySearch:
                UserViewData userViewData = activity.getMainApp().getUserViewData();
                // With no user data the mode is 0; modes 1, 2 and 3 get the appeal dialog instead
                // of the search.
                int mode = userViewData != null ? userViewData.getType() : 0;
                if (mode == 1 || mode == 2 || mode == 3) {
                    CommonDialog.showAppealDialog(activity);
                    return;
                }
                StatisticsHelper.reportCount(10143, 0);
                ActivitySwitcher.switchToFindFriend(activity, "");
                break;
            case R.id.cvAddStaffByInput:
                StatisticsHelper.reportCount(10142, 0);
                showEnterpriseSelector(activity.getStringRes(R.string.select_add_enterprise), new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int companyId) {
                        // A true result refuses the action and only logs it; the same check guards
                        // each staff flow below.
                        if (activity.getMainApp().checkEnterpriseAccess(companyId)) {
                            AppLogger.logError(TAG, "AddContactsView(onListSelection): 冻结手动输入手机号码添加");
                            return;
                        }
                        // The department request is sent before the switch, so the next screen can
                        // use the data the manager collects.
                        getHeadLoader(companyId);
                        ActivitySwitcher.switchToAddStaffByInput(activity, -1, companyId, null, 1);
                    }
                });
                break;
            case R.id.cvAddStaffInvite:
                showEnterpriseSelector(activity.getStringRes(R.string.select_invite_enterprise), new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int companyId) {
                        if (activity.getMainApp().checkEnterpriseAccess(companyId)) {
                            AppLogger.logError(TAG, "AddContactsView(onListSelection): 冻结邀请员工加入企业");
                            return;
                        }
                        // Inviting also needs the company's visible flag; missing user data or a
                        // false flag shows the no-privilege message.
                        if (enterpriseInfo == null || !enterpriseInfo.isVisibleFlag(companyId)) {
                            activity.showMessage(activity.getString(R.string.invite_privilege_forbid));
                            return;
                        }
                        inviteStaffToEnterprise(companyId);
                    }
                });
                break;
            case R.id.cvAddStaffFromContacts:
                StatisticsHelper.reportCount(10136, 0);
                showEnterpriseSelector(activity.getStringRes(R.string.select_add_enterprise), new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int companyId) {
                        if (activity.getMainApp().checkEnterpriseAccess(companyId)) {
                            AppLogger.logError(TAG, "AddContactsView(onListSelection): 冻结从手机通讯录中添加");
                            return;
                        }
                        getHeadLoader(companyId);
                        ActivitySwitcher.switchToAddStaffByImport(activity, companyId);
                    }
                });
                break;
            case R.id.cvStaffApply:
                StatisticsHelper.reportCount(10135, 0);
                // The verify-member manager is reset before either flow; for staff verify this
                // happens before the enterprise is chosen, even if the user then cancels.
                activity.getMainApp().resetVerifyMemberManager();
                ActivitySwitcher.switchToVerifyMember(activity);
                break;
            case R.id.cvStaffVerify:
                StatisticsHelper.reportCount(10134, 0);
                activity.getMainApp().resetVerifyMemberManager();
                showEnterpriseSelector(activity.getStringRes(R.string.select_inactive_enterprise), new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int companyId) {
                        if (activity.getMainApp().checkEnterpriseAccess(companyId)) {
                            AppLogger.logError(TAG, "AddContactsView(onListSelection): 冻结待激活员工");
                            return;
                        }
                        ActivitySwitcher.switchToActivateStaff(activity, companyId);
                    }
                });
                break;
            case R.id.cvJoinBySearch:
                StatisticsHelper.reportCount(10133, 0);
                ActivitySwitcher.switchToSearchEnterprise(activity, 3);
                break;
            case R.id.cvCreateNewEnterprise:
                StatisticsHelper.reportCount(10132, 0);
                ActivitySwitcher.switchToCreateCompany(activity);
                break;
        }
    }

    private void inviteStaffToEnterprise(int companyId) {
        showShareLinkLoading();
        // Asks for the invite link and QR code of the company (second argument 0) at a QR size of
        // 500; the reply arrives on handler 31.
        StaffManageMessage m = StaffManageMessage.ofSubCmd(7);
        m.setCompanyId(companyId, 0);
        m.setQrSize(500);
        activity4.addTask(m);
    }

    @SuppressLint("NewApi")
    @Override
    protected void registerCallbacks() {
        // the departments asked for before adding staff (getHeadLoader: 4, sub 20) fill the shared manager
        activity.getMainApp().getAddStaffManager().registerHandlers(activity);
        registerHandler(31, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                StaffManageMessage m = StaffManageMessage.fromBundle(message.getData());
                // Loading is hidden for any reply on this handler, before the sub-command is
                // checked.
                hideLoading();
                switch (m.getSubCMD()) {
                    case 7:
                        m.getLinkUrl();
                        String qrUrl = m.getQrUrl();
                        // The company name is read from slot 0 and passed with the QR URL and
                        // deadline to the QR screen.
                        String companyName = m.getCompanyName(0);
                        int deadline = m.getQrDeadline();
                        ActivitySwitcher.switchToInvitedStaffByQrCode(activity4, qrUrl, companyName, deadline);
                        break;
                }
            }
        });
    }

    private void showShareLinkLoading() {
        // Any earlier dialog is dismissed first, then a new one replaces it in the field.
        hideLoading();
        loadingDialog = new WaitDialog(activity4);
        // After 5000 ms the dialog times out and the network error is always shown, without
        // checking the network state.
        loadingDialog.showTimed(activity4.getString(R.string.process_share_link), 5000, new WaitDialog.TimeoutCallback() {
            @Override
            public boolean shouldDismiss() {
                activity4.showMessage(activity4.getString(R.string.net_error_please_check));
                return true;
            }
        });
    }

    private void hideLoading() {
        // Does nothing before the first dialog exists; after dismiss the field still holds the old
        // dialog.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }
}
