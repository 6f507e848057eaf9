/*
 * Query for one customer's dynamic entries, serialized as JSON with company, customer, last entry
 * id, last update time and page size.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取客户动态过滤器
 * 
 */

public class CustomDynamicFilter implements Serializable {

	private int enterpriseId; // 企业id
	private int customId; // 客户id
	/**
	 * Serialized under the key last_notice_id, a name that does not match the field.
	 */
	private int lastDynamicId; // 动态id
	private int lastUpdateTime; // 最新消息更新时间
	private int pageCount; // 每页个数
	
	
	
	public CustomDynamicFilter() {
		super();
		// Page size is fixed at 20; there is no setter, so every request asks for 20 entries.
		this.pageCount = 20;
	}
	public int getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	public int getCustomId() {
		return customId;
	}
	public void setCustomId(int customId) {
		this.customId = customId;
	}
	public int getLastDynamicId() {
		return lastDynamicId;
	}
	public void setLastDynamicId(int lastDynamicId) {
		this.lastDynamicId = lastDynamicId;
	}
	public int getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(int lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public int getPageCount() {
		return pageCount;
	}
	

	/**
	 * Throws JSONException to the caller instead of catching it; the five fields map one to one
	 * onto keys.
	 */
	public String toJsonString() throws JSONException {
		
		JSONObject object = new JSONObject();
		object.put("company_id", enterpriseId);
		object.put("custom_id", customId);
		object.put("last_notice_id", lastDynamicId);
		object.put("last_update_time", lastUpdateTime);
		object.put("page_count", pageCount);

		return object.toString();
	}
}
