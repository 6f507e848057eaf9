/*
 * Keeps a HashList from group name to integer id lists and persists it through VersionedStore as
 * version 0 under store key 2099. The constructor loads at once, so readFrom fills groups from
 * JSON shaped {"arr":[{"hk":name,"ids":[...]}]}. Each change through addIds or removeGroup writes
 * the whole map again via writeTo.
 */
package com.selnotec.main.misc.store;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * persists named groups of ids
 */
public class IdGroupStore extends VersionedStore
{
	private HashList<String, List<Integer>> groups = null;

	public IdGroupStore(CoService service) {
		super(service, 0, 2099);
		this.groups = new HashList<String, List<Integer>>();
		this.load();
	}

	@Override
	protected void readFrom(JSONObject jsObj) throws Exception {
		// Clearing first makes a reload replace the current groups instead of merging into them.
		this.groups.clear();
		JSONArray array = jsObj.optJSONArray("arr");
		if (array == null || array.length() == 0) {
			return;
		}
		final int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject subObj = array.optJSONObject(i);
			String key = subObj.getString("hk");
			JSONArray ids = subObj.getJSONArray("ids");
			// Groups with no ids are skipped, so an empty group is not restored by a load.
			if (ids.length() == 0) {
				continue;
			}
			List<Integer> list = new LinkedList<Integer>();
			for (int j = 0; j < ids.length(); j++) {
				list.add(ids.getInt(j));
			}
			this.groups.putLast(key, list);
		}
	}

	@Override
	protected void writeTo(JSONObject jsObj) throws Exception {
		JSONArray array = new JSONArray();
		// q counts only written groups, so the output array stays dense when empty lists are
		// skipped.
		for (int q = 0, i = 0; i < this.groups.size(); i++) {
			List<Integer> list = this.groups.getAt(i);
			if (list == null || list.size() == 0) {
				continue;
			}
			JSONArray listArr = new JSONArray();
			for (int j = 0; j < list.size(); j++) {
				listArr.put(j, list.get(j));
			}
			JSONObject subObj = new JSONObject();
			subObj.put("hk", this.groups.keyAt(i));
			subObj.put("ids", listArr);
			array.put(q++, subObj);
		}
		jsObj.put("arr", array);
	}

	public void addIds(String name, List<Integer> ids) {
		// A blank name or empty id list is ignored and causes no save.
		if (TextUtils.isEmpty(name) || CollectionUtils.isEmptyCollection((Collection) ids)) {
			return;
		}
		List<Integer> list = this.groups.get(name);
		// An absent or empty list is replaced by a new one; ids are then appended, duplicates
		// kept.
		if (CollectionUtils.isEmptyCollection((Collection) list)) {
			list = new LinkedList<Integer>();
			this.groups.putLast(name, list);
		}
		list.addAll(ids);
		this.save();
	}

	public void removeGroup(String name) {
		// Saving only when the name exists avoids a write for unknown groups.
		if (this.groups.containsKey(name)) {
			this.groups.remove(name);
			this.save();
		}
	}
}
