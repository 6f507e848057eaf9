/*
 * Shows one saved location on a 2D AMap map with its place name and address, a navigation button,
 * and the user's own position. setLocationItem must be called before onCreateView, because filling
 * the text, wiring the button and initMap all read the item's AddressData. initMap sets up the
 * map, registers this view as its location source and geocode listener, and starts a reverse
 * geocode of the saved point. onRegeocodeSearched then centres the camera and pin on the saved
 * point and fills any empty text field. Separately, the map calls activate, which starts a
 * location client; the first good fix places a current-position marker and stops locating.
 */
package com.selnotec.main.view.location;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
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
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.location.DetailLocationActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.MapLauncher;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.serialization.location.DetailLocationItemBase;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.menu.AddressMenu;

public class DetailLocationView extends BaseView implements AMap.CancelableCallback, LocationSource, 
			GeocodeSearch.OnGeocodeSearchListener
{
	/**
	 * The activity cast to its own type so its own methods are reachable; set before
	 * super.attachActivity runs.
	 */
	private DetailLocationActivity activity98 = null;
	private DetailLocationItemBase locationItem;
	
	private MapView mapView = null;
	private TextView detailTv = null;
	private TextView addressTv = null;
	private ImageView goToHereBtn = null;
	private RelativeLayout mapLoadingLayout = null;
	
	private AMap aMap;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private GeocodeSearch geocodeSearch;
	private ProgressDialog progressDialog = null;
    /**
     * centerMarker pins the saved address at z-index 2 and currentMarker shows the user's fix at
     * z-index 1, so the pin draws on top where they overlap.
     */
    private Marker currentMarker, centerMarker;

    /**
     * Set by the first updateLocationMarker call; only later calls hide the loading layout and
     * move the camera.
     */
    private boolean locationReady = false;
	
    {
        // Instance initializer, so the layout is set before create calls attachActivity.
        setLayoutRes(R.layout.detail_location);
    }
    
    public static DetailLocationView create(BaseActivity activity)
    {
        DetailLocationView v = new DetailLocationView();
        v.attachActivity(activity);
        return v;
    }
	
    @Override
    public void attachActivity(BaseActivity activity)
	{
		activity98 = (DetailLocationActivity) activity;
		super.attachActivity(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
	
		mapView = (MapView) rootView.findViewById(R.id.map_view);
		detailTv = (TextView) rootView.findViewById(R.id.tv_detail);
		addressTv = (TextView) rootView.findViewById(R.id.tv_address);
		goToHereBtn = (ImageView) rootView.findViewById(R.id.rl_go_to_here);
		mapLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);
		// MapView needs onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		
		fillAddressText();
		setupNavigationButton();
		initMap();
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			activity98.onBackClicked();
			break;

		case R.id.item_first: {
			locationItem.clickTransLocation(activity98);
		}break;
		}
		return true;
	}
	
	public DetailLocationItemBase getLocationItem() {
		return locationItem;
	}

	public void setLocationItem(DetailLocationItemBase locationItem) {
		this.locationItem = locationItem;
	}

	private void fillAddressText()
	{
		AddressData addressData = locationItem.getAddressData();
		detailTv.setText(addressData.getPlaceName());
		addressTv.setText(addressData.getAddress());
	}
	
	private void setupNavigationButton()
	{
		goToHereBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressData addressData = locationItem.getAddressData();
                // Checks two map apps by package name: if either is installed, a menu offers the
                // installed ones; if neither is, a web map opens at the saved latitude, longitude
                // and address.
                boolean bBaiduMap = MapLauncher.isAppInstalled(activity98, "com.baidu.BaiduMap");
                boolean bGDMap = MapLauncher.isAppInstalled(activity98, "com.autonavi.minimap");
                
                if(bBaiduMap || bGDMap) {
                    popupMenu = AddressMenu.create(activity98, addressData, bBaiduMap, bGDMap);
                }
                else {
                    MapLauncher.openGaodeWebMap(activity98, addressData.getLatitude(), addressData.getLongitude(), addressData.getAddress());
                }
			}
		});
	}
	
	private void initMap()
	{
		AddressData addressData = locationItem.getAddressData();
		
		// Guarded so the style and centre marker are set up once even if initMap runs again; the
		// geocoder and progress dialog are created on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.my_location));
			myLocationStyle.strokeColor(Color.BLACK);
			// Alpha 100 of 255 makes the accuracy circle about 40% opaque.
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
			myLocationStyle.strokeWidth(1.0f);
			
			aMap.setMyLocationStyle(myLocationStyle);
			// With this view as location source and my-location enabled, the map drives activate
			// and deactivate.
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);
			aMap.getUiSettings().setAllGesturesEnabled(true);
			centerMarker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
			centerMarker.setZIndex(2f);
		}
		
		geocodeSearch = new GeocodeSearch(activity98);
		geocodeSearch.setOnGeocodeSearchListener(this);
		
		progressDialog = new ProgressDialog(activity98);
		
		AppLogger.logFatal("shareLocation~", "DetailLocationView(initAmap) : detail Location: "
		
				+ addressData.getLongitude() + " , " + addressData.getLatitude());
		// LatLonPoint takes latitude first, the same order LatLng uses later.
		searchAddress(new LatLonPoint(addressData.getLatitude(), addressData.getLongitude()));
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
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client is stopped before the map is destroyed.
		deactivate();
		mapView.onDestroy();
	}
	
	@Override
	public void onReleaseView() {
		super.onReleaseView();
		deactivate();
		mapView.onDestroy();
	}
	
	private void showProgressDialog()
	{
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the user can close the spinner with Back while the geocode is still
		// pending.
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity98.getStringRes(R.string.getting_location));
		progressDialog.show();
	}

	private void dismissProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private void searchAddress(LatLonPoint point)
	{
		showProgressDialog();
		// The search is asynchronous; its result arrives in onRegeocodeSearched on this view,
		// which was set as listener in initMap.
		RegeocodeQuery query = new RegeocodeQuery(point, 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode)
	{}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result,
			int rCode)
	{
		// Dismissed first so the spinner closes whatever result code comes back.
		dismissProgressDialog();
		
        // Only code 1000 updates the map; codes 27 and 32 get their own messages and any other
        // code is shown inside the unknown-error message.
        if(rCode == 1000) {
        	// A missing result, address or formatted address shows the no-data message and returns
        	// early, so the loading layout stays visible.
        	if(result == null || result.getRegeocodeAddress() == null
        			|| result.getRegeocodeAddress().getFormatAddress() == null) {
        		activity98.showMessageRes(R.string.not_searched_data);
				return;
        	}
        	
        	mapLoadingLayout.setVisibility(View.GONE);
        	
            AddressData addressData = locationItem.getAddressData();
			LatLng p = new LatLng(addressData.getLatitude(), addressData.getLongitude());
			// The camera and pin use the saved coordinates, not the geocoder's, at zoom level 15.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
			centerMarker.setPosition(p);
			
			RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
			
			// Geocoded text only fills fields left empty by fillAddressText: for an empty place
			// name it becomes district, street and number joined with no separator, and an empty
			// address becomes province plus city.
			if(TextUtils.isEmpty(detailTv.getText())) {
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				String s = regeocodeAddress.getDistrict() + streetNumber.getStreet()
						+ streetNumber.getNumber();
				detailTv.setText(s);
			}
				
			if(TextUtils.isEmpty(addressTv.getText())) {
				String s = regeocodeAddress.getProvince() + regeocodeAddress.getCity();
				addressTv.setText(s);
			}
		} 
		else if (rCode == 27) {
			activity98.showMessageRes(R.string.net_error_please_check);
		}
		else if (rCode == 32) {
			activity98.showMessageRes(R.string.invalid_verfication);
		}
		else {
			activity98.showFormattedMessage(R.string.unknown_mistake_code, rCode);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on each activation, but a client is built only when none
		// exists, so a repeated activate reuses the running client.
		locationChangedListener = listener;
	
		if (locationClient == null) {
			locationClient = new AMapLocationClient(activity98.getApplicationContext());
			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation aMapLocation) {
					// Drops fixes that arrive after deactivate has cleared the listener.
					if (locationChangedListener != null && aMapLocation != null) {
						if (aMapLocation.getErrorCode() == 0) {
							locationChangedListener.onLocationChanged(aMapLocation);
							updateLocationMarker(aMapLocation.getLatitude(), aMapLocation.getLongitude());
							// One good fix is enough: deactivate stops and destroys the client, so
							// later movement is not tracked.
							deactivate();
						} else {

							// A failed fix is only logged, not shown; the client keeps running and
							// can still deliver a good fix later.
							String s = activity98
									.getString(R.string.location_fail)
									+ aMapLocation.getErrorCode()
									+ ": "
									+ aMapLocation.getErrorInfo();
							AppLogger.logError("DetailLocationView, location failed:" + s);
						}
					}
				}
			});
			AMapLocationClientOption locationOption = new AMapLocationClientOption();
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
	
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		
		// Clearing the field lets the next activate build a fresh client.
		locationClient = null;
	}

	@Override
	public void onCancel() {}

	@Override
	public void onFinish() {}
	
	private void updateLocationMarker(double lat, double lon)
	{
		LatLng curPos = new LatLng(lat, lon);
		
		// Created on the first fix and moved on later ones.
		if (currentMarker == null) {
			currentMarker = aMap.addMarker(new MarkerOptions().position(curPos)
					.title(activity98.getStringRes(R.string.current_position))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
					.draggable(true));
		}
		else {
			currentMarker.setPosition(curPos);
		}
		
		currentMarker.setZIndex(1);
		
		// The first call only sets the flag; from the second call on, the loading layout is hidden
		// and the camera pans to the fix without changing zoom.
		if(locationReady) {
			mapLoadingLayout.setVisibility(View.GONE);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(curPos));
		}
		else {
			locationReady = true;
		}
	}
}
