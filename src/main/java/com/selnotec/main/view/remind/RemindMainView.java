/*
 * Shows the reminder screen as a two-page ViewPager kept in step with a TimingFootBar tab bar. The
 * selected page sets `mode`, and `mode` drives the title, the empty-state hint and the first
 * toolbar item. In mode 0 that item opens a reminder detail. In mode 1 it confirms and then sends
 * a sub-command 2 RemindPM with every secondary-list id. Those ids are remembered in
 * `finishedIds`, so the command 16 handler can show a message once all of them come back. On
 * resume with unrefreshed data it requests a sync and shows a wait dialog, which the sub-command 0
 * reply dismisses. `attachActivity` must run before `onCreateView` because it sets
 * `remindActivity` and `remindData`.
 */
package com.selnotec.main.view.remind;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.remind.RemindMainActivity;
import com.selnotec.main.adapter.remind.CCRemindViewAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.OnValueChangedListener2;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.bar.TimingFootBar;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.menu.ConfirmMenu;

import java.util.ArrayList;

/** 我的提醒主页面 */
public class RemindMainView extends BaseView{

	/**
	 * Cached cast of the attached activity; it also serves as the "already attached" check in
	 * attachActivity.
	 */
	private RemindMainActivity remindActivity = null;
	
	private ChatObjectManager remindData = null;
	/**
	 * 0 while page 0 (main list) is shown and 1 for page 1 (secondary list); only getHeadLoader
	 * and onCreateView change it.
	 */
	private int mode = 0;
	
	/**
	 * Ids sent in the latest clear request; the command 16 handler removes them one by one as
	 * replies arrive.
	 */
	private UniqueList<Integer> finishedIds = null;
	
	private TimingFootBar titleBar = null;
	private ViewPager viewPager = null;
	private CCRemindViewAdapter pagerAdapter = null;
	
	private RelativeLayout emptyLayout = null;
	private TextView hintTitle = null;
	private TextView hintText1 = null;
	private TextView hintText2 = null;
	
	private WaitDialogManager refreshDialog = null;
	
	/**
	 * Limits the network-error toast to one per offline stretch while the refresh dialog keeps
	 * polling; it is reset once the network is back.
	 */
	private boolean showNetErrorHint = true;
	
	public RemindMainView(){
		setLayoutRes(R.layout.remind_main);
	}
	
	public static RemindMainView newInstance(BaseActivity activity){
		RemindMainView view = new RemindMainView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity returns early, so a pending finishedIds set is not lost.
		if(activity == remindActivity){
			return;
		}
		super.attachActivity(activity);
		remindActivity = (RemindMainActivity)activity;
		remindData = remindActivity.getMainApp().getChatObjectManager();
		// A fresh list per attach, so ids tracked for an earlier activity are dropped.
		finishedIds = new UniqueList<Integer>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		titleBar = new TimingFootBar(rootView);
		viewPager = (ViewPager) getView().findViewById(R.id.vpager);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
		hintTitle = (TextView) rootView.findViewById(R.id.tv_hint);
		hintText1 = (TextView) rootView.findViewById(R.id.tv_hint1);
		hintText2 = (TextView) rootView.findViewById(R.id.tv_hint2);
		// Page keys 0 and 1 give the adapter two pages whose indexes equal the mode values used
		// below.
		ArrayList<Integer> classes = new ArrayList<Integer>();
		classes.add(0);
		classes.add(1);
		pagerAdapter = new CCRemindViewAdapter(remindActivity, classes);
		viewPager.setAdapter(pagerAdapter);
		bindPagerListeners();
		// Page 0 and mode 0 are set explicitly so a recreated view starts consistent even if it
		// was left on page 1.
		viewPager.setCurrentItem(0);
		mode = 0;
		updateView();
		return rootView;
	}
	
	private void bindPagerListeners(){
		// Tab taps move the pager and swipes select the tab; both paths go through getHeadLoader,
		// so mode follows the page whichever way it changes.
		titleBar.setListener(new OnValueChangedListener2() {
			@Override
			public void onValueChanged(int index) {
				getHeadLoader(index);
				viewPager.setCurrentItem(index);
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				getHeadLoader(index);
				titleBar.select(index);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			remindActivity.onBackClicked();
		}else if(id == R.id.item_first){
			// The same menu item does a different job per page: add on page 0, clear on page 1.
			if(mode == 0){
				// Reports the count statistic, then opens the detail screen with -1 in place of an
				// existing remind id.
				StatisticsHelper.reportCount(10057, 0);
				// 添加提醒事件
				ActivitySwitcher.switchToRemindDetail(remindActivity, -1);
			}else if(mode == 1){
				// 清空列表
				if(remindData.secondarySize() == 0){
					// Nothing in the secondary list, so only a message is shown and no request is
					// built.
					remindActivity.showMessage(remindActivity.getStringRes(R.string.remind_opt_remove_all_empty));
				}else{
					// The clear request is built inside the listener handed to the confirm menu,
					// not here.
					popupMenu = ConfirmMenu.create(remindActivity, remindActivity.getString(R.string.remind_menu_remove_all),
							remindActivity.getString(R.string.remind_menu_cancel),
							new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// 先检查网络状态
							if(remindActivity.getMainApp().getNetworkMonitor().getState() == 0){
								// Network state 0 aborts before anything is sent, leaving
								// finishedIds as it was.
								remindActivity.showMessage(remindActivity.getStringRes(R.string.net_error_please_check));
								return;
							}
							// 向服务器提交清空所有已经完成的事件
							ChatObjectManager objectManager = remindActivity.getMainApp().getChatObjectManager();
							// Builds one sub-command 2 request holding every secondary id. For
							// example, 3 items give size 3 and ids at slots 0..2, and finishedIds
							// ends up with the same 3 ids. The list is cleared first so ids from
							// an earlier request cannot keep the completion message from firing.
							RemindPM process = RemindPM.forSubCmd(2);
							process.setSize(objectManager.secondarySize());
							finishedIds.clear();
							for(int index = 0; index < objectManager.secondarySize(); index ++){
								process.setId(index, objectManager.getSecondary(index).getRemindId());
								finishedIds.add(objectManager.getSecondary(index).getRemindId());
							}
							remindActivity.addTask(process);
						}
					}, null);
				}
			}
		}
		// Consumes every item, handled or not.
		return true;
	}

	/**
	 * Maps page index to mode; any other index keeps the current mode but still refreshes the
	 * view.
	 */
	private void getHeadLoader(int id){
		switch(id) {
		case 0:
			mode = 0;
			break;
		case 1:
			mode = 1;
			break;
		default:
			break;
		}
		updateView();
	}
	
	/**
	 * Mode 0 always shows the toolbar item with the menu icon. Mode 1 shows a delete icon when
	 * there are secondary items, and hides the item (icon 0) when the list is empty. hintText2
	 * goes INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	public void updateView(){
		int menuId = R.drawable.btn_menu;
		boolean visible = true;
		if(mode == 0){
			remindActivity.setTitle(R.string.remind_timing);
			// 更新数据
			if(remindData.mainSize() > 0){
				emptyLayout.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
				hintTitle.setText(remindActivity.getStringRes(R.string.remind_blank_title));
				hintText1.setText(remindActivity.getStringRes(R.string.remind_blank_hint1));
				hintText2.setVisibility(View.VISIBLE);
			}
		}else if(mode == 1){
			remindActivity.setTitle(R.string.remind_finished);
			// 更新数据
			if(remindData.secondarySize() > 0){
				menuId = R.drawable.bar_btn_delete;
				emptyLayout.setVisibility(View.GONE);
			}else{
				visible = false;
				menuId = 0;
				emptyLayout.setVisibility(View.VISIBLE);
				hintTitle.setText(remindActivity.getStringRes(R.string.no_remind_blank_title));
				hintText1.setText(remindActivity.getStringRes(R.string.no_remind_blank_hint));
				hintText2.setVisibility(View.INVISIBLE);
			}
		}
		ToolbarMenu menu = remindActivity.getMenuHelper();
		menu.setItem(0, true, menuId);
		menu.setItemVisible(0, visible);
	}
	
	/**
	 * Shows or hides one lazily created wait dialog; a second show while it is already visible
	 * does nothing.
	 */
	private void toggleRefreshDialog(boolean show){
		if(show){
			if(refreshDialog == null){
				refreshDialog = new WaitDialogManager(remindActivity);
				refreshDialog.setRepeatCount(-1);
			}
			if(refreshDialog.isShowing()){
				return;
			}
			// The dialog times out every 15000 ms. Cancelling jumps to the main screen. Each
			// timeout checks the network: offline shows one toast, and online re-requests a sync.
			// canStop returns false in every case.
			refreshDialog.showTimingCancelable(remindActivity.getString(R.string.remind_wait_for_refresh_all),
					15000, new WaitDialogManager.CancelGuard() {
						@Override
						public boolean canCancel() {
							ActivitySwitcher.switchToMainDefault(remindActivity);
							return true;
						}
					}, new WaitDialogManager.TimeoutGuard() {
						@Override
						public boolean canStop() {
							boolean offline = remindActivity.getMainApp().getNetworkMonitor().getState() != 3;
							if(offline && showNetErrorHint){
								remindActivity.showMessage(remindActivity.getStringRes(R.string.net_error_please_check));
								showNetErrorHint = false;
							}
							if(!offline){
								showNetErrorHint = true;
								remindData.requestSync(remindActivity);
							}
							return false;
						}
					});
		}else{
			if(refreshDialog != null && refreshDialog.isShowing()){
				refreshDialog.dismiss();
			}
		}
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// A reusable view or already refreshed data only needs its pages redrawn. Otherwise a sync
		// is requested, the empty hint is hidden while data is pending, and the wait dialog stays
		// until the sub-command 0 reply.
		if(isReusable() || remindData.isRefreshed()){
			pagerAdapter.refreshVisibleViews();
		}else {
			remindData.requestSync(remindActivity);
			emptyLayout.setVisibility(View.GONE);
			toggleRefreshDialog(true);
		}
	}
	
	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// pagerAdapter is only set in onCreateView, so release before creation must not touch it.
		if(pagerAdapter != null){
			pagerAdapter.refreshVisibleViews();
		}
	}
	
	@Override
	protected void registerCallbacks() {
		// Replies to RemindPM requests arrive as command 16.
		registerHandler(16, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				RemindPM process = RemindPM.fromBundle(msg.getData());
				switch(process.getSubCMD()){
				case 0:
					// Sync finished: close the wait dialog and redraw both the pages and the
					// mode-dependent chrome.
					toggleRefreshDialog(false);
					pagerAdapter.refreshVisibleViews();
					updateView();
					break;
				case 2:
					// Clear confirmations count only while this activity is in front, and each
					// reply carries its id in slot 0. For example, with {5, 7} pending, reply 5
					// leaves {7} and reply 7 empties the set, which shows the done message. An
					// already empty set skips replies that belong to no pending clear.
					if(!remindActivity.isCurrentActivity()){
						break;
					}
					if(process.getSize() <= 0){
						break;
					}
					int id = process.getId(0);
					if(finishedIds.size() == 0){
						break;
					}
					finishedIds.remove(Integer.valueOf(id));
					if(finishedIds.size() == 0){
						remindActivity.showMessageRes(R.string.remind_opt_clear_finish);
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
