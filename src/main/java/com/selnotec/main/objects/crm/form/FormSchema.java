/*
 * Parses a form schema from JSON. The content field is a string holding JSON, whose items array
 * becomes FormComponents keyed by id in item order. The flow_info object maps numeric keys to
 * FlowDefinitions. Both maps are cleared on every load. Two getters look up components by fixed
 * ids.
 */
package com.selnotec.main.objects.crm.form;

import com.selnotec.main.misc.HashList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSchema
{
	private int schemaId;
	private int creatorId;
	private int schemaType;
	private String title;
	private HashList<String, FormComponent> fieldMap = new HashList<String, FormComponent>();
	private int index;
	private String updateTime;
	private int updatorId;
	private int state;
	private int permission;
	private int flowNum;
	private HashList<Integer, FlowDefinition> flowMap = new HashList<Integer, FlowDefinition>();

	public HashList<Integer, FlowDefinition> getFlowDefinitions() {
		return flowMap;
	}

	public int getSchemaId()
	{
		return schemaId;
	}

	public void load(JSONObject json) throws JSONException
	{
		schemaId = json.optInt("schemaId");
		creatorId = json.optInt("creatorId");
		schemaType = json.optInt("schemaType");
		title = json.optString("title");
		String contentStr = json.optString("content");
		// A content string that is not valid JSON throws JSONException out of load after the first
		// four fields are already set.
		JSONObject contentJson = new JSONObject(contentStr);
		JSONArray items = contentJson.optJSONArray("items");

		fieldMap.clear();

		for (int i = 0; i < items.length(); i++)
		{
			JSONObject item = items.optJSONObject(i);
			FormComponent component = new FormComponent();
			component.load(item);
			this.fieldMap.putLast(component.getId(), component);
		}

		this.index = json.optInt("index");
		this.updateTime = json.optString("updateTime");
		this.updatorId = json.optInt("updatorId");
		this.state = json.optInt("state");
		this.permission = json.optInt("permission");
		this.flowNum = json.optInt("flow_num");
		JSONObject flowJson = json.optJSONObject("flow_info");
		// A missing flow_info is treated as an empty object, so flowMap ends up empty.
		if (flowJson == null) {
			flowJson = new JSONObject();
		}
		Iterator<String> iter = flowJson.keys();
		flowMap.clear();

		while (iter.hasNext()) {
			String key = iter.next();

			JSONObject rawData = flowJson.optJSONObject(key);

			FlowDefinition definition = new FlowDefinition();
			// Each key must be an integer string, so "12" becomes flow id 12; any other key throws
			// NumberFormatException.
			definition.setFlowId(Integer.parseInt(key));
			definition.load(rawData);
			flowMap.putLast(definition.getFlowId(), definition);
		}
	}

	public FormComponent getTextField()
	{
		// Looks up the component with this fixed id in fieldMap; getTextareaField does the same
		// with its own id.
		return fieldMap.get("TextField-Crm0001");
	}

	public FormComponent getTextareaField()
	{
		return fieldMap.get("TextareaField-Crm0002");
	}
}
