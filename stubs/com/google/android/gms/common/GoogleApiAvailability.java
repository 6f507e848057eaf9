package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (plain stand-in, see README): this
 * machine has no Google Play services, so the answer is never SUCCESS.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 1: the services are missing. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }
}
