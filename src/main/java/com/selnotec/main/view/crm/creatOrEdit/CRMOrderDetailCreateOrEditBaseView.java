/*
 * Abstract base for order-detail forms that listens for command 47, sub-command 58. It dismisses
 * the waiting state and shows text4 when it is non-empty. When flag5 is set, it calls the
 * subclass's onRefreshDone with flag27 as the has-more value.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.CrmProcessMessage;

public abstract class CRMOrderDetailCreateOrEditBaseView extends CRMCreateOrEditBaseView {

    /**
     * Stays -1 until setOpType is called; package-private, so classes in this package read it
     * directly.
     */
    int opType = -1;

    @Override
    protected void registerCallbacks() {
        this.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage crmPM = CrmProcessMessage.fromBundle(msg.getData());
                if(crmPM.getSubCMD() == 58){
                    CRMOrderDetailCreateOrEditBaseView.this.dismissWaiting();
                    String text = crmPM.getText4();
                    if(!TextUtils.isEmpty(text)){
                        CRMOrderDetailCreateOrEditBaseView.this.activity.showMessage(text);
                    }
                    if(crmPM.isFlag5()){
                        CRMOrderDetailCreateOrEditBaseView.this.onRefreshDone(crmPM.isFlag27());
                    }
                }
            }
        });
    }

    void setOpType(int opType){
        this.opType = opType;
    }

    protected abstract void onRefreshDone(final boolean hasMore);

}
