/*
 * Holds a paged customer list and a separate search-result list for one enterprise. Both lists are
 * built from one shared cache of customer view objects keyed by id. requestList sends sub-command
 * 0 and searchList sends sub-command 10. The command 47 handler fills listCache or searchCache
 * from the reply and notifies listeners under "1/" or "2/". A sub-command 32 reply copies new data
 * into the cached object and reports its index in each list. A sub-command 31 reply drops a
 * customer from the cache and from both lists. Since both lists hold objects from obtainCustom, an
 * update to one object shows in both.
 */
package com.selnotec.main.objmgr.crm;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.filter.CustomSearchFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.CrmProcessMessage;

public class CustomListManager extends ListenerHolder {

    /**
     * Holds one object per customer id, shared by listCache and searchCache, so data set on it
     * reaches both lists.
     */
    private SparseArray<CRMCustomViewData> customCache = new SparseArray<>();
    private HashList<Integer, CRMCustomViewData> listCache = new HashList<>();
    private HashList<Integer, CRMCustomViewData> searchCache = new HashList<>();
    private CustomListFilter listFilter;
    private CustomSearchFilter searchFilter;
    private boolean hasMore;
    /**
     * Kept only for getEnterpriseId. Both filters receive the same value in the constructor.
     */
    private int enterpriseId;

    public CustomListManager(int chargeType, int enterpriseId, int privFlag) {
        this.enterpriseId = enterpriseId;
        listFilter = new CustomListFilter();
        listFilter.setEnterpriseId(enterpriseId);
        listFilter.setPrivilegeFlag(privFlag);
        listFilter.setChargeId(chargeType);
        searchFilter = new CustomSearchFilter();
        searchFilter.setEnterpriseId(enterpriseId);
        searchFilter.setPrivilegeFlag(privFlag);
    }

    /**
     * A refresh, or an empty list, starts from id 0 and time 0 with a page of 20. It also sets
     * flag 28, so the reply clears listCache first. Otherwise the request continues after the last
     * entry with a page of 10. For example, if the last cached customer has id 57, a non-refresh
     * call sends last id 57 and page count 10.
     */
    public void requestList(BaseActivity baseActivity, boolean refresh) {
        CrmProcessMessage cpm = CrmProcessMessage.create(0);
        CRMCustomViewData last = listCache.getLastValue();
        // filter is the same object as listFilter, so the paging fields written here stay on it
        // and can be seen through getListFilter.
        CustomListFilter filter = listFilter;
        if(!refresh && last != null) {
            filter.setLastCustomId(last.getId());
            filter.setLastCustomUpdateTime(last.getUpdateTime());
            filter.setPageCount(10);
        }else{
            filter.setLastCustomId(0);
            filter.setLastCustomUpdateTime(0);
            filter.setPageCount(20);
            cpm.setFlag28(true);
        }
        cpm.setListFilter(filter);
        baseActivity.addTask(cpm);
    }

    public CustomListFilter getListFilter() {
        return listFilter;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Resetting the search string to empty lets searchList accept the same text again, and the
     * handler then drops any search reply still pending.
     */
    public void clearSearch() {
        searchFilter.setSearchStr("");
        searchCache.clear();
    }

    /**
     * search must not be null. A string equal to the current one sends nothing.
     */
    public void searchList(BaseActivity activity, String search) {
        if(search.equals(searchFilter.getSearchStr()))
            return;
        searchFilter.setSearchStr(search);
        CrmProcessMessage processMessage = CrmProcessMessage.create(10);
        processMessage.setSearchFilter(searchFilter);
        activity.addTask(processMessage);
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public HashList<Integer, CRMCustomViewData> getListMap() {
        return listCache;
    }

    public int getListCount() {
        return listCache.size();
    }

    public int getSearchCount() {
        return searchCache.size();
    }

    public CRMCustomViewData getCustom(int index) {
        return listCache.getAt(index);
    }

    public CRMCustomViewData getSearchResult(int index) {
        return searchCache.getAt(index);
    }

    /**
     * Returns the cached object for id, and on first use creates and caches a new one, so the
     * result is never null.
     */
    @NonNull
    private CRMCustomViewData obtainCustom(int id) {
        CRMCustomViewData customViewData = customCache.get(id);
        if(customViewData == null) {
            customViewData = new CRMCustomViewData(id);
            customCache.put(id, customViewData);
        }
        return customViewData;
    }

    public void registerListener(final BaseActivity activity) {
        activity.registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                CRMCustomViewData cvd;
                switch (cpm.getSubCMD()) {
                    case 0:
                        // On failure, a retry message is shown and both lists stay as they were.
                        if(!cpm.isFlag5()) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }
                        // requestList sets this flag on refresh requests. Emptying the list here
                        // makes the reply replace it instead of being appended to it.
                        if(cpm.isFlag28())
                            listCache.clear();
                        int count = cpm.getValue12();
                        for(int i=0; i<count; i++) {
                            int id = cpm.getIndexedValue8(i);
                            cvd = obtainCustom(id);
                            cvd.setUpdateTime(cpm.getIndexedValue9(i));
                            cvd.setNotRequestAndInit();
                            listCache.putLast(cvd.getId(), cvd);
                        }
                        // hasMore is taken straight from each successful reply, so it can fall
                        // back to false.
                        hasMore = cpm.isFlag16();
                        notifyDataChanged("1/", hasMore);
                        break;
                    case 10:
                        CustomSearchFilter filter = cpm.getSearchFilter();
                        // ignore results of a search that is no longer current
                        if(TextUtils.isEmpty(searchFilter.getSearchStr()))
                            return;
                        if(!searchFilter.getSearchStr().equals(filter.getSearchStr()))
                            return;
                        count = cpm.getValue12();
                        // Each accepted reply replaces the whole search list. Search results are
                        // not paged.
                        searchCache.clear();
                        for(int i=0; i<count; i++) {
                            int customId = cpm.getIndexedValue8(i);
                            cvd = obtainCustom(customId);
                            cvd.setUpdateTime(cpm.getIndexedValue9(i));
                            searchCache.putLast(customId, cvd);
                        }
                        notifyDataChanged("2/");
                        break;
                    // On an update reply, the cached object takes the new data in place. Listeners
                    // then get the position of that id in each list that holds it, under "2/" for
                    // search and "1/" for the main list.
                    case 32:
                        CRMCustomViewData crmCustomViewData = cpm.getViewData();
                        int index;
                        obtainCustom(crmCustomViewData.getId()).setData(crmCustomViewData);
                        index = searchCache.valueIndex(crmCustomViewData.getId());
                        if(index >= 0)
                            notifyWithCode("2/", index);
                        index = listCache.valueIndex(crmCustomViewData.getId());
                        if(index >= 0)
                            notifyWithCode("1/", index);
                        break;
                    // On a removal reply, the id is dropped from the cache and from each list that
                    // held it. Each affected list gets one full change notification.
                    case 31:
                        int customId = cpm.getInt("custom_id");
                        customCache.remove(customId);
                        index = searchCache.valueIndex(customId);
                        if(index >= 0) {
                            searchCache.remove(customId);
                            notifyDataChanged("2/");
                        }
                        index = listCache.valueIndex(customId);
                        if(index >= 0) {
                            listCache.remove(customId);
                            notifyDataChanged("1/");
                        }
                        break;
                }
            }
        });
    }
}
