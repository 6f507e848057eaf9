/*
 * Holds one CRM order for the create and edit screens. The setDataBy* parsers fill it from server
 * JSON, and the to*JsonString and getApprovalData builders turn it back into request or display
 * JSON. Every JSON parser here reads follower ids and names through analyzeFollowIdAndName. The
 * detail parser rebuilds the product list from the same ';'-separated id,name,count string that
 * getProductListStr writes. Products live in one ArrayList that setDisplayProductList fills and
 * getProductList turns back into an id-keyed SparseArray. The mBusinessID, mCompanyID and
 * mClientID values written into requests are inherited from CRMCreateOrEditBaseData.
 */
package com.selnotec.main.objects.crm.createOrEdit;

import Decoder.BASE64Encoder;

import android.util.SparseArray;

import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMOrderItemData extends CRMCreateOrEditBaseData
{
    private String mBusinessName = null; //订单名称
    private String mPredictSaleNum = null; //预测成交金额
    private int mNeedApprov; //订单创建是否要审核
    private int mState = 0; //订单状态
    private int mUpdateTime = 0;
    private int[] mFollowPersonID; //跟进人id
    private String[] mFollowPersonName = null; //跟进人名字
    private String mClientName = null; //客户名字
    private String mRemark = null; //备注
    private int mPredictDealTime = 0; //预计成交日期
    private int mPredictPaybackTime = 0; //预计收款日期
    private String mDeposit; //预收订金
    private int mAuditId; //审核人id
    private String mAuditName; //审核人名字
    private AttachListData mCommonAttach = new AttachListData(); //附件
    private List<Integer> mPaybackRemindTime; //收款日期提醒时间
    /**
     * Ordered product list read by every serializer; setDataByOrderDetail may swap in another
     * order's list object.
     */
    private ArrayList<ProductData> mDisplayProductList = new ArrayList<ProductData>(); //订单的商品列表
    private int mContractProductCount = -1;
    private int mDeliveryCount = -1;
    /**
     * Stays -1 until a list or detail parser reads "returned_money", and getInPaybackMoney
     * subtracts whatever value it holds.
     */
    private double mReturnedMoney = -1;
    private boolean mIsBusinessSwitch = false;

    /**
     * Opaque objects appended by addDynamicData and emptied by cleanDynamicData.
     */
    private List<Object> mDynamicData = new ArrayList<Object>();


    /**
     * Only the id and an empty remind-time list are set. The list starts non-null so addRemindTime
     * and setDataByBusinessDetail can clear it, while mFollowPersonID stays null until parsed or
     * set.
     */
    public CRMOrderItemData(int businessID)
    {
        mBusinessID = businessID;
        mPaybackRemindTime = new ArrayList<Integer>();
    }

    public void setNeedApprov(int state)
    {
        mNeedApprov = state;
    }

    /**
     * Replaces the list with the SparseArray's values in ascending product-id order, because
     * valueAt walks keys in sorted order; an empty array leaves an empty list.
     */
    public void setDisplayProductList(SparseArray<ProductData> products)
    {
        mDisplayProductList.clear();
        for(int i=0; i<products.size(); i++)
        {
            mDisplayProductList.add(products.valueAt(i));
        }
    }

    public void cleanDynamicData()
    {
        mDynamicData.clear();
    }

    public void addDynamicData(Object data)
    {
        mDynamicData.add(data);
    }

    /**
     * Replaces rather than appends, so {300, 600} leaves exactly [300, 600]. The list is mutated
     * in place, so any order sharing it through setDataByOrderDetail changes too.
     */
    public void addRemindTime(int[] times)
    {
        mPaybackRemindTime.clear();
        for(int i=0; i<times.length; i++)
        {
            mPaybackRemindTime.add(times[i]);
        }
    }

    /**
     * Builds a fresh SparseArray on each call, keyed by getProductId. A later product with a
     * duplicate id overwrites the earlier one, so the map can hold fewer entries than the list.
     * Edits to the returned array do not reach this object; changes come back through
     * setDisplayProductList.
     */
    public SparseArray<ProductData> getProductList()
    {
        SparseArray<ProductData> productsById = new SparseArray<>();
        for(ProductData pro : mDisplayProductList)
        {
            productsById.append(pro.getProductId(), pro);
        }
        return productsById;
    }

    public void setDeposit(String deposit)
    {
        mDeposit = deposit;
    }

    public int getPredictPaybackTime()
    {
        return mPredictPaybackTime;
    }

    public String getDeposit()
    {
        return mDeposit;
    }

    public String getAuditName()
    {
        return mAuditName;
    }

    public List<Integer> getPaybackRemindTime()
    {
        return mPaybackRemindTime;
    }

    public String getRemark()
    {
        return mRemark;
    }

    public void setRemark(String remark)
    {
        mRemark = remark;
    }

    public AttachListData getCommonAttach()
    {
        return mCommonAttach;
    }

    public void setCommonAttach(AttachListData attach)
    {
        mCommonAttach = attach;
    }

    public String getBusinessName()
    {
        return mBusinessName;
    }

    public void setBusinessName(String name)
    {
        mBusinessName = name;
    }

    public String getClientName()
    {
        return mClientName;
    }

    public void setClientName(String name)
    {
        mClientName = name;
    }

    public String getPredictSaleNum()
    {
        return mPredictSaleNum;
    }

    /**
     * Outstanding amount is the predicted sale minus returned money, clamped at zero. For example
     * "1000" with 250.5 returned gives "749.5", and 1200 returned gives "0.0". Double.parseDouble
     * throws if the amount is null or not numeric, including the empty string optString yields for
     * a missing "amount".
     */
    public String getInPaybackMoney()
    {
        double deal = Double.parseDouble(getPredictSaleNum());
        double back = getReturnedMoney();
        double in = deal-back;
        if(in < 0)
        {
            in = 0;
        }
        return String.valueOf(in);
    }

    public void setPredictSaleNum(String num)
    {
        mPredictSaleNum = num;
    }

    public int getState()
    {
        return mState;
    }

    public void setState(int state)
    {
        mState = state;
    }

    public int getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(int updateTime)
    {
        mUpdateTime = updateTime;
    }

    public String[] getFollowPersonName()
    {
        return mFollowPersonName;
    }

    /**
     * Joins names with commas and no spaces, so {"A","B"} gives "A,B"; a null or empty array gives
     * "".
     */
    public String getFollowPersonShowName()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if(mFollowPersonName == null)
        {
            return "";
        }
        for(int i=0; i<mFollowPersonName.length; i++)
        {
            stringBuilder.append(mFollowPersonName[i]);
            if(i != mFollowPersonName.length - 1)
            {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    public void setFollowPersonName(String[] name)
    {
        mFollowPersonName = name;
    }

    public int[] getFollowPersonID()
    {
        return mFollowPersonID;
    }

    public void setFollowPersonID(int[] id)
    {
        mFollowPersonID = id;
    }

    public boolean isBusinessSwitch()
    {
        return mIsBusinessSwitch;
    }

    /**
     * Only 1 means true; 0, 2 or a missing key (optInt gives 0) mean false.
     */
    public void setIsBusinessSwitch(int state)
    {
        mIsBusinessSwitch = state == 1 ? true : false;
    }

    public int getPredictDealTime()
    {
        return mPredictDealTime;
    }

    public void setPredictDealTime(int value)
    {
        mPredictDealTime = value;
    }

    public int getContractProductCount()
    {
        return mContractProductCount;
    }

    public int getDeliveryCount()
    {
        return mDeliveryCount;
    }

    public double getReturnedMoney()
    {
        return mReturnedMoney;
    }

    /**
     * mFollowPersonID must be non-null, because a null array throws NullPointerException in the
     * join loop, which the JSONException catch does not cover. Name, product string and remark
     * pass through CRMDataProtocol.encodeText with the given encoder, while amount and deposit go
     * as plain strings.
     */
    public String toCreateJsonString(BASE64Encoder encoder)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("need_approv ", mNeedApprov);
            object.put("company_id", mCompanyID);
            object.put("custom_id", mClientID);
            object.put("order_name", CRMDataProtocol.encodeText(mBusinessName, encoder));
            // Comma-joined ids with no trailing comma, so {3, 7} gives "3,7" and an empty array
            // gives "".
            StringBuilder followID = new StringBuilder();
            for(int i=0; i<mFollowPersonID.length; i++)
            {
                followID.append(mFollowPersonID[i]);
                if(i<mFollowPersonID.length-1)
                {
                    followID.append(",");
                }
            }
            object.put("follow_id", followID.toString());
            object.put("amount", mPredictSaleNum);
            object.put("deposit", mDeposit);
            object.put("expect_date", mPredictDealTime);
            object.put("orders", CRMDataProtocol.encodeText(getProductListStr(mDisplayProductList), encoder));
            object.put("remark", CRMDataProtocol.encodeText(mRemark, encoder));
            object.put("attachment", mCommonAttach.getAttachStr());
        }
        catch (JSONException e)
        {
            // On a JSONException the error is only printed, and the keys already added are still
            // returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Writes each product as id,name,count, with ';' between products and none at the end, e.g.
     * "12,Pen,3;15,Ink,1"; an empty list gives "". setDataByBusinessDetail parses this same shape
     * back.
     */
    private String getProductListStr(ArrayList<ProductData> list)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i<list.size(); i++)
        {
            ProductData product = list.get(i);
            stringBuilder.append(product.getProductId());
            stringBuilder.append(",");
            stringBuilder.append(product.getName());
            stringBuilder.append(",");
            stringBuilder.append(product.getCount());
            if(i<list.size()-1)
            {
                stringBuilder.append(";");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same fields as the create request plus "order_id" from mBusinessID, with products under
     * "update_orders" and no approval flag. The same non-null requirement on mFollowPersonID
     * applies.
     */
    public String toEditJsonString(BASE64Encoder encoder)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("custom_id", mClientID);
            object.put("order_id", mBusinessID);
            object.put("company_id", mCompanyID);
            object.put("order_name", CRMDataProtocol.encodeText(mBusinessName, encoder));
            StringBuilder followID = new StringBuilder();
            for(int i=0; i<mFollowPersonID.length; i++)
            {
                followID.append(mFollowPersonID[i]);
                if(i<mFollowPersonID.length-1)
                {
                    followID.append(",");
                }
            }
            object.put("follow_id", followID.toString());
            object.put("amount", mPredictSaleNum);
            object.put("deposit", mDeposit);
            object.put("expect_date", mPredictDealTime);
            object.put("update_orders", CRMDataProtocol.encodeText(getProductListStr(mDisplayProductList), encoder));
            object.put("remark", CRMDataProtocol.encodeText(mRemark, encoder));
            object.put("attachment", mCommonAttach.getAttachStr());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Identifies one order for a detail fetch using only the order id and company id.
     */
    public String toDetailJsonString()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("order_id", mBusinessID);
            object.put("company_id", mCompanyID);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * "returned_money" must be a numeric string: optString returns "" for a missing key and
     * Double.parseDouble then throws NumberFormatException. That aborts the rest of the parse,
     * while fields assigned before the throw keep their new values.
     */
    public void setDataByCustomBusinessList(JSONObject object)
    {
        mClientID = object.optInt("custom_id");
        mBusinessName = object.optString("order_name");
        mState = object.optInt("order_state");
        setIsBusinessSwitch(object.optInt("order_switch"));
        mClientName = object.optString("custom_name");
        mReturnedMoney = Double.parseDouble(object.optString("returned_money"));
        analyzeFollowIdAndName(object);
        mPredictSaleNum = object.optString("amount");
        mRemark = object.optString("remark");
        mUpdateTime = object.optInt("update_time");
    }

    /**
     * If "follow_id" is absent nothing changes. If ids are present but "follow_names" is absent,
     * the freshly read ids are reset to null, so ids are never left set without names from the
     * same response. The two array lengths are not compared.
     */
    private void analyzeFollowIdAndName(JSONObject object)
    {
        JSONArray idArray = object.optJSONArray("follow_id");
        if(idArray == null)
        {
            return;
        }
        mFollowPersonID = new int[idArray.length()];
        for(int i=0; i<idArray.length(); i++) //跟进人id
        {
            mFollowPersonID[i] = idArray.optInt(i);
        }
        JSONArray nameArray = object.optJSONArray("follow_names");
        if(nameArray == null)
        {
            mFollowPersonID = null;
            return;
        }
        mFollowPersonName = new String[nameArray.length()];
        for(int i=0; i<nameArray.length(); i++)
        {
            mFollowPersonName[i] = nameArray.optString(i);
        }
    }

    /**
     * Same as setDataByCustomBusinessList minus the remark, with the same numeric requirement on
     * "returned_money".
     */
    public void setDataByBusinessList(JSONObject object)
    {
        mBusinessName = object.optString("order_name");
        mClientID = object.optInt("custom_id");
        mClientName = object.optString("custom_name");
        mReturnedMoney = Double.parseDouble(object.optString("returned_money"));
        mState = object.optInt("order_state");
        setIsBusinessSwitch(object.optInt("order_switch"));
        analyzeFollowIdAndName(object);
        mPredictSaleNum = object.optString("amount");
        mUpdateTime = object.optInt("update_time");
    }

    /**
     * Copies detail fields from another loaded order, and keeps the current client name unless
     * customData is given. The remind-time list, attachment and product list are shared by
     * reference. Clearing them here, for example through setDataByBusinessDetail or addRemindTime,
     * also changes orderItemData.
     */
    public void setDataByOrderDetail(CRMOrderItemData orderItemData, CRMCustomViewData customData)
    {
        mBusinessName = orderItemData.getBusinessName();
        if(customData != null)
        {
            mClientName = customData.getCustomName();
        }
        mFollowPersonID = orderItemData.getFollowPersonID();
        mFollowPersonName = orderItemData.getFollowPersonName();

        mAuditId = orderItemData.mAuditId;
        mAuditName = orderItemData.mAuditName;

        mState = orderItemData.mState;
        mIsBusinessSwitch = orderItemData.mIsBusinessSwitch;
        mPredictSaleNum = orderItemData.mPredictSaleNum;
        mDeposit = orderItemData.mDeposit;
        mPredictPaybackTime = orderItemData.mPredictPaybackTime;
        mUpdateTime = orderItemData.mUpdateTime;
        mPaybackRemindTime = orderItemData.mPaybackRemindTime;
        mRemark = orderItemData.mRemark;
        mCommonAttach = orderItemData.mCommonAttach;
        mDisplayProductList = orderItemData.mDisplayProductList;
        mReturnedMoney = orderItemData.mReturnedMoney;
    }

    /**
     * "remind_time" must be present, because optJSONArray returns null when it is absent and the
     * loop then throws NullPointerException. "returned_money" must be numeric, as in the list
     * parsers.
     */
    public void setDataByBusinessDetail(JSONObject object)
    {
        mBusinessName = object.optString("order_name");
        analyzeFollowIdAndName(object); //拿出跟进人
        mAuditId = object.optInt("audit_id");
        mAuditName = object.optString("audit_name");

        mState = object.optInt("order_state");
        mIsBusinessSwitch = object.optInt("order_switch") == 1;
        mPredictSaleNum = object.optString("amount");
        mDeposit = object.optString("deposit");
        mPredictPaybackTime = object.optInt("expect_date");
        mReturnedMoney = Double.parseDouble(object.optString("returned_money"));

        // Cleared in place, which also empties the list of any order sharing it through
        // setDataByOrderDetail.
        mPaybackRemindTime.clear();
        JSONArray timeArray = object.optJSONArray("remind_time");
        for(int i=0; i<timeArray.length(); i++) //收款提醒时间
        {
            mPaybackRemindTime.add(timeArray.optInt(i));
        }

        mRemark = object.optString("order_remark");
        mCommonAttach.setAttachData(object.optString("order_attachment"));
        mUpdateTime = object.optInt("update_time");

        // Splits on ';' and then ',', keeping only pieces with exactly three fields; an empty
        // string or a name containing a comma is skipped. For example "12,Pen,3;bad;15,Ink,1"
        // yields products 12 and 15. A non-numeric id or count throws NumberFormatException.
        mDisplayProductList.clear();
        String productStr = object.optString("products");
        String[] products = productStr.split(";");
        for(int i=0; i<products.length; i++)
        {
            String[] productInfo = products[i].split(",");
            if(productInfo.length != 3)
                continue;
            ProductData productData = new ProductData(Integer.parseInt(productInfo[0]));
            productData.setName(productInfo[1]);
            productData.setCount(Integer.parseInt(productInfo[2]));
            mDisplayProductList.add(productData);
        }
    }

    /**
     * Debug text only; the two arrays print as object references, not their contents.
     */
    @Override
    public String toString()
    {
        return "CRMOrderItemData{" +
                "mBusinessName='" + mBusinessName + '\'' +
                ", mPredictSaleNum='" + mPredictSaleNum + '\'' +
                ", mPredictSaleNum='" + mPredictSaleNum + '\'' +
                ", mState=" + mState +
                ", mUpdateTime=" + mUpdateTime +
                ", mFollowPersonID=" + mFollowPersonID +
                ", mClientName='" + mClientName + '\'' +
                ", mFollowPersonName='" + mFollowPersonName + '\'' +
                ", mRemark='" + mRemark + '\'' +
                ", mPredictDealTime='" + mPredictDealTime + '\'' +
                ", mContractProductCount=" + mContractProductCount +
                ", mDeliveryCount=" + mDeliveryCount +
                ", mReturnedMoney=" + mReturnedMoney +
                ", mIsBusinessSwitch=" + mIsBusinessSwitch +
                ", mCommonAttach=" + mCommonAttach +
                '}';
    }
    
    /**
     * Builds the approval-display payload from orderInfo, customInfo taken from customViewData,
     * and a productList of name and count. customViewData must be non-null. Text fields are sent
     * unencoded here, unlike in the create and edit requests. A null follower-name array yields
     * "".
     */
    public String getApprovalData(CRMCustomViewData customViewData)
    {
        JSONObject object = new JSONObject();
        JSONObject orderInfo = new JSONObject();
        try
        {
            orderInfo.put("orderName", mBusinessName);
            StringBuilder followNames = new StringBuilder();
            if(mFollowPersonName != null)
            {
                for (int i = 0; i < mFollowPersonName.length; i++)
                {
                    followNames.append(mFollowPersonName[i]);
                    if (i < mFollowPersonName.length - 1)
                    {
                        followNames.append(",");
                    }
                }
            }
            orderInfo.put("followNames", followNames.toString());
            orderInfo.put("amount", mPredictSaleNum);
            orderInfo.put("deposit", mDeposit);
            orderInfo.put("expectDate", mPredictDealTime);
            orderInfo.put("orderRemark", mRemark);
            orderInfo.put("orderAttachment", mCommonAttach.getAttachStr());
            object.put("orderInfo", orderInfo);

            JSONObject customInfo = new JSONObject();
            customInfo.put("customName", customViewData.getCustomName());
            customInfo.put("contactName", customViewData.getContactName());
            customInfo.put("tele", customViewData.getContactPhone());
            object.put("customInfo", customInfo);

            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<mDisplayProductList.size(); i++)
            {
                JSONObject product = new JSONObject();
                product.put("productName", mDisplayProductList.get(i).getName());
                product.put("productNum", mDisplayProductList.get(i).getCount());
                jsonArray.put(product);
            }
            object.put("productList", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }
}
