/*
 * Runs a group's manager settings screen with two toggles: an "only charge can speak" checkbox and
 * a forbid-private-chat row. When the network monitor state is not 0, each toggle updates its
 * widget and queues a ProcessPacket that carries the group id and one permission code built from
 * both toggles together. The group id must be stored through getHeadLoader before any clicks. The
 * setters skip the widgets until onCreateView has found them. Incoming command 2 replies with
 * sub-command 3 update the first checkbox for the matching group.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DepartmentGroupManagerActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;

public class DepartmentGroupManagerView extends BaseView {
    private DepartmentGroupManagerActivity managerActivity = null;
    private RelativeLayout onlyChargeLayout = null;
    private ItemSelectedImageCheckBox onlyChargeCheckBox = null;
    private CommonViewRL forbidPrivateChatView;
    /**
     * groupId is set by getHeadLoader and is used as param1 of every outgoing packet, in the chat
     * key and as the filter in the command 2 handler.
     */
    private int groupId, status;

    public DepartmentGroupManagerView() {
        setLayoutRes(R.layout.department_group_manager);
    }

    public static DepartmentGroupManagerView create(DepartmentGroupManagerActivity activity) {
        DepartmentGroupManagerView view = new DepartmentGroupManagerView();
        view.attachActivity(activity);
        return view;
    }
    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again returns early, so super.attachActivity runs once per
        // activity.
        if (managerActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        managerActivity = (DepartmentGroupManagerActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        onlyChargeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_only_charge_can_speak);
        onlyChargeCheckBox = (ItemSelectedImageCheckBox) rootView
                .findViewById(R.id.ib_only_charge_can_speak);
        forbidPrivateChatView = (CommonViewRL) rootView.findViewById(R.id.cvForbidPrivateChat);
        initListeners();
        return rootView;
    }

    private void initListeners() {
        onlyChargeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A network state of 0 rejects the click before anything changes, so the checkbox
                // keeps its old value and no packet is sent.
                if (managerActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    managerActivity.showMessage(managerActivity
                            .getStringRes(R.string.net_error_please_check));
                    return;
                }
                StatisticsHelper.reportCount(10185, 0);
                // The new state is the opposite of the current one and is applied to the widget
                // before sending, so sendOnlyChargeUpdate sees this state as the first part of the
                // code.
                boolean bChecked = !onlyChargeCheckBox.isChecked();
                onlyChargeCheckBox.setChecked(bChecked);

                if (!bChecked)
                    onlyChargeCheckBox.setChecked(false);

                sendOnlyChargeUpdate(groupId, bChecked); // 通知服务端状态被修改

            }
        });

        onlyChargeCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox checkBox, boolean bChecked) {
                if (managerActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    managerActivity.showMessage(managerActivity
                            .getStringRes(R.string.net_error_please_check));
                    // When offline, the checkbox is set back to its previous value so it does not
                    // show a state the server never received.
                    onlyChargeCheckBox.setChecked(!bChecked);
                    return;
                }

                if (bChecked)
                    onlyChargeCheckBox.setChecked(true);
                sendOnlyChargeUpdate(groupId, bChecked);
            }
        });
        forbidPrivateChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (managerActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    managerActivity.showMessage(managerActivity
                            .getStringRes(R.string.net_error_please_check));
                    return;
                }
                // The row is flipped first, so sendForbidPrivateChatUpdate pairs this new value
                // with the checkbox's current state.
                boolean bChecked = !forbidPrivateChatView.isChecked();
                forbidPrivateChatView.setIsChecked(bChecked);

                sendForbidPrivateChatUpdate(groupId, bChecked); // 通知服务端状态被修改
            }
        });
    }
    /**
     * Only stores the group id. Views and packets read it later, so it must be called before the
     * screen sends or filters anything.
     */
    public void getHeadLoader(int group_id) {
        groupId = group_id;
    }

    public String getChatKey() {
        // Builds the chat key from type 3 and the stored group id.
        return ChatTarget.makeHashKey(3, groupId);
    }

    public void setOnlyChargeChecked(boolean bChecked) {
        // The null check makes calls made before onCreateView do nothing instead of failing.
        if (onlyChargeCheckBox != null) {
            onlyChargeCheckBox.setChecked(bChecked);
        }
    }
    public void setForbidPrivateChatChecked(boolean bChecked) {
        if (forbidPrivateChatView != null) {
            forbidPrivateChatView.setIsChecked(bChecked);
        }
    }
    public void setStatus(int status) {
        this.status = status;
    }

    // 设置指定部门主管的相关信息
    private void sendOnlyChargeUpdate(int group_id, boolean state) {
        // Sub-command 37 sends the new checkbox state together with the forbid row's current
        // state. For example, state true with the row checked gives code 3.
        ProcessPacket process = ProcessPacket.createMemberQuery(37);
        process.setParam1(group_id);
        process.setValue47(permissionCode(state, forbidPrivateChatView.isChecked()));
        managerActivity.addTask(process);
    }

    private void sendForbidPrivateChatUpdate(int group_id, boolean state) {
        // Sub-command 55 carries the same combined code, here with the forbid flag as the second
        // input.
        ProcessPacket process = ProcessPacket.createMemberQuery(55);
        process.setParam1(group_id);
        process.setValue47(permissionCode(onlyChargeCheckBox.isChecked(), state));
        managerActivity.addTask(process);
    }

    @Override
    protected void registerCallbacks() {
        // Command 2 replies list getLevel() entries. The loop finds the first entry whose height
        // equals groupId, applies its checked state only for sub-command 3, and stops at that
        // entry either way. A count below 1 is ignored.
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage process = ObjectInfoMessage.fromBundle(msg.getData());
                int num = process.getLevel();
                if (num < 1)
                    return;

                for (int index = 0; index < num; index++) {
                    if (groupId != process.getHeight(index))
                        continue;

                    if (process.getSubCMD() == 3) {
                        setOnlyChargeChecked(process.isChecked(index));
                    }
                    break;
                }
            }
        });
    }

    /**
     * Builds a two-bit code where the first flag adds 1 and the second adds 2: neither gives 0,
     * only the first gives 1, only the second gives 2, and both give 3.
     */
    private int permissionCode(boolean only_memberManage, boolean disallow_Pair) {
        if (only_memberManage && !disallow_Pair) {
            return 1;
        }
        if (!only_memberManage && !disallow_Pair) {
            return 0;
        }
        if (disallow_Pair && only_memberManage) {
            return 3;
        }
        return 2;
    }
}
