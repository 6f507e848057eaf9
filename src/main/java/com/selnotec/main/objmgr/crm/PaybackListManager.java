/*
 * Keeps two lists of payback records for one company: a paged list and a separate search result
 * list, each with its own filter. A page is requested as subcommand 16 and a search as subcommand
 * 54, both through the activity's task queue. fetchPaybackList must be registered first so that
 * replies on command 47 fill the lists and notify listeners under crm_payback_all or
 * crm_payback_search. Both filters take the company id from the shared CrmMainState, and their
 * follow id and privilege from its privFlag.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.PaybackListFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class PaybackListManager extends ListenerHolder {

    private final CrmMainState mainState;

    /**
     * Used as the filter follow id only when the user is an admin; non-admins send 0.
     */
    private final int followId;

    private HashList<Integer, CRMPaybackData> paybackList;

    private PaybackListFilter listFilter;

    private boolean hasMore = false;

    private HashList<Integer, CRMPaybackData> searchPaybackList;

    private PaybackListFilter searchFilter;

    public PaybackListManager(CrmMainState mainState, int followId) {
        this.mainState = mainState;
        this.followId = followId;
        paybackList = new HashList<>();
        searchPaybackList = new HashList<>();

        listFilter = new PaybackListFilter();
        searchFilter = new PaybackListFilter();

        listFilter.setCompanyId(mainState.getFollowId());
        searchFilter.setCompanyId(mainState.getFollowId());
        // privFlag may still be -1 here if the privilege reply has not arrived; that path sets 2,
        // and requestPaybackPage reloads once the flag becomes 1.
        if (mainState.getPrivFlag() == 1) {
            listFilter.setFollowId(followId);
            searchFilter.setFollowId(followId);

            listFilter.setPrivFlag(mainState.getPrivFlag());
            searchFilter.setPrivFlag(mainState.getPrivFlag());
        } else {
            listFilter.setFollowId(0);
            searchFilter.setFollowId(0);

            listFilter.setPrivFlag(2);
            searchFilter.setPrivFlag(2);
        }
    }


    public void fetchPaybackList(BaseActivity act) {
        act.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage inMsg = CrmProcessMessage.fromBundle(msg.getData());
                int index;
                switch (inMsg.getSubCMD()) {
                    case 16:
                        // On failure the message is shown, and the current list and hasMore stay
                        // unchanged.
                        if (!inMsg.isFlag5()) {
                            act.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }
                        hasMore = inMsg.isFlag16();
                        // Set on replies to a first-page request, so the list is replaced rather
                        // than appended to.
                        if (inMsg.isFlag28()) {
                            paybackList.clear();
                        }

                        int payCount = inMsg.getValue12();
                        for (index = 0; index < payCount; index++) {
                            CRMPaybackData payback = (CRMPaybackData) inMsg.getSerializable(CRMPaybackData.class.getSimpleName() + index);
                            paybackList.putLast(payback.getID(), payback);
                        }

                        notifyDataChanged("crm_payback_all", hasMore);
                        break;

                    case 54:

                        int count = inMsg.getValue12();
                        // Each search reply replaces the previous results entirely.
                        searchPaybackList.clear();
                        for (index = 0; index < count; index++) {
                            CRMPaybackData payback = (CRMPaybackData) inMsg.getSerializable(CRMPaybackData.class.getSimpleName() + index);
                            searchPaybackList.putLast(payback.getID(), payback);
                        }
                        notifyDataChanged("crm_payback_search");

                        break;
                }
            }
        });
    }

    public int getPaybackCount(){
        return paybackList.size();
    }

    public int getSearchCount(){
        return searchPaybackList.size();
    }

    public CRMPaybackData getPayback(int index){
        return paybackList.getAt(index);
    }

    public CRMPaybackData getSearchPayback(int index) {
        return searchPaybackList.getAt(index);
    }

    public void clearSearch() {
        // Resetting the stored key lets the next search with the same key be sent again.
        searchFilter.setSearchStr("");
        searchPaybackList.clear();
    }

    public PaybackListFilter getListFilter(){
        return listFilter;
    }

    public void requestPaybackPage(BaseActivity act, boolean reload) {
        CrmProcessMessage out = CrmProcessMessage.create(16);
        CRMPaybackData payback = paybackList.getLastValue();
        PaybackListFilter filter;

        int privFlag;

        // Any flag other than 1, including -1 before privileges load, maps to 2.
        privFlag = mainState.getPrivFlag() == 1 ? 1 : 2;

        filter = listFilter;

        // If admin status has changed since the filter was set, the cursor no longer applies, so
        // the page is reloaded from the start with the new follow id and flag.
        if (privFlag != filter.getPrivFlag()) {
            reload = true;
            if (privFlag == 1) {
                listFilter.setFollowId(followId);
                listFilter.setPrivFlag(privFlag);
            } else {
                listFilter.setFollowId(0);
                listFilter.setPrivFlag(2);
            }
        }

        // Sends a first page of 20 with a zero cursor and flag28 set, so the reply clears the
        // list. Otherwise it asks for the next 10 after the last item's ID and update time; for
        // example, a list ending with ID 57 continues after 57.
        if (reload || payback == null) {
            filter.setLastPaybackId(0);
            filter.setLastDate(0);
            filter.setPageCount(20);

            out.setFlag28(true);

        } else {
            filter.setLastPaybackId(payback.getID());
            filter.setLastDate(payback.getUpdateTime());
            filter.setPageCount(10);
        }

        out.setSerializable(PaybackListFilter.class.getSimpleName(), filter);
        act.addTask(out);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void searchPaybacks(BaseActivity act, String key) {
        // Repeating the current key sends nothing; a null key throws NullPointerException.
        if (key.equals(searchFilter.getSearchStr())) {
            return;
        }
        searchFilter.setSearchStr(key);

        CrmProcessMessage out = CrmProcessMessage.create(54);
        out.setSerializable(PaybackListFilter.class.getSimpleName(), searchFilter);
        act.addTask(out);
    }

}
