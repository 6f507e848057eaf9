/*
 * Lets the user pick a sign-in location near their current position from a map and a paged list of
 * nearby points of interest, or from a keyword search. Setting the view as the map's location
 * source starts a one-shot high-accuracy fix in activate; a successful fix runs the nearby search
 * for page 0, which fills the shared PoiSearchResult, selects the first entry, shows its marker
 * and stops location. Scrolling to the list end requests further pages, while typed keywords run
 * separate bounded searches whose answers are kept as extra results until one is picked. Both
 * adapters read the same locationData, so any change to results or selection must be followed by
 * notifyDataSetChanged or a marker refresh. Confirming stores the selected PoiItem in the app's
 * location holder and closes the screen.
 */
package com.selnotec.main.view.sign;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.sign.SignLocationModifyActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.sign.LocationModifyAdapter;
import com.selnotec.main.adapter.sign.LocationSearchAdapter;
import com.selnotec.main.exceptiondata.LocationExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PoiQueryUtils;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.PoiSearchResult;
import com.selnotec.main.viewData.UserViewData;

import java.util.List;

public class SignLocationModifyView extends BaseView implements
        AMap.CancelableCallback, AMap.OnMarkerClickListener, LocationSource {

    private SignLocationModifyActivity signActivity = null;

    /**
     * Single result and selection store shared by the list adapter, the search adapter and the
     * marker code; it is created in attachActivity and dropped in onReleaseView.
     */
    private PoiSearchResult locationData = null;

    /**
     * Keys both handleKey and the range offset read from UserViewData; -1 until
     * setEnterpriseAndCount is called.
     */
    private int enterpriseId = -1;
    /**
     * Shown in the list header hint and passed to PoiSearchResult.getPageSizeFor to derive the
     * initial map zoom.
     */
    private int validLocationCount = 0;

    private ListView listView = null;

    private RelativeLayout loadingLayout = null;

    private LocationModifyAdapter poiListAdapter = null;

    private String searchKeyword = null;
    private LocationSearchAdapter searchResultAdapter = null;

    //搜索服务
    private PoiSearch poiSearch;

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;

    /**
     * Last page requested from the nearby search; the scroll listener increments it and
     * searchKeyword resets it to 0.
     */
    private int pageIndex;

    /**
     * Set after a page request and cleared at the start of every nearby or keyword search reply,
     * so only one extra page is requested at a time.
     */
    private boolean loadingMore;
    private LocationExceptionData locationException = null;

    public SignLocationModifyView() {
        super();
        setLayoutRes(R.layout.sign_location_modify_main);

    }


    public static SignLocationModifyView newInstance(SignLocationModifyActivity activity) {
        SignLocationModifyView tmpView = new SignLocationModifyView();
        tmpView.attachActivity(activity);
        return tmpView;
    }

    /**
     * 关联主页面，并对资源进行初始化
     */
    @Override
    public void attachActivity(BaseActivity activity) {

        // Both adapters get the same locationData instance, so a selection made through one list
        // is seen by the other.
        signActivity = (SignLocationModifyActivity) activity;
        locationData = new PoiSearchResult();
        poiListAdapter = new LocationModifyAdapter(signActivity, locationData);
        searchResultAdapter = new LocationSearchAdapter(signActivity, locationData);
        signActivity.setAdapter(searchResultAdapter);

        super.attachActivity(activity);
    }

    public void setEnterpriseAndCount(int enterpriseId, int validLocationCount) {
        this.enterpriseId = enterpriseId;
        this.validLocationCount = validLocationCount;
    }

    /**
     * 提示是否由此View处理，调用来自Activity的消息
     * @return 是否允许处理
     */
    @Override
    public boolean handleKey(int subViewId) {
        // True only when the id sent by the activity equals this view's enterprise id.
        return enterpriseId == subViewId;
    }

    /**
     * 构造View，获取界面对象
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.lv_location_selection);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);
        // Paging starts at page 0, the same page the first location fix requests.
        final int kGetPositionInteval = 0;
        pageIndex = kGetPositionInteval;

        View listFooter = inflater.inflate(R.layout.sign_modify_list_hint, listView, false);
        TextView textView = (TextView) listFooter.findViewById(R.id.tv_modify_list_hint);
        textView.setText(String.format(signActivity.getStringRes(R.string.could_select_n_valid_location),
                validLocationCount));
        // The hint is added as a header, so every list position is one above its result index; the
        // click handler and scrollToSelected both offset for it.
        listView.addHeaderView(listFooter);

        listView.setAdapter(poiListAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header. Example: first 10, visible 9, total 20 gives
                // lastItem 19, which equals 19, so page pageIndex+1 is requested.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == (totalItemCount - 1)) {
                    if (!loadingMore) {
                        AppLogger.logTrace("sign~", "listView onScroll start to load more :" +
                                firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
                        pageIndex++;
                        // The search is asynchronous, so loadingMore is set after the call and
                        // stays true until onPoiSearched runs.
                        getHeadLoader(pageIndex);
                        loadingMore = true;
                    }
                }
            }
        });

        mapView  = (MapView) rootView.findViewById(R.id.map_view);

        // MapView needs its own onCreate before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);

        setListeners();

        initMap();

        return rootView;
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Only the first call builds and configures the map.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
//自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // With this view as the source and the location layer enabled, the map calls activate,
        // which starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.getUiSettings().setAllGesturesEnabled(true);// 设置地图手势
        // The zoom level comes from getPageSizeFor applied to validLocationCount.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(PoiSearchResult.getPageSizeFor(
                validLocationCount
        ));
        // The animation reports to onFinish or onCancel on this view, both of which do nothing.
        aMap.animateCamera(cameraUpdate, 1000, this);
        aMap.moveCamera(cameraUpdate);
        aMap.setOnMarkerClickListener(this);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the hint header, which selects nothing. Example: tapping position
                // 3 selects result index 2.
                if (position < 1) {
                    return;
                }

                int itemIndex = position - 1;

                locationData.setSelectedIndex(itemIndex);

                showSelectedMarker(true);

                poiListAdapter.notifyDataSetChanged();
            }
        });

        signActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence key, int start, int before, int count) {
                searchKeyword = key.toString();
                // Emptying the box drops the extra search results and hides the result panel
                // instead of searching for an empty keyword.
                if (TextUtils.isEmpty(searchKeyword)) {
                    locationData.clearMore();
                    signActivity.hideResults();
                } else {
                    searchKeyword(searchKeyword);
                }
            }

            @Override
            public void onSearchCleared() {
                searchKeyword = null;
                locationData.clearMore();
                signActivity.hideResults();
            }
        });

        searchResultAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position here is in the search result list and is set before
                // locationData.mergeMore runs; the marker and list scroll then follow the new
                // selection.
                locationData.setSelectedIndex(position);
                locationData.mergeMore();
                signActivity.closeSearch();
                showSelectedMarker(true);
                scrollToSelected();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Activity发过来的消息，主要为确认按钮和搜索输入框
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                signActivity.onBackClicked();
                break;
            case R.id.item_first:
                // Keyword searches are bounded around locationData's location, so search is only
                // opened once a location has been stored.
                if (locationData.getLocation() != null) {
                    signActivity.enterSearch();
                } else {
                    signActivity.showMessage(signActivity.getStringRes(R.string.not_get_position));
                }
                break;
            case R.id.item_second:
                confirmSelection();
                break;
        }
        // Every menu item, including unmatched ids, is reported as handled.
        return true;

    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        // A client is built only when none exists; deactivate nulls it, so a later activate builds
        // a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(signActivity.getApplicationContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation location) {
                    // locationChangedListener is used only as a check here; after deactivate
                    // clears it, or when the fix is null, the callback is reported with code -1.
                    if (locationChangedListener != null && location != null) {

                        if (location.getErrorCode() == 0) {

                            // Error code 0 is a good fix; the nearby search then reads it back
                            // through getLastKnownLocation rather than from this argument.
                            getHeadLoader(0);

                        } else {
                            // On a failed fix the loading layout is left visible, since
                            // finishLoading runs only after a successful page 0 search.
                            reportLocationException(location.getErrorCode(), location.getErrorInfo());

                            String errText = signActivity.getStringRes(R.string.location_fail) + location.getErrorCode()
                                    + ": " + location.getErrorInfo();
                            AppLogger.logError("location failed:" + errText);
                        }

                    } else {

                        reportLocationException(-1, "SignLocationModifyMainView AMapLocation null");
                    }
                }
            });
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();

        }
    }

    private void reportLocationException(int errorCode, String erroInfo) {

        // One LocationExceptionData is reused for all reports; each call overwrites its
        // enterprise, network, error and position fields before sending.
        if (locationException == null) {
            locationException = new LocationExceptionData();
        }

        locationException.setEnterpriseId(enterpriseId);
        locationException.setNetName(NetWorkStateMgr.getNetworkExtraInfo(activity.getMainApp()));
        locationException.setErrorCodeInfo(errorCode, erroInfo);
        locationException.setExceptionPosition(getClass().getSimpleName());
        locationException.sendBGExceptionData(activity);
    }

    /**
     * 周边信息搜索
     */
    private void getHeadLoader(final int thePage) {

        // After finishLoading calls deactivate the client is null, so later pages reuse the
        // location already stored in locationData.
        if (locationClient != null) {
            AMapLocation lastKnownLocation = locationClient.getLastKnownLocation();

            LatLonPoint latLng = new LatLonPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            locationData.setLocation(latLng);

            AppLogger.logFatal("sign~",
                    "SignLocationModifyMainView(search) : latLonPoint: " + locationData.getLocation().getLatitude()
                            + " , " + locationData.getLocation().getLongitude());
        }

        final PoiSearch.Query query = PoiQueryUtils.buildPoiQuery("");

        // Each page holds at most 20 items; the page number is the zero-based value passed in.
        query.setPageSize(20); // 设置每页最多返回多少条poiitem
        query.setPageNum(thePage); // 设置查询页码

        PoiSearch poiSearch = new PoiSearch(signActivity.getApplicationContext(), query);// 初始化poiSearch对象

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rstCode) { // 搜索POI的结果
                // Cleared on every reply, failed or not, so scrolling can request the next page
                // again.
                loadingMore = false;
                StringBuilder exMessage = new StringBuilder();
                // 1000 is the success code; any other code, a null result or an empty page is
                // collected in exMessage and reported once at the end.
                if (rstCode == 1000) { // 搜索成功

                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果

                        List<PoiItem> poiItems = poiResult.getPois();

                        if (poiItems != null && poiItems.size() > 0) {

                            // Page 0 replaces the results and selects the first item, then
                            // finishLoading hides the spinner, shows the marker and stops
                            // location.
                            if (0 == thePage) {
                                AppLogger.logTrace("sign~", "onPoiSearched add more data " + poiItems.size() + "," + thePage);
                                locationData.setResults(poiItems);
                                locationData.setSelectedIndex(0);

                                finishLoading();

                            } else {
                                AppLogger.logTrace("sign~", "onPoiSearched add more data " + poiItems.size() + "," + thePage);
                                // Later pages are appended without changing the selection, so the
                                // list only needs a refresh.
                                locationData.appendResults(poiItems);
                                poiListAdapter.notifyDataSetChanged();
                            }

                        } else {
                            exMessage.append("SignLocationModifyMainView search poiItem is null");
                            AppLogger.logError("SignLocationModifyMainView, location failed: " + "1");
                        }

                    } else {
                        exMessage.append("SignLocationModifyMainView query result is null");
                        AppLogger.logError("SignLocationModifyMainView, location failed: " + "2");
                    }

                } else {
                    exMessage.append("SignLocationModifyMainView search result code: ").append(rstCode);
                    AppLogger.logError("SignLocationModifyMainView, location failed: " + "3");
                }

                if (exMessage.length() > 0) {

                    reportLocationException(-1, exMessage.toString());
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rstCode) {
            }
        });

        UserViewData userViewData = signActivity.getMainApp().getUserViewData();
        // With no user data no query is sent and onPoiSearched is not called for this request.
        if (userViewData != null) {
            // The search radius is the enterprise's range offset, centred on the stored location.
            int modifyRangeOffset = userViewData.getModifyRangeOffset(enterpriseId);
            poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(),
                    modifyRangeOffset, true));
            poiSearch.searchPOIAsyn();// 异步poi查询

        }
    }

    private void finishLoading() {
        // Run only after the first page of results has arrived.
        loadingLayout.setVisibility(View.GONE);
        showSelectedMarker(true);
        scrollToSelected();
        // Location stops once results exist, so no new fix arrives during browsing and triggers
        // another page 0 search.
        deactivate();
    }

    /**
     * 添加当前的定位标记
     */
    private void addCurrentMarker() {
        // Needs a stored location; it is reached from showSelectedMarker when no item is selected.
        LatLng latLng = new LatLng(locationData.getLocation().getLatitude(), locationData.getLocation().getLongitude());

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(signActivity.getStringRes(R.string.current_position))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
                .draggable(true);
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * 清除地图上的所有标记
     */
    private void clearMarkers() {
        // Removes every marker on screen; any exception while listing or removing is ignored so
        // the caller can still add the new marker.
        try {
            List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
            if (mapScreenMarkers != null && mapScreenMarkers.size() > 0) {
                for (Marker tmpMarker : mapScreenMarkers) {
                    tmpMarker.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 添加当前选择的PoiItem标记
     * @param toCamera  是否移动到当前标记的位置
     */
    private void showSelectedMarker(boolean toCamera) {

        // At most one marker is shown: the old ones are removed before the selected item or the
        // current position is drawn.
        clearMarkers();

        PoiItem item = locationData.getSelected();
        if (item == null) {
            addCurrentMarker();
            return;
        }

        LatLng latlng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        MarkerOptions markerOptions = new MarkerOptions().position(latlng).title(item.toString()).period(0).draggable(true);

        Marker selectMarker = aMap.addMarker(markerOptions);

        // Every call in this view passes true, so the info window opens and the camera centres on
        // the new marker each time.
        if (toCamera) {
            selectMarker.showInfoWindow();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes any late location callback go to the null branch in
        // activate.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Nulled so activate can build a new client, and so getHeadLoader stops reading the last
        // known location.
        locationClient = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        marker.showInfoWindow();
        scrollToSelected();
        return false;
    }

    /**
     * 滑动到选中项
     */
    @SuppressLint("NewApi")
    private void scrollToSelected() {
        // Refreshes the list first so the highlighted row matches the current selection.
        poiListAdapter.notifyDataSetChanged();

        int selectedPageIndex = locationData.getPageIndex();

        int tmpIndex = 0;
        // Indexes above 0 are shifted by one for the header; index 0 scrolls to position 0, the
        // header itself, keeping the hint visible. Example: selected index 4 scrolls to position
        // 5.
        if (selectedPageIndex > 0) {
            tmpIndex = selectedPageIndex + 1;
        } else {
            tmpIndex = selectedPageIndex;
        }

        listView.smoothScrollToPositionFromTop(tmpIndex, 0);
    }

    @Override
    public void onCancel() {
        // 动画取消
    }

    @Override
    public void onFinish() {
        // 动画完成
    }

    private void searchKeyword(final String keyWord) {

        // Keyword searches always ask for page 0 and also reset the nearby paging, so the next
        // scroll load requests page 1.
        int thePage = pageIndex = 0;

        final PoiSearch.Query query = PoiQueryUtils.buildPoiQuery(keyWord);

        query.setPageSize(20); // 设置每页最多返回多少条poiitem
        query.setPageNum(thePage); // 设置查询页码

        // Kept in a field, unlike the nearby search object, so onReleaseView can detach its
        // listener.
        poiSearch = new PoiSearch(signActivity.getApplicationContext(), query);// 初始化poiSearch对象
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            /**
             * POI信息查询回调方法
             */
            @Override
            public void onPoiSearched(PoiResult poiResult, int rcode) {

                loadingMore = false;
                // This reads the query of this search and checks it against the text now in the
                // box. On a mismatch (an answer to an older keyword), a failure or an empty result,
                // control falls through to clear the extra results.
                String currentSearchKeyword = query.getQueryString();
                final boolean keywordValid = !TextUtils.isEmpty(currentSearchKeyword) && currentSearchKeyword.equals(searchKeyword);
                if (keywordValid) {
                    if (rcode == 1000 && poiResult != null && poiResult.getQuery() != null) { // 搜索成功
                        List<PoiItem> poiItems = poiResult.getPois();

                        if (poiItems != null && poiItems.size() >= 1) {
                            // Matching results are added as extra results on locationData and the
                            // panel is hidden; returning here skips the clearing step below.
                            locationData.appendMoreResults(poiItems);
                            signActivity.hideResults();

                            return;
                        }

                    } else {

                        AppLogger.logFatal("sign~", "SignLocationModifySearchView(onPoiSearched) : search fail!");
                    }
                } else {
                    AppLogger.logFatal("sign~", "SignLocationModifySearchView(onPoiSearched) : searchStr is changed!");
                }

                locationData.clearMore();
                signActivity.hideResults();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });

        UserViewData userViewData = signActivity.getMainApp().getUserViewData();
        // Same radius rule as the nearby search, centred on the stored location.
        int modifyRangeOffset = userViewData.getModifyRangeOffset(enterpriseId);
        poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(),
                modifyRangeOffset, true));
        poiSearch.searchPOIAsyn();// 异步poi查询
    }

    private void confirmSelection() {
        // The adapter is indexed with the selected index from locationData; a null item makes the
        // user pick a location first.
        final PoiItem item = (PoiItem) poiListAdapter.getItem(locationData.getPageIndex());
        if (item == null) {
            signActivity.showMessage(signActivity.getStringRes(R.string.select_position));
        } else {

            // The modified flag and the item are both stored before the screen closes.
            signActivity.getMainApp().getLocationHolder().setLocationModified(true);
            signActivity.getMainApp().getLocationHolder().setPoiItem(item);
            signActivity.onBackClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView must receive the host's lifecycle calls to keep rendering.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location on leaving the screen; the map can call activate again through its
        // location layer.
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the map so its resources are released.
        mapView.onDestroy();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // Destroys the map before dropping all references so the view holds nothing from the
        // activity.
        mapView.onDestroy();
        mapView = null;

        listView = null;

        loadingLayout = null;

        if (poiSearch != null) {
            // Detaching the listener stops a pending keyword reply from reaching this view after
            // release.
            poiSearch.setOnPoiSearchListener(null);
            poiSearch = null;
        }

        if (poiListAdapter != null) {
            poiListAdapter.clear();
            poiListAdapter = null;
        }

        if (searchResultAdapter != null) {
            searchResultAdapter.clear();
            searchResultAdapter = null;
        }

        signActivity = null;
        locationData = null;

        validLocationCount = 0;

        aMap = null;
        locationChangedListener = null;
        locationClient = null;

        searchKeyword = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map saves its own state into the same bundle that is later passed to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
