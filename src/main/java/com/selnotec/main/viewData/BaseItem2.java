/*
 * Abstract view item built from a label; each subclass serializes itself to JSON.
 */
package com.selnotec.main.viewData;

import org.json.JSONObject;

public abstract class BaseItem2 extends BaseViewData {
	BaseItem2(String label) {
		super(label);
	}

	public abstract JSONObject toJson();
}
