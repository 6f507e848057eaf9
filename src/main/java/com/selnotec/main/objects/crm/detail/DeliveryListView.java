/*
 * Shows a paged list of deliveries for one order. refreshData clears the list and the cursor and
 * queues sub-command 36 through activity.addTask. Replies arrive on message 47 at the listener
 * registered during construction, which appends the matching deliveries to the HashList and
 * toggles the empty hint. When position holds a delivery ID, the listener scrolls to that delivery
 * or keeps fetching pages until it appears. Scrolling to the end of the LoadMoreAdapter wrapper
 * calls loadNextPage, which uses the last item as the cursor.
 */
package com.selnotec.main.objects.crm.detail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.DeliveryListAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.OrderDetailListFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.processPM.CrmProcessMessage;

public class DeliveryListView extends BaseDetailView
{
	private RecyclerView listView = null;
	private RelativeLayout emptyView;
	private LoadMoreAdapter listAdapter;
	private DeliveryListAdapter shipAdapter = null;
	private HashList<Integer, CRMDeliveryData> deliveries = null;
	private OrderDetailListFilter filter = null;

	public DeliveryListView(BaseActivity activity)
	{
		super(activity);
		// Written after super() returns, so it is set before the caller runs inflateView.
		layoutId = R.layout.crm_order_detail_list_item;
	}

	@Override
	protected void initViews()
	{
		listView = (RecyclerView) rootView.findViewById(R.id.pullListRV);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNullHint);
		TextView emptyHint = (TextView) rootView.findViewById(R.id.nullStateTv);
		emptyHint.setText(R.string.not_have_ship_data);
		initList();
		setListeners();
	}

	private void initList()
	{
		deliveries = new HashList<Integer, CRMDeliveryData>();
		shipAdapter = new DeliveryListAdapter(activity, deliveries);
		listAdapter = new LoadMoreAdapter(activity, shipAdapter);
		listView.setItemAnimator(null);
		listView.setHasFixedSize(true);
		listView.getRecycledViewPool().setMaxRecycledViews(1, 20);
		listView.setLayoutManager(new LinearLayoutManager(activity));
		listView.setAdapter(listAdapter);
		filter = new OrderDetailListFilter();
		filter.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());
	}

	private void setListeners()
	{
		listAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadNextPage();
			}

			@Override
			public void onRetry()
			{

			}
		});
	}

	private void loadNextPage()
	{
		// With an empty list there is no cursor item, so nothing is requested.
		listAdapter.showNoMore();
		CRMDeliveryData delivery = deliveries.getLastValue();
		if (delivery == null)
			return;
		// The last item's update time and ID form the cursor, and pages are 10 items long.
		filter.setLastUpdateTime(delivery.getUpdateTime());
		filter.setLastID(delivery.getID());
		filter.setPageCount(10);
		requestList();
	}

	@Override
	protected void refreshData()
	{
		if (shipAdapter != null)
		{
			// refreshData only runs after inflation, so the adapter already exists here.
			shipAdapter.setEditable(orderData.isBusinessSwitch());
			shipAdapter.setOrderAndCustom(orderData, customViewData);
		}
		//first page of delivery list
		deliveries.clear();
		listAdapter.notifyDataSetChanged();
		// Zero cursor values ask for the first page.
		filter.setLastID(0);
		filter.setLastUpdateTime(0);
		filter.setBusinessID(orderData.getBusinessID());
		requestList();
	}

	private void requestList()
	{
		// Sub-command 36 is the request that the case 36 branch of the listener handles.
		CrmProcessMessage cmd = CrmProcessMessage.create(36);
		cmd.setOrderDetailFilter(filter);
		activity.addTask(cmd);
	}

	@Override
	protected void registerHandler()
	{
		// Several panels listen on message 47, so each one acts only on its own sub-command.
		activity.registerHandler(47, new CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				CrmProcessMessage cmd = CrmProcessMessage.fromBundle(msg.getData());

				switch (cmd.getSubCMD())
				{
					case 36:
						if (!cmd.isFlag5())
						{
							activity.showMessageRes(R.string.get_fail_and_retry);
							return;
						}
						// count is the number of items in the reply, stored under keys such as
						// "CRMDeliveryData0" and "CRMDeliveryData1".
						int count = cmd.getValue12();
						// An empty reply to an empty list shows the hint and drops any pending
						// scroll target.
						if (count == deliveries.size() && count == 0)
						{
							updateEmptyView();
							listAdapter.showNoMore();
							position = -1;
							return;
						}
						for (int i = 0; i < count; i++)
						{
							CRMDeliveryData delivery = (CRMDeliveryData) cmd.getSerializable(CRMDeliveryData.class.getSimpleName() + i);
							// Replies can carry deliveries of other orders; only those whose order
							// id equals the current business ID are kept.
							if (delivery.getOrderId() != orderData.getBusinessID())
								continue;
							delivery.setBusinessID(orderData.getBusinessID());
							delivery.setClientID(orderData.getClientID());
							deliveries.putLast(delivery.getID(), delivery);
						}
						updateEmptyView();
						listAdapter.showNoMore();
						listAdapter.notifyDataSetChanged();
						// position is the ID of a delivery to reveal. If that delivery has not
						// loaded and the reply was full, meaning count is at least the filter's
						// page count (for example 10 of 10), the next page is fetched. A shorter
						// reply ends the search.
						if (position != -1)
						{
							if (deliveries.containsKey(position))
							{
								// Scrolling happens only when more than one item is present, and
								// the target is cleared once found.
								if (deliveries.size() > 1)
									scrollToPosition((LinearLayoutManager) listView.getLayoutManager(), deliveries.indexOfKey(position));
								position = -1;
							}
							else if (count >= filter.getPageCount())
							{
								loadNextPage();
							}
						}
						break;
				}
			}
		});
	}

	private void updateEmptyView()
	{
		if (deliveries.size() > 0)
		{
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
