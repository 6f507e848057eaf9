/*
 * Lets the user pick an attendance address on an AMap 2D map. A location fix centres the map, and
 * the pin at the camera centre drives a 500 m nearby POI search; when the camera-point row is
 * selected it also drives a reverse-geocode lookup. The list has two header rows, the previously
 * saved address and the reverse-geocoded camera point, followed by nearby results. One shared
 * PoiSearchResult holds the search centre, the page index that marks the current choice, and the
 * result lists for both this list and the keyword-search adapter. Control runs from the location
 * callback to a camera move to onCameraChangeFinish, which reruns the nearby search unless
 * moveToPoint set ignoreCameraChange for a programmatic move. Confirming turns the chosen row into
 * an AddressData, refuses one already in the rule's address map, and otherwise stores it in the
 * attendance manager's selected-address holder before closing.
 */
package com.selnotec.main.view.attendance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceSelectAddressActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.location.ShareLocationAdapter;
import com.selnotec.main.adapter.sign.LocationSearchAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PoiQueryUtils;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.PoiSearchResult;

import java.util.List;
import java.util.Map;

/**
 * Map-backed address picker that also serves as the map's LocationSource and as the camera
 * animation callback; it owns the map, the location client and both markers, and reads and writes
 * the selection through searchState.
 */
public class AttendanceSelectAddressView extends BaseView implements AMap.CancelableCallback, LocationSource {
    private ListView listView = null;
    private RelativeLayout savedAddressLayout = null;
    private RelativeLayout headerSelectedLayout = null;
    private RelativeLayout detailLayout = null;
    private TextView detailText = null;
    private RelativeLayout selectedLayout = null;
    private RelativeLayout mapLoadingLayout = null;
    private RelativeLayout locationLayout;
    private AttendanceSelectAddressActivity selectAddressActivity = null;
    private ShareLocationAdapter resultAdapter = null;
    private LocationSearchAdapter poiAdapter = null;
    /**
     * Point sent with the most recent reverse-geocode query; fillFromRegeocode pairs it with
     * regeocodeAddress, and tapping the camera-point row moves the camera back to it.
     */
    private LatLonPoint lastPoint = null;
    /**
     * Nearby query built on the first searchNearby call and reused afterwards; only the search
     * bound changes between calls.
     */
    private PoiSearch.Query poiQuery;
    /**
     * Latest reverse-geocode reply, written only by a reply that arrives while the camera-point
     * row is selected; confirmAddress refuses that row while this is null.
     */
    private RegeocodeAddress regeocodeAddress = null;
    private AMap aMap;
    /**
     * Marker at the device's fixed position, drawn at z-index 1 so the centre pin stays above it.
     */
    private Marker currentMarker;
    /**
     * Pin that follows the camera centre on every camera change, drawn at z-index 2 above
     * currentMarker.
     */
    private Marker centerMarker;
    /**
     * True until the first successful fix; only that fix briefly opens the current marker's info
     * window.
     */
    private boolean firstLocate = true;
    /**
     * Set by moveToPoint so the next distinct camera finish is swallowed instead of starting a
     * nearby search; cleared by that finish or by a finish that repeats the last target.
     */
    private boolean ignoreCameraChange = false;
    /**
     * Becomes true on the first successful fix; camera finishes before that record their target
     * and do nothing else.
     */
    private boolean locationReady = false;
    /**
     * Gestures start disabled and are switched on by the first accepted camera finish after a fix,
     * so the user cannot pan before a location exists.
     */
    private boolean gesturesEnabled = false;
    private String searchKeyword = null;
    private PoiSearchResult searchState = null;
    /**
     * City from the last successful fix; the keyword search is limited to it and cannot be opened
     * while it is empty.
     */
    private String city = null;
    /**
     * Address already in the attendance manager's holder when the view attached; null when none
     * was chosen before.
     */
    private AddressData selectedAddress;
    //region map
    private AMapLocationClient locationClient;
    /**
     * True while the camera still sits on its start position. It is only true when a saved address
     * exists, and it is cleared by the first accepted camera finish; while true, the selection
     * defaults to the saved-address row.
     */
    private boolean isInitialPosition = true;
    /**
     * Target of the last camera finish, compared exactly against the next one to drop finishes
     * that land on the same point.
     */
    private LatLng lastCameraTarget = null;
    private MapView mapView;

    public AttendanceSelectAddressView() {
        setLayoutRes(R.layout.act_attendance_select_address);
    }

    /**
     * Attaches the activity at once, so the adapters and searchState exist before onCreateView
     * runs.
     */
    public static AttendanceSelectAddressView create(AttendanceSelectAddressActivity activity) {
        AttendanceSelectAddressView view = new AttendanceSelectAddressView();
        view.attachActivity(activity);
        return view;
    }

    //region lifecycle
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.selectAddressActivity = (AttendanceSelectAddressActivity) activity;
        // One PoiSearchResult is shared by the main list adapter and the keyword-search adapter,
        // so results and selection changes are visible to both.
        searchState = new PoiSearchResult(2);
        resultAdapter = new ShareLocationAdapter(searchState);
        resultAdapter.setActivity(selectAddressActivity);
        poiAdapter = new LocationSearchAdapter(this.selectAddressActivity, searchState);
        this.selectAddressActivity.setAdapter(poiAdapter);
        // Read before any view exists; onCreateView uses it to fill or hide the saved-address row.
        selectedAddress = this.selectAddressActivity.getMainApp().getAttendanceMgr().getSelectedAddressHolder().getAddressData();
        AddressData addressData = selectedAddress;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView)rootView.findViewById(R.id.lv_location_selection);
        mapLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);
        locationLayout = (RelativeLayout)rootView.findViewById(R.id.rl_location);
        // Both header rows are inflated from the same layout, so each inflation gets its own
        // detail text and selected indicator. This one becomes the camera-point row and starts
        // hidden until a camera finish shows it.
        View detailHeaderLayout = inflater.inflate(R.layout.location_header_for_pre_select, null);
        detailLayout = (RelativeLayout)detailHeaderLayout.findViewById(R.id.rl_location_detail);
        detailText = (TextView)detailHeaderLayout.findViewById(R.id.tv_location_detail);
        selectedLayout = (RelativeLayout)detailHeaderLayout.findViewById(R.id.rl_selected);
        detailLayout.setVisibility(View.GONE);

        View selectHeaderLayout = inflater.inflate(R.layout.location_header_for_pre_select, null);
        savedAddressLayout = (RelativeLayout)selectHeaderLayout.findViewById(R.id.rl_location_detail);
        TextView savedAdressText = (TextView)selectHeaderLayout.findViewById(R.id.tv_location_detail);
        headerSelectedLayout = (RelativeLayout)selectHeaderLayout.findViewById(R.id.rl_selected);
        // Header order fixes the list positions: 0 is the saved-address row, 1 is the camera-point
        // row, and results begin at 2. Result indices elsewhere are shifted by two for this
        // reason.
        listView.addHeaderView(selectHeaderLayout);
        listView.addHeaderView(detailHeaderLayout);
        AppLogger.logInfo("attendance~", "AttendanceSelectAddressView(onCreateView) : " + (selectedAddress == null));
        // Without a saved address there is no start position to return to, so isInitialPosition is
        // cleared and the first camera finish selects the camera-point row.
        if (selectedAddress == null) {
            isInitialPosition = false;
            savedAddressLayout.setVisibility(View.GONE);
        } else {
            savedAdressText.setText(selectedAddress.getDetailAddress());
        }

        listView.setAdapter(resultAdapter);

        mapView = (MapView)rootView.findViewById(R.id.map_view);
        // MapView needs onCreate before initMapIfNeeded calls getMap; the later lifecycle calls
        // are forwarded from onResume, onPause, onReleaseView and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        bindListeners();
        initMapIfNeeded();
        return rootView;
    }

    /**
     * Builds the map once per view; a repeat call keeps the existing map and its listeners.
     */
    private void initMapIfNeeded() {
        if(this.aMap == null){
            this.aMap = this.mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // With this view as the location source, enabling the location layer makes the map call
        // activate, which starts the location client.
        this.aMap.setLocationSource(this);// 设置定位监听
        this.aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false); // 设置地图绽放button是否显示

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Zoom 14 is applied both animated and immediately; the animation callbacks onFinish and
        // onCancel do nothing.
        CameraUpdate update = CameraUpdateFactory.zoomTo(14);
        // gesturesEnabled is still false here, so panning and zooming stay blocked until the first
        // accepted camera finish after a fix.
        aMap.getUiSettings().setAllGesturesEnabled(this.gesturesEnabled);
        aMap.animateCamera(update, 1000, this);
        aMap.moveCamera(update);
        // onCameraChange only drags the pin along with the camera; all searching happens on the
        // finish.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                updateCenterMarker(cameraPosition.target);
            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                AppLogger.logInfo("attendance~",
                        "AttendanceSelectAddressView(onCameraChangeFinish) :" + ignoreCameraChange + " , " + locationReady + " , " + gesturesEnabled + " , " + isInitialPosition + " , " + cameraPosition.target.latitude + " , " + cameraPosition.target.longitude);
                // The duplicate-target check runs before the ignoreCameraChange check. A camera
                // finish that repeats the last target returns here and clears that flag.
                if(lastCameraTarget != null && cameraPosition.target.latitude == lastCameraTarget.latitude && cameraPosition.target.longitude == lastCameraTarget.longitude){
                    ignoreCameraChange = false;
                    return;
                }
                // The target is recorded before the ignore check, so a programmatic move still
                // updates the duplicate filter.
                lastCameraTarget = cameraPosition.target;
                if(ignoreCameraChange) {
                    ignoreCameraChange = false;
                    return;
                }
                // Finishes that arrive before the first successful fix start no search.
                if(!locationReady){
                    return;
                }
                if(!gesturesEnabled) {
                    gesturesEnabled = true;
                    aMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
                }
                // The camera centre becomes the search centre that searchNearby reads.
                searchState.setLocation(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
                // On the start position the saved-address row is preselected and menu item 1 is
                // enabled at once. Any other centre selects the camera-point row, shows the
                // waiting text and disables item 1 until a usable reverse-geocode reply arrives.
                if(isInitialPosition) {
                    searchState.setPageIndex(0);
                    selectAddressActivity.launchProxy().setItemEnabled(1, true);
                } else {
                    searchState.setPageIndex(1);
                    detailLayout.setVisibility(View.VISIBLE);
                    detailText.setText(selectAddressActivity.getStringRes(R.string.wait_for_location));
                    selectAddressActivity.launchProxy().setItemEnabled(1, false);
                }
                // Cleared here so every later centre change, whether panned or caused by a fix,
                // selects the camera-point row.
                isInitialPosition = false;
                // The controls are refreshed before searchNearby, which reads the page index to
                // decide whether to run the reverse-geocode lookup.
                refreshControls();
                searchNearby();
            }
        });
    }

    /**
     * Re-scrolls to the current selection, and moves the camera back only when getResult returns
     * an item for the page index minus the two headers. moveToPoint keeps that move from starting
     * a new search.
     */
    @Override
    public void onResumeView() {
        scrollToSelection();
        PoiItem pointItem = searchState.getResult(searchState.getPageIndex() - 2);
        if(pointItem != null) {
            moveToPoint(pointItem.getLatLonPoint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // The location client is stopped and destroyed on pause; startLocating rebuilds it on the
        // next activate call or locate tap.
        deactivate();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // The map is destroyed first, then the search adapter is cleared and its reference
        // dropped.
        mapView.onDestroy();
        if(poiAdapter != null) {
            poiAdapter.clear();
            poiAdapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the map's state is written to the bundle; the selection and results are not saved.
        mapView.onSaveInstanceState(outState);
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.item_first:
                // Keyword search needs both a search centre and the city from a fix, because
                // searchKeyword limits its query to that city.
                if(searchState.getLocation() == null || TextUtils.isEmpty(city)) {
                    selectAddressActivity.showMessageRes(R.string.not_get_position);
                } else {
                    selectAddressActivity.enterSearch();
                }
                break;
            case R.id.item_second:
                confirmAddress();
                break;
            case android.R.id.home:
                selectAddressActivity.closeActivity();
                break;
        }
        // Every item is reported as handled, including ids that match no case.
        return true;
    }

    //region private methods
    private void bindListeners() {
        // The locate row restarts the client only when the network is up; the next fix moves the
        // marker and re-centres the map.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.isNetworkReady()) {
                    startLocating();
                }
            }
        });

        // Selects the saved row and moves the camera there; because moveToPoint flags the move,
        // the nearby results stay as they are.
        savedAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedAddress == null) {
                    return;
                }
                searchState.setSelectedIndex(0);
                selectAddressActivity.launchProxy().setItemEnabled(1, true);
                refreshControls();
                moveToPoint(new LatLonPoint(selectedAddress.getLatitude(), selectedAddress.getLongitude()));
            }
        });

        // Needs a point from an earlier reverse-geocode lookup; before the first lookup lastPoint
        // is null and the tap does nothing.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lastPoint == null) {
                    return;
                }
                searchState.setSelectedIndex(1);
                selectAddressActivity.launchProxy().setItemEnabled(1, true);
                refreshControls();
                moveToPoint(lastPoint);
            }
        });

        // Each text change runs a new keyword search. Empty text or clearing drops the extra
        // results and hides the result panel. searchKeyword keeps the latest text so that replies
        // for older text can be recognised and dropped.
        this.selectAddressActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                searchKeyword = s.toString();
                if(TextUtils.isEmpty(searchKeyword)) {
                    searchState.clearMore();
                    selectAddressActivity.hideResults();
                } else {
                    searchKeyword(searchKeyword);
                }
            }

            @Override
            public void onSearchCleared() {
                searchKeyword = null;
                searchState.clearMore();
                selectAddressActivity.hideResults();
            }
        });

        // Positions count the two headers, so with resultCount 3 only positions 2 to 4 pass, and
        // position 4 reads getResult(2). Headers have their own click listeners and are ignored
        // here.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                AppLogger.logFatal("debugTest", "AttendanceSelectAddressView(onItemClick) : " + index);
                // 前两项是列表的头部
                if (index < 2 || index >= (searchState.getResultCount() + 2)) {
                    return;
                }
                searchState.setSelectedIndex(index);
                selectAddressActivity.launchProxy().setItemEnabled(1, true);
                refreshControls();
                moveToPoint(searchState.getResult(index - 2).getLatLonPoint());
            }
        });

        this.poiAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // A search-row index becomes a main-list position by adding the two headers; for
                // example, search row 0 becomes position 2.
                searchState.setSelectedIndex(index + 2);
                searchState.mergeMore();
                selectAddressActivity.closeSearch();
                scrollToSelection();
                PoiItem pointItem = searchState.getResult(index);
                if(pointItem != null) {
                    moveToPoint(pointItem.getLatLonPoint());
                }
            }

            @Override
            public void onItemLongClick(View view, int index) {

            }
        });
    }

    /**
     * Maps the page index to the two header indicators: 0 marks the saved row, 1 marks the
     * camera-point row, and any result index hides both. It then notifies the list adapter so the
     * result rows redraw.
     */
    private void refreshControls() {
        int select = searchState.getPageIndex();
        AppLogger.logInfo("attendance~", "AttendanceSelectAddressView(onNotifyDataChangedCallback) : " + select);
        switch (select) {
            case 0:
                headerSelectedLayout.setVisibility(View.VISIBLE);
                selectedLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                headerSelectedLayout.setVisibility(View.INVISIBLE);
                selectedLayout.setVisibility(View.VISIBLE);
                break;
            default:
                headerSelectedLayout.setVisibility(View.INVISIBLE);
                selectedLayout.setVisibility(View.INVISIBLE);
                break;
        }
        if (this.resultAdapter != null) {
            this.resultAdapter.notifyDataSetChanged();
        }
    }

    private void confirmAddress() {
        int select = searchState.getPageIndex();
        AddressData address = new AddressData();
        // Selection 0 is the address already in the holder, so the screen just closes with nothing
        // stored.
        if (select == 0) {
            selectAddressActivity.closeActivity();
            return;
        } else if (select == 1) {
            // The camera-point row needs a reverse-geocode reply; fillFromRegeocode also requires
            // lastPoint.
            if (regeocodeAddress == null) {
                selectAddressActivity.showMessageRes(R.string.not_have_location_data);
                return;
            }
            if (!fillFromRegeocode(address)) {
                selectAddressActivity.showMessageRes(R.string.not_have_location_data);
                return;
            }
        } else {
            // Result selections are shifted by the two headers, so page index 4 reads
            // getResult(2).
            PoiItem item = searchState.getResult(select - 2);
            if (item == null) {
                selectAddressActivity.showMessageRes(R.string.not_have_location_data);
                return;
            }
            if (!fillFromPoi(item, address)) {
                selectAddressActivity.showMessageRes(R.string.not_have_location_data);
                return;
            }
        }

        // An address equal to any address already in the rule's map is refused, leaving the holder
        // unchanged and the screen open.
        for(Map.Entry<Integer, AttendanceAddressData> entry : selectAddressActivity.getMainApp().getAttendanceMgr().getRuleData().getAddressDataMap().entrySet()) {
            if(address.isSameAddressData(entry.getValue().getAddressData())) {
                selectAddressActivity.showMessageRes(R.string.this_address_is_exist_no_need_add);
                return;
            }
        }

        // Only a new, distinct address reaches the shared holder, and attachActivity reads it the
        // next time this view is built.
        selectAddressActivity.getMainApp().getAttendanceMgr().getSelectedAddressHolder().setAddressData(address);
        selectAddressActivity.closeActivity();
    }

    /**
     * Copies a POI into the address. Without a province, only the coordinates and the generic
     * location label are set. Otherwise the country is the localized China string, followed by the
     * POI's province, city, area name and snippet, with its string form as the last field. Both
     * paths return true.
     */
    private boolean fillFromPoi(@NonNull PoiItem item, @NonNull AddressData address) {
        LatLonPoint point = item.getLatLonPoint();
        AppLogger.logFatal("shareLocation~",
                "ShareLocationMainView(packLocationItem) : sendLocation, longitude:" + point.getLongitude()
                        + ",latitude:" + point.getLatitude());
        String province = item.getProvinceName();
        if (TextUtils.isEmpty(province)) {
            address.setLocationData(point.getLatitude(), point.getLongitude(), "", "", "", "", "", selectAddressActivity.getString(R.string.location));
        } else {
            address.setLocationData(point.getLatitude(), point.getLongitude(),
                    selectAddressActivity.getString(R.string.china), province, item.getCityName(), item.getAdName(), item.getSnippet(), item.toString());
        }
        return true;
    }

    /**
     * Builds the address from the reverse-geocoded camera point and returns false when lastPoint
     * or the reply is missing. The street text joins street and number with no separator, and the
     * near text is the first returned POI followed by the localized nearby word; each stays empty
     * when its part is absent.
     */
    private boolean fillFromRegeocode(@NonNull AddressData address) {
        if (lastPoint == null || regeocodeAddress == null) {
            return false;
        }
        String province = regeocodeAddress.getProvince();
        if (TextUtils.isEmpty(province)) {
            address.setLocationData(lastPoint.getLatitude(), lastPoint.getLongitude(), "", "", "", "", "", selectAddressActivity.getString(R.string.location));
        } else {
            String streetNumberText = "";
            StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
            if(streetNumber != null) {
                streetNumberText = streetNumber.getStreet() + streetNumber.getNumber();
            }
            String nearText = "";
            List<PoiItem> result = regeocodeAddress.getPois();
            if (result != null && result.size() > 0) {
                PoiItem next = result.get(0);
                if (next != null) {
                    nearText = next.toString() + selectAddressActivity.getString(R.string.nearby);
                }
            }
            address.setLocationData(lastPoint.getLatitude(), lastPoint.getLongitude(), regeocodeAddress.getCountry(), province,
                    regeocodeAddress.getCity(), regeocodeAddress.getDistrict(), streetNumberText, nearText);
        }
        return true;
    }

    /**
     * List positions equal page indices because both count the two headers. Indices 0 to 2 scroll
     * to the top so both headers stay visible; index 5 brings the row holding getResult(3) to the
     * top.
     */
    @SuppressLint("NewApi")
    private void scrollToSelection() {
        refreshControls();
        int select = searchState.getPageIndex();
        if (select <= 2) {
            select = 0;
        }
        listView.smoothScrollToPositionFromTop(select, 0);
    }

    /**
     * Moves the camera without animation. ignoreCameraChange is set first so the resulting camera
     * finish neither reruns the nearby search nor changes the selection, and the point becomes the
     * search centre.
     */
    private void moveToPoint(LatLonPoint point) {
        this.ignoreCameraChange = true;
        searchState.setLocation(point);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
    }


    /**
     * Places or moves the device marker, then centres the camera. While isInitialPosition holds,
     * the camera goes to the saved address instead of the fix. This move is not flagged as
     * ignored, so its finish can start the nearby search. It also hides the loading overlay, and
     * on the very first fix shows the marker title for 3000 ms.
     */
    private void updateCurrentMarker(LatLng curLatlng) {
        if (this.currentMarker == null) {
            this.currentMarker = this.aMap.addMarker(
                    new MarkerOptions().
                            position(curLatlng).
                            title(selectAddressActivity.getStringRes(R.string.current_position)).
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)).
                            draggable(true));
        } else {
            this.currentMarker.setPosition(curLatlng);
        }
        this.currentMarker.setZIndex(1.0f);
        this.aMap.moveCamera(CameraUpdateFactory.changeLatLng(isInitialPosition? (selectedAddress == null ? curLatlng : selectedAddress.getLatLng()) : curLatlng));
        mapLoadingLayout.setVisibility(View.GONE);
        if (firstLocate) {
            firstLocate = false;
            this.currentMarker.showInfoWindow();
            selectAddressActivity.postDelayedOnView(new Runnable() {
                @Override
                public void run() {
                    if (currentMarker != null) {
                        currentMarker.hideInfoWindow();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Creates the pin on the first camera change and moves it on each later one.
     */
    private void updateCenterMarker(LatLng curLatlng) {
        if (this.centerMarker == null) {
            this.centerMarker = this.aMap.addMarker(new MarkerOptions().
                    position(curLatlng).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        } else {
            this.centerMarker.setPosition(curLatlng);
        }
        this.centerMarker.setZIndex(2.0f);
    }

    /**
     * Keyword POI search inside the fix city, first page of 20 results. Each reply is compared
     * with the newest keyword, so a reply for "ab" that arrives after the user typed "abc" is
     * dropped.
     */
    private void searchKeyword(String searchStr) {
        PoiSearch.Query query = new PoiSearch.Query(searchStr, "", this.city);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(activity, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }

            @Override
            public void onPoiSearched(PoiResult result, int index) {

                if (result == null) {
                    searchState.clearMore();
                    selectAddressActivity.hideResults();
                    return;
                }
                String searchStr = result.getQuery().getQueryString();
                AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search key) : " + searchStr);
                if (TextUtils.isEmpty(searchStr) || !searchStr.equals(searchKeyword)) {
                    AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search key) : searchStr is changed!");
                    searchState.clearMore();
                    selectAddressActivity.hideResults();
                    return;
                }
                // Only reply code 1000 with a query and at least one POI appends results as extra
                // results; hideResults runs on every path here, including after appending.
                if (index == 1000) {
                    if (result.getQuery() != null) {
                        List<PoiItem> poiItems = result.getPois();
                        if (poiItems == null || poiItems.size() < 1) {
                            searchState.clearMore();
                            selectAddressActivity.hideResults();
                            return;
                        }

                        searchState.appendMoreResults(poiItems);
                        selectAddressActivity.hideResults();
                        return;
                    }
                }
                // Any other code, or a reply without a query, falls through to clearing the extra
                // results.
                AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search key) : search fail!");
                searchState.clearMore();
                selectAddressActivity.hideResults();
            }
        });
        poiSearch.searchPOIAsyn();
    }
    //endregion

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * The map's listener is not stored; the position is drawn by updateCurrentMarker rather than
     * by the location layer.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        startLocating();
    }

    /**
     * Creates the client lazily in high-accuracy mode and starts it if it is idle. Because
     * deactivate destroys and nulls the client, each restart builds a fresh one.
     */
    private void startLocating() {
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this.activity);
            AMapLocationListener mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        // Error code 0 is the only accepted fix; failures are logged and leave the
                        // map and the selection untouched.
                        if (aMapLocation.getErrorCode() == 0) {
                            // 定位成功回调信息，设置相关消息
                            city = aMapLocation.getCity();

                            AppLogger.logInfo("attendance~", "AttendanceSelectAddressView(onLocationChanged) : " + aMapLocation.getCity());

                            // Menu item 1 is disabled and the detail text reset until a later
                            // camera finish or lookup enables it again. The page index goes back
                            // to the saved row on the start position, otherwise to the
                            // camera-point row.
                            selectAddressActivity.launchProxy().setItemEnabled(1, false);
                            detailText.setText(selectAddressActivity.getStringRes(R.string.wait_for_location));
                            searchState.setPageIndex(isInitialPosition? 0 : 1);
                            refreshControls();
                            // Set before the camera move so the finish of that move is not dropped
                            // by the locationReady check.
                            locationReady = true;
                            updateCurrentMarker(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                            // One fix is enough: the client is stopped and destroyed right after,
                            // and a search runs now only if a search centre already exists.
                            deactivate();
                            if (searchState.getLocation() != null) {
                                searchNearby();
                            }
                        } else {
                            // 定位失败，记录错误码和错误信息
                            String errorMsg = selectAddressActivity.getString(R.string.location_fail) + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                            AppLogger.logError("attendance~", "AttendanceSelectAddressView(onLocationChanged) : location failed:" + errorMsg);
                        }
                    }

                }
            };
            locationClient.setLocationListener(mLocationListener);
            AMapLocationClientOption clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            this.locationClient.setLocationOption(clientOption);
        }

        if(!this.locationClient.isStarted()) {
            this.locationClient.startLocation();
        }
    }

    /**
     * Called by the map, from onPause and after each successful fix; nulling the client lets
     * startLocating rebuild it.
     */
    @Override
    public void deactivate() {
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }
        this.locationClient = null;
    }

    /**
     * Searches POIs within 500 m of searchState's location, which must already be set because it
     * is read directly. When the camera-point row is selected, it also reverse-geocodes that
     * point.
     */
    private void searchNearby() {
        if(this.poiQuery == null) {
            this.poiQuery = PoiQueryUtils.buildPoiQuery("");
            this.poiQuery.setPageSize(20);
            this.poiQuery.setPageNum(0);
        }

        PoiSearch poiSearch = new PoiSearch(activity, this.poiQuery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search around) : " + rCode + " , " + (poiResult == null));
                // A successful reply with POIs replaces the result list. An empty or failing reply
                // resets the page index to the matching header row, so the selection points at a
                // header rather than a result.
                if (rCode == 1000) {
                    if (poiResult != null && poiResult.getQuery() != null) {
                        List<PoiItem> poiItems = poiResult.getPois();
                        AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search around) : " + ((poiItems == null) ? true : false));
                        if (poiItems != null && poiItems.size() > 0) {
                            AppLogger.logFatal("attendance~",
                                    "AttendanceSelectAddressView(search around) : update result: " +
                                    searchState.getLocation().getLatitude() + "," +
                                    searchState.getLocation().getLongitude() + " , " +
                                    poiItems.size());
                            searchState.setResults(poiItems);
                            scrollToSelection();
                            return;
                        }
                    }
                }
                searchState.setPageIndex(isInitialPosition? 0 : 1);
                scrollToSelection();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        AppLogger.logFatal("attendance~", "AttendanceSelectAddressView(search) : latLonPoint: " + searchState.getLocation().getLatitude() + " , " + searchState.getLocation().getLongitude());
        // 设置搜索区域为以当前位置为中心，500米范围
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(searchState.getLocation(), 500, true);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();// 异步搜索

        // The reverse-geocode lookup runs only for the camera-point row; the saved row and results
        // carry their own address data.
        if(searchState.getPageIndex() == 1) {
            AppLogger.logFatal("shareLocation~", "ShareLocationMainView(search) : select is 0");
            GeocodeSearch geocodeSearch = new GeocodeSearch(selectAddressActivity);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // A reply that arrives after the user picked another row is ignored, leaving
                    // regeocodeAddress and the detail text as they were.
                    if (searchState.getPageIndex() != 1) {
                        return;
                    }
                    if (rCode == 1000) {
                        if (regeocodeResult != null) {
                            regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                            if (regeocodeAddress != null) {
                                selectAddressActivity.launchProxy().setItemEnabled(1, true);
                                // The detail text is the district, then street and number, then
                                // the first nearby POI with the nearby word, which matches what
                                // fillFromRegeocode stores. A reply without a province shows only
                                // the generic location label.
                                if (TextUtils.isEmpty(regeocodeAddress.getProvince())) {
                                    detailText.setText(selectAddressActivity.getString(R.string.location));
                                } else {
                                    String detailString = regeocodeAddress.getDistrict();
                                    StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                                    if (streetNumber != null) {
                                        detailString += streetNumber.getStreet() + streetNumber.getNumber();
                                    }
                                    List<PoiItem> result = regeocodeAddress.getPois();
                                    if (result != null && result.size() > 0) {
                                        PoiItem next = result.get(0);
                                        if (next != null) {
                                            detailString += next.toString() + selectAddressActivity.getString(R.string.nearby);
                                        }
                                    }
                                    detailText.setText(detailString);
                                }
                                return;
                            } else {
                                detailText.setText(selectAddressActivity.getString(R.string.not_searched_data));
                            }
                        } else {
                            detailText.setText(selectAddressActivity.getString(R.string.not_searched_data));
                        }
                    } else {
                        detailText.setText(selectAddressActivity.getString(R.string.not_searched_data));
                        // Codes 27 and 32 get their own messages; any other failing code is shown
                        // through the formatted unknown-code message.
                        if (rCode == 27) {
                            selectAddressActivity.showMessageRes(R.string.net_error_please_check);
                        } else if (rCode == 32) {
                            selectAddressActivity.showMessageRes(R.string.invalid_verfication);
                        } else {
                            selectAddressActivity.showFormattedMessage(R.string.unknown_mistake_code, new Object[]{rCode});
                        }
                    }
                    // Every path without a usable address reaches here and disables menu item 1,
                    // so confirmation waits for a good lookup.
                    selectAddressActivity.launchProxy().setItemEnabled(1, false);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });

            // lastPoint takes the looked-up point before the async query, so the detail row and
            // fillFromRegeocode refer to this point.
            lastPoint = searchState.getLocation();
            RegeocodeQuery query = new RegeocodeQuery(lastPoint, 200, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    }
    //endregion
}
