/*
 * Holds an address as province, city, locality and detail, each starting empty, and formats it as
 * a single string. It is Serializable, and setAddressData copies all four parts from another
 * instance.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

public class SimpleAddressData implements Serializable {
    private String province = "";
    private String city = "";
    private String locality = "";
    private String detailAddress = "";

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setAddressData(@NonNull SimpleAddressData data) {
        this.province = data.getProvince();
        this.city = data.getCity();
        this.locality = data.getLocality();
        this.detailAddress = data.getDetailAddress();
    }

    @Override
    public String toString() {
        // The dash form is used only when the province is non-empty; e.g. P, C, L, D gives
        // "P-C-L-D", while an empty province gives the remaining parts joined with no separators.
        if (TextUtils.isEmpty(this.province)) {
            return province + city + locality + detailAddress;
        } else {
            return province + "-" + city + "-" + locality + "-" + detailAddress;
        }
    }

    public String getAddressDataString() {
        // Same rule as toString, without the detail part.
        if (TextUtils.isEmpty(this.province)) {
            return province + city + locality;
        } else {
            return province + "-" + city + "-" + locality;
        }
    }
    public boolean isDataEmpty() {
        // TextUtils.isEmpty treats null and empty alike, so parts set to null still count as
        // empty.
        return TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(locality) && TextUtils.isEmpty(detailAddress);
    }
}
