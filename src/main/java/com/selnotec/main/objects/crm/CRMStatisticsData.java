/*
 * Parses a CRM dashboard summary from one JSON object in the constructor: money totals, order and
 * customer counts, new deliveries per product and a list of best sellers. Count fields are exposed
 * as strings ready for display. getWaitFinishMoney and getCompletion derive their values from
 * target and returned money.
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.objmgr.crm.CrmMainState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRMStatisticsData implements Serializable {
    private double mTargetMoney;//目标
    private double mReturnedMoney;//回款金额
    private int mUnFinishOrder;//未完成订单
    private double mUnReturnMoney;//未收回款
    private int mNewAddCustom;//新增客户
    private int mUnFinishOrderCustom;//有未完成订单客户数
    private int mConfirmLossCustom;//流失确认中客户数
    private int mNewAddOrder;//累计新增订单金额
    private int mNewAddOrderSigned;//累计签约
    private int mNewAddReturnMoney;//新增回款
    private int mNewAddReturn;//新增回款数
    /**
     * Filled in the constructor with one ProductData per key of "new_add_delivery".
     */
    private List<ProductData> mNewAddDelivery;//新增发货

    public List<ProductData> getNewAddDelivery() {
        return mNewAddDelivery;
    }

    public int getNewAddOrderSigned() {
        return mNewAddOrderSigned;
    }

    public int getNewAddReturn() {
        return mNewAddReturn;
    }

    public String getNewAddReturnMoney() {

        return String.valueOf(mNewAddReturnMoney);
    }

    public String getNewAddOrder() {

        return String.valueOf(mNewAddOrder);
    }

    public String getConfirmLossCustom() {

        return String.valueOf(mConfirmLossCustom);
    }

    public String getUnFinishOrderCustom() {

        return String.valueOf(mUnFinishOrderCustom);
    }

    /**
     * Remaining target, never negative: a target of 1000 with 400 returned gives 600, and with
     * 1200 returned gives 0.
     */
    public double getWaitFinishMoney() {
        return mTargetMoney > mReturnedMoney ? mTargetMoney - mReturnedMoney : 0;
    }

    /**
     * Returned money as a percent of target, formatted by CrmMainState.formatNumber; 400 of 1000
     * passes 40.0. A zero target gives "0%".
     */
    public String getCompletion() {
        if (mTargetMoney == 0) {
            return "0%";
        }
        return CrmMainState.formatNumber((mReturnedMoney / mTargetMoney * 100)) + "%";
    }

    public String getUnFinishOrder() {
        return String.valueOf(mUnFinishOrder);
    }

    public double getUnReturnMoney() {
        return mUnReturnMoney;
    }

    public String getNewAddCustom() {
        return String.valueOf(mNewAddCustom);
    }

    /**
     * optDouble yields NaN, not 0, for a missing key; the comparison in getWaitFinishMoney then
     * fails and it returns 0.
     */
    public CRMStatisticsData(JSONObject json) {
        mTargetMoney = json.optDouble("target_money");
        mReturnedMoney = json.optDouble("returned_money");
        mUnFinishOrder = json.optInt("unfinish_order");
        mUnReturnMoney = json.optDouble("unreturn_money");
        mNewAddCustom = json.optInt("new_add_custom");
        mUnFinishOrderCustom = json.optInt("unfinish_order_custom");
        mConfirmLossCustom = json.optInt("confirm_loss_custom");
        mNewAddOrder = json.optInt("new_add_order_money");
        mNewAddOrderSigned = json.optInt("new_add_order_signed");
        mNewAddReturnMoney = json.optInt("new_add_return_money");
        mNewAddReturn = json.optInt("new_add_return");
        mNewAddDelivery = new ArrayList<>();
        // The constructor reads this object and "best_sales" without a null check, so both keys
        // must be present.
        JSONObject deliveryJsonObj = json.optJSONObject("new_add_delivery");
        for (Iterator<String> iterator = deliveryJsonObj.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            JSONObject obj = deliveryJsonObj.optJSONObject(key);
            // Each key is a product id and must parse as an int. The list follows the JSON
            // object's key order.
            ProductData productData = new ProductData(Integer.parseInt(key));
            productData.setCount(obj.optInt("product_num"));
            productData.setName(obj.optString("product_name"));
            mNewAddDelivery.add(productData);
        }
        // Each entry is itself an array, which is handed to BestStaff.
        JSONArray bestSales = json.optJSONArray("best_sales");
        for (int i = 0; i < bestSales.length(); i++) {
            JSONArray array = bestSales.optJSONArray(i);
            mBestStaffs.add(new BestStaff(array));
        }
    }

    /**
     * Initialized before the constructor body runs, even though it is declared below it, so the
     * loop above can add to it.
     */
    private List<BestStaff> mBestStaffs = new ArrayList<>();

    public List<BestStaff> getBestStaffs() {
        return mBestStaffs;
    }

    /**
     * An inner class, so each instance keeps a reference to the enclosing CRMStatisticsData.
     */
    public class BestStaff implements Serializable {
        int id;
        int saleMoney;

        /**
         * Reads the id from position 0 and the sale money from position 1. A null array, or one
         * with fewer than three items, leaves both at 0, but the object is still added to the
         * list.
         */
        BestStaff(JSONArray best_sales) {
            if (best_sales == null)
                return;
            if (best_sales.length() < 3)
                return;
            int index = 0;
            id = best_sales.optInt(index++);
            saleMoney = best_sales.optInt(index);
        }

        public int getId() {
            return id;
        }

        public int getSaleMoney() {
            return saleMoney;
        }
    }
}
