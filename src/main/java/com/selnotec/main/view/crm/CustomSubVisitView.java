/*
 * Shows one customer's visit records as a scrolling list with a load-more footer and an
 * empty-state hint. A CustomVisitManager built from the customer's view data holds the visits and
 * a refreshing flag; the list adapter reads from it, and the manager calls back through a
 * data-change listener so the view can update the hint and footer. Reloads are started on resume,
 * on data change, and when message 47 arrives with sub-command 77 or 17 and its flag set. The
 * manager must exist before onCreateView runs, because the adapters and listeners set up there
 * read it.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.CRMVisitAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objmgr.crm.CustomVisitManager;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.NpaLinearLayoutManager;

@ViewLayoutId(R.layout.sub_act_custom_list)
public class CustomSubVisitView extends CustomSubBaseView
{
	private RecyclerView recyclerView;
	private RelativeLayout nullHintLayout;

	private CRMCustomViewData customViewData;
	private LoadMoreAdapter listAdapter;
	private CRMVisitAdapter visitListAdapter;

	private CustomVisitManager visitManager;

	@Override
	public void reload()
	{
		this.visitManager.setRefreshing(true);
		this.listAdapter.notifyDataSetChanged();
	}

	public static CustomSubVisitView create(BaseActivity activity, CRMCustomViewData cusViewData)
	{
		// attachActivity must run before initData, because initData registers the manager's
		// listener against this.activity.
		CustomSubVisitView view = new CustomSubVisitView();
		view.attachActivity(activity);
		view.initData(cusViewData);
		return view;
	}

	private void initData(CRMCustomViewData cusViewData)
	{
		this.customViewData = cusViewData;
		this.visitManager = new CustomVisitManager(cusViewData);
		this.visitManager.registerListener(this.activity);
		this.inflateView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvList);
		NpaLinearLayoutManager manager = new NpaLinearLayoutManager(this.activity);
		this.recyclerView.setLayoutManager(manager);
		// The visit adapter is wrapped by the load-more adapter, and only the wrapper is set on
		// the RecyclerView, so refreshes elsewhere go through listAdapter.
		this.visitListAdapter = new CRMVisitAdapter(this.visitManager);
		this.listAdapter = new LoadMoreAdapter(this.activity, this.visitListAdapter);
		this.recyclerView.setAdapter(this.listAdapter);

		this.nullHintLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlNullHint);
		((TextView) this.rootView.findViewById(R.id.nullStateTv)).setText(R.string.not_have_custom_visit_data);
		// Must follow adapter creation: setupListeners sets listeners on both adapters and would
		// fail on null fields.
		this.setupListeners();
		return this.rootView;
	}

	private void setupListeners()
	{
		this.visitListAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// The clicked row position is used directly as the index into the manager's visit
				// list.
				ActivitySwitcher.switchToCRMCreateOrEdit(activity, 3, 1, visitManager.getVisit(position));
			}

			@Override
			public void onItemLongClick(View view, int position)
			{

			}
		});

		this.visitManager.setListener("crm_custom_detail_visit",
				new ConfirmDialogs.DataChangeListener()
				{
					@Override
					public void onDataChanged(boolean status)
					{
						updateNullHint();
						// A true status switches the footer to its no-more state; a false one only
						// redraws the list.
						if (status)
						{
							listAdapter.showNoMore();
						}
						else
						{
							listAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onItemChanged(int cmd, int code, String msg)
					{

					}
				});

		//加载更多
		this.listAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{
			@Override
			public void onRetry()
			{
				// Skips a retry while a load is already in progress, so taps during a refresh do
				// not stack requests.
				if (visitManager.isRefreshing())
				{
					return;
				}
				visitManager.requestVisits(activity);
			}

			@Override
			public void onLoadMore()
			{
				// Same guard as onRetry: no paging request is sent while the manager is
				// refreshing.
				if (visitManager.isRefreshing())
				{
					return;
				}
				if (visitManager.isHasMore())
				{
					listAdapter.showNoMore();
				}
				else
				{
					visitManager.requestVisits(activity);
				}
			}
		});
	}

	private void updateNullHint()
	{
		// Zero visits shows the empty-state layout; any positive count hides it.
		int count = this.visitManager.getVisitCount();
		if (count > 0)
		{
			this.nullHintLayout.setVisibility(View.GONE);
		}
		else
		{
			this.nullHintLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void registerCallbacks()
	{
		super.registerCallbacks();
		this.registerHandler(47, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				CrmProcessMessage cusMsg = CrmProcessMessage.fromBundle(msg.getData());
				// Only sub-commands 77 and 17 are handled; both reload only when flag 5 is set,
				// and 17 also shows the message's text first.
				switch (cusMsg.getSubCMD())
				{
					case 77:
						if (cusMsg.isFlag5())
						{
							visitManager.reloadVisits(activity);
						}
						break;
					case 17:
						activity.showMessage(cusMsg.getText4());
						if (cusMsg.isFlag5())
						{
							visitManager.reloadVisits(activity);
						}
						break;
				}
			}
		});
	}

	@Override
	public void onDataChanged()
	{
		// Requests a reload, then updates the hint and list from whatever the manager holds at
		// that moment.
		this.visitManager.reloadVisits(this.activity);
		this.updateNullHint();
		this.listAdapter.notifyDataSetChanged();
	}

	@Override
	public void setData(CRMCustomViewData cusViewData)
	{
		// A null argument is ignored, keeping the previous customer data and manager state.
		if (cusViewData != null)
		{
			this.customViewData = cusViewData;
			this.visitManager.setCustomView(cusViewData);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Avoids starting a second reload on resume while one is still running.
		if (!this.visitManager.isRefreshing())
		{
			this.visitManager.reloadVisits(this.activity);
		}
	}
}
