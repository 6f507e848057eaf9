/*
 * A five-item expand menu of actions on one customer record: create a visit, add an order, edit,
 * assign a person in charge, and set lost or resume. create builds the menu and shows it below the
 * given view. The base class asks isItemEnabled which rows appear and sends a row tap to
 * handleItemClick. Whether a row is enabled depends on permission checks from CrmMainState and on
 * fields of the customer data. handleItemClick applies further guards before it opens a screen
 * through ActivitySwitcher or queues a process message.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.selectChargeMan.EditCustomChargeManItem;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;

/**
 * 客户操作弹窗
 */
public class CrmCustomExpandMenu extends ExpandMenuBase {

    //items
    private static final int[] labelIds = {
            R.string.create_visit,
            R.string.add_order,
            R.string.edit_custom,
            R.string.assign_charge_man,
            R.string.set_lost_custom
    };

    /**
     * Taken from the app's CrmMainState at construction; isItemEnabled reads it for the first
     * three items.
     */
    private CrmMainState permissions;

    private CRMCustomViewData customData;

    public static CrmCustomExpandMenu create(BaseActivity activity, CRMCustomViewData d, View view) {

        CrmCustomExpandMenu menu = new CrmCustomExpandMenu(activity, d);
        menu.showAtBottom(view);

        return menu;
    }

    private CrmCustomExpandMenu(BaseActivity activity, CRMCustomViewData data) {
        super(activity);

        permissions = activity.getMainApp().getCrmMainState();
        customData = data;
        // Rewrites the fifth entry of the static label array each time a menu is built: state 4
        // picks the resume label and any other state picks the set-lost label.
        if (customData.getCustomState() == 4) {
            labelIds[4] = R.string.lost_custom_resume;
        } else {
            labelIds[4] = R.string.set_lost_custom;
        }
    }


    @Override
    protected boolean isItemEnabled(int index) {
        // Returning false disables every row, and when no row is enabled the base class logs an
        // error and does not show the popup.
        if (customData == null) {
            return false;
        }

        boolean isEnabled = true;
        switch (index) {
        case 0:
            isEnabled = permissions.hasPerm700();
            break;
        case 1:
            isEnabled = permissions.hasPerm800();
            break;
        case 2:
            isEnabled = permissions.hasPerm600();
            break;
        case 3:
            isEnabled = customData.getSwitch() == 1;
            break;
        case 4:
            // Example: a custom state of 3 disables the fifth item, while states 1, 2 and 4 enable
            // it.
            isEnabled = customData.getCustomState() == 4 ||
                    customData.getCustomState() == 2 ||
                    customData.getCustomState() == 1;
            break;
        }

        return isEnabled;
    }

    @Override
    public int getItemCount() {
        return labelIds.length;
    }

    @Override
    public void bindLabel(TextView label, int index) {

        label.setText(labelIds[index]);
    }

    @Override
    public int getIconRes(int index) {
        return 0;
    }

    @Override
    public boolean hasRedHint(int index) {
        return false;
    }

    @Override
    public boolean isItemVisible(int index) {
        // Returning false stops the base class from setting icons, so the 0 from getIconRes is
        // never applied.
        return false;
    }

    @Override
    public boolean handleItemClick(int index) {

        // A switch value of 2 blocks every action except editing (index 2); the method still
        // returns true, so the menu closes after the message.
        if (index != 2 && customData.getSwitch() == 2) {
            activity.showMessageRes(R.string.custom_already_deprecate);
            return true;
        }

        // Visit and order creation are refused when the charge id is 0 or 1.
        if ((index == 1 || index == 0) && (customData.getChargeId() == 0 || customData.getChargeId() == 1)) {
            activity.showMessageRes(R.string.change_charge_man_to_mine_please);
            return true;
        }

        switch(index){
        case 0:
            openCreateVisit();
            break;
        case 1:
            openAddOrder();
            break;
        case 2:
            openEditCustom();
            break;
        case 3:
            assignChargeMan();
            break;
        case 4:
            // State 4 sends op 2 and any other state sends op 1, which matches the label chosen in
            // the constructor.
            sendCustomOp(customData.getCustomState() == 4 ? 2 : 1);
            break;
        default:
            break;
        }

        return true;
    }

    private void openCreateVisit() {
        // Checks the permission again from the app's CrmMainState, separately from isItemEnabled.
        if (!activity.getMainApp().getCrmMainState().hasPerm700()){
            activity.showMessageRes(R.string.not_have_create_visit_power);
            return ;
        }
        //启动拜访单新建
        ActivitySwitcher.switchToCRMCreateOrEdit(activity, 3,
                                                    0, customData.getId());
    }

    private void openAddOrder() {

        if (customData == null) {
            return;
        }

        if (customData.getChargeId() == 1) {
            activity.showMessageRes(R.string.change_charge_man_to_mine_please);
            return ;
        }

        // The new order is filled in with the customer's name and id before the create/edit screen
        // opens with a first argument of 2.
        CRMOrderItemData order = new CRMOrderItemData(0);
        order.setClientName(customData.getCustomName());
        order.setClientID(customData.getId());
        ActivitySwitcher.switchToCRMCreateOrEdit(activity, 2,
                                                    0, order);
    }

    private void openEditCustom() {

        if (customData == null) {
            return;
        }

        AppLogger.logInfo("crm~", "CRMCustomDetailView,editCustom, " + customData.getId());
        ActivitySwitcher.switchToCRMCreateOrEdit(activity, 1,
                                                    1,
                                                    customData.getId());
    }

    private void assignChargeMan() {

        if (customData == null) {
            return;
        }

        int chargeId = customData.getChargeId();
        // Only a positive charge id is stored, keyed by that id with the charge name, in the map
        // returned by getTextMap(true, 0).
        if (chargeId > 0) {
            activity.getMainApp().getCrmMainState().getTextMap(true, 0).put(chargeId, customData.getChargeName());
        }

        AppLogger.logFatal("crm~", "CRMCustomDetailExpandMenu,setChargeMan, " +
                customData.getEnterpriseId() + " , " + customData.getId());

        EditCustomChargeManItem item = new EditCustomChargeManItem(
                activity.getStringRes(R.string.assign_charge_man),
                customData.getEnterpriseId(), customData.getId());
        item.setType(1);
        item.setIndex(0);

        ActivitySwitcher.switchToCRMSelectChargeMan(activity, item);
    }

    /**
     * Builds a process message of type 74 that carries the company id, the customer id and the op,
     * then hands it to the activity's task queue.
     */
    private void sendCustomOp(int op) {
        CrmProcessMessage pm = CrmProcessMessage.create(74);
        pm.setInt("company_id", customData.getEnterpriseId());
        pm.setInt("custom_id", customData.getId());
        pm.setInt("op", op);
        activity.addTask(pm);
    }
}
