/*
 * Shows the CRM order list with pull-to-refresh, paging, a text search and two dropdown panels,
 * one for time and one for stage, all driven by asynchronous CrmProcessMessage tasks. onCreateView
 * creates the RecyclerView adapters and the two filters, sends the first list request, and then
 * builds the panel views, whose click handlers edit orderFilter. onResume hands those panels and
 * their labels to the host activity. Requests go out through loadOrders and openSearchPage, and
 * replies arrive on the handler registered for command 47, which fills orderCache or searchCache
 * and notifies the adapters that wrap them. When a panel is dismissed with a changed filter the
 * list is reloaded, and onHide and onResumeView detach and reattach the search toolbar hooks.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.OrderListAdapter;
import com.selnotec.main.adapter.crm.SelectableStringAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.filter.OrderListFilter;
import com.selnotec.main.filter.OrderSearchListFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CRMOrderMainView extends BaseView
{
	/**
	 * Same object as the inherited activity, kept as BaseActivityWithScreen so that the panel,
	 * title and agreement-dialog calls need no cast.
	 */
	private BaseActivityWithScreen crmActivity;

	/**
	 * Passed to showAgreementDialog in onResume; its onDismiss reloads the list only when
	 * orderFilter reports a change.
	 */
	private BaseActivityWithScreen.DismissListener screenCallback;
	/**
	 * Installed on the host toolbar by setSearchActive(false) and removed again when the view is
	 * hidden.
	 */
	private BaseActivityWithSearchToolbar.SearchTextListener searchListener;

	private RelativeLayout nullStateLayout = null;
	private SwipeRefreshLayout refreshLayout = null;
	private RecyclerView listView = null;
	private ExpandMenuLayout filterMenu = null;

	/**
	 * Adapter over orderCache. It is not set on the RecyclerView directly but is wrapped by
	 * orderAdapter.
	 */
	private OrderListAdapter primaryAdapter = null;
	private OrderListAdapter searchAdapter = null;
	/**
	 * Wraps primaryAdapter and adds the load-more footer; each change to orderCache is followed by
	 * notifying this wrapper, not primaryAdapter.
	 */
	private LoadMoreAdapter orderAdapter;

	/**
	 * Main list data keyed by order business ID in arrival order; a list position indexes into it
	 * through getAt.
	 */
	private HashList<Integer, CRMOrderItemData> orderCache;
	/**
	 * Shared with filterMenu through setSelectedIds, so the menu's selections are stored here.
	 */
	private HashList<Integer, LinkedList<Integer>> filterSelections = null;
	/**
	 * Search results keyed by business ID; replaced as a whole on each successful search reply and
	 * emptied by resetSearch.
	 */
	private HashList<Integer, CRMOrderItemData> searchCache = null;

	/**
	 * A single filter object that is changed by the panels, the paging cursor and the reply
	 * handler, and sent again with every list request.
	 */
	private OrderListFilter orderFilter = null;
	/**
	 * Search request state; its search string is set from the toolbar text and cleared by
	 * resetSearch.
	 */
	private OrderSearchListFilter searchFilter = null;

	/**
	 * Highlight adapters for the panel columns; setSelectedPosition(-1) is used to show no
	 * selection.
	 */
	private SelectableStringAdapter yearAdapter;
	private SelectableStringAdapter quarterAdapter;
	private SelectableStringAdapter monthAdapter;
	private SelectableStringAdapter stageAdapter;

	/**
	 * Backing lists for the three time columns; they are changed in place and the matching adapter
	 * is notified afterwards.
	 */
	private List<String> yearNames;
	private List<String> quarterNames;
	private List<String> monthNames;

	/**
	 * screenViews and screenHeights run in parallel: index 0 is the time panel and index 1 the
	 * stage panel, matching the two entries of selectedLabels.
	 */
	private List<View> screenViews;
	private List<Integer> screenHeights;
	private List<String> selectedLabels;

	/**
	 * Attaches the activity right away, which also inflates the view.
	 */
	public static CRMOrderMainView create(BaseActivity activity)
	{
		CRMOrderMainView view = new CRMOrderMainView();
		view.attachActivity(activity);
		return view;
	}

	public CRMOrderMainView()
	{
		super();
		setLayoutRes(R.layout.crm_order_list_view);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Relies on onCreateView having built the three lists; the dismiss callback is passed each
		// time so the filter check runs after the panel closes.
		this.crmActivity.setupScreen(selectedLabels, screenViews, screenHeights);
		this.crmActivity.showAgreementDialog(screenCallback);
	}

	/**
	 * A repeated attach of the same activity returns early so the view is not inflated twice; a
	 * different activity is stored, and inflateView runs after the base class has recorded it.
	 */
	@Override
	public void attachActivity(BaseActivity activity)
	{
		if(this.activity == activity)
		{
			return;
		}
		// This cast requires the host to be a BaseActivityWithScreen.
		this.crmActivity = (BaseActivityWithScreen) activity;
		super.attachActivity(activity);
		
		inflateView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		this.nullStateLayout = (RelativeLayout)this.rootView.findViewById(R.id.nullStateRl);
		this.refreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(R.id.slBusinessList);
		this.listView = (RecyclerView) this.rootView.findViewById(R.id.pullListRV);

		// initList must run before initListeners, because the listeners are set on the adapters it
		// creates, and before initScreenLists, whose click handlers write to the orderFilter it
		// creates.
		initList();
		initListeners();
		initScreenLists();

		return this.rootView;
	}

	/**
	 * Both labels start at their "all" strings, and each panel's view and height are recorded in
	 * the same order.
	 */
	private void initScreenLists()
	{
		this.selectedLabels = new ArrayList<>(2);
		this.selectedLabels.add(this.activity.getStringRes(R.string.all_time));
		this.selectedLabels.add(this.activity.getStringRes(R.string.all_stage));

		this.screenViews = new ArrayList<View>(2);
		this.screenHeights = new ArrayList<Integer>(2);
		// The time panel is built first so that it lands at index 0, next to the time label at
		// index 0 of selectedLabels.
		int height = buildTimeScreen(this.screenViews);
		this.screenHeights.add(height);

		height = buildStageScreen(this.screenViews);
		this.screenHeights.add(height);
	}

	/**
	 * Builds the stage panel: a ten-entry ListView whose clicks set orderFilter's switch and state
	 * values and the title of the second panel, then returns the panel height.
	 */
	private int buildStageScreen(List<View> views)
	{
		final List<String> stages = new ArrayList<String>(7);
		stages.add(this.activity.getStringRes(R.string.all_stage));
		stages.add(this.activity.getStringRes(R.string.waiting_for_verify));
		stages.add(this.activity.getStringRes(R.string.checking));
		stages.add(this.activity.getStringRes(R.string.already_signed));
		stages.add(this.activity.getStringRes(R.string.waiting_ship));
		stages.add(this.activity.getStringRes(R.string.shipments));
		stages.add(this.activity.getStringRes(R.string.in_payment));
		stages.add(this.activity.getStringRes(R.string.remind_finished));
		stages.add(this.activity.getStringRes(R.string.already_close));
		stages.add(this.activity.getStringRes(R.string.no_belong));

		final ListView listView = new ListView(this.activity);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(this.activity.getColorRes(R.color.white));
		listView.setPadding(ScreenInfo.dpToPx(16, this.activity),0,0,0);
		this.stageAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, stages);

		listView.setAdapter(this.stageAdapter);
		listView.setDivider(null);
		this.stageAdapter.setSelectedPosition(0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				stageAdapter.setSelectedPosition(position);
				stageAdapter.notifyDataSetChanged();
				selectedLabels.set(1,stages.get(position));
				// Position 8 maps to state 0 with switch 2. Positions 0 to 7 use their own index
				// as the state, with switch 0 only for the first "all" entry. The last entry,
				// position 9, maps to state 8 with switch 1. For example, position 3 gives switch
				// 1 and state 3.
				if(position == 8)
				{
					orderFilter.setState(0);
					orderFilter.setSwitch(2);
				}
				else if(position < 8)
				{
					if(position == 0)
					{
						orderFilter.setSwitch(0);
					}
					else
					{
						orderFilter.setSwitch(1);
					}

					orderFilter.setState(position);
				}
				else
				{
					orderFilter.setSwitch(1);
					orderFilter.setState(8);
				}
				// The filter is only edited here; the list is reloaded by screenCallback when the
				// panel is dismissed.
				crmActivity.updateTitle(1, stages.get(position));
			}
		});
		// The measured height is multiplied by the entry count, so with ten stages the panel is
		// ten times that measurement; the same value is returned and stored as the panel height.
		listView.measure(View.MeasureSpec.makeMeasureSpec(0,0), View.MeasureSpec.makeMeasureSpec(0,0));
		int height = listView.getMeasuredHeight() * stages.size();
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
		views.add(listView);

		return height;
	}

	/**
	 * Builds the time panel as three side-by-side columns of years, quarters and months. Picking a
	 * year reveals the quarters, picking a quarter fills and reveals the months, and each level
	 * clears the levels below it in orderFilter.
	 */
	private int buildTimeScreen(List<View> views)
	{
		this.yearNames = new ArrayList<>();
		this.monthNames = new ArrayList<String>();

		final ListView monthList = new ListView(this.activity);
		final ListView quarterList = new ListView(this.activity);

		final ListView yearList = new ListView(this.activity);

		// The current year comes from TimeUtil's seconds, converted to milliseconds and formatted
		// with %tY, then parsed back to an int.
		String msString = String.format("%tY", new Date(TimeUtil.getElapsedSeconds() * 1000L));
		int currentYear = Integer.parseInt(msString);
		this.yearNames.add(this.activity.getString(R.string.all_time));
		// Entry 0 is the "all time" option, followed by twenty years counting down from the
		// current one, so the list starts with 21 entries.
		for(int i = 0; i < 20; i++)
		{
			this.yearNames.add(String.valueOf(currentYear - i));
		}

		this.quarterNames = new ArrayList<String>(4);
		this.quarterNames.add(this.activity.getStringRes(R.string.first_quarter));
		this.quarterNames.add(this.activity.getStringRes(R.string.second_quarter));
		this.quarterNames.add(this.activity.getStringRes(R.string.third_quarter));
		this.quarterNames.add(this.activity.getStringRes(R.string.fourth_quarter));

		LinearLayout linearLayout = new LinearLayout(this.activity);
		linearLayout.setBackgroundColor(this.activity.getColorRes(R.color.white));

		quarterList.setVerticalScrollBarEnabled(false);
		quarterList.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
		quarterList.setPadding(ScreenInfo.dpToPx(16, activity),0,0,0);
		this.quarterAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, this.quarterNames);

		quarterList.setAdapter(this.quarterAdapter);
		quarterList.setDivider(null);

		quarterList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The title is built from the filter's year and reads year/quarter; the quarter
				// column is only visible after a year has been picked, so the year is set by then.
				String text = String.valueOf(orderFilter.getYear()) + "/" + quarterNames.get(position);
				crmActivity.setTitleText(0, text);
				selectedLabels.set(0, text);

				// Quarters are stored as 1 to 4, and 0 means no quarter.
				orderFilter.setQuarter(position + 1);

				monthList.setVisibility(View.VISIBLE);
				quarterAdapter.setSelectedPosition(position);
				quarterAdapter.notifyDataSetChanged();

				monthNames.clear();
				// Quarter position p yields months 3p+1 to 3p+3; for example, position 1, the
				// second quarter, gives months 4, 5 and 6.
				for(int i = 0; i < 3; i++)
				{
					monthNames.add((position * 3 + 1 + i) + "月");
				}
				// Clears any month highlight and the month filter, because months from the
				// previous quarter no longer apply.
				monthAdapter.setSelectedPosition(-1);
				monthAdapter.notifyDataSetChanged();
				orderFilter.setMonth(0);
			}
		});
		quarterList.measure(View.MeasureSpec.makeMeasureSpec(0,0), View.MeasureSpec.makeMeasureSpec(0,0));
		// All three columns share one height, four times the measured quarter list, and the
		// container is sized to it.
		int height = quarterList.getMeasuredHeight() * 4;
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));

		quarterList.setVisibility(View.INVISIBLE);
		yearList.setVerticalScrollBarEnabled(false);
		yearList.setLayoutParams(new LinearLayout.LayoutParams(0,height,1.0f));
		yearList.setPadding(ScreenInfo.dpToPx(16, activity),0,0,0);
		this.yearAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, this.yearNames);
		// The "all time" entry starts selected, matching a filter with no year.
		this.yearAdapter.setSelectedPosition(0);
		this.yearAdapter.setListener(new SelectableStringAdapter.PositionListener()
		{
			@Override
			public void onItemShown(int position)
			{
				// load more years once the list is scrolled past its middle
				if(position * 2 <= yearNames.size())
				{
					return;
				}
				// Extends the list by as many years as are already listed, continuing down from
				// the last one. With 21 entries and current year Y, showing position 11 gives 22 >
				// 21, so size is 20 and the years Y-20 to Y-39 are appended, making 41 entries;
				// the next extension starts once position 21 is shown.
				int size = yearNames.size() - 1;
				int year = Integer.parseInt(yearNames.get(1));
				for(int i = 0; i < size; i ++)
				{
					yearNames.add(String.valueOf(year - size - i));
				}
				yearAdapter.notifyDataSetChanged();
			}
		});

		yearList.setAdapter(this.yearAdapter);
		yearList.setDivider(null);

		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				crmActivity.setTitleText(0, yearNames.get(position));
				selectedLabels.set(0, yearNames.get(position));
				yearAdapter.setSelectedPosition(position);
				// Position 0 is "all time": year, quarter and month are cleared and both
				// sub-columns are hidden.
				if(position == 0)
				{
					orderFilter.setYear(0);
					orderFilter.setQuarter(0);
					orderFilter.setMonth(0);

					yearAdapter.notifyDataSetChanged();
					quarterList.setVisibility(View.INVISIBLE);
					monthList.setVisibility(View.INVISIBLE);

					return;
				}
				orderFilter.setYear(Integer.parseInt(yearNames.get(position)));
				yearAdapter.notifyDataSetChanged();

				quarterList.setVisibility(View.VISIBLE);
				// A new year leaves no quarter highlighted and resets quarter and month, so a
				// quarter chosen earlier never carries over to another year.
				quarterAdapter.setSelectedPosition(-1);
				quarterAdapter.notifyDataSetChanged();
				monthList.setVisibility(View.INVISIBLE);

				orderFilter.setQuarter(0);
				orderFilter.setMonth(0);
			}
		});

		monthList.setVerticalScrollBarEnabled(false);
		monthList.setLayoutParams(new LinearLayout.LayoutParams(0,height,1.0f));
		monthList.setPadding(ScreenInfo.dpToPx(16, activity),0,0,0);
		this.monthAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, this.monthNames);
		monthList.setAdapter(this.monthAdapter);
		monthList.setDivider(null);

		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads the quarter back from the filter, so it must be 1 to 4 here; the month
				// column is only shown after a quarter click has set it.
				String text = String.valueOf(orderFilter.getYear()) + "/" + quarterNames.get(orderFilter.getQuarter() - 1) +
						"/" + monthNames.get(position);
				crmActivity.setTitleText(0, text);
				selectedLabels.set(0, text);

				// strip the trailing "月" to get the month number
				String monthName = monthNames.get(position);
				// For example "11月" becomes 11, which goes straight into the filter as the month
				// number.
				int monthIndex = Integer.parseInt(monthName.substring(0, monthName.length() - 1));
				orderFilter.setMonth(monthIndex);

				monthAdapter.setSelectedPosition(position);
				monthAdapter.notifyDataSetChanged();
			}
		});

		// The month column starts hidden, like the quarter column, until a selection above it
		// reveals it.
		monthList.setVisibility(View.INVISIBLE);
		linearLayout.addView(yearList);
		linearLayout.addView(quarterList);
		linearLayout.addView(monthList);

		views.add(linearLayout);

		return height;
	}

	/**
	 * Creates the caches, adapters and filters, sends the first list request and builds the filter
	 * menu.
	 */
	private void initList()
	{
		orderCache = new HashList<>();
		searchCache = new HashList<>();

		this.listView.setItemAnimator(null);
		this.listView.setHasFixedSize(true);
		this.listView.getRecycledViewPool().setMaxRecycledViews(1,20);
		this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		
		NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(this.activity);
		this.listView.setLayoutManager(layoutManager);
		this.primaryAdapter = new OrderListAdapter(this.activity, this.orderCache);
		this.orderAdapter = new LoadMoreAdapter(this.activity, this.primaryAdapter);
		this.listView.setAdapter(this.orderAdapter);
		// The search adapter is not set on this RecyclerView; setSearchActive hands it to the host
		// activity.
		this.searchAdapter = new OrderListAdapter(this.activity, this.searchCache);

		// 搜索
		this.searchFilter = new OrderSearchListFilter();
		// Both filters take the privilege flag and enterprise ID from the CRM main state at the
		// moment they are created.
		this.searchFilter.setPrivFlag(MainApp.getInstance().getCrmMainState().refreshPrivFlag(this.activity));
		this.searchFilter.setEnterpriseId(this.activity.getMainApp().getCrmMainState().getFollowId());

		// 订单筛选
		this.orderFilter = createFilter();
		// The first load is a refresh request with no paging cursor set.
		loadOrders(this.orderFilter, true);

		this.filterSelections = new HashList<>();

		// With privilege flag 1 the menu gets an extra group with ID 0 built from
		// buildOrderFilterOptions; otherwise only the sale-state and order-state groups, IDs 1 and
		// 4, are offered.
		if(this.activity.getMainApp().getCrmMainState().getPrivFlag() == 1)
		{
			this.filterMenu = new ExpandMenuLayout.Builder()
					.setTitleTextSize(12)
					.setTextSize(14)
					.setBottomMargin(R.dimen.crm_business_filter_margin_dp)
					.setHorizontalSpacing(R.dimen.crm_business_filter_item_height_dp)
					.setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
					.addItem(0, 3, this.activity.getStringRes(R.string.order_filter), buildOrderFilterOptions())
					.addItem(1, 3, this.activity.getStringRes(R.string.sale_state), buildSaleStateOptions())
					.addItem(4, 3, this.activity.getStringRes(R.string.order_state), buildOrderStateOptions())
					.setSelectedIds(this.filterSelections)
					.build(this.activity);
		}
		else
		{
			this.filterMenu = new ExpandMenuLayout.Builder()
					.setTitleTextSize(12)
					.setTextSize(14)
					.setBottomMargin(R.dimen.crm_business_filter_margin_dp)
					.setHorizontalSpacing(R.dimen.crm_business_filter_item_height_dp)
					.setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
					.addItem(1, 3, this.activity.getStringRes(R.string.sale_state), buildSaleStateOptions())
					.addItem(4, 3, this.activity.getStringRes(R.string.order_state), buildOrderStateOptions())
					.setSelectedIds(this.filterSelections)
					.build(this.activity);
		}
	}

	private OrderListFilter createFilter()
	{
		OrderListFilter filter = new OrderListFilter();
		filter.setPrivFlag(MainApp.getInstance().getCrmMainState().refreshPrivFlag(this.activity));
		filter.setEnterpriseId(this.activity.getMainApp().getCrmMainState().getFollowId());
		return filter;
	}

	/**
	 * Sends list command 6 carrying the filter and whether the reply should replace the list.
	 * Nothing is sent, and no message is shown, when the filter is null or the network is not
	 * ready.
	 */
	private void loadOrders(OrderListFilter orderListFilter, boolean isRefresh)
	{
		if(orderListFilter == null)
		{
			return;
		}
		if(this.activity.isNetworkReady() == true)
		{
			CrmProcessMessage orderRequest = CrmProcessMessage.create(6);
			orderRequest.setOrderListFilter(orderListFilter);
			// isRefresh travels as flag28; the reply handler for subcommand 6 clears orderCache
			// when flag28 is set.
			orderRequest.setFlag28(isRefresh);
			this.activity.addTask(orderRequest);
		}
	}

	/**
	 * The keys are the option IDs handed to the menu; display order follows insertion through
	 * putLast.
	 */
	private HashList<Integer, String> buildOrderFilterOptions()
	{
		HashList<Integer, String> options = new HashList<Integer, String>();
		options.putLast(Integer.valueOf(1), this.activity.getStringRes(R.string.my_order));
		options.putLast(Integer.valueOf(2), this.activity.getStringRes(R.string.pending_order));
		return options;
	}

	private HashList<Integer, String> buildSaleStateOptions()
	{
		HashList<Integer, String> options = new HashList<Integer, String>();
		options.putLast(Integer.valueOf(1), this.activity.getStringRes(R.string.following));
		options.putLast(Integer.valueOf(3), this.activity.getStringRes(R.string.already_signed));
		options.putLast(Integer.valueOf(4), this.activity.getStringRes(R.string.in_delivery));
		options.putLast(Integer.valueOf(5), this.activity.getStringRes(R.string.shipments));
		options.putLast(Integer.valueOf(6), this.activity.getStringRes(R.string.in_payment));
		options.putLast(Integer.valueOf(7), this.activity.getStringRes(R.string.finished));
		return options;
	}

	private HashList<Integer, String> buildOrderStateOptions()
	{
		HashList<Integer, String> options = new HashList<Integer, String>();
		options.putLast(Integer.valueOf(1), this.activity.getStringRes(R.string.regular));
		options.putLast(Integer.valueOf(2), this.activity.getStringRes(R.string.already_close));
		return options;
	}

	private void initListeners()
	{
		// Dismissing the panel sends a reload only when orderFilter reports a change; the change
		// mark is cleared first, so a later dismiss without edits sends nothing.
		this.screenCallback = new BaseActivityWithScreen.DismissListener()
		{
			@Override
			public void onDismiss()
			{
				if(orderFilter.isChange())
				{
					orderFilter.setChange(false);
					orderFilter.reset();
					loadOrders(orderFilter, true);
				}
			}
		};
		this.primaryAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Rows open the detail screen only when the privilege flag is 1; otherwise a click
				// does nothing. The adapter position indexes orderCache directly.
				if(activity.getMainApp().getCrmMainState().getPrivFlag() == 1)
				{
					CRMOrderItemData orderItemData = orderCache.getAt(position);
					ActivitySwitcher.switchToCRMOrderDetail(activity, orderItemData, 0);
				}
			}

			@Override
			public void onItemLongClick(View view, int position)
			{

			}
		});

		this.searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Same rule as the main list, but the order is read from searchCache.
				if(activity.getMainApp().getCrmMainState().getPrivFlag() == 1)
				{
					CRMOrderItemData orderItemData = searchCache.getAt(position);
					ActivitySwitcher.switchToCRMOrderDetail(activity, orderItemData, 0);
				}
			}

			@Override
			public void onItemLongClick(View view, int position)
			{

			}
		});

		this.orderAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{
			@Override
			public void onRetry()
			{
			}

			@Override
			public void onLoadMore()
			{
				AppLogger.logInfo("mirror_zh", "CRMOrderMainView:onLoadMore:280:");
				// The footer is switched to its no-more state before any request; with fewer than
				// ten cached orders no next page is requested.
				orderAdapter.showNoMore();
				if(orderCache.size() < 10)
				{
					return;
				}
				CRMOrderItemData orderItemData = orderCache.getLastValue();
				if(orderItemData == null)
				{
					return;
				}
				// The last cached order's business ID and update time form the paging cursor. For
				// example, with 25 orders cached the 25th supplies both values, and the request
				// goes out with isRefresh false so its reply is appended.
				orderFilter.setLastOrderId(orderItemData.getBusinessID());
				orderFilter.setLastUpdateTime(orderItemData.getUpdateTime());

				loadOrders(orderFilter, false);
			}
		});


		this.searchListener = new BaseActivityWithSearchToolbar.SearchTextListener()
		{
			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count)
			{
				// Empty text clears the results instead of searching; each non-empty change sends
				// a new command 52 request with the full text.
				if(TextUtils.isEmpty(s.toString()) == true)
				{
					resetSearch();
				}
				else
				{
					searchFilter.setSearchStr(s.toString());
					openSearchPage();
				}
			}

			@Override
			public void onSearchCleared()
			{
				resetSearch();
			}
		};

		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				reloadOrders();
			}
		});

	}

	/**
	 * Zeroing the cursor makes the request start from the top, and isRefresh true makes the reply
	 * replace the list.
	 */
	private void reloadOrders()
	{
		this.orderFilter.setLastOrderId(0);
		this.orderFilter.setLastUpdateTime(0);
		loadOrders(this.orderFilter, true);
	}

	/**
	 * Passes the search filter as a serializable extra keyed by its class's simple name; the reply
	 * arrives as subcommand 52.
	 */
	private void openSearchPage()
	{
		CrmProcessMessage searchRequest = CrmProcessMessage.create(52);
		searchRequest.setSerializable(OrderSearchListFilter.class.getSimpleName(), this.searchFilter);
		this.activity.addTask(searchRequest);
	}

    @Override
    public void onHide()
    {
        super.onHide();

        // Null detaches the dismiss callback, so closing a panel while the view is hidden triggers
        // no reload.
        this.crmActivity.showAgreementDialog((BaseActivityWithScreen.DismissListener) null);
        setSearchActive(true);
    }

    @Override
    public void onResumeView()
	{
		super.onResumeView();

		setSearchActive(false);
	}

    /**
     * true clears the results and detaches the toolbar search; false installs this view's search
     * listener and searchAdapter on the host.
     */
    private void setSearchActive(boolean reset)
    {
        BaseActivityWithScreen screenActivity = (BaseActivityWithScreen)this.activity;
        if(reset)
        {
            resetSearch();
            screenActivity.setSearchTextListener((BaseActivityWithSearchToolbar.SearchTextListener) null);
            screenActivity.setAdapter(null);
        }
        else
        {
            screenActivity.setSearchTextListener(this.searchListener);
            screenActivity.setAdapter(searchAdapter);
        }
    }

	private void resetSearch()
	{
		this.searchFilter.reset();
		this.searchCache.clear();
		this.searchAdapter.notifyDataSetChanged();
	}

	@Override
	protected void registerCallbacks()
	{
		// Order
		this.registerHandler(47, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Replies are decoded from the message bundle and dispatched on the subcommand;
				// subcommands not listed here are ignored.
				CrmProcessMessage processMessage = CrmProcessMessage.fromBundle(msg.getData());
				int orderId, orderOpt;
				switch(processMessage.getSubCMD())
				{
					case 51:
						// Only successful replies act here; failures are dropped without a
						// message.
						if(processMessage.isFlag5() == false)
						{
							break;
						}
						// Option 4 removes the order with the reply's order_id from both caches
						// and refreshes both adapters; option 0 clears the list and requests it
						// again as a refresh; any other option does nothing.
						orderOpt = processMessage.getInt("order_opt");
						switch(orderOpt)
						{
							case 4:
								orderId = processMessage.getInt("order_id");
								CRMOrderMainView.this.searchCache.remove(Integer.valueOf(orderId));
								CRMOrderItemData orderItemData = CRMOrderMainView.this.orderCache.remove(Integer.valueOf(orderId));
								AppLogger.logTrace("mirror_zh", "CRMOrderMainView:onBackGroundMsg:406:businessID=" + orderId +
								",ob=" + orderItemData + ",mAdapter=" + CRMOrderMainView.this.primaryAdapter);
								if(orderAdapter != null)
								{
									orderAdapter.notifyDataSetChanged();
								}
								if(CRMOrderMainView.this.searchAdapter != null)
								{
									CRMOrderMainView.this.searchAdapter.notifyDataSetChanged();
								}
								break;
							case 0:
								CRMOrderMainView.this.orderFilter.resetReverse();
								CRMOrderMainView.this.orderCache.clear();
								loadOrders(CRMOrderMainView.this.orderFilter, true);
								break;
						}
						break;
					case 52:
						if(processMessage.isFlag5() == false)
						{
							CRMOrderMainView.this.activity.showMessageRes(R.string.get_fail_and_retry);
							break;
						}
						// A successful search replaces all previous results, while a failure keeps
						// the old results and shows a retry message.
						CRMOrderMainView.this.searchCache.clear();
						int size = processMessage.getValue12();
						for(int i = 0; i < size; ++i)
						{
							CRMOrderItemData orderItemData2 = processMessage.getOrderItem13(i);
							CRMOrderMainView.this.searchCache.putLast(Integer.valueOf(orderItemData2.getBusinessID()), orderItemData2);
						}
						CRMOrderMainView.this.searchAdapter.notifyDataSetChanged();
						((BaseActivityWithScreen) CRMOrderMainView.this.activity).hideResults();
						break;
					case 9:
						// On success the returned detail and custom fields are merged into the
						// cached order with the same business ID, if one is cached; orders that
						// are not cached are not added.
						boolean update = processMessage.isFlag5();

						AppLogger.logTrace("mirror_zh", "CRMOrderMainView:onBackGroundMsg:344:isSuccess=" +
						update);
						if(update == true)
						{
							CRMCustomViewData customFields = processMessage.getViewData();
							CRMOrderItemData orderData = processMessage.getOrderItem13(0);
							// Only the first item of the reply is used.
							CRMOrderItemData cacheOrderData = CRMOrderMainView.this.orderCache.get(Integer.valueOf(orderData.getBusinessID()));
							if(cacheOrderData != null)
							{
								cacheOrderData.setDataByOrderDetail(orderData, customFields);
								CRMOrderMainView.this.orderAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							// 获取失败时将该订单从列表中移除
							orderId = processMessage.getInt("order_id");
							CRMOrderItemData removedData = CRMOrderMainView.this.orderCache.remove(Integer.valueOf(orderId));
							if(removedData != null)
							{
								// The adapter is notified only if an order was actually removed.
								CRMOrderMainView.this.orderAdapter.notifyDataSetChanged();
							}
						}
						break;
					case 6:
						// This step runs for list results. An active pull-to-refresh always stops
						// here, and the cache is emptied even when the request failed.
						if(CRMOrderMainView.this.refreshLayout.isRefreshing())
						{
							CRMOrderMainView.this.refreshLayout.setRefreshing(false);
							CRMOrderMainView.this.orderCache.clear();
							CRMOrderMainView.this.orderAdapter.notifyDataSetChanged();
						}
						if(processMessage.isFlag5() == false)
						{
							CRMOrderMainView.this.activity.showMessageRes(R.string.get_fail_and_retry);
							break;
						}
						// A refresh reply clears the list before appending so that stale rows
						// disappear; a paging reply keeps the existing rows.
						if(processMessage.isFlag28() == true)
						{
							CRMOrderMainView.this.orderCache.clear();
						}
						int count = processMessage.getValue12();
						// The empty view is decided after any clear and before appending, and is
						// shown only when the cache is empty and the reply has no items. A paging
						// reply with zero items while 20 orders are cached leaves it hidden.
						boolean emptyNull = CRMOrderMainView.this.orderCache.size() == 0 && count == 0;
						AppLogger.logTrace("mirror_zh", "CRMOrderMainView:onBackGroundMsg:393:isDataNull=" + emptyNull);
						CRMOrderMainView.this.nullStateLayout.setVisibility(emptyNull ? View.VISIBLE : View.GONE);
						for(int i = 0; i < count; ++i)
						{
							CRMOrderItemData orderItemData2 = processMessage.getOrderItem13(i);
							// Each item is appended keyed by its business ID, in reply order.
							CRMOrderMainView.this.orderCache.putLast(Integer.valueOf(orderItemData2.getBusinessID()), orderItemData2);
						}
						if(CRMOrderMainView.this.orderAdapter != null)
						{
							CRMOrderMainView.this.orderAdapter.notifyDataSetChanged();
						}
						break;
				}
			}
		});
	}

	/**
	 * Releases the filter menu and drops the reference, so a second release call does not reach
	 * it.
	 */
	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
		if(this.filterMenu != null)
		{
			this.filterMenu.release();
		}
		this.filterMenu = null;
	}
}
