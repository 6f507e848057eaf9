/*
 * Keeps the push service's device id, encryption key and group subscriptions, restoring them from
 * a multi-process SharedPreferences file or, failing that, from a register server. recoverData
 * drives the flow: storage unless the force-sync flag is set, then the network, then
 * syncGroupSubscription, then onSuccessRecover, which answers bind requests queued while isReady
 * was false. joinGroups and quitGroups only mark groups locally as status 1 or 2; the server hears
 * of them on the next syncGroupSubscription. Network recovery, joinGroups, quitGroups,
 * clearQuitGroups and each sync request write the whole group map back under KEY_GROUPS in
 * GroupInfo.serialize form.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallenia.androiddns.CallConfig;
import com.jallenia.androiddns.VoiceCallback;
import com.jallenia.pushservice.sdk.PollingPool;
import com.jallenia.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.jallenia.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.jallenia.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.jallenia.pushservice.sdk.misc.CCCipher;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.GroupInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GlobalDeviceManager {

    public static final String PREFERENCE_STORAGE_NAME = "JALLENIA_PUSH_STORAGE";
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * The stored value is the CCCipher.encryString form of encryptionKey;
     * recoverFromSharedPreference passes it back through CCCipher.decryString.
     */
    public static final String KEY_ENCRYPTION_KEY = "encryption_key_encry";
    public static final String KEY_GROUPS = "key_groups";
    /**
     * Persisted flag set by shouldReloadDataFromNetwork; while it is true, recoverData skips
     * storage and goes to the network, and it is cleared only after a successful recovery.
     */
    public static final String KEY_FORCE_SYNC = "force_sync";

    /**
     * isReady == true
     * Data are recovered from local storage or network and are ready to be used.
     * <p>
     * isReady == false
     * Data are not recovered yet or shall be reloaded.
     * Pending bind requests are pushed to queuedBindingApplicationPackages.
     */
    boolean isReady;

    /**
     * Each server URL is passed through its resolve method before a request is built from it.
     */
    VoiceCallback mJalleniaDNSClient;

    String deviceId;
    String packageName;

    String encryptionKey;
    String deviceName;
    /**
     * Keyed by group id; a ConcurrentHashMap, whose iterators tolerate the removals and additions
     * made while the sync loops run over it.
     */
    Map<String, GroupInfo> groups;
    /**
     * Maintains polling over the register servers to get token.
     */
    private PollingPool mRegisterPool;
    /**
     * Only assigned in recoverFromSharedPreference; the other methods fetch the preferences anew
     * each time.
     */
    private SharedPreferences mSharedPreferences;


    JalleniaPushService mPushService;

    public GlobalDeviceManager(JalleniaPushService service) {
        mPushService = service;
        isReady = false;
        groups = new ConcurrentHashMap<>();
        mJalleniaDNSClient = new VoiceCallback(new CallConfig(), mPushService);
        mRegisterPool = new PollingPool(0);
        // DEBUG builds poll a single server; otherwise the pool holds two, tried in turn by
        // recoverFromNetwork.
        if (PushSettings.DEBUG) {
            mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_0});
        } else {
            mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_1, PushSettings.API_SERVER_URL_BASE_2});
        }
    }

    /**
     * Only deviceId is filled in, and it stays null until storage or network recovery has set it.
     */
    public BoundApplicationInfo getRegisteredDeviceInfo(String appPkg) {
        BoundApplicationInfo info = new BoundApplicationInfo();
        info.deviceId = deviceId;
        return info;
    }

    /**
     * Recovers the basic data used by Push Service.
     * <p>
     * Recovers from local storage first, unless a force sync is pending.
     * If that fails or force sync is set, recovers from network.
     * If in both ways failed, recovery failed.
     *
     * @return if all data are recovered, this function returns true. Otherwise false.
     */
    public boolean recoverData() throws IOException {
        // recover from preference
        if (mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(KEY_FORCE_SYNC, false)
                || !recoverFromSharedPreference()) {
            // no recoverable or shall resync
            if (!recoverFromNetwork()) {
                // cannot recover from network
                return isReady;
            }
        }
        // Reached only when storage or network recovery succeeded; isReady is set before
        // onSuccessRecover, so binds arriving from here on go straight out instead of into the
        // queue.
        isReady = true;
        // Cleared even when storage was used, so the next recovery after a restart reads storage
        // again.
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_FORCE_SYNC, false).commit();
        // An IOException from a group request propagates out here, after isReady is already true,
        // and onSuccessRecover is then skipped.
        syncGroupSubscription();
        onSuccessRecover();
        return isReady;
    }

    /**
     * Only clears isReady; the next recoverData reads storage again unless the force-sync flag is
     * set, and bind requests queue until then.
     */
    public void shouldReloadDataFromStorage() {
        isReady = false;
    }

    /**
     * The flag is committed to storage, so it still applies after a process restart.
     */
    public void shouldReloadDataFromNetwork() {
        isReady = false;
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_FORCE_SYNC, true).commit();
    }

    /**
     * Recover data form local storage.
     *
     * @return if all data are recovered, returns true, otherwise false.
     */
    private boolean recoverFromSharedPreference() {
        mSharedPreferences = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
        // When no device id is stored, the fields keep whatever this instance loaded earlier.
        if (mSharedPreferences.contains(KEY_DEVICE_ID)) {
            deviceId = mSharedPreferences.getString(KEY_DEVICE_ID, null);
            encryptionKey = mSharedPreferences.getString(KEY_ENCRYPTION_KEY, null);
            if (encryptionKey != null) {
                encryptionKey = CCCipher.decryString(encryptionKey);
            }
            String groupString = mSharedPreferences.getString(KEY_GROUPS, null);
            if (groupString != null) {
                // recover groups
                try {
                    LogTool.e("recoverFromSharedPreference groupString =" + groupString);
                    // Merges into the existing map, so groups already in memory but absent from
                    // the stored string stay; a parse failure is logged and recovery continues
                    // without the stored groups.
                    groups.putAll(GroupInfo.parse(groupString));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        // Decided on the fields, not the file: for example a stored id with no stored key returns
        // false and leads to network recovery.
        if (deviceId == null || encryptionKey == null) {
            LogTool.i("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        }
        LogTool.i("Basic Push data is recovered from local storage.");
        return true;
    }

    /**
     * Recover data from network.
     *
     * @return if all data are recovered, this function returns true. Otherwise false.
     */
    private boolean recoverFromNetwork() throws IOException {
        // Device name is ANDROID_ID, an underscore and Build.SERIAL; the package name is appended
        // straight after it in the query.
        deviceName = Settings.Secure.getString(mPushService.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL;
        packageName = mPushService.getPackageName();
        OkHttpClient client = JalleniaHttpClient.getClient();

        LogTool.i("Bound recover form network");

        String body = null;
        // Tries at most getSize() servers from the pool's current index, advancing after each
        // failure; e.g. with two URLs, an error status from the first and a body from the second
        // breaks the loop with the pool left on the second, which syncGroupSubscription then uses.
        for (int i = 0; i < mRegisterPool.getSize(); i++) {
            LogTool.i("query deviceId from : " + mRegisterPool.getUrl());
            String url = mJalleniaDNSClient.resolve(mRegisterPool.getUrl() + PushSettings.API_URL_REGISTER_DEVICE) + "?deviceName=" + deviceName + packageName;
            Request request = new Request.Builder().url(url).build();
            LogTool.i("url =" + url);
            try {
                Response response1 = client.newCall(request).execute();
                LogTool.i("response =" + response1.toString());
                if (response1 != null && response1.isSuccessful()) {
                    // body is assigned only on a successful response, so an exception leaves it
                    // empty and the next server is tried.
                    body = response1.body().string();
                } else {
                    if (response1 != null) {
                        // Failed responses are closed here; on success string() consumes the body.
                        response1.close();
                    }
                    mRegisterPool.moveIndexToNext();
                    continue;
                }
            } catch (Exception e) {
                LogTool.d("get token error =" + e.toString());
            }
            if (TextUtils.isEmpty(body)) {
                mRegisterPool.moveIndexToNext();

            } else {
                break;
            }
        }
        // If every server failed, body is null and Gson returns null, which takes the failure path
        // below.
        APIRegisterResponse resp = new Gson().fromJson(body, APIRegisterResponse.class);
        if (resp != null) { // recover data

            deviceId = resp.deviceId;
            encryptionKey = resp.encryptionKey;
            Map<String, GroupInfo> remoteGroups = new HashMap<>();
            if (resp.groups != null) {
                for (int i = 0; i < resp.groups.length; i++) {
                    // Server-listed groups are stored as joined (4) with the server's key,
                    // replacing any local entry with the same id.
                    GroupInfo group = new GroupInfo(resp.groups[i].id, 4, resp.groups[i].encryptionKey);
                    remoteGroups.put(group.id, group);
                    // add to local storage
                    groups.put(group.id, group);
                }
                // sync local storage to server record
                for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
                    // Example: local {A:4, B:1, C:2} and server [A] gives A:4, B stays 1 as a
                    // pending join for the next sync, C becomes 5. Without a groups array in the
                    // reply, local groups are left unchanged.
                    if (!remoteGroups.containsKey(entry.getKey()) && entry.getValue().status != 1) {
                        // local has group not exist on server, mark it as quit
                        groups.get(entry.getKey()).status = 5;
                    }
                }
            }

            SharedPreferences.Editor edit = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit();
            // Stored in CCCipher.encryString form, matching the decryString call in
            // recoverFromSharedPreference.
            edit.putString(KEY_ENCRYPTION_KEY, CCCipher.encryString(encryptionKey));
            edit.putString(KEY_DEVICE_ID, deviceId);
            edit.putString(KEY_GROUPS, GroupInfo.serialize(groups));
            edit.commit();
            LogTool.i("Basic Push data is recovered from network.");
            PushSettings.resetWakeUpNetworkRetryInterval();
            return true;
        }
        LogTool.i("Basic Push data failed to recover from network. Will retry when network is available.");
        return false;
    }

    /**
     * Broadcast bound info.
     */

    private void sendBoundApplicationInfo(String appPkg) {
        // Sends an explicit broadcast to appPkg with the device info and this service's package
        // name; FLAG_INCLUDE_STOPPED_PACKAGES lets it reach an app in the stopped state.
        LogTool.i("Sending bound info to " + appPkg);
        Intent boundAPPIntent = new Intent();
        boundAPPIntent.setAction("com.jallenia.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        boundAPPIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        boundAPPIntent.putExtra("BOUNDED_APPLICATION_INFO", mPushService.mGlobalDeviceManager.getRegisteredDeviceInfo(appPkg));
        boundAPPIntent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME", mPushService.getPackageName());
        boundAPPIntent.setPackage(appPkg);
        BroadcastUtil.sendBroadcast(mPushService, boundAPPIntent);
    }

    /**
     * Sends the bound broadcast to each package queued by bindApplication while not ready, then
     * empties the queue.
     */
    private void onSuccessRecover() {
        if (mPushService.queuedBindingApplicationPackages.size() == 0)
            return;
        for (String pkg : mPushService.queuedBindingApplicationPackages) {
            sendBoundApplicationInfo(pkg);
        }
        mPushService.queuedBindingApplicationPackages.clear();
    }

    /**
     * When not ready, the package waits in the service's queue until the next successful
     * recoverData flushes it.
     */
    public void bindApplication(String appPkg) {
        if (isReady) {
            sendBoundApplicationInfo(appPkg);
            return;
        } else {
            mPushService.queuedBindingApplicationPackages.add(appPkg);
        }
    }

    /**
     * Sends each pending join (1) or quit (2) to the pool's current URL and updates the status
     * from the reply; groups in 4 or 5 are skipped.
     */
    private void syncGroupSubscription() throws IOException {
        LogTool.i("Start syncing group subscription.");
        OkHttpClient client = JalleniaHttpClient.getClient();
        List<String> failedQuits = new ArrayList<String>();
        Iterator<Map.Entry<String, GroupInfo>> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, GroupInfo> entry = it.next();
            GroupInfo group = entry.getValue();
            int sync_status = group.status;
            // Status 1: join requested, 2: quit requested, 4: joined, 5: quit.
            if (sync_status == 4 || sync_status == 5) {
                continue;
            } else {
                Request request = null;
                switch (sync_status) {
                    case 1:
                        request = new Request.Builder().url(mJalleniaDNSClient.resolve(mRegisterPool.getUrl() + PushSettings.API_URL_JOIN_GROUP) + "?deviceId=" + deviceId + "&groupId=" + group.id).build();
                        break;
                    case 2:
                        request = new Request.Builder().url(mJalleniaDNSClient.resolve(mRegisterPool.getUrl() + PushSettings.API_URL_QUIT_GROUP) + "?deviceId=" + deviceId + "&groupId=" + group.id).build();
                        break;
                }

                // The reply is parsed and the whole map written back after each group, so results
                // already stored survive if a later request throws.
                if (request != null) {
                    // Runs synchronously; an IOException ends the whole pass and leaves the
                    // remaining groups pending.
                    Response response = client.newCall(request).execute();
                    Gson gson = new Gson();
                    switch (sync_status) {
                        case 1:
                            APIJoinGroupResponse joinResponse = gson.fromJson(response.body().string(), APIJoinGroupResponse.class);
                            if (joinResponse.success) {
                                LogTool.i("Successfully joined group: " + joinResponse.id);
                                group.encryptionKey = joinResponse.encryptionKey;
                                group.status = 4;
                            } else {
                                // A refused join drops the group entirely, so it is not retried.
                                it.remove();
                                LogTool.w("Failed to join group: " + group.id + ", error: " + joinResponse.error);
                            }
                            break;
                        case 2:
                            APIQuitGroupResponse quitResponse = gson.fromJson(response.body().string(), APIQuitGroupResponse.class);
                            if (quitResponse.success) {
                                LogTool.i("Successfully quit group: " + quitResponse.id);
                                group.status = 5;
                            } else {
                                // A refused quit stays at 2 and is listed so the check below does
                                // not re-sync for it; the list is local, so a recursive pass
                                // triggered by another group sends that quit again.
                                failedQuits.add(group.id);
                                LogTool.d("Failed to quit group: " + group.id + ", error: " + quitResponse.error);
                            }
                            break;
                    }
                    // Write shared preference in the end.
                    mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
                }
            }
        }

        // Check if re-sync is required.
        boolean requireResync = false;
        // Catches groups added or marked by joinGroups or quitGroups during the loop; e.g. {A:1,
        // B:2} where A joins and B's quit is refused ends with A:4 and B in failedQuits, so no
        // re-sync.
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            int status = entry.getValue().status;
            if (status != 4 && status != 5 && !failedQuits.contains(entry.getKey())) {
                requireResync = true;
                break;
            }
        }
        if (requireResync) {
            LogTool.i("Group subscription changed while syncing, will sync again.");
            syncGroupSubscription();
        }
        LogTool.i("Group subscription synced");
    }

    /**
     * Removes each group in status 5 and always rewrites the stored map, even when nothing was
     * removed.
     */
    public void clearQuitGroups() {
        Iterator<Map.Entry<String, GroupInfo>> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, GroupInfo> entry = it.next();
            GroupInfo group = entry.getValue();
            if (group.status == 5) {
                it.remove();
            }
        }
        LogTool.i("Clearing quit group information.");
        // Write shared preference en the end;
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
    }

    /**
     * Ids currently in status 5, in no set order.
     */
    public List<String> getQuitGroups() {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            if (entry.getValue().status == 5) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * Adds each id not yet in the map as a pending join (1) with no key; ids already present in
     * any status, including 5, are left as they are. Returns true and persists only if at least
     * one id was added.
     */
    public boolean joinGroups(String[] newGroups) {
        if (newGroups == null) {
            return false;
        }
        boolean shouldUpdate = false;
        for (int i = 0; i < newGroups.length; i++) {
            if (!groups.containsKey(newGroups[i])) {
                GroupInfo group = new GroupInfo(newGroups[i], 1, null);
                groups.put(group.id, group);
                shouldUpdate = true;
            }
        }
        if (shouldUpdate) {
            // Update shared preference
            LogTool.i("Adding groups to local storage.");
            mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
        }
        return shouldUpdate;
    }

    /**
     * Marks each known id as a pending quit (2) whatever its current status; unknown ids are
     * ignored. Returns true and persists only if one matched.
     */
    public boolean quitGroups(String[] existingGroups) {
        if (existingGroups == null) {
            return false;
        }
        boolean shouldUpdate = false;
        for (int i = 0; i < existingGroups.length; i++) {
            if (groups.containsKey(existingGroups[i])) {
                GroupInfo group = groups.get(existingGroups[i]);
                group.status = 2;
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            // Update shared preference
            LogTool.i("Removing groups from local storage.");
            mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit().putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
        }
        return shouldUpdate;
    }
}
