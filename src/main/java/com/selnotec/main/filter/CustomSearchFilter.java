/*
 * Customer search query: a search string plus privilege flag, company and paging fields,
 * serialized to JSON with the search text passed through CRMDataProtocol.encodeText and the given
 * encoder.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 搜索客户过滤器
 * 
 */

public class CustomSearchFilter implements Serializable {
	
	private int privilegeFlag;
	private int enterpriseId;
	/**
	 * Not initialized, so it stays null until setSearchStr is called, and reaches encodeText as
	 * null if never set.
	 */
	private String searchStr;
	private int lastCustomId ;
	private int lastCustomUpdateTime;
	/**
	 * Defaults to 20 in the constructor and can be changed with setPageCount.
	 */
	private int pageCount;
	

	
	public CustomSearchFilter() {
		super();
		pageCount =20 ;
	}
	
	public int getPrivilegeFlag() {
		return privilegeFlag;
	}
	public void setPrivilegeFlag(int privilegeFlag) {
		this.privilegeFlag = privilegeFlag;
	}
	public int getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	public int getLastCustomId() {
		return lastCustomId;
	}
	public void setLastCustomId(int lastCustomId) {
		this.lastCustomId = lastCustomId;
	}
	public int getLastCustomUpdateTime() {
		return lastCustomUpdateTime;
	}
	public void setLastCustomUpdateTime(int lastCustomUpdateTime) {
		this.lastCustomUpdateTime = lastCustomUpdateTime;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	
	public String getSearchStr() {
		return searchStr;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	/**
	 * A JSONException propagates to the caller rather than being caught as in CRMBaseFilter.
	 */
	public String toJsonString(BASE64Encoder bytesEncoder) throws JSONException {
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("company_id", enterpriseId);
		jsonObject.put("priv_flag", privilegeFlag);
		// Only the search text is encoded; the numeric fields go in as plain ints.
		jsonObject.put("search_str", CRMDataProtocol.encodeText(searchStr, bytesEncoder));
		jsonObject.put("last_custom_id", lastCustomId);
		jsonObject.put("last_update_time", lastCustomUpdateTime);
		jsonObject.put("page_count",pageCount);

		return jsonObject.toString();
	}
}
