/*
 * Shows and edits the work-calendar reminder settings: the plan-reminder switch and its time, the
 * remind-me switch and the hide-finished-tasks switch. On resume it shows a loading dialog and
 * sends a sub-command 15 request. The reply arrives through the handler registered for 34, fills
 * the shared settings object and repaints the controls through updateViews. Each edit changes that
 * object, and its save sends the full settings back as a sub-command 17 request, while the
 * hide-finished-tasks switch is kept only in the cache manager. Until the first reply arrives
 * settings is null, so edits are refused, the box is set back and the settings are requested
 * again.
 */
package com.selnotec.main.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkCalendarSettingsActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;

public class WorkCalendarSettingsView extends BaseView {

	/**
	 * Set by attachActivity, where the cast throws ClassCastException for any other activity type;
	 * every listener uses it to reach the app, the messages and the task queue.
	 */
	private WorkCalendarSettingsActivity settingsActivity = null;
		
	private RelativeLayout planRemindLayout = null;
	private ItemSelectedImageCheckBox planRemindCheckBox = null;
	private RelativeLayout planRemindTimeLayout = null;
	private TextView planRemindTimeText = null;
	private RelativeLayout remindMeLayout = null;
	private ItemSelectedImageCheckBox remindMeCheckBox = null;
	private RelativeLayout hideFinishedTaskLayout = null;
	private ItemSelectedImageCheckBox hideFinishedTaskCheckBox = null;
	private WaitDialog loadingDialog = null;
	/**
	 * Key stored by getHeadLoader and matched in handleKey; it is -1 until getHeadLoader is
	 * called.
	 */
	private int selectType = -1;

	public static WorkCalendarSettingsView newInstance(BaseActivity activity) {
		WorkCalendarSettingsView f = new WorkCalendarSettingsView();
		f.attachActivity(activity);
		return f;
	}
    
	public WorkCalendarSettingsView() {
		//init with layout id of XML file defined layout
    	this.setLayoutRes(R.layout.act_work_calendar_settings_view);
    }

	@Override
	public void attachActivity( BaseActivity activity ) {
		settingsActivity = (WorkCalendarSettingsActivity)activity;

    	super.attachActivity(activity);
	} // attachActivity

	@Override
	public View onCreateView( LayoutInflater p_Inflater, ViewGroup p_ViewGroup, Bundle p_Bundle ) {
		// The lookups below read rootView, so they run after the base call.
		super.onCreateView(p_Inflater, p_ViewGroup, p_Bundle);
				
		planRemindLayout = (RelativeLayout)rootView.findViewById(R.id.rl_plan_remind);
		planRemindCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById(R.id.cb_plan_remind);
		planRemindTimeLayout = (RelativeLayout)rootView.findViewById(R.id.rl_plan_remind_time);
		planRemindTimeText = (TextView)rootView.findViewById(R.id.tv_plan_remind_time);
		remindMeLayout = (RelativeLayout)rootView.findViewById(R.id.rl_remind_me);
		remindMeCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById(R.id.cb_remind_me);
		hideFinishedTaskLayout = (RelativeLayout)rootView.findViewById(R.id.rl_hide_finished_task);
		hideFinishedTaskCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById(R.id.cb_hide_finished_task);
		
		// Listeners are bound only after every field above is found, since they touch the time row
		// and its text as well as their own boxes.
		bindListeners();

		return rootView;
	} // onCreateView
	
	/**
	 * Only stores the key for handleKey; nothing here repaints or reloads.
	 */
	public void getHeadLoader( int type ) {
		
		selectType = type;
	}
	
	@Override
	public boolean handleKey(int key) {
		
		return selectType == key;
	}
	
	private void bindListeners() {
		
		// Tapping the whole row forwards to the box, so row and box share one change path.
		planRemindLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				planRemindCheckBox.performClick();
			}
		});
		planRemindCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			
			@Override
			public void onCheckChanged(BaseImageCheckBox buttonView, boolean isChecked) {
				
				// With the network monitor in state 0 the change is refused and the box is set
				// back to its previous value.
				if(settingsActivity.getMainApp().getNetworkMonitor().getState()==0){
					settingsActivity.showMessageRes( R.string.net_error_please_check );
					planRemindCheckBox.setChecked(!isChecked);
					return;
				}
				// settings stays null until a sub-command 15 reply arrives, so a new request is
				// queued and the change is undone.
				if(settings==null){
					settingsActivity.addTask(TopicRequest.ofSubCmd(15));
					settingsActivity.showMessageRes( R.string.not_get_settings_please_check_net );
					planRemindCheckBox.setChecked(!isChecked);
					return;
				}
				
				// save runs only on a real change, so setting the same value again sends nothing.
				if(settings.planRemind!=isChecked){
					settings.planRemind = isChecked;
					settings.save();
				}
				// The time row is shown only while plan reminders are on; its text comes from
				// formatTime, e.g. remindTime {9, 5} gives "09", the colon resource, then "05".
				if(isChecked){
					planRemindTimeLayout.setVisibility(View.VISIBLE);
					planRemindTimeText.setText(settings.formatTime());
				}else{
					planRemindTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		
		planRemindTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Picker start value: now, or, when a remind time exists, today's date fields with
				// fields 3 and 4 replaced by remindTime[0] and remindTime[1].
				int t = TimeUtil.getElapsedSeconds();
				if(settings!=null&&settings.remindTime!=null){
					int[] arr2 = settings.remindTime;
					int[] arr = TimeUtil.toDateFields(t);
					arr[3] = arr2[0];
					arr[4] = arr2[1];
					t = TimeUtil.fromDateFields(arr); 
				}
				new DateTimePicker(settingsActivity).setMode(3)
				.setTime( t ).setListener(new DateTimePicker.DateSelectListener() {
					
					@Override
					public boolean onDateSelected(int newDate) {
						// Every path returns true; with network state 0 or no settings the choice
						// is dropped with a message.
						if(settingsActivity.getMainApp().getNetworkMonitor().getState()==0){
							settingsActivity.showMessageRes( R.string.net_error_please_check );
							return true;
						}
						if(settings==null){
							settingsActivity.showMessageRes( R.string.not_get_settings_data );
							return true;
						}else{
							//update time of remind
							int[] arr = TimeUtil.toDateFields(newDate);
							int[] arr2 = settings.remindTime;
							// Only fields 3 and 4 of the chosen value are kept, and nothing is
							// saved when they match the stored pair. A missing array is created
							// inside settings so formatTime and save see the new pair.
							if(arr2==null||arr[3]!=arr2[0]||arr[4]!=arr2[1]){
								if(arr2==null) arr2 = settings.remindTime = new int[2];
								arr2[0]= arr[3];
								arr2[1]= arr[4];
								planRemindTimeText.setText(settings.formatTime());
								settings.save();
								
							}
						return true;
					}
				}}).show();
			}
		});
		
		remindMeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				remindMeCheckBox.performClick();
			}
		});
		remindMeCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			
			@Override
			public void onCheckChanged(BaseImageCheckBox buttonView, boolean isChecked) {
				
				// Same guards as the plan-reminder box: network state 0 or missing settings set
				// the box back, and save runs only on a change.
				if(settingsActivity.getMainApp().getNetworkMonitor().getState()==0){
					settingsActivity.showMessageRes( R.string.net_error_please_check );
					remindMeCheckBox.setChecked(!isChecked);
					return;
				}
				if(settings==null){
					settingsActivity.addTask(TopicRequest.ofSubCmd(15));
					settingsActivity.showMessageRes( R.string.not_get_settings_please_check_net );
					remindMeCheckBox.setChecked(!isChecked);
					return;
				}
				if(settings.remindMe!=isChecked){
					settings.remindMe = isChecked;
					settings.save();
				}
			}
		});
		
		hideFinishedTaskLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideFinishedTaskCheckBox.performClick();
			}
		});
		
		hideFinishedTaskCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			
			@Override
			public void onCheckChanged(BaseImageCheckBox buttonView, boolean isChecked) {
				
				// This switch bypasses CalendarSettings and save: it is stored through the cache
				// manager and read back from there in updateViews, so no network check applies.
				settingsActivity.getMainApp().getCacheManager().setSwitchOn(settingsActivity, isChecked);
			}
		});
	}

	@Override
	public void onResumeView() {
		
		// A reusable view paints the last known settings first, then the loading dialog covers a
		// fresh sub-command 15 request whose reply calls toggleLoading(false).
		if(isReusable()){
			updateViews();
			toggleLoading(true);
			settingsActivity.addTask(TopicRequest.ofSubCmd(15));
		}
		super.onResumeView();
	}
	
	private void updateViews(){
		
		// Does nothing while settings is null, so the controls keep their layout defaults until
		// the first reply.
		if(settings!=null){
			if(settings.planRemind) {
				
				planRemindCheckBox.setChecked(true);
				planRemindTimeLayout.setVisibility(View.VISIBLE);
				planRemindTimeText.setText(settings.formatTime());
				
			} else {
				
				planRemindCheckBox.setChecked(false);
				planRemindTimeLayout.setVisibility(View.GONE);
			}
			
			remindMeCheckBox.setChecked(settings.remindMe);
			hideFinishedTaskCheckBox.setChecked(settingsActivity.getMainApp().getCacheManager().isSwitchOn(settingsActivity));
		}
	}
	
	/**
	 * Shows (true) or hides (false) one lazily created dialog; returns false when there is nothing
	 * to do, that is showing while already shown or hiding when absent or hidden, and true
	 * otherwise.
	 */
	private boolean toggleLoading(boolean t) {
		
		if(t) {
			
			if(loadingDialog==null) {
				
				loadingDialog = new WaitDialog(settingsActivity);
			}
			if(loadingDialog.isShowing()) {
				
				return false;
			}
			// Times out after 30000; shouldDismiss always closes it, adding the net-error message
			// when the network state is 0.
			loadingDialog.showTimed(settingsActivity.getStringRes(R.string.company_contacts_loading), 30000, new WaitDialog.TimeoutCallback() {
				
				@Override
				public boolean shouldDismiss() {
					
					if(settingsActivity.getMainApp().getNetworkMonitor().getState()==0){
						settingsActivity.showMessageRes( R.string.net_error_please_check );
					}
					return true;
				}
			});
			
		} else {
			
			if(loadingDialog==null) {
				
				return false;
			}
			if(loadingDialog.isShowing()) {
				
				loadingDialog.dismiss();
			} else {
				
				return false;
			}
		} // if
		
		return true;
	}
	
	/**
	 * Shared by all listeners and the reply handler; filled in by each sub-command 15 reply and
	 * not reset to null in this class.
	 */
	private CalendarSettings settings = null;
	
	/**
	 * Mirrors the received settings; otherTime and hideFinishedTask are not edited here but go
	 * back unchanged in each save.
	 */
	private class CalendarSettings{
		
		private boolean remindMe = false;
		private boolean planRemind = false;
		private int[] remindTime = null;
		private boolean hideFinishedTask = false;
		private int[] otherTime = null;
		
		
		/**
		 * Sends the whole state, not only the changed field, as a sub-command 17 request queued on
		 * the activity; a sub-command 18 reply shows the change-failed message.
		 */
		private void save(){
			TopicRequest topicRequest = TopicRequest.ofSubCmd(17);
			topicRequest.setFlag45(planRemind);
			topicRequest.setFlag44(remindMe);
			topicRequest.setIntArray46(remindTime);
			topicRequest.setIntArray47(otherTime);
			topicRequest.setFlag48(hideFinishedTask);
			settingsActivity.addTask(topicRequest);
		}
		@SuppressLint("DefaultLocale") private String formatTime(){
			
			// Returns an empty string when remindTime is null or has fewer than two entries; each
			// part is zero-padded to two digits.
			if(remindTime!=null&&remindTime.length>1){
				return String.format("%s%s%s",String.format("%02d", remindTime[0]),settingsActivity.getStringRes( R.string.colon ),String.format("%02d", remindTime[1]));
			}
			return "";
		}
	}
	@Override
	protected void registerCallbacks() {
		
		// Messages on handler 34: sub-command 15 carries the settings, 16 a failed load and 18 a
		// failed change, and each closes the loading dialog first. Other sub-commands are ignored.
		registerHandler(34, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {
				
				TopicRequest request = TopicRequest.fromBundle(msg.getData());
				switch(request.getSubCMD()){
				case 15:
				{
					toggleLoading(false);
					if(settings==null){
						// Created on the first reply only, so later replies overwrite the same
						// object.
						settings = new CalendarSettings();
					}
					
					settings.planRemind = request.getFlag45();
					settings.remindMe = request.getFlag44();
					settings.remindTime = request.getIntArray46();
					settings.hideFinishedTask = request.getFlag48();
					settings.otherTime = request.getIntArray47();
					updateViews();
					break;
				}
				case 16:
				{
					toggleLoading(false);
					settingsActivity.showMessageRes( R.string.get_work_calendar_settings_fail );
					break;
				}
				case 18:
				{
					toggleLoading(false);
					settingsActivity.showMessageRes( R.string.modify_settings_fail_please_update );
					break;
				}
				}
				
			}
		});
		
	}
	
}
