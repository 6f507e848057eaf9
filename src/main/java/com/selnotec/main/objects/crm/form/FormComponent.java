/*
 * Reads one form field from JSON: componentName from the top level, and id, label, placeholder and
 * two flags from the nested props object. FormSchema keys each component by its id.
 */
package com.selnotec.main.objects.crm.form;

import org.json.JSONObject;

public class FormComponent
{
	private String componentName;
	private String id;
	private String label;
	private String placeholder;
	private boolean necessary;
	private boolean pushToMsg;

	public void load(JSONObject rawData)
	{
		componentName = rawData.optString("componentName");
		// When props is absent, optJSONObject returns null and the next line throws
		// NullPointerException.
		JSONObject json = rawData.optJSONObject("props");
		id = json.optString("id");
		label = json.optString("label");
		placeholder = json.optString("placeholder");
		necessary = json.optBoolean("necessary");
		pushToMsg = json.optBoolean("pushToMsg");
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public String getPlaceholder()
	{
		return placeholder;
	}
}
