/*
 * Shows the user's friend spaces in a list and moves one or more friends into the space tapped, or
 * first creates a new space from an input dialog and then moves them into it. Taps and dialog
 * confirms record the target key in tmpHashKey, set pendingAction, open a timed wait dialog and
 * queue FriendSpMessage tasks on the host activity. Replies come back through the handler set in
 * registerCallbacks, keyed by sub-command, and are matched against newSpName, spIds and tmpHashKey
 * before they change state. currentHashKey, tmpHashKey, awaitingResult and pendingAction are
 * shared by the request and reply paths. The host must be attached, as newInstance does, and
 * setSpIds, setCurrentHashKey and setJustChoose are meant to be called before the user acts.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChangeFriendSpActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.adapter.ChangeFriendAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ChangeFriendSpManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

/**********************************************************************************************************************
 * 类（或接口）名：更改好友空间界面逻辑类
 *
 * 接口说明：<br>
 *
 * 该类用于展示用户拥有的所有好友空间列表，并实现用户新建好友空间，好友在各个好友空间之间的转移等功能。
 *
 **********************************************************************************************************************/
@SuppressLint("ValidFragment")
public class ChangeFriendSpView extends BaseView {

	/**
	 * With exactly one id the single move (sub-command 7) is sent, and with more the batch move
	 * (15); null or empty makes sendMoveRequest and the move replies do nothing.
	 */
	private List<Integer> spIds = null;             // 当前要转移的好友的id列表
	/**
	 * Compared with tmpHashKey so a move to the space the friend is already in is skipped;
	 * replaced after a successful move or a sub-command 8 reply, and dereferenced without a null
	 * check in the case 2 reply.
	 */
	private String currentHashKey = null;           // 当前好友所在的好友空间key值
	/**
	 * Replies 7 and 15 count only when their space id equals ChatTarget.parseId of this key.
	 */
	private String tmpHashKey = null;               // 目标好友空间key值
	private ChangeFriendSpActivity spActivity = null;     // 宿主activity

	private WaitDialog loadingDialog = null;        // 通用等待对话框
	/**
	 * While it is not -1 the create dialog ignores confirms; the value also picks the wait timeout
	 * in showWaitDialog, 0 for 5000 ms and 1 for 60000 ms.
	 */
	private int pendingAction = -1;                 // 等待类型： -1:无等待;0:短时等待;1:等待服务端回应
	/**
	 * A create reply is taken only if its name equals this one; it is cleared once matched, so a
	 * repeated reply with the same name is ignored.
	 */
	private String newSpName = null;                // 新创建好友空间的名称

	private ListView listView = null;                            // 列表控件
	private PullToRefreshListView pullRefreshList = null;        // 刷新列表控件
	private ChangeFriendSpManager dataManager = null;        // 好友空间数据管理器
	private ChangeFriendAdapter adapter = null;              // 与列表绑定的数据适配器
	/**
	 * Set just before a move is sent and cleared when its reply or a sub-command 8 reply arrives;
	 * replies 7 and 15 act only while it is true.
	 */
	private boolean awaitingResult = false;                     // 等待服务端回应移动结果
	private boolean justChoose = false;                         // 标识是否仅为选择当前操作好友空间，而不是编辑当前用户所在的

	/***********************************************************************************************
	 * 类（或接口）名：构造函数
	 *
	 * 输入参数：<br>
	 *   无
	 **********************************************************************************************/
	public ChangeFriendSpView() {
		setLayoutRes(R.layout.change_friend_sp_view);
		// Manager and adapter exist before any view, so attachActivity, which newInstance calls
		// first, can configure them.
		dataManager = new ChangeFriendSpManager();
		adapter = new ChangeFriendAdapter(dataManager);
	}


	/***********************************************************************************************
	 * 类（或接口）名：新建ChangeFriendSpView实例方法
	 *
	 * 输入参数：<br>
	 *    activity ：当前界面的宿主activity
	 **********************************************************************************************/
	public static ChangeFriendSpView newInstance(ChangeFriendSpActivity activity) {
		ChangeFriendSpView view = new ChangeFriendSpView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = super.onCreateView(inflater, container, savedInstanceState);

		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.sp_list);
		pullRefreshList.setShowIndicator(false);
		// Pull-to-refresh is switched off; the widget is only used for its inner ListView.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();

		// The manager holds the adapter so refreshList and putEntry can update what the list
		// shows.
		dataManager.setAdapter(adapter);
		listView.setAdapter(adapter);

		bindItemClick();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemSelected) {
		switch (itemSelected.getItemId()) {
			case android.R.id.home:
				activity.closeActivity();
				break;
			case R.id.item_first:
				showAddDialog();
				break;
		}
		// Every menu item is reported as consumed, including ids that match neither case.
		return true;
	}

	/***********************************************************************************************
	 * 类（或接口）名：新建好友空间对话框
	 **********************************************************************************************/
	private void showAddDialog() {
		new CommonDialog.Builder(spActivity)
				.setCancelType(2)
				.setTitleRes(R.string.add_friend_sp)
				.setInputFiltersRes(R.string.new_friend_sp_name, InputFilters.maxLengthFilter(15), new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				})
				.setConfirmButton(new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {

						if (pendingAction != -1) {
							return true;
						}

						// Trimmed first, so a name of only spaces counts as empty and is rejected.
						String name = dialog.getInputText().trim();

						if (TextUtils.isEmpty(name)) {
							spActivity.showMessageRes(R.string.the_name_of_friend_sp_could_not_be_null);
							return true;
						}
						if (!spActivity.isNetworkReady()) {
							return true;
						}
						// Value 1 selects the 60-second wait, and blocks further confirms until a
						// reply resets it.
						pendingAction = 1;
						showWaitDialog(true);

						// 界面字段保存新建好友空间名称，用于与服务端返回信息比较，确定是哪个新建操作的结果
						newSpName = name;
						sendCreateRequest(name);
						return true;
					}
				})
				.setCancelButton(new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {

						return true;
					}
				})
				.show();
	}

	/***********************************************************************************************
	 * 类（或接口）名：监听列表项点击事件
	 **********************************************************************************************/
	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// 获取点击好友空间信息，并转移到该好友空间
				ScheduleViewData friendSpViewData = (ScheduleViewData) parent.getAdapter().getItem(position);

				if (friendSpViewData == null) {
					AppLogger.logError("ChangeFriendSpView, friendSpViewData is null.");
					return;
				}

				tmpHashKey = friendSpViewData.getKey();

				if (tmpHashKey == null || tmpHashKey.isEmpty()) {
					AppLogger.logError("ChangeFriendSpView, friendSpViewData hashKey null or empty.");
					return;
				}
				AppLogger.logFatal("realTimeVoice ","测试 ChangeFriendSpView(onItemClick) :" + "m_tmpSpHashKey=" + tmpHashKey + ",hashkey=" + currentHashKey + ",m_isJustChoose=" + justChoose);

				// In choose mode nothing is moved: the screen switches to the friend-apply view
				// with a key built from type 0 and the first id in spIds, plus the tapped space's
				// key and label.
				if (justChoose) {
					// 仅选择好友空间，跳转到发送申请加好友界面
					ActivitySwitcher.switchToSendFriendApply(activity, ChatTarget.makeHashKey(0,
							spIds.get(0)), friendSpViewData.getKey(), friendSpViewData.getLabel());
					return;
				}

				// 判断当前用户已经在目标好友空间中，返回上一级界面
				if (tmpHashKey.equals(currentHashKey)) {
					spActivity.switchToLastActivity();
					return;
				}

				// Set before changeSp, which repeats the null and equality checks and clears the
				// wait itself if the network is down.
				pendingAction = 1;
				showWaitDialog(true);
				changeSp(tmpHashKey);
			}

		});
	}

	/***********************************************************************************************
	 * 类（或接口）名：显示加载提示框
	 *
	 * 输入参数：<br>
	 *   show ：TRUE,显示提示框；FALSE,关闭提示框
	 *
	 * 处理逻辑：<br>
	 *   show为TRUE时，根据pendingAction类型显示不同的提示信息。
	 *
	 **********************************************************************************************/
	private void showWaitDialog(boolean show) {
		if (show) {
			// Created once on first use and reused afterwards.
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(spActivity);
			}
			// A dialog already showing is closed first, so the new timeout replaces the old one.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// 根据pendingAction判断，显示等待框的类型
			switch (pendingAction) {
				case 0:
					// After 5 seconds the callback shows a timeout message, and returning true
					// lets the dialog close.
					loadingDialog.showTimed(spActivity.getStringRes(R.string.please_wait), 5000, new WaitDialog.TimeoutCallback() {
						@Override
						public boolean shouldDismiss() {

							spActivity.showMessage(spActivity.getStringRes(R.string.connect_net_over_time_please_try_later));
							return true;
						}
					});
					break;
				case 1:
					loadingDialog.showTimed(spActivity.getStringRes(R.string.please_wait), 60000, new WaitDialog.TimeoutCallback() {
						@Override
						public boolean shouldDismiss() {

							// State 0 is the same check changeSp uses to report a network error,
							// so the timeout text distinguishes lost network from a slow reply.
							if (spActivity.getMainApp().getNetworkMonitor().getState() == 0) {
								spActivity.showMessage(spActivity.getStringRes(R.string.net_error_please_check));
							} else {
								spActivity.showMessage(spActivity.getStringRes(R.string.connect_net_over_time_please_try_later));
							}
							return true;
						}
					});
					break;
			}
		} else {
			if (loadingDialog == null) {
				return;
			}
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/***********************************************************************************************
	 * 类（或接口）名：转移好友空间处理
	 **********************************************************************************************/
	private void changeSp(String hashKey) {
		// Stored again because the create reply calls this method directly with a key from the
		// list.
		tmpHashKey = hashKey;
		if (tmpHashKey == null || tmpHashKey.isEmpty()) {
			AppLogger.logError("ChangeFriendSpView, OnChangeSpClick, hashKey null or empty.");
			return;
		}

		// Here an unchanged space closes the activity, whereas a row tap on the current space
		// calls switchToLastActivity.
		if (tmpHashKey.equals(currentHashKey)) {
			spActivity.closeActivity();
			return;
		}

		// With no network the wait is cleared and nothing is sent, leaving awaitingResult false.
		if (spActivity.getMainApp().getNetworkMonitor().getState() == 0) {
			pendingAction = -1;
			showWaitDialog(false);
			spActivity.showMessage(spActivity.getStringRes(R.string.net_error_please_check));
			return;
		}
		// Must be true before sending, or the matching reply would be ignored.
		awaitingResult = true;
		dataManager.refreshList();
		sendMoveRequest();
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again does nothing, so manager and inflater are not set up
		// twice.
		if (this.spActivity == activity) {
			return;
		}

		// The host must be a ChangeFriendSpActivity; any other BaseActivity fails this cast.
		this.spActivity = (ChangeFriendSpActivity) activity;
		dataManager.setHostActivity(this.spActivity);
		adapter.initInflater(this.spActivity);
		super.attachActivity(activity);
	}

	@Override
	protected void registerCallbacks() {

		// 注册好友空间操作监听
		registerHandler(3, new CmdListener() {
			@Override
			public void onMessage(Message msg) {

				FriendSpMessage pm = FriendSpMessage.fromBundle(msg.getData());
				int cmd = pm.getSubCMD();
				AppLogger.logFatal("realTimeVoice ","测试 ChangeFriendSpView(onBackGroundMsg) :" + "cmd=" + cmd);
				switch (cmd) {
					case 0://添加好友空间
						// 若非本界面发起的新建操作，直接返回
						String newName = pm.getOneSpName();
						// New space keys use type 100, the same type case 2 uses to rebuild a
						// space key.
						String newKey = ChatTarget.makeHashKey(100, pm.getAddIdSp());

						if (newSpName == null || !newSpName.equals(newName)) {
							return;
						}
						newSpName = null;
						dataManager.putEntry(newKey, newName);

						// In choose mode the new space is only added to the list and the wait
						// ends, so the user can tap it.
						if (justChoose) {    // 仅选择时不转移，关闭等待框
							pendingAction = -1;
							showWaitDialog(false);
							return;
						}

						// 用户请求加入新建的好友空间
						String hashKey = dataManager.getKeyAt(dataManager.getItemCount() - 1);
						changeSp(hashKey);
						break;

					case 14://添加好友空间错误
						pendingAction = -1;
						showWaitDialog(false);
						spActivity.showMessage(spActivity.getStringRes(R.string.fail_to_add_friend_sp));
						break;

					case 7://转移好友
						// Move replies are ignored when no friends were given.
						if (spIds == null || spIds.size() == 0) {
							return;
						}
						// Only a single-friend move for the friend in spIds is handled; replies
						// about other friends fall through.
						if (spIds.size() == 1 && pm.getFriendId() == spIds.get(0)) {
							// If the reply's space id is not the target, or no move is pending,
							// the friend's current space is queried again instead.
							if (awaitingResult && pm.getAddIdSp() == ChatTarget.parseId(tmpHashKey)) {
								boolean result = pm.isFriendChangeSpSuccess();
								if (result) {
									currentHashKey = tmpHashKey;
									ScheduleViewData data = dataManager.getItemByKey(currentHashKey);
									pendingAction = -1;
									showWaitDialog(false);
									// For a space labelled "Work" the text is prefix + "Work" +
									// postfix; a missing entry passes "" and the generic success
									// text is shown.
									showMoveResult(data == null ? "" : data.getLabel(), 0, 1);
									spActivity.closeActivity();
								} else {
									pendingAction = -1;
									showWaitDialog(false);
									// failCount 1 with requestCount 0 selects the single-friend
									// failure text in showMoveResult.
									showMoveResult("", 1, 0);
								}
								awaitingResult = false;
								dataManager.refreshList();
							} else {
								sendCheckRequest();
							}
						}
						break;

					case 8://查询好友所在空间
						// The server's answer becomes currentHashKey and ends any pending move, so
						// a later reply for that move is ignored.
						awaitingResult = false;
						currentHashKey = pm.getSpHashKey();
						dataManager.refreshList();
						break;

					case 15://框选转移
						// Batch replies are matched only by target space id, not by friend ids.
						if (awaitingResult && pm.getAddIdSp() == ChatTarget.parseId(tmpHashKey)) {    // 操作好友空间ID的比较
							List<Integer> ids = pm.getBatchChangeSpFids();
							int count = pm.getBatchChangeSpFailCount();

							if (count > 0) {
								// 部分好友移动失败，提示失败人数
								pendingAction = -1;
								showWaitDialog(false);
								// For 5 friends sent and 2 failed, the message is "2" followed by
								// the failure text, and the screen stays open.
								showMoveResult("", count, ids.size());
							} else {
								// 完全移动，返回上一级列表界面
								currentHashKey = tmpHashKey;
								pendingAction = -1;
								showWaitDialog(false);
								showMoveResult("", 0, ids.size());
								spActivity.closeActivity();
							}
							awaitingResult = false;
							dataManager.refreshList();
						}
						break;

					case 2://转移通知
						// When the space in the notification, rebuilt as a type-100 key, equals
						// currentHashKey, the friend's space is queried again.
						if (currentHashKey.equals(ChatTarget.makeHashKey(100,
								pm.getDelIdSp()))) {
							sendCheckRequest();
						}
						break;
				}
			}
		});

		// The manager adds its own handlers on the same activity.
		dataManager.registerMessageHandlers(spActivity);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();

		// Each resume queues a sub-command 5 request, but only when the network is ready.
		if (spActivity.isNetworkReady()) {
			FriendSpMessage pm = FriendSpMessage.createWithSubCmd(5);
			spActivity.addTask(pm);
		}
	}

	/***********************************************************************************************
	 * 类（或接口）名：发送好友空间转移请求
	 **********************************************************************************************/
	private void sendMoveRequest() {
		if (spIds == null || spIds.size() == 0) {
			return;
		}

		// One id goes out as sub-command 7 with that friend id; several go out as sub-command 15
		// with the whole list.
		if (spIds.size() == 1) {    // 单个好友转移
			FriendSpMessage pm = FriendSpMessage.createWithSubCmd(7);
			pm.setFriendId(spIds.get(0));
			pm.setSpHashKey(tmpHashKey);
			spActivity.addTask(pm);
		} else {
			FriendSpMessage pm = FriendSpMessage.createWithSubCmd(15);
			pm.setSpHashKey(tmpHashKey);
			// The list held in spIds is passed as it is.
			pm.setBatchChangeSpFids(spIds);
			spActivity.addTask(pm);
		}
	}

	/***********************************************************************************************
	 * 类（或接口）名：发送检测请求
	 **********************************************************************************************/
	private void sendCheckRequest() {
		// 查询好友当前所在的好友空间
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(8);
		// With no ids the query is queued without a friend id.
		if (spIds != null && spIds.size() > 0) {
			pm.setFriendId(spIds.get(0));
		}
		spActivity.addTask(pm);
	}

	/***********************************************************************************************
	 * 类（或接口）名：发送好友空间创建请求信息
	 *
	 * 输入参数：<br>
	 *   name ：要创建的好友空间名称
	 **********************************************************************************************/
	private void sendCreateRequest(String name) {
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(0);
		pm.setOneSpName(name);
		spActivity.addTask(pm);
	}

	/***********************************************************************************************
	 * 类（或接口）名：显示转移结果
	 *
	 * 输入参数：<br>
	 *   spName       ： 好友空间名称
	 *   failCount    ：失败人数
	 *   requestCount ：请求的移动人数
	 **********************************************************************************************/
	private void showMoveResult(String spName, int failCount, int requestCount) {
		// Branches: no failures gives success text; (1, 0) is the single-friend failure; anything
		// else prefixes the count, so a batch of 1 with 1 failure shows "1" plus the friends text.
		if (failCount == 0) {
			if (spName == null || spName.length() == 0) {
				spActivity.showMessage(spActivity.getStringRes(R.string.move_friend_sp_success));
			} else {
				spActivity.showMessage(spActivity.getStringRes(R.string.move_friend_sp_prefix)
						+ spName + spActivity.getStringRes(R.string.move_friend_sp_postfix));
			}
		} else if (failCount == 1 && requestCount == 0) {
			spActivity.showMessage(spActivity.getStringRes(R.string.fail_to_move_friend_sp));
		} else {
			spActivity.showMessage(failCount + spActivity.getStringRes(R.string.fail_to_move_friend_sp_for_friends));
		}
	}

	/***********************************************************************************************
	 * 类（或接口）名：设置要移动好友空间的好友ID
	 *
	 * 输入参数：<br>
	 *    id ：好友ID列表
	 **********************************************************************************************/
	public void setSpIds(List<Integer> id) {
		// Only the reference is kept; later changes to the list are seen by sendMoveRequest and
		// the reply checks.
		this.spIds = id;
	}

	/***********************************************************************************************
	 * 类（或接口）名：设置当前所在的空间
	 *
	 * 输入参数：<br>
	 *   key : 空间hash值
	 **********************************************************************************************/
	public void setCurrentHashKey(String key) {
		this.currentHashKey = key;
	}

	/***********************************************************************************************
	 * 类（或接口）名：获取当前所在的空间
	 *
	 * 返回数据：<br>
	 *  当前所在空间的hash值
	 *
	 **********************************************************************************************/
	public String getCurrentHashKey() {
		return this.currentHashKey;
	}

	/***********************************************************************************************
	 * 类（或接口）名：获取目标空间
	 *
	 * 返回数据：<br>
	 *    目标空间的hash值
	 *
	 **********************************************************************************************/
	public String getTmpHashKey() {
		return this.tmpHashKey;
	}

	/***********************************************************************************************
	 * 类（或接口）名：是否等待服务端回应
	 *
	 * 返回数据：<br>
	 *   等待服务端回应信息：TRUE:等待；FALSE:不等待
	 *
	 **********************************************************************************************/
	public boolean isAwaitingResult() {
		return awaitingResult;
	}

	/***********************************************************************************************
	 * 类（或接口）名：设置是否仅选择好友空间
	 *
	 * 输入参数：<br>
	 *    justChoose：仅选择好友空间标识
	 *
	 **********************************************************************************************/
	public void setJustChoose(boolean justChoose) {
		this.justChoose = justChoose;
	}
}
