package com.selnotec.main.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, AMap's location client (which needs the map maker's location service and
 * network) takes its fixes from Robolectric's location manager: started, it listens to the GPS
 * provider and hands each fix (the device position a test gives, e.g. the launcher's
 * "location:" step) to its listeners as an AMapLocation; the position known already comes at once.
 * With the location service off, it answers AMap's error 12 (no location permission/switch).
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    private Context context;
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option;
    private LocationListener gps;
    private AMapLocation last;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context.getApplicationContext();
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected void startLocation() {
        if (gps != null) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            deliver(failed);
            return;
        }
        gps = this::fix;
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gps, Looper.getMainLooper());
        Location known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (known != null) {
            fix(known);
        }
    }

    private void fix(Location location) {
        AMapLocation a = new AMapLocation(location);
        a.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        a.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        last = a;
        deliver(a);
        if (option != null && option.isOnceLocation()) {
            stopLocation();
        }
    }

    private void deliver(AMapLocation a) {
        for (AMapLocationListener l : new ArrayList<>(listeners)) {
            l.onLocationChanged(a);
        }
    }

    @Implementation
    protected void stopLocation() {
        if (gps != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gps);
            gps = null;
        }
    }

    @Implementation
    protected boolean isStarted() {
        return gps != null;
    }

    @Implementation
    protected AMapLocation getLastKnownLocation() {
        return last;
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listeners.clear();
    }
}
