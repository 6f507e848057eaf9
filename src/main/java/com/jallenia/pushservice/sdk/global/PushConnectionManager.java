/*
 * Keeps one MQTT connection to a push server alive and turns each arriving message into a
 * broadcast to the target app package. start() runs InitThread, which recovers device data and,
 * once the device manager reports ready, launches ClientThread. ClientThread looks up the server
 * address over HTTP from a pool of URLs, builds or rebuilds the async client, connects, and on
 * success subscribes to the personal topic and the group topics. Each failure path, and
 * connectionLost from the client itself, arms a one-shot wake-up alarm that sends the
 * RETRY_NETWORK broadcast. mMqttClientId and mEncryptionKey are copied from the device manager
 * just before each ClientThread starts, and both that thread and messageArrived read them.
 */
package com.jallenia.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.jallenia.androiddns.CallConfig;
import com.jallenia.androiddns.VoiceCallback;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import com.jallenia.pushservice.org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.jallenia.pushservice.sdk.PollingPool;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;
import com.jallenia.pushservice.sdk.shared.MessagePackObjectMapper;
import com.jallenia.pushservice.sdk.shared.Misc;
import com.jallenia.pushservice.sdk.shared.data.CommonContentMessage;
import com.jallenia.pushservice.sdk.shared.data.GroupInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
 * MQTT Client to connect to a MQTT Server
 */
public class PushConnectionManager implements MqttCallback {

    /**
     * Owning service: source of the global device manager and the context for alarms, broadcasts,
     * DNS resolution and the ping sender.
     */
    private JalleniaPushService mPushService;

    /**
     * Built once in the constructor and reused by every connect call.
     */
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Created lazily by ClientThread and replaced there when it is still connected or connecting;
     * onDestroy and isStartToConnect read its state.
     */
    private MqttAsyncClient mMqttAsyncClient;
    private IMqttToken mIMqttToken;
    private VoiceCallback mJalleniaDNSClient;

    /**
     * Lookup URLs that ClientThread tries in turn, moving to the next one only after a failed
     * lookup.
     */
    private PollingPool mConnectPool;
    private ClientThread mClientThread;
    private String mMqttClientId;
    /**
     * A fixed request code makes every set and cancel act on the same PendingIntent.
     */
    private static final int RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE = 1911;
    private PendingIntent mRetryNetworkPendingIntent = null;
    /**
     * Base64 AES key for personal, non-group messages.
     */
    private String mEncryptionKey;

    /**
     * Null until start() runs; retryConnection calls isAlive on it, so start() must come first.
     */
    private InitThread mInitThread = null;

    public PushConnectionManager(JalleniaPushService pushService) {
        this.mClientThread = null;
        this.mPushService = pushService;

        this.mMqttConnectOptions = new MqttConnectOptions();
        // Level 4 is MQTT 3.1.1 in the Paho client.
        this.mMqttConnectOptions.setMqttVersion(4);
        this.mMqttConnectOptions.setConnectionTimeout(PushSettings.mqttConnectionTimeout);
        this.mMqttConnectOptions.setKeepAliveInterval(PushSettings.keepAliveInterval);
        this.mMqttConnectOptions.setCleanSession(PushSettings.cleanSession);

        // The user name packs "0", the device name and the SDK level joined by "|", for example
        // "0|<device>|33" on SDK 33.
        this.mMqttConnectOptions.setUserName("0|" + Misc.getDeviceName() + "|" + android.os.Build.VERSION.SDK_INT);
        this.mMqttConnectOptions.setPassword("MQTT_PASSWORD_PLACEHOLDER".toCharArray());
        LogTool.i("PushConnectionManager " + this.mMqttConnectOptions.getUserName());

        Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.action.RETRY_NETWORK");
        intent.setPackage(this.mPushService.getPackageName());
        // Same request code plus FLAG_UPDATE_CURRENT reuse a single PendingIntent, which is what
        // lets connectionLost cancel an earlier alarm before arming a new one.
        this.mRetryNetworkPendingIntent = PendingIntent.getBroadcast(pushService, RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.mJalleniaDNSClient = new VoiceCallback(new CallConfig(), mPushService);
        mConnectPool = new PollingPool(0);
        // Debug builds query a single lookup server; other builds try two in order.
        if (PushSettings.DEBUG) {
            mConnectPool.setUrls(new String[]{PushSettings.API_URL_GET_DEVICE_SERVER_0});
        } else {
            mConnectPool.setUrls(new String[]{PushSettings.API_URL_GET_DEVICE_SERVER_1, PushSettings.API_URL_GET_DEVICE_SERVER_2});
        }

    }

    /**
     * This function will try to setup a mqtt client.
     * If any required values are not available, connection will not be established and Alarm will be triggered to check network availability periodically.
     */
    public void start() {
        // If the device manager is already ready, InitThread returns at once without starting
        // ClientThread, so the connection then starts only through retryConnection.
        mInitThread = new InitThread();
        mInitThread.start();
    }

    /**
     * Also called directly by every failure path in this class, so any failure ends in a scheduled
     * retry.
     */
    @Override
    public void connectionLost(Throwable cause) {

        // Start an alarm timer to reconnect the connection
        cause.printStackTrace();
        LogTool.e("Connection Lost " + cause.getMessage());

        final AlarmManager alarmManager = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps at most one retry alarm pending.
        alarmManager.cancel(mRetryNetworkPendingIntent); // Cancel all existing retry task.
        int retryIntervalInSec = PushSettings.getWakeUpNetworkRetryInterval();
        // The product is int arithmetic before widening, so the interval must stay below 2147483
        // seconds; for 30 seconds the alarm fires at now + 30000 ms.
        long wakeUpTime = System.currentTimeMillis() + retryIntervalInSec * 1000;
        LogTool.i("Connection Lost, will retry in " + retryIntervalInSec + " seconds.");

        // One-shot, inexact RTC_WAKEUP alarm that can wake the device and sends the RETRY_NETWORK
        // broadcast to this package.
        alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime, mRetryNetworkPendingIntent);

    }

    /**
     * Three outcomes: not ready with no init running starts InitThread; ready with no init or
     * client thread alive and the client absent or idle starts ClientThread; anything else only
     * logs. For example, not ready while InitThread is alive fails both tests and just logs.
     */
    public void retryConnection() {
        if (!(this.mPushService.mGlobalDeviceManager.isReady || this.mInitThread.isAlive())) {
            // Not ready. Start a thread to recover data.
            this.mInitThread = new InitThread();
            this.mInitThread.start();
        } else {
            if (this.mPushService.mGlobalDeviceManager.isReady && !this.mInitThread.isAlive() && (this.mClientThread == null || !this.mClientThread.isAlive()) && (this.mMqttAsyncClient == null
                    || (!this.mMqttAsyncClient.isConnected() && !this.mMqttAsyncClient.isConnecting()))) {
                // Start a thread to connect
                this.mMqttClientId = this.mPushService.mGlobalDeviceManager.deviceId;
                this.mEncryptionKey = this.mPushService.mGlobalDeviceManager.encryptionKey;
                this.mClientThread = new ClientThread();
                this.mClientThread.start();
            } else {
                LogTool.i("Will not retry connection as connection is either established or undergo.");
            }
        }
    }

    /**
     * Reloads the GroupInfo data from storage and retries the connection.
     */
    public void reloadGroup() {
        LogTool.i("Reloading GroupInfo to sync with server.");
        this.mPushService.mGlobalDeviceManager.shouldReloadDataFromStorage();
        // Whether a new connection follows depends on retryConnection's checks; with a connected
        // client it only logs.
        retryConnection();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] payload = message.getPayload();
        LogTool.d("payload: " + Arrays.toString(payload));
        // The payload is MessagePack; a null result means it could not be parsed, and the message
        // is dropped.
        PushMessage pushMessage = MessagePackObjectMapper.parse(payload, PushMessage.class);

        if (pushMessage == null) {
            LogTool.e("PushConnectionManager messageArrived parse msg ERROR");
            return;
        }
        LogTool.d("Push Message received. PID:" + android.os.Process.myPid() + ", isGroup:" + pushMessage.isGroup + ", targetId:" + pushMessage.targetId
                + ", type:" + pushMessage.type + ", package:" + pushMessage.packageName
                + ",payload:" + Arrays.toString(pushMessage.payload));

        // Type 1 is delivered to an app, type 2 with action 3 triggers a sync, and every other
        // combination is ignored.
        if (pushMessage.type == 1) {

            String key = null;
            // Group messages use the key of the group whose ID is targetId; personal ones use the
            // device key.
            if (pushMessage.isGroup) {
                if (this.mPushService.mGlobalDeviceManager.groups.containsKey(pushMessage.targetId)) {
                    key = this.mPushService.mGlobalDeviceManager.groups.get(pushMessage.targetId).encryptionKey;
                }
            } else {
                key = this.mEncryptionKey;
            }

            // Without a key the message is dropped and never delivered.
            if (key == null) {
                LogTool.w("A new message received but the corresponding key to descrpyt is not found, this is probably due to a delayed sync of group subscription. GroupId: " + pushMessage.targetId);
                return;
            }

            // AES-CBC with PKCS5 padding; the key and the per-message IV are Base64. A wrong key
            // or bad padding makes doFinal throw, and the exception leaves messageArrived to the
            // MQTT client.
            Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decrypt.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                    new IvParameterSpec(Base64.decode(pushMessage.iv, Base64.DEFAULT)));
            pushMessage.payload = decrypt.doFinal(pushMessage.payload);

            LogTool.d("PushMessage Payload: " + Arrays.toString(pushMessage.payload));

            // Style 1 carries a second MessagePack object inside the decrypted payload.
            if (pushMessage.style == 1) {
                pushMessage.commonContentMessage = MessagePackObjectMapper.parse(pushMessage.payload, CommonContentMessage.class);
            }
            LogTool.d("PushMessage CommonContentMessage isNull: " + (pushMessage.commonContentMessage == null));

            Intent intent = new Intent();
            intent.setAction("com.jallenia.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
            intent.setPackage(pushMessage.packageName);
            // Lets packages in the stopped state receive the broadcast.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("APP_PUSH_MESSAGE", pushMessage);

            BroadcastUtil.sendBroadcastResponseAsService(this.mPushService, intent);
            LogTool.d("Send broadcast " + pushMessage.style + ", " + pushMessage.packageName);
        } else if (pushMessage.type == 2 && pushMessage.action == 3) {
            LogTool.d("SYNC action received. Will disconnect and load data from internet.");
            // The reload takes effect only if retryConnection decides to reconnect.
            this.mPushService.mGlobalDeviceManager.shouldReloadDataFromNetwork();
            retryConnection();
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    public void onDestroy() {
        try {
            // Acts only on a client that is connected or connecting; disconnectForcibly waits just
            // 1 ms before closing.
            if (mMqttAsyncClient != null && (mMqttAsyncClient.isConnected() || mMqttAsyncClient.isConnecting())) {
                mMqttAsyncClient.disconnectForcibly(1L);
                mMqttAsyncClient.close();
                LogTool.i("Forcing Client to close.");
            }
        } catch (MqttException e) {
            LogTool.w("Cannot force client to close onDestroy()");
        }
    }

    /**
     * False before the first ClientThread creates the client.
     */
    public boolean isStartToConnect() {
        return this.mMqttAsyncClient != null && (this.mMqttAsyncClient.isConnected() || this.mMqttAsyncClient.isConnecting());
    }

    /**
     * Loads device data off the main thread; only the exception path arms a retry alarm.
     */
    class InitThread extends Thread {
        @Override
        public void run() {
            if (mPushService.mGlobalDeviceManager.isReady) {
                // No need to init
                return;
            }
            try {
                // After this call, isReady decides whether ClientThread starts.
                mPushService.mGlobalDeviceManager.recoverData();
                if (mPushService.mGlobalDeviceManager.isReady) {
                    mMqttClientId = mPushService.mGlobalDeviceManager.deviceId;
                    mEncryptionKey = mPushService.mGlobalDeviceManager.encryptionKey;
                    mClientThread = new ClientThread();
                    mClientThread.start();
                }

            } catch (Exception e) {
                LogTool.d("Cannot retrieve basic information from network. Push service will not start working until network is available and relevant meta data are downloaded.");
                connectionLost(e);
            }

        }

    }

    /**
     * Looks up the server, then starts an asynchronous connect whose outcome arrives in the
     * listener.
     */
    class ClientThread extends Thread {

        @Override
        public void run() {
            try {
                OkHttpClient client = JalleniaHttpClient.getClient();
                String resultOfGetDevice = null;
                String mqttServerUrl = null;
                // Runs once per pool entry and stops at the first non-empty body; with two URLs, a
                // failed first lookup moves on to the second.
                for (int i = 0; i < mConnectPool.getSize(); i++) {
                    // The device ID is appended to the lookup endpoint.
                    String url = mConnectPool.getUrl() + PushSettings.API_URL_GET_DEVICE + mMqttClientId;
                    final Request request = new Request.Builder()
                            .url(url)
                            .build();
                    LogTool.i("query mqtt server from : " + mConnectPool.getUrl());
                    try {
                        // A synchronous call on this thread. Exceptions are swallowed so the next
                        // URL is tried, and a failed response is closed explicitly.
                        final Response response = client.newCall(request).execute();

                        if (response != null && response.isSuccessful()) {
                            resultOfGetDevice = response.body().string();
                        } else if (response != null) {
                            response.close();
                        }
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(resultOfGetDevice)) {
                        break;
                    } else {
                        mConnectPool.moveIndexToNext();
                    }

                }
                // Runs whether or not any URL answered, and a null result is stored as well.
                mConnectPool.reset();
                PushSettings.MQTT_SERVER_QUERIED = resultOfGetDevice;
                mqttServerUrl = PushSettings.getMqttServerUrl();

                if (mMqttAsyncClient == null) {


                    LogTool.e(mqttServerUrl + " mMqttClientId:" + mMqttClientId);

                    LogTool.i("server url " + mqttServerUrl);
                    // The server URL goes through the resolver before the client is built; pings
                    // are sent through an alarm-based sender.
                    mMqttAsyncClient = new MqttAsyncClient(mJalleniaDNSClient.resolve(mqttServerUrl), mMqttClientId, null, new AlarmPingSender(mPushService));
                }
                // A client still active from an earlier run is disconnected (timeout in ms) and
                // replaced, so the connect below always uses an idle client.
                if (mMqttAsyncClient.isConnected() || mMqttAsyncClient.isConnecting()) {
                    LogTool.i("Actively disconnecting from MQTT server.");
                    mMqttAsyncClient.disconnect(PushSettings.disconnectTimeout * 1000);
                    mMqttAsyncClient.close();
                    mMqttAsyncClient = new MqttAsyncClient(mJalleniaDNSClient.resolve(mqttServerUrl), mMqttClientId, null, new AlarmPingSender(mPushService));
                }

                // Set before connect so connectionLost and messageArrived reach this manager from
                // the start.
                mMqttAsyncClient.setCallback(PushConnectionManager.this);
                mIMqttToken = mMqttAsyncClient.connect(mMqttConnectOptions, null, new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogTool.i("MQTT Connection established.");
                        try {

                            // Cancel any alive network retry alarm

                            PushSettings.resetWakeUpNetworkRetryInterval();
                            AlarmManager alarmManager = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
                            alarmManager.cancel(mRetryNetworkPendingIntent);

                            // QoS 1 on the personal topic.
                            mMqttAsyncClient.subscribe("personal_" + mMqttClientId, 1);

                            for (Map.Entry<String, GroupInfo> info : mPushService.mGlobalDeviceManager.groups.entrySet()) {
                                // Status 4 groups are subscribed and status 5 groups are
                                // unsubscribed; other statuses are left alone.
                                if (info.getValue().status == 4) {
                                    mMqttAsyncClient.subscribe("group_" + info.getValue().id, 1);
                                    LogTool.d("Subscribed to group_" + info.getValue().id);
                                } else if (info.getValue().status == 5) {
                                    mMqttAsyncClient.unsubscribe("group_" + info.getValue().id);
                                    LogTool.d("Unsubscribed to group_" + info.getValue().id);
                                }
                            }
                            // Clear quit group data
                            mPushService.mGlobalDeviceManager.clearQuitGroups();

                        } catch (MqttException e) {
                            // A subscribe failure is handled like a lost connection.
                            LogTool.d("Failed on Subscription.");
                            e.printStackTrace();
                            connectionLost(e);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogTool.d("Failed on Connection." + exception.getMessage());
                        // A failed connect arms the retry alarm.
                        connectionLost(exception);
                    }

                    public void onNotExecuted(IMqttToken token) {

                    }
                });

            } catch (MqttException e) {
                // All three handlers log and arm the retry alarm in the same way.
                LogTool.i("MQTT Network Error " + e.getMessage());
                LogTool.e("MqttException:" + e.getMessage());
                connectionLost(e);
            } catch (IOException e) {
                LogTool.i("IOException " + e.getMessage());
                LogTool.e("IOException:" + e.getMessage());
                connectionLost(e);
            } catch (Exception e) {
                LogTool.i("Exception " + e.getMessage());
                LogTool.e("Exception:" + e.getMessage());
                connectionLost(e);
            }

        }
    }
}
