/*
 * Holds a seller's yearly sales targets: twelve monthly, four quarterly and one yearly figure. The
 * JSONArray constructor parses a row, the setters replace values, and getJsonStrForSet serializes
 * them with a company id, encoding the target block through CRMDataProtocol.encodeText.
 */
package com.selnotec.main.objects.crm;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerTargetData implements Serializable {

    private int mYearTarget; //年度目标
    private int id; //销售id
    private String mName; //名字

    private int[] mMonthTargetData; //月度目标
    private int[] mQuarterTargetData; //季度目标

    public void setSaleYear(int saleYear) {
        this.mSaleYear = saleYear;
    }

    private int mSaleYear;


    public SellerTargetData(int id) {
        this.id = id;
        mMonthTargetData = new int[12];
        mQuarterTargetData = new int[4];
    }

    /**
     * Arrays are allocated before the length check, so a row shorter than 4 still yields all-zero
     * targets and id 0. Index 0 is the id, 1 the name and 3 an object with month_info, season_info
     * and year_info; index 2 is not read.
     */
    public SellerTargetData(JSONArray baseArray){
        mMonthTargetData = new int[12];
        mQuarterTargetData = new int[4];
        if(baseArray.length() < 4) return;
        id = baseArray.optInt(0);
        mName = baseArray.optString(1);

        JSONObject base = baseArray.optJSONObject(3);
        JSONObject virgin = base.optJSONObject("month_info");
        // Monthly keys are "1" to "12"; month i lands at index i-1, and a missing key gives 0.
        for(int i = 1; i<=12; ++i){
            mMonthTargetData[i-1]= virgin.optInt(String.valueOf(i), 0);
        }

        virgin = base.optJSONObject("season_info");
        for(int i = 0; i<4; ++i){
            mQuarterTargetData[i] = virgin.optInt(String.valueOf(i+1), 0);
        }

        mYearTarget = base.optInt("year_info", 0);


    }
    public void setYearTarget(int yearTarget){
        this.mYearTarget = yearTarget;
    }

    public int getId() {
        return id;
    }

    public int getYearTarget() {
        return mYearTarget;
    }

    /**
     * Returns a clone, so callers cannot change the stored targets through it.
     */
    public int[] getCopyMonthTargetData(){
        return mMonthTargetData.clone();
    }

    public int[] getCopyQuarterTargetData() {
        return mQuarterTargetData.clone();
    }

    public void setMonthTargetData(int[] monthTargetData) {
        // A null array or one shorter than 12 is ignored; a longer one contributes only its first
        // 12 values.
        if(monthTargetData == null || monthTargetData.length< 12) return;
        System.arraycopy(monthTargetData, 0, mMonthTargetData, 0, mMonthTargetData.length);
    }

    public void setQuarterTargetData(int[] quarterTargetData) {
        if(quarterTargetData == null || quarterTargetData.length < mQuarterTargetData.length) return;
        System.arraycopy(quarterTargetData, 0, mQuarterTargetData, 0, mQuarterTargetData.length);
    }


    /**
     * sale_info maps "1" to the 12 monthly values, "2" to the 4 quarterly values and "3" to a
     * one-element array with the yearly target. sale_year is 0 unless setSaleYear was called. A
     * JSONException stops the filling, and the fields put so far are still returned.
     */
    public String getJsonStrForSet(int companyId, BASE64Encoder encoder){
        JSONObject ret = new JSONObject();
        try {
            ret.put("company_id", companyId);
            ret.put("sale_id", id);
            ret.put("sale_year", mSaleYear);

            JSONObject saleInfo = new JSONObject();
            //月度目标
            JSONArray arr = new JSONArray();
            for(int v: mMonthTargetData){
                arr.put(v);
            }
            saleInfo.put("1", arr);

            arr = new JSONArray();
            for(int v: mQuarterTargetData)  arr.put(v);
            saleInfo.put("2", arr);

            arr = new JSONArray();
            arr.put(mYearTarget);
            saleInfo.put("3", arr);

            //转换成编码后的字符串
            ret.put("sale_info", CRMDataProtocol.encodeText(saleInfo.toString(), encoder));
        } catch (JSONException ignored) {
        }
        return ret.toString();
    }

    public String getName() {
        return mName;
    }
}
