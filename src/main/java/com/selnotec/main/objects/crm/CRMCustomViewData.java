/*
 * Holds one CRM customer for viewing and editing. Three setDataBy...Json methods fill it from
 * different server object shapes, each reading its own subset of keys. setData copies another
 * instance with the same id and marks this one initialized. toJsonStringForCreateEdit writes the
 * create or edit payload with text fields run through CRMDataProtocol.encodeText. setRequest sets
 * the request flag, setData sets the init flag, and setNotRequestAndInit clears both.
 */
package com.selnotec.main.objects.crm;

import Decoder.BASE64Encoder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.SimpleAddressData;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMCustomViewData implements Serializable {

    /**
     * An id of ID_CREATE marks a customer not yet saved; setId replaces the id only while it still
     * holds this value.
     */
    public static final int ID_CREATE = -1;
    public static final int LABEL_DEFAULT = 0;

    private int mId;
    private int mEnterpriseId;
    private boolean mIsRequest;
    private boolean mIsInit;
    private String mCustomName = "";
    private int mCustomLabel = LABEL_DEFAULT;
    private SimpleAddressData mAddressData;
    private int mChargeId = 0;

    /**
     * A switch value of 2 overrides this state when getCustomState reads it.
     */
    private int mCustomState = 0;
    private int mSwitch = 0;
    private int mMayLoss;
    /**
     * Holds items of any type appended by addDynamicData; this class only stores and clears them.
     */
    private List<Object> mDynamicData;
    private List<Integer> mRemindTime;

    private String mChargeName;
    private String mContactPhone;
    private String mContactName;
    private String mCustomRemark;
    private int mUpdateTime;

    public CRMCustomViewData(int id) {
        mId = id;
        mAddressData = new SimpleAddressData();
        mDynamicData = new ArrayList<>();
        mRemindTime = new ArrayList<>();
    }

    public List<Object> getDynamicData() {

        return mDynamicData;
    }

    public void cleanDynamicData() {
        mDynamicData.clear();
    }

    public void addDynamicData(Object object) {
        mDynamicData.add(object);
    }

    public void setId(int id) {
        // Once a real id is set, later calls are ignored: -1 to 42 is accepted, then 42 to 50 is
        // not.
        if (mId != ID_CREATE) {
            return;
        }
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getEnterpriseId() {
        return mEnterpriseId;
    }

    public void setEnterpriseId(int mEnterpriseId) {
        this.mEnterpriseId = mEnterpriseId;
    }


    public int getCustomLabel() {
        return mCustomLabel;
    }

    public void setCustomLabel(int mCustomLabel) {
        this.mCustomLabel = mCustomLabel;
    }

    public int getChargeId() {
        return mChargeId;
    }

    public void setChargeId(int charge_Id) {
        this.mChargeId = charge_Id;
    }

    public String getCustomRemark() {
        return mCustomRemark;
    }

    public void setCustomRemark(String mCustomRemark) {
        this.mCustomRemark = mCustomRemark;
    }

    public String getCustomName() {
        return mCustomName;
    }

    public void setCustomName(String mCustomName) {
        this.mCustomName = mCustomName;
    }

    public String getCustomNameForShow(boolean isForList) {

        String showCustomName = mCustomName;
        // List rows pass the name to StringUtils.ellipsize with a limit of 20; other views get it
        // unchanged.
        if (isForList) {
            showCustomName = StringUtils.ellipsize(showCustomName, 20);
        }
        return showCustomName;
    }

    public String getContactPhone() {
        return mContactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.mContactPhone = contactPhone;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String mContactName) {
        this.mContactName = mContactName;
    }

    public SimpleAddressData getAddress() {
        return mAddressData;
    }

    public String getChargeName() {
        return mChargeName;
    }

    public void setChargeName(String mChargeName) {
        this.mChargeName = mChargeName;
    }

    public int getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(int mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }


    /**
     * getCustomStateShow maps the -100 result to the already_close text.
     */
    public int getCustomState() {
        // switch state 2 means the customer is closed
        if (mSwitch == 2)
            return -100;

        return mCustomState;
    }

    public int getSwitch() {
        return mSwitch;
    }

    public void setSwitch(int aSwitch) {
        mSwitch = aSwitch;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void setNotRequestAndInit() {
        mIsRequest = false;
        mIsInit = false;
    }

    public boolean isRequest() {
        return mIsRequest;
    }

    public List<Integer> getRemindTime() {
        return mRemindTime;
    }

    public void addRemindTime(int[] reminds) {

        // Replaces the earlier reminders, and an empty array leaves the list empty.
        mRemindTime.clear();
        for (int i = 0; i < reminds.length; i++) {
            mRemindTime.add(reminds[i]);
        }
    }

    /**
     * Returns a string resource id, not text. 1 maps to not_deal, 2 to following, 3 to
     * maybe_wastage, 4 to wastage and -100 to already_close, while any other value, 0 included,
     * falls to following. For example, switch 2 with state 1 reads -100 and shows already_close.
     */
    public int getCustomStateShow() {

        int stateStr;
        int state = getCustomState();

        switch (state) {

            case 1:
                stateStr = R.string.not_deal;
                break;

            case 2:
                stateStr = R.string.following;
                break;

            case 3:
                stateStr = R.string.maybe_wastage;
                break;

            case 4:
                stateStr = R.string.wastage;
                break;

            case -100:
                stateStr = R.string.already_close;
                break;

            default:
                stateStr = R.string.following;
                break;
        }

        return stateStr;
    }

    public void setRequest() {
        mIsRequest = true;
    }

    public void setData(CRMCustomViewData customViewData) {

        // A null source, or one with a different id, is logged and ignored, leaving this instance
        // and its init flag unchanged.
        if (null == customViewData || mId != customViewData.getId()) {
            AppLogger.logError("crm~","CRMCustomViewData,setData, not same data");
            return;
        }

        mCustomName = customViewData.getCustomName();
        mEnterpriseId = customViewData.getEnterpriseId();
        mCustomLabel = customViewData.getCustomLabel();
        // The address is passed into this instance's own SimpleAddressData through setAddressData
        // instead of taking over the other object.
        mAddressData.setAddressData(customViewData.getAddress());
        mChargeId = customViewData.getChargeId();
        mContactName = customViewData.getContactName();
        mContactPhone = customViewData.getContactPhone();
        mCustomRemark = customViewData.getCustomRemark();
        mChargeName = customViewData.getChargeName();
        mUpdateTime = customViewData.getUpdateTime();
        // State and switch are read from the fields directly, so the -100 override of
        // getCustomState is not copied as a state. A switch of 0 in the source does not overwrite
        // the current value.
        mCustomState = customViewData.mCustomState;
        int switchData = customViewData.mSwitch;
        if (switchData != 0) {
            mSwitch = switchData;
        }

        // The source's list object itself is assigned, so both instances share one reminder list
        // afterwards.
        mRemindTime = customViewData.getRemindTime();

        mIsInit = true;
    }

    /**
     * JSONException goes to the caller. The name, address parts, contact name and remark go
     * through encodeText, while the ids, label and phone are put as they are; mId is -1 for a
     * customer being created.
     */
    public String toJsonStringForCreateEdit(BASE64Encoder encoder) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("custom_id", mId);
        jsonObject.put("company_id", mEnterpriseId);
        jsonObject.put("custom_name", CRMDataProtocol.encodeText(mCustomName, encoder));
        jsonObject.put("custom_label", mCustomLabel);
        jsonObject.put("province", CRMDataProtocol.encodeText(mAddressData.getProvince(), encoder));
        jsonObject.put("city", CRMDataProtocol.encodeText(mAddressData.getCity(), encoder));
        jsonObject.put("locality", CRMDataProtocol.encodeText(mAddressData.getLocality(), encoder));
        jsonObject.put("street", CRMDataProtocol.encodeText(mAddressData.getDetailAddress(), encoder));
        jsonObject.put("charge_id", mChargeId);
        jsonObject.put("contact_name", CRMDataProtocol.encodeText(mContactName, encoder));
        jsonObject.put("tele", mContactPhone);

        jsonObject.put("remark", CRMDataProtocol.encodeText(mCustomRemark, encoder));



        return jsonObject.toString();
    }

    public void setDataByCustomListJson(JSONObject jsonObject) {

        // The list shape carries the state under "state" and has no remark or reminder keys, so
        // those fields keep their values.
        mCustomName = jsonObject.optString("custom_name");
        mAddressData.setCity(jsonObject.optString("city", ""));
        mAddressData.setProvince(jsonObject.optString("province"));
        mAddressData.setLocality(jsonObject.optString("locality"));
        mAddressData.setDetailAddress(jsonObject.optString("street"));
        mCustomLabel = jsonObject.optInt("custom_label", 0);
        mContactPhone = jsonObject.optString("tele", "");
        mContactName = jsonObject.optString("contact_name", "");
        // A missing charge_id becomes -1 here and in setDataByCustomDataJson.
        mChargeId = jsonObject.optInt("charge_id", -1);
        mChargeName = jsonObject.optString("charge_name", "");
        mCustomState = jsonObject.optInt("state");
        mSwitch = jsonObject.optInt("switch");
        mMayLoss = jsonObject.optInt("mayloss");
        mUpdateTime = jsonObject.optInt("update_time", 0);
    }

    public int getMayLoss() {
        return mMayLoss;
    }

    public void setDataByCustomDataJson(JSONObject jsonObject) {

        mCustomName = jsonObject.optString("custom_name");
        mCustomLabel = jsonObject.optInt("custom_label", 0);
        mChargeId = jsonObject.optInt("charge_id", -1);
        mChargeName = jsonObject.optString("charge_name", "");
        mAddressData.setProvince(jsonObject.optString("province", ""));
        mAddressData.setCity(jsonObject.optString("city", ""));
        mAddressData.setLocality(jsonObject.optString("locality", ""));
        mAddressData.setDetailAddress(jsonObject.optString("street", ""));
        mContactName = jsonObject.optString("contact_name", "");
        mContactPhone = jsonObject.optString("tele", "");
        mCustomRemark = jsonObject.optString("remark", "");
        // The detail shape uses "custom_state" where the list shape uses "state".
        mCustomState = jsonObject.optInt("custom_state");
        mSwitch = jsonObject.optInt("switch");
        mMayLoss = jsonObject.optInt("mayloss");

        // The reminder list is rebuilt from remind_time, and a missing array leaves it empty.
        JSONArray jsonArray = jsonObject.optJSONArray("remind_time");
        mRemindTime.clear();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            mRemindTime.add(jsonArray.optInt(i));
        }
        mUpdateTime = jsonObject.optInt("update_time");
    }

    /**
     * Sets just the name, charge id and name, state and phone. The phone comes from "custom_tele",
     * and a missing charge_id becomes 0 rather than -1.
     */
    public void setDataByBusinessDataJson(JSONObject jsonObject) {

        mCustomName = jsonObject.optString("custom_name");
        mChargeId = jsonObject.optInt("charge_id");
        mChargeName = jsonObject.optString("charge_name");
        mCustomState = jsonObject.optInt("custom_state");
        mContactPhone = jsonObject.optString("custom_tele");
    }
}
