/*
 * Parses one approval flow from JSON. The cc_uids, all_user and all_dids fields are
 * comma-separated id strings that become integer lists. approval_steps is a string holding a JSON
 * object, which becomes an ordered list of ApprovalStep objects. Every list is cleared before it
 * is refilled. FormSchema supplies the flow id from its map key.
 */
package com.selnotec.main.objects.crm.form;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowDefinition
{
	private int flowId;
	private int flowType;
	private String flowName;
	private List<Integer> ccUids = new ArrayList<Integer>();
	private List<Integer> allUsers = new ArrayList<Integer>();
	private List<ApprovalStep> steps = new ArrayList<ApprovalStep>();
	private List<Integer> allDeptIds = new ArrayList<Integer>();  

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public void load(JSONObject rawData)
	{
		// Empty pieces are skipped, so "1,,2" gives [1, 2]. A piece that is not a number makes
		// parseInt throw NumberFormatException.
		String[] ccUidArray = rawData.optString("cc_uids").split(",");
		ccUids.clear();

		for (String s : ccUidArray) {
			if(!TextUtils.isEmpty(s)) {
				ccUids.add(Integer.parseInt(s));
			}
		}

		String[] allUserArray = rawData.optString("all_user").split(",");
		allUsers.clear();

		for (String s : allUserArray) {
			if(!TextUtils.isEmpty(s)) {
				allUsers.add(Integer.parseInt(s));
			}
		}

		String approvalStepStr = rawData.optString("approval_steps");

		try {
			JSONObject json = new JSONObject(approvalStepStr);
			Iterator<String> iter = json.keys();

			steps.clear();
			int index = 1;

			// one step per key, each read by its 1-based number
			while(iter.hasNext()) {
				iter.next();
				ApprovalStep step = new ApprovalStep();
				step.setStepNo(index);
				// The key values are not used. Steps are read under "1", "2" and so on, once per
				// key, so three keys give steps 1 to 3.
				step.load(json.optJSONArray(String.valueOf(index)));
				steps.add(step);
				index ++;
			}
		}
		catch (JSONException e)
		{
			// If approval_steps does not parse, steps keeps its earlier contents because it is
			// cleared only after a successful parse, and the fields after this block are still
			// read.
			e.printStackTrace();
		}

		String[] all_dids = rawData.optString("all_dids").split(",");
		this.allDeptIds.clear();

		for (String s : all_dids) {
			if(!TextUtils.isEmpty(s)) {
				this.allDeptIds.add(Integer.parseInt(s));
			}
		}

		this.flowType =  rawData.optInt("flow_type");
		this.flowName = rawData.optString("flow_name");
	}

	public int getFlowId(){
		return flowId;
	}

	public List<Integer> getCcUids() {
		return ccUids;
	}

	public List<ApprovalStep> getSteps() {
		return steps;
	}

	public int getFlowType() {
		return flowType;
	}
}
