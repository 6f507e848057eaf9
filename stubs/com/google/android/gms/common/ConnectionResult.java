package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes (plain stand-in, see README).
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
