/*
 * Keeps a paged delivery list and a separate search-result list, each with its own filter built
 * from the owner state. When the owner's privilege flag is 1, the filters are scoped by follow id;
 * otherwise they use follow id 0 with privilege flag 2. requestDeliveries sends sub-command 34 and
 * searchDeliveries sends sub-command 56, each carrying its filter under its simple class name. The
 * command 47 handler rebuilds or extends the matching list and notifies listeners under
 * "crm_ship_all" or "crm_ship_search". requestDeliveries checks the owner's privilege flag again
 * on each call.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.DeliveryListFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class DeliveryManager extends ListenerHolder {
    private HashList<Integer, CRMDeliveryData> deliveries;
    private DeliveryListFilter listFilter;
    private DeliveryListFilter searchFilter;
    /**
     * Read again on every requestDeliveries call, so the owner's privilege flag can change after
     * construction and still take effect.
     */
    private final CrmMainState owner;
    private final int followId;
    private HashList<Integer, CRMDeliveryData> searchDeliveries;
    private boolean hasMore;

    public DeliveryManager(CrmMainState owner, int followId) {
        this.owner = owner;
        this.followId = followId;
        this.deliveries = new HashList<>();
        this.searchDeliveries = new HashList<>();
        this.listFilter = new DeliveryListFilter();
        this.searchFilter = new DeliveryListFilter();
        // Both filters take the owner's follow id as company id. The constructor argument followId
        // goes into the follow-id field.
        listFilter.setCompanyId(owner.getFollowId());
        searchFilter.setCompanyId(owner.getFollowId());
        // Only flag 1 is passed through. Any other value, such as 0 or 3, becomes 2 with follow id
        // 0.
        if(owner.getPrivFlag() == 1) {
            listFilter.setFollowId(this.followId);
            searchFilter.setFollowId(this.followId);
            listFilter.setPrivFlag(owner.getPrivFlag());
            searchFilter.setPrivFlag(owner.getPrivFlag());
        }else{
            listFilter.setFollowId(0);
            searchFilter.setFollowId(0);
            listFilter.setPrivFlag(2);
            searchFilter.setPrivFlag(2);
        }
    }

    public DeliveryListFilter getListFilter() {
        return listFilter;
    }

    public int getDeliveryCount() {
        return deliveries.size();
    }

    public int getSearchCount() {
        return searchDeliveries.size();
    }

    public CRMDeliveryData getDelivery(int index) {
        return deliveries.getAt(index);
    }

    public CRMDeliveryData getSearchDelivery(int index) {
        return searchDeliveries.getAt(index);
    }

    public void clearSearch() {
        searchFilter.setSearchStr("");
        searchDeliveries.clear();
    }

    public void requestDeliveries(BaseActivity activity, boolean refresh) {
        CrmProcessMessage processMessage = CrmProcessMessage.create(34);
        CRMDeliveryData last = deliveries.getLastValue();
        DeliveryListFilter filter = listFilter;
        // Reduces the owner's flag the same way the constructor does: 1 stays 1 and every other
        // value becomes 2.
        int privFlag = owner.getPrivFlag() == 1 ? 1 : 2;
        // a changed privilege forces a reload from the start
        if(privFlag != filter.getPrivFlag()) {
            // Only listFilter is updated here. searchFilter keeps the values it was given in the
            // constructor.
            if(privFlag == 1) {
                listFilter.setFollowId(followId);
                listFilter.setPrivFlag(privFlag);
            }else{
                listFilter.setFollowId(0);
                listFilter.setPrivFlag(2);
            }
            refresh = true;
        }
        // For example, if the last delivery has id 12, a non-refresh call sends last id 12 with
        // page 10. A refresh sends zeros with page 20 and flag 28, so the reply clears the list.
        if(!refresh && last != null) {
            filter.setLastDeliveryId(last.getID());
            filter.setLastDate(last.getUpdateTime());
            filter.setPageCount(10);
        }else{
            filter.setLastDeliveryId(0);
            filter.setLastDate(0);
            filter.setPageCount(20);
            processMessage.setFlag28(true);
        }
        processMessage.setSerializable(DeliveryListFilter.class.getSimpleName(), filter);
        activity.addTask(processMessage);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * search must not be null. Text equal to the current search sends nothing, and clearSearch
     * resets it so the same text can be sent again.
     */
    public void searchDeliveries(BaseActivity activity, String search) {
        if(search.equals(searchFilter.getSearchStr()))
            return;
        searchFilter.setSearchStr(search);
        CrmProcessMessage processMessage = CrmProcessMessage.create(56);
        processMessage.setSerializable(DeliveryListFilter.class.getSimpleName(), searchFilter);
        activity.addTask(processMessage);
    }

    public void registerListener(final BaseActivity activity) {
        activity.registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                int count, i;
                CRMDeliveryData deliveryData;
                switch (cpm.getSubCMD()) {
                    case 34:
                        if(!cpm.isFlag5()) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }
                        // Taken from each successful reply, so it can turn false again.
                        hasMore = cpm.isFlag16();
                        if(cpm.isFlag28())
                            deliveries.clear();

                        count = cpm.getValue12();
                        for(i=0; i<count; i++) {
                            // Each delivery is read from a key made of the class's simple name
                            // followed by its index, from 0 up to count minus 1.
                            deliveryData = (CRMDeliveryData) cpm.getSerializable(CRMDeliveryData.class.getSimpleName() + i);
                            deliveries.putLast(deliveryData.getID(), deliveryData);
                        }
                        notifyDataChanged("crm_ship_all", hasMore);
                        break;
                    case 56:
                        // Each search reply replaces the whole search list. Search results are not
                        // paged.
                        count = cpm.getValue12();
                        searchDeliveries.clear();
                        for(i=0; i<count; i++) {
                            deliveryData = (CRMDeliveryData) cpm.getSerializable(CRMDeliveryData.class.getSimpleName() + i);
                            searchDeliveries.putLast(deliveryData.getID(), deliveryData);
                        }
                        notifyDataChanged("crm_ship_search");
                        break;
                }
            }
        });
    }
}
