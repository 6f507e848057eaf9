/*
 * Builds a Wi-Fi picker for an attendance rule: a RecyclerView over one shared item list. The list
 * starts with a placeholder, then may gain a section for the connected Wi-Fi, a section for nearby
 * scan results and a section for networks added by hand, each made of a name header followed by
 * child entries. The adapter is told to redraw after each change. The item_first action appends
 * every checked child whose MAC is not yet saved to the rule's Wi-Fi map, then goes back. On API
 * 23+ the nearby scan needs coarse location, so it may run only in the permission callback.
 */
package com.selnotec.main.view.attendance;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceCreateWifiActivity;
import com.selnotec.main.adapter.attendance.AttendanceWifiAdapter;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.attendance.AttendanceWifiData;
import com.selnotec.main.utils.WifiInfoHelper;
import com.selnotec.main.view.BaseView;

import java.util.ArrayList;
import java.util.TreeMap;

public class AttendanceCreateWifiView extends BaseView implements View.OnClickListener {
  private AttendanceCreateWifiActivity createWifiActivity;
  private AttendanceWifiAdapter wifiAdapter;
  private RecyclerView recyclerView;
  private int requestType;
  /**
   * Index where the next hand-added entry is inserted. It starts at 1 so entries land just after
   * the placeholder. loadCurrentWifi moves it past the current Wi-Fi section, so added entries sit
   * between that section and the nearby list.
   */
  private int itemCount = 1;
  /**
   * Makes sure the "new Wi-Fi" header is inserted once, just before the first hand-added entry.
   */
  private boolean headerAdded = false;
  private ArrayList<AttendanceWifiData.AttendanceWifiItem> wifiItems =
      new ArrayList<>();

  public AttendanceCreateWifiView() {
    setLayoutRes(R.layout.act_attendance_create_wifi);
  }

  public static AttendanceCreateWifiView create(BaseActivity acy) {
    AttendanceCreateWifiView view = new AttendanceCreateWifiView();
    view.attachActivity(acy);
    return view;
  }

  @Override
  public void attachActivity(BaseActivity baseActivity) {
    super.attachActivity(baseActivity);
    this.createWifiActivity = (AttendanceCreateWifiActivity) baseActivity;
    requestType = createWifiActivity.getIntent().getIntExtra("1/", 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_wifi);
    rootView.findViewById(R.id.tv_add_new_wifi).setOnClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.createWifiActivity));
    // The placeholder takes index 0, which is why itemCount starts at 1.
    wifiItems.add(new AttendanceWifiData.AttendanceWifiPlaceholder());
    wifiAdapter = new AttendanceWifiAdapter(createWifiActivity, wifiItems);
    recyclerView.setAdapter(wifiAdapter);
    // Runs after the adapter is set, because loadCurrentWifi calls
    // wifiAdapter.notifyDataSetChanged.
    loadCurrentWifi();
    return rootView;
  }


  /**
   * Inserts at itemCount instead of appending, so hand-added entries stay ahead of the nearby
   * section. Example: placeholder, current header and current child give itemCount 3, with the
   * nearby header at 3. The first call puts the header at 3 and the entry at 4, and itemCount ends
   * at 5, pushing the nearby list down.
   */
  public void addWifiItem(String wifiName, String macAddress) {
    if (!headerAdded) {
      AttendanceWifiData.AttendanceWifiName wifiHeader =
          new AttendanceWifiData.AttendanceWifiName("新增WiFi");
      wifiItems.add(itemCount, wifiHeader);
      headerAdded = true;
      ++itemCount;
    }
    AttendanceWifiData.AttendanceWifiChildData wifiData =
        new AttendanceWifiData.AttendanceWifiChildData(wifiName, macAddress);
    wifiItems.add(itemCount, wifiData);
    wifiAdapter.notifyDataSetChanged();
    ++itemCount;
  }

  public void loadCurrentWifi() {
    // Current Wi-Fi details are read only when detectNetworkType returns 0; any other value goes
    // straight to the nearby scan.
    if (NetWorkStateMgr.detectNetworkType(createWifiActivity) == 0) {
      String wifiName = WifiInfoHelper.getWifiSsid(createWifiActivity);
      String macAddress = WifiInfoHelper.getWlanMacAddress();
      // An empty SSID or MAC skips the current Wi-Fi section, but nearby Wi-Fi is still listed.
      if(TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(macAddress)) {
        checkPermissionAndScan();
        return;
      }
      AttendanceWifiData.AttendanceWifiChildData wifiData =
          new AttendanceWifiData.AttendanceWifiChildData(wifiName, macAddress);
      AttendanceWifiData.AttendanceWifiName wifiHeader = new
          AttendanceWifiData.AttendanceWifiName("已获取当前WiFi");
      wifiItems.add(wifiHeader);
      wifiItems.add(wifiData);
      wifiAdapter.notifyDataSetChanged();
      // Points past the current Wi-Fi section. With the placeholder this is 3.
      itemCount = wifiItems.size();
    }
    checkPermissionAndScan();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        createWifiActivity.onBackClicked();
        break;
      case R.id.item_first:
        TreeMap<Integer, AttendanceWifiData.AttendanceWifiChildData> wifiMap =
            createWifiActivity.getMainApp().getAttendanceMgr().getRuleData().getWifiDataMap();
        // New entries take keys continuing from the map's size, so with 2 saved entries the first
        // new one is stored under key 2.
        int count = wifiMap.size();
        AttendanceWifiData.AttendanceWifiItem wifiBase;
        for (int i = 0; i < wifiItems.size(); ++i) {
          wifiBase = wifiItems.get(i);
          if(wifiBase instanceof AttendanceWifiData.AttendanceWifiChildData) {
            AttendanceWifiData.AttendanceWifiChildData wifiData =
                (AttendanceWifiData.AttendanceWifiChildData)wifiBase;
            // containsMac reads the same map that is being filled, so a MAC that appears checked
            // twice in the list (for example as current and nearby) is stored once.
            if(wifiData.isChecked() &&
                !containsMac(wifiData.getWifiMacAddress())) {
              wifiMap.put(count++, wifiData);
            }
          }
        }
        createWifiActivity.onBackClicked();
        break;
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_add_new_wifi) {
      ActivitySwitcher.switchToAttendanceAddWifiForResult(createWifiActivity, 0, 0);
    }
  }

  private void checkPermissionAndScan() {
    // The runtime check applies only from API 23; below that the scan runs directly.
    if(Build.VERSION.SDK_INT >= 23) {
      if(this.createWifiActivity.
          checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) {
        // Request code 0 is the value onRequestPermissionsResult matches. The return leaves the
        // scan to that callback.
        this.requestPermissions(
            new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
            0);
        return;
      }
    }
    addNearbyWifi(WifiInfoHelper.getScanResultsUnique(createWifiActivity));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Finishes the scan that checkPermissionAndScan deferred, matched by request code 0.
    if(requestCode == 0) {
      addNearbyWifi(WifiInfoHelper.getScanResultsUnique(createWifiActivity));
    }
  }

  private void addNearbyWifi(ArrayList<ScanResult> results) {
    // Null or empty results add nothing, not even the header.
    if(results == null || results.size() == 0) {
      return;
    }
    AttendanceWifiData.AttendanceWifiName wifiHeader =
        new AttendanceWifiData.AttendanceWifiName("附近的WiFi");
    wifiItems.add(wifiHeader);
    int scanResultSize = results.size();
    for(int i = 0; i < scanResultSize; ++i) {
      AttendanceWifiData.AttendanceWifiChildData wifiData;
      // The scan result's SSID becomes the name and its BSSID the MAC address.
      wifiData = new AttendanceWifiData.AttendanceWifiChildData(results.get(i).SSID,
          results.get(i).BSSID);
      wifiItems.add(wifiData);
    }
    wifiAdapter.notifyDataSetChanged();
  }

  // A missing entry in the saved map is treated as a match as well.
  private boolean containsMac(String macAddress) {
    TreeMap<Integer, AttendanceWifiData.AttendanceWifiChildData> wifiMap =
        createWifiActivity.getMainApp().getAttendanceMgr().getRuleData().getWifiDataMap();
    int count = wifiMap.size();
    AttendanceWifiData.AttendanceWifiChildData wifiData;
    // Looks up keys 0 to size-1 in order and stops at the first null or equal MAC.
    // TextUtils.equals also treats two null MACs as equal.
    for(int i = 0; i < count; ++i) {
      wifiData = wifiMap.get(i);
      if(wifiData == null) {
        return true;
      }
      if(TextUtils.equals(wifiData.getWifiMacAddress(), macAddress)) {
        return true;
      }
    }
    return false;
  }

}
