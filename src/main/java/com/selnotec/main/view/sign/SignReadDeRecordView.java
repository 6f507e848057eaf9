/*
 * Shows a list for one day and one id (kept as the manager's spId), split into a not-signed tab
 * and a signed tab, and lets the user step between days, pick a date and open one entry's details.
 * SignDayManager holds the date, the tab flag (special) and the current records, and
 * SignDetailAdapter draws its rows from that same manager. Each tab or date change writes the
 * manager first, then calls refreshCurrentRecords, then reloadList, which either redraws cached
 * records or shows a wait dialog and calls sendSignRequest. Whole-list updates come back through
 * the listener registered in the constructor, while command 29 replies only close the wait dialog.
 */
package com.selnotec.main.view.sign;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignReadDeRecordActivity;
import com.selnotec.main.adapter.sign.SignDetailAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.SignDayManager;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.WaitDialog;

public class SignReadDeRecordView extends BaseView {
	private SignReadDeRecordActivity hostActivity = null;
	private SignDayManager dataManager = null;
	private SignDetailAdapter adapter = null;
	private WaitDialog loadingDialog = null;
	// 顶部未签到、已签到
	private RelativeLayout leftLayout = null;
	private TextView notSignedTab = null;
	private TextView signedTab = null;
	// 日期选择
	private RelativeLayout lastDayLayout = null;
	private RelativeLayout todayLayout = null;
	private RelativeLayout nextDayLayout = null;
	private TextView weekdayText = null;
	private TextView dateText = null;
	// 列表
	private ListView signListView = null;
	// 无数据
	private RelativeLayout noDataLayout;
	private TextView noDataText;

	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged, so a fling
	 * that reaches the bottom is treated like an idle list and triggers a redraw.
	 */
	private boolean lockedByScroll = false;

	public SignReadDeRecordView() {
		setLayoutRes(R.layout.sign_read_de_record);
		// 初始化数据管理器
		dataManager = new SignDayManager();
		// The adapter reads from this same manager instance. The listener registered under key
		// "1/" redraws the list on every data change and ignores item changes.
		adapter = new SignDetailAdapter(dataManager);
		// 注册数据更新接口
		dataManager.setListener("1/", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean refresh) {
				refreshList();
			}

			@Override
			public void onItemChanged(int code, int subCode, String message) {

			}
		});
	}

	public static SignReadDeRecordView create(BaseActivity activity){
		SignReadDeRecordView signReadDeRecordView = new SignReadDeRecordView();
		signReadDeRecordView.attachActivity(activity);
		return signReadDeRecordView;
	}


	@Override
	public void attachActivity(BaseActivity pActivity) {
		// The cast means this view works only inside a SignReadDeRecordActivity; the adapter and
		// the manager get the activity before the base class is attached.
		hostActivity = (SignReadDeRecordActivity) pActivity;
		adapter.init(hostActivity);
		dataManager.registerListeners(hostActivity);
		super.attachActivity(pActivity);
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup viewGroup, Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, viewGroup, paramBundle);
		// 顶部未签到、已签到
		leftLayout = (RelativeLayout) rootView.findViewById(R.id.left_layout);
		notSignedTab = (TextView) rootView.findViewById(R.id.tv_not_sign);
		signedTab = (TextView) rootView.findViewById(R.id.tv_signed);
		// 日期选择、
		lastDayLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_last_day);
		todayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_today);
		nextDayLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_next_day);
		weekdayText = (TextView) rootView.findViewById(R.id.tv_weekday);
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		// 列表
		signListView = (ListView) rootView.findViewById(R.id.lv_sign_list);
		noDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.signNoDataRl);
		noDataText = (TextView) rootView.findViewById(R.id.signNoDataTv);
		// 绑定监听器
		bindListeners();
		// 设置未签到标签
		updateEmptyHint(false);
		// 设置当前日期
		dataManager.setDate(TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds()));
		// By now the tab flag is false (not signed) and the date is the start of the current day,
		// both set just above, so records are refreshed against that state; refreshTabColors below
		// reads the same flag.
		dataManager.refreshCurrentRecords();
		// 设置头部颜色
		refreshTabColors();
		// 刷新
		refreshDateLabels();
		signListView.setAdapter(adapter);
		adapter.setListView(signListView);
		return rootView;
	}


	/**
	 * The value becomes the manager's spId, which handleKey compares, hasReadPermission looks up,
	 * the reply handler filters by and the detail screen receives.
	 */
	public void getHeadLoader(int reserved) {
		dataManager.setSpId(reserved);
	}

	@Override
	public boolean handleKey(int key) {
		return dataManager.getSpId() == key;
	}

	private void bindListeners() {
		// 退出
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostActivity.onBackClicked();
			}
		});
		// 未签到标签
		notSignedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab and day control checks hasReadPermission first; on failure it shows
				// the same message and leaves the state unchanged.
				if (!hasReadPermission()) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				switchTab(false);
			}
		});
		// 已签到标签
		signedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasReadPermission()) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				switchTab(true);
			}
		});
		// 前一天
		lastDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasReadPermission()) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				shiftDay(true);
			}
		});
		// 今日
		todayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!hasReadPermission()) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				// The date picker also needs a network state other than 0; this is checked again
				// when a date is chosen, because the state can change while the picker is open.
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					hostActivity.showMessage(hostActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				DateTimePicker dateTimePicker = new DateTimePicker(hostActivity);
				dateTimePicker.setMode(2);
				dateTimePicker
						.setMaxTime(TimeUtil.getElapsedSeconds(), hostActivity.getStringRes(R.string.date_pick_of_heigher_time));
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
						dataManager.refreshCurrentRecords();
						reloadList();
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
				if (!hasReadPermission()) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				shiftDay(false);
			}
		});
		
		signListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					// isLvScrolling is false when the list is idle, or when it flings while the
					// last row is visible; it is true for touch scrolling and for flings
					// elsewhere. Example: FLING with lockedByScroll true gives false, so the
					// adapter leaves read-only mode and the list is redrawn once.
					boolean isLvScrolling = !((scrollState == SCROLL_STATE_FLING && lockedByScroll) || (scrollState == SCROLL_STATE_IDLE ));
		            adapter.setReadOnly(isLvScrolling);
		            AppLogger.logInfo("刷新测试, scrollState=" + scrollState + ", locked=" + lockedByScroll + ",isLvScrolling" + isLvScrolling);
		            if (!isLvScrolling) {
		               adapter.notifyDataSetChanged();
		            } 
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list has no bottom row, so the lock is cleared.
				if (totalItemCount == 0) {
					lockedByScroll = false;
					return;
				}
				// Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15,
				// so the bottom is reached, read-only is lifted at once and the lock is set; with
				// a total of 16 the lock is cleared.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					adapter.setReadOnly(false);
					lockedByScroll = true;
				} else {
					lockedByScroll = false;
				}
			}
		});
		// 列表点击
		signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null records mean nothing has loaded yet. The row position indexes the current
				// records directly, and a null entry is only logged. A valid entry opens the
				// per-user screen with its key, the spId and the current date.
				if (dataManager.getCurrentRecords() == null) { // 数据为空
					return;
				}
				HeadViewData viewData = (HeadViewData) dataManager.getCurrentRecords().getAt(
						position);
				if (viewData == null) { // 数据错误
					AppLogger.logError("SignReadDeRecordView, , index="
							+ position);
					return;
				}
				// 切换到签到详情
				ActivitySwitcher.switchToSignReadUserRecord(hostActivity,
						viewData.getKey(), dataManager.getSpId(), dataManager.getDate());
			}
		});
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		if (isReusable()) {
			reloadList();
		}
	}

	/**
	 * True selects the signed tab: it sets the manager's special flag, which refreshTabColors
	 * reads, and picks the matching empty-list text.
	 */
	private void updateEmptyHint(boolean signed) {
		dataManager.setSpecial(signed);
		noDataText.setText(signed ? R.string.no_signed_staff
				: R.string.no_not_signed_staff);
	}

	/**
	 * The flag must change before the colors are repainted and before refreshCurrentRecords runs
	 * against the new state.
	 */
	private void switchTab(boolean showSigned) {
		updateEmptyHint(showSigned);
		refreshTabColors();
		dataManager.refreshCurrentRecords();
		reloadList();
	}

	private void shiftDay(boolean backward) {
		int newData = dataManager.getDate();
		if (backward) {
			// A day is 86400 seconds. Going back, a result below 0 is refused with a message and
			// the date is kept; for example, 3600 - 86400 = -82800. Going forward, a date past the
			// current time is refused, so the day after today is never reached.
			newData -= 24 * 60 * 60;
			if (newData < 0) {
				hostActivity.showMessage(hostActivity
						.getStringRes(R.string.time_is_too_early));
				return;
			}
		} else {
			newData += 24 * 60 * 60;
			if (newData > TimeUtil.getElapsedSeconds()) {
				hostActivity.showMessage(hostActivity
						.getStringRes(R.string.is_latest_day));
				return;
			}
		}
		dataManager.setDate(newData);
		refreshDateLabels();
		dataManager.refreshCurrentRecords();
		reloadList();
	}

	private void refreshTabColors() {
		if (dataManager.getSpecial()) { // 已签到
			notSignedTab.setTextColor(hostActivity
					.getColorRes(R.color.pure_white));
			notSignedTab.setBackgroundResource(R.drawable.tag_style_left_not_check);
			signedTab.setTextColor(hostActivity
					.getColorRes(R.color.background_head_bar));
			signedTab.setBackgroundResource(R.drawable.tag_style_right_check);
		} else {
			signedTab.setTextColor(hostActivity
					.getColorRes(R.color.pure_white));
			signedTab.setBackgroundResource(R.drawable.tag_style_right_not_check);
			notSignedTab.setTextColor(hostActivity
					.getColorRes(R.color.background_head_bar));
			notSignedTab.setBackgroundResource(R.drawable.tag_style_left_check);
		}
	}

	private void refreshDateLabels() {
		weekdayText.setText(TimeUtil.getWeekdayName(hostActivity,
				dataManager.getDate(), true));
		dateText.setText(TimeUtil.formatSeconds(dataManager.getDate(),
				"yyyy-MM-dd"));
	}

	/**
	 * Null current records mean nothing is cached for this date and tab, so the empty hint is
	 * hidden, the wait dialog is shown and sendSignRequest is called; the redraw then waits for
	 * the manager's listener.
	 */
	private void reloadList() {
		if (dataManager.getCurrentRecords() != null) {
			refreshList();
		} else {
			noDataLayout.setVisibility(View.GONE);
			showLoading(true);
			dataManager.sendSignRequest(hostActivity);
		}
	}

	/**
	 * The empty hint is visible exactly when the adapter count is 0.
	 */
	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			noDataLayout.setVisibility(adapter.getCount() > 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * Only a position above 0 grants access; here 0 and -1 both deny, whereas SignRecordView
	 * treats -1 as not yet fetched.
	 */
	private boolean hasReadPermission() {
		return hostActivity.getMainApp().getFriendGroupManager()
				.getPosition(dataManager.getSpId()) > 0;
	}

	@Override
	protected void registerCallbacks() {
		// Replies on command 29 with sub command 0 only close the wait dialog, and only when their
		// mode equals the current spId; all other replies are logged and ignored.
		registerHandler(29, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ItemListRequest request = ItemListRequest.fromBundle(msg
						.getData());
				switch (request.getSubCMD()) {
				case 0:
					if (request.getMode() != dataManager.getSpId()) {// 不是当前返回的数据
						AppLogger
								.logDebug(
										"sign~",
										"SignReadDeRecordView(SUB_GET_DE_SIGN_LIST) : company id change");
						return;
					}
					showLoading(false);
					break;
				}
			}
		});
	}

	/**
	 * One dialog is created lazily and reused. Showing it while it is already visible does
	 * nothing, and each showing lasts at most 60 seconds, with a timeout callback that returns
	 * true. Hiding does nothing if the dialog was never created or is not showing.
	 */
	private void showLoading(boolean isShow) {
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(hostActivity);
			}
			if (loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.showTimed(
					hostActivity
							.getStringRes(R.string.company_contacts_loading),
					60 * 1000, new WaitDialog.TimeoutCallback() {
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
