/*
 * Models a CRM delivery record for create and edit screens. Server JSON fills it through
 * setDataByBusiness or setDataByList, which both parse the follower arrays and a
 * semicolon-separated product string into shared lists. toCreateJsonString and toEditJsonString
 * serialize it back and also read the inherited company, business and client IDs. getApprovalInfo
 * builds an approval payload from the same lists plus contact details taken from a
 * CRMCustomViewData. Products are kept in an ordered list but handed to callers as a SparseArray
 * keyed by product ID.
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

public class CRMDeliveryData  extends CRMCreateOrEditBaseData {
    private int mID;
    private String mName=null;
    private int mAuditID;
    private int mAuditTime;
    private List<Integer> mFollowID;
    private List<String> mFollowName;
    private int mState;
    private int mDate=0;
    private String mRemark=null;
    private CRMOrderItemData mOrderData;
    private AttachListData mCommonAttach=new AttachListData();
    private ArrayList<ProductData> mDisplayProductList;
    private int mUpdateTime=0;
    private int mCustomID;
    private String mCustomName;
    private int mOrderId=0;
    /**
     * Only toCreateJsonString sends this value, as need_audit; neither JSON reader sets it.
     */
    private boolean mNeedAudit;//是否需要审批
    public void cleanDynamicData(){
        mDynamicData.clear();
    }
    public int getOrderId(){return mOrderId;}
    private List<Object> mDynamicData;
    public void addDynamicData(Object data){mDynamicData.add(data);}
    public int getAuditID(){return mAuditID;}
    public List<Integer> getFollowID(){return mFollowID;}
    public List<String> getFollowName(){return mFollowName;}
    public void setFollowName(List<String> names){mFollowName=names;}
    public void setNeedAudit(boolean needAudit){mNeedAudit=needAudit;}
    public void setFollowID(List<Integer> id){mFollowID=id;}
    /**
     * Every list is created here, so the readers and serializers can clear or append to them
     * without null checks. Other fields keep their defaults until a setter or JSON reader runs.
     */
    public CRMDeliveryData(int id){
        mID=id;
        mDisplayProductList=new ArrayList<ProductData>();
        mFollowID=new ArrayList<>();
        mFollowName=new ArrayList<>();
        mDynamicData=new ArrayList<>();
    }
    public int getID(){return mID;}
    public String getName(){return mName;}
    public int getState(){return mState;}
    public String getCustomName(){return mCustomName;}
    public void setName(String name){mName=name;}
    public int getDate(){return mDate;}
    public void setDate(int date){mDate=date;}
    public String getRemark(){return mRemark;}
    public void setRemark(String s){mRemark=s;}
    public CRMOrderItemData getOrderData(){return mOrderData;}
    public void setOrderData(CRMOrderItemData orderData){mOrderData=orderData;}
    /**
     * Builds a new SparseArray on each call, so changing its layout leaves the list alone, but the
     * ProductData objects are shared. Keys end up sorted, and a later duplicate ID replaces an
     * earlier one. For example, products with IDs 7 then 3 come back with keys 3 and 7.
     */
    public SparseArray<ProductData> getProductList(){
        SparseArray<ProductData> rs=new SparseArray<ProductData>();
        for( ProductData data:mDisplayProductList )
        {
            rs.append(data.getProductId(),data);
        }
        return rs;
    }
    /**
     * Replaces the list contents in SparseArray index order, which is ascending product ID; pl
     * must not be null.
     */
    public void setProductList(SparseArray<ProductData> pl){
        mDisplayProductList.clear();
        for( int r=0;r<pl.size();r++ )
        {
            mDisplayProductList.add(pl.valueAt(r));
        }
    }
    public AttachListData getCommonAttach(){return mCommonAttach;}
    public void setCommonAttach(AttachListData attach){mCommonAttach=attach;}
    public int getUpdateTime(){return mUpdateTime;}
    public void setUpdateTime(int updateTime){this.mUpdateTime=updateTime;}

    /**
     * Produces "id,name,count;" for each product, with only the name passed through encodeText.
     * For example, product 12 with count 3 gives "12,<encoded name>,3;". An empty list gives an
     * empty string.
     */
    private String getProductListStr(ArrayList<ProductData> products,BASE64Encoder encoder)
    {
        StringBuilder sb=new StringBuilder();
        for( int r=0;r<products.size();r++)
        {
            ProductData data=products.get(r);
            sb.append(data.getProductId());
            sb.append(",");
            sb.append(CRMDataProtocol.encodeText(data.getName(),encoder));
            sb.append(",");
            sb.append(data.getCount());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Missing keys fall back to 0 for optInt and to an empty string for optString. The custom ID
     * and name are not touched here, and the product list is fully replaced by readProduct.
     */
    public void setDataByBusiness(JSONObject businessData) {
        mOrderId=businessData.optInt("order_id");
        mID= businessData.optInt("delivery_id");
        mName= businessData.optString("delivery_name");
        mAuditID= businessData.optInt("audit_id");
        mAuditTime= businessData.optInt("audit_time");
        readFollowIDAndName(businessData,"follow_id","follow_names");
        mState= businessData.optInt("state");
        mDate= businessData.optInt("date");
        mRemark= businessData.optString("remark");
        mCommonAttach.setAttachData(businessData.optString("pic_url"));
        readProduct(businessData.optString("product_info"));
        mUpdateTime= businessData.optInt("update_time");
    }

    /**
     * 读出商品数据,格式为productid,productname,number;productid,productname,number;
     * @param proStr
     */
    private void readProduct(String proStr){
        // Splitting an empty string yields one empty element with a single part, which is skipped,
        // so the list stays empty. Trailing empty pieces are dropped by split. Any entry without
        // exactly three comma parts is skipped, so a name containing a comma loses that product. A
        // non-numeric ID or count throws NumberFormatException out to the caller. For example,
        // "5,Bolt,2;6,Nut,4;" gives two products.
        String [] productProcess= proStr.split(";");
        mDisplayProductList.clear();
        for( int r1=0;r1<productProcess.length;r1++)
        {
            String [] contents=productProcess[r1].split(",");
            if( contents.length==3 ) {
                ProductData product = new ProductData(Integer.parseInt(contents[0]));
                product.setName(contents[1]);
                product.setCount(Integer.parseInt(contents[2]));
                mDisplayProductList.add(product);
            }
        }
    }

    /**
     * 读出跟进人ID数组和名字数组。
     * @param businessData
     */
    private void readFollowIDAndName(JSONObject businessData,String followIdName,String followNamesName)
    {
        // optJSONArray returns null when the key is missing or is not an array; the loop condition
        // then ends at once and the list stays empty. Both lists are cleared first, so nothing
        // from an earlier load remains. IDs and names are read separately, so their lengths can
        // differ.
        JSONArray followList=businessData.optJSONArray(followIdName);
        mFollowID.clear();
        for( int r1=0;followList!=null && r1<followList.length();r1++)
        {
            mFollowID.add(followList.optInt(r1));
        }
        mFollowName.clear();
        JSONArray followListName=businessData.optJSONArray(followNamesName);
        for( int r1=0;followListName!=null && r1<followListName.length();r1++)
        {
            mFollowName.add(followListName.optString(r1));
        }
    }

    /**
     * 转换成新建发货单的JSON字符串
     * @param encoder
     */
    public String toCreateJsonString(BASE64Encoder encoder){
        JSONObject client=new JSONObject();
        try {

            client.put("need_audit", mNeedAudit);
            client.put("order_id",mBusinessID);
            client.put("company_id",mCompanyID);
            client.put("custom_id",mClientID);
            client.put("date",mDate);
            StringBuilder sb=new StringBuilder();
            for( int r=0;r<mFollowID.size();r++)
            {
                sb.append(mFollowID.get(r));
                // The comma goes only between elements, so [4,9] gives "4,9" and an empty list
                // gives "".
                if( r<mFollowID.size()-1 )sb.append(",");
            }

            client.put("follow_id",sb.toString());
            client.put("remark", CRMDataProtocol.encodeText(mRemark,encoder));
            // Putting a null value with org.json removes the key rather than storing null.
            client.put("pic_url", mCommonAttach.getAttachStr());
            client.put("product_info",CRMDataProtocol.encodeText(getProductListStr(mDisplayProductList,encoder),encoder));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client.toString();
    }

    /**
     * 转换成编辑发货单的JSON字符串。
     * @param encoder
     */
    public String toEditJsonString(BASE64Encoder encoder) {
        JSONObject client=new JSONObject();
        try {
            client.put("delivery_id", mID);
            client.put("custom_id", mClientID);
            client.put("order_id",mBusinessID);
            client.put("company_id",mCompanyID);
            client.put("date",mDate);
            StringBuilder sb=new StringBuilder();
            for( int r=0;r<mFollowID.size();r++)
            {
                sb.append(mFollowID.get(r));
                if( r<mFollowID.size()-1 )sb.append(",");
            }
            client.put("follow_id",sb.toString());
            client.put("remark", CRMDataProtocol.encodeText(mRemark,encoder));
            client.put("pic_url", mCommonAttach.getAttachStr());
            client.put("update_product", CRMDataProtocol.encodeText(getProductListStr(mDisplayProductList,encoder),encoder));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client.toString();
    }
    //根据列表项数据设置
    public void setDataByList(JSONObject data){
        mName= data.optString("delivery_name");
        mState= data.optInt("state");
        mCustomID= data.optInt("custom_id");
        mCustomName= data.optString("custom_name");
        mOrderId= data.optInt("order_id");
        readFollowIDAndName(data,"follow_id","follow_names");
        readProduct(data.optString("order_list"));
        mDate= data.optInt("date");
    }

    /**
     * 获取生成审批需要的JSON信息
     * @param customData 客户信息，主要获取客户联系人，电话信息。
     */
    public String getApprovalInfo(CRMCustomViewData customData){
        JSONObject result=new JSONObject();
        JSONObject deliveryInfo=new JSONObject();
        try {
            deliveryInfo.put("deliveryName",mName);
            StringBuilder sb=new StringBuilder();
            // Follower names are joined with commas and no trailing comma, so ["Ann","Bo"] gives
            // "Ann,Bo".
            for( int r=0;r<mFollowName.size();r++)
            {
                sb.append(mFollowName.get(r));
                if(r<mFollowName.size()-1 )sb.append(",");
            }
            deliveryInfo.put("followNames",sb.toString());
            deliveryInfo.put("deliveryDates",mDate);
            deliveryInfo.put("deliveryRemark",mRemark);
            deliveryInfo.put("picUrl",mCommonAttach.getAttachStr());
            result.put("deliveryInfo",deliveryInfo);
            JSONObject customData1=new JSONObject();
            customData1.put("customName",mCustomName);
            customData1.put("contactName",customData.getContactName());
            customData1.put("tele",customData.getContactPhone());
            result.put("customInfo",customData1);
            // Each product becomes an object holding only its name and count; the product ID is
            // not sent.
            JSONArray productList=new JSONArray();
            for( int r=0;r<mDisplayProductList.size();r++)
            {
                JSONObject product=new JSONObject();
                product.put("productName",mDisplayProductList.get(r).getName());
                product.put("productNum",mDisplayProductList.get(r).getCount());
                productList.put(product);
            }
            result.put("productList",productList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
