/*
 * Edits the user's name within an enterprise. The field holds the old name, limited to 15
 * characters, and submit sends process message 9 with the enterprise id and the trimmed name. The
 * handler on id 8 closes the screen when a reply with sub-command 37 succeeds and shows its error
 * message otherwise. Blank names are refused, and an unchanged name closes the screen without
 * sending.
 */
package com.selnotec.main.serialization.modifyStringData;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ProcessMessage;

public class ModifyNameInEnterprise extends ModifyInfo {

    private int mEnterpriseId;

    public ModifyNameInEnterprise(int enterpriseId, String oldContent) {
        super(oldContent);
        mEnterpriseId = enterpriseId;
    }


    @Override
    public void initEditText(EditText mEtInfo) {
        mEtInfo.setFilters(InputFilters.maxLengthFilter(15));
        mEtInfo.setText(mOldContent);
        // The cursor is capped at 15 because the length filter also cuts the text set here. For
        // example, an 18-character name shows as 15 characters with the cursor at the end.
        int position = mOldContent.length() <= 15? mOldContent.length(): 15;
        mEtInfo.setSelection(position);
    }

    @Override
    public void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                ProcessMessage processMessage = ProcessMessage.fromBundle(data);
                if(processMessage.getSubCMD() == 37){
                    if(processMessage.isSuccess()){
                        activity.closeActivity();
                    }else {
                        String msgStr = processMessage.getErrorMessage();
                        activity.showMessage(msgStr);
                    }
                }
            }
        });
    }

    @Override
    public void submit(BaseActivity activity, String newInfo) {
        if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
            activity.showMessageRes(R.string.net_error_please_check);
            return;
        }

        // newInfo must not be null. The trimmed text is used for the empty and unchanged checks,
        // and the trimmed text is sent.
        String text = newInfo.trim();
        if(TextUtils.isEmpty(text)){
            activity.showMessageRes(R.string.input_enterprise_name_please);
            return;
        }

        // The comparison uses the trimmed text, e.g. old "Li" and input " Li " close the screen
        // without sending anything.
        if(text.equals(mOldContent)){
            activity.closeActivity();
            return;
        }

        ProcessMessage pm = ProcessMessage.create(9);
        pm.setIntAt(0, mEnterpriseId);
        pm.setWorkingName(text);

        activity.addTask(pm);
    }

    @Override
    public int getTitleRes() {
        return  R.string.staff_name;
    }
}
