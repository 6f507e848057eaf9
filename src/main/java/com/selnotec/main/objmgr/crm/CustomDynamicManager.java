/*
 * Keeps a paged list of dynamic entries for one customer view, keyed by dynamic id and held in
 * insertion order. Requests go out as sub-command 8 process messages whose filter is scoped to the
 * customer id and enterprise id. Replies come back through the handler registered for command 47,
 * which appends them and notifies listeners under "1/". requestDynamics continues after the last
 * loaded entry and reloadDynamics starts again from zero. setRefreshing clears the list, and while
 * the flag is set the handler drops every reply.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.CustomDynamicFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomDynamicData;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class CustomDynamicManager extends ListenerHolder {
    private CRMCustomViewData customView;
    private HashList<Integer, CRMCustomDynamicData> dynamics = new HashList<>();
    /**
     * While true, the reply handler returns before looking at the sub-command, so every incoming
     * reply is ignored. It is changed only through setRefreshing.
     */
    private boolean refreshing;
    private boolean hasMore;
    private CustomDynamicFilter filter = new CustomDynamicFilter();

    public CustomDynamicManager(CRMCustomViewData customView) {
        setCustomView(customView);
    }

    /**
     * customView must not be null, because its id and enterprise id are read at once. The filter
     * keeps those values for every later request.
     */
    public void setCustomView(CRMCustomViewData customView) {
        this.customView = customView;
        filter.setCustomId(this.customView.getId());
        filter.setEnterpriseId(this.customView.getEnterpriseId());
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Clears the loaded entries and sets hasMore to true on every call, whatever value is passed.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        dynamics.clear();
        hasMore = true;
    }

    /**
     * With an empty list, the filter keeps the paging position from its previous use.
     * reloadDynamics is the call that sets it back to zero.
     */
    public void requestDynamics(BaseActivity activity) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(8);
        CRMCustomDynamicData last = dynamics.getLastValue();
        // continue paging after the last loaded entry
        if(last != null) {
            filter.setLastDynamicId(last.getDynamicId());
            filter.setLastUpdateTime(last.getUpdateTime());
        }
        processMessage.setDynamicFilter(filter);
        activity.addTask(processMessage);
    }

    /**
     * The list is emptied before sending, so the reply fills it from the first entry. hasMore
     * stays false until a reply sets it.
     */
    public void reloadDynamics(BaseActivity activity) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(8);
        dynamics.clear();
        filter.setLastDynamicId(0);
        filter.setLastUpdateTime(0);
        processMessage.setDynamicFilter(filter);
        hasMore = false;
        activity.addTask(processMessage);
    }

    public int getDynamicCount() {
        return dynamics.size();
    }

    public CRMCustomDynamicData getDynamic(int index) {
        return dynamics.getAt(index);
    }

    /**
     * Must be called before requests are sent, or replies never reach this manager. Other
     * sub-commands on command 47 fall through the switch untouched.
     */
    public void registerListener(final BaseActivity activity) {
        activity.registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                if(refreshing)
                    return;
                switch (cpm.getSubCMD()) {
                    case 8:
                        boolean success = cpm.isFlag5();
                        AppLogger.logFatal("crm~", "CRMCustomDetailDynamicFG,SUB_GET_CUSTOM_DYNAMIC_LIST, " + success + " , "+cpm.getValue12());
                        if(!success) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }
                        // Entries are appended in the order the reply lists them, from index 0 up
                        // to count minus 1.
                        int count = cpm.getValue12();
                        for(int i=0; i<count; i++) {
                            CRMCustomDynamicData dd = cpm.getIndexedDynamicData18(i);
                            dynamics.putLast(dd.getDynamicId(), dd);
                        }
                        // hasMore is only ever raised by a reply, never lowered. The same flag
                        // goes to listeners, so they can tell whether this page had more after it.
                        if(cpm.isFlag16())
                            hasMore = true;
                        notifyDataChanged("1/", cpm.isFlag16());
                        break;
                }
            }
        });
    }
}
