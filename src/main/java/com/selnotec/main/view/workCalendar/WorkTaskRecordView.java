/*
 * Lists work-task records for the calendar and member taken from the cache manager, loading more
 * when the list is scrolled to its end. attachActivity builds the record list, its adapter and its
 * change listener before onCreateView attaches the adapter to the ListView with a loading footer.
 * Loads start on resume and on reaching the end. A sub-command 12 message on handler 34 hides both
 * the dialog and the footer, while the record list's data-changed callback redraws the adapter.
 */
package com.selnotec.main.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskRecordActivity;
import com.selnotec.main.adapter.workTask.WorkTaskRecordAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.objmgr.workCalendar.WorkTaskRecordList;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class WorkTaskRecordView extends BaseView {
	private WorkTaskRecordActivity recordActivity = null;
	private ListView recordList = null;;
	private WorkTaskRecordList recordManager = null;
	private WorkTaskRecordAdapter adapter = null;;
	private RelativeLayout loadingLayout = null;
	private WaitDialogManager loadingDialog = null;
	
	public static WorkTaskRecordView newInstance(BaseActivity activity) {
		WorkTaskRecordView f = new WorkTaskRecordView();
		f.attachActivity(activity);
		return f;
	}
	
	public WorkTaskRecordView() {
		//init with layout id of XML file defined layout
    	this.setLayoutRes(R.layout.act_work_task_record_view);
    }
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Everything the list needs is built here, so this must run before onCreateView, which
		// sets the adapter.
		this.recordActivity = (WorkTaskRecordActivity)activity;
		//init record list
		this.recordManager = new WorkTaskRecordList();
		this.adapter = new WorkTaskRecordAdapter(recordActivity, recordManager);
		AppViewData appViewData = recordActivity.getMainApp().getCacheManager();
		// The calendar comes from the header data and the member id from the sort order; handleKey
		// matches keys against this calendar id.
		recordManager.setCalendar(appViewData.getHeaderData());
		recordManager.setMemberId( appViewData.getSortOrder());
		// Only data changes matter: each one, paged or not, redraws the adapter, and item changes
		// are ignored.
		this.recordManager.setListener("1/", new DataChangeListener() {
			
			@Override
			public void onItemChanged(int size, int type, String from) {

			}
			
			@Override
			public void onDataChanged(boolean paged) {
				
				adapter.notifyDataSetChanged();
			}
		});
		// The record list registers its own handlers with the activity.
		this.recordManager.registerHandlers((BaseActivity) recordActivity);
		
    	super.attachActivity(activity);
	} // attachActivity
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView( LayoutInflater p_Inflater, ViewGroup p_ViewGroup, Bundle p_Bundle ) {
		super.onCreateView(p_Inflater, p_ViewGroup, p_Bundle);
		// The footer is inflated without a parent and added before setAdapter; its loading row
		// starts hidden and is shown only while a further load runs.
		View footerView = p_Inflater.inflate(R.layout.item_loading_more, null);
		recordList = (ListView) rootView.findViewById(R.id.lv_work_task_record);
		loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);
		recordList.addFooterView(footerView);
		recordList.setAdapter(adapter);
		loadingLayout.setVisibility(View.GONE);
		
		bindListeners();
		return rootView;
	} // onCreateView

	@Override
	public boolean handleKey(int key) {
		
		return recordManager.getCalendarId()==key;
	}
	
	private void bindListeners() {
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//do nothing
			}
		});
		recordList.setOnScrollListener(new AbsListView.OnScrollListener() 
	    {
	        @Override  
	           public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible and the first row
				// scrolled away, so a list that fits on screen does not trigger it; getCount
				// includes the footer, so the footer itself must be visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                    && view.getFirstVisiblePosition() != 0 && view.getLastVisiblePosition() == (view.getCount() -1)) {
					//loading more records
					if(recordManager.isInvalid()){
						recordActivity.showMessageRes( R.string.no_more_task_record );
						loadingLayout.setVisibility(View.GONE);
					}else{
						loadingLayout.setVisibility(View.VISIBLE);
						recordManager.loadRecords(recordActivity);
					}
 				       
				}
			}
			@Override  
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	        {} 
		});

	}
	
	@Override
	public void onResumeView(){
		super.onResumeView();
		// Base resume runs first; a reusable view then shows the dialog and loads records.
		if(isReusable()){
			showLoading(true);
			recordManager.loadRecords(recordActivity);
		}
		
	}
	
	/**
	 * Uses one lazily created dialog; a show while shown and a hide with no dialog or a hidden one
	 * are ignored. It closes after 10000 because canStop always agrees.
	 */
	private void showLoading(boolean t){
		if(t){
			if(loadingDialog == null){
				loadingDialog = new WaitDialogManager(recordActivity);
			}
			if(loadingDialog.isShowing()){
				return;
			}
			loadingDialog.showTiming(recordActivity.getStringRes( R.string.data_is_initing ), 10000, new WaitDialogManager.TimeoutGuard() {
				
				@Override
				public boolean canStop() {
					return true;
				}
			});
		}else{
			if(loadingDialog==null){
				return;
			}
			if(!loadingDialog.isShowing()){
				return;
			}
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(34, new CmdRouter.CmdListener(){
			
			@Override
			public void onMessage(Message msg) {
				TopicRequest request = TopicRequest.fromBundle(msg.getData());
				// Only sub-command 12 is handled; loadingLayout is null until onCreateView, hence
				// the check.
				if(request.getSubCMD()==12){
					showLoading(false);
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
}
