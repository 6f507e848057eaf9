package com.selnotec.main.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Under Robolectric, AMap's POI search (a web service of the map maker) answers from the host's
 * own location support instead of the network: the places are the Addresses that Robolectric's
 * Geocoder shadow was given (shadowOf(ShadowPoiSearch.geocoder()).setFromLocation(...)), and a
 * search keeps those within the search bound, nearest first, whose name or address holds the
 * keyword. Results come on the main looper with AMap's success code, 1000.
 */
@Implements(PoiSearch.class)
public class ShadowPoiSearch {
    private static Geocoder geocoder;
    private static final List<Address> PLACES = new ArrayList<>();

    @RealObject
    private PoiSearch real;
    private PoiSearch.OnPoiSearchListener listener;

    /** The one Geocoder whose Robolectric shadow holds the places of the run. */
    public static synchronized Geocoder geocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        }
        return geocoder;
    }

    @Resetter
    public static synchronized void reset() {
        geocoder = null;
        PLACES.clear();
    }

    /** Adds a place to the ones the Geocoder shadow holds (the same place given again, as by an earlier test of the run, once). */
    public static synchronized void addPlace(Address place) {
        PLACES.removeIf(p -> String.valueOf(p.getFeatureName()).equals(String.valueOf(place.getFeatureName()))
                && p.getLatitude() == place.getLatitude() && p.getLongitude() == place.getLongitude());
        PLACES.add(place);
        org.robolectric.Shadows.shadowOf(geocoder()).setFromLocation(new ArrayList<>(PLACES));
    }

    /** The places the Geocoder shadow holds, nearest to (lat, lon) first, within radius metres (0: any). */
    static List<Address> places(double lat, double lon, int radius) {
        List<Address> found = new ArrayList<>();
        try {
            for (Address a : geocoder().getFromLocation(lat, lon, 50)) {
                if (radius <= 0 || distance(lat, lon, a) <= radius) {
                    found.add(a);
                }
            }
        } catch (IOException e) {
            return found;
        }
        found.sort((x, y) -> Float.compare(distance(lat, lon, x), distance(lat, lon, y)));
        return found;
    }

    static float distance(double lat, double lon, Address a) {
        float[] d = new float[1];
        Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), d);
        return d[0];
    }

    static PoiItem toPoi(Address a, int distance) {
        String title = a.getFeatureName() == null ? a.getAddressLine(0) : a.getFeatureName();
        PoiItem poi = new PoiItem(String.valueOf((title + a.getLatitude() + a.getLongitude()).hashCode()),
                new LatLonPoint(a.getLatitude(), a.getLongitude()), title, a.getAddressLine(0));
        // the service names no province, city or district it doesn't know ("", not null)
        poi.setProvinceName(a.getAdminArea() == null ? "" : a.getAdminArea());
        poi.setCityName(a.getLocality() == null ? "" : a.getLocality());
        poi.setAdName(a.getSubLocality() == null ? "" : a.getSubLocality());
        poi.setDistance(distance);
        return poi;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void searchPOIAsyn() {
        PoiSearch.Query query = real.getQuery();
        PoiSearch.SearchBound bound = real.getBound();
        String keyword = query == null || query.getQueryString() == null ? "" : query.getQueryString();
        LatLonPoint center = bound == null ? null : bound.getCenter();
        List<Address> candidates = center == null ? places(0, 0, 0)
                : places(center.getLatitude(), center.getLongitude(), bound.getRange());
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (Address a : candidates) {
            String text = a.getFeatureName() + " " + a.getAddressLine(0);
            if (keyword.isEmpty() || text.contains(keyword)) {
                pois.add(toPoi(a, center == null ? 0 : (int) distance(center.getLatitude(), center.getLongitude(), a)));
            }
        }
        int pageSize = query == null || query.getPageSize() <= 0 ? 20 : query.getPageSize();
        ArrayList<PoiItem> page = new ArrayList<>(pois.subList(0, Math.min(pageSize, pois.size())));
        final PoiResult result = PoiResult.createPagedResult(query, bound, null, null, pageSize, 1, page);
        final PoiSearch.OnPoiSearchListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, 1000));
        }
    }
}
