/*
 * Lets the user pick one person in charge of a CRM customer; confirming queues a CRM message that
 * assigns the chosen id to that customer in its company, then goes back to the previous screen.
 */
package com.selnotec.main.objects.crm.selectChargeMan;

import android.util.SparseArray;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.ChargeMenBean;
import com.selnotec.main.processPM.CrmProcessMessage;

import java.util.ArrayList;

public class EditCustomChargeManItem extends SelectChargeManBase {
    private int enterpriseId;
    private int customId;

    public EditCustomChargeManItem(String title, int companyId, int customId) {
        // Allows a single pick and starts with no one chosen.
        super(title, 1, new ArrayList<ChargeMenBean>());
        this.enterpriseId = companyId;
        this.customId = customId;
    }

    @Override
    public void done(BaseActivity context, SparseArray<String> result) {
        CrmProcessMessage crmProcessMessage;
        crmProcessMessage = CrmProcessMessage.create(27);
        crmProcessMessage.setInt("company_id", enterpriseId);
        crmProcessMessage.setInt("custom_id", customId);
        // Only the first key of result is sent, which fits the single allowed pick.
        crmProcessMessage.setInt("charge_id", result.keyAt(0));
        AppLogger.logFatal("crm~", "EditCustomChargeManItem,done, " + enterpriseId + " , " + customId + " , "+ result.keyAt(0));
        // The task is queued before super.done switches back, so the request goes out as the
        // screen closes.
        context.addTask(crmProcessMessage);
        super.done(context, result);
    }
}
