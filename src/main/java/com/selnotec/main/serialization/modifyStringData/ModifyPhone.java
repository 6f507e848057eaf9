/*
 * Working-phone edit logic: the field is numeric, allows 20 characters and starts with the current
 * phone. submit sends process message 5 with the enterprise id at index 0 and the new number, then
 * closes without waiting for a reply. Only the network state is checked before sending.
 */
package com.selnotec.main.serialization.modifyStringData;

import android.text.InputType;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ProcessMessage;

public class ModifyPhone extends ModifyInfo {

    /**
     * Length limit for the phone field, 20 characters.
     */
    private static final int MAX_WORKING_MAIL_LENGTH = 20;

    private int mEnterpriseId;

    public ModifyPhone(int enterpriseId, String originPhone) {
        super(originPhone);
        mEnterpriseId = enterpriseId;
    }

    @Override
    public void initEditText(EditText mEtInfo) {

        mEtInfo.setFilters(InputFilters.maxLengthFilter(MAX_WORKING_MAIL_LENGTH));
        mEtInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtInfo.setText(mOldContent);
        // originPhone must be non-null; the cursor goes to the end of the old number.
        mEtInfo.setSelection(mOldContent.length());
    }

    @Override
    public void submit(BaseActivity activity, String newInfo) {
        if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
            activity.showMessageRes(R.string.net_error_please_check);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(5);
        pm.setIntAt(0, mEnterpriseId);
        pm.setWorkingPhone(newInfo);  //调用接口设置新的电话号码

        activity.addTask(pm);
        activity.closeActivity();
    }

    @Override
    public int getTitleRes() {
        return  R.string.working_telephone;
    }
}
