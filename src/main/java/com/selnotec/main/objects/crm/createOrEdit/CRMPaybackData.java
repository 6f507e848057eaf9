/*
 * Holds one payback record for the create and edit screens. setDataFromBusiness and
 * setDataFromList fill it from server JSON, both reading follower ids and names through
 * readFollowIDAndName. toCreateJsonString, toEditJsonString and getApprovalInfo turn it back into
 * request JSON. The bill flag is kept as a boolean but travels as 2 for true and 1 for false in
 * both directions. The order, company and client ids in a create request are inherited from
 * CRMCreateOrEditBaseData.
 */
package com.selnotec.main.objects.crm.createOrEdit;

import Decoder.BASE64Encoder;

import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMPaybackData extends CRMCreateOrEditBaseData
{
    /**
     * Sent as "return_id" in edit requests and overwritten by "payback_id" in setDataFromBusiness.
     */
    private int mID;
    private String mName = ""; //名字
    private List<Integer> mFollowID;  //跟进人id
    private List<String> mFollowName;
    private int mDate = 0; //回款日期
    private String mAmount = ""; //回款金额
    private int mOrderId = 0; //订单ID
    private boolean mIsBill = false; //是否有发票
    private String mRemark = ""; //备注
    private int mState;
    private String mCustomName;
    private AttachListData mCommonAttach = new AttachListData(); //附件
    private int mUpdateTime = 0;
    private int mCustomID;
    private CRMOrderItemData mOrderData;
    private int mAuditID;
    private String mAuditName;
    private int mAuditTime;
    private List<Object> mDynamicData;

    /**
     * Sent as a boolean "need_audit" on create and as 2 or 1 "priv_flag" on edit.
     */
    private boolean mNeedAudit; //是否需要审批


    /**
     * Follow lists and dynamic data start empty rather than null, so the serializers and
     * readFollowIDAndName can loop and clear them without null checks.
     */
    public CRMPaybackData(int id)
    {
        mID = id;
        mDynamicData = new ArrayList<Object>();
        mFollowID = new ArrayList<>();
        mFollowName = new ArrayList<>();
    }

    public void cleanDynamicData()
    {
        mDynamicData.clear();
    }

    public List<Integer> getFollowID()
    {
        return mFollowID;
    }

    public List<String> getFollowName()
    {
        return mFollowName;
    }

    public void setNeedAudit(boolean needAudit)
    {
        mNeedAudit = needAudit;
    }

    /**
     * Stores the caller's list itself, so a later readFollowIDAndName clears the caller's list
     * too. Passing null makes the serializers throw NullPointerException.
     */
    public void setFollowID(List<Integer> followID)
    {
        mFollowID = followID;
    }

    public void setFollowName(List<String> followName)
    {
        mFollowName = followName;
    }

    public void addDynamicData(Object data)
    {
        mDynamicData.add(data);
    }

    public int getState()
    {
        return mState;
    }

    public int getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public int getDate()
    {
        return mDate;
    }

    public void setDate(int value)
    {
        mDate = value;
    }

    public String getAmount()
    {
        return mAmount;
    }

    public String getCustomName()
    {
        return mCustomName;
    }

    public void setAmount(String value)
    {
        mAmount = value;
    }

    public boolean isBill()
    {
        return mIsBill;
    }

    public void setIsBill(boolean has)
    {
        mIsBill = has;
    }

    public AttachListData getCommonAttach()
    {
        return mCommonAttach;
    }

    public void setCommonAttach(AttachListData mCommonAttach)
    {
        this.mCommonAttach = mCommonAttach;
    }

    public int getOrderId()
    {
        return mOrderId;
    }

    public String getRemark()
    {
        return mRemark;
    }

    public void setRemark(String remark)
    {
        mRemark = remark;
    }

    public int getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(int updateTime)
    {
        mUpdateTime = updateTime;
    }

    public CRMOrderItemData getOrderData()
    {
        return mOrderData;
    }

    public void setOrderData(CRMOrderItemData orderData)
    {
        mOrderData = orderData;
    }

    /**
     * Fills the full record from a detail response. A "bill" value of 2 means true, while 1, 0 or
     * a missing key mean false.
     */
    public void setDataFromBusiness(JSONObject object)
    {
        mOrderId = object.optInt("order_id");
        mID = object.optInt("payback_id");
        mName = object.optString("payback_name");
        
        readFollowIDAndName(object, "follow_id", "follow_names");
        
        mState = object.optInt("state");
        mAuditID = object.optInt("audit_id");
        mAuditName = object.optString("audit_name");
        mAuditTime = object.optInt("audit_time");
        mDate = object.optInt("date");
        mAmount = object.optString("payback_amount");
        mIsBill = object.optInt("bill") == 2;
        mCommonAttach.setAttachData(object.optString("pic_url"));
        mRemark = object.optString("remark");
        mUpdateTime = object.optInt("update_time");
    }

    /**
     * Both keys must map to arrays, because optJSONArray returns null for a missing key and the
     * loop then throws NullPointerException. In that case the ids list may already have been
     * cleared. Both lists are emptied and refilled in place, not replaced.
     */
    private void readFollowIDAndName(JSONObject object, String followIDKey, String followNameKey)
    {
        JSONArray idArray = object.optJSONArray(followIDKey);
        mFollowID.clear();
        for(int i=0; i<idArray.length(); i++)
        {
            mFollowID.add(idArray.optInt(i));
        }

        JSONArray nameArray = object.optJSONArray(followNameKey);
        mFollowName.clear();
        for(int i=0; i<nameArray.length(); i++)
        {
            mFollowName.add(nameArray.optString(i));
        }
    }

    /**
     * "order_id" is taken from the inherited mBusinessID, not from mOrderId. Only the remark goes
     * through CRMDataProtocol.encodeText. Follow ids are comma-joined, so [4, 9] gives "4,9" and
     * an empty list gives "".
     */
    public String toCreateJsonString(BASE64Encoder encoder)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("need_audit", mNeedAudit);
            object.put("order_id", mBusinessID);
            object.put("company_id", mCompanyID);
            object.put("custom_id", mClientID);
            StringBuilder followIDStr = new StringBuilder();
            for(int i=0; i<mFollowID.size(); i++)
            {
                followIDStr.append(mFollowID.get(i));
                if(i < mFollowID.size() - 1)
                {
                    followIDStr.append(",");
                }
            }
            object.put("follow_id", followIDStr.toString());
            object.put("date", mDate);
            object.put("remark", CRMDataProtocol.encodeText(mRemark, encoder));
            object.put("payback_amount", mAmount);
            // 2 for true and 1 for false, the inverse of the parse in setDataFromBusiness.
            object.put("bill", mIsBill ? 2 : 1);
            object.put("pic_url", mCommonAttach.getAttachStr());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Keys differ from the create request: the record id goes as "return_id", the amount as
     * "return_amount" and the audit flag as "priv_flag". No order or customer id is sent.
     */
    public String toEditJsonString(BASE64Encoder encoder)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("priv_flag", mNeedAudit ? 2 : 1);
            object.put("return_id", mID);
            object.put("company_id", mCompanyID);
            StringBuilder followIDStr = new StringBuilder();
            for(int i=0; i<mFollowID.size(); i++)
            {
                followIDStr.append(mFollowID.get(i));
                if(i < mFollowID.size() - 1)
                {
                    followIDStr.append(",");
                }
            }
            object.put("follow_id", followIDStr.toString());
            object.put("date", mDate);
            object.put("remark", CRMDataProtocol.encodeText(mRemark, encoder));
            object.put("return_amount", mAmount);
            object.put("bill", mIsBill ? 2 : 1);
            object.put("pic_url", mCommonAttach.getAttachStr());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Fills list-row fields, including the customer name that getApprovalInfo later sends; audit
     * fields, attachment, remark and update time are not read here.
     */
    public void setDataFromList(JSONObject object)
    {
        mName = object.optString("payback_name");
        mCustomID = object.optInt("custom_id");
        mCustomName = object.optString("custom_name");
        mAmount = object.optString("payback_amount");
        mState = object.optInt("state");
        mIsBill = object.optInt("bill") == 2;
        mOrderId = object.optInt("order_id");
        readFollowIDAndName(object, "follow_id", "follow_names");
        mDate = object.optInt("date");
    }

    /**
     * customViewData must be non-null. The customer name comes from this record, set by
     * setDataFromList, while contact name and phone come from customViewData. Follow names are
     * comma-joined, so ["A","B"] gives "A,B".
     */
    public String getApprovalInfo(CRMCustomViewData customViewData)
    {
        JSONObject object = new JSONObject();
        JSONObject detailInfo = new JSONObject();
        try
        {
            detailInfo.put("returnName", mName);

            StringBuilder followName = new StringBuilder();
            for(int i=0; i<mFollowName.size(); i++)
            {
                followName.append(mFollowName.get(i));
                if(i < mFollowName.size() - 1)
                {
                    followName.append(",");
                }
            }
            detailInfo.put("followNames", followName.toString());
            detailInfo.put("returnMoney", mAmount);
            detailInfo.put("returnDates", mDate);
            detailInfo.put("bill", mIsBill ? 2 : 1);
            detailInfo.put("returnRemark", mRemark);
            detailInfo.put("picUrl", mCommonAttach.getAttachStr());
            object.put("returnInfo", detailInfo);

            JSONObject customInfo = new JSONObject();
            customInfo.put("customName", mCustomName);
            customInfo.put("contactName", customViewData.getContactName());
            customInfo.put("tele", customViewData.getContactPhone());
            object.put("customInfo", customInfo);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }
}
