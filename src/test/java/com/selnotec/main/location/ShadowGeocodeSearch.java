package com.selnotec.main.location;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, AMap's reverse geocoding (a web service of the map maker) answers from the
 * places of Robolectric's Geocoder shadow (see ShadowPoiSearch): the nearest place within the
 * query's radius gives the address, and the places around it its POIs. With no place near, the
 * answer has AMap's code 1800 (unknown error) and no address.
 */
@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {
    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        List<Address> near = ShadowPoiSearch.places(p.getLatitude(), p.getLongitude(), (int) query.getRadius());
        RegeocodeAddress address = null;
        if (!near.isEmpty()) {
            Address a = near.get(0);
            address = new RegeocodeAddress();
            address.setFormatAddress(a.getAddressLine(0));
            // what the Geocoder doesn't know is named "" (not null), as the service does
            address.setCountry(known(a.getCountryName()));
            address.setProvince(known(a.getAdminArea()));
            address.setCity(known(a.getLocality()));
            address.setDistrict(known(a.getSubLocality()));
            address.setTownship(known(a.getThoroughfare()));
            List<PoiItem> pois = new ArrayList<>();
            for (Address b : near) {
                pois.add(ShadowPoiSearch.toPoi(b, (int) ShadowPoiSearch.distance(p.getLatitude(), p.getLongitude(), b)));
            }
            address.setPois(pois);
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        final int code = address == null ? 1800 : 1000;
        final GeocodeSearch.OnGeocodeSearchListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, code));
        }
    }

    private static String known(String name) {
        return name == null ? "" : name;
    }
}
