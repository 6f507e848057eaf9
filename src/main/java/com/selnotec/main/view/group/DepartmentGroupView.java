/*
 * Lists the user's managed department groups in an expandable list with floating group headers.
 * attachActivity registers a change listener on the friend-group manager under the key "1/", and
 * it refreshes the adapter as data arrives. Every resume asks for the group list again with
 * sub-command 1. Releasing the view removes the listener under the same key. Tapping a node that
 * has children opens this screen again, and tapping a leaf opens the info screen for that node's
 * key.
 */
package com.selnotec.main.view.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DepartmentGroupActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.adapter.group.ManagedGroupExpandableAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.FriendGroupManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

@ViewLayoutId(R.layout.department_group_layout)
public class DepartmentGroupView extends BaseView {
	private DepartmentGroupActivity departmentActivity;
	private FriendGroupManager groupManager;
	private ManagedGroupExpandableAdapter adapter;
	private FloatingGroupExpandableListView listView;

	public static DepartmentGroupView newInstance(BaseActivity activity) {
		DepartmentGroupView view = new DepartmentGroupView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		departmentActivity = (DepartmentGroupActivity) act;

		// The adapter is built on the manager before any views exist, so the listener checks the
		// adapter for null.
		groupManager = departmentActivity.getMainApp().getFriendGroupManager();
		adapter = new ManagedGroupExpandableAdapter(departmentActivity, groupManager);
		groupManager.setListener("1/", new DataChangeListener() {
			@Override
			public void onDataChanged(boolean structureChanged) {
				if (adapter != null) adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int type, int count, String key) {
				if (adapter != null) adapter.requestRefresh(key);
			}
		});
		groupManager.clearOnlineFlags();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		listView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.cogroup_pull_rec);
		adapter.setListView(listView, 0);
		// The floating-header list takes its adapter through WrapperExpandableListAdapter.
		listView.setAdapter(new WrapperExpandableListAdapter(adapter));
		adapter.setListener(new ManagedGroupExpandableAdapter.SelectListener() {
			@Override
			public void onSelected(GroupNode node) {
				// Null nodes and nodes with no level ignore the tap.
				if (node == null || node.getLevel() == GroupNode.NO_LEVEL) return;
				if (!node.getChildIds().isEmpty()) {
					// Reports a statistics count before opening the nested department screen.
					StatisticsHelper.reportCount(10124, 0);
					ActivitySwitcher.switchToDepartmentGroup(departmentActivity);
				} else {
					ActivitySwitcher.switchToDepartmentGroupInfo(departmentActivity, node.getKey());
				}
			}
		});
		adapter.notifyDataSetChanged();

		return rootView;
	}


	@Override
	public void onResumeView() {
		super.onResumeView();
		// Requested on each resume, so returning to the screen refreshes the list.
		EnterpriseGroupProcess getCoGroups = EnterpriseGroupProcess.ofSubCmd(1);
		departmentActivity.addTask(getCoGroups);
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		if (groupManager != null) {
			// Uses the same key as the registration; clearing the field makes a second release do
			// nothing.
			groupManager.removeListener("1/");
			groupManager = null;
		}
	}
}
