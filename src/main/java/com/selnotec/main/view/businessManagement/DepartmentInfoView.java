/*
 * Shows one department taken from the selection holder and lets the user pick a new parent, rename
 * it or delete it. The department is a GroupNode whose label is its name, whose error code and
 * error message hold the parent id and parent name, and whose index identifies the department
 * itself. onResumeView asks for fresh info by the node's key, and the channel 2 handler merges
 * matching replies into the node and repaints through refreshViews. Deleting sends member query 33
 * under a timed wait dialog, which the channel 11 handler closes before leaving the page.
 * attachActivity must run before the view is shown, since it supplies both the host and the node.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.DepartmentInfoActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.organization.SelectionHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.serialization.selectDepartment.SelectParentDepartItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 部门信息页面
 */
public class DepartmentInfoView extends BaseView implements View.OnClickListener {
    /**
     * Typed host, set in attachActivity and nulled in onReleaseView; the channel 11 handler checks
     * it for null, so replies that arrive after release are dropped.
     */
    private DepartmentInfoActivity hostActivity = null;

    private TextView departNameText = null;
    private RelativeLayout parentLayout = null;
    private TextView parentText = null;
    private RelativeLayout deleteLayout = null;
    private WaitDialogManager deleteDialog = null;

    private TextView rootHintText = null;

    /**
     * The same object the selection holder returned: the channel 2 handler edits it in place, and
     * onReleaseView clears the holder's reference to it.
     */
    private GroupNode department = null;

    public DepartmentInfoView() {
        setLayoutRes(R.layout.act_department_info);
    }

    /**
     * Builds the view and attaches it at once, so hostActivity and department are set before
     * onCreateView or onResumeView run.
     */
    public static DepartmentInfoView create(BaseActivity activity) {
        DepartmentInfoView v = new DepartmentInfoView();
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        hostActivity = (DepartmentInfoActivity) activity;
        // Reads whatever node the previous page stored; if none was stored, department is null and
        // both refreshViews and the channel 2 handler do nothing.
        department = hostActivity.getMainApp().getSelectionHolder().getDepartmentViewData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        departNameText = (TextView) rootView.findViewById(R.id.tv_depart_name);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_depart_parent);
        parentText = (TextView) rootView.findViewById(R.id.tv_depart_parent);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_depart);
        rootHintText = (TextView) rootView.findViewById(R.id.tv_root_depart_hint);
        parentLayout.setOnClickListener(this);
        rootView.findViewById(R.id.rl_depart_name).setOnClickListener(this);
        rootView.findViewById(R.id.btn_delete_depart).setOnClickListener(this);
        return rootView;
    }

    /**
     * Matches incoming keys against the node's extra value, the same value the delete request
     * carries as its first value.
     */
    @Override
    public boolean handleKey(int key) {
        return department.getExtra() == key;
    }

    /**
     * Writes the node's current state to the widgets and nothing else, so it can run after every
     * change to the node.
     */
    private void refreshViews() {
        if (department == null) {
            return;
        }
        departNameText.setText(department.getLabel());

        // The error message is the parent name that is shown, and the error code is the parent id
        // that decides which rows appear.
        String parentName = department.getErrorMsg();
        int parentTag = department.getErrorCode();
        // -2 和 0 表示没有上级部门
        if (parentTag == -2 || parentTag == 0) {
            // For a root department the parent row and the delete row are both hidden, and the
            // hint text takes their place.
            parentLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            rootHintText.setVisibility(View.VISIBLE);
        } else {
            parentLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            parentText.setText(parentName);
            rootHintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_depart_parent:
                StatisticsHelper.reportCount(10015, 0);
                // Hands the department picker the node's extra value and its current parent id,
                // read from the error code.
                SelectParentDepartItem spli = new SelectParentDepartItem(department.getExtra(), department.getErrorCode());
                ActivitySwitcher.switchToSelectDepartment(hostActivity, spli);
                break;
            case R.id.rl_depart_name:
                StatisticsHelper.reportCount(10016, 0);
                // deptId holds the parent id read from the error code. Renaming opens only when it
                // is not -2, -1 or 0, so a node with parent id 5 opens the editor while one with 0
                // ignores the tap.
                int deptId = department.getErrorCode();
                SelectionHolder selectionHolder = hostActivity.getMainApp().getSelectionHolder();
                if (deptId != -2
                        && deptId != -1
                        && deptId != 0) {
                    // Puts the node back into the holder, then opens the nickname editor in mode 3
                    // with the current department name.
                    selectionHolder.setDepartmentViewData(department);
                    ActivitySwitcher.switchToModifyNickName(hostActivity, 3, department.getLabel());
                }
                break;
            case R.id.btn_delete_depart:
                // Parent id 0 marks a department that cannot be deleted; the user gets a message
                // and no dialog opens.
                if (department.getErrorCode() == 0) {
                    hostActivity.showMessage(hostActivity.getStringRes(R.string.this_depart_can_not_delete));
                    return;
                }
                new CommonDialog.Builder(hostActivity)
                        .setCancelType(1)
                        .setTitleRes(R.string.confirm_delete_this_depart)
                        .setMessageRes(R.string.delete_depart_hint)
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // Delete request: member query 33 carries the extra value as value
                                // 0 and the department index as param1, and case 33 of the channel
                                // 11 handler receives the reply.
                                ProcessPacket pm = ProcessPacket.createMemberQuery(33);
                                pm.setValue44(0, department.getExtra());
                                pm.setParam1(department.getIndex());
                                hostActivity.addTask(pm);
                                showDeleteDialog(true);
                                return true;
                            }
                        }).setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResumeView() {
        // Only a reusable view re-requests info, keyed by the node's key. refreshViews then paints
        // the cached node at once, and the reply updates it later through the channel 2 handler.
        if (isReusable()) {
            if (department != null) {
                hostActivity.addTask(ObjectInfoMessage.createWithText(0,
                        department.getKey()));
            }
        }
        refreshViews();
        super.onResumeView();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Clears the holder's department before dropping the local references.
        hostActivity.getMainApp().getSelectionHolder().setDepartmentViewData((GroupNode) null);
        hostActivity = null;
        departNameText = null;
        parentLayout = null;
        parentText = null;
        deleteLayout = null;
        department = null;
        // Dismisses a delete dialog that is still visible before dropping it.
        if (deleteDialog != null) {
            showDeleteDialog(false);
            deleteDialog = null;
        }
    }

    /**
     * Shows or hides the single delete wait dialog, which is created on first show and then
     * reused. Showing it while it is already visible does nothing, and so does hiding it when it
     * is absent or already hidden. The timed show waits 10000 ms with a guard whose canStop always
     * returns true.
     */
    private void showDeleteDialog(boolean show) {
        if (show) {
            if (deleteDialog == null) {
                deleteDialog = new WaitDialogManager(hostActivity);
            }
            if (deleteDialog.isShowing()) {
                return;
            }
            deleteDialog.showTiming(hostActivity.getStringRes(R.string.deleting_please_wait),
                    10000, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            return true;
                        }
                    });
        } else {
            if (deleteDialog == null) {
                return;
            }
            if (!deleteDialog.isShowing()) {
                return;
            }
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void registerCallbacks() {
        // Channel 11 carries ProcessPacket replies: subcommand 31 only shows any server text, and
        // subcommand 33 is the delete reply.
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                if (hostActivity == null) {
                    return;
                }
                ProcessPacket pm = ProcessPacket.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 31:
                        String msg1 = pm.getText();
                        if (!TextUtils.isEmpty(msg1)) {
                            hostActivity.showMessage(msg1);
                        }
                        break;
                    // Delete reply: closes the wait dialog, shows any text and leaves the page;
                    // the reply is not checked for a status, so the page closes either way.
                    case 33:
                        showDeleteDialog(false);
                        String msg2 = pm.getText();
                        if (!TextUtils.isEmpty(msg2)) {
                            hostActivity.showMessage(msg2);
                        }
                        hostActivity.onBackClicked();
                        break;
                    default:
                        break;
                }
            }
        });

        // Channel 2 carries ObjectInfoMessage batches. Only subcommand 3 is used, and getLevel
        // gives the number of items in the batch.
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                if (department == null) {
                    return;
                }
                ObjectInfoMessage infoMessage = ObjectInfoMessage.fromBundle(msg.getData());
                int count = infoMessage.getLevel();
                int subCmd = infoMessage.getSubCMD();
                if (subCmd == 3) {
                    // Each item is read as a type (width), an id (height) and an extra value
                    // (limit); only type 3 items are considered.
                    for (int i = 0; i < count; i++) {
                        int itemType = infoMessage.getItemWidth(i);
                        int itemId = infoMessage.getItemHeight(i);
                        int itemExt = infoMessage.getLimit(i);
                        if (itemType == 3) {
                            // An item whose id equals the stored parent id refreshes the parent
                            // name; this answers the follow-up request sent below.
                            if (itemId == department.getErrorCode()) {
                                department.setError(itemId, infoMessage.getTitle(i));
                            } else if (itemId == department.getIndex()) {
                                department.setLabel(infoMessage.getTitle(i));
                                department.setSubtitle(infoMessage.getUrl(i));
                                department.setMsgHintFlag(infoMessage.getWeight(i));
                                department.setViewType(infoMessage.getStatus(i));
                                department.setLoading(infoMessage.isEnabled(i));
                                department.setDisabled(infoMessage.isChecked(i));
                                department.setEnabled(infoMessage.isRead(i));
                                department.setChildIndex(infoMessage.getPriority(i));
                                // itemExt is the item's parent id. If it differs from the stored
                                // one, or no parent name is known yet, the id is stored with an
                                // empty name and its info is requested. Example: stored parent 7
                                // named "", item ext 7, so 7 is requested; stored 7 with a name,
                                // ext 7, so no request; ext 9, so the parent becomes 9 with an
                                // empty name and 9 is requested.
                                if (itemExt != department.getErrorCode() || TextUtils.isEmpty(department.getErrorMsg())) {
                                    department.setError(itemExt, "");
                                    hostActivity.addTask(ObjectInfoMessage.createWithText(0,
                                            ChatTarget.makeHashKey(3, itemExt)));
                                }
                                // The node is flagged selected once its own data has arrived.
                                department.setSelected(true);
                            } else {
                                // Type 3 items that match neither id skip the repaint.
                                continue;
                            }
                            // Repaints once per matching item, so a batch holding both the
                            // department and its parent refreshes twice.
                            refreshViews();
                        }
                    }
                }
            }
        });
    }
}
