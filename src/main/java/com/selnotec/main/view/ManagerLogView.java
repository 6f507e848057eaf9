/*
 * Shows a pull-to-refresh list of manager log entries of one type, and a second list for search
 * results that the hosting activity displays. A ReadStatePager owns the data: the main list's
 * adapter reads its read pages, the search adapter reads its unread pages, and both share its
 * group list. The pager receives both load-more wrappers and the activity, and the view forwards
 * refresh, search, clear and load-more events to it. Loading starts in onShow, after onCreateView
 * has built the pager. onReleaseView releases the pager and then detaches both adapters.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ManagerLogActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.ManagerLogAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objmgr.list.ReadStatePager;
import com.selnotec.main.serialization.ReportState;

@ViewLayoutId(R.layout.act_manager_log)
@SuppressLint("ValidFragment")
public class ManagerLogView extends BaseView{

	/**
	 * Log category given to the pager when it is built in onCreateView.
	 */
	private int logType;
	private ManagerLogActivity managerLogActivity;
	private SwipeRefreshLayout refreshLayout;
	private ReadStatePager logController;
	private ManagerLogAdapter logAdapter;
	private ManagerLogAdapter searchAdapter;
	private LoadMoreAdapter logWrapper;
	private LoadMoreAdapter searchWrapper;

	/**
	 * The activity must be a ManagerLogActivity, or the cast below throws ClassCastException.
	 */
	@SuppressLint("ValidFragment")
	private ManagerLogView(BaseActivity a,int type) {
		attachActivity(a);
		managerLogActivity = (ManagerLogActivity)a;
		logType = type;
	}

	/**
	 * Only way to build the view, since the constructor is private.
	 */
	public static ManagerLogView newInstance(BaseActivity a,int type){
		return new ManagerLogView(a,type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState){
		// The superclass call sets rootView, which every lookup below depends on.
		super.onCreateView(inflater, container, savedInstanceState);
		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.rvManagerLog);
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.slManagerLog);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light,
				android.R.color.holo_orange_light,android.R.color.holo_green_light);
		// The pager is built after refreshLayout is found because it takes that layout.
		logController = new ReadStatePager(logType,refreshLayout);
		// Main list: rows come from the pager's read pages and are shown in this view's own
		// RecyclerView through logWrapper.
		logAdapter = new ManagerLogAdapter(logController.getReadPages(),managerLogActivity,logController.getGroupList());
		logWrapper = new LoadMoreAdapter(activity,logAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(logWrapper);
		// Search list: rows come from the pager's unread pages, and its wrapper goes to the
		// activity instead of this view's RecyclerView.
		searchAdapter = new ManagerLogAdapter(logController.getUnreadPages(),managerLogActivity,logController.getGroupList());
		searchWrapper = new LoadMoreAdapter(managerLogActivity,searchAdapter);
		// The pager needs both wrappers and the activity before any load, so these calls come
		// before onShow starts loading.
		logController.bindAdapters(logWrapper,searchWrapper);
		logController.bindActivity(managerLogActivity);
		managerLogActivity.setAdapter(searchWrapper);
		setupListeners();
		return rootView;
	}

	@Override
	protected void registerCallbacks(){
		super.registerCallbacks();
	}

	@Override
	public void onShow(){
		super.onShow();
		// Each time the view is shown, the log reloads from its first page.
		logController.loadFirstPage(managerLogActivity);
	}

	private void setupListeners(){
		// The keyboard action and the search button run the same search with the activity's
		// current search text.
		managerLogActivity.setEditorActionListener(new BaseActivityWithSearchToolbar.SearchEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event){
				String key = managerLogActivity.getSearchText();
				logController.searchKeyword(key,managerLogActivity);
				// Returning true marks the editor action as handled.
				return true;
			}
		});
		managerLogActivity.setSearchClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				String key = managerLogActivity.getSearchText();
				logController.searchKeyword(key,managerLogActivity);
			}
		});
		managerLogActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener(){

			@Override
			public void onSearchTextChanged(CharSequence text ,int start ,int before ,int count){
				// Emptying the search box resets the search in the same way as the explicit clear
				// callback below.
				if(TextUtils.isEmpty(text.toString()))
					logController.clearSearch();
			}

			@Override
			public void onSearchCleared(){
				logController.clearSearch();
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh(){
				// A swipe refresh reloads the log from its first page.
				logController.loadFirstPage(managerLogActivity);
			}
		});
		searchWrapper.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener(){

			@Override
			public void onLoadMore(){
				logController.loadMoreSearch(managerLogActivity);
			}

			@Override
			public void onRetry(){

			}
		});
		searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener(){

			@Override
			public void onItemClick(View v ,int position){
				// The search adapter is built on the unread pages, so the clicked position is
				// looked up there to get the key of the detail to open.
				ActivitySwitcher.openFriendDetail(managerLogActivity ,new ReportState(logController.getUnreadPages().getAt(position).getItemView().getKey()));
			}

			@Override
			public void onItemLongClick(View v ,int position){

			}
		});
		logWrapper.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener(){

			@Override
			public void onLoadMore(){
				logController.loadMoreLog(managerLogActivity);
			}

			@Override
			public void onRetry(){

			}
		});
		logAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener(){

			@Override
			public void onItemClick(View v ,int position){
				// The main list's adapter reads the read pages, so its click position indexes
				// those.
				ActivitySwitcher.openFriendDetail(managerLogActivity ,new ReportState(logController.getReadPages().getAt(position).getItemView().getKey()));
			}

			@Override
			public void onItemLongClick(View v ,int position){

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int optionId = item.getItemId();
		switch(optionId){
			// The first toolbar item switches the activity into search mode, and the item is still
			// passed to the superclass.
			case R.id.item_first:
				managerLogActivity.enterSearch();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReleaseView(){
		super.onReleaseView();
		// The pager is released first, then both adapters are detached.
		logController.release();
		logAdapter.detach();
		searchAdapter.detach();
	}
}
