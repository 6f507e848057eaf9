/*
 * Shows the contacts tab: a header of shortcut rows above a floating-group expandable list of
 * friends from the shared FriendListManager. attachActivity registers the friend manager's and the
 * group manager's handlers on the main activity, builds the adapter and inflates the view; it is
 * skipped when the same activity is attached again. onCreateView adds the header, tells the
 * adapter how many header rows come before the groups, wraps the adapter and installs the click,
 * long-click and scroll listeners. onResumeView asks the service for the list when the manager
 * holds no views yet. Header rows are handled in onClick, and onFinish unlinks the list, the
 * adapter and the manager.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.adapter.FriendExpandableAdapter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.FriendListManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ContactsHeader;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.selnotec.main.widget.menu.optionmenu.RealTimeCallMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 联系人界面
 */
@SuppressLint("ValidFragment")
public class VpContactView extends BaseView implements View.OnClickListener{

	/**
	 * Counts header rows added in onCreateView; it is passed to the adapter and used by the
	 * long-press menu check.
	 */
	private int childCount=0;
	private MainActivity mainActivity=null;

	private ContactsHeader headerView=null;
	private FloatingGroupExpandableListView contactList=null;
	private FriendExpandableAdapter contactAdapter=null;
	private FriendListManager contactManager=null;

	public VpContactView() {
		setLayoutRes(R.layout.vp_contacts);
		initViews();
	}

	public static VpContactView newInstance(BaseActivity activity){
		final VpContactView vView =new VpContactView();
		vView.attachActivity(activity);
		return vView;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		// Returning early for the same activity avoids registering the handlers twice and building
		// a second adapter.
		if(mainActivity==act)
			return;

		super.attachActivity(act);
		mainActivity = (MainActivity) act;
		this.contactManager = activity.getMainApp().getFriendListManager();
		// the friends list hears the service through the main screen
		contactManager.registerMessageHandlers(mainActivity);
		// so does the enterprises' admin state (sub 14) that the sign records read
		activity.getMainApp().getFriendGroupManager().registerHandlers(mainActivity);

		this.contactAdapter=new FriendExpandableAdapter(mainActivity,contactManager);
		AppLogger.logFatal("debugTest", "VpContactView,setActivity, "
				+ mainActivity.hashCode());
		contactManager.setAdapter(contactAdapter);

		inflateView();
	}

	@Override
	public void onResumeView() {
		AppLogger.logFatal("debugTest", "VpContactView,onShow, "
				+ mainActivity.hashCode());
		// Sub-command 4 is queued only while the manager has no views, so returning to the tab
		// does not fetch the list again.
		if (contactManager.getViewCount() == 0)
			mainActivity.addTask(FriendSpMessage.createWithSubCmd(4));

		if (contactList != null)
			contactList.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contactList=(FloatingGroupExpandableListView)rootView.findViewById(R.id.friend_pull_rec);
		contactList.setGroupIndicator(null);
		// The manager keeps the list view; onFinish clears it.
		contactManager.setListView(contactList);

		headerView = new ContactsHeader(inflater);
		headerView.setClickListener(this);
		// The header is added before setAdapter, so the adapter's header count is 1 after the
		// first creation.
		contactList.addHeaderView(headerView.getView());
		childCount++;

		contactAdapter.setListView(contactList, childCount);
		// The floating-group list is given the library's wrapper around the adapter rather than
		// the adapter itself.
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(contactAdapter);
		contactList.setAdapter(wrapperAdapter);
		contactList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition,
										long id) {
				// Group and child positions index the manager's views directly. Items with index 5
				// and 6 report 10151 and 10150 before their chat opens.
				SettingItem FrData = contactManager.getViewOf(groupPosition).getItemAt(childPosition);

				switch (FrData.getIndex()) {
					case 5:
						StatisticsHelper.reportCount(10151,0);
						break;
					case 6:
						StatisticsHelper.reportCount(10150,0);
						break;
				}

				ActivitySwitcher.switchToChatItem((BaseActivity) mainActivity, (BaseViewData) FrData);
				return true;
			}
		});
		contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The long-click id is a packed expandable-list position: child rows may get the
				// call menu, group rows get the manager dialog.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

					int groupPos = ExpandableListView.getPackedPositionGroup(id);
					int childPos = ExpandableListView.getPackedPositionChild(id);

					// A negative child position returns false, which leaves the long click
					// unconsumed.
					if (childPos < 0) {
						return false;
					}

					SettingItem curFData = contactManager.getViewOf(groupPos).getItemAt(childPos);
					// The item's group is looked up by the item's own index, and that group's
					// index is passed to the menu.
					ScheduleViewData gData = contactManager.getGroupOf(curFData.getIndex());

					// Position childCount - 2 gets no menu, and the user's own entry gets none either.
					if (childPos != childCount - 2){
						SettingItem iData = curFData;
						UserViewData self = mainActivity.getMainApp().getUserViewData();
						// The menu also appears when user data is not loaded yet, since a null
						// self skips the own-entry comparison.
						if (self == null || iData.getIndex() != self.getIndex()) {
							RealTimeCallMenu.show(mainActivity, iData, gData.getIndex());
						}
					}
				}
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					AppLogger.logInfo("spManager", "VpContactView, itemLongClick");
					// A one-item list: choosing index 0 opens the SP manager screen, and cancel
					// type 2 is passed to the dialog builder.
					final HashList<Integer, String> itemList = new HashList<>();
					itemList.putLast(0, activity.getStringRes(R.string.sp_manager));
					new CommonDialog.Builder(activity)
							.setCancelType(2)
							.setListItems(itemList)
							.setIndexListener(new CommonDialog.IndexListener() {
								@Override
								public void onIndexSelected(int index) {
									if (index == 0)
										ActivitySwitcher.switchToSpManager(activity);
								}
							}).show();
				}
				return true;
			}
		});

		contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the list takes focus from touch again.
				if (scrollState == 0) { //SCROLL_STATE_IDLE
					contactList.requestFocusFromTouch();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		return rootView;
	}
	public ContactsHeader getHeaderView()
	{
		return headerView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id){
			case R.id.rl_dis_group:
			{
				ActivitySwitcher.switchToDisGroup(mainActivity);
			}
			break;
			case R.id.rl_co_group:
			{
				// The department screen opens only when isNoEnterpriseAndRedirect returns false.
				if (!activity.getMainApp().isNoEnterpriseAndRedirect()){
					ActivitySwitcher.switchToDepartmentGroup(mainActivity);
				}
			}
			break;
			case R.id.rl_nor_group:
			{
				ActivitySwitcher.switchToNormalGroup(mainActivity);
			}
			break;
			case R.id.rl_company_contact:
			{
				final MainApp app = mainActivity.getMainApp();
				// The checks run in order: network state 0, then user data not loaded, then no
				// enterprise, then the contacts limit. Each failure shows its own message, and
				// only when all pass is 10152 reported and the company contacts opened.
				if (app.getNetworkMonitor().getState() == 0){
					mainActivity.showMessageRes(R.string.net_error_please_check);
				}
				else {
					final UserViewData uvd = app.getUserViewData();
					if (uvd == null){
						mainActivity.showMessageRes(R.string.msg_loading_please_hold_on);
					}
					else if (app.hasNoEnterprise()){
						mainActivity.showMessageRes(R.string.please_create_or_add_enterprise);
					}
					else if (!uvd.checkContactsLimit(mainActivity, true)) {
						mainActivity.showMessageRes(R.string.open_fail_no_limit);
					}
					else{
						StatisticsHelper.reportCount(10152, 0);
						ActivitySwitcher.switchToCompanyContacts(mainActivity);
					}
				}
				break;
			}
		}
	}


	/**
	 * When isStop is false, a synthetic ACTION_CANCEL at (0, 0) ends any touch in progress before
	 * the list jumps to its first row; when isStop is true, nothing happens.
	 */
	@SuppressLint("Recycle")
	public void resetScroll(boolean isStop)
	{
		if(contactList==null) return;
		if(!isStop){
			MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
			contactList.dispatchTouchEvent(e);
			contactList.setSelection(0);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

		// The adapter is detached from the list before the adapter and the manager drop their list
		// references, and the manager also forgets its adapter.
		if (contactList != null)
			contactList.setAdapter((WrapperExpandableListAdapter)null);
		if (contactAdapter != null)
			contactAdapter.setListView(null, 0);

		if (contactManager != null) {
			contactManager.clearAdapter();
			contactManager.setListView((ExpandableListView)null);
		}
	}

	private void initViews(){

	}

	@Override
	protected void registerCallbacks() {

	}
}
