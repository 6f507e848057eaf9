/*
 * Stores per-user web app entries in a table whose name ends with the user id. Each row is split
 * between a WebAppObject and an ItemEntry held under an enterprise object in the share background
 * manager. saveApp flattens the pair into one row, and saveAllApps writes every item of one
 * enterprise inside a single transaction. loadApps rebuilds both objects from every row. The
 * static column indexes are shared by all instances, and every user's table is created with the
 * same columns.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.ItemEntry;
import com.selnotec.main.objects.WebAppObject;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.LinkedList;

public class WebAppDao extends DbBase {

	private static int idIndex;
	private static int nameIndex;
	private static int lastTimeIndex;
	private static int defaultHeadIndex;
	private static int selfHeadUrlIndex;
	private static int lastChatIndex;
	private static int updateTimeIndex;
	private static int webappOrderIndex;
	private static int isShowIndex;
	private static int appTypeIndex;
	private static int gidIndex;
	private static int officeAssistantIndex;
	private static int enterpriseIdIndex;
	private static int notReadDetailNumIndex;
	private static int attentionNumIndex;
	private static int enterpriseAppTypeIndex;
	
	private static final String[] columnNames = new String[]{"id","name","lasttime", "defaulthead", "selfheadurl",
		"last_chat","update_time","webapp_order","is_show","app_type","gid",
		"office_assistant_index","enterprise_id","not_read_detail_num","attention_num","enterprise_app_type"};
	
	/**
	 * The constructor appends the user id to this prefix, so user 42 gives webApp_42.
	 * hasVisibleApp and loadApps query this name.
	 */
	private String tableName5="webApp_";
	
	public WebAppDao(final CCDatabaseManager dbHelper, final int userid) {
		// the table name carries the user id, so the base is set up once the name is built
		this.tableName5 = this.tableName5 + String.valueOf(userid);
		String replaceSql = "replace into " + this.tableName5 + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String createSql = "create table if not exists " + this.tableName5
				+ " (id integer primary key, name nvarchar(256), lasttime integer, "
				+"defaulthead nvarchar(256), selfheadurl nvarchar(256), last_chat nvarchar(256), update_time integer, "
				+"webapp_order integer, is_show integer, app_type integer, gid integer," +
				" office_assistant_index integer, enterprise_id integer, not_read_detail_num integer," +
				" attention_num integer,enterprise_app_type integer);";
		init(dbHelper, this.tableName5, createSql, replaceSql, 9, this.tableName5);
	}
	
	public void saveApp(final ItemEntry item){
		if (item == null) return;
		
		final WebAppObject app = item.getInfo();

		// The sixteen values must stay in the table's column order. lasttime is always written as
		// 0 and last_chat as an empty string. item.getId() lands in enterprise_id, which loadApps
		// uses to find the enterprise the item belongs to.
		super.insert(new Object[] { app.getId(), ByteCodec.encode(app.getName()), 0,
				app.getIconName(),app.getAppPath(), "", app.getPosition(),item.getSortIndex(),
				item.getFlag(),app.getDisplayOrder(),item.getIndex(),app.getGroupIndex(),
				item.getId(),item.getCount(),item.getExtra(),item.getStatus()});
	}
	
	public void clearApps(final int userid){
		// The name is built from the argument, not from tableName5, so it empties the table of
		// whichever user id is passed.
		String sql = "DELETE FROM " + "webApp_" + userid;
		this.execWrite(sql, null);
	}
	
	public void saveAllApps(final int enterpriseId){
		// Opening the transaction before the loop groups all inserts until endTransaction.
		CoService.getInstance().getDataManager().beginTransaction(true);
		
		LinkedList<ItemEntry> list = CoService.getInstance().getObjectManager().getShareBG().getOrCreateObject(enterpriseId).getItems();
		
		for(int i=0; i<list.size(); i++){
			saveApp(list.get(i));
		}

		CoService.getInstance().getDataManager().endTransaction();
	}
	
	public boolean hasVisibleApp(final int app_id){
		Cursor cursor = null;
		// Matches only a row whose id equals app_id and whose is_show column, filled from
		// item.getFlag(), is 1. Any matching row makes the result true.
		cursor = super.rawQuery("select id from "+tableName5+" where id = "+app_id+" and is_show = 1");

		if (cursor == null)
			return false;

		else {
			boolean ret = cursor.getCount() > 0;
			cursor.close();
			return ret;
		}
	}
	
	public boolean loadApps(final ObjectManager objMgr){
		Cursor cursor = null;
		int app_id;
		int ent_id;
		cursor = super.query(tableName5,columnNames);
		if (cursor == null)
			return false;
		else {
			if(!isInitialized()){
				idIndex = cursor.getColumnIndex("id");
				nameIndex = cursor.getColumnIndex("name");
				lastTimeIndex = cursor.getColumnIndex("lasttime");
				defaultHeadIndex = cursor.getColumnIndex("defaulthead");
				selfHeadUrlIndex = cursor.getColumnIndex("selfheadurl");
				lastChatIndex = cursor.getColumnIndex("last_chat");
				updateTimeIndex = cursor.getColumnIndex("update_time");
				webappOrderIndex = cursor.getColumnIndex("webapp_order");
				isShowIndex = cursor.getColumnIndex("is_show");
				appTypeIndex = cursor.getColumnIndex("app_type");
				gidIndex = cursor.getColumnIndex("gid");
				officeAssistantIndex = cursor.getColumnIndex("office_assistant_index");
				enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");
				notReadDetailNumIndex = cursor.getColumnIndex("not_read_detail_num");
				attentionNumIndex = cursor.getColumnIndex("attention_num");
				enterpriseAppTypeIndex = cursor.getColumnIndex("enterprise_app_type");
				
				markInitialized();
			}
			
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); ++i) {
				
				app_id = cursor.getInt(idIndex);
				WebAppObject app = objMgr.getExtra(app_id);
				
				// The name is decoded with ByteCodec, the counterpart of the encoding in saveApp.
				// lasttime and last_chat are never read back.
				app.setName(ByteCodec.decode(cursor.getString(nameIndex)));
				app.setIconName(cursor.getString(defaultHeadIndex));
				app.setAppPath(cursor.getString(selfHeadUrlIndex));
				app.setPosition(cursor.getInt(updateTimeIndex));
				app.setDisplayOrder(cursor.getInt(appTypeIndex));
				app.setGroupIndex(cursor.getInt(officeAssistantIndex));
				
				ent_id = cursor.getInt(enterpriseIdIndex);
				// The row's enterprise_id picks the enterprise object, and the item inside it is
				// found by app id. One row therefore restores both halves of what saveApp wrote.
				ItemEntry item  = CoService.getInstance().getObjectManager().getShareBG().getOrCreateObject(ent_id).getOrCreateItem(app_id);
				
				item.setIndex(cursor.getInt(gidIndex));
				item.setSortIndex(cursor.getInt(webappOrderIndex));
				item.setFlag(cursor.getInt(isShowIndex));
				item.setCount(cursor.getInt(notReadDetailNumIndex));
				item.setExtra(cursor.getInt(attentionNumIndex));
				item.setStatus(cursor.getInt(enterpriseAppTypeIndex));
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// False only when the query gives no cursor; an empty table still returns true.
		return true;
	}
	

}
