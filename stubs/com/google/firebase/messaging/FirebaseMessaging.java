package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging topics (plain stand-in, see README): without Google Play
 * services there is nobody to subscribe with.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
