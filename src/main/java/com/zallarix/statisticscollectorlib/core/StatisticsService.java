/*
 * Hosts the statistics collector as an Android service. onCreate builds the config, opens the
 * database, creates the data manager and the upload scheduler around a shared task queue,
 * registers a network receiver and stores a default user. onBind returns a binder whose methods
 * turn caller arguments into user-info, count, value and image records and hand them to the data
 * manager. Those methods and the receiver callback share the service's upload user id, cache time,
 * Wi-Fi-only flag and last network status. Both setUploadOnlyInWifi and network changes decide
 * whether the upload alarm is scheduled or cancelled, and onDestroy unregisters the receiver
 * before releasing the scheduler and the data manager.
 */
package com.zallarix.statisticscollectorlib.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.zallarix.statisticscollectorlib.model.CountEvent;
import com.zallarix.statisticscollectorlib.model.ImageEventRecord;
import com.zallarix.statisticscollectorlib.model.UserEvent;
import com.zallarix.statisticscollectorlib.model.UserInfo;
import com.zallarix.statisticscollectorlib.db.DatabaseManager;
import com.zallarix.statisticscollectorlib.broadcastreceiver.NetworkChangeListener;
import com.zallarix.statisticscollectorlib.broadcastreceiver.NetworkStatusReceiver;
import com.zallarix.statisticscollectorlib.upload.task.TaskQueue;
import com.zallarix.statisticscollectorlib.util.Logger2;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;

public class StatisticsService extends Service implements NetworkChangeListener {
    /**
     * Passed as the third argument of the upload TaskQueue built in the constructor.
     */
    private final int uploadThreadInterval = 133;
    private NetworkStatusReceiver networkReceiver = null;
    private ClientConfig clientConfig = null;
    private DatabaseManager database = null;
    private DataManager dataManager = null;
    private StatisticsUploadMgr uploadScheduler = null;
    /**
     * Created in the constructor rather than in onCreate, so it already exists when onCreate hands
     * it to the upload scheduler.
     */
    private TaskQueue uploadQueue = null;

    /**
     * These four fields are written by binder calls or by the network callback and read whenever a
     * record is built.
     */
    private long cacheTime = 0;
    /**
     * Starts equal to the id of the user seeded by initDefaultUser, so events saved before any
     * setUploadUserId call are attributed to that user.
     */
    private String uploadUserId = "default_userId";
    private boolean onlyInWifi = false;
    /**
     * Stays -1 until the receiver first reports a status, so records built before then carry net
     * -1, and setUploadOnlyInWifi(true) cancels the alarm because -1 is not 1.
     */
    private int networkStatus = -1;

    public StatisticsService() {
        uploadQueue = new TaskQueue(1, "uploadData", uploadThreadInterval);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clientConfig = new ClientConfig(this);
        database = new DatabaseManager();
        // Order matters here. ClientConfig supplies the database directory, the database must be open
        // before DataManager uses it, and the scheduler is built on DataManager.
        database.openDatabase(this, clientConfig.getDatabaseDir(), false);
        dataManager = new DataManager(this, database, clientConfig);
        uploadScheduler = new StatisticsUploadMgr(this, dataManager, uploadQueue);

        // The receiver reports back through onNetworkStatusChange, which calls uploadScheduler, so
        // it is created and registered only after the scheduler exists.
        networkReceiver = new NetworkStatusReceiver(this);
        registerNetworkReceiver();

        initDefaultUser();
    }

    /**
     * Listens for general connectivity changes as well as Wi-Fi state and Wi-Fi network state
     * changes, so switching between Wi-Fi and mobile data reaches the callback.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onNetworkStatusChange(int netStatus) {
        Logger2.debug("StatisticsService onNetworkStatusChange : " + netStatus);

        //更新网络状态
        networkStatus = netStatus;
        //判断是否Wifi状态下上传
        if (onlyInWifi) {
            //在WiFi状态下上传
            if (networkStatus == 1) {         //WiFi
                uploadScheduler.scheduleAlarm();   //更新定时任务
            } else {                //非WiFi
                //取消定时任务
                uploadScheduler.cancelAlarm();
            }
        }
    }

    /**
     * Runs on every onCreate and adds a user record with zero gender, age, type and registration
     * time and an empty property, followed by realSave. It then points the data manager at the
     * same user id, which matches the initial uploadUserId field.
     */
    private void initDefaultUser() {
        UserInfo userInfo = new UserInfo(database);
        userInfo.setUserId("default_userId");
        userInfo.setGender(0);
        userInfo.setAge(0);
        userInfo.setUserType(0);
        userInfo.setRegTime(0L);
        userInfo.setCreateTime(System.currentTimeMillis());
        userInfo.setProperty("");
        Logger2.debug("StatisticsService initDefaultUser processId : " + android.os.Process.myTid());
        dataManager.addRecord(userInfo);
        dataManager.realSave();

        dataManager.setUploadUserId("default_userId");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is built for each bind, but all stubs work on the same service fields and
        // managers.
        return new StatisticsManager.Stub(){

            @Override
            public IBinder asBinder() {
                return super.asBinder();
            }

            @Override
            public void setAppId(int appId) throws RemoteException {
                // After each app id change, the scheduler is asked to fetch the upload gap again.
                dataManager.setAppId(appId);
                uploadScheduler.fetchUploadGap();
                Logger2.debug("StatisticsService setAppId appId : " + appId);
            }

            //设置上传UserId
            @Override
            public void setUploadUserId(String userId) throws RemoteException {
                // Both the data manager and the local field are updated, and the field is what
                // later save*Data calls stamp on their records. The two log lines show the old and
                // the new value.
                dataManager.setUploadUserId(userId);
                Logger2.debug("StatisticsService setUploadUserId userId1 : " + uploadUserId + ", " + android.os.Process.myTid());
                uploadUserId = userId;
                Logger2.debug("StatisticsService setUploadUserId userId2 : " + uploadUserId + ", " + android.os.Process.myTid());
            }

            @Override
            public void setCacheTime(long cacheTime) throws RemoteException {
                Logger2.debug("StatisticsService setCacheTime cacheTime1 : " + StatisticsService.this.cacheTime + ", " + android.os.Process.myTid());
                // Kept on the service and forwarded to the data manager, and the log lines before
                // and after show the old and new value.
                StatisticsService.this.cacheTime = cacheTime;
                dataManager.setCacheTime(StatisticsService.this.cacheTime);
                Logger2.debug("StatisticsService setCacheTime cacheTime2 : " + StatisticsService.this.cacheTime + ", " + android.os.Process.myTid());
            }

            @Override
            public void setUploadOnlyInWifi(boolean onlyInWifi) throws RemoteException {
                StatisticsService.this.onlyInWifi = onlyInWifi;
                // The alarm is cancelled only when Wi-Fi-only is requested and the last status is
                // not 1. For example, with onlyInWifi true and networkStatus still -1 it is
                // cancelled, and with onlyInWifi false it is scheduled whatever the network.
                if (onlyInWifi && networkStatus != 1) {      //取消上传
                    //在WiFi状态下上传,当前网络不是WiFi, 取消定时任务
                    Logger2.debug("StatisticsService setUploadOnlyInWifi onlyInWifi1 : " + onlyInWifi);
                    uploadScheduler.cancelAlarm();
                } else {      //启动上传
                    //不限WiFi或当前网络是WiFi, 更新定时任务
                    Logger2.debug("StatisticsService setUploadOnlyInWifi onlyInWifi2 : " + onlyInWifi);
                    uploadScheduler.scheduleAlarm();
                }
            }

            @Override
            public void saveUserInfoData(int gender, int age, int userType, long regTime, String properties) throws RemoteException {
                // Uses the current upload user id and the current time as the creation time, and
                // like the default user it is followed by realSave right away.
                UserInfo userInfo = new UserInfo(database);
                userInfo.setUserId(uploadUserId);
                userInfo.setGender(gender);
                userInfo.setAge(age);
                userInfo.setUserType(userType);
                userInfo.setRegTime(regTime);
                userInfo.setCreateTime(System.currentTimeMillis());
                userInfo.setProperty(properties);
                Logger2.log("StatisticsService saveUserInfoData", uploadUserId + ", " + gender + ", " + age + ", " + userType + ", " + regTime + ", " + properties + ", " + android.os.Process.myTid());
                dataManager.addRecord(userInfo);
                dataManager.realSave();
            }
            /**
             * 运营统计接口
             * @param eventId      事件ID
             * @param paramId      参数ID
             * @param eventDesc    事件种类描述
             */
            @Override
            public void saveCountEventData(int eventId, int paramId, String eventDesc) throws RemoteException {
                // The record takes the last known network status and the current time. Unlike user
                // info it is only added, with no realSave, until startUpload.
                CountEvent countEvent = new CountEvent(database);
                countEvent.setUserId(uploadUserId);
                countEvent.setEventId(eventId);                                         //事件ID
                countEvent.setEntranceId(paramId);
                countEvent.setNet(networkStatus);                             //事件发生时的网络状态
                countEvent.setTime(System.currentTimeMillis());                         //事件发生的时间
                countEvent.setProperty(eventDesc);                                     //事件种类描述
                Logger2.log("StatisticsService saveCountEventData : ", uploadUserId + ", " + eventId + ", " + paramId + ", " + eventDesc + ", " + android.os.Process.myTid());
                dataManager.addRecord(countEvent);
            }

            /**
             * 运营统计接口
             * @param eventId       事件ID
             * @param paramId       参数ID
             * @param startTime     事件开始时间的时间戳, 为0时使用当前时间
             * @param endTime       事件结束时间的时间戳, 为0时使用当前时间
             * @param value         数值
             * @param count         数量
             * @param interval      持续时间
             */
            @Override
            public void saveValueEventData(int eventId, int paramId, long startTime, long endTime, double value, int count, String interval) throws RemoteException {
                // The count argument is stored as the event status and the interval string as its
                // property.
                UserEvent userEvent = new UserEvent(database);

                userEvent.setUserId(uploadUserId);
                userEvent.setEventId(eventId);                                          //事件ID
                userEvent.setEntranceId(paramId);
                userEvent.setNet(networkStatus);                              //事件发生时的网络状态
                userEvent.setValue(value);                                              //数值
                userEvent.setStatus(count);                                              //数量
                userEvent.setProperty(interval);                                        //持续时间

                // A timestamp of 0 is replaced by the current time, each field on its own.
                long now = System.currentTimeMillis();
                // For example, startTime 0 and endTime 1500 give a start of now and an end of
                // 1500.
                userEvent.setStartTime(startTime == 0 ? now : startTime);               //事件发生的时间
                userEvent.setEndTime(endTime == 0 ? now : endTime);

                Logger2.log("StatisticsService saveValueEventData : ", uploadUserId + ", " + eventId + ", " + paramId + ", " + startTime + ", " + endTime + ", " + value + ", " + interval + ", " + android.os.Process.myTid());
                dataManager.addRecord(userEvent);
            }

            @Override
            public void fetchUploadGap() throws RemoteException {
                uploadScheduler.fetchUploadGap();
                Logger2.debug("StatisticsService getUploadGap");
            }

            @Override
            public void startUpload() throws RemoteException {
                // realSave runs before the upload, so events added by addRecord since the last
                // save pass through it first.
                dataManager.realSave();
                uploadScheduler.upload();
                Logger2.debug("StatisticsService startUpload");
            }

            /**
             * 设置是否Debug模式
             */
            @Override
            public void setIsDebug(boolean isDebug) {
                // dataManager is null after onDestroy, and this call then does nothing.
                if (dataManager != null) {
                    dataManager.setIsDebug(isDebug);
                    Logger2.debug("StatisticsService setIsDebug isDebug: " + isDebug);
                }
            }

            @Override
            public void saveImageEventData(long timeStamp, String resource, int userId, String sessionId, int UID, int netWorkStatusType, String gpsLon, String gpsLat, String provinceName, String cityName, String address) throws RemoteException {
                // Each argument goes into the record field set beside it, and the int userId is
                // stored as a string. The caller's timestamp and network type are used as given,
                // rather than the current time or the service's networkStatus.
                ImageEventRecord eventRecord = new ImageEventRecord(database);
                eventRecord.setTime(timeStamp);
                eventRecord.setLogName(resource);
                eventRecord.setClientId(sessionId);
                eventRecord.setUid(UID);
                eventRecord.setUserId(String.valueOf(userId));
                eventRecord.setNetType(netWorkStatusType);
                eventRecord.setIp(gpsLon);
                eventRecord.setEventId(gpsLat);
                eventRecord.setLabelId(provinceName);
                eventRecord.setCountDimension(cityName);
                eventRecord.setCountValue(address);
                dataManager.addRecord(eventRecord);
                Logger2.debug("StatisticsService saveImageEventData");
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterNetworkReceiver();

        if (uploadScheduler != null) {
            uploadScheduler.release();
        }
        uploadScheduler = null;

        if (dataManager != null) {
            dataManager.release();
        }
        dataManager = null;

        uploadQueue = null;
        database = null;
        clientConfig = null;
    }
}
