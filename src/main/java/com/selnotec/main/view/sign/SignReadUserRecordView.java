/*
 * Shows one day's records for a single user, with buttons to step a day back or forward and a date
 * picker. SignUserManager holds the date, the spId and the day records, and UserRecordAdapter
 * draws its rows from that manager. The host sets the date (getHeadLoader), the spId
 * (setRecordType) and the key (setQueryKey) on the manager. Each date change updates the labels
 * and calls loadData, which redraws cached records or shows a wait dialog and calls
 * sendUserSignRequest. Whole-list changes redraw the list, item changes go to the adapter, and
 * command 29 replies only close the dialog.
 */
package com.selnotec.main.view.sign;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignReadUserRecordActivity;
import com.selnotec.main.adapter.sign.UserRecordAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.SignUserManager;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.WaitDialog;

public class SignReadUserRecordView extends BaseView {
	private SignReadUserRecordActivity hostActivity = null;
	private SignUserManager dataManager = null;
	private UserRecordAdapter adapter = null;
	private WaitDialog loadingDialog = null;
	// 日期选择
	private RelativeLayout lastDayLayout = null;
	private RelativeLayout todayLayout = null;
	private RelativeLayout nextDayLayout = null;
	private TextView weekdayText = null;
	private TextView dateText = null;
	// 列表
	private ListView listView = null;
	// 无数据
	private RelativeLayout noDataLayout;

	public SignReadUserRecordView() {
		setLayoutRes(R.layout.sign_read_user_record);
		// 初始化数据管理器
		dataManager = new SignUserManager();
		adapter = new UserRecordAdapter(dataManager);
		// 注册接口
		dataManager.setListener("1/", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean refresh) {
				refreshList();
			}

			@Override
			public void onItemChanged(int code, int subCode, String message) {
				// The item-change message must be a decimal integer: it is parsed with
				// Integer.valueOf and passed to adapter.sendRefresh, and any other text throws
				// NumberFormatException.
				adapter.sendRefresh(Integer.valueOf(message));
			}
		});
	}

	public static SignReadUserRecordView create(BaseActivity activity){
		SignReadUserRecordView signReadUserRecordView;
		signReadUserRecordView = new SignReadUserRecordView();
		signReadUserRecordView.attachActivity(activity);
		return signReadUserRecordView;
	}

	@Override
	public void attachActivity(BaseActivity pActivity) {
		hostActivity = (SignReadUserRecordActivity) pActivity;
		adapter.init(hostActivity);
		dataManager.registerListeners(hostActivity);
		super.attachActivity(pActivity);
	}

	public void setQueryKey(String queryKey) {
		dataManager.onMemberDelete(queryKey);
	}

	/**
	 * Here the value is a timestamp in seconds, cut to the start of its day before it becomes the
	 * manager's date; setRecordType supplies the spId that handleKey and the reply filter compare.
	 */
	public void getHeadLoader(int reserved) {
		dataManager.setDate(TimeUtil.truncateToDay(reserved));
	}

	public void setRecordType(int type) {
		dataManager.setSpId(type);
	}

	@Override
	public boolean handleKey(int key) {
		return dataManager.getSpId() == key;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup viewGroup, Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, viewGroup, paramBundle);
		// 日期选择、
		lastDayLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_last_day);
		todayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_today);
		nextDayLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_next_day);
		weekdayText = (TextView) rootView.findViewById(R.id.tv_weekday);
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		// 列表
		listView = (ListView) rootView.findViewById(R.id.lv_sign_list);
		noDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.signNoDataRl);
		// 绑定监听器
		bindListeners();
		// 刷新
		refreshDateLabels();
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		return rootView;
	}

	private void bindListeners() {
		// 前一天
		lastDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every date control here checks only the network state (0 refuses), not read
				// permission.
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					hostActivity.showMessage(hostActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				shiftDay(true);
			}
		});
		// 今日
		todayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					hostActivity.showMessage(hostActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				DateTimePicker dateTimePicker=new DateTimePicker(hostActivity);
				dateTimePicker.setMode(2);
				dateTimePicker.setMaxTime(TimeUtil.getElapsedSeconds(), hostActivity.getStringRes(R.string.date_pick_of_heigher_time));
				dateTimePicker.setTime(dataManager.getDate());
				dateTimePicker.setListener(new DateTimePicker.DateSelectListener() {
					@Override
					public boolean onDateSelected(int timeStamp) {
						if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
							hostActivity.showMessage(hostActivity.getStringRes(R.string.net_error_please_check));
							return true;
						}
						dataManager.setDate(timeStamp);
						refreshDateLabels();
						loadData();
						return true;
					}
				});
				dateTimePicker.show();
			}
		});
		// 后一天
		nextDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					hostActivity.showMessage(hostActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				shiftDay(false);
			}
		});
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		if (isReusable()) {
			loadData();
		}
	}

	@Override
	public void onReleaseView() {
		// The dialog is dismissed while hostActivity and loadingDialog are still set, and the
		// manager is released before its reference is dropped; the listed fields are cleared
		// before the base class releases.
		showLoading(false);
        hostActivity = null;
        dataManager.release();
        adapter = null;
        dataManager = null;
		loadingDialog = null;
		lastDayLayout = null;
		todayLayout = null;
		nextDayLayout = null;
		weekdayText = null;
		dateText = null;
		listView = null;
		super.onReleaseView();
	}

	private void shiftDay(boolean backward) {
		int newData = dataManager.getDate();
		if (backward) {
			// Going back below 0 clamps the date to 0 instead of refusing; for example, 50000 -
			// 86400 = -36400, which is stored as 0. Going forward past the current time shows a
			// message and keeps the date.
			newData -= 24 * 60 * 60;
			if (newData < 0) {
				newData = 0;
			}
		} else {
			newData += 24 * 60 * 60;
			if (newData > TimeUtil.getElapsedSeconds()) {
				hostActivity.showMessage(hostActivity.getStringRes(R.string.is_latest_day));
				return;
			}
		}
		dataManager.setDate(newData);
		refreshDateLabels();
		loadData();
	}

	private void refreshDateLabels() {
		weekdayText.setText(TimeUtil.getWeekdayName(hostActivity, dataManager.getDate(),
				true));
		dateText.setText(TimeUtil
				.formatSeconds(dataManager.getDate(), "yyyy-MM-dd"));
	}

	/**
	 * Null day records trigger a request, with the empty hint hidden and the wait dialog shown;
	 * otherwise the cached records are only redrawn.
	 */
	private void loadData() {
		if (dataManager.getDayRecords() != null) {
			refreshList();
		} else {
			noDataLayout.setVisibility(View.GONE);
			showLoading(true);
			dataManager.sendUserSignRequest(hostActivity);
		}
	}
	
	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			noDataLayout.setVisibility(adapter.getCount() > 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(29, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ItemListRequest request = ItemListRequest.fromBundle(msg
						.getData());
				switch (request.getSubCMD()) {
				case 1:
					// Only sub command 1 with a mode equal to the spId closes the dialog;
					// mismatched replies are dropped silently.
					if (request.getMode() != dataManager.getSpId()) {// 不是当前返回的数据
						return;
					}
					showLoading(false);
					break;
				}
			}
		});
	}

	/**
	 * Uses the same lazy, single-dialog scheme as the department screen, but with a 30 second
	 * limit.
	 */
	private void showLoading(boolean isShow) {
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(hostActivity);
			}
			if (loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.showTimed(hostActivity.getStringRes(R.string.company_contacts_loading), 30 * 1000, new WaitDialog.TimeoutCallback() {

				@Override
				public boolean shouldDismiss() {
					return true;
				}
			});
		} else {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.dismiss();
		}
	}
}
