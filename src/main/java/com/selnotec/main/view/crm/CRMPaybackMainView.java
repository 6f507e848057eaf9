/*
 * Shows a paged, pull-to-refresh list of paybacks with a stage filter and a toolbar search, all
 * backed by one PaybackListManager. attachActivity builds the manager and starts a fetch.
 * onCreateView then wraps a main-list adapter in a LoadMoreAdapter and keeps a second adapter for
 * search results, which onResume hands to the host activity. The manager reports changes through
 * two keyed listeners, one for the full list and one for search. While the list scrolls,
 * single-item redraws are deferred. A stage choice, pull-to-refresh and a command-router reply
 * with order_opt 4 each request the first page again.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.SelectableStringAdapter;
import com.selnotec.main.adapter.crm.PaybackMainAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.PaybackListFilter;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.objmgr.crm.PaybackListManager;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 *payback list screen
 */
@ViewLayoutId(R.layout.crm_payback_list_view)
public class CRMPaybackMainView extends BaseView
{
    /**
     * The host is kept under its BaseActivityWithScreen type, so screen, title, search and adapter
     * calls need no cast each time.
     */
    private BaseActivityWithScreen crmMainActivity;
    private RecyclerView paybackRecyclerView;

    private RelativeLayout nullStateView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds both the payback list and the search results; every adapter and listener reads it, so
     * it must exist before onCreateView runs.
     */
    private PaybackListManager paybackManager;

    public static CRMPaybackMainView newInstance(BaseActivity activity)
    {
        CRMPaybackMainView view = new CRMPaybackMainView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The host must be a BaseActivityWithScreen (CRMMainActivity or a CRM list screen); any other activity fails this cast.
        this.crmMainActivity = (BaseActivityWithScreen) activity;

        CrmMainState crmMainState = activity.getMainApp().getCrmMainState();
        UserViewData userViewData = activity.getMainApp().getUserViewData();

        // With no user view data, the manager is built for user index 0.
        final int userIndex = userViewData == null ? 0 : userViewData.getIndex();
        paybackManager = new PaybackListManager(crmMainState, userIndex);

        // The fetch starts before the view is inflated, and paybackManager is already assigned
        // because onCreateView builds both adapters from it.
        paybackManager.fetchPaybackList(activity);
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        nullStateView = (RelativeLayout) rootView.findViewById(R.id.nullStateRl);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.slPaybackList);

        paybackRecyclerView = (RecyclerView) rootView.findViewById(R.id.paybackListRV);

        NpaLinearLayoutManager linearLayoutManager = new NpaLinearLayoutManager(activity);
        paybackRecyclerView.setLayoutManager(linearLayoutManager);

        // Both adapters share the manager: the one built with false backs the main list and the
        // one with true backs search; their click handlers read getPayback and getSearchPayback
        // respectively.
        paybackAdapter = new PaybackMainAdapter(paybackManager, false);
        // Only the wrapper is set on the RecyclerView, so every main-list notification goes
        // through loadMoreAdapter.
        loadMoreAdapter = new LoadMoreAdapter(activity, paybackAdapter);
        searchPaybackAdapter = new PaybackMainAdapter(paybackManager, true);

        paybackRecyclerView.setAdapter(loadMoreAdapter);

        // Listeners attach to the adapters just created, so this call must follow their
        // construction; initData then builds the stage filter that onResume passes to the host.
        initListeners();
        initData();

        return rootView;
    }

    private void initListeners()
    {
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // In the full-list listener, onDataChanged shows the empty-state view when the manager
        // holds no paybacks and clears any deferred refresh, because a full redraw already covers
        // it.
        paybackManager.setListener("crm_payback_all", new ConfirmDialogs.DataChangeListener()
        {
            @Override
            public void onDataChanged(boolean loadedAll)
            {
                nullStateView.setVisibility(paybackManager.getPaybackCount() > 0 ? View.GONE : View.VISIBLE);
                pendingRefresh = false;
                loadMoreAdapter.notifyDataSetChanged();
                // When the manager reports that everything is loaded, the footer switches to its
                // no-more state.
                if (loadedAll)
                {
                    loadMoreAdapter.showNoMore();
                }
            }

            @Override
            public void onItemChanged(int event, int changed, String s)
            {
                // while the list scrolls, the refresh is deferred until it stops
                if (isScrolling)
                {
                    pendingRefresh = true;
                }
                else
                {
                    pendingRefresh = false;
                    // Only the row at position changed is redrawn; event and s are not used.
                    loadMoreAdapter.notifyItemChanged(changed);
                }
            }
        });

        // Search results redraw through the adapter handed to the host in setListenersDetached,
        // and hideResults is called on the host once new search data arrives.
        paybackManager.setListener("crm_payback_search", new ConfirmDialogs.DataChangeListener()
        {
            @Override
            public void onDataChanged(boolean loadedAll)
            {
                searchPaybackAdapter.notifyDataSetChanged();
                crmMainActivity.hideResults();
            }

            @Override
            public void onItemChanged(int event, int changed, String s)
            {
                searchPaybackAdapter.notifyItemChanged(changed);
            }
        });

        // A tap on the main list opens the order detail for the payback at that position; a long
        // press does nothing.
        paybackAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                CRMPaybackData paybackData = paybackManager.getPayback(position);
                openPaybackDetail(paybackData);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });

        // Search taps resolve the position against the search results instead of the full list.
        searchPaybackAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                CRMPaybackData paybackData = paybackManager.getSearchPayback(position);
                openPaybackDetail(paybackData);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh asks for the first page again (true); the spinner is stopped by
                // sub-command 16 in registerCallbacks.
                paybackManager.requestPaybackPage(activity, true);
            }
        });
        // onRetry is empty, so the footer does not re-request a page.
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
        {
            @Override
            public void onRetry()
            {
            }

            @Override
            public void onLoadMore()
            {
                if (paybackManager.hasMore())
                {
                    loadMoreAdapter.showNoMore();
                }
                else
                {
                    paybackManager.requestPaybackPage(activity, false);
                }
            }
        });

        // The listener is stored, not installed; setListenersDetached attaches it to the host only
        // while this view is showing.
        searchListener = new BaseActivityWithSearchToolbar.SearchTextListener()
        {
            @Override
            public void onSearchTextChanged(CharSequence string, int arg2, int arg3, int arg4)
            {
                // An empty query clears the search results instead of sending a search with no
                // text.
                if(TextUtils.isEmpty(string.toString()))
                {
                    CRMPaybackMainView.this.resetSearch();
                }
                else
                {
                    paybackManager.searchPaybacks(activity, string.toString());
                }
            }

            @Override
            public void onSearchCleared()
            {
                CRMPaybackMainView.this.resetSearch();
            }
        };

        // isScrolling is true for any non-idle state, dragging or settling. When scrolling stops
        // with a deferred item change pending, the whole list is redrawn once, because several
        // items may have changed in the meantime.
        paybackRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (!isScrolling && pendingRefresh)
                {
                    pendingRefresh = false;
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the order detail only when hasPerm203 and hasPerm200 are both true; otherwise the tap
     * is ignored. The order is built from the payback's order id, and the literal 4 and the
     * payback id are passed to the switcher.
     */
    private void openPaybackDetail(CRMPaybackData paybackData)
    {
        CrmMainState crmMainState = activity.getMainApp().getCrmMainState();
        if (crmMainState.hasPerm203() && crmMainState.hasPerm200())
        {
            CRMOrderItemData orderItemData = new CRMOrderItemData(paybackData.getOrderId());
            ActivitySwitcher.switchToCRMOrderDetailWithId(activity, orderItemData, 4, paybackData.getID());
        }
    }

    /**
     * stageNames, stageViews and stageHeights are parallel lists with one entry each, index 0
     * being the stage filter. setupScreen receives all three together, so their sizes must stay
     * equal.
     */
    private void initData()
    {
        stageNames = new ArrayList<>(1);
        stageNames.add(activity.getStringRes(R.string.all_stage));

        stageViews = new ArrayList<>(1);
        stageHeights = new ArrayList<>(1);
        final int height = createStageFilter();
        stageHeights.add(height);
    }

    private int createStageFilter()
    {
        // Option order matters: the clicked position is written straight into the filter as its
        // state, so the first option, all stages, is state 0 and the last is state 3.
        final List<String> states = new ArrayList<>(3);
        states.add(activity.getStringRes(R.string.all_stage));
        states.add(activity.getStringRes(R.string.waiting_for_verify));
        states.add(activity.getStringRes(R.string.checking));
        states.add(activity.getStringRes(R.string.had_payback));

        ListView listView = new ListView(activity);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(activity.getColorRes(R.color.white));
        listView.setPadding(ScreenInfo.dpToPx(16.0F, activity), 0, 0, 0);

        stageAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, states);
        // Position 0, all stages, starts highlighted.
        stageAdapter.setSelectedPosition(0);
        listView.setAdapter(stageAdapter);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A stage pick updates title slot 0, the highlighted row and the filter state. It
                // then requests the first page with the new state and calls canPrepareRefresh on
                // the host.
                PaybackListFilter productListFilter = paybackManager.getListFilter();
                crmMainActivity.setTitleText(0, states.get(position));
                stageAdapter.setSelectedPosition(position);
                productListFilter.setState(position);
                paybackManager.requestPaybackPage(activity, true);
                crmMainActivity.canPrepareRefresh();
            }
        });

        // The list is measured without constraints and the measured height is multiplied by the
        // four options. For example, 48 px gives 4 × 48 = 192 px, which is both the layout height
        // and the value returned for stageHeights.
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = listView.getMeasuredHeight() * states.size();
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        stageViews.add(listView);
        return height;
    }

    private PaybackMainAdapter paybackAdapter;
    private PaybackMainAdapter searchPaybackAdapter;

    private LoadMoreAdapter loadMoreAdapter;

    private SelectableStringAdapter stageAdapter;

    private BaseActivityWithSearchToolbar.SearchTextListener searchListener;

    private List<View> stageViews;
    private List<Integer> stageHeights;
    private List<String> stageNames;

    /**
     * True while the RecyclerView is dragging or settling; the full-list item listener reads it to
     * decide whether to defer.
     */
    private boolean isScrolling;
    /**
     * Set when an item change arrives mid-scroll; any full redraw clears it.
     */
    private boolean pendingRefresh;

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reinstalls this view's stage filter and search hooks on the shared host
        // activity.
        crmMainActivity.setupScreen(stageNames, stageViews, stageHeights);
        setListenersDetached(false);
        // A page is requested without refresh whenever fewer than 20 paybacks are held; with none
        // loaded yet, 0 < 20 triggers the request.
        if(paybackManager.getPaybackCount() < 20)
        {
            paybackManager.requestPaybackPage(activity, false);
        }
    }

    /**
     * Clears the manager's search results and redraws the search adapter; used for an empty query,
     * a cleared search and when the view is hidden.
     */
    private void resetSearch()
    {
        paybackManager.clearSearch();
        searchPaybackAdapter.notifyDataSetChanged();

    }

    @Override
    public void onHide()
    {
        super.onHide();
        setListenersDetached(true);
    }

    /**
     * The host's search listener and result adapter are shared, so hiding clears the search and
     * removes both, and resuming installs this view's pair again.
     */
    private void setListenersDetached(boolean detached)
    {
        if(detached)
        {
            resetSearch();
            crmMainActivity.setSearchTextListener((BaseActivityWithSearchToolbar.SearchTextListener) null);
            crmMainActivity.setAdapter((RecyclerView.Adapter) null);
        }
        else
        {
            crmMainActivity.setSearchTextListener(searchListener);
            crmMainActivity.setAdapter(searchPaybackAdapter);
        }
    }

    @Override
    protected void registerCallbacks()
    {
        // Handler 47 carries CRM replies. Sub-command 51 is ignored unless flag5 is set, and it
        // triggers a refresh only when order_opt equals 4.
        registerHandler(47, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD())
                {
                    case 51:
                        if (!pm.isFlag5())
                        {
                            return;
                        }
                        int orderOpt = pm.getInt("order_opt");
                        if (orderOpt == 4)
                        {
                            paybackManager.requestPaybackPage(activity, true);
                        }
                        break;
                    // Sub-command 16 stops the pull-to-refresh spinner if it is running.
                    case 16:
                        if(refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                }

            }
        });
    }

}
