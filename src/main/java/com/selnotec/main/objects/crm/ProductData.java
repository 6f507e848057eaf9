/*
 * A product record built from a positional JSON array, a keyed JSON object or just an id; the
 * three constructors fill different fields and the rest keep their defaults.
 */
package com.selnotec.main.objects.crm;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductData implements Serializable {

    private int productId = 0;
    private String name = "";
    private int count = 0;


    private int mUpdateTime = 0;
    private String mDesc;


    /**
     * Reads id, name and count at positions 0, 1 and 2; an array shorter than 3 leaves id 0, name
     * "" and count 0, and the description stays null.
     */
    public ProductData(JSONArray json){
        if(json.length()< 3) return;
        productId = json.optInt(0);
        name = json.optString(1);
        count = json.optInt(2);
    }
    /**
     * Reads id, name, description and update time by key; count stays 0, and missing keys give 0
     * or "" via optInt and optString.
     */
    public ProductData(JSONObject obj){
        productId = obj.optInt("product_id");
        name = obj.optString("product_name");
        mDesc = obj.optString("product_desc");
        mUpdateTime = obj.optInt("update_time");
    }
    /**
     * Only the id is set; name stays "" and the description null.
     */
    public ProductData(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public int getProductId() {
        return productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.mUpdateTime = updateTime;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    @Override
    public String toString() {
        return "ProductData{" +
                "productId=" + productId +
                ", name='" + name + '\'' +
                ", count=" + count +
                ", mUpdateTime=" + mUpdateTime +
                ", mDesc='" + mDesc + '\'' +
                '}';
    }
}
