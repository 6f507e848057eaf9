/*
 * Shows the app board: an expandable list of app groups from the shared AppViewData cache, and
 * dispatches taps on its entries. attachActivity creates the list adapter, hands it to the cache
 * and inflates the view, and is skipped when the same activity is attached again. onCreateView
 * binds the adapter to the list and consumes group clicks. A child tap branches on the entry's
 * count: 0 goes to handleAppItemClick, 1 and 2 go to handleAppItemLongClick, and 3 goes to
 * getHeadLoader. onResumeView refreshes the cache for the current main view type, and onFinish
 * unlinks the list, the adapter and the cache from each other.
 */
package com.selnotec.main.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.adapter.AppBoardAdapter;
import com.selnotec.main.adapter.WebAppExpandableAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.processPM.AppBoardMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.ViewDataRegistry;
import com.selnotec.main.widget.dialog.BlankDialog;

import zallarix.com.permissionmodule.PermissionCallback;

/**
 * app界面
 */
@SuppressLint("ValidFragment")
public class VpAppView extends BaseView {

	private ExpandableListView expandableList;
	/**
	 * Holds the attached activity as a MainActivity and also acts as the guard against attaching
	 * the same activity twice.
	 */
	private MainActivity mainActivity = null;
	private WebAppExpandableAdapter adapter = null;

	private AppViewData appManager = null;
	private AppBoardAdapter boardAdapter = null;
	private BlankDialog dialog = null;

	public VpAppView() {
		setLayoutRes(R.layout.vp_app);
	}

	public static VpAppView newInstance(BaseActivity activity) {
		final VpAppView view = new VpAppView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Returning early for the same activity keeps the adapters from being rebuilt and the view
		// from being inflated a second time.
		if (mainActivity == activity)
			return;

		super.attachActivity(activity);
		mainActivity = (MainActivity) activity;
		final MainApp app = mainActivity.getMainApp();
		this.appManager = app.getCacheManager();
		this.adapter = new WebAppExpandableAdapter(activity, appManager);

		// The cache keeps this adapter so its data changes reach the list; onFinish clears it
		// again.
		appManager.setAdapter(adapter);
		this.boardAdapter = new AppBoardAdapter(mainActivity,
				appManager.getBoardImages(),
				app.getBitmapUtils(),
				app.getBitmapConfig());

		inflateView();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		expandableList = (ExpandableListView) rootView.findViewById(R.id.explv_webapps);
		// Inflated with no parent, and added as a footer before setAdapter, which older ListView
		// versions require for footers.
		View view = inflater.inflate(R.layout.item_app_foot, null);
		expandableList.addFooterView(view);
		expandableList.setFocusable(false);

		expandableList.setAdapter(this.adapter);
		// The adapter keeps a reference to the list; onFinish sets it back to null.
		adapter.setListView(expandableList);

		// Returning true consumes every group click, so tapping a group header never expands or
		// collapses it.
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		bindChildClick();

		return rootView;
	}

	private void bindChildClick() {
		//条目点击事件
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
										int groupPosition, int childPosition, long id) {
				//获取数据列表

				ViewDataRegistry viewData = appManager.getGroups().getAt(groupPosition);
				// A missing group or child consumes the tap and does nothing.
				if (viewData == null) return true;

				MediaViewData appViewData = viewData.getByIndex(childPosition);
				if (appViewData == null)
					return true;

				UserViewData uvd = activity.getMainApp().getUserViewData();
				// An expanded entry does nothing when user data exists, is ready and has a type of
				// 0 or less.
				if (appViewData.isExpanded() && uvd != null && uvd.getType() <= 0 && uvd.isReady()) {
					return true;
				}

				AppLogger.logFatal("attendance~","VpAppView(onChildClick) : " + appViewData.getCount());
				switch (appViewData.getCount()) {
					case 0:
						handleAppItemClick(appManager.findApp(ChatTarget.makeHashKey(
								4, appViewData.getIndex())));
						break;

					case 1:
					case 2:
						// For index 2 only, a board message with sub-command 14 is queued carrying
						// the main view type, the entry's status and its sequence. The entry's
						// status is then set to -1 and its path and image URL are cleared, and
						// after that the item is opened as usual.
						if (appViewData.getIndex() == 2) {
							AppBoardMessage boardMessage = AppBoardMessage
									.ofSubCmd(14);
							boardMessage.setEnterpriseId(0, appManager.getMainViewType());
							boardMessage.setDynamicId(0, appViewData.getStatus());
							boardMessage.setSendId(0, appViewData.getSequence());
							mainActivity.addTask(boardMessage);

							appViewData.setStatus(-1);
							appViewData.setPath("");
							appViewData.setImageUrl("");
						}

						handleAppItemLongClick(appManager.findApp(ChatTarget.makeHashKey(
								4, appViewData.getIndex())));
						break;

					case 3:
						getHeadLoader(appViewData.getIndex());
						break;

					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Works in two stages after the enterprise check. Indexes 11, 16 and 21 open local screens
	 * without checking the network. All other indexes need isNetworkReady: 12 opens CRM, 13 and 24
	 * ask for location permissions and open sign or attendance only when they are granted (denial
	 * does nothing), 23 opens the conference record, and the rest open web URLs keyed by
	 * makeHashKey(4, index).
	 */
	private void handleAppItemClick(MediaViewData appViewData){
		final int viewType = appManager.getMainViewType();

		// An entry that is not expanded stops here when checkEnterpriseAccess returns true for the
		// current view type.
		if (!appViewData.isExpanded() && activity.getMainApp().checkEnterpriseAccess(viewType))
			return;

		// Stays true only when the first switch opened a screen, so the network check and the
		// second switch are skipped.
		boolean nextStep = true;
		switch (appViewData.getIndex()) {
			case 11:
				ActivitySwitcher.switchToNetdisk(mainActivity);
				break;
			case 16:
				ActivitySwitcher.switchToWebFileListDefault(mainActivity);
				break;
			case 21:
				ActivitySwitcher.switchToMemorandumIndex(mainActivity);
				break;
			default:
				nextStep = false;
				break;
		}
		if (nextStep) return;

		if (!mainActivity.isNetworkReady())
			return;
		switch (appViewData.getIndex()) {
			case 12:
				ActivitySwitcher.switchToCRMMain(mainActivity);
				break;
			case 13:
				PermissionRequester.requestPermissions(activity, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION},
						new PermissionCallback() {
							@Override
							public boolean onShowRationale(String[] failPermissions) {
								return false;
							}

							@Override
							public void onGranted() {
								ActivitySwitcher.switchToSignMain(mainActivity, appManager.getMainViewType());
							}

							@Override
							public void onDenied() {

							}
						},"");

				break;
			case 24:
				PermissionRequester.requestPermissions(activity, new String[]{
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION},
						new PermissionCallback() {
							@Override
							public boolean onShowRationale(String[] failPermissions) {
								return false;
							}

							@Override
							public void onGranted() {
								ActivitySwitcher.switchToAttendanceMain(activity, appManager.getMainViewType());
							}

							@Override
							public void onDenied() {
							}
						},"");
				break;
			case 23:
				ActivitySwitcher.switchToConfRecord(mainActivity);
				break;
			default:
				ActivitySwitcher.openWebUrls(mainActivity, viewType, ChatTarget.makeHashKey(4,
						appViewData.getIndex()), appViewData.getStringArray(viewType), appViewData.getLongValue(viewType),appViewData.isExpanded());
		}
	}

	/**
	 * Checks the network first and the enterprise access second, then picks a statistics code by
	 * index, for example index 12 gives 10112. Index 20 opens the work calendar and reports 10121
	 * itself, and index 26 switches the CRM follow state. Every other index opens web URLs keyed
	 * by the entry's own key, unlike the makeHashKey key used in handleAppItemClick.
	 */
	private void handleAppItemLongClick(MediaViewData appViewData){
		if (!mainActivity.isNetworkReady())
			return;

		final int viewType = appManager.getMainViewType();

		if (!appViewData.isExpanded() && activity.getMainApp().checkEnterpriseAccess(viewType))
			return;

		// 需要上报的统计项
		int uaIndex = 0;
		switch (appViewData.getIndex()) {
			case 1:
				uaIndex = 10111;
				break;
			case 2:
				uaIndex = 10118;
				break;
			case 11:
				uaIndex = 10113;
				break;
			case 12:
				uaIndex = 10112;
				break;
			case 13:
				uaIndex = 10117;
				break;
			case 14:
				uaIndex = 10119;
				AppLogger.logInfo("propagandaBox","VpAppView, propagandaBoxViewData= " + (activity.getMainApp().getItemCache() != null ? activity.getMainApp().getItemCache().getItemById(0) : null));
				break;
			case 15:
				uaIndex = 10120;
				break;
			case 16:
				uaIndex = 10116;
				break;
			case 21:
				uaIndex = 10110;
				break;
			case 23:
				uaIndex = 10115;
				break;
			case 24:
				uaIndex = 10122;
				break;
			default:
				break;
		}

		switch (appViewData.getIndex()) {
			case 20:
				StatisticsHelper.reportCount(10121,0);
				UserViewData uvd = mainActivity.getMainApp().getUserViewData();
				if (uvd != null){
					// Before the calendar opens, the cache gets today's start (elapsed seconds
					// truncated to the day) as its sort order and a request for the user's own id.
					// Without user data, the wait message is shown instead.
					int myUserId = ChatTarget.parseId(uvd.getKey());
					appManager.setSortOrder(TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds()));
					appManager.setRequest(myUserId, "");
					ActivitySwitcher.switchToWorkCalendarMain(mainActivity, appManager.getMainViewType());
				}
				else
					mainActivity.showMessage(mainActivity.getString(R.string.wait_until_data_loaded));
				break;

			case 26:
				activity.getMainApp().getCrmMainState().switchFollowId(activity, appManager.getMainViewType());
				break;

			default:
				ActivitySwitcher.openWebUrls(mainActivity, viewType, appViewData.getKey(),
						appViewData.getStringArray(viewType),
						appViewData.getLongValue(viewType),
						appViewData.isExpanded());

				// Indexes with no mapping keep the code at 0 and report nothing.
				if (uaIndex != 0) {
					StatisticsHelper.reportCount(uaIndex, 0);
				}
				break;
		}
	}
	/**
	 * Returns at once when isNoEnterpriseAndRedirect is true; otherwise it only sets a slide-in
	 * transition on the main activity.
	 */
	private void getHeadLoader(int index) {
		if (mainActivity.getMainApp().isNoEnterpriseAndRedirect()) {
			return;
		}
		mainActivity.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	@Override
	protected void registerCallbacks() {
		activity.getMainApp().getCrmMainState().registerListeners(activity);
		// Replies to command 8 arrive here as a bundle and are read back as a ProcessMessage
		// before the sub-command is checked.
		activity.registerHandler(8, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ProcessMessage message = ProcessMessage.fromBundle(msg.getData());
				// Sub command 39 opens the CRM only when the reply is for the company asked about
				// and this activity is in front.
				if (message.getSubCMD() == 39 &&
						activity.getMainApp().getCrmMainState().handlePrivMessage(message)) {
					if (activity.isCurrentActivity())
						ActivitySwitcher.switchToCRMMain(activity);
				}
			}
		});
	}

	@Override
	public void onResumeView() {
		// Reloads the cache for the current main view type, then redraws the board adapter if one
		// was created.
		appManager.refreshAppData(mainActivity, appManager.getMainViewType());
		if (boardAdapter != null)
			boardAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The null argument is cast to pick the setAdapter overload; the adapter is then unlinked
		// from the list and from the cache, so none of them keeps the finished view alive.
		if (expandableList != null)
			expandableList.setAdapter((WebAppExpandableAdapter)null);

		if (adapter != null)
			adapter.setListView(null);

		if (appManager != null)
			appManager.clearAdapter();
	}
}
