/*
 * Working-email edit logic: the field allows 50 characters and starts with the current mail.
 * submit sends process message 4 with the enterprise id at index 0 and the new mail, then closes
 * at once. No reply handler is registered, and the shown code checks only the network state before
 * sending.
 */
package com.selnotec.main.serialization.modifyStringData;

import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ProcessMessage;

public class ModifyEmail extends ModifyInfo {
    private static final int MAX_WORKING_MAIL_LENGTH = 50;

    private int mEnterpriseId;

    public ModifyEmail(int enterpriseId, String originMail) {
        super(originMail);
        mEnterpriseId = enterpriseId;
    }

    @Override
    public void initEditText(EditText mEtInfo) {
        mEtInfo.setFilters(InputFilters.maxLengthFilter(MAX_WORKING_MAIL_LENGTH));
        mEtInfo.setText(mOldContent);
        // originMail must be non-null; the cursor goes to the end of the old mail.
        mEtInfo.setSelection(mOldContent.length());
    }

    @Override
    public void submit(BaseActivity activity, String newInfo) {
        if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
            activity.showMessageRes(R.string.net_error_please_check);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(4);
        pm.setIntAt(0, mEnterpriseId);
        pm.setWorkingMail(newInfo);  //调用接口设置新的邮箱地址

        activity.addTask(pm);
        activity.closeActivity();
    }

    @Override
    public int getTitleRes() {
        return  R.string.working_email;
    }
}
