/*
 * Shows a paged list of paybacks for one order. refreshData clears the list and the cursor and
 * queues sub-command 39. The message-47 listener appends the returned paybacks that belong to this
 * order and toggles the empty hint. When position names a payback ID, the listener scrolls to that
 * payback or fetches further pages until it appears. Reaching the end of the LoadMoreAdapter calls
 * loadNextPage, which uses the last loaded payback's update time and ID as the cursor.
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
import com.selnotec.main.adapter.crm.PaybackListAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.OrderDetailListFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.processPM.CrmProcessMessage;

public class PaybackListView extends BaseDetailView
{
	private RecyclerView listView = null;
	private RelativeLayout emptyView;
	private LoadMoreAdapter listAdapter;
	private PaybackListAdapter paybackAdapter = null;
	private HashList<Integer, CRMPaybackData> paybacks = null;
	private OrderDetailListFilter filter = null;

	public PaybackListView(BaseActivity activity)
	{
		super(activity);
		// Assigned after super() so that inflateView uses this panel's layout.
		layoutId = R.layout.crm_order_detail_list_item;
	}

	@Override
	protected void initViews()
	{
		listView = (RecyclerView) rootView.findViewById(R.id.pullListRV);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNullHint);
		TextView emptyHint = (TextView) rootView.findViewById(R.id.nullStateTv);
		emptyHint.setText(R.string.not_have_payback_data);
		initList();
		setListeners();
	}

	private void initList()
	{
		paybacks = new HashList<Integer, CRMPaybackData>();
		paybackAdapter = new PaybackListAdapter(activity, paybacks);
		listAdapter = new LoadMoreAdapter(activity, paybackAdapter);
		listView.setItemAnimator(null);
		listView.setHasFixedSize(true);
		listView.getRecycledViewPool().setMaxRecycledViews(1, 20);
		listView.setLayoutManager(new LinearLayoutManager(activity));
		listView.setAdapter(listAdapter);
		filter = new OrderDetailListFilter();
		filter.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());
	}

	@Override
	protected void refreshData()
	{
		if (paybackAdapter != null)
		{
			// The adapter exists here because refreshData only runs after initViews.
			paybackAdapter.setResumed(orderData.isBusinessSwitch());
			paybackAdapter.setOrderInfo(orderData, customViewData);
		}
		paybacks.clear();
		listAdapter.notifyDataSetChanged();
		filter.setBusinessID(orderData.getBusinessID());
		// from latest
		filter.setLastUpdateTime(0);
		filter.setLastID(0);
		requestList();
	}

	private void requestList()
	{
		// Sub-command 39 matches the case 39 branch of the listener.
		CrmProcessMessage cmd = CrmProcessMessage.create(39);
		cmd.setOrderDetailFilter(filter);
		activity.addTask(cmd);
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
		// An empty list has no cursor item, so no request is made.
		listAdapter.showNoMore();
		CRMPaybackData payback = paybacks.getLastValue();
		if (payback == null)
			return;
		filter.setLastUpdateTime(payback.getUpdateTime());
		filter.setLastID(payback.getID());
		// Each following page asks for 10 paybacks.
		filter.setPageCount(10);
		requestList();
	}

	@Override
	protected void registerHandler()
	{
		activity.registerHandler(47, new CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				CrmProcessMessage cmd = CrmProcessMessage.fromBundle(msg.getData());

				switch (cmd.getSubCMD())
				{
					case 39:
						if (!cmd.isFlag5())
						{
							activity.showMessageRes(R.string.get_fail_and_retry);
							return;
						}
						// count is the number of items in the reply. The item keys use the fully
						// qualified class name plus the index, unlike the simple name used for
						// deliveries.
						int count = cmd.getValue12();

						// An empty reply to an empty list shows the hint; unlike the delivery
						// panel, position is left set here.
						if (count == paybacks.size() && count == 0)
						{
							listAdapter.showNoMore();
							updateEmptyView();
							return;
						}
						for (int i = 0; i < count; i++)
						{
							CRMPaybackData payback = (CRMPaybackData) cmd.getSerializable(CRMPaybackData.class.getName()
									+ i);
							// Paybacks of other orders are skipped; each kept item gets the
							// order's client and business IDs before being stored under its own
							// ID.
							if (payback.getOrderId() != orderData.getBusinessID())
								continue;
							payback.setClientID(orderData.getClientID());
							payback.setBusinessID(orderData.getBusinessID());
							paybacks.putLast(payback.getID(), payback);
						}

						listAdapter.showNoMore();
						listAdapter.notifyDataSetChanged();
						updateEmptyView();
						// If the target payback is loaded, the list scrolls to its index when
						// there are at least two items and the target is cleared. Otherwise a full
						// page (count at least the page count) triggers another fetch.
						if (position != -1)
						{
							if (paybacks.containsKey(position))
							{
								if (paybacks.size() > 1)
									scrollToPosition((LinearLayoutManager) listView.getLayoutManager(), paybacks.indexOfKey(position));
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
		if (paybacks.size() > 0)
		{
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
