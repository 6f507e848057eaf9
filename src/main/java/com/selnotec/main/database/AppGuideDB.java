/*
 * Stores app guide entries in the appGuideInfo table, one row per guide id, with the guide's JSON
 * text encoded through ByteCodec and kept as a blob. putGuide writes a row and overwrites any row
 * with the same id. removeGuide deletes one row inside a write transaction. loadGuides reads every
 * row and pushes the app id and decoded JSON into the guide objects held by the background object
 * manager. Column positions are looked up from the first cursor and kept in static fields that all
 * instances share.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;

public class AppGuideDB extends DbBase
{
	/**
	 * id is the primary key, so the replace statement below overwrites an existing row with the
	 * same id instead of adding a second one.
	 */
	private static final String createSql = "create table if not exists appGuideInfo (id integer primary key, app_id integer, info blob );";
	private static final String insertSql = "replace into appGuideInfo values (?,?,?)";
	private static final String[] columns = {"id", "app_id", "info"};
	
	public AppGuideDB(CCDatabaseManager sqLiteHelper) 
	{
		super(sqLiteHelper, "appGuideInfo", createSql, insertSql, 1, AppGuideDB.class.getName());
	}

    public void putGuide(AppGuideObject appGuideInfo)
    {
        // Values follow the column order id, app_id, info; the info blob is null when the JSON is
        // empty or cannot be encoded.
        super.insert(new Object[] {
            appGuideInfo.getID(),
            appGuideInfo.getAppID(),
            packJson(appGuideInfo.getJSONStr())
        });
    }

    public void removeGuide(int guideId)
    {
        // guideId is an int, so concatenating it yields a plain numeric literal.
        String sql = "delete from appGuideInfo where id == " + guideId;
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }
	
	/**
	 * 将JSON串转为utf-8字节后encode
	 * */
	private byte[] packJson(String json)
	{
		// Null or empty JSON is stored as a null blob, not as an encoded empty string.
		if (TextUtils.isEmpty(json))
		{
			return null;
		}
		
		try
		{
			byte[] unpackedJsonBuf = json.getBytes("utf-8");
			// The encoded string, not the raw JSON bytes, is what ends up in the blob; any
			// exception makes the method return null.
			return ByteCodec.encode(json).getBytes("utf-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * 先decode, 再按utf-8还原为JSON串
	 * */
	private String unpackJson(byte[] packedJsonBuf)
	{
		if (null == packedJsonBuf)
		{
			return null;
		}
		
		try
		{
			// This mirrors packJson: the blob is read back as UTF-8 text and decoded. Any failure
			// gives null, which loadGuides passes on to parseJSON.
			byte[] unpackedJsonBuf = ByteCodec.decode(new String(packedJsonBuf, "utf-8")).getBytes("utf-8");
			return new String(unpackedJsonBuf, "utf-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

    /**
     * 将数据库内保存的所有引导资讯读出来放到缓存队列里
     * */
    public void loadGuides(ObjectManager objectManager)
    {
        AppGuideObject aGuide;
        BackgroundObjectManager backgroundObjectManager;
        Cursor cursor;
        int i, guideID;

        cursor = super.query("appGuideInfo", columns);
        if (null == cursor)
        {
            return;
        }
        cursor.moveToFirst();

        // The index fields are static, so the lookup runs once and every later load reuses the
        // same positions.
        if (!isInitialized())
        {
            idIndex = cursor.getColumnIndex("id");
            appIdIndex = cursor.getColumnIndex("app_id");
            infoIndex = cursor.getColumnIndex("info");
            markInitialized();
        }

        backgroundObjectManager = objectManager.getWebFileBG();
        for (i = 0; i < cursor.getCount(); i++)
        {
            guideID = cursor.getInt(idIndex);
            // The guide object that the background manager returns for this id is updated in
            // place; loadGuides itself returns nothing.
            aGuide = backgroundObjectManager.getAppGuide(guideID);
            aGuide.setAppID(cursor.getInt(appIdIndex));
            aGuide.parseJSON(unpackJson(cursor.getBlob(infoIndex)));
            cursor.moveToNext();
        }
        cursor.close();
    }

    private static int idIndex;
    private static int appIdIndex;
    private static int infoIndex;
}
