/*
 * Group entry whose label is the display name and whose index is the group id; it carries an owner
 * string and a member count and serializes to JSON.
 */
package com.selnotec.main.viewData;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupItem extends BaseItem2 {
	private String egoOwner = "";
	private int memberCount = 0;

	public GroupItem(String groupId) {
		super(groupId);
	}
	
	private String getEgoOwner() {
		return this.egoOwner;
	}
	
	public void setEgoOwner(String egoOwner) {
		this.egoOwner = egoOwner;
	}
	
	public int getMemberCount() {
		return this.memberCount;
	}
	
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("gid", this.getIndex());
			json.put("name", this.getLabel());
			json.put("egowner", this.getEgoOwner());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
