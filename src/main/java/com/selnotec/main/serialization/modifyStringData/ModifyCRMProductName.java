/*
 * Rename logic for an existing CRM product: the field starts with the current name, and submit
 * queues a CRM request with sub-command 47 carrying the enterprise id, product id and new name.
 * The handler on id 47 takes replies with sub-command 47, shows any reply text and closes the
 * screen on success. productData and its name must be non-null, since the constructor and
 * initEditText read them.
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
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.processPM.CrmProcessMessage;

public class ModifyCRMProductName extends ModifyInfo {
    private int mEnterpriseId;
    private ProductData productData;
    private String newContent;


    public ModifyCRMProductName(int enterpriseId, ProductData productData) {
        super(productData.getName());
        mEnterpriseId = enterpriseId;
        this.productData = productData;
    }

    @Override
    public void initEditText(EditText mEtInfo) {
        mEtInfo.setFilters(InputFilters.maxLengthFilter(15));
        mEtInfo.setText(mOldContent);
        // The 15-character filter also applies to setText, so a longer old name shows cut to 15.
        // The cursor is capped to match, e.g. a 20-character name puts it at 15 rather than past
        // the end.
        int position = mOldContent.length() <= 15? mOldContent.length(): 15;
        mEtInfo.setSelection(position);
    }

    @Override
    public void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                CrmProcessMessage processMessage = CrmProcessMessage.fromBundle(data);
                if(processMessage.getSubCMD() == 47){
                    String hint = processMessage.getText4();
                    if(!TextUtils.isEmpty(hint)){
                        activity.showMessage(hint);
                    }
                    boolean createSucc = processMessage.isFlag5();
                    // If flag5 is false, the screen stays open with the hint shown.
                    if(createSucc){
                        activity.closeActivity();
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
        // Blank names are refused, but the untrimmed text is sent. A name equal to the old one is
        // not caught here and is sent again.
        if(TextUtils.isEmpty(newInfo.trim())){
            activity.showMessageRes(R.string.input_product_name_please);
            return;
        }
        newContent = newInfo;
        // 发消息给BGP
        CrmProcessMessage msg = CrmProcessMessage.create(47);
        msg.setInt("company_id", mEnterpriseId);
        msg.setInt("product_id", productData.getProductId());
        msg.setString("product_name", newInfo);
        activity.addTask(msg);
    }

    @Override
    public int getTitleRes() {
        return  R.string.product_name;
    }
}
