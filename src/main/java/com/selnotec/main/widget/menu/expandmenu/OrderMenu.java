/*
 * Supplies a three-entry text menu for one CRM order: create shipment, create payback and edit.
 * isItemEnabled gates each entry on permissions from CrmMainState and, for edit, also on the
 * order's state. handleItemClick first rejects shipment and payback for orders that are
 * unapproved, closed or lack a customer. It then opens the create-or-edit screen with a new
 * delivery or payback record, or with the order itself. The order must be set before these checks
 * run, and create sets it before showing the menu.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;

public class OrderMenu extends ExpandMenuBase {

    //新建发货、新建回款、编辑
    private static final int[] TITLES = {R.string.create_shipments, R.string.create_payback, R.string.edit};
    private CRMOrderItemData orderItem;

    public static OrderMenu create(BaseActivity activity, View anchor,CRMOrderItemData orderItem) {
        OrderMenu menu = new OrderMenu(activity);
        menu.setOrderItem(orderItem);
        menu.showAtBottom(anchor);
        return menu;
    }

    private void setOrderItem(CRMOrderItemData orderItem) {
        this.orderItem = orderItem;
    }

    private OrderMenu(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean isItemEnabled(int index) {
        CrmMainState state=this.activity.getMainApp().getCrmMainState();
        boolean enabled;
        switch (index) {
            case 0:
                enabled = state.hasPerm900();
                break;
            case 1:
                enabled = state.hasPerm1000();
                break;
            case 2:
                // Order state 1 depends on the 800 permission, state 2 always disables editing,
                // and any other state needs privilege flag 1.
                int status = orderItem.getState();
                boolean perm800 = state.hasPerm800();
                if (status == 1) {
                    enabled= perm800;
                } else if (status == 2) {
                    enabled= false;
                } else {
                    enabled =  state.getPrivFlag() == 1;
                }
                break;
            default:
                // Indexes outside 0 to 2 are disabled.
                enabled = false;
        }
        return enabled;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    @Override
    public int getIconRes(int position) {
        // Entries are text-only, with icon id 0 at every position.
        return 0;
    }

    @Override
    public void bindLabel(TextView label, int position) {
        label.setText(TITLES[position]);
    }

    @Override
    public boolean isItemVisible(int index) {
        return false;
    }

    @Override
    public boolean hasRedHint(int position) {
        return false;
    }

    @Override
    public boolean handleItemClick(int index) {
        // Edit skips these guards. For shipment and payback the guards run in order: state 1, a
        // closed business switch, then a client id of 0. The first match shows a message and
        // stops, and the missing-client message is formatted with the ship or create_payback
        // label.
        if (index != 2) {
            if (orderItem.getState() == 1) {
                activity.showMessageRes(R.string.order_not_approval);
                return true;
            }
            if (!orderItem.isBusinessSwitch()) {
                activity.showMessageRes(R.string.order_already_close);
                return true;
            }
            if(orderItem.getClientID()== 0){
                if (index == 0) {
                    activity.showMessage(activity.getString(R.string.order_not_have_custom, activity.getStringRes(R.string.ship)));
                } else if (index == 1) {
                    activity.showMessage(activity.getString(R.string.order_not_have_custom, activity.getStringRes(R.string.create_payback)));
                }
                return true;
            }
        }
        switch (index) {
            case 0:
                StatisticsHelper.reportCount(10458, 0);
                if (!orderItem.isBusinessSwitch()) {
                    activity.showMessageRes(R.string.please_resume_order);
                    return true;
                }
                // Builds a new delivery record from -1, links it to the order's business id,
                // client id and the order itself, and then opens mode 5.
                CRMDeliveryData deliveryData = new CRMDeliveryData(-1);
                deliveryData.setBusinessID(orderItem.getBusinessID());
                deliveryData.setClientID(orderItem.getClientID());
                deliveryData.setOrderData(orderItem);
                ActivitySwitcher.switchToCRMCreateOrEdit(activity, 5, 0, deliveryData);
                break;
            case 1:
                StatisticsHelper.reportCount(10459, 0);
                if (!orderItem.isBusinessSwitch()) {
                    activity.showMessageRes(R.string.please_resume_order);
                    return true;
                }
                // Works like the shipment case, but with a payback record and mode 6.
                CRMPaybackData paybackData = new CRMPaybackData(-1);
                paybackData.setBusinessID(orderItem.getBusinessID());
                paybackData.setClientID(orderItem.getClientID());
                paybackData.setOrderData(orderItem);
                ActivitySwitcher.switchToCRMCreateOrEdit(activity, 6, 0, paybackData);
                break;
            case 2:
                // Edit passes the order itself, with arguments 2 and 1.
                ActivitySwitcher.switchToCRMCreateOrEdit(activity, 2, 1, orderItem);
                break;
        }
        // Every path reports the click as handled, including the blocked ones.
        return true;
    }
}
