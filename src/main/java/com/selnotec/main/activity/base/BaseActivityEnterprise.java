/*
 * Reacts to enterprise management events that arrive under command 41. onCreate registers the
 * handler after the parent registers its announcement handler. Each message becomes an
 * EnterpriseProcess and is dropped unless this activity is current, the app has user data,
 * baseView exists and baseView.handleKey accepts the affected user id. The sub-command then
 * updates that user's data and may show a tip that also sends baseView back.
 */
package com.selnotec.main.activity.base;

import android.os.Bundle;
import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.UserViewData;

public abstract class BaseActivityEnterprise extends BaseActivityAnnouncement {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.registerEnterpriseHandler();
    }

    /**
     * 显示企业停用提示及后续处理
     */
    private void showEnterpriseTip(int title) {
        // The message is shown even when baseView is null; only the go-back step needs it.
        this.showMessageRes(title);
        if (baseView == null) {
            return;
        }
        baseView.goBack();
    }
    // ===================================企业操作=======================================
    /**
     * 注册企业管理事件响应处理
     */
    private void registerEnterpriseHandler() {
        // 注册接收来自PM进程的企业管理事件处理
        this.registerHandler(41, new CmdRouter
                .CmdListener() {
            @Override
            public void onMessage(final Message msg) {

                if (!BaseActivityEnterprise.this.isCurrentActivity()) {
                    return;
                }
                final EnterpriseProcess process = EnterpriseProcess.fromBundle(msg.getData());
                final UserViewData userViewData = BaseActivityEnterprise.this.getMainApp().getUserViewData();
                final int cmd = process.getSubCMD();
                if (userViewData == null) {    // 检查当前用户是否有效
                    AppLogger.logInfo("multipleEnterprise",
                            "BaseViewForEnterprise(EnterprisePM) : userViewData is null"
                                    + cmd);
                    return;
                }
                // getRegion carries the id of the affected user here.
                final int humanId = process.getRegion();    // 受影响的用户
                if (BaseActivityEnterprise.this.baseView == null) {
                    return;
                }


                // Events for users that baseView does not handle are dropped.
                if (!BaseActivityEnterprise.this.baseView.handleKey(humanId)) { // 该用户是否需要处理
                    return;
                }
                final byte type;

                // Sub-commands other than 13, 12 and 3 change nothing.
                switch (cmd) {
                    // The new status is always stored; a tip is shown only when the value is 1.
                    case 13:    // 企业状态变更
                        type = process.getSortType();
                        userViewData.setHumanStatus(humanId, type);

                        if (type == 1) {
                            BaseActivityEnterprise.this.showEnterpriseTip(R.string.enterprise_admin_unfreeze_you);
                        }
                        break;

                    // The sort order value is stored as the human type; a value of 1 shows the
                    // freeze tip.
                    case 12:    // 企业冻结变更
                        type = process.getSortOrder();
                        userViewData.setHumanType(humanId, type);

                        if (type == 1) {
                            //冻结
                            BaseActivityEnterprise.this.showEnterpriseTip(R.string.this_enterprise_is_freeze);
                        }
                        break;

                    // The entry is removed first; level 2 selects the disband text, and any other
                    // level selects the removed-by-admin text.
                    case 3:    // 企业解散或被管理员踢出
                        userViewData.removeDay(humanId);
                        BaseActivityEnterprise.this.showEnterpriseTip(
                                process.getLevel() == 2 ? R
                                        .string.enterprise_is_disband :
                                        R.string.exit_enterprise_by_admin
                        );
                        break;
                }
            }
        });
    }
}
