/*
 * Shows the sign-in screen for one company: the current date and time, a fixed map centred on the
 * device, the nearby point of interest used as the sign address, and entry points to sign, change
 * the sign location or open today's sign list. On resume an AMap location client is started; a
 * successful fix triggers a one-result POI search within 1000 m, and the chosen POI is stored in
 * the app's shared location holder and drawn as a marker and address text. A 15-second Handler
 * timeout is restarted on each location start and cancelled on success or on a shown error dialog.
 * Failures go through showLocationError, which always sends exception data and may show one dialog
 * per attempt. Router handlers for command 29 update menu visibility, modify permissions and the
 * signed count, while command 50001 refreshes the clock.
 */
package com.selnotec.main.view.sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignMainActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.chatMsg.span.ColoredActionSpan;
import com.selnotec.main.chatMsg.span.OnSpanClickListener;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.exceptiondata.LocationExceptionData;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.LocationUtils;
import com.selnotec.main.misc.PoiQueryUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.processPM.ActivityProcessMessage;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

/**
 * The view itself is registered as the map's location source, the camera animation callback and
 * the Runnable posted by the timeout handler, so `this` appears in all three roles.
 */
@ViewLayoutId(R.layout.sign_main)
public class SignMainView extends BaseView implements AMap.CancelableCallback,
		AMap.OnMarkerClickListener, LocationSource, Runnable {

	/**
	 * Set in attachActivity and nulled in onReleaseView; the asynchronous POI callback checks it
	 * for null before touching anything.
	 */
	private SignMainActivity signActivity = null;

	private TextView dateText = null;
	private TextView timeText = null;
	private RelativeLayout circleSignLayout = null;
	private TextView addressText = null;
	private TextView signDescText = null;
	private RelativeLayout locationModifyLayout = null;
	private TextView locationModifyText = null;
	private RelativeLayout signedMarkLayout = null;
	private TextView signedMarkNumText = null;

	/**
	 * Overlay shown while no POI is known and hidden once a marker is drawn.
	 */
	private View mapContainerView = null;

	private AMap aMap;

	private MapView mapView;

	private UiSettings uiSettings;

	private AMapLocationClient locationClient;

	private AMapLocationClientOption locationOption;

	private PoiSearch poiSearch;

	private PoiSearch.Query poiQuery;

	private TextView noSignedMarkText = null;

	/**
	 * errorDialogShown blocks further dialogs for the current attempt; only the retry span and
	 * onReleaseView clear it, while onLocationSuccess only dismisses the dialog.
	 */
	private CommonDialog locationErrorDialog = null;
	private boolean errorDialogShown = false;
	/**
	 * Built lazily once and reused for every failure hint.
	 */
	private SpannableString positionFailSpan = null;

	/**
	 * Non-null only while a timeout may be pending.
	 */
	private Handler timeoutHandler = null;
	/**
	 * -1 means no company; the options menu refuses to act on that value.
	 */
	private int companyId = -1;

	/**
	 * Reused across failures, with its fields overwritten before each report.
	 */
	private LocationExceptionData locationException = null;

	/**
	 * Seconds value of the last accepted sign tap, used to drop repeated taps within the same
	 * second.
	 */
	private int lastSignTime = 0;

	/**
	 * Cleared on every resume and set by the first location callback, whether it succeeds or
	 * fails; sign and modify taps are ignored until then.
	 */
	private boolean locationReceived = false;

	/**
	 * companyId must be set before attachActivity, which looks it up in the friend group manager.
	 */
	public static SignMainView newInstance(BaseActivity activity, int companyId) {
		SignMainView view = new SignMainView();
		view.companyId = companyId;
		view.attachActivity(activity);
		return view;
	}

	public int getEnterpriseId() {
		return companyId;
	}

	/**
	 * Only router keys equal to this view's company id are claimed, so messages for other
	 * companies are left to other handlers.
	 */
	@Override
	public boolean handleKey(int companyId) {
		return this.companyId == companyId;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		// The cast requires the host to be a SignMainActivity; any other activity throws
		// ClassCastException here.
		signActivity = (SignMainActivity) act;

		MainApp app = signActivity.getMainApp();
		// The company is not in the friend group manager yet, so queue a request for it.
		int index = app.getFriendGroupManager().getPosition(companyId);
		if (index == -1) {
			// The same lookup request is queued again from the options menu if the company is
			// still missing there.
			EnterpriseGroupProcess process = EnterpriseGroupProcess
					.ofSubCmd(14);
			process.setEnterpriseIdAt(0, companyId);
			signActivity.addTask(process);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		circleSignLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_circle_sign);
		mapView = (MapView) rootView.findViewById(R.id.mapview);
		mapContainerView = rootView.findViewById(R.id.v_map);
		addressText = (TextView) rootView.findViewById(R.id.txt_address);
		signDescText = (TextView) rootView.findViewById(R.id.txt_sign_des);
		locationModifyLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_location_modify);
		locationModifyText = (TextView) rootView
				.findViewById(R.id.tv_location_modify);
		signedMarkLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_signed_mark);
		signedMarkNumText = (TextView) rootView.findViewById(R.id.tv_signed_mark_num);
		noSignedMarkText = (TextView) rootView.findViewById(R.id.tv_no_signed_mark);

		// MapView must receive onCreate with the saved state before initMap calls getMap; the
		// other lifecycle methods below forward to it in the same way.
		mapView.onCreate(savedInstanceState);

		// Reads strings through signActivity, so the view must already be attached.
		refreshTimeViews();

		initMap();
		// Must follow initMap, because it installs a click listener on aMap.
		bindClickListeners();

		// The result is ignored here; the call is made only so the settings dialog appears on
		// open.
		checkLocationEnabled();
		return rootView;
	}

	/**
	 * Returns true when location services are on; otherwise it shows a dialog whose confirm button
	 * opens the system location settings and returns false, which makes the sign tap abort.
	 */
	private boolean checkLocationEnabled() {
		if (!LocationUtils.isLocationEnabled(activity.getApplicationContext())) {
			CommonDialog.Builder builder = new CommonDialog.Builder(activity);
			builder.setCancelable();
			builder.setTitleRes(R.string.phone_location_off);
			builder.setMessageRes(R.string.please_setting_location_limit);
			builder.setConfirmButtonRes(R.string.settings,
					new CommonDialog.ButtonClickListener() {

						@Override
						public boolean onClick(CommonDialog dialog) {
							Intent locationIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							SignMainView.this.activity
									.startActivity(locationIntent);
							return true;
						}
					});
			builder.setCancelButtonRes(R.string.cancel, null);
			builder.show();
			return false;
		}
		return true;
	}

	private void initMap() {
		// Guarded so that a second call does not fetch the map again and re-register this view as
		// its location source.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			setupMyLocation();
		}
	}

	private void setupMyLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this view as the source makes the map call activate, which starts the
		// location client.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);

		CameraUpdate update = CameraUpdateFactory.zoomTo(15);
		// The zoom to level 15 is animated over 1000 ms with this view as callback and also
		// applied at once by moveCamera, so the level is set even if the animation is cancelled.
		aMap.animateCamera(update, 1000, this);
		aMap.moveCamera(update);

		uiSettings.setZoomControlsEnabled(false);
		// With gestures off the map stays on the marker; map and marker taps are routed to the
		// location-modify action instead.
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.setOnMarkerClickListener(this);
	}

	private void refreshTimeViews() {
		int nowSeconds = TimeUtil.getElapsedSeconds();
		// Both the time and the date lines are formatted from this one adjusted value, so they
		// describe the same instant.
		nowSeconds = TimeUtil.truncateToMinute(nowSeconds);

		StringBuilder builder = new StringBuilder();
		builder.append(signActivity.getStringRes(R.string.current_time)).append(" ");
		builder.append(TimeUtil.formatSeconds(nowSeconds, "HH:mm"));
		timeText.setText(builder.toString());

		// The builder is reused for the date line: weekday name followed by yyyy.MM.dd.
		builder.setLength(0);
		builder.append(TimeUtil.getWeekdayName(signActivity, nowSeconds, true))
				.append(" ").append(TimeUtil.formatSeconds(nowSeconds, "yyyy.MM.dd"));
		dateText.setText(builder.toString());
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Marker taps go through the modify layout's click handler, so the same permission checks
		// apply; returning true consumes the event.
		locationModifyLayout.performClick();
		return true;
	}

	private void bindClickListeners() {
		circleSignLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!signActivity.canOperate()) {
					return;
				}
				if (!locationReceived) {
					return;
				}
				int nowSeconds = TimeUtil.getElapsedSeconds();
				// Throttle: with lastSignTime 100, a tap at second 100 is dropped and one at 101
				// is accepted. The time is stored before the later checks, so a tap rejected below
				// still counts.
				if (nowSeconds - lastSignTime < 1) {
					return;
				}
				lastSignTime = nowSeconds;

				if (!checkLocationEnabled()) {
					return;
				}

				// Signing is refused while mock locations are enabled; the user sees a message and
				// an exception report is sent.
				if (LocationUtils.isMockLocationEnabled(activity.getApplicationContext())) {
					activity.showMessageRes(R.string.sign_error_close_mock_please);
					getHeadLoader(R.string.sign_fail_mock_location);
					return;
				}

				BooleanExtended flag = MainApp.getInstance().checkSecurityState(signActivity);
				AppLogger.logFatal("debugTest", "SignMainView(onClick) : " + flag);
				// UNDEFINE and TRUE both block signing with a message and a report; only another
				// state reaches the POI check.
				if (flag == BooleanExtended.UNDEFINE) {
					activity.showMessageRes(R.string.checking_device_state_please_wait);
					getHeadLoader(R.string.sign_fail_for_check_emulator);
				} else if (flag == BooleanExtended.TRUE) {
					activity.showMessageRes(R.string.can_not_sign_in_emulator);
					getHeadLoader(R.string.sign_fail_in_emulator);
				} else if (MainApp
						.getInstance()
						.getLocationHolder().getPoiItem() == null) {
					signActivity.showMessageRes(R.string.not_get_position);
				} else {
					ActivitySwitcher.switchToSignEditById(signActivity, companyId);
				}
			}
		});

		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				locationModifyLayout.performClick();
			}
		});

		locationModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!signActivity.canOperate()) {
					return;
				}
				if (!locationReceived) {
					return;
				}
				PoiItem poiItem = signActivity.getMainApp().getLocationHolder()
						.getPoiItem();
				if (poiItem == null) {
					signActivity.showMessage(signActivity
							.getStringRes(R.string.not_get_position));
				} else {
					UserViewData userViewData = signActivity.getMainApp()
							.getUserViewData();
					if (userViewData == null) {
						signActivity.showMessage(signActivity
								.getStringRes(R.string.not_get_enterprise_info));
					} else {
						// A negative range means it has not been loaded yet: the user is told to
						// wait, a request is queued, and the tap must be repeated later. Otherwise
						// the modify flag decides, and the range is passed on to the modify
						// screen.
						int range = userViewData.getModifyRange(companyId);
						AppLogger.logFatal("sign~", "SignMainView(onClick mRlLocationModify) : range:" + range);
						if (range < 0) {
							signActivity.showMessage(signActivity
									.getStringRes(R.string.getting_modify_range));
							signActivity.addTask(ItemListRequest
									.createWithType(companyId));
						} else if (userViewData.isSignModifyFlag(companyId)) {
							StatisticsHelper.reportCount(10080, 0);
							ActivitySwitcher.switchToSignLocationModify(signActivity, companyId, range);
						} else {
							signActivity
									.showMessage(signActivity
											.getStringRes(R.string.admin_forbid_modify_sign_location));
						}
					}
				}
			}
		});

		signedMarkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSignList();
			}
		});
	}

	/**
	 * Builds a SubmissionExceptionData with the company id, network info, this class's simple name
	 * and the given string, then sends it. The local variable shadows the field of the same name
	 * but is a different type, so the field is untouched.
	 */
	private void getHeadLoader(@StringRes int res) {
		SubmissionExceptionData locationException = new SubmissionExceptionData();
		locationException.setEnterpriseId(companyId);
		MainApp mainApp = activity.getMainApp();
		String net = NetWorkStateMgr.getNetworkExtraInfo(mainApp);
		locationException.setNetName(net);
		locationException.setExceptionPosition(getClass().getSimpleName());
		locationException.setExtraData(activity.getStringRes(res));
		locationException.sendBGExceptionData(activity);
	}

	/**
	 * The first item opens today's list when the company is at position 0 of the friend group
	 * manager and the sign record at any other position. If the company is missing, a lookup
	 * request is queued and nothing opens. The method returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.item_first:
			if (companyId == -1) {
				signActivity.showMessage(signActivity
						.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
				break;
			}
			int index = signActivity.getMainApp().getFriendGroupManager()
					.getPosition(companyId);
			if (index == -1) {
				signActivity.showMessage(signActivity
						.getStringRes(R.string.data_not_init));
				EnterpriseGroupProcess process = EnterpriseGroupProcess
						.ofSubCmd(14);
				process.setEnterpriseIdAt(0, companyId);
				signActivity.addTask(process);
				break;
			}
			if (index == 0) {
				openSignList();
			} else {
				StatisticsHelper.reportCount(10081, 0);
				ActivitySwitcher.switchToSignRecord(signActivity, companyId);
			}
			break;

		case R.id.item_second:
			ActivitySwitcher.switchToSignSetting(signActivity, companyId);
			break;

		case android.R.id.home:
			signActivity.onBackClicked();
			break;
		}
		return true;
	}

	/**
	 * The clickable span covers characters 8 to 10 of the string resource, so that string must be
	 * at least 10 characters long. A click is refused when the network monitor state is 0;
	 * otherwise it shows the waiting texts and restarts location.
	 */
	private SpannableString getPositionFailSpan() {
		if (positionFailSpan != null) {
			return positionFailSpan;
		}
		String failString = signActivity.getStringRes(R.string.positioning_fail_try_here_again);
		positionFailSpan = new SpannableString(failString);
		positionFailSpan
				.setSpan(
						new ColoredActionSpan(signActivity
								.getColorRes(R.color.background_head_bar),
								new OnSpanClickListener() {

									@Override
									public void onSpanClick(View widget) {
										if (signActivity.getMainApp().getNetworkMonitor().getState() == 0) {
											signActivity.showMessage(signActivity.getString(R.string.net_error_please_check));
											return;
										}
										// Re-arms showLocationError so that a failure on the retry
										// can show a dialog again.
										errorDialogShown = false;

										addressText.setText(R.string.getting_address);
										signDescText.setText(R.string.please_wait);
										startLocation();
									}
								}), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return positionFailSpan;
	}

	private void showLocationError(int errorCode, String errorInfo) {
		// Returns early while a dialog for this attempt is already up, and after release, when the
		// text views are null.
		if (errorDialogShown || locationErrorDialog != null && locationErrorDialog.isShowing()) {
			return;
		}
		if (addressText == null || signDescText == null) {
			return;
		}
		// The report is sent before any filtering by code, so every call that gets past the guards
		// is reported.
		if (locationException == null) {
			locationException = new LocationExceptionData();
		}
		locationException.setEnterpriseId(companyId);
		String net = NetWorkStateMgr.getNetworkExtraInfo(activity.getMainApp());
		locationException.setNetName(net);
		locationException.setErrorCodeInfo(errorCode, errorInfo);
		locationException.setExceptionPosition(getClass().getSimpleName());
		locationException.sendBGExceptionData(activity);
		// For codes 1, 10, 6, 7, 8 and 15 only the report is sent. errorDialogShown stays false
		// and the timeout keeps running, so a later 15-second timeout can still reach the default
		// dialog.
		if (errorCode == 1 || errorCode == 10) {
			return;
		}
		int buttonRes = R.string.guide_known;
		int messageRes;
		switch (errorCode) {
		case 6:
		case 7:
		case 8:
		case 15:
			// these codes show no dialog
			return;
		case 12:
			messageRes = R.string.find_setting_open_location_limit_please;
			break;
		case 14:
			messageRes = R.string.gps_signal_is_poor;
			break;
		// Code -1, used for timeouts, null locations and POI failures, lands here with the confirm
		// button.
		default:
			messageRes = R.string.can_not_positioning;
			buttonRes = R.string.confirm;
			break;
		}
		// Set before the dialog is built so that a timeout or listener call arriving meanwhile
		// returns at the first guard.
		errorDialogShown = true;
		showPositionFailHint();
		// Stops run from reporting a second time for this attempt.
		cancelTimeout();
		CommonDialog.Builder builder = new CommonDialog.Builder(signActivity);
		builder.setCancelable();
		builder.setTitleRes(messageRes);
		AppLogger.logFatal("sign~", "SignMainView(showErrorDialog) : ");
		AppLogger.logCallerStack();
		builder.setConfirmButtonRes(buttonRes,
				new CommonDialog.ButtonClickListener() {

					@Override
					public boolean onClick(CommonDialog dialog) {
						return true;
					}
				});
		// The reference is kept so that a later successful fix or a release can dismiss it.
		locationErrorDialog = builder.show();
	}

	private void showPositionFailHint() {
		addressText.setText(getPositionFailSpan());
		// LinkMovementMethod is needed for the retry span to receive clicks.
		addressText.setMovementMethod(LinkMovementMethod.getInstance());
		signDescText.setText("");
	}

	/**
	 * Needs the user's key from UserViewData; while that is null, only an initialising message is
	 * shown.
	 */
	private void openSignList() {
		UserViewData userViewData = signActivity.getMainApp().getUserViewData();
		if (userViewData != null) {
			ActivitySwitcher.switchToSignReadUserRecordToday(signActivity, userViewData.getKey(), companyId);
		} else {
			signActivity.showMessage(signActivity
					.getStringRes(R.string.data_is_initing));
		}
	}

	/**
	 * Redraws the address from the shared holder, which another screen may have changed, and
	 * recolours the modify label from the stored permission. With no UserViewData the label shows
	 * the forbidden state.
	 */
	@Override
	public void onResumeView() {
		super.onResumeView();
		refreshAddress();
		UserViewData userViewData = signActivity.getMainApp()
				.getUserViewData();
		boolean editable = false;
		if (userViewData != null) {
			editable = userViewData.isSignModifyFlag(companyId);
		}
		updateLocationModifyText(editable);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Cleared so that taps wait for a fresh fix after every resume.
		locationReceived = false;
		startLocation();
		MainApp mainApp = signActivity.getMainApp();
		mainApp.checkSecurityState(signActivity);
		ItemListRequest request = ItemListRequest.createWithCode(companyId);
		signActivity.addTask(request);
		// whether the user may change the sign settings (the settings item), answered as sub-command 13
		ItemListRequest settingAble = ItemListRequest.create(13);
		settingAble.setMode(companyId);
		signActivity.addTask(settingAble);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		addressText.setText("");
		signDescText.setText("");
		// Stops and destroys the location client; the next startLocation builds a new one.
		deactivate();
	}

	/**
	 * Listeners, the timeout, the dialog and the map are torn down before the references are
	 * nulled, and super runs last.
	 */
	@Override
	public void onReleaseView() {
		circleSignLayout.setOnClickListener(null);
		locationModifyLayout.setOnClickListener(null);
		cancelTimeout();
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
			timeoutHandler = null;
		}
		if (locationErrorDialog != null) {
			locationErrorDialog.dismiss();
			locationErrorDialog = null;
		}
		mapView.onDestroy();
		signActivity = null;
		dateText = null;
		timeText = null;
		circleSignLayout = null;
		addressText = null;
		signDescText = null;
		locationModifyLayout = null;
		locationModifyText = null;
		signedMarkLayout = null;
		noSignedMarkText = null;
		signedMarkNumText = null;
		mapContainerView = null;
		aMap = null;
		mapView = null;
		uiSettings = null;
		locationClient = null;
		locationOption = null;
		poiSearch = null;
		poiQuery = null;
		positionFailSpan = null;
		errorDialogShown = false;
		super.onReleaseView();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onCancel() {
	}

	/**
	 * Neither CancelableCallback method needs to act after the initial zoom animation.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onFinish() {
	}

	/**
	 * Called from onResume, from activate and from the retry span. It creates the client only when
	 * none exists, with high accuracy and the location cache disabled. Each call restarts the
	 * 15-second timeout but starts the client only if it is not already running.
	 */
	private void startLocation() {
		AppLogger.logFatal("sign~", "SignMainView(startLocation) : " + (locationClient == null));
		if (locationClient == null) {
			locationClient = new AMapLocationClient(signActivity);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(new AMapLocationListener() {

				@Override
				public void onLocationChanged(AMapLocation location) {
					// Set before the result is examined, so a failed fix also unlocks the sign and
					// modify taps.
					locationReceived = true;
					if (location != null) {
						int code = location.getErrorCode();
						if (code == AMapLocation.LOCATION_SUCCESS) {
							searchNearbyPoi();
						} else {
							// Clearing the shared POI makes a later sign tap show not_get_position
							// instead of signing with a stale place.
							MainApp.getInstance().getLocationHolder()
									.setPoiItem((PoiItem) null);
							showPositionFailHint();
							showLocationError(code, location.getErrorInfo());
							AppLogger.logError("sign~,location failed:定位失败,"
									+ code + ": " + location.getErrorInfo());
						}
					} else {
						MainApp.getInstance().getLocationHolder()
								.setPoiItem((PoiItem) null);
						showPositionFailHint();
						showLocationError(-1, "SignMainView AMapLocation null");
						AppLogger.logDebug("sign~",
								"SignMainView(onLocationChanged) :AMapLocation is null ");
					}
				}
			});
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setLocationCacheEnable(false);
			locationClient.setLocationOption(locationOption);
		}
		AppLogger.logFatal("sign~", "SignMainView(startLocation) : "
				+ locationClient.isStarted());
		startTimeout();
		if (!locationClient.isStarted()) {
			locationClient.startLocation();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		startLocation();
		AppLogger.logFatal("sign~", "SignMainView(activate) : ");
	}

	@Override
	public void deactivate() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Nulled so the next startLocation creates a fresh client and listener.
		locationClient = null;
		AppLogger.logFatal("sign~", "SignMainView(deactivate) : ");
	}

	/**
	 * Runs only when a client exists. An empty-keyword query with page size 1 and page 0 asks for
	 * a single POI around the client's last known location.
	 */
	private void searchNearbyPoi() {
		if (locationClient != null) {
			poiQuery = PoiQueryUtils.buildPoiQuery("");
			poiQuery.setPageSize(1);
			poiQuery.setPageNum(0);
			AMapLocation aMapLocation = locationClient.getLastKnownLocation();
			LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			poiSearch = new PoiSearch(signActivity.getApplicationContext(), poiQuery);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

				@Override
				public void onPoiItemSearched(PoiItem arg0, int arg1) {
				}

				@Override
				public void onPoiSearched(PoiResult result, int resultCode) {
					// The view may have been released while the search was running.
					if (signActivity == null) {
						return;
					}
					StringBuilder errorInfo = new StringBuilder();
					// Only result code 1000 is treated as success; every other path falls through
					// to a -1 report.
					if (resultCode == 1000) {
						if (result != null && result.getQuery() != null) {
							List<PoiItem> pointList = result.getPois();
							if (pointList != null && pointList.size() > 0) {
								PoiItem poiItem = signActivity.getMainApp().getLocationHolder().getPoiItem();
								boolean isModify = signActivity.getMainApp().getLocationHolder().isModified();
								AppLogger.logDebug("mirror_zh", "SignMainView:onPoiSearched:664:isModify=" + isModify);
								// keep the manually chosen location while it is within the allowed range
								if (poiItem!=null&&isModify) {
									UserViewData userViewData = signActivity.getMainApp()
											.getUserViewData();
									if (userViewData != null) {
										int modifyRangeOffset = userViewData.getModifyRangeOffset(companyId);
										double distance = LocationUtils.calculateDistance(
												pointList.get(0).getLatLonPoint().getLatitude(),
												pointList.get(0).getLatLonPoint().getLongitude(),
												poiItem.getLatLonPoint().getLatitude(),
												poiItem.getLatLonPoint().getLongitude());
										AppLogger.logDebug("mirror_zh", "SignMainView:onPoiSearched:675:distance="+distance+",maxRange="+modifyRangeOffset);
										// With an offset of 200 m, a manual POI 150 m from the
										// search hit is kept, while one 250 m away is replaced by
										// the hit. Without UserViewData the hit is always used.
										if (distance <= modifyRangeOffset) {
											onLocationSuccess(poiItem);
											return;
										}
									}
								}
								onLocationSuccess(pointList.get(0));
								return;
							}
							errorInfo.append("SignMainView search poiItem is null");
							AppLogger.logError("sign~", "SignMainView location failed: 1");

						} else {
							errorInfo.append("SignMainView query result is null");
							AppLogger.logError("sign~", "SignMainView location failed: 2");
						}
					} else {
						errorInfo.append("SignMainView search result code: ").append(resultCode);
						AppLogger.logError("sign~", "SignMainView location failed: 3");
					}
					showLocationError(-1, errorInfo.toString());
				}
			});

			AppLogger.logFatal("sign~", "SignMainView(search) : " + "latLonPoint: "
					+ aMapLocation.getLatitude() + " , "
					+ aMapLocation.getLongitude());
			// The bound is a 1000 m circle around the fix, and the true argument asks for results
			// sorted by distance.
			poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * Stores the POI, cancels the timeout, dismisses any error dialog, redraws the address, and
	 * then asks the guide manager for guide 13.
	 */
	private void onLocationSuccess(PoiItem poiItem) {
		AppLogger.logDebug("sign~", "SignMainView(searchLocationResult) : " + "location success");
		signActivity.getMainApp().getLocationHolder().setPoiItem(poiItem);
		cancelTimeout();
		if (locationErrorDialog != null) {
			locationErrorDialog.dismiss();
		}
		refreshAddress();
		signActivity
		.getMainApp()
		.getAppGuideManager()
		.showGuide(signActivity, 13);
	}

	/**
	 * Existing markers are always cleared first. A null POI shows the overlay and leaves the map
	 * empty; otherwise a single marker is added and the camera jumps to it without animation.
	 */
	private void showMarker(PoiItem poiItem) {
		clearMarkers();
		if (poiItem == null) {
			mapContainerView.setVisibility(View.VISIBLE);
			return;
		}
		mapContainerView.setVisibility(View.GONE);
		LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
		MarkerOptions markerOpts = new MarkerOptions();
		markerOpts.position(latLng);
		markerOpts.title(poiItem.toString());
		markerOpts.period(0);
		markerOpts.draggable(true);
		aMap.addMarker(markerOpts);
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
		aMap.moveCamera(cameraUpdate);
	}
	
	/**
	 * Exceptions are swallowed so that a failure while clearing never stops the address refresh.
	 */
	private void clearMarkers() {
		try {
			List<Marker> markerList = aMap.getMapScreenMarkers();
			if (markerList != null && markerList.size() > 0) {
				for (Marker marker : markerList) {
					marker.remove();
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Draws the marker from the shared POI; with no POI the address texts are left as they are.
	 */
	private void refreshAddress() {
		PoiItem poiItem = signActivity.getMainApp().getLocationHolder().getPoiItem();
		showMarker(poiItem);
		if (poiItem == null) {
			return;
		}
		addressText.setText(poiItem.toString());
		String desText = LocationUtils.getAddress(poiItem);
		signDescText.setText(desText);
	}

	/**
	 * An editable label uses the select colour. A non-editable one gets the admin-forbid suffix
	 * and a second colour.
	 */
	private void updateLocationModifyText(boolean editable) {
		String editString = signActivity.getStringRes(R.string.sign_location_change);
		int colorRes = R.color.work_report_select;
		if (!editable) {
			editString = editString
					+ signActivity.getStringRes(R.string.admin_forbid_modify);
			colorRes = R.color.work_report_color2;
		}
		locationModifyText.setText(editString);
		locationModifyText
				.setTextColor(signActivity.getColorRes(colorRes));
	}

	private void startTimeout() {
		cancelTimeout();
		// The new Handler is bound to the calling thread's looper, and this view's run is posted
		// after 15000 ms.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(this, 15000);
	}

	@Override
	public void run() {
		// Reports the timeout as code -1, which shows the default dialog unless one is already
		// shown for this attempt.
		showLocationError(-1, "SignMainView location 15s timeout");
	}

	private void cancelTimeout() {
		if (timeoutHandler != null) {
			// Removes only this Runnable's posts, then drops the handler so a new one is made on
			// the next start.
			timeoutHandler.removeCallbacks(this);
			timeoutHandler = null;
		}
	}

	@Override
	protected void registerCallbacks() {
		// Command 29 replies carry the company id in getMode; each sub-command is stored for that
		// id even when it is not this view's company.
		registerHandler(29,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						ItemListRequest request = ItemListRequest.fromBundle(msg
								.getData());
						int keyId;
						switch (request.getSubCMD()) {
						case 13:
							keyId = request.getMode();
							final BooleanExtended modifyFlag = request.getState();
							if (companyId == keyId) {
								// Menu item 1 is visible only when the flag is TRUE.
								signActivity.getMenuHelper().setItemVisible(
										1,
										modifyFlag == BooleanExtended.TRUE);
							}
							UserViewData userViewData = signActivity
									.getMainApp().getUserViewData();
							if (userViewData == null) {
								AppLogger
										.logFatal("sign~",
												"SignMainView, SUB_ABLE_SET_SIGN_SETTINGS, userViewData is null");
								return;
							}
							userViewData.setSignSettingFlag(keyId, modifyFlag);
							break;
						case 10:
							keyId = request.getMode();
							boolean visible = request.isVisible();
							if (companyId == keyId) {
								// The label follows the visible flag, and editable, visible and
								// timeout are all stored in UserViewData.
								updateLocationModifyText(visible);
							}

							UserViewData userViewData1 = signActivity
									.getMainApp().getUserViewData();
							if (userViewData1 == null) {
								AppLogger
										.logFatal("sign~",
												"SignMainView, SUB_GET_SIGN_SETTING, userViewData is null");
								return;
							}
							userViewData1.setSignSetting(keyId,
									request.isEditable(), visible,
									request.getTimeout());
							break;
						case 12:
							keyId = request.getMode();
							if (keyId != companyId) {
								AppLogger
										.logInfo("sign~",
												"SignMainView(SUB_GET_DE_SIGN_LIST) : "
														+ "company id change"
														+ keyId
														+ " , "
														+ companyId);
								return;
							}
							// Value 0 holds the count: a positive count shows the signed badge
							// with the number, and zero or less shows the empty text instead.
							int count = request.getValueAt(0);
							AppLogger.logFatal("sign~",
									"SignMainView(onBackGroundMsg) : " + count);
							if (count > 0) {
								signedMarkLayout.setVisibility(View.VISIBLE);
								noSignedMarkText.setVisibility(View.GONE);
								signedMarkNumText.setText(String.valueOf(count));
							} else {
								noSignedMarkText.setVisibility(View.VISIBLE);
								signedMarkLayout.setVisibility(View.GONE);
							}
							break;
					}
				}
			});

		registerHandler(50001,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						ActivityProcessMessage message = ActivityProcessMessage
								.fromBundle(msg.getData());
						// Only sub-command 2 refreshes the date and time lines.
						if (message.getSubCMD() == 2) {
							refreshTimeViews();
						}
					}
				});
	}
}
