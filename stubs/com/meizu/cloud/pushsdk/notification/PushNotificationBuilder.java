package com.meizu.cloud.pushsdk.notification;

/**
 * Stand-in for the Meizu push SDK's notification look (not served).
 */
public class PushNotificationBuilder {
}
