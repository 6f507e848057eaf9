package com.zallarix.statisticscollectorlib.broadcastreceiver;

/**
 * Told the network status when it changes: 0 none, 1 WiFi, 2 another network.
 */
public interface NetworkChangeListener {
    void onNetworkStatusChange(int netStatus);
}
