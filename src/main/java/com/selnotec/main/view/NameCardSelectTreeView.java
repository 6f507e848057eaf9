/*
 * Shows the friend lists held by a FriendSpManager as an expandable tree inside a pull-to-refresh
 * wrapper with pulling turned off, and passes each tapped member to the bound GetNameCardActivity.
 * The adapter is built from the manager in create, so bindActivity must follow create, and
 * createView should follow bindActivity because inflation and the click handler use the activity.
 * On each resume the manager is asked for the friend list again and the adapter is told to redraw.
 */
package com.selnotec.main.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.GetNameCardActivity;
import com.selnotec.main.adapter.MemberExpandableListAdapter;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.viewData.UserItem;
import com.selnotec.main.viewData.UserList;

public class NameCardSelectTreeView  extends BaseView {

	private static int layoutResId = R.layout.get_name_card_select_treeview;
	
	private GetNameCardActivity activity = null;
	
	private View rootView = null;
	private PullToRefreshExpandableListView pullRefreshListView = null;
	private ExpandableListView expandableListView = null;
	private MemberExpandableListAdapter adapter = null;
	private FriendSpManager manager = null;
	
	public NameCardSelectTreeView(){
		this.setLayoutRes(layoutResId);
	}
	
	/**
	 * Use this rather than the bare constructor: only setManager builds the adapter that
	 * bindActivity and createView depend on.
	 */
	public static NameCardSelectTreeView create(FriendSpManager manager){
		NameCardSelectTreeView ret = new NameCardSelectTreeView();
		ret.setManager(manager);
		return ret;
	}
	
	public void bindActivity(GetNameCardActivity activity){
		this.activity = activity;
		adapter.setActivity(this.activity);
		registerCallbacks();
	}
	
	
	@Override
	protected void registerCallbacks() {
	}
	
	private void setManager(FriendSpManager manager){
		this.manager = manager;
		adapter = new MemberExpandableListAdapter(manager);
	}
	
	public View createView(LayoutInflater inflater){
		// Inflates with the bound activity as context instead of the passed inflater, so
		// bindActivity must run first.
		rootView = View.inflate(activity, layoutResId, null);
		pullRefreshListView = (PullToRefreshExpandableListView)rootView.findViewById(R.id.treeview);
		pullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		pullRefreshListView.setShowIndicator(false);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		expandableListView = pullRefreshListView.getRefreshableView();
		// Null removes the default expand and collapse arrow on groups.
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// hand the tapped contact back to the activity
				UserList list = manager.getGroupSps().getAt(groupPosition);
				// Both positions index straight into the manager's group lists, so this relies on
				// the adapter showing the same lists in the same order.
				UserItem employee = list.getItemAt(childPosition);

				activity.toggleItem(employee);
				
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		expandableListView.setAdapter(adapter);
		return rootView;
	}
	
	@Override
	public void onResumeView() {
		// The adapter redraws from whatever the manager holds at this moment.
		manager.requestFriendSpList(activity);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public View getView() {
		return rootView;
	}
	
	public MemberExpandableListAdapter getAdapter(){
		return adapter;
	}

}
