/*
 * Shows a paged customer list plus a searchable result list and records the tapped customer for
 * the caller. `onCreateView` builds both lists, their adapters and two filters scoped to the
 * enterprise and privilege flag. Resume requests the first page (sub-command 50), and load-more
 * asks for further pages using the last item as cursor. Search text sends sub-command 59, whose
 * answer replaces the result list. A tap in either list writes that customer's id→name as the only
 * entry of the extra text map at `selectIndex`, then returns to the previous activity.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.crm.CRMSelectClientActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.SelectClientAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.OrderClientListFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.CRMSimpleCustomData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;

import java.util.ArrayList;

@ViewLayoutId(R.layout.crm_select_list_item)
public class CRMSelectClientListView extends BaseView {
	private RecyclerView listView;

	/**adapter*/
	private SelectClientAdapter allAdapter;
	/**
	 * Backs `selectedClients`, which holds the latest search hits; this adapter is installed on
	 * the activity's search toolbar.
	 */
	private SelectClientAdapter selectedAdapter;

	/**
	 * `listFilter` carries the paging cursor for the full list; `searchFilter` carries the search
	 * text.
	 */
	private OrderClientListFilter listFilter;
	private OrderClientListFilter searchFilter;
	private LoadMoreAdapter loadMoreAdapter;
	private CRMSelectClientActivity clientActivity;
	private ArrayList<CRMSimpleCustomData> allClients;
	private ArrayList<CRMSimpleCustomData> selectedClients;
	/**
	 * Index of the extra text map written on a tap; it is set by `getHeadLoader` and is 0 until
	 * then.
	 */
	private int selectIndex;

	public CRMSelectClientListView() {
		listView = null;
		allAdapter = null;
		selectedAdapter = null;
		this.listFilter = null;
		this.searchFilter = null;
	}

	public static CRMSelectClientListView newInstance(BaseActivity activity) {
		CRMSelectClientListView view = new CRMSelectClientListView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity returns early, so the base attach runs only once per
		// activity.
		if(this.clientActivity == activity) {
			return;
		}
		super.attachActivity(activity);
		clientActivity = (CRMSelectClientActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 查找所有控件
		listView = (RecyclerView) this.rootView.findViewById(R.id.pullListRV);

		// `initData` creates the adapters that `bindAdapterListeners` attaches listeners to, so it
		// must run first.
		initData();
		bindAdapterListeners();
		return rootView;
	}

	/**
	 * The filter is serialized under its class's simple name; the answer arrives as command 47,
	 * sub-command 50.
	 */
	private void requestClientList() {
		CrmProcessMessage pmmsg = CrmProcessMessage.create(50);
		pmmsg.setSerializable(OrderClientListFilter.class.getSimpleName(), listFilter);
		clientActivity.addTask(pmmsg);
	}
	private void requestSearchClients() {
		CrmProcessMessage pmmsg = CrmProcessMessage.create(59);
		pmmsg.setSerializable(OrderClientListFilter.class.getSimpleName(), searchFilter);
		clientActivity.addTask(pmmsg);
	}

	@Override
	public boolean handleKey(int enterpriseId) {
		return (activity.getMainApp().getCrmMainState().getFollowId() == enterpriseId);
	}

	private void bindAdapterListeners() {
		loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The cursor is the last loaded item. Example: last item with update time T and id
				// 42 requests 10 rows after T/42. With an empty list, the filter keeps the
				// first-page values set on resume.
				if (allClients.size() > 0) {
					CRMSimpleCustomData custom = allClients.get(allClients.size() -1);
					listFilter.setLastUpdateTime(custom.getUpdateTime());
					listFilter.setLastID(custom.getId());
					listFilter.setPageCount(10);
				}
				requestClientList();
			}

			@Override
			public void onRetry() {
			}
		});
		allAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				selectClient(allClients.get(position));
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
		selectedAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				selectClient(selectedClients.get(position));
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
	}
	private void selectClient(CRMSimpleCustomData data){
		// The map is cleared first, so it holds exactly the tapped customer.
		SparseArray<String> sparseArray = activity.getMainApp().getCrmMainState().getExtraTextMap(selectIndex);
		sparseArray.clear();
		sparseArray.put(data.getId(), data.getCustomName());
		clientActivity.switchToLastActivity();
	}

	@Override
	public void onHide() {
		// Passing true clears the results and detaches the search listener and adapter; false
		// installs them.
		setSearchMode(true);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// The cursor is reset to 0/0 with a page of 20 to reload from the start. `allClients` is
		// not cleared, so already-loaded ids are skipped on arrival.
		listFilter.setLastUpdateTime(0);
		listFilter.setLastID(0);
		listFilter.setPageCount(20);
		requestClientList();
		if (this.isReusable()) {
			setSearchMode(false);
		}
	}
	private void setSearchMode(boolean show) {
		BaseActivityWithSearchToolbar baseActivityWithSearchToolbar = (BaseActivityWithSearchToolbar) activity;
		if (show) {
			clearSearch();
			baseActivityWithSearchToolbar.setSearchTextListener((BaseActivityWithSearchToolbar.SearchTextListener) null);
			baseActivityWithSearchToolbar.setAdapter((RecyclerView.Adapter) null);
		}else {
			baseActivityWithSearchToolbar.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
				@Override
				public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
					// Empty text clears the results instead of querying; any other change sends a
					// new search.
					if (TextUtils.isEmpty(text.toString())) {
						clearSearch();
						return;
					}
					searchFilter.setSearch(text.toString());
					requestSearchClients();
				}

				@Override
				public void onSearchCleared() {
					clearSearch();
				}
			});
			baseActivityWithSearchToolbar.setAdapter(selectedAdapter);
		}
	}

	private void clearSearch() {
		selectedClients.clear();
		searchFilter.setSearch("");
		selectedAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// This runs before `selectedAdapter` exists, so the adapter is set on the activity again
		// once it has been created.
		this.setSearchMode(false);
		allClients = new ArrayList<>();
		selectedClients = new ArrayList<>();
		allAdapter = new SelectClientAdapter(activity, allClients);
		selectedAdapter = new SelectClientAdapter(clientActivity, selectedClients);
		clientActivity.setAdapter(selectedAdapter);

		loadMoreAdapter = new LoadMoreAdapter(clientActivity, allAdapter);
		listView.setItemAnimator(null);
		listView.setHasFixedSize(true);
		listView.getRecycledViewPool().setMaxRecycledViews(1, 20);
		listView.setLayoutManager(new LinearLayoutManager(clientActivity));
		listView.setAdapter(loadMoreAdapter);

		searchFilter = new OrderClientListFilter();
		searchFilter.setEnterpriseId(activity.getMainApp().getCrmMainState().getFollowId());
		searchFilter.setPrivFlag(this.clientActivity.getMainApp().getCrmMainState().getPrivFlag());

		listFilter = new OrderClientListFilter();
		listFilter.setEnterpriseId(activity.getMainApp().getCrmMainState().getFollowId());
		AppLogger.logTrace("crm_trace", "CRMSelectClientListView:initLocalData:212:flg=" + this.clientActivity.getMainApp().getCrmMainState().getPrivFlag());
		listFilter.setPrivFlag(this.clientActivity.getMainApp().getCrmMainState().getPrivFlag());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including ids not handled here.
		switch(item.getItemId()) {
			case android.R.id.home:
				this.clientActivity.onBackClicked();
				break;
			case R.id.item_first:
				this.clientActivity.enterSearch();
				break;
			case R.id.item_second:
				ActivitySwitcher.switchToCRMCreateCustom(this.activity);
				break;
		}
		return true;
	}
	@Override
	protected void registerCallbacks() {
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
				CrmProcessMessage procMsg = CrmProcessMessage.fromBundle(msg.getData());
				switch(procMsg.getSubCMD()) {
					case 50:{
						// On success, only clients whose id is not already in `allClients` are
						// appended, and the footer switches to no-more.
						if(!procMsg.isFlag5()) {
							activity.showMessageRes(R.string.get_fail_and_retry);
						}else {
							int total = procMsg.getValue12();
							for(int i = 0; i < total; ++i) {
								CRMSimpleCustomData client = (CRMSimpleCustomData) procMsg.getSerializable(CRMSimpleCustomData.class.getSimpleName() + i);
								if (!isAlreadyAdded(client)) {
									allClients.add(client);
								}
							}
							loadMoreAdapter.showNoMore();
							loadMoreAdapter.notifyDataSetChanged();
						}
					}
					break;
					case 59:{
						if(!procMsg.isFlag5()) {
							activity.showMessageRes(R.string.get_fail_and_retry);
						}else {
							int total = procMsg.getValue12();
							// Each search answer replaces the previous hits instead of adding to
							// them.
							selectedClients.clear();
							for(int i = 0; i < total; ++i) {
								CRMSimpleCustomData client = (CRMSimpleCustomData) procMsg.getSerializable(CRMSimpleCustomData.class.getSimpleName() + i);
								// Every search hit is shown, whether or not it is in the loaded list.
								selectedClients.add(client);
							}
							selectedAdapter.notifyDataSetChanged();
							clientActivity.hideResults();
						}
					}
					break;
				}
            }
        });
    }
	/**
	 * A linear scan by id that stops at the first match. Example: ids [3, 7] with an incoming 7
	 * returns true.
	 */
	private boolean isAlreadyAdded(CRMSimpleCustomData client){
		boolean bFlag = false;
		int total = allClients.size();
		for(int i = 0; i < total; ++i) {
			CRMSimpleCustomData currentClient = allClients.get(i);
			if (currentClient.getId() == client.getId()) {
				bFlag = true;
				break;
			}
		}
		return bFlag;
	}

	/**
	 * Only stores the index; it must be called before a tap for a map other than index 0 to be
	 * written.
	 */
	public void getHeadLoader(int index) {
		this.selectIndex = index;
	}
}
