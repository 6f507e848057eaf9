package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ItemData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The user's memberships of enterprises (ItemData of the login user): one row per enterprise with
 * the member's name in it, its title, url, path, count, flags, state, sort key and the extra
 * attributes as a JSON object.
 */
public class EnterpriseMemberDB extends DbBase {

	private static final String[] columns = new String[]{"owner_id", "item_id", "name", "url", "title",
			"path", "count", "type_flag", "ext_flag", "state", "sort_key", "attributes"};

	public EnterpriseMemberDB(CCDatabaseManager mgr) {
		super(mgr, "enterprise_member",
				"create table if not exists enterprise_member (item_id integer primary key, owner_id integer, "
						+ "name nvarchar(256), url nvarchar(256), title nvarchar(256), path nvarchar(256), count integer, "
						+ "type_flag integer, ext_flag integer, state integer, sort_key integer, attributes text );",
				"replace into enterprise_member values (?,?,?,?,?,?,?,?,?,?,?,?)", 0, EnterpriseMemberDB.class.getName());
	}

	public void saveMember(ItemData item) {
		JSONObject attributes = new JSONObject();
		try {
			for (int i = 0; i < item.getAttributes().size(); i++) {
				attributes.put(String.valueOf(item.getAttributes().keyAt(i)), item.getAttributes().getAt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.insert(new Object[]{item.getItemId(), item.getOwnerId(), ByteCodec.encode(item.getName()),
				item.getUrl(), ByteCodec.encode(item.getTitle()), item.getPath(), item.getCount(),
				item.getTypeFlag(), item.getExtFlag(), item.getState(), item.getSortKey(), attributes.toString()});
	}

	/** Reads the user's memberships into the user. */
	public void loadEnterprise(GroupDetail user) {
		Cursor cursor = query("enterprise_member", columns);
		if (cursor == null) {
			return;
		}
		int[] col = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			col[i] = cursor.getColumnIndex(columns[i]);
		}
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.getInt(col[0]) == user.getId()) {
				ItemData item = new ItemData(user.getId(), cursor.getInt(col[1]));
				item.setName(ByteCodec.decode(cursor.getString(col[2])));
				item.setUrl(cursor.getString(col[3]));
				item.setTitle(ByteCodec.decode(cursor.getString(col[4])));
				item.setPath(cursor.getString(col[5]));
				item.setCount(cursor.getInt(col[6]));
				item.setTypeFlag((byte) cursor.getInt(col[7]));
				item.setExtFlag((byte) cursor.getInt(col[8]));
				item.setState(cursor.getInt(col[9]));
				item.setSortKey(cursor.getInt(col[10]));
				try {
					JSONObject attributes = new JSONObject(cursor.getString(col[11]));
					Iterator<String> keys = attributes.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						item.putAttribute(Integer.parseInt(key), attributes.getString(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				user.addItem(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
}
