/*
 * Shows a map centred on the device location and a paged list of points of interest within 500
 * metres, from which the user picks one. Enabling the map's location layer calls activate, which
 * starts a high-accuracy location client. Each good fix requests page 0 of a POI search around the
 * last known location. The first results hide the loading overlay, place a marker, scroll the list
 * and stop location updates through deactivate. Reaching the end of the list fetches later pages
 * around the same stored centre, and tapping a row moves the marker. Confirming stores the chosen
 * POI in the shared CRM state and closes the activity.
 */
package com.selnotec.main.view.crm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.PoiAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PoiQueryUtils;
import com.selnotec.main.objects.crm.PoiSearchResult;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's location source, marker click listener and camera animation callback, so the
 * map calls back into this view.
 */
@ViewLayoutId(R.layout.act_crm_sign_location_modify)
public class CRMSignLocationModifyView extends BaseView implements AMap.CancelableCallback, AMap.OnMarkerClickListener,
                                                                   LocationSource
{
	/**
	 * Holds the POI list, the selected index and the search centre, which the list, the marker and
	 * the search all share.
	 */
	private PoiSearchResult locationHelper = null;
	/**
	 * Passed through PoiSearchResult.zoomLevelFor rather than used directly as a map zoom.
	 */
	private int zoomLevel = 50;
	private RecyclerView locationList = null;
	private RelativeLayout loadingLayout = null;
	private PoiAdapter listAdapter = null;
	private LoadMoreAdapter locationAdapter;

	/**
	 * The last requested result page. It is reset to 0 on creation and raised by one before each
	 * load-more request, so the first load-more asks for page 1.
	 */
	private int pageNum;

	//地图有关变量
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;

	public static BaseView newInstance(BaseActivity activity)
	{
		CRMSignLocationModifyView view = new CRMSignLocationModifyView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mapView = (MapView) rootView.findViewById(R.id.map_view);
		// The MapView must receive the lifecycle calls itself, starting here with the saved state;
		// onResume, onPause and onReleaseView forward the rest.
		mapView.onCreate(savedInstanceState);

		locationHelper = new PoiSearchResult();
		final List<PoiItem> poiItems = new ArrayList<>();
		// The adapter starts empty; rows arrive when the first search returns.
		listAdapter = new PoiAdapter(poiItems);
		locationAdapter = new LoadMoreAdapter(activity, listAdapter);

		locationList = (RecyclerView) rootView.findViewById(R.id.lv_location_selection);
		locationList.setLayoutManager(new NpaLinearLayoutManager(activity));
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);
		pageNum = 0;

		final TextView hintView = (TextView) rootView.findViewById(R.id.tv_modify_list_hint);
		hintView.setText("可选500米范围之内的地点");

		locationList.setAdapter(locationAdapter);

		initMap();
		setupListeners();
		return rootView;
	}

	private void setupListeners()
	{
		locationAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				getHeadLoader(++pageNum);
			}

			@Override
			public void onRetry()
			{
			}
		});

		listAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(View itemView, int position)
			{
				AppLogger.logTrace("crmSignLocation", "click position=" + position);
				locationHelper.setSelectedIndex(position);
				listAdapter.setSelectedIndex(position);

				showSelectedMarker(true);
				locationAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItemLongClick(View view, int position)
			{
			}
		});
	}

	private void initMap()
	{
		// The map is fetched and configured only once per view, even if initMap is called again.
		if(aMap == null){
			aMap = mapView.getMap();
			configureMap();
		}
	}

	private void configureMap()
	{
		//位置指示配置
		final MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_item_location));

		//配置位置指示点样式
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);

		//设置位置指示样式
		aMap.setMyLocationStyle(myLocationStyle);

		//设置定位资源
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Enabling the location layer after setLocationSource makes the map call activate.
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setAllGesturesEnabled(true);

		//设置地图位置和放大比例
		final CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(PoiSearchResult.zoomLevelFor(zoomLevel));
		// The same zoom is animated and then applied at once with moveCamera.
		aMap.animateCamera(cameraUpdate, 1000L, this);
		aMap.moveCamera(cameraUpdate);
		aMap.setOnMarkerClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
		case android.R.id.home:
			activity.closeActivity();
			break;

		case R.id.item_first: //确定
			confirmSelection();
			break;

		}
		return true;
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		marker.showInfoWindow();
		scrollToSelected();
		// Returns false, so the click is not reported as consumed.
		return false;
	}

	@Override
	public void onCancel()
	{
	}

	private void scrollToSelected()
	{ //滚动到选择的项
		locationAdapter.notifyDataSetChanged();
		int selectedIndex = locationHelper.getSelectedIndex();
		// Every index above 0 scrolls one row further: index 3 scrolls to position 4, while 0 or a
		// negative index is used as it is.
		if(selectedIndex > 0){
			selectedIndex++;
		}
		locationList.smoothScrollToPosition(selectedIndex);
	}

	private void confirmSelection()
	{
		// Nothing happens when no POI is found for the selected index, and the screen stays open.
		final PoiItem item = listAdapter.getPoi(locationHelper.getSelectedIndex());
		if(item!=null){
			activity.getMainApp().getCrmMainState().setPoi(item);
			activity.closeActivity();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
		// Location updates stop on pause and are not restarted here.
		deactivate();
	}

	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
		mapView.onDestroy();
		// References are dropped after destroy, so the released view holds no map, list or client.
		mapView = null;
		locationList = null;
		loadingLayout = null;
		if(listAdapter != null){
			listAdapter = null;
		}
		locationHelper = null;
		zoomLevel = 0;
		aMap = null;
		locationChangedListener = null;
		locationClient = null;
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener)
	{
		locationChangedListener = onLocationChangedListener;
		// A client is created only when none exists; deactivate nulls it, so a later activate
		// builds a fresh one.
		if(locationClient == null){
			locationClient = new AMapLocationClient(activity);

			final AMapLocationClientOption locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(new AMapLocationListener()
			{
				@Override
				public void onLocationChanged(AMapLocation aMapLocation)
				{
					// Fixes with a non-zero error code are ignored, and each good fix reloads page
					// 0 until finishLocating stops the client.
					if(locationChangedListener != null && aMapLocation != null && aMapLocation.getErrorCode() == 0){
						getHeadLoader(0);
					}
				}
			});

			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	private void getHeadLoader(final int page)
	{
		// While the client exists, the search centre moves to its last known location. Once the
		// client is deactivated, later pages reuse the stored centre, so all pages share one
		// origin.
		if(locationClient != null){
			final AMapLocation lastLoc = locationClient.getLastKnownLocation();
			locationHelper.setSearchCenter(new LatLonPoint(lastLoc.getLatitude(), lastLoc.getLongitude()));
		}

		final PoiSearch.Query query = PoiQueryUtils.buildPoiQuery("");
		// Each page holds up to 20 POIs.
		query.setPageSize(20);
		query.setPageNum(page);

		final PoiSearch poiSearch = new PoiSearch(activity, query);

		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener()
		{
			@Override
			public void onPoiSearched(PoiResult poiResult, int rCode)
			{
				final StringBuilder detailSb = new StringBuilder();
				// Only result code 1000 with a non-empty list changes anything; other replies and
				// empty pages leave the list and overlay as they were.
				if(rCode == 1000){
					if(poiResult != null && poiResult.getQuery() != null){
						final List<PoiItem> poiItems = poiResult.getPois();
						if(poiItems != null && poiItems.size() > 0){
							// Page 0 replaces the stored list and finishes locating; any later
							// page is appended and the list redrawn.
							if(page == 0){
								locationHelper.setPoiItems(poiItems);
								listAdapter.setPoiItems(locationHelper.getPoiItems());
								finishLocating();
							}
							else{
								locationHelper.addPoiItems(poiItems);
								locationAdapter.notifyDataSetChanged();
								listAdapter.setPoiItems(locationHelper.getPoiItems());
							}
						}
						else{
							detailSb.append("SignLocationModifyMainView query result is null");
						}
					}
					else{
						detailSb.append("signLocationModifyMainView search result code: ").append(rCode);
					}
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int i)
			{
			}
		});

		final LatLonPoint center = locationHelper.getSearchCenter();
		// Limits results to a 500-metre circle around the centre; the flag asks for results sorted
		// by distance.
		final PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(center, 500, true);
		poiSearch.setBound(searchBound); //设置查找中心位置和搜索半径
		poiSearch.searchPOIAsyn();
	}

	private void finishLocating()
	{
		// The order matters: the marker needs the new POIs, the scroll uses the selection, and
		// deactivate comes last so that no further fix starts another page 0 search.
		loadingLayout.setVisibility(View.GONE);
		showSelectedMarker(true);
		scrollToSelected();
		deactivate();
	}

	private void addCurrentLocationMarker()
	{
		// Uses the stored search centre rather than a fresh fix, so the centre must be set first.
		final LatLng latlng = new LatLng(locationHelper.getSearchCenter().getLatitude(), locationHelper.getSearchCenter()
				.getLongitude());
		aMap.addMarker(new MarkerOptions().position(latlng).title("当前位置")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_item_location)).draggable(true));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
	}

	private void clearMarkers()
	{
		// Every marker on screen is removed, and any exception during removal is swallowed so that
		// drawing the new marker still goes ahead.
		try{
			final List<Marker> markers = aMap.getMapScreenMarkers();
			if(markers != null && markers.size() > 0){
				for(Marker maker : markers){
					maker.remove();
				}
			}
		}catch(Exception e)
		{
		}
	}

	private void showSelectedMarker(boolean move)
	{
		clearMarkers();
		final PoiItem selectedPoiItem = locationHelper.getSelectedPoiItem();
		// Without a selection, the marker goes on the search centre and the camera always moves
		// there, whatever move says.
		if(selectedPoiItem == null){ //选中项为空，显示当前位置
			addCurrentLocationMarker();
			return;
		}
		final LatLng latlng = new LatLng(selectedPoiItem.getLatLonPoint().getLatitude(), selectedPoiItem.getLatLonPoint()
				.getLongitude());
		final MarkerOptions markerOption = new MarkerOptions().position(latlng).title(selectedPoiItem.toString())
				.period(0).draggable(true);

		final Marker marker = aMap.addMarker(markerOption);
		// Both callers pass true, so the info window opens and the camera recentres each time.
		if(move){
			marker.showInfoWindow();
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		}
	}

	@Override
	public void deactivate()
	{
		// Clearing the listener and the client makes the location callback and getHeadLoader skip
		// the client from now on.
		locationChangedListener = null;
		if(locationClient != null){
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}
}
