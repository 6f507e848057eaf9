/*
 * Base for filters serialized to JSON: it writes company_id and priv_flag, then lets the subclass
 * add its own fields using the given encoder.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CRMBaseFilter implements Serializable {

	private int enterpriseId;
	private int privFlag;
	
	public int getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	
	public int getPrivFlag() {
		return privFlag;
	}
	public void setPrivFlag(int priv_flag) {
		this.privFlag = priv_flag;
	}
	
	public final String toJsonString()
	{
		return toJsonString(null);
	}
	
	public final String toJsonString(BASE64Encoder byteEncoder)
	{
		JSONObject jsonObject = new JSONObject();
		// A JSONException from any put is printed and swallowed, so the returned string holds only
		// the fields added before the failure.
		try {
			jsonObject.put("company_id", enterpriseId);
			jsonObject.put("priv_flag", privFlag);
			setJsonData( jsonObject, byteEncoder );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}

	protected abstract void setJsonData(JSONObject jsonObject, BASE64Encoder bytesEncoder) throws JSONException;
}
