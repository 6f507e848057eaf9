/*
 * Holds one follow-up visit record for a customer and converts it to and from the JSON that the
 * CRM protocol exchanges. Callers fill it through setters, or from a server object through
 * setListData or setVisitDateDetail. They then build a request body with createRecordJson for a
 * new record or editRecordJson for a change, and both run free-text fields through
 * CRMDataProtocol.encodeText with the caller's BASE64Encoder. The visit type decides whether the
 * address is parsed: only the location type reads "visit_place". setData copies the content fields
 * from another instance but leaves the ids alone.
 */
package com.selnotec.main.objects.crm;

import Decoder.BASE64Encoder;

import com.selnotec.main.objects.AddressData;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMCustomVisit implements Serializable {

    /**
     * Values for mVisitType; only VISIT_TYPE_LOCATION changes behaviour, because it is the one
     * case where setListData reads an address.
     */
    public static final int VISIT_TYPE_PHONE = 1;
    public static final int VISIT_TYPE_LOCATION = 2;
    private int mVisitId;
    private int mCompanyId;
    private int mCustomId;
    private int mVisitTime;
    private String mVisitPerson;
    private int mVisitType;
    private AddressData mVisitPlace;
    private String mVisitPhone;
    private String mVisitRemark;
    /**
     * Extra objects attached by callers; they appear in neither JSON payload and are not touched
     * by setData.
     */
    private List<Object> mDynamic = new ArrayList<>();

    /**
     * Chains to the no-arg constructor and then sets only the visit id; every other field keeps
     * its default of 0 or null.
     */
    public CRMCustomVisit(int id) {
        this();
        mVisitId = id;
    }

    /**
     * Returns the same value as getVisitTime; there is no separate update timestamp.
     */
    public int getUpdateTime() {
        return mVisitTime;
    }

    public int getVisitId() {
        return mVisitId;
    }

    public void setVisitId(int id) {
        mVisitId = id;
    }

    public void setVisitPhone(String phone) {
        this.mVisitPhone = phone;
    }

    public void setVisitRemark(String visitRemark) {
        this.mVisitRemark = visitRemark;
    }

    public void addDynamicData(Object dynamic) {
        mDynamic.add(dynamic);
    }

    public void setCompanyId(int companyId) {
        this.mCompanyId = companyId;
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    public void cleanDynamicData() {
        mDynamic.clear();
    }

    public String getVisitRemark() {
        return mVisitRemark;
    }

    public String getVisitPhone() {
        return mVisitPhone;
    }

    public CRMCustomVisit() {
        super();
    }

    public int getCustomId() {
        return mCustomId;
    }

    public void setCustomId(int customId) {
        this.mCustomId = customId;
    }

    public int getVisitTime() {
        return mVisitTime;
    }

    public void setVisitTime(int visitTime) {
        this.mVisitTime = visitTime;
    }

    public String getVisitPerson() {
        return mVisitPerson;
    }

    public void setVisitPerson(String visitPerson) {
        this.mVisitPerson = visitPerson;
    }

    public AddressData getVisitPlace() {
        return mVisitPlace;
    }

    public void setVisitPlace(AddressData visitPlace) {
        this.mVisitPlace = visitPlace;
    }

    public int getVisitType() {
        return mVisitType;
    }

    public void setVisitType(int visitType) {
        this.mVisitType = visitType;
    }

    /**
     * Builds the body for creating a record. Visitor, remark and address are encoded, while
     * company id, custom id, date, type and phone go in raw. With no place set, the address is
     * still sent as the encoded text of an empty object, "{}". If a put throws, the exception is
     * printed and the keys added so far are still returned.
     */
    public String createRecordJson(BASE64Encoder encoder) {//json转换
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("company_id",mCompanyId);
            jobject.put("custom_id", mCustomId);
            jobject.put("date", mVisitTime);//跟进时间
            jobject.put("visitor", CRMDataProtocol.encodeText(mVisitPerson,encoder));//跟进人
            jobject.put("visit_type",mVisitType);
            JSONObject addressObject = new JSONObject();//地址
            if(mVisitPlace!=null){
                addressObject.put("latitude",mVisitPlace.getLatitude());
                addressObject.put("longitude",mVisitPlace.getLongitude());
                addressObject.put("country",mVisitPlace.getCountry());
                addressObject.put("province",mVisitPlace.getProvince());
                addressObject.put("city",mVisitPlace.getCity());
                addressObject.put("district",mVisitPlace.getDistrict());
                addressObject.put("street",mVisitPlace.getStreet());
                addressObject.put("placeName",mVisitPlace.getPlaceName());
            }
            // The address object is turned into a string first, so the server receives one encoded
            // string rather than a nested object.
            jobject.put("visit_place", CRMDataProtocol.encodeText(addressObject.toString(), encoder));//地址
            jobject.put("visit_tele",mVisitPhone);
            jobject.put("remark", CRMDataProtocol.encodeText(mVisitRemark, encoder));//跟进内容
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }
    /**
     * The edit payload carries only id, company, visitor, phone and remark; time, type, customer
     * and place are not sent.
     */
    public String editRecordJson(BASE64Encoder encoder) {//json转换
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("visit_id",mVisitId);
            jobject.put("company_id",mCompanyId);
            jobject.put("visitor", CRMDataProtocol.encodeText(mVisitPerson,encoder));//跟进人
            jobject.put("visit_tele",mVisitPhone);
            jobject.put("remark", CRMDataProtocol.encodeText(mVisitRemark, encoder));//跟进内容
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    /**
     * Reads the fields shown in a list row. optInt and optString turn missing keys into 0 and "",
     * so a row without "visit_type" is treated as neither phone nor location.
     */
    public void setListData(JSONObject object){
       mVisitTime = object.optInt("date");
        mVisitType = object.optInt("visit_type");
        mVisitPerson = object.optString("visitor");
        // For any other type mVisitPlace is not touched, so a value left from an earlier call
        // stays in place.
        if(mVisitType==VISIT_TYPE_LOCATION){//地址跟进，解析address
            mVisitPlace = new AddressData();
            try {
                // The place is parsed directly as JSON text. If parsing fails, mVisitPlace stays a
                // fresh AddressData with nothing set, because the constructor throws before any
                // setter runs.
                JSONObject addressObject = new JSONObject(object.optString("visit_place"));
                mVisitPlace.setLatitude(addressObject.optDouble("latitude"));
                mVisitPlace.setLongitude(addressObject.optDouble("longitude"));
                mVisitPlace.setCountry(addressObject.optString("country"));
                mVisitPlace.setProvince(addressObject.optString("province"));
                mVisitPlace.setCity(addressObject.optString("city"));
                mVisitPlace.setDistrict(addressObject.optString("district"));
                mVisitPlace.setStreet(addressObject.optString("street"));
                mVisitPlace.setPlaceName(addressObject.optString("placeName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The detail view needs the list fields plus phone and remark, so this reuses setListData and
     * then adds those two.
     */
    public void setVisitDateDetail(JSONObject object){
       setListData(object);
       mVisitPhone = object.optString("visit_tele");
       mVisitRemark = object.optString("remark");
   }

   /**
    * Copies the six content fields but not the visit, company or customer id. mVisitPlace is
    * copied by reference, so both objects then share one AddressData.
    */
   public void setData(CRMCustomVisit visitDate){
      mVisitTime = visitDate.mVisitTime;
      mVisitType = visitDate.mVisitType;
      mVisitPerson = visitDate.mVisitPerson;
      mVisitPlace = visitDate.mVisitPlace;
      mVisitPhone = visitDate.mVisitPhone;
      mVisitRemark = visitDate.mVisitRemark;
   }
}
