/*
 * Shows the delivery list page: a load-more RecyclerView with swipe refresh, fed by a
 * DeliveryManager, plus a stage filter panel handed to the host's screen and a second adapter that
 * serves the host's search toolbar. attachActivity creates the manager and inflates, so
 * onCreateView can build both adapters on it. The manager then reports changes through two named
 * listeners, one for the full list and one for search results. onResume installs the filter panel
 * and search bindings and loads data when fewer than 20 deliveries are held, and onHide removes
 * the search bindings. Router messages under command 47 stop the refresh spinner or reload after
 * an order update.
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
import com.selnotec.main.adapter.crm.CRMShipListAdapter;
import com.selnotec.main.adapter.crm.SelectableStringAdapter;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.DeliveryListFilter;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.objmgr.crm.DeliveryManager;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

@ViewLayoutId(R.layout.crm_ship_list_view)
public class CRMDeliveryMainView extends BaseView
{
    /**
     * The host, cast once from activity; used for the filter screen, the title and the search
     * toolbar.
     */
    private BaseActivityWithScreen mainActivity;
    /**
     * Parallel lists passed together to setupScreen, holding one name, view and height per filter
     * group; only one group is built.
     */
    private List<String> stageNames;
    private List<View> stageViews;
    private List<Integer> stageHeights;

    /**
     * Kept so the click handler can move the highlight to the tapped stage.
     */
    private SelectableStringAdapter stageAdapter;
    private DeliveryManager dataManager;
    private RelativeLayout emptyStateLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView shipListView;
    /**
     * Inner adapter for the full list; shipAdapter wraps it to add the load-more footer and is the
     * one attached to the RecyclerView and notified.
     */
    private CRMShipListAdapter listAdapter;
    private LoadMoreAdapter shipAdapter;

    /**
     * Built on the same manager with true and used for search results; it is handed to the host
     * rather than shown in shipListView.
     */
    private CRMShipListAdapter searchAdapter;
    /**
     * Built in initListeners and installed or removed by setSearchMode.
     */
    private BaseActivityWithSearchToolbar.SearchTextListener searchListener;

    /** 是否正在滚动（滚动时不响应数据更新） */
    private boolean isScrolling;

    /** 是否有待刷新数据 */
    private boolean pendingRefresh;

    /**
     * Only constructs and attaches; attachActivity itself inflates the view.
     */
    public static CRMDeliveryMainView create(BaseActivity activity) {
        CRMDeliveryMainView view = new CRMDeliveryMainView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Inflates here, so create does not. The manager must exist before onCreateView, which builds
     * the adapters on it. The host must be a BaseActivityWithScreen.
     */
    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        mainActivity = (BaseActivityWithScreen) activity;

        // 初始化数据
        UserViewData user = activity.getMainApp().getUserViewData();
        // When no user view data exists, the manager is created with uid 0.
        int uid = user == null ? 0 : user.getIndex();
        dataManager = new DeliveryManager(activity.getMainApp().getCrmMainState(), uid);
        // The activity is registered with the manager here; this view's own listeners are set
        // later in initListeners.
        dataManager.registerListener(activity);    // 注册监听器

        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 父类初始化
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取视图
        emptyStateLayout = (RelativeLayout) rootView.findViewById(R.id.nullStateRl);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.slShipList);
        shipListView = (RecyclerView) rootView.findViewById(R.id.shipListRV);
        shipListView.setLayoutManager(new NpaLinearLayoutManager(activity));

        listAdapter = new CRMShipListAdapter(dataManager, false);
        shipAdapter = new LoadMoreAdapter(activity, listAdapter);
        searchAdapter = new CRMShipListAdapter(dataManager, true);
        // Only shipAdapter is attached here; searchAdapter reaches the screen through the host in
        // setSearchMode.
        shipListView.setAdapter(shipAdapter);

        // The stage filter is built once per inflation and reused on every onResume.
        initStageLists();
        initListeners();

        return rootView;
    }

    /** 初始化监听器 */
    private void initListeners() {
        // 布局显示
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // 数据更新监听
        dataManager.setListener("crm_ship_all", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean noMore) {
                // The empty-state layout follows the full count on every data change: 0 deliveries
                // shows it, and 1 or more hides it.
                emptyStateLayout.setVisibility(dataManager.getDeliveryCount() > 0
                        ? View.GONE : View.VISIBLE);
                // A full notify also covers any update deferred during scrolling, so the pending
                // flag is cleared.
                pendingRefresh = false;
                shipAdapter.notifyDataSetChanged();
                if (noMore) shipAdapter.showNoMore();
            }

            @Override
            public void onItemChanged(int startIndex, int count, String text) {
                // While the list scrolls, single-item updates are not applied; the flag makes the
                // scroll listener do one full refresh when scrolling stops.
                if (isScrolling) {
                    pendingRefresh = true;
                } else {
                    pendingRefresh = false;
                    shipAdapter.notifyItemChanged(count);
                }
            }
        });

        // 搜索监听
        dataManager.setListener("crm_ship_search", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean noMore) {
                // Search changes refresh only their own adapter; the full list and its empty state
                // are untouched.
                searchAdapter.notifyDataSetChanged();
                mainActivity.hideResults();
            }

            @Override
            public void onItemChanged(int startIndex, int count, String text) {
                searchAdapter.notifyItemChanged(count);
            }
        });

        listAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int index) {
                // Each adapter maps its index into its own list: getDelivery here, and
                // getSearchDelivery for search results.
                openDetail(dataManager.getDelivery(index));
            }

            @Override
            public void onItemLongClick(View itemView, int index) {}
        });

        searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int index) {
                openDetail(dataManager.getSearchDelivery(index));
            }

            @Override
            public void onItemLongClick(View itemView, int index) {}
        });

        // 列表下拉刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down requests a reload with true; the spinner is stopped only when
                // sub-command 34 arrives in registerCallbacks.
                dataManager.requestDeliveries(activity, true);
            }
        });

        // 加载更多监听
        shipAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (dataManager.isHasMore()) {
                    shipAdapter.showNoMore();
                } else {
                    dataManager.requestDeliveries(activity, false);
                }
            }

            @Override
            public void onRetry() {}
        });

        // 搜索监听器
        searchListener = new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query clears results instead of searching; any other text starts a
                // search on every change.
                if (TextUtils.isEmpty(s.toString())) {
                    resetSearch();
                } else {
                    dataManager.searchDeliveries(activity, s.toString());
                }
            }

            @Override
            public void onSearchCleared() {
                resetSearch();
            }
        };

        shipListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle counts as scrolling, including a fling after the
                // finger lifts.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // On reaching idle, one notifyDataSetChanged replaces all the item updates skipped
                // during the scroll.
                if (!isScrolling && pendingRefresh) {
                    pendingRefresh = false;
                    shipAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the order detail for a delivery, doing nothing unless both permission checks pass.
     */
    private void openDetail(CRMDeliveryData delivery) {
        // 验证权限
        CrmMainState mainState = activity.getMainApp().getCrmMainState();
        // Both hasPerm200 and hasPerm202 must be true; otherwise the tap is ignored without
        // feedback.
        if (!mainState.hasPerm200() || !mainState.hasPerm202()) return;

        // 查看发货单
        CRMOrderItemData order = new CRMOrderItemData(delivery.getOrderId());
        // The detail screen gets an order built only from the delivery's order id, with 3 and the
        // delivery ID as extra arguments.
        ActivitySwitcher.switchToCRMOrderDetailWithId(activity, order,
                3, delivery.getID());
    }

    /** 初始化筛选列表 */
    private void initStageLists() {
        // One filter group, titled with the all-stage string; its view and height are added by
        // buildStageFilterView.
        stageNames = new ArrayList<>(1);
        stageNames.add(activity.getStringRes(R.string.all_stage));

        stageViews = new ArrayList<>(1);
        stageHeights = new ArrayList<>(1);

        // 生成订单阶段筛选视图，并记录对应的名称和视图高度
        int height = buildStageFilterView();
        stageHeights.add(height);
    }

    /**
     * 生成订单阶段筛选视图
     * @return View 筛选视图高度（px）
     */
    private int buildStageFilterView() {
        // Options are kept in position order, and the click handler uses the position as the
        // delivery state, so 0 is all stages and 3 is shipments.
        final List<String> options = new ArrayList<>(3);
        options.add(activity.getStringRes(R.string.all_stage));
        options.add(activity.getStringRes(R.string.waiting_for_verify));
        options.add(activity.getStringRes(R.string.checking));
        options.add(activity.getStringRes(R.string.shipments));

        ListView listView = new ListView(activity);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(activity.getColorRes(R.color.white));
        listView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);
        stageAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, options);
        // Position 0, all stages, starts highlighted to match the all-stage title set in
        // initStageLists.
        stageAdapter.setSelectedPosition(0);
        listView.setAdapter(stageAdapter);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取筛选条件
                DeliveryListFilter filter = dataManager.getListFilter();

                // Title slot 0 shows the chosen option's name, so the host title follows the
                // selection.
                mainActivity.setTitleText(0, options.get(position));
                stageAdapter.setSelectedPosition(position);

                // 设置订单阶段
                filter.setDeliveryState(position);
                // The request comes after the stage is written into the filter, so the reload uses
                // the new stage.
                dataManager.requestDeliveries(activity, true);

                // 刷新界面
                mainActivity.canPrepareRefresh();
            }
        });

        // 获取视图高度（px）
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int expanded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With an unspecified height spec a ListView measures to the height of its first row, so
        // the result is multiplied by the option count below; for example, a 48 px row gives 192
        // px for four options.
        listView.measure(width, expanded);
        int listHeight = listView.getMeasuredHeight();

        // 设置列表项高度
        int totalHeight = listHeight * options.size();
        // -1 is MATCH_PARENT for the width; the height is fixed to the computed total so all four
        // options show without scrolling.
        listView.setLayoutParams(new ViewGroup.LayoutParams(-1, totalHeight));

        stageViews.add(listView);

        return totalHeight;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The filter panel is installed again on every resume, together with the search bindings
        // below.
        mainActivity.setupScreen(stageNames, stageViews, stageHeights);
        setSearchMode(false);
        // Loads more only when fewer than 20 deliveries are held: 0 on first show triggers a
        // request, and 25 does not.
        if (dataManager.getDeliveryCount() < 20) {
            dataManager.requestDeliveries(activity, false);
        }
    }

    private void resetSearch() {
        // Clears the manager's search results and refreshes the search adapter so it shows none.
        dataManager.clearSearch();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHide()
    {
        super.onHide();
        // Hiding clears the results and unbinds the search listener and adapter from the host, so
        // a hidden page no longer reacts to the toolbar.
        setSearchMode(true);
    }

    /**
     * 切换搜索模式
     * @param search 是否启动搜索模式
     */
    private void setSearchMode(boolean search) {
        // true clears the results and unbinds from the host, and false binds this view's listener
        // and adapter; onResume passes false and onHide passes true.
        if (search) {
            resetSearch();
            mainActivity.setSearchTextListener(null);
            mainActivity.setAdapter(null);
        } else {
            mainActivity.setSearchTextListener(searchListener);
            mainActivity.setAdapter(searchAdapter);
        }
    }

    @Override
    protected void registerCallbacks()
    {
        // Listens for command 47 messages decoded as CrmProcessMessage; sub-commands other than 34
        // and 51 are ignored.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg)
            {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                int cmd = pm.getSubCMD();
                switch (cmd)
                {
                    case 34:
                    {
                        // 隐藏刷新
                        if (swipeRefresh.isRefreshing()) {
                            // Ends the pull-to-refresh spinner started in onRefresh.
                            swipeRefresh.setRefreshing(false);
                        }
                        break;
                    }

                    // Sub-command 51 reloads the list with true only when isFlag5 is set and
                    // order_opt is 4; every other combination does nothing.
                    case 51:
                    {
                        // 订单更新，是否执行刷新
                        if (!pm.isFlag5()) break;

                        // 修改订单信息
                        int opt = pm.getInt("order_opt");
                        if (opt == 4) {
                            dataManager.requestDeliveries(activity, true);
                        }

                        break;
                    }
                }
            }
        });
    }
}
