/*
 * Tracks which kind of network the device uses and reports switches between known kinds to a
 * ProgressListener. A connectivity broadcast receiver and, on API 21 and above, a NetworkCallback
 * both lead into checkNetworkType. It runs the update on the main thread, either directly or by
 * posting to a handler on the service's main looper. updateNetworkState scans every NetworkInfo
 * and prefers ethernet, then wifi, then mobile, and the caller compares the old and new type
 * codes. Static helpers classify the active network by proxy and mobile speed into a second set of
 * codes that getNetworkCode converts.
 */
package com.selnotec.main.net;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.VersionUtil;

import java.util.Locale;

public class NetWorkStateMgr extends BroadcastReceiver {
    private CoService coService = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Per-kind entries picked in the last scan; each scan of a non-empty list resets them first.
     */
    private NetworkInfo wifiInfo = null;
    private NetworkInfo mobileInfo = null;
    private NetworkInfo ethernetInfo = null;

    // -2 unknown, -1 none, 0 wifi, 1 mobile, 2 ethernet
    private int networkType = -2;
    // set once a change between two known network types was detected
    private boolean networkChanged = false;
    // network state
    private boolean networkAvailable = false;
    private String networkTypeName = "None";
    /**
     * Gets onProgress(oldType, newType) with the networkType codes when a switch between two known
     * kinds is seen.
     */
    private ProgressListener changeCallback = null;
    /**
     * Bound to the service's main looper, so handleNetworkChange runs on the main thread; the
     * message content is ignored.
     */
    private Handler handler;
    /**
     * Created only on API 21 and above; register and unregister test the same SDK condition before
     * they use it.
     */
    private LollipopNetworkCallback lollipopCallback = null;
    /**
     * Stops register from adding the receiver twice; unregister clears it so register can run
     * again.
     */
    private boolean receiverRegistered = false;

    public NetWorkStateMgr(CoService coCastService, ProgressListener changeCallback) {
        this.coService = coCastService;
        this.changeCallback = changeCallback;
        if (VersionUtil.getSdkVersion() >= 21) {
            lollipopCallback = new LollipopNetworkCallback();
        }
        try {
            // If this fails the manager stays null, and queryNetworkInfo then reports no network.
            connectivityManager = (ConnectivityManager) coCastService.getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }

        handler = new Handler(coCastService.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleNetworkChange();
            }
        };
        // Registering here also runs the first network check, which records the starting type.
        register();
    }

    public void register(){
        if(receiverRegistered){
            return;
        }

        AppLogger.logInfo("NetWorkStateMgr, register net receiver");
        // register the net broadcast receiver.
        receiverRegistered = true;
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            coService.registerReceiver(this, theFilter);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Of this callback's methods only onAvailable triggers a check.
        if (VersionUtil.getSdkVersion() >= 21) {
            lollipopCallback.register();
        }
        // init the network info after register receiver
        checkNetworkType();
    }

    public void unregister(){
        receiverRegistered = false;

        AppLogger.logInfo("NetWorkStateMgr, unregister net receiver");
        // unregister the net broadcast receiver.
        try{
            // Unregistering a receiver that is not registered throws, which is caught and logged.
            coService.unregisterReceiver(this);
        }catch(Exception e){
            AppLogger.logError("errorPoint", e.getMessage());
        }
        if (VersionUtil.getSdkVersion() >= 21) {
            lollipopCallback.unregister();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // check network type when network change.
        checkNetworkType();
    }

    /**
     * check the network type
     */
    public void checkNetworkType(){
        // If the current looper is the main looper the update runs at once; otherwise it is queued
        // on the handler, so state changes and the listener call happen on the main thread.
        Looper threadLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        AppLogger.logInfo("debugTest","NetWorkStateMgr,checkNetWorkType, " + threadLooper + " , " + mainLooper +  " , " + AppLogger.getCallerStackTrace());
        if (threadLooper == mainLooper) {
            handleNetworkChange();
        } else if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    private void handleNetworkChange() {
        // A query never yields -2, so the first check after construction only records the type;
        // e.g. -2 to 0 reports nothing, while a later change from 0 to 1 calls onProgress(0, 1).
        int oldState = updateNetworkState();
        if (oldState != -2 && networkType != -2) {
            if (oldState != networkType) {
                if (changeCallback != null) {
                    changeCallback.onProgress(oldState, networkType);
                } else {
                    AppLogger.logError("NetWorkStateMgr, NetWorkStateMgrChangeCallBack is null");
                }
                // Stays set until clearNetworkChanged, so callers can poll for a switch that
                // happened since they last cleared it.
                networkChanged = true;
                AppLogger.logError("NetWorkStateMgr, network change to " + networkTypeName);
            }
        }
    }

    /**
     * Update the network state when network changed.
     *
     * @return the old network state
     */
    public synchronized int updateNetworkState() {
        // record the old net state
        int oldState = networkType;
        // The method is synchronized, so two updates cannot interleave between reading the old
        // type and querying the new one.
        queryNetworkInfo();

        AppLogger.logInfo("NetWorkStateMgr, network type " + networkTypeName + ", "
            + "oldState=" + oldState + ", newState=" + networkType + " ,loginState: " + coService.getHandlerRegistry().getCurrentState());
        // Only -1 counts as unavailable here, because a query never leaves -2.
        networkAvailable = (networkType != -1);
        if (!networkAvailable) {
            AppLogger.logInfo("NetWorkStateMgr, network down");
        }
        return oldState;
    }

    /**
     * query the network info.
     */
    private void queryNetworkInfo(){
        // get network info.
        NetworkInfo [] allNetworkInfo = null;
        ConnectivityManager manager = connectivityManager;
        if (manager != null) {
            // getAllNetworkInfo lists every network kind the device knows, connected or not.
            allNetworkInfo = manager.getAllNetworkInfo();
        }

        if (allNetworkInfo != null) {
            // An empty list means no network; the per-kind entries from the previous scan are left
            // as they were.
            if (allNetworkInfo.length == 0) {
                networkTypeName = "None";
                networkType = -1;
                return;
            }
            wifiInfo = null;
            mobileInfo = null;
            ethernetInfo = null;

            for (int i = 0; i < allNetworkInfo.length; i++) {
                // Type 50 is grouped with TYPE_MOBILE as mobile.
                if (allNetworkInfo[i].getType() == 50
                        || allNetworkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    //Mobile connection data plan.
                    if (mobileInfo == null || !mobileInfo.isConnected()) {
                        // For mobile and wifi the first connected entry is kept, because a later
                        // entry only replaces one that is not connected; e.g. wifi entries [down,
                        // up, down] leave the connected one.
                        mobileInfo = allNetworkInfo[i];
                    }
                } else if (allNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    //Wireless Fidelity
                    if (wifiInfo == null || !wifiInfo.isConnected()) {
                        wifiInfo = allNetworkInfo[i];
                    }
                } else if (allNetworkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET) {
                    //Ethernet, usb to ethernet.
                    ethernetInfo = allNetworkInfo[i];
                }
            }

            // Priority is ethernet, then wifi, then mobile; for ethernet only the last entry in
            // the list is tested.
            if (ethernetInfo != null && ethernetInfo.isConnected()) {
                networkTypeName = "ETHERNET";
                networkType = 2;
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                networkTypeName = "WIFI";
                networkType = 0;
            } else if (mobileInfo != null && mobileInfo.isConnected()) {
                networkTypeName = "MOBILE";
                networkType = 1;
            } else {
                networkTypeName = "None";
                networkType = -1;
            }
        } else {
            networkTypeName = "None";
            networkType = -1;
        }
    }

    /**
     * True only when the telephony service reports LTE as the current mobile data type.
     */
    private static boolean isLteNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null
                && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * EVDO, the HSPA family, UMTS, eHRPD and LTE count as high speed. 1xRTT, CDMA, EDGE, GPRS,
     * iDEN, unknown and any type not listed do not.
     */
    private static boolean isHighSpeedMobile(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return false;
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    /**
     * Converts a code from detectNetworkType; e.g. LTE without a proxy is 6 there and 4 here,
     * while -1 and -2 pass through unchanged.
     */
    public static int getNetworkCode() {
        int networkCode = detectNetworkType(MainApp.getInstance());

        // wifi -> 1, proxy or plain mobile -> 2, 3G -> 3, 4G -> 4
        if (networkCode == 0) {
            networkCode = 1;
        } else if (networkCode == 5
                || networkCode == 3) {
            networkCode = 2;
        } else if (networkCode == 4) {
            networkCode = 3;
        } else if (networkCode == 6) {
            networkCode = 4;
        }

        return networkCode;
    }

    /**
     * True before the first check (-2) and whenever no network is connected (-1).
     */
    public boolean isNetworkDown() {
        return networkType == -2
                || networkType == -1;
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }

    public void clearNetworkChanged() {
        networkChanged = false;
    }

    public boolean isNetworkAvailable() {
        return this.networkAvailable;
    }

    public int getNetworkType() {
        return this.networkType;
    }


    /**
     * detect a network due to it's capability.
     *
     * @return -2 unknown, -1 none, 0 wifi, 3 mobile, 4 3G, 5 mobile proxy, 6 4G
     */
    public static int detectNetworkType(final Context context) {
        // Only the active network's type name is used; a connected network named neither WIFI nor
        // MOBILE, such as ethernet, falls through to -2.
        final NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            final String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return 0;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // A non-empty system default proxy host marks the mobile link as proxied (5)
                // before its speed is checked.
                final String host = Proxy.getDefaultHost();
                final boolean proxy = (host != null && host.length() != 0);
                if (proxy) {
                    return 5;
                } else {
                    // Without a proxy, high speed with LTE gives 6, other high speed gives 4 and
                    // the rest give 3.
                    boolean highSpeed = isHighSpeedMobile(context);
                    if (highSpeed) {
                        if (isLteNetwork(context)) {
                            return 6;
                        }else{
                            return 4;
                        }
                    }else {
                        return 3;
                    }
                }
            }
        } else {
            return -1;
        }

        return -2;
    }

    /**
     * @return a available network extra info.
     */
    public static String getNetworkExtraInfo(final Context context) {
        String extraInfo = null;

        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) (context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));

            if (connectivityManager == null) {
                return null;
            }

            // With no active network this chain throws, and the catch below turns that into a null
            // result.
            extraInfo = connectivityManager.getActiveNetworkInfo()
                    .getTypeName().toLowerCase(Locale.US);

            // For wifi the result is "wifi"; any other network returns the mobile entry's extra
            // info instead of a type name.
            if (!extraInfo.equals("wifi")) {
                extraInfo = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getExtraInfo();
            }
        } catch (Exception ex) {
            extraInfo = null;
        }

        return extraInfo;
    }

    /**
     * Get Active Network Info
     *
     * @return currently active network info.
     */
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        // Any failure to get the service or the info returns null, which detectNetworkType treats
        // as no network (-1).
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return null;
            }
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * check whether a network code is known?
     */
    public static boolean isKnownNetworkCode(int networkCode) {
        // Accepts 1, 3, 4, 5 and 6; 0, 2, -1 and -2 count as unknown.
        return networkCode == 6
                || networkCode == 4
                || networkCode == 5
                || networkCode == 3
                || networkCode == 1;
    }

    /**
     * LOLIPOP Network Callback class
     */
    @TargetApi(value = 21)
    private class LollipopNetworkCallback extends ConnectivityManager.NetworkCallback {
        void register() {
            try {
                // The request is built without any added transport filter; a failure here is only
                // logged.
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
            } catch (Exception e) {
                AppLogger.logError("errorPoint", "LOLIPOPNetworkChangeMgr, error occurs when register LOLIPOPNetwork callback.");
            }
        }

        void unregister() {
            try {
                connectivityManager.unregisterNetworkCallback(this);
            } catch (Exception e) {
                AppLogger.logError("errorPoint", "LOLIPOPNetworkChangeMgr, error occurs when unregister LOLIPOPNetwork callback.");
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // A network becoming available triggers a full recheck; the other callbacks below only
            // log.
            checkNetworkType();
            AppLogger.logDebug("networkInfo", "LOLIPOPNetworkChangeMgr, onAvailable, " + network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            AppLogger.logDebug("networkInfo", "LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            AppLogger.logDebug("networkInfo", "LOLIPOPNetworkChangeMgr, onLost, " + network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            AppLogger.logDebug("networkInfo", "LOLIPOPNetworkChangeMgr, onCapabilitiesChanged, " + network);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            AppLogger.logDebug("networkInfo", "LOLIPOPNetworkChangeMgr, onLinkPropertiesChanged, " + network + ", " + linkProperties);
        }
    }

}
