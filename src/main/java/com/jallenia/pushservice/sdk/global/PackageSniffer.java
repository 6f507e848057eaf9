/*
 * Finds other apps running this push SDK through a broadcast handshake. sniff sends a connect
 * signal carrying the caller's package name; an app with installServer active answers with a start
 * signal aimed at that package and carrying its own name, and the receiver set up by installClient
 * records those names. getPackageName then picks the preferred package if it replied, otherwise
 * the first to reply. installClient must be active before sniff for replies to be recorded.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageSniffer {

    /**
     * Chosen by getPackageName over any other reply, whatever order the replies arrived in.
     */
    private static final String PRIORITY_PACKAGE_NAME = "com.jallenia.androidpush";

    /**
     * Discovered package names in reply order, without nulls or duplicates; guarded by this
     * object's lock.
     */
    private List<String> mPkgNameList = new ArrayList<String>();

    private BroadcastReceiver mClientReceiver = null;
    private BroadcastReceiver mServerReceiver = null;

    /**
     * Registers on the application context, so the receiver outlives the given context; a second
     * call is ignored while a receiver is held.
     */
    public void installClient(Context context) {
        if (mClientReceiver != null) {
            return;
        }
        mClientReceiver = new ClientReceiver();
        try {
            Context appContext = context.getApplicationContext();
            appContext.registerReceiver(mClientReceiver,
                    new IntentFilter("com.jallenia.pushservice.sdk.action.SERVICE_START_SIGNAL"));
            LogTool.i("PackageSniffer, installClient on " + appContext.getPackageName());
        } catch (Exception e) {
            LogTool.w("PackageSniffer, installClient, error: " + e);
        }
    }

    /**
     * Same as installClient, but for answering other apps' sniff broadcasts.
     */
    public void installServer(Context context) {
        if (mServerReceiver != null) {
            return;
        }
        mServerReceiver = new ServerReceiver();
        try {
            Context appContext = context.getApplicationContext();
            appContext.registerReceiver(mServerReceiver,
                    new IntentFilter("com.jallenia.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"));
            LogTool.i("PackageSniffer, installServer on " + appContext.getPackageName());
        } catch (Exception e) {
            LogTool.w("PackageSniffer, installServer, error: " + e);
        }
    }

    /**
     * Replies arrive asynchronously, so getPackageName called right after this may still return
     * null.
     */
    public void sniff(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL");
        intent.putExtra("START_APPLICATION_PACKAGE_NAME", context.getPackageName());
        BroadcastUtil.sendBroadcast(context, intent);
    }

    /**
     * Example: replies from X, then the preferred package, return the preferred package; replies
     * from X then Y return X; no replies return null.
     */
    public synchronized String getPackageName() {
        if (mPkgNameList.isEmpty()) {
            return null;
        }
        if (mPkgNameList.contains(PRIORITY_PACKAGE_NAME)) {
            return PRIORITY_PACKAGE_NAME;
        }
        return mPkgNameList.get(0);
    }

    private synchronized void addPackageName(String pkgName) {
        LogTool.i("PackageSniffer, find, pkgName: " + pkgName);
        if (pkgName == null) {
            return;
        }
        if (mPkgNameList.contains(pkgName)) {
            return;
        }
        mPkgNameList.add(pkgName);
    }

    /**
     * Unregisters from the application context to match registration; a field is cleared only when
     * unregistering succeeds, so a failed one is tried again by the next call.
     */
    public void uninstall(Context context) {
        Context appContext = context.getApplicationContext();
        if (mClientReceiver != null) {
            try {
                appContext.unregisterReceiver(mClientReceiver);
                mClientReceiver = null;
            } catch (Exception e) {
                LogTool.w("PackageSniffer, uninstallClient, error: " + e);
            }
        }
        if (mServerReceiver != null) {
            try {
                appContext.unregisterReceiver(mServerReceiver);
                mServerReceiver = null;
            } catch (Exception e) {
                LogTool.w("PackageSniffer, uninstallServer, error: " + e);
            }
        }
    }

    /**
     * Non-static so it can add to the enclosing sniffer's list.
     */
    private class ClientReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.jallenia.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
                    // The replying app's package name travels in the WX_PACKAGE extra set by
                    // ServerReceiver.
                    String pkgName = intent.getStringExtra("WX_PACKAGE");
                    addPackageName(pkgName);
                }
            } catch (Exception e) {
                LogTool.w("PackageSniffer, client, error: " + e);
            }
        }
    }

    /**
     * Static, since it needs only the context it receives; it answers with a broadcast aimed at
     * the sniffing package.
     */
    private static class ServerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.jallenia.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(intent.getAction())) {
                    String pkgName = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");
                    Intent respIntent = new Intent();
                    respIntent.setAction("com.jallenia.pushservice.sdk.action.SERVICE_START_SIGNAL");
                    respIntent.setPackage(pkgName);
                    respIntent.putExtra("WX_PACKAGE", context.getPackageName());
                    BroadcastUtil.sendBroadcast(context, respIntent);
                    LogTool.i("PackageSniffer, server, " + context.getPackageName() + " (" + context.hashCode() + ")  response to " + pkgName);
                }
            } catch (Exception e) {
                LogTool.w("PackageSniffer, server, error: " + e);
            }
        }
    }
}
