/*
 * Loads the visit records of one customer in pages through sub-command 61 process messages. The
 * filter is stored in each message under its simple class name. Replies reach the command 47
 * handler, which copies the filter's customer id and company id into each visit, appends the
 * visits by visit id and notifies listeners under "crm_custom_detail_visit". reloadVisits starts
 * from zero and sets flag 28, so the reply clears the list. requestVisits continues after the last
 * visit.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.CustomVisitFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMCustomVisit;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class CustomVisitManager extends ListenerHolder {

    private HashList<Integer, CRMCustomVisit> visits = new HashList<>();
    /**
     * Only stored and reported through isRefreshing. The reply handler in this class does not read
     * it.
     */
    private boolean refreshing;
    private boolean hasMore;
    private CustomVisitFilter filter = new CustomVisitFilter();

    public CustomVisitManager(CRMCustomViewData customView) {
        setCustomView(customView);
    }

    /**
     * A null view leaves the filter's company id and customer id unchanged.
     */
    public void setCustomView(CRMCustomViewData customView) {
        if(customView != null) {
            filter.setCompanyId(customView.getEnterpriseId());
            filter.setCustomId(customView.getId());
        }
    }

    public int getVisitCount() {
        return visits.size();
    }

    public CRMCustomVisit getVisit(int index) {
        return visits.getAt(index);
    }

    public void registerListener(final BaseActivity activity) {
        activity.registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                switch (cpm.getSubCMD()) {
                    case 61:
                        if(!cpm.isFlag5()) {
                            activity.showMessageRes(R.string.deal_fail_please_try_letter);
                            return;
                        }
                        int count = cpm.getValue12();
                        // a page shorter than requested marks the end of the list
                        if(count < filter.getPageCount()) {
                            // hasMore is only ever set to true here. For example, if getPageCount
                            // returns 20, a reply of 7 visits sets it, and a reply of 20 leaves it
                            // as it was.
                            hasMore = true;
                        }
                        if(cpm.isFlag28())
                            visits.clear();
                        for(int i=0; i<count; i++) {
                            CRMCustomVisit visit = cpm.getIndexedVisit25(i);
                            // Visits from the reply take their ids from the current filter, so
                            // they belong to whichever customer the filter held when the reply
                            // arrived.
                            visit.setCustomId(filter.getCustomId());
                            visit.setCompanyId(filter.getCompanyId());
                            visits.putLast(visit.getVisitId(), visit);
                        }
                        notifyDataChanged("crm_custom_detail_visit", hasMore);
                        break;
                }
            }
        });
    }

    /**
     * Clears the loaded visits and sets hasMore to true on every call, whatever value is passed.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        visits.clear();
        hasMore = true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * At least one visit must be loaded, because the last one's id and update time are read with
     * no null check. With an empty list, reloadVisits is the call to use.
     */
    public void requestVisits(BaseActivity activity) {
        CRMCustomVisit last = visits.getLastValue();
        CrmProcessMessage processMessage = CrmProcessMessage.create(61);
        filter.setLastVisitID(last.getVisitId());
        filter.setLastUpdateTime(last.getUpdateTime());
        processMessage.setSerializable(CustomVisitFilter.class.getSimpleName(), filter);
        activity.addTask(processMessage);
    }

    /**
     * The list stays as it is until the reply carrying flag 28 arrives.
     */
    public void reloadVisits(BaseActivity activity) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(61);
        filter.setLastVisitID(0);
        filter.setLastUpdateTime(0);
        processMessage.setSerializable(CustomVisitFilter.class.getSimpleName(), filter);
        processMessage.setFlag28(true);
        activity.addTask(processMessage);
    }
}
