/*
 * Location helpers: they turn an AMap PoiItem into an address string, measure the great-circle
 * distance between two coordinates, and check device location settings. Both address methods share
 * buildAddressBuilder, and a null item gives an empty string.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;

public class LocationUtils {

    /**
     * Concatenates province name, city name, ad name and snippet in that order with no separators,
     * skipping any that are null or empty.
     */
    private static StringBuilder buildAddressBuilder(@NonNull PoiItem poiItem)
    {
        StringBuilder builder = new StringBuilder();
        String str = poiItem.getProvinceName();

        if (!TextUtils.isEmpty(str))
        {
            builder.append(str);
        }

        str = poiItem.getCityName();
        if (!TextUtils.isEmpty(str))
        {
            builder.append(str);
        }

        str = poiItem.getAdName();
        if (!TextUtils.isEmpty(str))
        {
            builder.append(str);
        }

        str = poiItem.getSnippet();
        if (!TextUtils.isEmpty(str))
        {
            builder.append(str);
        }

        return  builder;
    }

    public static String getAddress(PoiItem poiItem)
    {
        if (poiItem == null)
        {
            return "";
        }

        return buildAddressBuilder(poiItem).toString();
    }

    /**
     * Builds the same text as getAddress, then appends poiItem.toString() directly after it.
     */
    public static String  getFullAddress(PoiItem poiItem)
    {
        if (poiItem == null)
        {
            return "";
        }

        StringBuilder builder = buildAddressBuilder(poiItem);
        String str = poiItem.toString();
        if (!TextUtils.isEmpty(str))
        {
            builder.append(str);
        }

        return builder.toString();
    }

    /**
     * Uses the spherical law of cosines with a radius in metres, so the result is in metres;
     * longitude comes before latitude in each pair. Example: two points on the equator one degree
     * of longitude apart give 6371393 × π/180 ≈ 111,202 m.
     */
    public static double  calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2)
    {
        final double EARTH_RADIUS = 6371393;

        double rad_long1  = Math.toRadians(longitude1);
        double rad_lat1  = Math.toRadians(latitude1);
        double rad_long2  = Math.toRadians(longitude2);
        double rad_lat2  = Math.toRadians(latitude2);

        // rounding can push the cosine slightly above 1 for identical points
        double  distance = EARTH_RADIUS * Math.acos(Math.min(1.0, Math.cos(rad_lat1) * Math.cos(rad_lat2) * Math.cos(rad_long1 - rad_long2)
                                                    + Math.sin(rad_lat1) * Math.sin(rad_lat2))
        );

        return  distance;
    }

    public static boolean isMockLocationEnabled(Context  context)
    {
		AppLogger.logInfo("debugTest", "LocationUtils(isOpenMockLocation) : " + Build.VERSION.SDK_INT);
        // Below API 23, reads the secure ALLOW_MOCK_LOCATION setting, where nonzero means enabled;
        // on API 23 and later this always returns false.
        if(Build.VERSION.SDK_INT < 23){
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
        }
        else {
            return false;
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationEnabled(Context  context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(gps || network) {
            return true;
        } else {
            return false;
        }
    }
	/**
	 * Returns true only for the three listed codes; any other value, including zero, gives false.
	 */
	public static boolean isRetryErrorCode(int errorCode){
        return errorCode == 1802 || errorCode == 1804 || errorCode == 1806;
	}
}
