package com.selnotec.main.viewData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User entry whose label is the display name and whose index is the user id; it carries a digit id
 * and serializes to JSON.
 */
public class UserItem extends BaseItem2 {
	private String digitId = "";

	public UserItem(String userId) {
		super(userId);
	}

	public void setDigitId(String digitId) {
		this.digitId = digitId;
	}
	
	private String getDigitId() {
		return this.digitId;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", this.getIndex());
			json.put("name", this.getLabel());
			json.put("digitId", this.getDigitId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
