/*
 * Holds one approval step read from a JSON array whose element 0 is a comma-separated string of
 * approver ids and whose element 1 is the approval type. FlowDefinition assigns the step number.
 */
package com.selnotec.main.objects.crm.form;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ApprovalStep
{
	private List<Integer> approverIds = new ArrayList<Integer>();
	private int approvalType;
	private int stepNo;

	ApprovalStep()
	{

	}

	public void setStepNo(int stepNo) {
		this.stepNo = stepNo;
	}

	public void load(JSONArray rawData)
	{
		String[] approverIdStr = rawData.optString(0).split(",");

		for(String s : approverIdStr)
		{
			// Empty pieces are skipped, so "3,,5" gives [3, 5].
			if(!s.isEmpty())
				this.approverIds.add(Integer.parseInt(s));
		}

		this.approvalType = rawData.optInt(1);
	}

	public int getStepNo()
	{
		return stepNo;
	}

	public List<Integer> getApproverIds() {
		return approverIds;
	}

	public int getApprovalType() {
		return approvalType;
	}
}
