/*
 * Customer list query that tracks whether its selection criteria changed and serializes them to
 * JSON with paging and a date window. Setters for year, quarter, month, region, scope, label and
 * state raise mChange only when the value differs, and setChange lets the caller clear or force
 * it. toJsonString encodes the region strings through CRMDataProtocol.encodeText and then calls
 * setTime to add start_time and end_time.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListFilter implements Serializable {
	
	public final static int TYPE_ALL = 0;
	public final static int TYPE_MY = 1;
	public final static int TYPE_PUBLIC = 2;
	public final static int TYPE_PRE_ALLOCATION = 3;

	/**
	 * Set by the criteria setters when a value changes; the paging, ordering, privilege,
	 * enterprise, charge and switch setters leave it untouched.
	 */
	private boolean mChange;
	private int enterpriseId;
	/**
	 * Starts at -1, not 0, and goes out as priv_flag unchanged unless set.
	 */
	private int privilegeFlag = -1;

	private int mYear;
	private int mQuarter;
	private int mMonth;
	private String mProvince = "";
	private String mCity = "";
	private String mLocality = "";
	private int customScope = 0;
	private int customLabel = 0;
	private int customState = 0;
	private int mCustomSwitch = 0;

	private int chargeId = 0;
	private int lastCustomId;
	private int lastCustomUpdateTime;
	private int pageCount = 20;
	private boolean isAscending;

	public CustomListFilter() {

	}

	public void setCustomSwitch(int mCustomSwitch) {
		this.mCustomSwitch = mCustomSwitch;
	}

	public boolean isChange() {
		return mChange;
	}

	public void setYear(int mYear) {
		if ( mYear != this.mYear) {
			mChange = true;
			this.mYear = mYear;
		}
	}

	public void setQuarter(int mQuarter) {
		if ( this.mQuarter != mQuarter ) {
			mChange = true;
			this.mQuarter = mQuarter;
		}
	}

	public void setMonth(int mMonth) {
		if ( this.mMonth != mMonth ) {
			mChange = true;
			this.mMonth = mMonth;
		}
	}

	public int getYear() {
		return mYear;
	}

	public int getQuarter() {
		return mQuarter;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String mProvince) {
		// Calls equals on the argument, as setLocality does, so the argument must not be null;
		// setCity calls it on the stored value instead.
		if ( !mProvince.equals(this.mProvince) ) {
			mChange = true;
			this.mProvince = mProvince;
		}
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		if (!this.mCity.equals(mCity)) {
			mChange = true;
			this.mCity = mCity;
		}
	}

	public String getLocality() {
		return mLocality;
	}

	public void setLocality(String mLocality) {
		if ( !mLocality.equals(this.mLocality) ) {
			this.mLocality = mLocality;
			mChange = true;
		}
	}

	public void setPrivilegeFlag(int privilegeFlag) {
		this.privilegeFlag = privilegeFlag;
	}

	public int getPrivilegeFlag() {
		return privilegeFlag;
	}

	public int getCustomScope() {
		return customScope;
	}

	public void setCustomScope(int customScope) {
		if ( this.customScope != customScope ) {
			this.customScope = customScope;
			mChange = true;
		}
	}

	public int getCustomLabel() {
		return customLabel;
	}

	public void setCustomLabel(int customLabel) {
		if ( this.customLabel != customLabel ) {
			this.customLabel = customLabel;
			mChange = true;
		}
	}

	public int getCustomState() {
		return customState;
	}

	public void setCustomState(int customState) {
		if ( this.customState != customState ) {
			this.customState = customState;
			mChange = true;
		}
	}

	/**
	 * True when scope, label and state are all 0; year, quarter, month and region are not
	 * considered.
	 */
	public boolean isDefaultFilter() {
		return customScope == 0 && customLabel == 0 && customState == 0;
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public int getChargeId() {
		return chargeId;
	}

	public void setChargeId(int chargeId) {
		this.chargeId = chargeId;
	}

	public void setLastCustomId(int lastCustomId) {
		this.lastCustomId = lastCustomId;
	}

	public void setLastCustomUpdateTime(int lastCustomUpdateTime) {
		this.lastCustomUpdateTime = lastCustomUpdateTime;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean isAscending() {
		return isAscending;
	}

	public void setAscending(boolean isAscending) {
		this.isAscending = isAscending;
	}

	public String toJsonString(BASE64Encoder bytesEncoder) throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("priv_flag", privilegeFlag);
		jsonObject.put("province", CRMDataProtocol.encodeText(mProvince, bytesEncoder));
		jsonObject.put("city", CRMDataProtocol.encodeText(mCity, bytesEncoder));
		jsonObject.put("locality", CRMDataProtocol.encodeText(mLocality, bytesEncoder));
		jsonObject.put("custom_scope", customScope);
		jsonObject.put("custom_label", customLabel);
		jsonObject.put("custom_state", customState);
		jsonObject.put("custom_switch", mCustomSwitch);
		jsonObject.put("company_id", enterpriseId);
		jsonObject.put("charge_id", chargeId);
		jsonObject.put("last_custom_id", lastCustomId);
		jsonObject.put("last_update_time", lastCustomUpdateTime);
		jsonObject.put("page_count", pageCount);
		// The flag goes out as an int: ascending sends reverse 1, otherwise 0.
		jsonObject.put("reverse", isAscending ? 1 : 0);

		setTime(jsonObject);

		return jsonObject.toString();
	}

	/**
	 * Each window runs from the first day of the period to the first day of the next one, built
	 * with TimeUtil.toDayStart where month m is passed as m-1, so months count from 0; year 0
	 * sends 0 for both.
	 */
	public void setTime(JSONObject jsonObject) throws JSONException {

		int startTime;
		int endTime;

		if (mYear != 0) {

			// Quarter 0 means the whole year: from month 0 of the year to month 0 of the next
			// year.
			if (mQuarter == 0) {
				startTime = TimeUtil.toDayStart(mYear, 0, 1);
				endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
			} else {

				if (mMonth == 0) {

					// Quarter q with no month starts at month (q-1)*3; for q=2 that is month 3,
					// and the end is month 6.
					startTime = TimeUtil.toDayStart(mYear, (mQuarter - 1) * 3,
							1);

					// Quarter 4 would end at month 12, so the end rolls over to month 0 of the
					// next year.
					if (mQuarter == 4) {
						endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
					} else {
						endTime = TimeUtil.toDayStart(mYear, mQuarter * 3, 1);
					}

				} else {

					// A month only counts when a quarter is also set; month m starts at index m-1,
					// so m=3 gives index 2 and ends at index 3.
					startTime = TimeUtil.toDayStart(mYear, mMonth - 1, 1);

					// December rolls the end over to the next year's month 0 instead of index 12.
					if (mMonth == 12) {
						endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
					} else {
						endTime = TimeUtil.toDayStart(mYear, mMonth, 1);
					}
				}
			}
		} else {
			startTime = 0;
			endTime = 0;
		}
		jsonObject.put("end_time", endTime);
		jsonObject.put("start_time", startTime);
	}

	public void setChange(boolean mChange) {
		this.mChange = mChange;
	}
}
