/*
 * Edit-screen logic for creating a CRM product by name. submit checks the network and the input,
 * then queues a CRM request with sub-command 46 carrying the enterprise id and name. The handler
 * registered on id 47 reacts to the reply that has the same sub-command, so it must be registered
 * before submit for the reply to be seen. The name field is limited to 15 characters.
 */
package com.selnotec.main.serialization.modifyStringData;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.CrmProcessMessage;

public class CreateCRMProduct extends ModifyInfo {
    private int mEnterpriseId;

    public CreateCRMProduct(int enterpriseId) {
        // There is no existing value, so the old content is null, and initEditText never reads it.
        super(null);
        mEnterpriseId = enterpriseId;
    }

    @Override
    public void initEditText(EditText mEtInfo) {
        mEtInfo.setFilters(InputFilters.maxLengthFilter(15));
    }


    @Override
    public void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                CrmProcessMessage processMessage = CrmProcessMessage.fromBundle(data);
                // Other sub-commands on this channel are ignored. A non-empty text4 is shown, and
                // flag5 true means success, which reports count 10464 and closes the screen;
                // otherwise the screen stays open.
                if(processMessage.getSubCMD() == 46){
                    String hint = processMessage.getText4();
                    if(!TextUtils.isEmpty(hint)){
                        activity.showMessage(hint);
                    }
                    boolean createSucc = processMessage.isFlag5();
                    if(createSucc){
                        StatisticsHelper.reportCount(10464, 0);
                        activity.closeActivity();
                    }
                }
            }
        });
    }

    @Override
    public void submit(BaseActivity activity, String newInfo) {
        // Network state 0 stops the submission with an error message.
        if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
            activity.showMessageRes(R.string.net_error_please_check);
            return;
        }
        // newInfo must be non-null. Whitespace-only names are refused, but the untrimmed text is
        // sent, so " pen " goes out with its spaces.
        if(TextUtils.isEmpty(newInfo.trim())){
            activity.showMessageRes(R.string.input_product_name_please);
            return;
        }
        AppLogger.logFatal("crm~","CreateCRMProduct,submit, "+newInfo);
        // 发消息给BGP
        CrmProcessMessage msg = CrmProcessMessage.create(46);
        msg.setInt("company_id", mEnterpriseId);
        msg.setString("product_name", newInfo);
        activity.addTask(msg);
    }

    @Override
    public int getTitleRes() {
        return  R.string.create_product;
    }
}
