/*
 * Shows group message settings on two tabs in one expandable list: normal groups (tab 1) and
 * department groups (tab 3). attachActivity takes the app's group managers and settings manager,
 * registers the activity as the manager's message handler, and shares one adapter between manager
 * and list. A tab click, a retry or a resume shows a timed wait dialog and calls loadData.
 * loadData queues a server task, then either asks the manager to refresh when local items exist or
 * applies settings at once. The list stays hidden until dismissLoading or the empty path shows it;
 * a timeout shows a retry panel instead.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GroupsMsgSettingActivity;
import com.selnotec.main.adapter.GroupExpandableAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.FriendGroupManager;
import com.selnotec.main.objmgr.list.GroupListManager;
import com.selnotec.main.objmgr.list.GroupMsgSettingManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.IndexedViewData;
import com.selnotec.main.widget.WaitDialog;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GroupsMsgSettingView extends BaseView {

	/**
	 * Kept as the concrete activity type so listeners can call its methods, and so attachActivity
	 * can spot a repeat attach of the same instance.
	 */
	private GroupsMsgSettingActivity activity = null;
	private RelativeLayout normalGroupLayout = null;
	private TextView normalGroupText = null;
	private ImageView normalGroupLine = null;
	/**
	 * Source for tab 1; loadData reads countItems(1) from it to decide between a refresh and an
	 * immediate apply.
	 */
	private GroupListManager normalGroupList = null;

	private RelativeLayout departmentLayout = null;
	private TextView departmentText = null;
	private ImageView departmentLine = null;
	/**
	 * Source for tab 3; loadData walks its views as GroupTreeList objects to count departments and
	 * collect their ids.
	 */
	private FriendGroupManager coGroupList = null;

	// selected tab: 1 = normal groups, 3 = department groups
	private int currentTab = -1;

	private PullToRefreshExpandableListView pullToRefreshList = null;
	private ExpandableListView expandableListView = null;

	/**
	 * App-wide settings manager that also feeds the adapter; onReleaseView releases it.
	 */
	private GroupMsgSettingManager msgSettingPM = null;
	private GroupExpandableAdapter adapter = null;
	private RelativeLayout loadingFailLayout = null;

	/**
	 * Created lazily by showLoading and then reused; while it is null, loadData's empty path and
	 * dismissLoading leave list visibility alone.
	 */
	private WaitDialog loadingDialog = null;

	public GroupsMsgSettingView() {
		super();
		setLayoutRes(R.layout.groups_msg_setting);
	}

	/**
	 * Attaching before returning means the managers and adapter exist by the time onCreateView
	 * calls adapter.setListView.
	 */
	public static GroupsMsgSettingView create(BaseActivity activity) {
		GroupsMsgSettingView view = new GroupsMsgSettingView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// A repeat attach returns early, so the manager is not registered twice and no second
		// adapter replaces the first.
		if (this.activity == activity) {
			return;
		}
		super.attachActivity(activity);
		// The cast throws ClassCastException for any other BaseActivity subtype.
		this.activity = (GroupsMsgSettingActivity) activity;

		normalGroupList = this.activity.getMainApp().getGroupListManager();
		coGroupList = this.activity.getMainApp().getFriendGroupManager();

		msgSettingPM = this.activity.getMainApp().getGroupMsgSettingManager();
		msgSettingPM.setActivity(this.activity);
		msgSettingPM.registerMessageHandler(this.activity);

		adapter = new GroupExpandableAdapter(this.activity, msgSettingPM);
		// The link runs both ways: the adapter reads from the manager, and the manager gets the
		// adapter so its results can reach the list.
		msgSettingPM.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		normalGroupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_normal_group);
		normalGroupText = (TextView) rootView.findViewById(R.id.tv_normal_group);
		normalGroupLine = (ImageView) rootView.findViewById(R.id.iv_normal_group_line);
		departmentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_department);
		departmentText = (TextView) rootView.findViewById(R.id.tv_department);
		departmentLine = (ImageView) rootView.findViewById(R.id.iv_department_line);

		pullToRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.groups_msg_setting_member);
		pullToRefreshList.setShowIndicator(false);
		expandableListView = pullToRefreshList.getRefreshableView();
		expandableListView.setGroupIndicator(null);
		// The adapter gets the list view before it is set as that list's adapter.
		adapter.setListView(expandableListView);
		expandableListView.setAdapter(adapter);

		loadingFailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_fail);

		// Only highlights tab 1; no data loads here, because loadData runs from tab clicks, the
		// retry panel and onResumeView.
		getHeadLoader(1);

		bindListeners();

		return rootView;
	}

	/**
	 * Colours the chosen tab's label, shows its underline, greys the other tab and records the
	 * value. Any value but 3 gets tab 1's look, yet the raw value is stored: -1 looks like tab 1,
	 * but loadData(-1) touches neither list.
	 */
	private void getHeadLoader(int currentTab) {
		if (1 == currentTab) {
			normalGroupText.setTextColor(activity.getColorRes(R.color.background_head_bar));
			normalGroupLine.setVisibility(View.VISIBLE);
			departmentText.setTextColor(activity.getColorRes(R.color.light_gray));
			departmentLine.setVisibility(View.GONE);
		} else if (3 == currentTab) {
			normalGroupText.setTextColor(activity.getColorRes(R.color.light_gray));
			normalGroupLine.setVisibility(View.GONE);
			departmentText.setTextColor(activity.getColorRes(R.color.background_head_bar));
			departmentLine.setVisibility(View.VISIBLE);
		} else {
			normalGroupText.setTextColor(activity.getColorRes(R.color.background_head_bar));
			normalGroupLine.setVisibility(View.VISIBLE);
			departmentText.setTextColor(activity.getColorRes(R.color.light_gray));
			departmentLine.setVisibility(View.GONE);
		}
		this.currentTab = currentTab;
	}

	private void bindListeners() {
		normalGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getHeadLoader(1);
				loadData(1);
			}
		});
		departmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getHeadLoader(3);
				loadData(3);
			}
		});

		// Returning true consumes group header clicks, so headers never collapse or expand on tap.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// Network state 0 is treated as offline: the click shows a message and opens
				// nothing.
				if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
					activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
					return true;
				}
				IndexedViewData data = (IndexedViewData) adapter.getChild(groupPosition, childPosition);
				// A selected index of -1 makes the click a no-op; otherwise the receive-setting
				// screen opens with the item's key and index.
				if (data != null && data.getSelectedIndex() != -1) {
					ActivitySwitcher.switchToMsgReceiveSetting(activity, data.getKey(), data.getSelectedIndex());// 选中几则跳转到选项
				}
				return true;
			}

		});

		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}

		});

		loadingFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure panel retries whichever tab was last recorded by getHeadLoader.
				showLoading();
				getHeadLoader(currentTab);
				loadData(currentTab);
			}
		});
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// The current tab reloads only when isReusable() reports true.
		if (isReusable()) {
			showLoading();
			loadData(currentTab);
		}
	}

	@Override
	protected void registerCallbacks() {
		// nothing to do here
	}

	/**
	 * Stores the tab id in the manager, hides the list, counts local items and queues the tab's
	 * task: sub-command 12 for tab 1, or sub-command 3 with department ids for tab 3. For example,
	 * two trees with 2 and 3 groups give count 5 and five ids, so refreshSettings runs. Any other
	 * id leaves count at 0 and queues nothing.
	 */
	private void loadData(int id) {
		msgSettingPM.setGroupId(id);
		pullToRefreshList.setVisibility(View.INVISIBLE);
		int count = 0;
		if (id == 1) {
			if (normalGroupList != null) {
				count = normalGroupList.countItems(1);
				EnterpriseGroupProcess pm = EnterpriseGroupProcess.ofSubCmd(12);
				activity.addTask(pm);
			} else
				AppLogger.logError("msgSetting, GroupsMsgSettingView, norGroupListFG is null.");
		} else if (id == 3) {
			if (coGroupList != null) {
				ArrayList<Integer> departmentGroupIdArray = new ArrayList<Integer>();
				for (int i = 0; i < coGroupList.getViewCount(); i++) {
					// Each view must be a GroupTreeList, or the cast throws.
					GroupTreeList departIndexedViewDataList = (GroupTreeList) coGroupList.getViewOf(i);
					// count adds up the children of every group, so after the loop it holds the
					// total child count, or 0 when there are no groups.
					int childCount = departIndexedViewDataList.getChildCount();
					count += childCount;
					for (int j = 0; j < childCount; j++) {
						GroupNode data = departIndexedViewDataList.getGroup(j);
						// Each group node's index is collected in traversal order as the
						// department id sent with the task.
						departmentGroupIdArray.add(data.getIndex());
					}
				}
				EnterpriseGroupProcess pm = EnterpriseGroupProcess.ofSubCmd(3);
				pm.setDepartmentIds(departmentGroupIdArray);
				activity.addTask(pm);
			} else
				AppLogger.logError("msgSetting, GroupsMsgSettingView, coGroupListFG is null.");
		}
		if (count > 0) {
			msgSettingPM.refreshSettings();
		} else {
			// With nothing counted, settings are applied straight away; the list is shown only if
			// a dialog was created earlier.
			msgSettingPM.applySettings(id);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				pullToRefreshList.setVisibility(View.VISIBLE);
				loadingFailLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reuses one dialog and dismisses a showing one first, so the 10000 ms timer restarts. The
	 * cancel callback always allows cancelling. On timeout the list is hidden and the retry panel
	 * is shown.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new WaitDialog(activity);
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.showTimedCancelable(activity.getStringRes(R.string.loading_data), 10000, new WaitDialog.CancelCallback() {

			@Override
			public boolean shouldCancel() {
				return true;
			}

		}, new WaitDialog.TimeoutCallback() {
			@Override
			public boolean shouldDismiss() {
				pullToRefreshList.setVisibility(View.GONE);
				loadingFailLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	/**
	 * Shows the list and hides the retry panel before dismissing; does nothing if no dialog was
	 * ever created.
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			pullToRefreshList.setVisibility(View.VISIBLE);
			loadingFailLayout.setVisibility(View.GONE);
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		msgSettingPM.release();
	}

}
