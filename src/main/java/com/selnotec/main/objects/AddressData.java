/*
 * Holds one location record, made up of coordinates, administrative address parts, a place name
 * and a Wi‑Fi name and MAC, and converts it between map, text and JSON forms. Values come in
 * through the setters, setLocationData, the copy constructor or setLocationByJsonStr. They go out
 * through getLatLng, the joined address strings and getLocationJson. getLocationJson and
 * setLocationByJsonStr use the same KEY_ constants, so an object written by one reads back into
 * the same values through the other. String fields start as empty strings and coordinates as 0.
 */
package com.selnotec.main.objects;

import com.amap.api.maps2d.model.LatLng;
import com.selnotec.main.misc.AppLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址数据
 * 
 */
public class AddressData implements Serializable {
	// 国家，省，市，区，街道，地名，经纬度坐标
	private String mCountry = "";
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private String mStreet = "";
	private String mPlaceName = "";
	private double mLatitude;
	private double mLongitude;

	private String wifiName = "";
	private String wifiMac = "";

	/**
	 * JSON field names shared by getLocationJson and setLocationByJsonStr; renaming one changes
	 * both the written and the read format.
	 */
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_CITY = "city";
	private static final String KEY_DISTRICT = "district";
	private static final String KEY_STREET = "street";
	private static final String KEY_PLACE_NAME = "placeName";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_WIFI_NAME = "wifiName";
	private static final String KEY_WIFI_MAC = "wifiMac";

	public AddressData() {
	}

	/**
	 * A null source leaves every field at its default: empty strings and 0.0 coordinates.
	 */
	public AddressData(AddressData old) {
		if (old != null) {
			mLatitude = old.mLatitude;
			mLongitude = old.mLongitude;
			mCountry = old.mCountry;
			mProvince = old.mProvince;
			mCity = old.mCity;
			mDistrict = old.mDistrict;
			mStreet = old.mStreet;
			mPlaceName = old.mPlaceName;

			wifiName = old.wifiName;
			wifiMac = old.wifiMac;
		}
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public LatLng getLatLng() {
		return new LatLng(mLatitude, mLongitude);
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public String getPlaceName() {
		return mPlaceName;
	}

	public void setPlaceName(String placeNsme) {
		mPlaceName = placeNsme;
	}

	/**
	 * Joins the parts with no separator and leaves out the country and the place name.
	 */
	public String getAddress() {
		return mProvince + mCity + mDistrict + mStreet;
	}

	public String getDetailAddress() {
		return mProvince + mCity + mDistrict + mStreet + mPlaceName;
	}

	/**
	 * Compares only the joined text, so coordinates, country and Wi‑Fi fields are ignored; once
	 * the getAddress results are equal, the second test reduces to equal place names.
	 */
	public boolean isSameAddressData(AddressData old) {
		return old != null && getAddress().equals(old.getAddress())
				&& getDetailAddress().equals(old.getDetailAddress());
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}
	
	/**
	 * Sets coordinates and address parts in one call; wifiName and wifiMac keep their current
	 * values.
	 */
	public void setLocationData(double latitude, double longitude,
			String country, String province, String city, String district,
			String street, String placeName) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCountry = country;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mStreet = street;
		mPlaceName = placeName;
	}

	/**
	 * org.json rejects NaN or infinite doubles, so such a longitude throws at the first put; the
	 * later keys are then skipped and the partly filled object is still returned after logging.
	 */
	public JSONObject getLocationJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_LONGITUDE, mLongitude);
			json.put(KEY_LATITUDE, mLatitude);
			json.put(KEY_COUNTRY, mCountry);
			json.put(KEY_PROVINCE, mProvince);
			json.put(KEY_CITY, mCity);
			json.put(KEY_DISTRICT, mDistrict);
			json.put(KEY_STREET, mStreet);
			json.put(KEY_PLACE_NAME, mPlaceName);

			json.put(KEY_WIFI_NAME, wifiName);
			json.put(KEY_WIFI_MAC, wifiMac);
		} catch (JSONException e) {
			AppLogger.logErrorWithThrowable("attendance~", e);
		}
		return json;
	}

	public String getLocationJsonStr() {
		return getLocationJson().toString();
	}

	/**
	 * Despite its name, this takes an already parsed JSONObject. Each missing key falls back to
	 * the current field value, so a partial object overwrites only the fields it carries.
	 */
	public void setLocationByJsonStr(JSONObject json) {
		mLongitude = json.optDouble(KEY_LONGITUDE, mLongitude);
		mLatitude = json.optDouble(KEY_LATITUDE, mLatitude);
		mCountry = json.optString(KEY_COUNTRY, mCountry);
		mProvince = json.optString(KEY_PROVINCE, mProvince);
		mCity = json.optString(KEY_CITY, mCity);
		mDistrict = json.optString(KEY_DISTRICT, mDistrict);
		mStreet = json.optString(KEY_STREET, mStreet);
		mPlaceName = json.optString(KEY_PLACE_NAME, mPlaceName);
		wifiName = json.optString(KEY_WIFI_NAME, wifiName);
		wifiMac = json.optString(KEY_WIFI_MAC, wifiMac);
	}
}
