/*
 * Loads the orders of one customer page by page through sub-command 7 process messages and keeps
 * them keyed by business id in arrival order. reloadOrders resets the paging fields and sets flag
 * 28, so the reply clears the list first. requestOrders continues after the last loaded order. The
 * command 47 handler appends orders that match the shown customer and notifies listeners under
 * "1/". A sub-command 51 message makes the handler start a reload by itself. setRefreshing empties
 * the list, and while it is on, sub-command 7 replies are ignored.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.CustomOrderFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class CustomOrderManager extends ListenerHolder {
    private CRMCustomViewData customView;
    private HashList<Integer, CRMOrderItemData> orders = new HashList<>();
    private boolean refreshing;
    private boolean hasMore;
    private CustomOrderFilter filter = new CustomOrderFilter();

    public CustomOrderManager(CRMCustomViewData customView) {
        setCustomView(customView);
    }

    /**
     * A null view is accepted and leaves the filter's customer id and enterprise id unchanged. The
     * reply handler reads customView's id, so a view must be set before order replies arrive.
     */
    public void setCustomView(CRMCustomViewData customView) {
        this.customView = customView;
        if(this.customView != null) {
            filter.setCustomId(this.customView.getId());
            filter.setEnterpriseId(this.customView.getEnterpriseId());
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Clears the loaded orders and sets hasMore to true on every call, whatever value is passed.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        orders.clear();
        hasMore = true;
    }

    /**
     * With no orders loaded, the filter keeps its previous paging position. Only reloadOrders
     * writes zeros.
     */
    public void requestOrders(BaseActivity activity) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(7);
        CRMOrderItemData last = orders.getLastValue();
        if(last != null) {
            filter.setLastUpdateTime(last.getUpdateTime());
            filter.setLastOrderId(last.getBusinessID());
        }

        processMessage.setCustomOrderFilter(filter);
        activity.addTask(processMessage);
    }

    /**
     * The list is not cleared here. It is cleared when the reply comes back with flag 28, so the
     * old orders stay visible until then.
     */
    public void reloadOrders(BaseActivity activity) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(7);
        filter.setLastOrderId(0);
        filter.setLastUpdateTime(0);
        processMessage.setCustomOrderFilter(filter);
        processMessage.setFlag28(true);
        hasMore = false;
        activity.addTask(processMessage);
    }

    public int getOrderCount() {
        return orders.size();
    }

    public CRMOrderItemData getOrder(int index) {
        return orders.getAt(index);
    }

    public void registerListener(final BaseActivity activity) {
        activity.registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                switch (cpm.getSubCMD()) {
                    case 7:
                        // Checked only for sub-command 7, so a 51 message still triggers
                        // reloadOrders while refreshing.
                        if(refreshing)
                            return;
                        boolean success = cpm.isFlag5();
                        AppLogger.logFatal("crm~", "CRMCustomDetailOrderFG,SUB_GET_CUSTOM_BUSINESS_LIST, " + success + " , "+cpm.getValue12());
                        if(!success) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }
                        if(cpm.isFlag28())
                            orders.clear();
                        int count = cpm.getValue12();
                        for(int i=0; i<count; i++) {
                            CRMOrderItemData oid = cpm.getOrderItem13(i);
                            // keep only orders of the shown customer
                            if(oid.getClientID() == customView.getId())
                                orders.putLast(oid.getBusinessID(), oid);
                        }
                        // hasMore is only raised here, never lowered by a reply.
                        if(cpm.isFlag16())
                            hasMore = true;
                        notifyDataChanged("1/", cpm.isFlag16());
                        break;
                    // Another component's sub-command 51 message reloads from the start. The
                    // reload is sent through the same activity the listener was registered with.
                    case 51:
                        reloadOrders(activity);
                        break;
                }
            }
        });
    }
}
