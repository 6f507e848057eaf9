/*
 * Shows the list of pending verification requests held by the shared VerifyMemberManager and lets
 * the user open an entry or send a decision on it. attachActivity links the manager to the
 * activity and adds a data-change listener that refreshes the adapter and closes the wait dialog.
 * onShow asks for the list, and scrolling to the bottom asks for more. Each request is covered by
 * a five-second WaitDialog whose timeout shows an empty-state hint if no members arrived.
 * verifyType is read from the manager's mode once, at attach time, and decides which detail screen
 * a tap opens and which empty hint is shown.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.selnotec.main.adapter.staff.VerifyMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.VerifyMemberManager;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.viewData.VerifyReplyData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * (申请、邀请列表)
 */
public class VerifyMemberView extends BaseView {

	private ListView memberList;
	private RelativeLayout hintLayout;
	private TextView hintText;
	private WaitDialog loadingDialog;

	/**
	 * Latest state from onScrollStateChanged, where 0 is idle; onScroll ignores callbacks while
	 * idle, so a layout pass that happens to end at the bottom does not start paging by itself.
	 */
	private int scrollState = 0;
	/**
	 * Copied from memberManager.getMode() in attachActivity and passed to every list request and
	 * to the adapter; values 1 and 0 pick the click targets.
	 */
	private byte verifyType;

	private VerifyMemberManager memberManager;
	private VerifyMemberAdapter memberAdapter;

	public VerifyMemberView() {
		setLayoutRes(R.layout.verify_mem_view);
	}

	public static VerifyMemberView newInstance(BaseActivity act){
		VerifyMemberView view = new VerifyMemberView();	
		view.attachActivity(act);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		this.memberManager = activity.getMainApp().getVerifyMemberManager();
		this.verifyType = memberManager.getMode();
		memberManager.registerCallbacks(activity);
		// Any data change both redraws the list and closes the open wait dialog, so the timeout
		// callback runs only when no data comes back within five seconds. The adapter check
		// matters because attachActivity runs before onCreateView creates the adapter.
		memberManager.setListener("notify_member_list", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean isSeq) {
				if (memberAdapter != null)
					memberAdapter.notifyDataSetChanged();
				dismissLoading();
			}

			@Override
			public void onItemChanged(int index, int row, String tag) {}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
		// Passes false, where the bottom-of-list scroll passes true when it asks for more.
		memberManager.requestVerifyList(activity, verifyType, false);
		showWaitHint();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		memberList = (ListView)rootView.findViewById(R.id.lv_verify);
		hintText = (TextView) rootView.findViewById(R.id.tv_hint);
		hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
		// The hint stays hidden until a wait dialog times out with no members loaded.
		setHint(false,"");

		memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				VerifyMemberView.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == 0) { //SCROLL_STATE_IDLE
					return;
				}
				// Example: 3 visible rows starting at index 17 of 20 gives 17 + 3 == 20, so the
				// bottom is reached. The non-zero check keeps an empty list (0 + 0 == 0) from
				// matching.
				if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
					// 滚动到底部时加载更多
					if (!memberManager.isLoading()) {
						// The loading flag is set before the request, so further scroll callbacks
						// during the request send no duplicate page requests.
						memberManager.setLoading(true);
						memberManager.requestVerifyList(activity, verifyType, true);
					}
				}
			}
		});

		//条目点击事件
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				AppLogger.logFatal("realTimeVoice ","测试 VerifyMemberView(onItemClick) : position=" + position);
				// The list has no header rows, so the click position is used directly as an index
				// into the manager's members.
				VerifyReplyData replyData = memberManager
						.getMembers().getAt(position);
				// Type 1 opens the friend detail by key when status is 0 and the verify-friend
				// detail by count otherwise; type 0 always opens the member verify detail; any
				// other type does nothing.
				if(verifyType==1) {
					if (replyData.getStatus() == 0) {
						ActivitySwitcher.switchToFriendDetail(
								activity,replyData.getKey());
					} else {
						ActivitySwitcher.switchToVerifyFriendDetail(activity, replyData.getCount());
					}
				} else if (verifyType==0) {
					ActivitySwitcher.switchToVerifyMemberDetail(
							activity, replyData.getCount());
				}
			}
		});

		//获取数据适配器
		memberAdapter = new VerifyMemberAdapter(activity, //父窗体
				new VerifyMemberAdapter.OperationClickListener(){
					@Override
					public void onOperationClick(VerifyReplyData curVerifyMemberViewData,byte type) {
						// Network state 0 stops the decision with a retry message, and no request
						// is sent.
						if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
							activity.showMessage(activity
									.getStringRes(R.string.net_error_please_retry_later));
							return;
						}

						// For type 0 only, a true result from checkEnterpriseAccess on the reply's
						// sequence stops the decision.
						if (verifyType == 0
								&& activity.getMainApp().checkEnterpriseAccess(
										curVerifyMemberViewData.getReplySeq()))
							return;
						AppLogger.logFatal("realTimeVoice ","测试 VerifyMemberView(clickCallBack) : viewData=" + curVerifyMemberViewData);
						memberManager.sendVerifyDecision(activity,curVerifyMemberViewData, type);
						// The wait dialog is closed by the data-change listener or by the
						// sub-command 3 failure reply; failing both, it times out after five
						// seconds.
						getHeadLoader(R.string.please_wait);
					}
				},verifyType);
		memberList.setAdapter(memberAdapter);
		return rootView;
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		if (memberAdapter != null)
			memberAdapter.notifyDataSetChanged();
	}

	private void showWaitHint(){
		getHeadLoader(R.string.wait_until_data_loaded);
	}

	/**
	 * Closes any earlier dialog first, so the new one replaces it. On timeout it shows a network
	 * error and, when the member list is still empty, the empty hint; returning true lets the
	 * dialog be dismissed.
	 */
	private void getHeadLoader(int resId) {
		dismissLoading();
		loadingDialog = new WaitDialog(activity);
		loadingDialog.showTimed(activity.getString(resId), 5000, new WaitDialog.TimeoutCallback() {
			@Override
			public boolean shouldDismiss() {
				activity.showMessage(activity.getString(R.string.net_error_please_check));
				if (memberManager.getMembers().size() == 0) {
					int resId = R.string.temp_no_apply;
					// Type 1 uses the no-friend text; every other type keeps the no-apply default.
					switch (verifyType) {
						case 1:
							resId = R.string.temp_no_friend;
							break;
					}
					setHint(true, activity.getStringRes(resId));
				}
				return true;
			}
		});
	}

	private void dismissLoading() {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}

	private void setHint(boolean isShow,String msg){
		if(isShow){
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText(msg);
		}else {
			hintLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerCallbacks() {
		// Handles only sub-command 3 of command 15. The dialog is always closed, but a message
		// appears only while this activity is in front: fail code 7 opens the appeal dialog, and
		// any other code shows the server's prompt, or the default add-friend failure text when
		// that prompt is empty.
		activity.registerHandler(15, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				SearchMembersPacket pwPacket = SearchMembersPacket
						.fromBundle(msg.getData());
				switch (pwPacket.getSubCMD()) {
					case 3:
						dismissLoading();
						int resultNo = pwPacket.getFailCode();
						String hintMsg=pwPacket.getFailPromptMessage();
						if(TextUtils.isEmpty(hintMsg)){
							hintMsg=activity.getStringRes(R.string.fail_to_add_friend);
						}
						if (activity.isCurrentActivity()) {
							if(resultNo==7){
								CommonDialog.showAppealDialog(activity);
							}else {
								activity.showMessage(hintMsg);
							}
						}
						break;
				}
			}

		});
	}
}
