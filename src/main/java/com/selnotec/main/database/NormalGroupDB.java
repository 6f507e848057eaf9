/*
 * Persists normal chat groups in the normalgroup table, one row per group id. insertGroup reads
 * the group from ObjectManager and writes its name and last chat through ByteCodec.encode. loadAll
 * decodes those two fields and adds each group to the group message holder chosen by the
 * enterprise_id column. member_list is always written as null and is never read back. The
 * private_chat_mode column holds bits packed by computeFlags and unpacked by applyFlags.
 */
package com.selnotec.main.database;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.List;

/**
 * Cached column positions are filled inside loadAll the first time it runs and are shared across
 * instances.
 */
public class NormalGroupDB extends DbBase {
    private static int idIndex;
    private static int nameIndex;
    private static int lasttimeIndex;
    private static int noteIndex;
    private static int lastChatIndex;
    private static int memberListIndex;
    private static int lastSpeakerIdIndex;
    private static int lastSpeakerNameIndex;
    private static int enterpriseIdIndex;
    private static int privateChatModeIndex;
    private static int waterMarkIndex;

    private static final String[] normalGroupColumns = {
            "id", "name", "lasttime", "note", "last_chat", "member_list",
            "last_speaker_id", "last_speaker_name", "enterprise_id", "private_chat_mode", "water_mark"
    };

    public NormalGroupDB(CCDatabaseManager mgr) {
        super(mgr, "normalgroup",
                "create table if not exists normalgroup " +
                        "(id integer primary key, " +
                        "name nvarchar(256), " +
                        "lasttime integer, " +
                        "note nvarchar(256), " +
                        "last_chat nvarchar(256), " +
                        "member_list blob, " +
                        "last_speaker_id integer, " +
                        "last_speaker_name nvarchar(256), " +
                        "enterprise_id integer, " +
                        "private_chat_mode integer " +
                        ",water_mark integer " +
                        ");",
                "replace into normalgroup values (" +
                        "?,?,?,?,?,?,?,?,?,?,?" +
                        ")", 2, NormalGroupDB.class.getName());
    }

    /**
     * The group is fetched by gid, so it is looked up in the manager rather than passed in. Only
     * the name and last chat go through ByteCodec; note and speaker name are stored as they are,
     * which matches what loadAll decodes. The 11 values fill the 11 placeholders in column order.
     */
    public void insertGroup(ObjectManager mgr, int gid) {
        GroupInfo2 group = mgr.getNorGroup(gid);
        super.insert(new Object[]{
                group.getId(), //id
                ByteCodec.encode(group.getName()), //name
                group.getLastTime(), //lastTime
                group.getNotice(), //note,
                ByteCodec.encode(group.getLastChat()), //lastChat
                null, //list
                group.getLastSpeakerId(), //speakerId
                group.getLastSpeakerName(), //speakerName
                group.getSelectedIndex2(), //enterprise ID
                computeFlags(group), //chat mode flags
                group.getSortOrder() //water mark
        });
    }

    /**
     * The cursor is placed on its first row before the indices are resolved, and the indices are
     * resolved only on the first run. Each row updates the group returned by getNorGroup for its
     * id. A null cursor is logged, and the method returns without changing any group.
     */
    public void loadAll(ObjectManager mgr) {
        AppLogger.logDebug("NorDB readAll start");
        android.database.Cursor cursor = query("normalgroup", normalGroupColumns);
        if(null==cursor){
            AppLogger.logDebug("NormalDB readAll _cursor is null ");
            return;
        }

        AppLogger.logDebug("NorDB readAll count= " + cursor.getCount());

        cursor.moveToFirst();

        if (!isInitialized()) {
            idIndex = cursor.getColumnIndex("id");
            nameIndex = cursor.getColumnIndex("name");
            lasttimeIndex = cursor.getColumnIndex("lasttime");
            noteIndex = cursor.getColumnIndex("note");
            lastChatIndex = cursor.getColumnIndex("last_chat");
            memberListIndex = cursor.getColumnIndex("member_list");
            lastSpeakerIdIndex = cursor.getColumnIndex("last_speaker_id");
            lastSpeakerNameIndex = cursor.getColumnIndex("last_speaker_name");
            enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");
            privateChatModeIndex = cursor.getColumnIndex("private_chat_mode");
            waterMarkIndex = cursor.getColumnIndex("water_mark");
            markInitialized();
        }


        for (int i = 0; i < cursor.getCount(); i++) {
            int id = cursor.getInt(idIndex);
            GroupInfo2 group = mgr.getNorGroup(id);
            group.setName(ByteCodec.decode(cursor.getString(nameIndex)));
            group.setLastTime(cursor.getInt(lasttimeIndex));
            group.setNotice(cursor.getString(noteIndex));
            group.setLastChat(ByteCodec.decode(cursor.getString(lastChatIndex)));
            group.setLastSpeakerId(cursor.getInt(lastSpeakerIdIndex));
            group.setLastSpeakerName(cursor.getString(lastSpeakerNameIndex));
            group.setSelectedIndex2(cursor.getInt(enterpriseIdIndex));
            applyFlags(group, cursor.getInt(privateChatModeIndex));
            group.setSortOrder(cursor.getInt(waterMarkIndex));
            // The group is registered under the enterprise id just read from the row, so
            // setSelectedIndex2 must run before this line.
            mgr.getGroupMsg(group.getSelectedIndex2()).addGroup(group);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void deleteGroup(int id) {
        AppLogger.logDebug("norDB delete gid = " + id);
        String sql = "delete from normalgroup where id == " + id;
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }

    /**
     * All deletes share one transaction. An empty list only logs, then opens and closes a
     * transaction without writing.
     */
    public void deleteGroups(List<Integer> ids) {
        AppLogger.logDebug("norDB delete gids = " + ids);
        helper.beginTransaction(false);
        String sql;
        for (int id : ids) {
            sql = "delete from normalgroup where id == " + id;
            execWrite(sql, null);
        }
        helper.endTransaction();
    }

    /**
     * Removes every row in one statement, using a true argument to beginTransaction where the
     * single-row deletes pass false.
     */
    public void clearAll() {
        helper.beginTransaction(true);
        execWrite("delete from normalgroup", null);
        helper.endTransaction();
    }

    /**
     * Bit 0 is set when the group is not hidden: a visible group yields 1 and a hidden one yields
     * 0.
     */
    private int computeFlags(GroupInfo2 group) {
        int flag = 0;
        boolean saved = !group.getHidden();
        flag = saved ? flag | 1 : flag;
        saved = group.getDataType() == 1
                || group.getDataType() == 2;
        flag = (saved ? 1 : 0) & 4 | flag;
        return flag;
    }

    /**
     * A group counts as hidden when bit 0 is clear, so flag 1 makes it visible and flag 0 hides
     * it. The data type receives the whole flag cast to a byte, so flag 1 gives data type 1.
     */
    private void applyFlags(GroupInfo2 group, int flag) {
        group.setHidden((flag & 1) == 0);
        group.setDataType((byte) flag);
    }
}
