/*
 * Base for JSON-backed data kept in NsCacheStore under one key, or a key pair when hasSubKey is
 * set. save asks the subclass to writeTo a fresh object, stamps it with the version under "v" and
 * stores its text. load reads the text back, deletes the stored entry when its version differs,
 * and otherwise hands the object to readFrom.
 */
package com.selnotec.main.misc.store;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.NsCacheStore;

import org.json.JSONObject;

abstract class VersionedStore
{
	private int version = 0;
	private int storeKey = Integer.MIN_VALUE;
	private int subKey = Integer.MIN_VALUE;
	private boolean hasSubKey = false;
	private NsCacheStore storage = null;

	VersionedStore(CoService coService, int version, int storeKey) {
		this.storage = NsCacheStore.getInstance(coService);
		this.storeKey = storeKey;
		this.version = version;
	}

	void load() {
		String content = null;
		if (this.hasSubKey) {
			content = this.storage.getByPairKey(this.storeKey, this.subKey);
		} else {
			content = this.storage.getByKey(this.storeKey);
		}
		// Nothing stored leaves the subclass in its initial state.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			JSONObject jsObj = new JSONObject(content);
			// A missing v reads as Integer.MIN_VALUE, a mismatch for any other version, so such
			// entries are deleted instead of read.
			if (jsObj.optInt("v", Integer.MIN_VALUE) != this.version) {
				this.remove();
				return;
			}
			// load sub-classed stuff here
			readFrom(jsObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void save() {
		try {
			JSONObject jsObj = new JSONObject();
			writeTo(jsObj);
			// v is put after writeTo, so it replaces any value a subclass wrote under that key.
			jsObj.put("v", this.version);
			// store it
			if (this.hasSubKey) {
				this.storage.putByPairKey(this.storeKey, this.subKey, jsObj.toString());
			} else {
				this.storage.putByKey(this.storeKey, jsObj.toString());
			}
		} catch (Exception e) {
		}
	}

	private void remove() {
		if (this.hasSubKey) {
			this.storage.removePairKey(this.storeKey, this.subKey);
		} else {
			this.storage.removeByKey(this.storeKey);
		}
	}

	protected abstract void readFrom(JSONObject jsObj) throws Exception;

	protected abstract void writeTo(JSONObject jsObj) throws Exception;
}
