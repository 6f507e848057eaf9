/*
 * Shows every seller target for the followed user, lets the user search the list by label, and
 * opens target settings for a tapped row. onCreateView builds two HashLists, each backing its own
 * TargetAdapter: the full list shown in the RecyclerView, and the search results handed to the
 * search-toolbar activity. onResumeView queues a sub-command 43 request carrying the user id and
 * the current year. The handler for message 47 either appends the rows it receives (sub-command
 * 43) or updates an existing row's targets (sub-command 44). The handler for message 2 fills each
 * row's display text and marks it selected, and the click listeners refuse rows not yet selected.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.TargetAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.crm.SellerTargetData;
import com.selnotec.main.objmgr.ObjectCache2;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.SellerTargetItem;
import com.selnotec.main.viewData.UserViewData;

import java.util.Date;

@ViewLayoutId(value = R.layout.act_crm_all_target)
public class CRMAllTargetView extends BaseView {

    private RecyclerView targetList;
    private TextView titleView;
    private TargetAdapter allAdapter;

    /**
     * Full list keyed by each item's key, in arrival order. filterTargets puts these same item
     * objects into searchResults, so a change to one item's fields appears in both lists once each
     * adapter is notified.
     */
    private HashList<String, SellerTargetItem> allTargets;
    /**
     * Looked up by label through getOrCreate; the returned object's matches test decides whether a
     * label fits the query.
     */
    private ObjectCache2 searchFilter;
    /**
     * Index from the logged-in user's view data. It stays 0 when getUserViewData returns null. It
     * is compared with each data id to choose type 99 or 0 for items and keys.
     */
    private int currentSellerId;
    private HashList<String, SellerTargetItem> searchResults; // 搜索结果
    private TargetAdapter searchAdapter;
    /**
     * Follow id from the CRM main state. It is sent as value1 of the request and compared in
     * handleKey.
     */
    private int userId;
    /**
     * pendingRefresh is set when row info arrives mid-scroll. scrolling is true whenever the
     * list's scroll state is anything other than idle.
     */
    private boolean pendingRefresh, scrolling;

    public static CRMAllTargetView newInstance(BaseActivity activity){
        CRMAllTargetView crmAllTargetView = new CRMAllTargetView();
        crmAllTargetView.attachActivity(activity);
        return crmAllTargetView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the activity that is already attached returns early, so the base setup does
        // not run twice for it.
        if(this.activity == activity){
            return;
        }
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        targetList = (RecyclerView) rootView.findViewById(R.id.rvTargetList);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        userId = activity.getMainApp().getCrmMainState().getFollowId();
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        if(userViewData != null) {
            currentSellerId = userViewData.getIndex();
        }
        searchFilter = new ObjectCache2();
        allTargets = new HashList<>();
        allAdapter = new TargetAdapter(activity, allTargets);
        targetList.setLayoutManager(new LinearLayoutManager(activity));
        targetList.setAdapter(allAdapter);

        searchResults = new HashList<>();
        searchAdapter = new TargetAdapter(activity, searchResults);
        ((BaseActivityWithSearchToolbar)activity).setAdapter(searchAdapter);
        bindListeners();
        return rootView;
    }

    @Override
    public boolean handleKey(int viewId){
        // Matches only when viewId equals the followed user id.
        return userId == viewId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                activity.onBackClicked();
                break;
            case R.id.item_first:
                ((BaseActivityWithSearchToolbar)activity).enterSearch();
                break;
        }

        // Returns true for every menu item, including ids neither case handles.
        return true;
    }

    private void bindListeners(){
        ((BaseActivityWithSearchToolbar)activity).setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters the full list from scratch.
                filterTargets(s.toString());
            }

            @Override
            public void onSearchCleared() {
                // Passing null is handled like an empty query: the results are emptied and the
                // search adapter is refreshed.
                filterTargets(null);
            }
        });
        allAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes allTargets in display order, and a null lookup is ignored.
                SellerTargetItem targetItem = allTargets.getAt(position);
                if(targetItem == null){
                    return;
                }
                // isSelected is set to true only by the message 2 handler. Until that info
                // arrives, a tap shows the data-initialising message instead of navigating.
                if(!targetItem.isSelected()){
                    activity.showMessageRes(R.string.data_is_initing);
                    return;
                }
                // The tapped item is handed over through the CRM main state before the settings
                // screen is opened.
                activity.getMainApp().getCrmMainState().setViewData(targetItem);
                ActivitySwitcher.switchToCRMTargetSetting(activity);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same flow as the full list, but the position indexes searchResults, because this
                // adapter shows the filtered subset.
                SellerTargetItem targetItem = searchResults.getAt(position);
                if(targetItem == null){
                    return;
                }
                if(!targetItem.isSelected()){
                    activity.showMessageRes(R.string.data_is_initing);
                    return;
                }
                activity.getMainApp().getCrmMainState().setViewData(targetItem);
                ActivitySwitcher.switchToCRMTargetSetting(activity);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        targetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLogger.logFatal("crm~", "CRMAllTargetView,onScrollStateChanged, " + newState);
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if(!scrolling){
                    // When scrolling stops after a deferred row update, the whole list is redrawn
                    // once, instead of each row that changed.
                    if(pendingRefresh){
                        allAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds searchResults for a query. Example: "Ab" becomes "ab". Every item with a non-empty
     * label whose matcher accepts "ab" is appended in allTargets order under its own key. Items
     * with empty labels are skipped. A null or empty query just clears the results and returns
     * before hideResults is called.
     */
    private void filterTargets(String s){
        searchResults.clear();
        if(TextUtils.isEmpty(s)){
            searchAdapter.notifyDataSetChanged();
            return;
        }
        s = s.toLowerCase();
        String str;
        for (SellerTargetItem d : allTargets.values()) {
            str = d.getLabel();
            if(TextUtils.isEmpty(str)){
                continue;
            }
            if (searchFilter.getOrCreate(str).matches(s)) {
                searchResults.putLast(d.getKey(),d);
            }
        }
        searchAdapter.notifyDataSetChanged();
        ((BaseActivityWithSearchToolbar)activity).hideResults();
    }

    /**
     * Adds the year target of every item, so targets of 100 and 250 give 350. That total fills the
     * title format string. An empty list shows 0.
     */
    private void refreshTitle(){
        int count = 0;
        for (SellerTargetItem d : allTargets.values()) {
            count += d.getYearTarget();
        }
        String txt = String.format(activity.getStringRes(R.string.this_year_all_target_count), count);
        titleView.setText(txt);
    }

    @Override
    public void onResumeView() {
        // The request is queued only when isReusable() is true.
        if(isReusable()){
            CrmProcessMessage cpm = CrmProcessMessage.create(43);
            cpm.setValue1(userId);
            // TimeUtil.updateElapsedMillis is treated as epoch milliseconds. "%tY" yields the
            // four-digit year, which is parsed to an int and sent as value37.
            Date currentDate = new Date(TimeUtil.updateElapsedMillis());
            String date = String.format("%tY", currentDate);
            cpm.setValue37(Integer.parseInt(date));
            activity.addTask(cpm);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At this point the list may still be empty, so the title can show 0 until the sub-command
        // 43 handler recomputes it.
        refreshTitle();
    }

    // type 99 marks the current user's own entry, 0 everyone else
    private SellerTargetItem toItem(SellerTargetData data){
        return new SellerTargetItem(currentSellerId == data.getId()? 99: 0, data);
    }

    /**
     * Builds a lookup key with ChatTarget.makeHashKey, using the same 99-or-0 rule as toItem. The
     * sub-command 44 handler uses it to find a row in both lists.
     */
    private String makeTargetKey(int id){
        return ChatTarget.makeHashKey(currentSellerId == id? 99: 0, id);
    }

    @Override
    public void registerCallbacks() {
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                CrmProcessMessage cpm = CrmProcessMessage.fromBundle(data);
                switch (cpm.getSubCMD()) {
                    case 43:
                        // value12 gives the entry count. Entry i is stored under the class's
                        // simple name plus i, for example "SellerTargetData0", then
                        // "SellerTargetData1". Each entry is appended to allTargets without
                        // clearing it first.
                        int size = cpm.getValue12();
                        SellerTargetData t;
                        SellerTargetItem ts;
                        for(int i=0;i<size;i++){
                            t = (SellerTargetData) cpm.getSerializable(SellerTargetData.class.getSimpleName() + i);
                            ts = toItem(t);
                            allTargets.putLast(ts.getKey(),ts);
                        }
                        // The title total is recomputed before the full list is redrawn, so both
                        // reflect the new rows.
                        refreshTitle();
                        allAdapter.notifyDataSetChanged();
                        break;
                    case 44:
                        boolean success = cpm.isFlag5();
                        SellerTargetData targetData = (SellerTargetData) cpm.getSerializable(SellerTargetData.class.getSimpleName());
                        // Nothing changes unless flag5 is true and the payload holds a target.
                        if(!success || targetData == null){
                            break;
                        }
                        String key = makeTargetKey(targetData.getId());
                        SellerTargetItem targetItem = allTargets.get(key);
                        if(targetItem != null){
                            // Copies the month and quarter data and the year target onto the
                            // existing item. An id with no row in allTargets is ignored.
                            targetItem.setMonthTargetData(targetData.getCopyMonthTargetData());
                            targetItem.setYearTarget(targetData.getYearTarget());
                            targetItem.setQuarterTargetData(targetData.getCopyQuarterTargetData());
                            // The same item object may appear in both lists, so each adapter is
                            // notified at its own position when the key is present.
                            int position = allTargets.indexOfKey(key);
                            if(position >= 0){
                                allAdapter.notifyItemChanged(position);
                            }
                            position = searchResults.indexOfKey(key);
                            if(position >= 0){
                                searchAdapter.notifyItemChanged(position);
                            }
                        }
                        break;
                }
            }
        });
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(data);
                // Only sub-command 3 carries row info. Level gives the entry count, and for entry
                // i, getText is the key and getItemWidth is the object type.
                if (oim.getSubCMD() != 3) {
                    return;
                }
                SellerTargetItem ts;
                int itemCount = oim.getLevel();
                String key;
                int pos;
                int objectType;
                for(int i=0;i<itemCount;i++) {
                    key = oim.getText(i);
                    ts = allTargets.get(oim.getText(i));
                    if(ts != null) {
                        objectType = oim.getItemWidth(i);
                        // Only types 0 and 99, the two that toItem produces, get their text fields
                        // filled and are marked selected, which is what makes them clickable.
                        if((objectType == 0 || objectType == 99)) {
                            ts.setSubtitle(oim.getUrl(i));
                            ts.setTitle(oim.getImageUrl(i));
                            ts.setMemo(oim.getIconUrl(i));
                            ts.setCustomText(oim.getNickname(i));
                            ts.setSelected(true);
                        }

                        // A found row is redrawn immediately when the list is idle. During a
                        // scroll the redraw is only recorded in pendingRefresh.
                        pos = allTargets.indexOfKey(key);
                        if (pos >= 0) {
                            if(scrolling){
                                pendingRefresh = true;
                            }else{
                                allAdapter.notifyItemChanged(pos);
                            }
                        }
                    }
                }
            }
        });
    }
}
