/*
 * Static Wi-Fi helpers that read the wlan0 hardware address, read the connected SSID, open the
 * Wi-Fi settings screen, and list scan results with one entry per SSID and security pair.
 */
package com.selnotec.main.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiInfoHelper {

    /**
     * 获取wlanMac地址
     */
    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any case, is used. If there is none, the loop
                // ends and the fallback below is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // If wlan0 exists but has no readable address, the result is an empty string,
                    // which differs from the fallback.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. The trailing colon
                    // is removed below, so six bytes give 17 characters.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fallback when wlan0 is absent or listing the interfaces throws.
        return "02:00:00:00:00:00";
    }

    /**
     * 获取ssid
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returned as WifiInfo gives it, which wraps UTF-8 SSIDs in double quotes.
        return wifiInfo.getSSID();
    }

    /**
    * 打开系统WiFi设置窗口
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in must be an activity.
        context.startActivity(intent);
    }

    /**
     * 获取扫描的WIFI列表(唯一)
     */
    public static ArrayList<ScanResult> getScanResultsUnique(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        ArrayList<ScanResult> uniqueList = new ArrayList<>();

        if(scanResultList != null && scanResultList.size() > 0)
        {
            Map<String, Integer> SSIDs = new HashMap<>();
            for(int i=0; i < scanResultList.size(); i++)
            {
                ScanResult item = scanResultList.get(i);
                // Scan results with an empty SSID, such as hidden networks, are skipped.
                if(item.SSID.isEmpty())
                    continue;

                // The key joins SSID and capabilities, so one name with two security setups is
                // kept twice. The first result for each key wins, and the stored index is never
                // read.
                String tempBSSID = item.SSID +" "+item.capabilities;
                if(!SSIDs.containsKey(tempBSSID)){
                    SSIDs.put(tempBSSID, i);
                    uniqueList.add(item);
                }
            }
        }

        return uniqueList;
    }
}
