/*
 * Keeps the field layout for five CRM forms: customer, visit record, contract, delivery and
 * payback. Each form is a list of CRMModelFiled. setDataByJson fills the lists from a JSON object
 * whose keys "1" to "5" pick the form, and each list is rebuilt through setModelJson. The getters
 * hand out the live lists.
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRMDefaultModel implements Serializable {
    private List<CRMModelFiled> mCustomFiledList = new ArrayList<CRMModelFiled>();//客户字段
    private List<CRMModelFiled> mPayBackFiledList = new ArrayList<CRMModelFiled>();//回款计划字段
    private List<CRMModelFiled> mContractFiledList = new ArrayList<CRMModelFiled>();//合同订单字段
    private List<CRMModelFiled> mDeliveryFiledList = new ArrayList<CRMModelFiled>();//发货单字段
    private List<CRMModelFiled> mVisitRecordFiledList = new ArrayList<CRMModelFiled>();//跟进记录字段

    /**
     * A null json, or a missing key, leaves the matching list as it was; only arrays that are
     * present replace their list.
     */
    public  void setDataByJson(JSONObject json){
        if(json == null) return;
        setModelJson(mCustomFiledList,json.optJSONArray("1"));//客户
        setModelJson(mVisitRecordFiledList,json.optJSONArray("2"));
        setModelJson(mContractFiledList,json.optJSONArray("3"));//合同
        setModelJson(mDeliveryFiledList,json.optJSONArray("4"));
        setModelJson(mPayBackFiledList,json.optJSONArray("5"));//回款

    }
    /**
     * Clears and refills filedList in array order. Each entry needs a "name"; the other attributes
     * are set only when their key exists, so absent ones keep the CRMModelFiled defaults.
     */
    private void setModelJson(List<CRMModelFiled> filedList, JSONArray jsonArray){
        if(jsonArray == null)return;
        int length = jsonArray.length();
        filedList.clear();
        for(int i=0;i<length;i++){
            JSONObject objectData = jsonArray.optJSONObject(i);
            CRMModelFiled modelFiled = new CRMModelFiled(objectData.optString("name"));
            if(objectData.has("switch"))modelFiled.setDisplay(objectData.optInt("switch"));
            if(objectData.has("control_type"))modelFiled.setControlType(objectData.optInt("control_type"));
            if(objectData.has("must"))modelFiled.setMustInput(objectData.optInt("must"));
            if(objectData.has("length"))modelFiled.setLength(objectData.optInt("length"));
            // Only the presence of the key matters: "self_define": 0 still marks the field as
            // self-defined.
            if(objectData.has("self_define"))modelFiled.setSelfDefine(true);
            filedList.add(modelFiled);
        }
    }

    public List<CRMModelFiled> getCustomFiledList() {
        return mCustomFiledList;
    }

    public List<CRMModelFiled> getVisitRecordFiledList() {
        return mVisitRecordFiledList;
    }

    public List<CRMModelFiled> getContractFiledList() {
        return mContractFiledList;
    }

    public List<CRMModelFiled> getDeliveryFiledList() {
        return mDeliveryFiledList;
    }

    public List<CRMModelFiled> getPayBackFiledList() {
        return mPayBackFiledList;
    }

    /**
     * Empties all five lists in place, so callers holding references to them see the change.
     */
    public void clear(){
        mCustomFiledList.clear();
        mPayBackFiledList.clear();
        mContractFiledList.clear();
        mDeliveryFiledList.clear();
        mVisitRecordFiledList.clear();
    }
}
