/*
 * Shows the app-wide close-friend list in a RecyclerView and keeps it current. The view needs its
 * calls in order: create attaches the activity, which fetches the shared CloseFriendList and
 * registers with it; onCreateView then builds the adapter and installs a change listener on that
 * list. On resume, a reusable view posts a UserListMessage to the activity and shows a timed wait
 * dialog, while any other view just redraws the adapter. The list's callbacks close the dialog,
 * refresh rows and switch the empty-state text. onReleaseView releases the list and drops the
 * adapter.
 */
package com.selnotec.main.view.groupInvite;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.groupInvite.SetCloseFriendActivity;
import com.selnotec.main.adapter.friends.CloseFriendAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objmgr.friend.CloseFriendList;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.serialization.selectMember.AddCloseFriendItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.WaitDialog;

@ViewLayoutId(value = R.layout.act_set_close_friend)
public class SetCloseFriendView extends BaseView
{
	private TextView noRecentTv;
	
	private CloseFriendAdapter adapter;
	
	private CloseFriendList dataManager;
	/**
	 * The wait dialog currently on screen; showLoadingTimer replaces it each time it runs.
	 */
	private WaitDialog loadingTimer;
	
	/**
	 * Attaching here sets dataManager, which onCreateView needs when it installs the listener, so
	 * the view must come from this factory or be attached before creation.
	 */
	public static SetCloseFriendView create(SetCloseFriendActivity activity)
	{
		SetCloseFriendView v = new SetCloseFriendView();
		v.attachActivity(activity);
		return v;
	}
	 
	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// A reusable view asks for fresh data through the activity's task queue; otherwise it only
		// redraws the rows the adapter already has.
		if(isReusable()) {
			showLoadingTimer();
			UserListMessage m = UserListMessage.create(2);
            activity.addTask(m);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showLoadingTimer()
	{
		// Dismisses the previous dialog first, so repeated resumes never leave two dialogs on
		// screen.
		cancelLoadingTimer();
		
        loadingTimer = new WaitDialog(activity);
		// If no list callback cancels the dialog within the given time, the callback shows the
		// network-error message and returns true so the dialog closes.
		loadingTimer.showTimed(activity.getStringRes(R.string.wait_until_data_loaded), 5000,
				new WaitDialog.TimeoutCallback() {
			
			@Override
			public boolean shouldDismiss() {
				activity.showMessage(activity.getString(R.string.net_error_please_check));
				return true;
			}
			
		});
	}
	
	private void cancelLoadingTimer()
	{
		if(loadingTimer != null) {
			loadingTimer.dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
        noRecentTv = (TextView) rootView.findViewById(R.id.noRecentTv);
        adapter = new CloseFriendAdapter(activity);
        RecyclerView closeFriendView = (RecyclerView) rootView.findViewById(R.id.closeFriendRecyclerView);
        closeFriendView.setLayoutManager(new NpaLinearLayoutManager(activity));

        // The list's own size does not depend on its rows, so row changes skip a full relayout;
        // with the animator removed, notifyItemChanged redraws a row without a change animation.
        closeFriendView.setHasFixedSize(true);
        closeFriendView.setAdapter(adapter);
        closeFriendView.setItemAnimator(null);
        // Must come after the adapter is built, because both callbacks call the adapter.
        registerCloseFriendListener();
        
		return rootView;
	};
	
	private void registerCloseFriendListener()
	{
        // The listener is keyed by this string on the shared list; both callbacks first dismiss
        // the wait dialog, since any data arriving ends the loading state.
        dataManager.setListener("notify_close_friend_list", new DataChangeListener() {
			
			@Override
			public void onDataChanged(boolean shouldScroll) {
				cancelLoadingTimer();
				adapter.notifyDataSetChanged();
				
				// A true shouldScroll hides the empty-list text and false shows it.
				if(shouldScroll) {
					noRecentTv.setVisibility(View.GONE);
				}
				else {
					noRecentTv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onItemChanged(int error, int position, String errorInfo)
			{
				cancelLoadingTimer();
				// Only the row at position is redrawn; error and errorInfo are not used here.
				adapter.notifyItemChanged(position);
			}
        	
        });
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
        // The list is one object owned by the main app, not by this view; register ties it to this
        // activity and is paired with release in onReleaseView.
        dataManager = activity.getMainApp().getCloseFriendList();
        dataManager.register(activity);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackClicked();
			break;
			
		case R.id.item_second: {
			ActivitySwitcher.switchToSelectMember(activity, new AddCloseFriendItem());
		}break;
		}
		
		// Every item id reports handled, including ids with no case.
		return true;
	}
	
	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
		dataManager.release();
		
		if(adapter != null) {
			adapter.hasHeaders();
		}
		adapter = null;
	}
}
