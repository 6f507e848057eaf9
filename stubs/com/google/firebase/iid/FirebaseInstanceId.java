package com.google.firebase.iid;

/**
 * Stand-in for Firebase instance ids (plain stand-in, see README): without Google Play services
 * there is no token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
