/*
 * Receives FCM messages and routes them by their data payload. When the isCustom entry parses as
 * true, the content entry goes to the app's message callback through FireBaseUtils. Otherwise the
 * title and body entries are wrapped in a PushMessage and broadcast to this app's own package as a
 * push event. For a notification payload, its title and body are logged. A message with neither
 * kind of payload is logged as empty.
 */
package com.jallenia.pushservice.sdk.fcm;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;
import com.jallenia.pushservice.sdk.shared.data.CommonContentMessage;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM推送消息服务
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final boolean CAN_PRINT_SENSITIVE = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FireBaseUtils.log("收到推送 From: " + remoteMessage.getFrom());
        Map<String, String> messageMap = new HashMap<>();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            FireBaseUtils.log("收到推送 Message data payload size: " + remoteMessage.getData().size());
            // Boolean.parseBoolean is true only for a case-insensitive "true", so a missing value
            // or something like "1" falls through to the notification path.
            boolean isCustom = Boolean.parseBoolean(remoteMessage.getData().get(IS_CUSTOM_KEY));

            if (isCustom) {
                // Empty content stops here; FireBaseUtils.receiveMsg also drops anything that
                // arrives while no message callback is set.
                String msg = remoteMessage.getData().get(CONTENT_KEY);
                if (!TextUtils.isEmpty(msg)) {
                    // 透传给消息回调
                    FireBaseUtils.receiveMsg(msg);
                }
            } else {
                // The data map, not the FCM notification payload, supplies the title and body for
                // the broadcast.
                sendNotification(new NoficationMsgWrapper(remoteMessage.getData()));
            }

        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            FireBaseUtils.log("收到通知 Message Notification title: " + notification.getTitle() + " body: " + notification.getBody());

            messageMap.put("title", notification.getTitle());
            messageMap.put("body", notification.getBody());
        }

        if (remoteMessage.getData().size() <= 0 && remoteMessage.getNotification() == null) {
            FireBaseUtils.log("onMessageReceived empty msg ?!");
        }

    }

    /**
     * Gives a read-only view over the data map, keyed by TITLE_KEY and BODY_KEY; an absent key
     * yields null.
     */
    class NoficationMsgWrapper {
        private final Map<String, String> notification;

        public NoficationMsgWrapper(Map<String, String> map) {
            notification = map;
        }

        public String getTitle() {
            return notification.get(TITLE_KEY);
        }

        public String getBody() {
            return notification.get(BODY_KEY);
        }
    }

    private void sendNotification(NoficationMsgWrapper notification) {
        // The message is dropped only when both fields are empty. A title with no body, or a body
        // with no title, is still sent.
        if (TextUtils.isEmpty(notification.getTitle()) && TextUtils.isEmpty(notification.getBody())) {
            FireBaseUtils.log("can not send empty title and body");
            return;
        }
        sendNotification(genCommonPushMsg(notification));
    }

    /**
     * Targets the package named in the message, which genCommonPushMsg sets to this app.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach that package even while it is in the
     * stopped state.
     */
    private void sendNotification(PushMessage message) {
        Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
        intent.setPackage(message.packageName);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Receivers must look the message up under this exact extra key.
        intent.putExtra("APP_PUSH_MESSAGE", message);
        BroadcastUtil.sendBroadcastResponseAsService(getApplicationContext(), intent);
        LogTool.d("Send broadcast " + message.style + ", " + message.packageName);
    }

    private PushMessage genCommonPushMsg(NoficationMsgWrapper notification) {
        PushMessage commonMsg = new PushMessage();

        commonMsg.packageName = getPackageName();

        // Style 1 is paired with the commonContentMessage filled in below.
        commonMsg.style = 1;
        commonMsg.commonContentMessage = new CommonContentMessage();

        commonMsg.commonContentMessage.notificationTitle = notification.getTitle();
        commonMsg.commonContentMessage.notificationText = notification.getBody();

        return commonMsg;
    }

    /**
     * Keys read from the FCM data payload. They are public and non-final, so reassigning one
     * changes parsing for every later message.
     */
    public static String TITLE_KEY = "title";
    public static String BODY_KEY = "body";
    public static String CONTENT_KEY = "content";
    public static String IS_CUSTOM_KEY = "isCustom";
}
