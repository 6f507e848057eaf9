/*
 * Keeps the chat messages for one table name, derived from the cn string, in SQLite and turns rows
 * back into ChatMessage objects. insertMsg writes a row, optionally encrypting the payload with
 * the session's message key, and packs the media type plus attachment and encryption bits into
 * msg_with_sms_type. Every read runs a query, binds column indexes once into static fields, then
 * builds messages through buildMsg, which reverses the encryption and the flag packing. Paged
 * reads fill a MessageQueue through fillCollector or fillPage and skip fingerprints the queue
 * already holds; buildMsg, fillCollector and findByRef can delete rows while reading.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.chatMsg.data.ChatMsgInfo;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.protocol.DelChatQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MsgTable extends DbBase
{
    /**
     * Derived once in the constructor and concatenated directly into every statement below.
     */
    private final String tableName8;

    /**
     * Builds the name from the two ints ChatTarget.parseHashKey returns; for example a key of {3,
     * 17} gives "msg_3_17".
     */
    private static String tableNameOf(String cn)
    {
        int[] key = ChatTarget.parseHashKey(cn);
        return "msg_" + key[0] + "_" + key[1];
    }


    public MsgTable(CCDatabaseManager helper,String cn)
    {

        tableName8 = tableNameOf(cn);
        // Eighteen placeholders, one per column of the create statement, so insertMsg must pass
        // its values in that exact column order. Because fingerprint is the primary key, replace
        // into overwrites an existing row with the same fingerprint instead of failing.
        String main8 = "replace into " + tableName8 + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String create8 = "create table if not exists " + tableName8 +
                " (send_uid integer, sender nvarchar(256), rec_type integer, rec_id integer, cli_time integer, ser_time integer, client_msg_id integer, msg_id integer, is_read integer, send_state integer, data blob, fingerprint nvarchar(36) primary key, is_audio_read integer ,old_fingerprint nvarchar(36) ,msg_service_id integer ,msg_with_sms_type integer, send_fail_type integer, msg_filter_type integer );";

        init(helper,tableName8,create8,main8,1,tableName8);

    }

    /**
     * Stores one message, encrypting its payload first when the session has a message key; the
     * encryption result also decides the 0x1000 bit written by buildFlags.
     */
    public void insertMsg(ChatMessage msg)
    {
        //加密out data
        byte[] dBlob = msg.getPayload();
        boolean isKey = false;
        LsParser session = CoService.getInstance().getSessionState();
        String currentMsgKey = session.getCurrentMsgKey();
        // Encrypts only when the session has message keys switched on and the current key is
        // non-empty.
        if(session.isUsingMsgKey() && !TextUtils.isEmpty(currentMsgKey))
        {
            byte[] enBData = cipher(dBlob, currentMsgKey, true);
            // If cipher returns null, the plain payload is stored and isKey stays false, so
            // buildMsg will not try to decrypt this row later.
            if(enBData != null)
            {
                isKey = true;
                dBlob = enBData;
            }
        }
        // Values are positional: sender holds the ByteCodec-encoded content, send_state the sub
        // type, is_audio_read the needs-update flag and msg_with_sms_type the packed flags.
        // buildMsg reads them back with the same mapping, so both must change together.
        super.insert(new Object[]{
                msg.getSendId(),
                ByteCodec.encode(msg.getContent()),
                msg.getChatType(),
                msg.getPeerId(),
                msg.getClientTime(),
                msg.getTimestamp(),
                msg.getExtraTime(),
                msg.getSeqNo(),
                msg.isRead()?1:0,
                msg.getSubType(),
                dBlob,
                msg.getFingerprint(),
                (msg.isNeedsUpdate()?1:0),
                msg.getReplyFingerprint(),
                msg.getQuoteIndex(),
                buildFlags(msg,isKey),
                msg.getExtraTypeA(),
                msg.getExtraTypeB()
        });
    }


    /**
     * Returns the newest unread message older than cli_time, excluding the given fingerprint,
     * whose parsed type is not 10. It reads five rows at a time, newest first. For example, with
     * rows at 500 and 480 of type 10 and one at 470 of another type, the 470 message is returned.
     * If all five rows are type 10, it repeats with the last one's timestamp as the new bound. It
     * returns null when no row matches.
     */
    public ChatMessage findUnreadBefore(CoService co, int cli_time, final String curSessionFinger)
    {
        ChatMessage msg = null;
        // The fingerprint is escaped before being placed inside the quoted literal; the time
        // comparison is strict.
        Cursor cursor = rawQuery("select * from " + tableName8 + " where is_read != 1 and ser_time < " + cli_time + " and fingerprint != '"
                + escapeSql(curSessionFinger) + "'" + " order by ser_time desc limit 5");
        if (cursor == null) {
            return null;
        }
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {

            msg = buildMsg(cursor, co);
            // Stops at the first row whose type is not 10; when every row is type 10, msg is left
            // holding the oldest row read, which drives the repeat below.
            if (msg != null && msg.getParsedData().getMsgType() != 10){
                break;
            }
            cursor.moveToNext();
        }

        cursor.close();
        //仍为类型 10 的消息时以其时间继续往前查
        if(msg!=null && msg.getParsedData().getMsgType() == 10)
            return findUnreadBefore(co, msg.getTimestamp(),curSessionFinger);
        return msg;
    }

    /**
     * Appends up to pageSize messages with ser_time strictly before timeEnd, newest first, and
     * returns without querying when pageSize is zero or negative.
     */
    public void readBeforeTime(CoService co, MessageQueue q, int timeEnd, int pageSize) {
        if(pageSize <= 0)
            return;
        Cursor cursor = rawQuery("select * from " + tableName8 + " where ser_time < " + timeEnd + " order by ser_time desc limit " + pageSize);
        if (cursor == null) {
            return;
        }
        fillCollector(cursor, co, q);
        cursor.close();
    }

    /**
     * Same as readBeforeTime but also requires an exact msg_filter_type match; pageSize is not
     * checked here and goes straight into the limit clause.
     */
    private void readTypeBeforeTime(CoService co, MessageQueue q, int timeEnd, int filterType, int pageSize) {
        Cursor cursor = rawQuery("select * from " + tableName8 + " where ser_time < " + timeEnd +
                " and msg_filter_type == " + filterType +
                " order by ser_time desc limit " + pageSize);
        if (cursor == null) {
            return;
        }
        fillCollector(cursor, co, q);
        cursor.close();
    }


    /**
     * 通过筛选条件读取消息
     */
    public void readOfficeAssistantBeforeTime(@NonNull CoService co, @NonNull MessageQueue q,
                                              int timeEnd, @NonNull LinkedList<Integer> eIDs,
                                              @NonNull LinkedList<Integer> processTypes,
                                              @NonNull LinkedList<Integer> appTypes, int pageSize){
        // Each filter fragment stays empty, and so adds no condition, unless its list matches the
        // case below.
        String e_ids = "";
        String processType_s = "";
        String appType = "";

        AppLogger.logFatal("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime):eIDs=" + eIDs.toString() +
                ",processTypes=" + processTypes.toString() + ",appTypes=" + appTypes.toString());

        //默认都是有0的
        if (eIDs.size()==1 && eIDs.get(0) != 0) {
            e_ids = " and officeassistant.enterprise_id in (0 , " + String.valueOf(eIDs.get(0))+")";
        }
        // A single app type other than 6 restricts to that type; 6 or several values leave the app
        // type unfiltered.
        if (appTypes.size()==1 && appTypes.get(0) != 6){
            appType = " and officeassistant.app_type == " + String.valueOf(appTypes.get(0));
        }
        // A single process type of 2 keeps rows with app_state 0, a single 1 keeps rows with any
        // other app_state, and anything else adds no condition.
        if(processTypes.size()==1) {
            if (processTypes.get(0) == 2) {
                processType_s = " and officeassistant.app_state == 0";
            } else if (processTypes.get(0) == 1) {
                processType_s = " and officeassistant.app_state <> 0";
            }
        }

        // A message row qualifies only if officeassistant has a row with the same fingerprint that
        // passes the fragments; time bound and paging are then applied to this table.
        String where = "select * from " + tableName8 + " where  exists (select officeassistant.fingerprint from officeassistant" + " where fingerprint == " + tableName8 + ".fingerprint" +
                e_ids + processType_s + appType + " ) " +
                " and " + tableName8 + ".ser_time < " + timeEnd +
                " order by " + tableName8 + ".ser_time desc limit " + pageSize;
        Cursor cursor = rawQuery(where);

        AppLogger.logFatal("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime)cmd=" + where);
        AppLogger.logFatal("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime) : cursor=" + cursor);
        if (cursor==null) {
            return;
        }

        fillCollector(cursor, co, q);
        cursor.close();
    }

    /**
     * Uses TimeUtil.getElapsedSeconds() as the exclusive upper bound on ser_time.
     */
    public void readRecentMsgs(CoService co, MessageQueue q, int pageSize) {
        readBeforeTime(co, q, TimeUtil.getElapsedSeconds(), pageSize);
    }

    public void readRecentTypeMsgs(CoService co, MessageQueue q, int type, int pageSize) {
        readTypeBeforeTime(co, q, TimeUtil.getElapsedSeconds(), type, pageSize);
    }

    /**
     * Marks every row with is_read 0 and ser_time at or before timeStart as read; the bound is
     * inclusive, unlike the strict bounds the read methods use.
     */
    public void markReadBefore(int timeStart)
    {
        helper.beginTransaction(true);
        execWrite("update " + tableName8 + " set is_read = 1 where is_read = 0 and ser_time <= " + timeStart,null);
        helper.endTransaction();
    }

    /**
     * Static, so one set of indexes serves every MsgTable instance; this holds because every table
     * is created with the same column list.
     */
    private static int sendUidIndex;//发送者的uid
    private static int senderIndex;//发送者
    private static int recTypeIndex;//接收类型
    private static int recIdIndex;//接收方id
    private static int cliTimeIndex;//客户端时间
    private static int serTimeIndex;//服务器端时间
    private static int clientMsgIdIndex;//客户端消息ID
    private static int msgIdIndex;//消息ID
    private static int isReadIndex;//是否已读
    private static int sendStateIndex;//消息发送状态
    private static int dataIndex;//消息内容，可能用秘钥加密

    private static int fingerprintIndex;
    private static int isAudioReadIndex ;
    private static int oldFingerprintIndex;//旧指纹
    private static int msgServiceIdIndex;//消息id
    private static int msgWithSmsTypeIndex;//混合类型：低8位为消息类型，0x100 附件标记，0x1000 秘钥加密标记
    private static int sendFailTypeIndex;//发送失败类型
    private static int msgFilterTypeIndex;

    /**
     * Fills the index fields from the first cursor seen; once isInitialized() reports true, later
     * cursors reuse the stored values.
     */
    private void bindColumnIndexes(Cursor cursor)
    {
        if(!isInitialized())
        {
            sendUidIndex = cursor.getColumnIndex("send_uid");
            senderIndex = cursor.getColumnIndex("sender");
            recTypeIndex = cursor.getColumnIndex("rec_type");
            recIdIndex = cursor.getColumnIndex("rec_id");
            cliTimeIndex = cursor.getColumnIndex("cli_time");
            serTimeIndex = cursor.getColumnIndex("ser_time");
            clientMsgIdIndex = cursor.getColumnIndex("client_msg_id");
            msgIdIndex = cursor.getColumnIndex("msg_id");
            isReadIndex = cursor.getColumnIndex("is_read");
            sendStateIndex = cursor.getColumnIndex("send_state");
            dataIndex = cursor.getColumnIndex("data");
            fingerprintIndex = cursor.getColumnIndex("fingerprint");
            isAudioReadIndex = cursor.getColumnIndex("is_audio_read");
            oldFingerprintIndex = cursor.getColumnIndex("old_fingerprint");
            msgServiceIdIndex = cursor.getColumnIndex("msg_service_id");
            msgWithSmsTypeIndex = cursor.getColumnIndex("msg_with_sms_type");
            sendFailTypeIndex = cursor.getColumnIndex("send_fail_type");
            msgFilterTypeIndex = cursor.getColumnIndex("msg_filter_type");

            markInitialized();
        }
    }

    /**
     * Maps one cursor row to a ChatMessage, reversing insertMsg's column mapping.
     * bindColumnIndexes must have run first, because every read goes through the static indexes.
     */
    private ChatMessage buildMsg(Cursor cursor, CoService co) {
        ChatMessage msg = new ChatMessage(co);
        msg.setSendId(cursor.getInt(sendUidIndex));
        msg.setContent(ByteCodec.decode(cursor.getString(senderIndex)));
        msg.setChatType(cursor.getInt(recTypeIndex));
        msg.setPeerId(cursor.getInt(recIdIndex));
        msg.setClientTime(cursor.getInt(cliTimeIndex));
        msg.setTimestamp(cursor.getInt(serTimeIndex));
        msg.setExtraTime(cursor.getInt(clientMsgIdIndex));
        msg.setSeqNo(cursor.getInt(msgIdIndex));
        msg.setRead(cursor.getInt(isReadIndex) == 1);
        msg.setSubType(cursor.getInt(sendStateIndex));

        // The low 8 bits give the media type and the 0x100 and 0x1000 bits give the flags; for
        // example 0x1103 means type 3, attachment, encrypted.
        int mixedType = cursor.getInt(msgWithSmsTypeIndex);
        boolean isKeyEncoded = hasDecryptedFlag(mixedType);
        byte[] deBData = null;
        byte[] read = cursor.getBlob(dataIndex);
        // Decrypts with the session's current key; if that key differs from the one used at
        // insert, cipher returns null and the error is logged.
        if(isKeyEncoded) {
            deBData = cipher(read, co.getSessionState().getCurrentMsgKey(), false);
            if (deBData == null)
                AppLogger.logError("debugTest", "MsgDB,initMsg,can't de");
        }
        // Falls back to the stored bytes when decryption was skipped or failed.
        msg.setPayloadAndFingerprint((deBData == null?read:deBData), cursor.getString(fingerprintIndex));

        msg.setNeedsUpdate(cursor.getInt(isAudioReadIndex) == 1);
        msg.setReplyFingerprint(cursor.getString(oldFingerprintIndex));

        msg.setQuoteIndex(cursor.getInt(msgServiceIdIndex));

        msg.setAutoSaveEnabled(hasAttachFlag(mixedType));
        msg.initParsedData();

        msg.setAutoDownload(false);

        msg.setExtraTypeA(cursor.getInt(sendFailTypeIndex));
        msg.setExtraTypeB(cursor.getInt(msgFilterTypeIndex));

        msg.setMediaType(extractBaseType(mixedType));
        // Looks up cached info for messages flagged 0x100; if none exists the row is deleted, yet
        // the message is still returned, only without a helper.
        if(msg.isAutoSaveEnabled()){
            ChatMsgInfo info = helper.getSnapchatInfoDb().findByFingerPrint(msg.getFingerprint());
            if (info == null)
                deleteByFingerprint(msg.getFingerprint()); //找不到缓存信息则删除该消息
            else
            msg.setHelper(info);
        }
        return msg;
    }


    /**
     * 查到的数量不少于 expectedCount 时返回 false，否则改为读取最新的 expectedCount 条并返回 true
     */
    private boolean fillPage(Cursor cursor, CoService co, MessageQueue toQ, final int expectedCount) {
        // The caller keeps ownership of the cursor it passed in. Only a cursor opened here by the
        // fallback query is closed here.
        bindColumnIndexes(cursor);

        boolean result = false;
        int count = cursor.getCount();
        // For example, with expectedCount 20 and only 12 rows after the requested time, the newest
        // 20 rows of the whole table are read instead, newest first.
        if (count < expectedCount) {
            result = true;
            String command = "select * from " + tableName8 + " order by ser_time desc limit " + expectedCount;
            cursor = rawQuery(command);
        }

        // A failed fallback query returns false even though the first cursor was short.
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();

        count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            // Rows already in the queue are skipped, which is what lets repeated or overlapping
            // reads add no duplicates.
            if(toQ.containsId(cursor.getString(fingerprintIndex))){
                cursor.moveToNext();
                continue;
            }

            ChatMessage msg = buildMsg(cursor, co);
            toQ.add(msg);
            cursor.moveToNext();
        }
        if (result)
            cursor.close();
        return result;
    }

    /**
     * Appends each row's message unless the queue already holds its fingerprint. Unlike fillPage,
     * it also drops file messages that lack the attachment flag.
     */
    private void fillCollector(Cursor cursor, CoService co, MessageQueue toQ) {
        bindColumnIndexes(cursor);
        cursor.moveToFirst();

        int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            if(toQ.containsId(cursor.getString(fingerprintIndex))){
                cursor.moveToNext();
                continue;
            }
            ChatMessage msg = buildMsg(cursor, co);
            // Keeps messages flagged 0x100 and any non-file message; a file message without the
            // flag is deleted from the table instead of being queued.
            if (msg.isAutoSaveEnabled() || !msg.getParsedData().isFileMessage()) {
                toQ.add(msg);
                cursor.moveToNext();
            }else {
                //如果数据库有图片缓存信息丢失的文件消息
                deleteByFingerprint(msg.getFingerprint());
                cursor.moveToNext();
            }
        }
    }

    /**
     * Builds the message with the largest ser_time from the first row of a one-row query.
     */
    public ChatMessage findNewest(CoService co)
    {
        Cursor cursor = rawQuery("select * from " + tableName8 + " order by ser_time desc limit 1;");
        if(cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();
        return msg;
    }

    /**
     * Scans the five newest rows and returns the first whose base type is not 2, 4 or 5. For
     * example, types 4, 2, 7 give the third row. It returns null when all five are skipped or the
     * rows run out first.
     */
    public ChatMessage findNewestNonSms(CoService co)
    {
        Cursor cursor = rawQuery("select * from " + tableName8 + " order by ser_time desc limit 5;");
        if(cursor == null)
        {
            AppLogger.logDebug("MsgDB : getNewestServerTimeMsgWithOutSmsRemaind _cursor error !!" );

            return null;
        }
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = null;
        int count = cursor.getCount();
        for (int i=0;i<count;i++) {
            int msgWithSmsType = cursor.getInt(msgWithSmsTypeIndex);
            //跳过类型 2、4、5 的消息

            int msgType = extractBaseType(msgWithSmsType);
            AppLogger.logFatal("msgInfo", "MsgDB(getNewestServerTimeMsgWithOutSmsRemaind)" + i + " , " + msgType);
            if (msgType==2
                    || msgType==4
                    || msgType==5){
                // Leaves the loop once the cursor has no further row, leaving msg null.
                if (!cursor.moveToNext())
                    break;
            }else{
                msg = buildMsg(cursor, co);
                break;
            }
        }


        cursor.close();
        return msg;
    }

    /**
     * Fingerprint is the primary key, so at most one row matches.
     */
    public ChatMessage findByFingerprint(CoService co, final String fingerprint) {
        Cursor cursor = rawQuery("select * from " + tableName8 + " where fingerprint == '" + escapeSql(fingerprint) + "'");
        if(cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();
        return msg;
    }

    /**
     * Matches rec_type to recType, send_uid to the yq_group_gid_C argument, rec_id to the send_uid
     * argument and msg_service_id exactly, then builds the first matching row.
     */
    public ChatMessage findByKeys(CoService co, int recType, int yq_group_gid_C, int send_uid,
                                  int msg_service_id) {
        Cursor cursor = rawQuery("select * from " + tableName8 + " where rec_type == " + recType
                        + " and send_uid == "+ yq_group_gid_C+" and rec_id == "+send_uid
                        + " and msg_service_id == " + msg_service_id);
        if(cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();
        return msg;
    }

    /**
     * Deletes each fingerprint with its own statement inside one shared transaction; an empty list
     * runs an empty transaction.
     */
    public void deleteByFingerprints(List<String> fIds) {
        helper.beginTransaction(false);
        for(String t : fIds) {
            String sql = "delete from " + tableName8 + " where fingerprint == '" + escapeSql(t) + "'";
            execWrite(sql, null);
        }
        helper.endTransaction();
    }

    /**
     * Strict bound: a row at exactly timeStart is kept.
     */
    public void deleteBefore(int timeStart) {
        String sql = "delete from " + tableName8 + " where ser_time < " + timeStart;
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }

    /**
     * Also called from buildMsg and fillCollector while a read cursor is still open.
     */
    public void deleteByFingerprint(String fingerprint)
    {
        String sql = "delete from " + tableName8 + " where fingerprint == '" + escapeSql(fingerprint) + "'";
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }

	public void deleteByServiceId(int msg_id) {
		String sql = "delete from " + tableName8 + " where msg_service_id == " + msg_id;
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
	}

    /**
     * Each id gets its own delete statement, all inside one transaction.
     */
    public void deleteByServiceIds(int[] msgIds)
    {
        helper.beginTransaction(false);
        for(Integer msgid : msgIds)
        {
            String sql = "delete from " + tableName8 + " where msg_service_id == " + msgid;
            execWrite(sql,null);
        }
        helper.endTransaction();
    }

    /**
     * Builds the first row whose old_fingerprint equals the escaped argument.
     */
    public ChatMessage findByOldFingerprint(CoService co, String old_fingerprint) {
        Cursor cursor = rawQuery("select * from " + tableName8 + " where old_fingerprint" + " == " + "'" + escapeSql(old_fingerprint) + "'" );
        if(cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();
        return msg;
    }

    /**
     * 读取大于特定时间的消息, 包含和不包含均执行
     *
     * 顺次读取,集合自动去重, 顺次添加
     * @return 查到的数据不足一页时返回 true
     */
    public boolean readAfterTime(CoService co, MessageQueue collector, int serverTime, final int expect, boolean include)
    {
        // No query is run when expect is zero or negative.
        if(expect <= 0)
            return false;

        String command;
        // Ascending order, so the rows right after serverTime come first; include decides whether
        // a row at exactly serverTime counts.
        if(include)
            command = "select * from " + tableName8 + " where ser_time >= " + serverTime + " order by ser_time asc limit " + expect;
        else
            command = "select * from " + tableName8 + " where ser_time > " + serverTime + " order by ser_time asc limit " + expect;

        Cursor cursor = rawQuery(command);
        if (cursor == null)
            return false;

        // A true result means fewer than expect rows followed serverTime, and the queue then got
        // the newest expect rows of the table instead.
        boolean result = fillPage(cursor, co, collector, expect);
        cursor.close();
        return result;
    }


    /**
     * 查找对应的消息并从表中删除
     */
    public ChatMessage findByRef(CoService co, DelChatQuery.DelChatInfo qBuilder) {
        // Picks the lookup from the query fields. With expireTime zero or less, ser_time must
        // equal retryCount; otherwise msg_service_id must equal expireTime. In both cases send_uid
        // must equal targetId.
        if(qBuilder == null)
            return null;

        Cursor cursor;
        if(qBuilder.expireTime <= 0)
            cursor = rawQuery("select * from " + tableName8 + " where ser_time == " + qBuilder.retryCount + " and send_uid == " + qBuilder.targetId);
        else
            cursor = rawQuery("select * from " + tableName8 + " where msg_service_id == " + qBuilder.expireTime + " and send_uid == " + qBuilder.targetId);

        if (cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();

        if(msg == null)
            return null;

        // The row is removed by the fingerprint of the message just built, so only that one row is
        // deleted even if several matched.
        deleteByFingerprint(msg.getFingerprint());
        return msg;
    }

    /**
     * 查找对应的消息，不删除
     */
    public ChatMessage peekByRef(CoService co,DelChatQuery.DelChatInfo qBuilder)
    {
        // Same lookup rules as findByRef, but the row is left in place.
        if(qBuilder == null)
            return null;

        Cursor cursor;
        if(qBuilder.expireTime <= 0)
            cursor = rawQuery("select * from " + tableName8 + " where ser_time == " + qBuilder.retryCount + " and send_uid == " + qBuilder.targetId);
        else
            cursor = rawQuery("select * from " + tableName8 + " where msg_service_id == " + qBuilder.expireTime + " and send_uid == " + qBuilder.targetId);

        if (cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();

        if(msg == null)
            return null;
        return msg;
    }

    //读取 time 之前 msg_service_id 非 0 的消息
    public void readNonZeroServiceBefore(CoService co,MessageQueue collector,int time,int pageSize) {
        if(pageSize <= 0)
            return;

        // Only rows with a non-zero msg_service_id and ser_time strictly before time count, newest
        // first, up to pageSize.
        String command = "select * from " + tableName8 + " where ser_time < " + time + " and msg_service_id != 0  order by ser_time desc limit " + pageSize;
        Cursor cursor = rawQuery(command);
        if (cursor == null) {
            return;
        }

        fillCollector(cursor, co, collector);
        cursor.close();
    }

	public void readServiceIdFrom(CoService co,
			MessageQueue toQ, int serviceMaxId) {
        // No ordering or limit here, so every row with msg_service_id at or above serviceMaxId is
        // read, in the order SQLite returns them.
        String command = "select * from " + tableName8 + " where msg_service_id >= " + serviceMaxId;
        Cursor cursor = rawQuery(command);
        if (cursor == null) {
            return;
        }

        fillCollector(cursor, co, toQ);
        cursor.close();
	}

    /**
     * Builds the first row whose msg_service_id matches exactly.
     */
    public ChatMessage findByServiceId(CoService co, int msgservice_id) {
        Cursor cursor = rawQuery("select * from " + tableName8 + " where msg_service_id == " + msgservice_id);
        if(cursor == null)
            return null;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();
        ChatMessage msg = buildMsg(cursor,co);
        cursor.close();
        return msg;
    }

    /**
     * Sets is_audio_read on all given fingerprints in one statement. It returns early when
     * CollectionUtils.isEmptyCollection reports the list empty, and runs outside any transaction.
     */
    public void markAudioRead(List<String> fingerprints) {
        if(CollectionUtils.isEmptyCollection(fingerprints))
            return;
        List<String> escaped = new ArrayList<>(fingerprints.size());
        for (String fingerprint : fingerprints)
            escaped.add(escapeSql(fingerprint));
        // Each value is escaped and quoted; for example ["a", "b'c"] becomes ('a', 'b''c').
        execWrite("update "+tableName8+" set is_audio_read == 1 where fingerprint in "
                +"('" +TextUtils.join("', '", escaped)+"');", null);
    }

    /**
     * Packs the media type with the 0x100 attachment bit and the 0x1000 encryption bit. For
     * example, media type 3 with auto-save and an encrypted payload gives 0x1103.
     */
    private int buildFlags(ChatMessage msg,boolean isKey)
    {
        int main = msg.getMediaType();
        if(msg.isAutoSaveEnabled())
        {
            main |= 0x100;
            // Saving the helper's info here is what lets buildMsg find it by fingerprint later;
            // without it the row would be deleted on read.
            forgetAttachment(msg);
        }

        if(isKey)
        {
            main |= 0x1000;
        }

        return main;
    }


    private void forgetAttachment(ChatMessage msg) {
        helper.getSnapchatInfoDb().saveSnapchatInfo(msg.getHelper());
    }



    /**
     * Masks to the low 8 bits; for example 0x1103 gives 3.
     */
    private int extractBaseType(int flags)
    {
        int uType = 0xFF;
        return uType&flags;
    }

    /**
     * True when the 0x100 bit set by buildFlags for auto-save messages is present.
     */
    private boolean hasAttachFlag(int flags)
    {
        int flag = 0x0100;
        return (flag&flags)!=0;
    }

    /**
     * True when the 0x1000 bit is present, which insertMsg sets only when the payload was stored
     * encrypted.
     */
    private boolean hasDecryptedFlag(int flags)
    {
        int flag = 0x1000;
        return (flag&flags)!=0;
    }

    //单引号转义，用于拼接到 SQL 字符串字面量中
    private static String escapeSql(String value)
    {
        // Doubles each single quote, for example a'b becomes a''b, so the value stays one literal
        // inside quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The message key's cipher for stored message bodies: AES with the first 16 bytes of the
     * key's SHA-256. Null when the key is empty or the bytes do not decrypt with it (a row saved
     * under another key), so callers keep the stored bytes.
     */
    private static byte[] cipher(byte[] data, String msgKey, boolean encrypt)
    {
        if (data == null || TextUtils.isEmpty(msgKey))
            return null;
        try
        {
            // The key is derived on each call, so the same key string always gives the same
            // 128-bit AES key, and a row decrypts only under the key string it was encrypted with.
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(msgKey.getBytes("UTF-8"));
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(digest, 16), "AES");
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, key);
            return c.doFinal(data);
        }
        catch (Exception e)
        {
            // Any failure, from a missing algorithm to bad padding on decrypt, ends here with
            // null.
            AppLogger.logError("debugTest", "MsgDB, message key cipher failed: " + e);
            return null;
        }
    }
}
