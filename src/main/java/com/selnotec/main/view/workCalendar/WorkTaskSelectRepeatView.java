/*
 * Lets the user pick how a task reminder repeats, with four panels (type, week, month and year)
 * placed in four root layouts, one visible at a time. All panels edit the same RemindRepeatData
 * taken from the cache manager's header data. getHeadLoader picks the visible panel, reloads it
 * and sets the title. The confirm menu item checks the network, collects the repeat code and days
 * from the visible panel, validates them against the data's start and end limits, and stores them.
 * For a reminder whose id is not -1 it also queues an update request before going back.
 */
package com.selnotec.main.view.workCalendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.RemindRepeatData;

public class WorkTaskSelectRepeatView extends BaseView {
	
	private static int layoutId = R.layout.act_work_task_select_repeat_view;
	private WorkTaskSelectRepeatActivity repeatActivity = null;	
	
	private RelativeLayout rootLayout1 = null;
	private RelativeLayout rootLayout2 = null;
	private RelativeLayout rootLayout3 = null;
	private RelativeLayout rootLayout4 = null;
	
	private RemindRepeatData taskData = null;
	/**
	 * Index of the visible panel, 0 to 3; -1 until the first getHeadLoader call.
	 */
	private int selectType = -1;
	private WorkTaskSelectRepeatTypeView dailyPanel = null;
	private WorkTaskSelectRepeatWeekView weeklyPanel = null;
	private WorkTaskSelectRepeatMonthView monthlyPanel = null;
	private WorkTaskSelectRepeatYearView yearlyPanel = null;
	
	public static WorkTaskSelectRepeatView newInstance(BaseActivity activity) {
		WorkTaskSelectRepeatView f = new WorkTaskSelectRepeatView();
		f.attachActivity(activity);
		return f;
	}
	
	public WorkTaskSelectRepeatView() {
		//init with layout id of XML file defined layout
    	this.setLayoutRes(layoutId);
    }
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Panels are built here and share taskData, so they exist before onCreateView calls their
		// initView.
		super.attachActivity(activity);
		this.repeatActivity = (WorkTaskSelectRepeatActivity)activity;
		taskData = repeatActivity.getMainApp().getCacheManager().getHeaderData();
		
		dailyPanel = new WorkTaskSelectRepeatTypeView(this, taskData);
		weeklyPanel = new WorkTaskSelectRepeatWeekView(this, taskData);
		monthlyPanel = new WorkTaskSelectRepeatMonthView(this, taskData);
		yearlyPanel = new WorkTaskSelectRepeatYearView(this, taskData);
		
		dailyPanel.setActivity(repeatActivity);
		weeklyPanel.setActivity(repeatActivity);
		monthlyPanel.setActivity(repeatActivity);
		yearlyPanel.setActivity(repeatActivity);
	} // attachActivity
	
	@Override
	public View onCreateView( LayoutInflater p_Inflater, ViewGroup p_ViewGroup, Bundle p_Bundle ) {
		super.onCreateView(p_Inflater, p_ViewGroup, p_Bundle);
		
		// Each panel's view is built before it is added to its root layout; getHeadLoader later
		// toggles those roots.
		dailyPanel.initView();
		weeklyPanel.initView();
		monthlyPanel.initView();
		yearlyPanel.initView();
		
		rootLayout1 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root1);
		rootLayout2 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root2);
		rootLayout3 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root3);
		rootLayout4 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root4);
		rootLayout1.addView(dailyPanel.getView());
		rootLayout2.addView(weeklyPanel.getView());
		rootLayout3.addView(monthlyPanel.getView());
		rootLayout4.addView(yearlyPanel.getView());
		
		return rootView;
	} // onCreateView

	@Override
	public void onResumeView() {
        // Re-applying the current index shows panel 0 on the first resume (-1 maps to 0) and
        // changes nothing afterwards, since an unchanged index returns early.
        getHeadLoader( selectType );
	} // onResumeView

	@Override
	public boolean handleKey(int key) {
		
		// Matches the selected index stored in the shared repeat data, not selectType.
		return taskData.getSelectedIndex()==key;
	}
	
	// The repeat pages pass whether the choice changed: confirm is offered only then (as the job picker's).
	public void setLoading(boolean loading){		
		this.repeatActivity.getMenuHelper().setItemEnabled(0, loading);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones not listed.
		switch(item.getItemId())
		{
		case android.R.id.home:
			repeatActivity.onBackClicked();
			break;
		case R.id.item_first:
			// Network state 0 blocks saving and keeps the screen open.
			if(repeatActivity.getMainApp().getNetworkMonitor().getState()==0){
				repeatActivity.showMessageRes(R.string.net_error_please_check);
				break;
			}
			// Leaves the screen (a week, month or year page: back to the types) only when the settings passed validation.
			if(saveRepeatSettings()){
				repeatActivity.onBackClicked();
			}
			break;
		}
		return true;
	} // onOptionsItemSelected
	
	private boolean saveRepeatSettings(){
		// This local shadows the field: it becomes 1 only for the daily panel, and the day check
		// below tests the local.
		int selectType = 0;
		int remindRepeat = 0;
		UniqueList<Integer> selectedDays = null;
		// Repeat code per panel: daily takes its panel's chosen type, week 2, month 3, year 4;
		// e.g. week with days {1, 3} passes 2 and those days on.
		switch(this.selectType){
		case 0:
		{
			remindRepeat = dailyPanel.getSelectedType();
			selectType = 1;
			break;
		}
		case 1:
		{
			remindRepeat = 2;
			selectedDays = weeklyPanel.getSelectedDays();
			break;
		}
		case 2:
		{
			remindRepeat = 3;
			selectedDays = monthlyPanel.getSelectedDays();
			break;
		}
		case 3:
		{
			remindRepeat = 4;
			selectedDays = yearlyPanel.getSelectedDays();
			break;
		}
		}
		// only the daily panel needs no selected days
		if(selectType==0&&(selectedDays==null||selectedDays.size()<=0)){
			repeatActivity.showMessageRes( R.string.please_select_repeat_time );
			return false;
		}
		// A positive result is a string resource id for the failure message; any other value lets
		// the settings through.
		int msgId = RemindRepeatData.checkValidity(taskData.getStartLimit(), taskData.getEndLimit(), remindRepeat, selectedDays);
		if(msgId>0){
			repeatActivity.showMessageRes(msgId);
			return false;
		}
		taskData.setRepeatWithDays(remindRepeat, selectedDays);
		// With remindId -1 only the shared data changes; otherwise a request built from the whole
		// data is queued.
		if(taskData.getRemindId()!=-1){
			TopicRequest topicRequest = TopicRequest.fromTopicList(taskData);
			repeatActivity.addTask(topicRequest);
		}
		return true;
	}
	
	/**
	 * Requires onCreateView to have run, since the root layouts are used. An index outside 0..3 is
	 * stored but changes no panel and keeps the default title.
	 */
	public void getHeadLoader( int milestoneId ) {
		
		int selectType = milestoneId;
		AppLogger.logFatal("workCalendar~","AttendanceAppealsView(setCurrentSelectType) : " + selectType + " , " + this.selectType);
		
		// nothing selected yet, show the first panel
		if( selectType == -1 )
			selectType = 0;
		
		if( this.selectType == selectType )
			return;
		
		this.selectType = selectType;

		int webLoaderId = R.string.repeat_settings;
		// Each case shows one root, hides the other three and reloads that panel before refresh;
		// the month panel reloads through initSelectedDays instead of initData.
		switch( selectType ) {
		case 0 :
        	rootLayout1.setVisibility(View.VISIBLE);
        	rootLayout2.setVisibility(View.GONE);
        	rootLayout3.setVisibility(View.GONE);
        	rootLayout4.setVisibility(View.GONE);
        	dailyPanel.initData();
        	dailyPanel.refresh();
			break;
		case 1:
        	webLoaderId = R.string.remind_looptype_per_week;
        	rootLayout1.setVisibility(View.GONE);
        	rootLayout2.setVisibility(View.VISIBLE);
        	rootLayout3.setVisibility(View.GONE);
        	rootLayout4.setVisibility(View.GONE);
            weeklyPanel.initData();
            weeklyPanel.refresh();
			break;
		case 2:
        	webLoaderId = R.string.remind_looptype_per_month;
        	rootLayout1.setVisibility(View.GONE);
        	rootLayout2.setVisibility(View.GONE);
        	rootLayout3.setVisibility(View.VISIBLE);
        	rootLayout4.setVisibility(View.GONE);
        	monthlyPanel.initSelectedDays();
        	monthlyPanel.refresh();
			break;
		case 3:
        	webLoaderId = R.string.remind_looptype_per_year;
        	rootLayout1.setVisibility(View.GONE);
        	rootLayout2.setVisibility(View.GONE);
        	rootLayout3.setVisibility(View.GONE);
        	rootLayout4.setVisibility(View.VISIBLE);
        	yearlyPanel.initData();
        	yearlyPanel.refresh();
			break;
		}
        repeatActivity.setTitle(webLoaderId);
			    
	}
	
	public int getSelectType() {
		return selectType;
	}
	

	@Override
	public View getView(){ return rootView; }
	
}
