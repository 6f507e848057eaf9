/*
 * One page of the application review list, for list type 0 or another type. newInstance attaches
 * the activity, which creates the adapter for this type and fetches the shared
 * VerifyNorgroupManager, and then inflates. onCreateView wires the pull list and the empty row,
 * and it registers a DataChangeListener keyed by the type. That listener switches between the list
 * and the empty hint. On a reusable resume the page requests the list and shows a five-second wait
 * dialog, which the parent closes through cancelLoadingTimeout when the list arrives.
 */
package com.selnotec.main.view.verifyNorgroup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.selnotec.main.adapter.verifynorgroup.VerifyNorgroupAdapter;
import com.selnotec.main.objmgr.list.VerifyNorgroupManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.WaitDialog;

/**
 * 审核申请列表的分页
 */
@SuppressLint("ValidFragment")
public class SubVerifyNorgroupView extends BaseView {
	private VerifyNorgroupActivity norgroupActivity;
	private PullToRefreshListView pullList;
	private VerifyNorgroupAdapter adapter;
	private RelativeLayout emptyRow;
	private TextView hintText;
	private ListView listView;
	private WaitDialog loadingTimer;
	private VerifyNorgroupManager controller;
	/**
	 * Also keys the manager listener and picks the empty hint: 0 gives temp_no_apply_norgroup, and
	 * any other value gives temp_no_verified.
	 */
	private int type = -1;

	/**
	 * Private; newInstance is the only way to build a page, and it attaches the activity and
	 * inflates in that order.
	 */
	private SubVerifyNorgroupView(int type) {
		super();
		setLayoutRes(R.layout.sub_verify_satff_view);
		this.type = type;
	}

	public static SubVerifyNorgroupView newInstance(BaseActivity activity, int type) {
		SubVerifyNorgroupView sV = new SubVerifyNorgroupView(type);
		sV.attachActivity(activity);
		sV.inflateView();
		return sV;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// The type is already set by the constructor, so the adapter can be built with it.
		super.attachActivity(activity);
		norgroupActivity = (VerifyNorgroupActivity) activity;
		adapter = new VerifyNorgroupAdapter(norgroupActivity, type);
		controller = norgroupActivity.getMainApp().getVerifyNorgroupManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		pullList = (PullToRefreshListView) rootView.findViewById(R.id.finished_pull_list);
		pullList.setShowIndicator(false);
		// Pulling is enabled only at the end of the list.
		pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = pullList.getRefreshableView();
		listView.setAdapter(adapter);
		emptyRow = (RelativeLayout) rootView.findViewById(R.id.noDataRl);
		hintText = (TextView) rootView.findViewById(R.id.hintTv);
		loadData();
		return rootView;
	}

	private void startLoadingTimeout() {
		// Any earlier dialog is dismissed first, so repeated resumes do not stack dialogs.
		cancelLoadingTimeout();
		loadingTimer = new WaitDialog(norgroupActivity);
		// If 5000 ms pass without cancelLoadingTimeout, a network error message is shown and
		// returning true lets the dialog close.
		loadingTimer.showTimed(norgroupActivity.getStringRes(R.string.wait_until_data_loaded), 5000, new WaitDialog.TimeoutCallback() {
			@Override
			public boolean shouldDismiss() {
				norgroupActivity.showMessage(norgroupActivity.getString(R.string.net_error_please_check));
				return true;
			}
		});
	}

	public void cancelLoadingTimeout() {
		if (loadingTimer != null) {
			loadingTimer.dismiss();
		}
	}

	private void loadData() {
		// The key is the type as a string, for example "0". Per-item changes are ignored; only the
		// has-data flag is used.
		controller.setListener(String.valueOf(type), new DataChangeListener() {
			@Override
			public void onDataChanged(boolean hasData) {
				updateEmptyState(hasData);
			}

			@Override
			public void onItemChanged(int state, int listId, String listKey) {

			}
		});
	}

	@Override
	public void onResumeView() {
		if (isReusable()) {
			// 发送数据刷新请求
			controller.requestList(norgroupActivity, type);
			startLoadingTimeout();
		} else {
			// Without a new request, the empty state comes from the adapter's current count.
			updateEmptyState(adapter.getCount() > 0);
		}
	}

	private void updateEmptyState(boolean isNotEmpty) {
		if (isNotEmpty) {
			pullList.setVisibility(View.VISIBLE);
			emptyRow.setVisibility(View.GONE);
		} else {
			pullList.setVisibility(View.GONE);
			emptyRow.setVisibility(View.VISIBLE);
			hintText.setText(norgroupActivity.getStringRes(type == 0 ? R.string.temp_no_apply_norgroup : R.string.temp_no_verified));
		}
		// Called in both branches, so the list redraws whether or not it is empty.
		adapter.notifyDataSetChanged();
	}
}
