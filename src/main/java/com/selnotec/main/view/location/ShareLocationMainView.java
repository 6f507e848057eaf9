/*
 * Drives the map page for picking a location to share. The map's location source takes one GPS
 * fix, and then each time the camera settles on a new center it runs a nearby POI search and a
 * reverse geocode of that center, filling the list and the header text. The index read through
 * getPageIndex ties these parts together: 0 means the reverse-geocoded map center shown in the
 * header, and n means list result n-1. attach must run before createView, because createView
 * inflates with the activity. destroy nulls the activity, which the asynchronous search callbacks
 * check before touching the UI.
 */
package com.selnotec.main.view.location;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.amap.api.services.core.AMapException;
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
import com.selnotec.main.activity.location.ShareLocationActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PoiQueryUtils;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.serialization.location.SelectLocationItemBase;
import com.selnotec.main.viewData.PoiSearchResult;
import com.selnotec.main.adapter.location.ShareLocationAdapter;

import java.util.List;

/**
 * 发送位置主界面
 */
class ShareLocationMainView implements AMap.CancelableCallback, LocationSource {
  private View rootView = null;
  private MapView mapView = null;
  private AMap aMap = null;
  private ShareLocationActivity activity = null;
  private ListView listView = null;
  private RelativeLayout detailLayout = null;
  private TextView detailText = null;
  private RelativeLayout loadingLayout = null;
  private Marker locationMarker = null;
  private Marker pinMarker = null;
  private OnLocationChangedListener locationChangedListener = null;
  private AMapLocationClient locationClient = null;
  private ShareLocationAdapter adapter = null;
  private PoiSearch.Query query = null;
  private RegeocodeAddress regeocodeAddress = null;
  private SelectLocationItemBase selectionHandler = null;
  /**
   * True until the first successful fix, so only that fix pops up the marker's info window.
   */
  private boolean isFirstLocation = true;
  /**
   * Set by moveCameraTo so that the finish event caused by a programmatic move is consumed once,
   * instead of starting a new search that would reset the selection.
   */
  private boolean skipCameraChange = false;
  /**
   * Stays false until a fix arrives; until then camera changes only move the pin and never search.
   */
  private boolean locationFixed = false;
  /**
   * Gestures start disabled and are switched on at the first camera finish after the fix, so the
   * user cannot pan before a position exists.
   */
  private boolean gesturesEnabled = false;
  private PoiSearchResult locationData = null;
  /**
   * Last settled camera target, used to drop repeated finish events for an unchanged center.
   */
  private LatLng lastTarget = null;

  /**
   * 构造发送位置主界面
   *
   * @param handler
   *          可选位置处理器
   * @param data
   *          可选位置数据
   */
  public ShareLocationMainView(SelectLocationItemBase handler, PoiSearchResult data) {
    selectionHandler = handler;
    locationData = data;
    // The adapter is built over the same data object, so notifyDataSetChanged shows the results
    // and index changed here.
    adapter = new ShareLocationAdapter(locationData);
  }

  /**
   * 关联到界面
   *
   * @param activity
   *          界面
   */
  public void attach(BaseActivity activity) {
    // The cast throws ClassCastException for any other BaseActivity subclass.
    this.activity = (ShareLocationActivity) activity;
    adapter.setActivity(this.activity);
  }

  /**
   * 创建图象
   *
   * @param inflater
   *          inflater
   * @param of
   *          信息
   * @return 界面
   */
  public View createView(LayoutInflater inflater, Bundle of) {
    rootView = View.inflate(activity, R.layout.act_share_location_main, null);

    View headView = inflater.inflate(R.layout.location_header_for_pre_select, null);
    listView = (ListView) rootView.findViewById(R.id.lv_location_selection);
    detailLayout = (RelativeLayout) headView.findViewById(R.id.rl_location_detail);
    detailText = (TextView) headView.findViewById(R.id.tv_location_detail);
    loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);

    // The header sits at list position 0, which is why item clicks and refreshList treat position
    // n as result n-1 and position 0 as the map-center address.
    listView.addHeaderView(headView);
    listView.setAdapter(adapter);
    mapView = (MapView) rootView.findViewById(R.id.map_view);
    // The MapView must receive onCreate with the saved state before initMap calls getMap.
    mapView.onCreate(of);
    setupItemClick();

    initMap();

    return rootView;
  }

  /**
   * 得到视图
   *
   * @return 视图
   */
  public View getView() {
    return rootView;
  }

  private void initMap() {
    // Guarded so that a repeated call neither fetches the map again nor registers the listeners a
    // second time.
    if (aMap == null) {
      aMap = mapView.getMap();
      setupMap();
    }
  }

  private void setupMap() {
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
    myLocationStyle.strokeColor(Color.BLACK);
    myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
    myLocationStyle.strokeWidth(1.0f);
    aMap.setMyLocationStyle(myLocationStyle);
    // Registering this object as location source makes the map call activate once my-location is
    // enabled below, which starts the location client.
    aMap.setLocationSource(this);

    aMap.getUiSettings().setMyLocationButtonEnabled(true);
    aMap.setMyLocationEnabled(true);

    CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
    aMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
    aMap.animateCamera(zoom, 1000, this);
    aMap.moveCamera(zoom);

    selectionHandler.getAddressData();

    aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
      @Override
      public void onCameraChangeFinish(CameraPosition cp) {
        // Exact equality with the last target filters duplicate finish events for the same center;
        // without it each duplicate would restart both searches.
        if ((lastTarget != null) && (cp.target.latitude == lastTarget.latitude)
            && (cp.target.longitude == lastTarget.longitude)) {
          return;
        }

        lastTarget = cp.target;
        // A programmatic move from moveCameraTo only clears the flag here and keeps the current
        // list selection.
        if (skipCameraChange) {
          skipCameraChange = false;
        } else if (locationFixed) {
          if (!gesturesEnabled) {
            gesturesEnabled = true;
            aMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
          }
          // The new center becomes the search point and the index goes back to 0, so the header
          // shows the waiting text and menu item 1 stays disabled until the reverse geocode
          // answers.
          locationData.setLocation(new LatLonPoint(cp.target.latitude, cp.target.longitude));
          activity.getMenuHelper().setItemEnabled(1, false);
          detailLayout.setVisibility(View.VISIBLE);
          detailText.setText(activity.getStringRes(R.string.wait_for_location));
          locationData.setPageIndex(0);

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }

          searchPois();
        }
      }

      @Override
      public void onCameraChange(CameraPosition cameraPosition) {
        // The pin follows every intermediate camera step, so it stays at the visible center while
        // the map moves.
        showPinMarker(cameraPosition.target);
      }
    });
  }

  private void setupItemClick() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and positions past the result count lie outside the results,
        // so both are ignored; position 3, for example, selects result 2.
        if ((position < 1) || (position > locationData.getResultCount())) {
          return;
        }

        locationData.setSelectedIndex(position);
        detailLayout.setVisibility(View.GONE);
        activity.getMenuHelper().setItemEnabled(1, true);
        adapter.notifyDataSetChanged();
        // moveCameraTo sets skipCameraChange, so centering on the tapped result does not start a
        // new search that would discard the choice.
        moveCameraTo(locationData.getResult(position - 1).getLatLonPoint());
      }
    });
  }

  /**
   * 完成选择，提交所选位置
   */
  public void done() {
    // Index 0 sends the reverse-geocoded map center, and any other index n sends result n-1; index
    // 4, for example, sends result 3.
    int select = locationData.getPageIndex();
    AddressData addressData;
    if (select == 0) {
      addressData = buildRegeocodeAddressData();
    } else {
      addressData = toAddressData(locationData.getResult(select - 1));
    }

    // Null means either no reverse geocode has been stored yet or getResult returned no item.
    if (addressData == null) {
      activity.showMessage(activity.getString(R.string.not_have_location_data));
      return;
    }

    if (selectionHandler != null) {
      selectionHandler.clickDone(activity, addressData);
    }
  }

  /**
   * 刷新列表并移动到选中的位置
   */
  public void showSelectedLocation() {
    // Scrolls the list to the current index and centers the map on that result when one exists;
    // the camera move does not re-search, because moveCameraTo sets skipCameraChange.
    refreshList();
    PoiItem item = locationData.getResult(locationData.getPageIndex() - 1);
    if (item != null) {
      moveCameraTo(item.getLatLonPoint());
    }
  }

  /**
   * 恢复地图
   */
  public void onResume() {
    mapView.onResume();
  }

  /**
   * 暂停地图并停止定位
   */
  public void onPause() {
    mapView.onPause();
    // deactivate stops and destroys the location client, so no location updates run while paused.
    deactivate();
  }

  /**
   * 释放资源
   */
  public void destroy() {
    // Markers are removed before the map is destroyed, and exceptions here are swallowed so the
    // rest of the teardown still runs.
    try {
      if (pinMarker != null) {
        pinMarker.remove();
        pinMarker.destroy();
        pinMarker = null;
      }
      if (locationMarker != null) {
        locationMarker.remove();
        locationMarker.destroy();
        locationMarker = null;
      }
    } catch (Exception e) {
      // 忽略
    }

    if (aMap != null) {
      // Dropping the listener keeps camera events from reaching the fields nulled below.
      aMap.setOnCameraChangeListener(null);
      aMap = null;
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

    rootView = null;
    if (listView != null) {
      listView.setAdapter(null);
      listView = null;
    }

    detailLayout = null;
    query = null;
    locationChangedListener = null;
    // With activity null, pending POI and reverse-geocode callbacks return early instead of
    // updating views that are gone.
    activity = null;
    adapter = null;
  }

  /**
   * 保存状态
   *
   * @param outState
   *          保存状态
   */
  public void saveState(Bundle outState) {
    mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onFinish() {
  }

  @Override
  public void activate(OnLocationChangedListener onlocationchangedlistener) {
    // The map calls this when my-location is enabled. The client is created only while the field
    // is null, and deactivate sets it back to null, so a later activate builds a fresh client.
    locationChangedListener = onlocationchangedlistener;
    if (locationClient == null) {
      // initLoc
      locationClient = new AMapLocationClient(activity.getApplicationContext());
      locationClient.setLocationListener(new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
          if ((locationChangedListener != null) && (aMapLocation != null)) {
            // Error code 0 is success. The first good fix records the city as the data's keyword,
            // makes the point the search center, resets the index to 0, places the marker and then
            // deactivates, so only one fix is used.
            if (aMapLocation.getErrorCode() == 0) {
              // 可在其中解析amapLocation获取相应内容。
              locationData.setKeyword(aMapLocation.getCity());
              AppLogger.logFatal("shareLocation~", "ShareLocationMainView(onLocationChanged) : "
                  + aMapLocation.getCity());

              locationData.setLocation(
                  new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
              activity.getMenuHelper().setItemEnabled(1, false);
              detailLayout.setVisibility(View.VISIBLE);
              detailText.setText(activity.getStringRes(R.string.wait_for_location));
              locationData.setPageIndex(0);

              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }

              // Set before showLocationMarker so that the camera move made there counts as a
              // settle after the fix and starts the first search.
              locationFixed = true;
              showLocationMarker();
              deactivate();
            } else {
              // 定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
              String errorMsg = activity.getString(R.string.location_fail)
                  + aMapLocation.getErrorCode()
                  + ": "
                  + aMapLocation.getErrorInfo();
              AppLogger.logFatal("shareLocation~",
                  "ShareLocationMainView(onLocationChanged) : location failed:" + errorMsg);
            }
          }
        }
      });
      AMapLocationClientOption clientOption = new AMapLocationClientOption();
      clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      locationClient.setLocationOption(clientOption);
      locationClient.startLocation();
    }
  }

  private void searchPois() {
    // The query object is built once and reused; each search only resets paging to the first page
    // of 20 items and sets a new bound.
    if (query == null) {
      query = PoiQueryUtils.buildPoiQuery("");
    }

    query.setPageSize(20);// 设置每页最多返回多少条poiitem
    query.setPageNum(0);// 设置查第一页

    PoiSearch poiSearch = new PoiSearch(activity.getApplicationContext(), query);
    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
      @Override
      public void onPoiSearched(PoiResult result, int rCode) {
        // The view may have been destroyed while the search was running.
        if (activity == null) {
          return;
        }
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
          if ((result != null) && (result.getQuery() != null)) {// 搜索poi的结果
            List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
            if ((poiItems != null) && (poiItems.size() > 0)) {
              AppLogger.logFatal("shareLocation~", "ShareLocationMainView(onPoiSearched) : update result: "
                  + locationData.getLocation().getLatitude()
                  + ","
                  + locationData.getLocation().getLongitude());
              // Non-empty results replace the list, and refreshList scrolls to the current index.
              locationData.setResults(poiItems);
              refreshList();

              return;
            }
          }
        }

        // A failed search, an empty page or a missing query all fall back to index 0, so the
        // header address becomes the selection.
        locationData.setPageIndex(0);
        refreshList();
      }

      @Override
      public void onPoiItemSearched(PoiItem result, int rCode) {
      }
    });
    AppLogger.logFatal("shareLocation~", "ShareLocationMainView(search) : latlonPoint: "
        + locationData.getLocation().getLatitude()
        + " , "
        + locationData.getLocation().getLongitude());
    // Results are limited to 500 metres around the current search point, and the last argument
    // asks for them sorted by distance.
    poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(), 500, true));
    poiSearch.searchPOIAsyn();

    // Reverse geocoding runs only while index 0 is current; otherwise the header is hidden,
    // because a list item is the selection.
    if (locationData.getPageIndex() == 0) {
      AppLogger.logFatal("shareLocation~", "ShareLocationMainView(search) : select is 0");
      GeocodeSearch geocoderSearch = new GeocodeSearch(activity.getApplicationContext());
      geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
          if (activity == null) {
            return;
          }
          // Checked again because the user may have picked a list item while the request was in
          // flight.
          if (locationData.getPageIndex() == 0) {
            detailLayout.setVisibility(View.VISIBLE);
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
              if (result != null) {
                regeocodeAddress = result.getRegeocodeAddress();
                if (regeocodeAddress != null) {
                  activity.getMenuHelper().setItemEnabled(1, true);

                  // With a province, the text joins district, street and number, then the first
                  // nearby POI followed by the nearby suffix; without a province only the generic
                  // location label is shown.
                  if (!TextUtils.isEmpty(regeocodeAddress.getProvince())) {
                    String address = regeocodeAddress.getDistrict();
                    StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                    if (streetNumber != null) {
                      address += streetNumber.getStreet() + streetNumber.getNumber();
                    }

                    List<PoiItem> pois = regeocodeAddress.getPois();
                    if ((pois != null) && (pois.size() > 0)) {
                      PoiItem item = pois.get(0);
                      if (item != null) {
                        address += item.toString() + activity.getString(R.string.nearby);
                      }
                    }

                    detailText.setText(address);
                  } else {
                    detailText.setText(activity.getString(R.string.location));
                  }

                  // Returning here keeps menu item 1 enabled, while every failure path falls
                  // through to disable it.
                  return;
                } else {
                  detailText.setText(activity.getString(R.string.not_searched_data));
                }
              } else {
                detailText.setText(activity.getString(R.string.not_searched_data));
              }
            } else {
              detailText.setText(activity.getString(R.string.not_searched_data));
              // Codes 27 and 32 get their own messages; any other code is shown through the
              // formatted unknown-error string.
              if (rCode == 27) {
                activity.showMessage(activity.getString(R.string.net_error_please_check));
              } else if (rCode == 32) {
                activity.showMessage(activity.getString(R.string.invalid_verfication));
              } else {
                activity.showFormattedMessage(R.string.unknown_mistake_code, rCode);
              }
            }

            activity.getMenuHelper().setItemEnabled(1, false);
          }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
        }
      });

      LatLonPoint latLonPoint = locationData.getLocation();
      // Asks for the address within 200 metres of the point, in AMap coordinates.
      RegeocodeQuery regLatLonPoint = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
      geocoderSearch.getFromLocationAsyn(regLatLonPoint);
    } else {
      detailLayout.setVisibility(View.GONE);
    }
  }

  @SuppressLint("NewApi")
  private void refreshList() {
    adapter.notifyDataSetChanged();

    int select = locationData.getPageIndex();
    // The header is visible only at index 0.
    detailLayout.setVisibility(select > 0 ? View.GONE : View.VISIBLE);

    AppLogger.logFatal("shareLocation~", "ShareLocationMainView(searchLocationResult) : select:"
        + select
        + " , "
        + locationData.getResultCount());
    // Indices 0 and 1 both scroll to the top, so the header stays in view; index 5 scrolls list
    // position 5, which holds result 4, to the top.
    select = (select < 2) ? 0 : select;
    listView.smoothScrollToPositionFromTop(select, 0);
  }

  private void moveCameraTo(LatLonPoint latLonPoint) {
    skipCameraChange = true;
    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
        latLonPoint.getLatitude(), latLonPoint.getLongitude())));
  }

  private void showLocationMarker() {
    LatLng latLng = new LatLng(locationData.getLocation().getLatitude(),
        locationData.getLocation().getLongitude());
    // Created on the first fix and only repositioned afterwards.
    if (locationMarker == null) {
      locationMarker = aMap.addMarker(new MarkerOptions()
          .position(latLng)
          .title(activity.getStringRes(R.string.current_position))
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
          .draggable(true));
    } else {
      locationMarker.setPosition(latLng);
    }
    // Z-index 1 keeps this marker under the pin, which uses 2.
    locationMarker.setZIndex(1.0f);
    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

    // The loading overlay is hidden once a position exists.
    loadingLayout.setVisibility(View.GONE);
    if (isFirstLocation) {
      isFirstLocation = false;
      locationMarker.showInfoWindow();
      // The info window shown on the first fix is hidden after 3000 ms; the runnable checks the
      // field because destroy may have cleared it by then.
      activity.postDelayedOnView(new Runnable() {
        @Override
        public void run() {
          if (locationMarker != null) {
            locationMarker.hideInfoWindow();
          }
        }
      }, 3000);
    }
  }

  private void showPinMarker(LatLng latLng) {
    if (pinMarker == null) {
      pinMarker = aMap.addMarker(new MarkerOptions().position(latLng)
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
    } else {
      pinMarker.setPosition(latLng);
    }

    pinMarker.setZIndex(2.0f);
  }

  @Override
  public void deactivate() {
    // Reached from onPause, from the map, and from the success path of the location listener.
    locationChangedListener = null;
    if (locationClient != null) {
      locationClient.stopLocation();
      locationClient.onDestroy();
    }
    locationClient = null;
  }

  private AddressData toAddressData(PoiItem item) {
    if (item == null) {
      return null;
    }

    AddressData addressData = new AddressData();
    LatLonPoint latLonPoint = item.getLatLonPoint();
    addressData.setLongitude(latLonPoint.getLongitude());
    addressData.setLatitude(latLonPoint.getLatitude());
    AppLogger.logFatal("shareLocation~",
        "ShareLocationMainView(packLocationItem) : sendLocation, longitude:"
            + latLonPoint.getLongitude()
            + ",latitude:"
            + latLonPoint.getLatitude());

    String province = item.getProvinceName();
    // Without a province, only the coordinates and the generic location label are sent.
    if (TextUtils.isEmpty(province)) {
      addressData.setPlaceName(activity.getString(R.string.location));
      return addressData;
    }

    addressData.setProvince(province);
    addressData.setCity(item.getCityName());
    addressData.setDistrict(item.getAdName());
    addressData.setStreet(item.getSnippet());
    addressData.setPlaceName(item.toString());

    return addressData;
  }

  private AddressData buildRegeocodeAddressData() {
    LatLonPoint latLonPoint = locationData.getLocation();
    // regeocodeAddress stays null until a reverse geocode succeeds with an address.
    if ((latLonPoint == null) || (regeocodeAddress == null)) {
      return null;
    }

    AddressData addressData = new AddressData();
    addressData.setLatitude(latLonPoint.getLatitude());
    addressData.setLongitude(latLonPoint.getLongitude());
    String province = regeocodeAddress.getProvince();
    if (TextUtils.isEmpty(province)) {
      addressData.setPlaceName(activity.getString(R.string.location));
      return addressData;
    }

    // Street and place stay empty strings when the geocode has no street number or no nearby POI.
    String street = "";
    String place = "";
    StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
    if (streetNumber != null) {
      street = streetNumber.getStreet() + streetNumber.getNumber();
    }

    List<PoiItem> pois = regeocodeAddress.getPois();
    if ((pois != null) && (pois.size() > 0)) {
      PoiItem item = pois.get(0);
      if (item != null) {
        place = item.toString() + activity.getString(R.string.nearby);
      }
    }

    addressData.setProvince(province);
    addressData.setCity(regeocodeAddress.getCity());
    addressData.setDistrict(regeocodeAddress.getDistrict());
    addressData.setStreet(street);
    addressData.setPlaceName(place);
    return addressData;
  }
}
