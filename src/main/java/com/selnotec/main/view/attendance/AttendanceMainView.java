/*
 * Runs a punch-card screen for one enterprise. It gets a position fix from the AMap location
 * client and draws a map marker at that fix; tapping the marker submits a start or end punch. The
 * screen also shows the rule times, today's punch records and the connected Wi-Fi. Server replies
 * arrive through CmdRouter handlers, which fill shared fields such as serverTime, ruleStart and
 * ruleEnd, addressRules, wifiRules, startPunch and endPunch; the refresh methods then redraw the
 * marker, the address and the rule rows from those fields. A 15 s timeout runs beside each
 * location request, a background ticker moves serverTime forward at minute boundaries, and a
 * broadcast receiver tracks Wi-Fi changes so the rule match can be recomputed. The enterprise id
 * from getHeadLoader feeds the requests and several reply filters, and it stays -1 until that call
 * is made.
 */
package com.selnotec.main.view.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.chatMsg.span.ColoredActionSpan;
import com.selnotec.main.exceptiondata.LocationExceptionData;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.LocationUtils;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.attendance.AttendanceWifiData;
import com.selnotec.main.processPM.AppBoardMessage;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.PunchCardMarker;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.menu.expandmenu.RecordAppealSettingsMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.utils.WifiInfoHelper;

import java.util.List;

/**
 * The view is its own map LocationSource, marker-click listener, click listener and zoom-animation
 * callback. It is also the Runnable posted for the location timeout, so removeCallbacks(this) in
 * cancelTimeout removes exactly that pending timeout and nothing else.
 */
@ViewLayoutId(R.layout.act_attendance_main)
public class AttendanceMainView extends BaseView implements View.OnClickListener, AMap.CancelableCallback, AMap.OnMarkerClickListener, LocationSource, Runnable {
    private final static String TAG = "attendance~";

    private MapView mapView;
    private AMap map;

    /**
     * Shown until refreshPunchView draws the first marker, which sets it to GONE; onReleaseView
     * drops the reference.
     */
    private View mapLoadingView = null;
    /**
     * Cached marker layout reused for each marker bitmap until releaseMarkerView recycles it; the
     * next getMarkerView call then inflates a fresh one.
     */
    private PunchCardMarker markerView = null;

    /**
     * Created lazily in startLocation and destroyed and set to null in deactivate and
     * onReleaseView, so after a pause the next start always builds a new client with a new
     * listener.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Last successful fix, or null after a failure or timeout. While it is null, refreshPunchView
     * draws no marker and submitPunch asks for a new position instead of submitting.
     */
    private AMapLocation location;
    /**
     * Holds the error dialog from reportLocationError; while it is showing, later errors open no
     * second dialog, and a successful fix dismisses it. locationDialog below holds the
     * location-off prompt so that checkLocationEnabled does not stack copies of it.
     */
    private CommonDialog dialog = null;
    private CommonDialog locationDialog = null;
    /**
     * Set to 0 when the address tap starts a retry, to 1 once refreshAddress has written an
     * address, and to 2 after reportLocationError writes the failure hint; only state 2 lets the
     * address tap retry.
     */
    private int positionState = 0;
    /**
     * The first address rule within range of the last fix, or null; submitPunch builds the
     * submitted address on top of it.
     */
    private AddressData matchedAddress = null;

    /**
     * 0 while no punch is pending; submitPunch sets it to 1, and it is reset by the punch replies
     * (sub-commands 3 and 4) or by the repeat-click counting in submitPunch.
     */
    private int submitCount = 0;
    /**
     * Elapsed seconds of the last click that got past the staff and Wi-Fi checks; 0 means there
     * has been no such click yet.
     */
    private int lastClickTime = 0;
    /**
     * Server-supplied seconds, -1 until sub-command 1 arrives. The ticker thread advances it, so
     * setAttendanceTime writes it under the lock on this instance.
     */
    private int serverTime = -1;
    private int enterpriseId = -1;

    /**
     * Today's records of punch type 1 and type 2, taken from sub-command 5; both are null until
     * that reply arrives. A null startPunch is what makes isStartPunch pick a start punch.
     */
    private AttendanceRecordViewData startPunch;
    private AttendanceRecordViewData endPunch;

    /**
     * Becomes true on the first sub-command 5 reply that matches this enterprise and user; until
     * then submitPunch asks for the data again instead of submitting.
     */
    private boolean dataLoaded = false;
    /**
     * Second offsets from sub-command 26. They are added to a day value for display and compared
     * with serverTime's offset in isStartPunch; unless both are above 0, the rule rows stay
     * hidden.
     */
    private int ruleStart = -1;
    private int ruleEnd = -1;
    /**
     * Rules parsed from sub-command 26. refreshAddress compares each rule's getAddressRank with
     * the distance in metres from the fix to that rule's place.
     */
    private List<AttendanceAddressData> addressRules;

    /**
     * When this list is null or empty there is no Wi-Fi restriction: refreshWifiState counts the
     * network as matched, and sub-command 26 hides the Wi-Fi row.
     */
    private List<AttendanceWifiData.AttendanceWifiChildData> wifiRules;
    /**
     * Flag 66 of sub-command 26; when true, submitPunch skips both Wi-Fi checks and the Wi-Fi text
     * never turns to the reject colour.
     */
    private boolean wifiAllowedAny = false;
    private boolean wifiMatched = false;
    /**
     * SSID and MAC filled in by the network receiver, cleared on pause and when Wi-Fi is disabled,
     * and sent with each punch.
     */
    private String wifiName;
    private String wifiMac;

    /**
     * Cached failure hint built once by buildErrorHint and cleared in onReleaseView.
     */
    private SpannableString errorHint = null;
    /**
     * While true, reportLocationError only sends the report and shows no dialog or hint.
     * onResumeView clears it when no dialog is up, and each successful fix sets it again.
     */
    private boolean errorShown = false;
    /**
     * -1 until sub-command 24 arrives for this enterprise; onResumeView requests it only while it
     * is negative, and record rendering receives it.
     */
    private int extraStatus = -1;
    /**
     * Whether the notice entry with hash key (4, 24) has a level or unread count above zero; it is
     * passed to the settings menu.
     */
    private boolean hasNotice = false;
    /**
     * Non-null only while a 15 s location timeout is pending.
     */
    private Handler timeoutHandler = null;
    /**
     * tickCount and secondsLeft are shared between the ticker thread and setAttendanceTime, and
     * both sides touch them only while holding the lock on this instance.
     */
    private int tickCount = 0;
    private int secondsLeft = 0;
    /**
     * Started by the first setAttendanceTime call and stopped with stopAndJoin in onReleaseView;
     * later time replies only reset the shared counters.
     */
    private BaseLoopThread ticker = null;
    /**
     * Created once and bound to the looper of the thread that first calls setAttendanceTime. The
     * ticker posts to it, so the marker and address redraw run there instead of on the ticker
     * thread.
     */
    private Handler serverTimeHandler = null;
    /**
     * Non-null from registerNetReceiver until onPause; the null check in onPause keeps the
     * receiver from being unregistered twice.
     */
    private NetStateListenerBroadcast netStateListener = null;

    /**
     * Reused for every location failure report; each report overwrites its fields before sending.
     */
    private LocationExceptionData locationException = null;

    private RelativeLayout locationLayout;

    private TextView weekTimeText;
    private TextView detailTimeText;
    private TextView companyText;
    private TextView addressText;

    private TextView currentWifiText;
    private ImageView wifiIcon;

    private TextView startStandardText;
    private TextView endStandardText;

    private TextView startTimeHint;
    private TextView endTimeHint;
    private TextView startStatusText;
    private TextView startTimeText;
    private TextView endStatusText;
    private TextView endTimeText;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout startStandardLayout;
    private RelativeLayout endStandardLayout;
    private RelativeLayout endHintLayout;
    private View sepLine;
    private TextView appealEndView;
    private TextView appealStartView;

    /**
     * Set true by sub-command 26 for this enterprise and false by sub-command 28; submitPunch
     * checks it before anything else.
     */
    private boolean isStaff = false;

    /**
     * Builds the view and attaches the activity; the enterprise id still has to be supplied
     * through getHeadLoader.
     */
    public static AttendanceMainView create(BaseActivity activity) {
        AttendanceMainView view = new AttendanceMainView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Matches this view by its enterprise id, so after onReleaseView resets the id to -1 it
     * matches only -1.
     */
    @Override
    public boolean handleKey(int param) {
        return enterpriseId == param;
    }

    /**
     * Stores the enterprise id that every request and the reply filters for sub-commands 5, 24 and
     * 26 and board sub-command 12 compare against.
     */
    public void getHeadLoader(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    /**
     * The null check makes setupMap run once per map instance; onReleaseView clears map, so a
     * re-created view sets it up again.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            setupMap();
        }
    }


    /**
     * Binds every widget before mapView.onCreate and initMap use them. mapView.onCreate gets the
     * saved state before initMap asks it for the map. Location can already start here through
     * activate, once setupMap enables the my-location layer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mapView = rootView.findViewById(R.id.map_view);
        mapLoadingView = rootView.findViewById(R.id.rl_map_loading);
        weekTimeText = rootView.findViewById(R.id.tv_attendance_week_time);
        detailTimeText = rootView.findViewById(R.id.tv_attendance_detail_time);
        companyText = rootView.findViewById(R.id.tv_attendance_company);
        addressText = rootView.findViewById(R.id.tv_attendance_address);

        wifiIcon = rootView.findViewById(R.id.iv_current_wifi);
        currentWifiText = rootView.findViewById(R.id.tv_current_wifi);

        startTimeText = rootView.findViewById(R.id.tv_attendance_start_time);
        endTimeText = rootView.findViewById(R.id.tv_attendance_end_time);
        startStatusText = rootView.findViewById(R.id.tv_attendance_start_status);
        endStatusText = rootView.findViewById(R.id.tv_attendance_end_status);
        appealEndView = rootView.findViewById(R.id.tv_appeal_end_work);
        appealStartView = rootView.findViewById(R.id.tv_appeal_start_work);
        startTimeHint = rootView.findViewById(R.id.tv_attendance_start_time_hint);
        endTimeHint = rootView.findViewById(R.id.tv_attendance_end_time_hint);
        locationLayout = rootView.findViewById(R.id.rl_location);

        startStandardText = rootView.findViewById(R.id.tvStartTimeStandard);
        endStandardText = rootView.findViewById(R.id.tvEndTimeStandard);
        startTimeLayout = rootView.findViewById(R.id.rlStartTime);
        endTimeLayout = rootView.findViewById(R.id.rlEndTime);
        startStandardLayout = rootView.findViewById(R.id.rlStartTimeStandard);
        endStandardLayout = rootView.findViewById(R.id.rlEndTimeStandard);
        endHintLayout = rootView.findViewById(R.id.rlAttendanceEndTimeHint);
        sepLine = rootView.findViewById(R.id.vAttendanceSepLine);

        mapView.onCreate(savedInstanceState);
        initMap();
        refreshCompany();

        bindClickListeners();
        checkLocationEnabled();
        return rootView;
    }

    /**
     * Builds a new receiver on each resume; onPause unregisters it and drops the reference.
     * Because the Wi-Fi state broadcast is sticky, registering delivers the current state at once
     * and refreshes wifiName and wifiMac.
     */
    private void registerNetReceiver() {
        netStateListener = new NetStateListenerBroadcast();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(netStateListener, filter);
    }

    /**
     * Keeps wifiName and wifiMac up to date and recomputes the Wi-Fi match, so that submitPunch
     * and the Wi-Fi row reflect the current network.
     */
    public class NetStateListenerBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // For WIFI_STATE_CHANGED only the disabled and enabled states are acted on; network
                // and connectivity changes re-read the SSID and MAC while Wi-Fi is enabled.
                // Disabling clears the SSID and MAC. Without
                // any-Wi-Fi allowance, the match is recomputed so punching is blocked.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiName = "";
                        wifiMac = "";
                        if (!wifiAllowedAny) {
                            currentWifiText.setText(activity.getResources().getString(R.string.unconnect_wifi));
                            currentWifiText.setTextColor(activity.getColorRes(R.color.staff_reject));
                            refreshWifiState();
                        } else {
                            currentWifiText.setText(activity.getResources().getString(R.string.unconnect_wifi));
                            currentWifiText.setTextColor(activity.getColorRes(R.color.normal_group_info_light_black));
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        showConnectedWifi();
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Network and connectivity events are ignored while Wi-Fi is off; the disabled
                // branch above has already cleared the SSID and MAC.
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    showConnectedWifi();
                }
            }
        }

        // Re-reads the SSID and MAC, recomputes the match and shows the network's name.
        private void showConnectedWifi() {
            wifiName = WifiInfoHelper.getWifiSsid(activity);
            wifiMac = WifiInfoHelper.getWlanMacAddress();
            refreshWifiState();
            currentWifiText.setText(wifiName);
        }
    };

    /**
     * Returns false when location services are off and shows one prompt at a time; onResumeView
     * returns early on false, so no data requests or location start until services are on.
     */
    public boolean checkLocationEnabled() {
        if (!LocationUtils.isLocationEnabled(activity.getApplicationContext())) {
            if (locationDialog != null && locationDialog.isShowing()) {
                return false;
            }
            locationDialog = new CommonDialog.Builder(activity).setCancelType(1).setTitleRes(R.string.phone_location_off)
                    .setMessageRes(R.string.please_setting_location_limit).setConfirmButtonRes(R.string.settings, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            // Opens the system location settings; nothing here checks the result,
                            // and the next onResumeView checks again.
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            return true;
                        }
                    }).setCancelButtonRes(R.string.cancel, null).show();
            return false;
        }
        return true;
    }

    /**
     * Styles the my-location layer and registers this view as its LocationSource. Enabling the
     * layer lets the map call activate, which starts location.
     */
    private void setupMap() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        locationStyle.strokeColor(Color.BLACK);
        locationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        locationStyle.strokeWidth(1.0f);
        map.setMyLocationStyle(locationStyle);
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        // Zoom level 15 is animated over 1000 ms with this view as the callback, then applied at
        // once by moveCamera.
        CameraUpdate update = CameraUpdateFactory.zoomTo(15);
        map.animateCamera(update, 1000, this);
        map.moveCamera(update);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // All gestures are off, so the map stays where refreshPunchView centres it on each fix.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.setOnMarkerClickListener(this);
    }

    /**
     * clearMarkers runs before each marker is added, so only the punch marker can be tapped; a tap
     * submits a normal punch, and returning true consumes the event.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        submitPunch(false);
        return true;
    }

    private void bindClickListeners() {
        appealEndView.setOnClickListener(this);
        appealStartView.setOnClickListener(this);
        addressText.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
    }

    /**
     * Dispatches the two appeal links and the two location retry targets by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appeal_end_work:
                openAppeal(false);
                break;
            case R.id.tv_appeal_start_work:
                openAppeal(true);
                break;
            case R.id.tv_attendance_address: {
                // The address text retries only after a failure has set state 2 and the network is
                // ready. It shows the pending text and resets the state to 0 first.
                if (positionState == 2) {
                    if (!activity.isNetworkReady()) {
                        return;
                    }
                    positionState = 0;
                    addressText.setText(R.string.getting_address);
                    startLocation();
                }
            }
            break;
            case R.id.rl_location: {
                // The location row retries whenever the network is ready; startLocation restarts
                // the 15 s timeout even when the client is already running.
                if (activity.isNetworkReady()) {
                    startLocation();
                }
            }
            break;
        }
    }

    /**
     * Opens the appeal editor for the start or end record. If that record has not loaded yet, it
     * asks for the setting data again (when user data exists) and shows a wait message instead.
     */
    private void openAppeal(boolean start) {
        AttendanceRecordViewData record = start ? startPunch : endPunch;
        if (record == null) {
            if (activity.getMainApp().getUserViewData() == null) {
                activity.showMessageRes(R.string.data_not_init);
                return;
            }
            activity.addTask(AttendancePM.forCcSetting(enterpriseId));
            activity.showMessageRes(R.string.getting_punch_card_info_please_wait);
            return;
        }
        // Only appeal status 0, 2 or 4 opens the editor; any other status does nothing.
        if (CommonUtils.containsValue(record.getAppealStatus(), new int[]{0, 2, 4})) {
            ActivitySwitcher.switchToAttendanceAppealsEdit(activity, enterpriseId, record.getRecordId());
        }
    }

    /**
     * Returns true for every item. The home item goes back, and item_first opens the settings menu
     * with the current notice flag.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackClicked();
                return true;
            case R.id.item_first:
                // The menu is anchored to the toolbar, so the activity must be a
                // BaseActivityWithToolBar for this cast to succeed.
                new RecordAppealSettingsMenu(activity, hasNotice) {
                    @Override
                    public boolean handleItemClick(int position) {
                        handleMenuAction(position);
                        return true;
                    }
                }.showAtBottom(((BaseActivityWithToolBar) activity).getToolbarLayout());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Menu positions 0, 1 and 2 open the record list, the appeal list and the settings screen, and
     * each reports its own statistics count first. Position 0 also needs the user data to pass the
     * user index.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 0:
                UserViewData self = activity.getMainApp().getUserViewData();
                if (self == null) {
                    activity.showMessageRes(R.string.data_not_init);
                } else {
                    StatisticsHelper.reportCount(10106, 0);
                    ActivitySwitcher.switchToAttendanceRecord(activity, enterpriseId, self.getIndex(), TimeUtil.getElapsedSeconds());
                }
                break;
            case 1:
                StatisticsHelper.reportCount(10105, 0);
                ActivitySwitcher.switchToAttendanceAppeals(activity, enterpriseId);
                break;
            case 2:
                StatisticsHelper.reportCount(10104, 0);
                ActivitySwitcher.switchToAttendanceSetting(activity, enterpriseId);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the failure report first, so every failure is sent, even when one of the early returns
     * below suppresses the dialog.
     */
    private void reportLocationError(int errorCode, String exceptionData) {
        if (locationException == null) {
            locationException = new LocationExceptionData();
        }
        locationException.setEnterpriseId(enterpriseId);
        locationException.setNetName(NetWorkStateMgr.getNetworkExtraInfo(activity.getMainApp()));
        locationException.setErrorCodeInfo(errorCode, exceptionData);
        locationException.setExceptionPosition(this.getClass().getSimpleName());

        locationException.sendBGExceptionData(activity);

        // No dialog is shown while a failure hint is already up, while the error dialog is
        // showing, after errorShown is set, or once the view has been released.
        if (positionState == 2 || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (errorShown || addressText == null) {
            return;
        }
        // Codes 1, 6, 7, 8, 10 and 15 are only reported and never shown to the user.
        if (errorCode == 1 || errorCode == 10) {
            return;
        }
        if (errorCode == 6 || errorCode == 7 || errorCode == 8) {
            return;
        }
        if (errorCode == 15) {
            return;
        }
        int messageRes;
        int confirmRes = R.string.guide_known;
        // Codes 12 and 14 get their own title with the guide_known button; every other code,
        // including -1 from a timeout or a null result, gets can_not_positioning with a confirm
        // button.
        switch (errorCode) {
            case 12:
                messageRes = R.string.find_setting_open_location_limit_please;
                break;
            case 14:
                messageRes = R.string.gps_signal_is_poor;
                break;
            default:
                messageRes = R.string.can_not_positioning;
                confirmRes = R.string.confirm;
                break;
        }

        // State 2 is what lets a tap on the address text retry in onClick.
        positionState = 2;
        addressText.setText(buildErrorHint());

        // Cancels the pending timeout so it does not report the same failure a second time.
        cancelTimeout();

        AppLogger.logFatal(TAG, "AttendanceMainView(showErrorDialog) : ");
        AppLogger.logCallerStack();
        dialog = new CommonDialog.Builder(activity).setCancelType(1).setTitleRes(messageRes)
                .setConfirmButtonRes(confirmRes, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();
        // Blocks further dialogs until onResumeView clears the flag.
        errorShown = true;
    }

    /**
     * Built once and cached. The coloured span covers characters 8 and 9 (the end index 10 is
     * exclusive), so the resource text must be at least 10 characters long or setSpan throws.
     */
    private SpannableString buildErrorHint() {

        if (errorHint != null) {
            return errorHint;
        }

        errorHint = new SpannableString(activity.getStringRes(R.string.positioning_fail_try_here_again));
        errorHint.setSpan(new ColoredActionSpan(activity.getColorRes(R.color.background_head_bar)), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return errorHint;
    }

    /**
     * Each resume re-checks the security state and location services, asks for the friend, server
     * time and setting data, restarts location, schedules the guide bubble, reads the notice flag
     * and registers the Wi-Fi receiver.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        mapView.onResume();
        activity.getMainApp().checkSecurityState(activity);
        if (!checkLocationEnabled()) {
            return;
        }

        activity.addTask(AttendancePM.forFriend(enterpriseId));
        activity.addTask(AttendancePM.forSubCmd(1));

        // extraStatus is requested only while it is still negative, so once sub-command 24 has set
        // it, resumes skip that request.
        if (extraStatus < 0) {
            activity.addTask(AttendancePM.forRegisterInc(enterpriseId));
        }
        activity.addTask(AttendancePM.forCcSetting(enterpriseId));

        // Re-enables the error dialog for this resume unless one is still showing.
        if (dialog == null || !dialog.isShowing()) {
            errorShown = false;
        }

        startLocation();

        // Runs showGuideBubble after a 500 ms delay on the view's message queue; it is skipped
        // when there is no root view.
        View titleBar = getView();
        if (titleBar != null) {
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideBubble();
                }
            }, 500);
        }

        // Uses the same hash key, type 4 with id 24, that the board handler matches for unread
        // counts.
        MediaViewData noticeData = (MediaViewData) activity.getMainApp().getViewDataMgr().getViewData(ChatTarget.makeHashKey(4, 24));
        if (noticeData != null) {
            hasNotice = noticeData.getLevel() > 0;
        }
        
        registerNetReceiver();
    }

    /**
     * Shows the manage-guide bubble at most once, as recorded by the guide manager under key 7.
     * The bubble appears only when user data exists, the user's select flag is set for this
     * enterprise, and the toolbar's first item view exists.
     */
    private void showGuideBubble() {
        UserViewData user = activity.getMainApp().getUserViewData();
        if (user == null) {
            return;
        }

        if (!user.isSelectFlag(enterpriseId)) {
            return;
        }

        View noticeIcon = ((BaseActivityWithToolBar) activity).getMenuHelper().getItemView(0);
        if (noticeIcon == null) {
            return;
        }

        if (!activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, String.valueOf(7))) {
            return;
        }

        // Marks the guide as shown before the popup is built, so a failure while showing it does
        // not bring it back.
        activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, String.valueOf(7));

        AppLogger.logInfo(TAG, "AttendanceMainView(checkGuideDialog) : show guide dialog");
        BubblePopup.createFromResource(activity, R.string.attendance_manage_guide_hint, noticeIcon, new BubblePopup.ArrowPointProvider() {
            @Override
            public void computeArrowPoint(Rect contentRect, Point arrowPoint) {
                // Puts the arrow tip 32 dp right of the content's left edge, on its bottom line.
                arrowPoint.x = contentRect.left + ScreenInfo.dpToPx(32, activity);
                arrowPoint.y = contentRect.bottom;
            }
        }).setArrowMarginRight(ScreenInfo.dpToPx(10, activity)).show();
    }

    /**
     * Stops and destroys the location client through deactivate, cancels the timeout and clears
     * the marker and address. It also unregisters the receiver and clears the SSID and MAC, so the
     * next resume starts from fresh network state.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
        cancelTimeout();
        clearMarkers();
        addressText.setText("");
        if (netStateListener != null) {
            activity.unregisterReceiver(netStateListener);
            wifiName = "";
            wifiMac = "";
            netStateListener = null;
        }
    }

    /**
     * Recycles the cached marker layout so the next draw inflates a new one; callers run this
     * before refreshAddress when the shown time changes.
     */
    private void releaseMarkerView() {
        if (markerView != null) {
            markerView.recycle();
            markerView = null;
        }
    }

    /**
     * Forwards the state to MapView, whose lifecycle calls must mirror the host's.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Builds the client on first use or after deactivate, then restarts the 15 s timeout. The
     * client itself is started only if it is not already running.
     */
    private void startLocation() {
        AppLogger.logFatal(TAG, "AttendanceMainView(startLocation) : " + (locationClient == null));
        //初始化定位
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity.getMainApp());
            //初始化AMapLocationClientOption对象
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A null result is handled like a failure with code -1: the fix is cleared and
                    // a report is sent.
                    if (location != null) {
                        // Error code 0 is success; any other code clears the fix and goes to
                        // reportLocationError with the SDK's error text.
                        if (location.getErrorCode() == 0) {
                            AppLogger.logInfo(TAG,"AttendanceMainView(onLocationChanged) : location one time,latitude: " + location.getLatitude() + " , longitude: " + location.getLongitude()
                                    + " , country: " + location.getCountry() + " , city: " + location.getCity() + " , adCode: " + location.getAdCode()
                                    + " , district: " + location.getDistrict() + " , province: " + location.getProvince()+ " , provider: " + location.getProvider()
                                    + " , locationDetail: " + location.getLocationDetail() + " , address:" + location.getAddress() + " , description:"+ location.getDescription()
                                    + " , poiName: " + location.getPoiName()+ " , time: " + location.getTime()+ " , street:" + location.getStreet()+" , ");
                            onLocationFound(location);
                        } else {
                            //定位失败
                            int errorCode = location.getErrorCode();
                            // Clearing first removes the marker and cancels the timeout before the
                            // error is shown. With location null, refreshAddress stops after
                            // refreshPunchView and leaves the address text as it was.
                            clearLocation();
                            reportLocationError(errorCode, location.getErrorInfo());
                            AppLogger.logError(TAG, "AttendanceMainView location failed:" + "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
                        }
                    } else {
                        clearLocation();
                        reportLocationError(-1, "AttendanceMainView AMapLocation null");
                        AppLogger.logInfo(TAG, "AttendanceMainView(onLocationChanged) :" + "AMapLocation is null ");
                    }
                }
            });
            // High-accuracy mode, a 2000 ms interval and no cache. Fixes keep arriving every 2 s
            // while the client runs, and each success re-runs refreshAddress.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            locationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
        }

        AppLogger.logFatal(TAG, "AttendanceMainView(startLocation) : " + locationClient.isStarted());
        // The timeout is restarted on every call; the first fix or failure cancels it, and later
        // periodic fixes do not restart it.
        startTimeout();
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    /**
     * Called by the map once the my-location layer is enabled; it just starts location like the
     * other entry points.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        startLocation();
        AppLogger.logFatal(TAG, "AttendanceMainView(activate) : ");
    }

    /**
     * Destroys the client and sets it to null, so startLocation must build a new one; this also
     * runs from onPause.
     */
    @Override
    public void deactivate() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        AppLogger.logFatal(TAG, "AttendanceMainView(deactivate) : ");
    }

    /**
     * Drops the fix and cancels the timeout, then redraws without a marker.
     */
    private void clearLocation() {
        location = null;
        cancelTimeout();
        refreshAddress();
    }

    /**
     * Stores the fix, cancels the timeout and closes any error dialog. Setting errorShown means
     * later failures during this resume are only reported and no longer shown.
     */
    private void onLocationFound(AMapLocation location) {
        AppLogger.logInfo(TAG, "AttendanceMainView(searchLocationResult) : location success");
        this.location = location;
        cancelTimeout();
        if (dialog != null) {
            dialog.dismiss();
        }

        errorShown = true;
        refreshAddress();
    }

    /**
     * Inflates the marker layout lazily and keeps it until releaseMarkerView.
     */
    private PunchCardMarker getMarkerView() {
        if (markerView == null) {
            markerView = new PunchCardMarker(activity.getLayoutInflater());
        }
        return markerView;
    }

    /**
     * Removes the old marker and writes the weekday and date from serverTime. If a fix exists, it
     * then draws one marker showing the HH:mm time and a start or end hint, and centres the camera
     * on the fix.
     */
    private void refreshPunchView() {
        clearMarkers();
        // While the server time is unknown, each refresh sends another time request and leaves
        // both date texts empty.
        if (serverTime < 0) {
            weekTimeText.setText("");
            detailTimeText.setText("");
            activity.addTask(AttendancePM.forSubCmd(1));
        } else {
            weekTimeText.setText(TimeUtil.getWeekdayName(activity, serverTime, true));
            detailTimeText.setText(TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd"));
        }

        if (location == null) {
            return;
        }

        PunchCardMarker view = getMarkerView();
        AppLogger.logFatal(TAG, "AttendanceMainView(changeToSelectMark) : " + serverTime + " , " + TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd HH:mm:ss") + " , " + ruleStart+ " , " + ruleEnd);
        // The marker shows an empty time until serverTime is known.
        view.setTime(serverTime < 0 ? "" : TimeUtil.formatSeconds(serverTime, "HH:mm"));
        view.setHint(isStartPunch() ? R.string.punch_card_to_work : R.string.punch_card_off_work);
        mapLoadingView.setVisibility(View.GONE);
        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

        // The marker's bitmap is rendered from the cached layout, so the text set above is baked
        // into this marker.
        MarkerOptions markerOptions = new MarkerOptions().position(pos).icon(view.toBitmap()).period(0).draggable(true);
        map.addMarker(markerOptions);
        map.moveCamera(CameraUpdateFactory.changeLatLng(pos));
    }

    /**
     * A start punch is chosen only when no start record exists, and when ruleEnd is positive, only
     * while serverTime's offset from truncateToDay(serverTime) is below ruleEnd. Example: no start
     * record, ruleEnd 64800, offset 50000 gives a start punch; offset 70000 gives an end punch.
     */
    private boolean isStartPunch() {
        boolean isStart = startPunch == null;
        if (isStart && ruleEnd > 0) {
            isStart = (serverTime - TimeUtil.truncateToDay(serverTime)) < ruleEnd;
        }
        return isStart;
    }

    /**
     * Removes every marker on screen; an exception from the map is caught and ignored, so callers
     * carry on.
     */
    private void clearMarkers() {
        try {
            List<Marker> markers = map.getMapScreenMarkers();
            if (markers != null && markers.size() > 0) {
                for (Marker marker : markers) {
                    marker.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Redraws the punch view, then finds an address for the fix. The default is the SDK's
     * description; if a rule's place lies closer than its getAddressRank, that place's name is
     * shown and remembered instead.
     */
    private void refreshAddress() {
        refreshPunchView();
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        String address = location.getDescription();
        // Reset on each fix so that an earlier match does not carry over to a fix that is out of
        // range.
        matchedAddress = null;
        AppLogger.logInfo(TAG, "AttendanceMainView,refreshAddress, " + (addressRules == null ? 0 : addressRules.size()));
        if (addressRules != null && addressRules.size() > 0) {
            for (AttendanceAddressData data : addressRules) {
                AddressData addressData = data.getAddressData();
                if (addressData != null) {
                    float d = AMapUtils.calculateLineDistance(latLng, addressData.getLatLng());
                    AppLogger.logInfo(TAG, "AttendanceMainView,refreshAddress, " + d + " , " + data.getAddressRank() + " , " + latLng.latitude + " , " + latLng.longitude + " , " + addressData.getLatitude() + " , " + addressData.getLongitude());
                    // The first rule in list order that is within range wins. Example: a distance
                    // of 120 m against a rank of 200 matches, while 250 m against 200 does not,
                    // and the loop moves on.
                    if (d < data.getAddressRank()) {
                        address = addressData.getPlaceName();
                        matchedAddress = addressData;
                        AppLogger.logInfo(TAG, "AttendanceMainView,refreshAddress,use from server ");
                        break;
                    }
                }
            }
        }
        addressText.setText(address);
        positionState = 1;
    }

    /**
     * Shows the enterprise title from the user's data for this enterprise; if the user or
     * enterprise data is missing, the text is left unchanged.
     */
    private void refreshCompany() {
        UserViewData user = activity.getMainApp().getUserViewData();
        if (user == null) {
            return;
        }
        DayViewData clubData = user.getDay(enterpriseId);
        if (clubData == null) {
            return;
        }
        this.companyText.setText(clubData.getDetailTitle());
    }

    /**
     * Cancels any earlier timeout and posts this view to run 15 s later on the calling thread's
     * looper.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this, 15 * 1000);
    }

    /**
     * Runs when no fix or failure has arrived within 15 s: the fix is cleared and a failure with
     * code -1 is reported.
     */
    @Override
    public void run() {
        clearLocation();
        reportLocationError(-1, "AttendanceMainView location 15s timeout");
    }

    /**
     * Removes only this view's pending run and marks that no timeout is active.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(this);
            timeoutHandler = null;
        }
    }

    /**
     * Runs its checks in a fixed order before sending anything: staff status, Wi-Fi, the
     * one-second throttle, mock location, device security, a pending submission, network, fix,
     * server time and loaded data. Only when all pass does it send sub-command 2 with the address,
     * Wi-Fi and punch type.
     */
    private void submitPunch(boolean continuePunch) {

        if (!isStaff) {
            ToastHelper.showMessageRes(MainApp.getInstance(), R.string.you_not_belong_attendance_staff);
            return;
        }

        // Without the any-Wi-Fi allowance and without a match, an empty SSID or MAC asks the user
        // to turn Wi-Fi on; otherwise the prompt is to connect to a usable network.
        if (!wifiAllowedAny && !wifiMatched && (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiMac))) {
            showWifiDialog(R.string.please_open_wifi_for_attendance);
            return;
        } else if (!wifiAllowedAny && !wifiMatched) {
            showWifiDialog(R.string.please_open_wifi_for_useable);
            return;
        }

        // Clicks within the same elapsed second as the last accepted click are dropped. Example:
        // lastClickTime 500 and now 500 is dropped, while now 501 passes and becomes the new
        // lastClickTime.
        if (lastClickTime > 0 && ((TimeUtil.getElapsedSeconds() - lastClickTime) < 1)) {
            AppLogger.logInfo(TAG, "AttendanceMainView(uploadLocation) click speed: ");
            return;
        }
        lastClickTime = TimeUtil.getElapsedSeconds();
        if (LocationUtils.isMockLocationEnabled(activity.getApplicationContext())) {
            activity.showMessageRes(R.string.punch_card_error_close_mock_please);
            reportSubmitError(R.string.punch_fail_mock_location);
            return;
        }
        // Only FALSE passes: UNDEFINE means the check is still running and TRUE blocks punching,
        // and both outcomes are reported.
        BooleanExtended valid = activity.getMainApp().checkSecurityState(activity);
        if (valid == BooleanExtended.UNDEFINE) {
            activity.showMessageRes(R.string.checking_device_state_please_wait);
            reportSubmitError(R.string.punch_fail_for_check_emulator);
            return;
        } else if (valid == BooleanExtended.TRUE) {
            activity.showMessageRes(R.string.can_not_punch_card_in_emulator);
            reportSubmitError(R.string.punch_fail_in_emulator);
            return;
        }

        // While a punch is pending, clicks are counted instead of sent. Example: a submit sets the
        // count to 1, the next click raises it to 2, the third click reaches 3 and resets it to 0,
        // so the click after that submits again.
        if (submitCount > 0) {
            AppLogger.logInfo(TAG, "AttendanceMainView(click commit button) size: " + submitCount);
            submitCount++;
            if (submitCount >= 3) {
                submitCount = 0;
            }
            activity.showMessageRes(R.string.submitting_attendance_and_wait);
            return;
        }

        // Returns silently when the network is not ready; any message comes from isNetworkReady
        // itself, if it shows one.
        if (!activity.isNetworkReady()) {
            return;
        }

        if (location == null) {
            activity.showMessageRes(R.string.not_get_new_position);
            startLocation();
            return;
        }

        // An unknown server time sends a new time request instead of submitting.
        if (serverTime < 0) {
            activity.showMessageRes(R.string.checking_time_and_wait);
            AppLogger.logInfo(TAG, "AttendanceMainView(click commit button) check time again");
            activity.addTask(AttendancePM.forSubCmd(1));
            return;
        }

        if (!dataLoaded) {
            activity.showMessageRes(R.string.checking_attendance_data_and_wait);
            activity.addTask(AttendancePM.forCcSetting(enterpriseId));
            return;
        }

        // Marks the punch as pending before the task is queued; the reply for sub-command 3 or 4
        // clears it.
        submitCount = 1;
        AttendancePM pm = AttendancePM.forSubCmd(2);
        pm.setCmd15(enterpriseId);
        pm.setFlag19(continuePunch);
        // Builds the address on top of the matched rule's data, then always overwrites the
        // coordinates and Wi-Fi with the current values.
        AddressData addressData = new AddressData(matchedAddress);
        addressData.setLongitude(location.getLongitude());
        addressData.setLatitude(location.getLatitude());
        addressData.setWifiName(wifiName);
        addressData.setWifiMac(wifiMac);
        // When no rule matched, the region fields and place name come from the fix, with each null
        // replaced by an empty string.
        if (matchedAddress == null) {
            addressData.setCountry(location.getCountry() == null ? "" : location.getCountry());
            addressData.setProvince(location.getProvince() == null ? "" : location.getProvince());
            addressData.setCity(location.getCity() == null ? "" : location.getCity());
            addressData.setDistrict(location.getDistrict() == null ? "" : location.getDistrict());
            addressData.setStreet(location.getStreet() == null ? "" : location.getStreet());
            addressData.setPlaceName(location.getDescription() == null ? "" : location.getDescription());
        }
        pm.setIndexedAddress39(0, addressData);
        // Punch type 1 is a start punch and 2 an end punch. Flag 60 is true only for an end punch
        // when no start record exists.
        boolean punchToWork = isStartPunch();
        pm.setIndexedValue17(0, punchToWork ? 1 : 2);
        pm.setFlag60(punchToWork || startPunch != null ? false : true);

        activity.addTask(pm);
    }

    /**
     * Sends a submission failure report that carries the text of the given string resource as its
     * extra data.
     */
    private void reportSubmitError(@StringRes int errorRes) {
        SubmissionExceptionData exceptionData = new SubmissionExceptionData();
        exceptionData.setEnterpriseId(enterpriseId);
        exceptionData.setNetName(NetWorkStateMgr.getNetworkExtraInfo(activity.getMainApp()));
        exceptionData.setExceptionPosition(this.getClass().getSimpleName());
        exceptionData.setExtraData(activity.getStringRes(errorRes));
        exceptionData.sendBGExceptionData(activity);
    }

    /**
     * Rule rows are shown only when both rule offsets are above 0. Their times come from adding
     * each offset to truncateToDay of the current elapsed seconds, and existing records fill their
     * own rows. Example: a day value of 0 and ruleStart 32400 format as the time of second 32400.
     */
    private void refreshRuleTimes() {
        if ((ruleStart > 0) && (ruleEnd > 0)) {
            startStandardLayout.setVisibility(View.VISIBLE);
            endStandardLayout.setVisibility(View.VISIBLE);
            endHintLayout.setVisibility(View.VISIBLE);
            sepLine.setVisibility(View.VISIBLE);
            int current = TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds());
            startStandardText.setText(TimeUtil.formatSeconds(current + ruleStart, "HH:mm"));
            endStandardText.setText(TimeUtil.formatSeconds(current + ruleEnd, "HH:mm"));
            // A record row is made visible only once its record exists; it is not hidden again
            // here if the record later becomes null.
            if (startPunch != null) {
                startTimeLayout.setVisibility(View.VISIBLE);
                startPunch.setRecordTimeAndStatusWithStartTime(activity, null,
                        startTimeHint, startTimeText, startStatusText, appealStartView, extraStatus);
            }
            if (endPunch != null) {
                endTimeLayout.setVisibility(View.VISIBLE);
                endPunch.setRecordTimeAndStatusWithStartTime(activity, null,
                        endTimeHint, endTimeText, endStatusText, appealEndView, extraStatus);
            }
        } else {
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
            startStandardLayout.setVisibility(View.GONE);
            endStandardLayout.setVisibility(View.GONE);
            endHintLayout.setVisibility(View.GONE);
            sepLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the warning for the server's status code; confirming submits again with continuePunch
     * set, which travels as flag 19.
     */
    private void showContinuePunchDialog(int statusCode) {
        int warningRes = AttendanceRecordViewData.getWarningResId(statusCode);
        new CommonDialog.Builder(activity).setCancelType(1)
                .setTitleRes(warningRes)
                .setConfirmButtonRes(R.string.continue_punch_card, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        submitPunch(true);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel_punch_card).show();
    }

    /**
     * Created only once; later calls keep the first handler. Each message recycles the marker
     * layout and redraws, so the shown time moves forward.
     */
    private void initServerTimeHandler() {
        if (serverTimeHandler != null) {
            return;
        }
        serverTimeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                releaseMarkerView();
                refreshAddress();
                return true;
            }
        });
    }

    /**
     * Stores the server time and works out the seconds left until the next multiple of 60.
     * Example: 1000 % 60 = 40 leaves 20 seconds, so the ticker fires after 20 * 20 = 400 ticks of
     * 50 ms, advances the time to 1020, then waits a full 60.
     */
    private void setAttendanceTime(int submitTime) {
        int v;
        synchronized (this) {
            serverTime = submitTime;
            v = serverTime % 60;
            secondsLeft = 60 - v;
            tickCount = 0;
        }
        AppLogger.logFatal(TAG, "AttendanceMainView(setAttendanceTime) server time: " + serverTime + " , " + TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd HH:mm:ss") + " , " + v);
        releaseMarkerView();
        refreshAddress();

        initServerTimeHandler();
        // Later time replies only reset the shared counters, which the running ticker picks up
        // under the same lock.
        if (ticker != null) {
            return;
        }
        // ticks every 50 ms; after the remaining seconds of the minute the shown time moves on
        ticker = new BaseLoopThread(false) {
            @Override
            protected void onLoopStart() {

            }

            @Override
            protected boolean runOnce() {
                synchronized (AttendanceMainView.this) {
                    // Twenty ticks of 50 ms make one second, so secondsLeft * 20 ticks cover the
                    // rest of the current minute.
                    if (tickCount < (secondsLeft * 20)) {
                        tickCount++;
                    } else {
                        // Advances the time only while the handler exists, so nothing is posted
                        // after onReleaseView clears it; the counters are also left unreset in
                        // that case.
                        if (serverTimeHandler != null) {
                            serverTime += secondsLeft;
                            AppLogger.logFatal(TAG, "AttendanceMainView(setAttendanceTime) server time: " + serverTime + " , " + TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd HH:mm:ss") + " , ");
                            secondsLeft = 60;
                            serverTimeHandler.sendEmptyMessage(0);
                            tickCount = 0;
                        }

                    }
                }
                return true;
            }

            @Override
            protected void onLoopFinish() {

            }
        };
        ticker.setInterval(50);
        ticker.start();
    }

    /**
     * Listens on channels 44 (attendance replies), 32 (board unread counts) and 41 (enterprise
     * changes); each reply is decoded from the message bundle.
     */
    @Override
    protected void registerCallbacks() {
        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());
                boolean refresh = false;
                switch (pm.getSubCMD()) {
                    // Sub-command 28 marks the user as not staff and hides the Wi-Fi row, so
                    // submitPunch stops at its first check.
                    case 28:
                        isStaff = false;
                        currentWifiText.setVisibility(View.GONE);
                        wifiIcon.setVisibility(View.GONE);
                        break;
                    // Sub-command 24 stores the extra status only for this enterprise.
                    case 24:
                        if (enterpriseId == pm.getCmd15()) {
                            extraStatus = pm.getCmd20Value();
                        }
                        break;
                    // Sub-command 5 is applied only when flag 53 is set and both the enterprise
                    // and the user index match. It marks the data as loaded and rebuilds the
                    // records from the indexed fields.
                    case 5:
                        if (!pm.getFlag53()) {
                            break;
                        }
                        if (enterpriseId == pm.getCmd15()) {
                            UserViewData data = activity.getMainApp().getUserViewData();
                            if (data != null && data.getIndex() == pm.getCmd3()) {
                                dataLoaded = true;
                                int size = pm.getCmd4();
                                for (int i = 0; i < size; i++) {
                                    int type = pm.getIndexedValue17(i);
                                    int recordId = pm.getIndexedValue5(i);
                                    AttendanceRecordViewData viewData = new AttendanceRecordViewData(recordId);
                                    viewData.setRecordTime(pm.getIndexedValue16(i));
                                    viewData.setPlanTime(pm.getIndexedValue52(i));
                                    viewData.setPunchType(type);
                                    viewData.setAttendanceStatus(pm.getIndexedValue18(i));
                                    viewData.setAppealStatus(pm.getIndexedValue25(i));
                                    viewData.setLocationName(pm.getIndexedText14(i));
                                    viewData.setRemark(pm.getIndexedText13(i));
                                    // Type 1 fills startPunch and type 2 fills endPunch, and a
                                    // later entry of the same type replaces an earlier one.
                                    // Records missing from the reply keep their earlier value.
                                    if (type == 1) {
                                        startPunch = viewData;
                                    } else if (type == 2) {
                                        endPunch = viewData;
                                    }
                                }
                                // Redraws the rule rows, then rebuilds the marker, since its start
                                // or end hint depends on startPunch.
                                refreshRuleTimes();
                                releaseMarkerView();
                                refreshPunchView();
                            }
                        }
                        break;
                    //用户打卡相关接口
                    case 3: {
                        // Sub-command 3 ends the pending punch, counts a statistic when cmd20 is
                        // 0, and shows any message text the server sent.
                        submitCount = 0;
                        if (pm.getCmd20() == 0) {
                            StatisticsHelper.reportCount(10107, 0);
                        }
                        String message = pm.getCmd36Text();
                        if (!TextUtils.isEmpty(message)) {
                            activity.showMessage(message);
                        }
                    }
                    break;
                    // Sub-command 4 asks whether to punch anyway, using the status of the first
                    // entry, and clears the pending punch so a continued submit can go out.
                    case 4:
                        showContinuePunchDialog(pm.getIndexedValue18(0));
                        submitCount = 0;
                        break;
                    // server time
                    case 1:
                        setAttendanceTime(pm.getCmd1());
                        break;
                    // Sub-command 26 for this enterprise marks the user as staff and stores the
                    // rule times, address rules, Wi-Fi rules and the any-Wi-Fi flag.
                    case 26: {
                        if (enterpriseId == pm.getCmd15()) {
                            isStaff = true;
                            ruleStart = pm.getCmd20Value();
                            ruleEnd = pm.getCmd31();
                            addressRules = AttendanceRuleData.getAddressDataByJsonStr(pm.getIndexedText14(0));
                            wifiRules = AttendanceRuleData.getWifiDataByJsonStr(pm.getIndexedText65(0));
                            // Here the refresh local means there are no Wi-Fi rules, and that
                            // hides the Wi-Fi text and icon.
                            refresh = wifiRules == null || wifiRules.size() == 0;
                            currentWifiText.setVisibility(refresh ? View.GONE : View.VISIBLE);
                            wifiIcon.setVisibility(refresh ? View.GONE : View.VISIBLE);
                            wifiAllowedAny = pm.getIndexedFlag66(0);
                            AppLogger.logFatal(TAG, "AttendanceMainView,SUB_GET_SIMPLE_RULE_DATA, " + ruleStart + " , " + ruleEnd + " , " + (addressRules == null ? 0 : addressRules.size()));
                            // refreshAddress matches the fix against the new rules and already
                            // redraws the punch view; the rule rows and the Wi-Fi colour then
                            // follow. wifiAllowedAny is set before refreshWifiState so that the
                            // colour uses the new value.
                            refreshAddress();
                            refreshRuleTimes();
                            refreshPunchView();
                            refreshWifiState();
                        }
                    }
                    break;
                    // Sub-command 8 updates only records whose id matches the current start or end
                    // record, and ignores the rest; the rule rows are redrawn only if at least one
                    // record changed.
                    case 8: {
                        int size = pm.getCmd4();
                        refresh = false;
                        for (int i = 0; i < size; i++) {
                            int recordId = pm.getIndexedValue5(i);
                            AttendanceRecordViewData viewData = null;
                            if (startPunch != null && startPunch.getRecordId() == recordId) {
                                viewData = startPunch;
                            } else if (endPunch != null && endPunch.getRecordId() == recordId) {
                                viewData = endPunch;
                            }
                            if (viewData != null) {
                                viewData.setRecordTime(pm.getIndexedValue16(i));
                                viewData.setPlanTime(pm.getIndexedValue52(i));
                                viewData.setPunchType(pm.getIndexedValue17(i));
                                viewData.setAttendanceStatus(pm.getIndexedValue18(i));
                                viewData.setAppealStatus(pm.getIndexedValue25(i));
                                viewData.setLocationName(pm.getIndexedText14(i));
                                viewData.setRemark(pm.getIndexedText13(i));
                                viewData.setSelected(true);
                                viewData.setDuration(pm.getIndexedValue64(i));
                                viewData.setPhotoUrl(pm.getIndexedText62(i));
                                viewData.setExtra(pm.getIndexedText63(i));
                                refresh = true;
                            }
                        }
                        if (refresh) {
                            refreshRuleTimes();
                        }
                    }
                    break;
                }
            }
        });

        // Board sub-command 12 for this enterprise updates the notice flag when the app hash key
        // parses to type 4 and id 24, the same key that onResumeView reads.
        registerHandler(32, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AppBoardMessage message = AppBoardMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 12: {
                        if (enterpriseId == message.getEnterpriseId(0)) {
                            String appHashkey = message.getAppHashkey(0);
                            int type = ChatTarget.parseType(appHashkey);
                            int appId = ChatTarget.parseId(appHashkey);
                            if (type == 4 && appId == 24) {
                                hasNotice = message.getNotReadNum(0) > 0;
                            }
                        }
                    }
                    break;
                }
            }
        });

        // Sub-commands 2 to 7 on the enterprise channel all refresh the company title.
        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess pm = EnterpriseProcess.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        refreshCompany();
                        break;
                }
            }
        });
    }

    /**
     * With no Wi-Fi rules the network always counts as matched and the colour is left alone.
     * Otherwise it matches only when the current MAC equals some rule's MAC; the text turns to the
     * reject colour unless it matched or any Wi-Fi is allowed.
     */
    private void refreshWifiState() {
        if (wifiRules == null || wifiRules.size() == 0) {
            wifiMatched = true;
        } else {
            wifiMatched = false;
            // An empty MAC skips the loop, so the network stays unmatched.
            if (!TextUtils.isEmpty(wifiMac)) {
                for (int i = 0, size = wifiRules.size(); i < size; i++) {
                    AttendanceWifiData.AttendanceWifiChildData data = wifiRules.get(i);
                    if (isSameMac(wifiMac, data.getWifiMacAddress())) {
                        wifiMatched = true;
                        break;
                    } else {
                        wifiMatched = false;
                    }
                }
            }


            if (wifiMatched || wifiAllowedAny) {
                currentWifiText.setTextColor(activity.getColorRes(R.color.normal_group_info_light_black));
            } else {
                currentWifiText.setTextColor(activity.getColorRes(R.color.staff_reject));
            }
        }
    }


    /**
     * Compares the colon-separated groups as hexadecimal numbers, so case and leading zeros don't
     * matter: "0A:1b" equals "a:1B". The loop runs over as many groups as mac1 has.
     */
    private boolean isSameMac(String mac1, String mac2) {

        String[] mac1Array = mac1.split(":");
        String[] mac2Array = mac2.split(":");

        int len = mac1Array.length;
        for (int i = 0; i < len; i++) {
            Integer first = Integer.valueOf(mac1Array[i], 16);
            Integer second = Integer.valueOf(mac2Array[i], 16);
            if (!first.equals(second)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Cancels the timeout, closes the error dialog, tears down the map, location client and click
     * listeners, and resets the per-enterprise state to its initial values. The ticker is then
     * stopped and joined, and the server-time handler's queue is emptied.
     */
    @Override
    public void onReleaseView() {
        cancelTimeout();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        releaseMarkerView();
        mapLoadingView = null;
        if (map != null) {
            map.setOnMarkerClickListener(null);
            map = null;
        }
        if (mapView != null) {
            mapView.removeAllViews();
            mapView.onDestroy();
            mapView = null;
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        locationOption = null;
        positionState = 0;
        if (appealEndView != null) {
            appealEndView.setOnClickListener(null);
            appealEndView = null;
        }
        if (appealStartView != null) {
            appealStartView.setOnClickListener(null);
            appealStartView = null;
        }
        if (addressText != null) {
            addressText.setOnClickListener(null);
            addressText = null;
        }
        if (locationLayout != null) {
            locationLayout.setOnClickListener(null);
            locationLayout = null;
        }
        markerView = null;

        weekTimeText = null;
        detailTimeText = null;
        companyText = null;
        endStatusText = null;
        startStatusText = null;
        startTimeText = null;
        endTimeText = null;
        startTimeLayout = null;
        endTimeLayout = null;

        location = null;
        submitCount = 0;
        serverTime = -1;
        enterpriseId = -1;
        startPunch = null;
        endPunch = null;
        errorHint = null;
        errorShown = false;
        extraStatus = -1;
        secondsLeft = 0;
        // stopAndJoin waits for the ticker thread to finish before the handler it posts to is
        // cleared.
        if (ticker != null) {
            ticker.stopAndJoin();
            ticker = null;
        }
        if (serverTimeHandler != null) {
            serverTimeHandler.removeCallbacksAndMessages(null);
            serverTimeHandler = null;
        }

        // The base release runs last, after this view has dropped its own resources.
        super.onReleaseView();
    }

    /**
     * The connect button opens the Wi-Fi settings, and the second button only returns true;
     * nothing re-checks Wi-Fi until the receiver reports a change.
     */
    private void showWifiDialog(@StringRes int res) {
        new CommonDialog.Builder(activity).setCancelType(0)
                .setMessageRes(res)
                .setConfirmButtonRes(R.string.connect, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        WifiInfoHelper.openWifiSettings(activity);
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.ensure, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                }).show();
    }

    /**
     * Nothing is done when the zoom animation started in setupMap is interrupted.
     */
    @Override
    public void onCancel() {

    }
}
