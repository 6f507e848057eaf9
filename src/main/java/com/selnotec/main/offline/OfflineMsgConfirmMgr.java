/*
 * Keeps, under key "2/", per-session read records captured offline: unread count, last read id,
 * client and server time and a list of message ids, ordered and keyed by session key. put adds a
 * record and saves at once; load and pack convert the records to and from a JSON array. merge
 * walks the records from last to first and asks mergeItem about each against the live ChatSession.
 * When the session's first unread id is at or below the recorded last read id and its unread count
 * is at least the recorded one, mergeItem restores the unread state, calls removeAtMsgId for each
 * listed id and sends a confirmation, keeping the record; otherwise it returns true and merge
 * drops the record.
 */
package com.selnotec.main.offline;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.protocol.MsgConfirmProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgConfirmMgr extends OfflineDataMgr {

    /**
     * Created by load, which the base constructor runs, so it is non-null once construction
     * finishes.
     */
    private HashList<String, OfflineMsgItem> offlineMsgs;


    public OfflineMsgConfirmMgr(CoService service) {
        super(service, "2/");
    }

    @Override
    protected void load(String data) {
        offlineMsgs = new HashList<>();
        // Missing or empty stored data leaves an empty set of records.
        if (TextUtils.isEmpty(data)) return;
        try {
            JSONArray arr = new JSONArray(data);
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                JSONObject jsObj = arr.getJSONObject(i);
                // A record without hashKey is filed under the empty string.
                String sessionHKey = jsObj.optString("hashKey", "");
                OfflineMsgItem msgItem = new OfflineMsgItem(sessionHKey);

                msgItem.notReadNum = jsObj.optInt("notReadNum", 0);
                msgItem.lastReadMsgId = jsObj.optInt("lastReadMsgId", 0);
                msgItem.clientTime = jsObj.optInt("clientTime", 0);
                msgItem.serverTime = jsObj.optInt("serverTime", 0);

                // msgIdList is optional: pack omits it when a record has no ids, and load then
                // leaves msgIds empty.
                JSONArray msgIdListArr = jsObj.optJSONArray("msgIdList");

                if (msgIdListArr != null) {
                    for (int j = 0; j < msgIdListArr.length(); j++) {
                        JSONObject jsonObj = msgIdListArr.getJSONObject(j);
                        if (jsonObj != null) {
                            // optInt without a default yields 0 when msgId is missing.
                            msgItem.msgIds.add(jsonObj.optInt("msgId"));
                            AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(initOfflineData) 赛数据: " + sessionHKey + " , " + j);
                        }
                    }
                }
                offlineMsgs.putLast(sessionHKey, msgItem);
            }
        } catch (JSONException e) {
            AppLogger.logError("debugTest", "OfflineMsgConfirmMgr(initOfflineData) : offlineDataStr is error");
        }
    }

    @Override
    protected String pack() {
        JSONArray jSArr = new JSONArray();
        // Guards a call before load has created the records, writing "[]" in that case.
        int l = offlineMsgs == null ? 0 : offlineMsgs.size();
        for (int i = 0; i < l; i++) {
            JSONObject jsObj = new JSONObject();
            OfflineMsgItem msgItem = offlineMsgs.getAt(i);
            try {
                jsObj.put("hashKey", msgItem.hashKey);
                jsObj.put("notReadNum", msgItem.notReadNum);
                jsObj.put("lastReadMsgId", msgItem.lastReadMsgId);
                jsObj.put("clientTime", msgItem.clientTime);
                jsObj.put("serverTime", msgItem.serverTime);

                int msgSize = msgItem.msgIds.size();
                AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(packOfflineData) : " + msgSize);
                // Records with no ids are written without msgIdList, the form load accepts as
                // empty.
                if (msgSize > 0) {
                    JSONArray msgIdsArr = new JSONArray();
                    for (int j = 0; j < msgSize; j++) {
                        JSONObject msgIdObj = new JSONObject();
                        msgIdObj.put("msgId", msgItem.msgIds.get(j));
                        AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(packOfflineData)pack数据 : " + msgItem.hashKey + " , " + j);
                        msgIdsArr.put(j, msgIdObj);
                    }
                    jsObj.put("msgIdList", msgIdsArr);

                }
                jSArr.put(i, jsObj);
            } catch (JSONException e) {
                AppLogger.logError("debugTest", "OfflineMsgConfirmMgr(getOfflineData) : jsObj error");
            }
        }
        return jSArr.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void put(Object... objs) {
        // Expects six arguments in order: session key (String), unread count (Integer), message
        // ids (a List of Integer, anything else meaning none), last read id, client time and
        // server time (Integers); wrong types throw ClassCastException, and a null count or time
        // throws NullPointerException on unboxing.
        if (objs.length != 6) {
            AppLogger.logError("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : offline data is error");
            return;
        }
        String sessionHKey = (String) objs[0];
        int notReadNum = (int) objs[1];
        AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : " + sessionHKey + " , " + notReadNum + " , " + AppLogger.getCallerStackTrace());
        // Records with more than 10 unread are never stored: 11 returns here without saving, 10 is
        // kept.
        if (notReadNum > 10) return;
        OfflineMsgItem msgItem = new OfflineMsgItem(sessionHKey);
        msgItem.notReadNum = notReadNum;
        if (objs[2] instanceof List) {
            // A null element in the list throws NullPointerException when unboxed to int.
            for (int msgId : (List<Integer>) objs[2]) {
                msgItem.addMsgId(msgId);
            }
        }
        msgItem.lastReadMsgId = (int) objs[3];
        msgItem.clientTime = (int) objs[4];
        msgItem.serverTime = (int) objs[5];
        offlineMsgs.putLast(sessionHKey, msgItem);
        // Saving after every put writes the whole record list, so each change reaches the store
        // immediately.
        save();
    }

    @Override
    public void delete(Object... objs) {
        // Takes only the session key.
        if (objs.length != 1) {
            AppLogger.logError("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : offline data is error");
            return;
        }
        String sessionHKey = (String) objs[0];
        // Saves only when remove returned a record.
        if (null != offlineMsgs.remove(sessionHKey)) {
            save();
        }
    }

    @Override
    public void merge(CoService service) {
        boolean isDataUpdated = false;
        // Going from the end means removing index i cannot disturb the lower indices still to be
        // visited.
        int i = offlineMsgs.size() - 1;
        for (; i > -1; i--) {
            OfflineMsgItem msgItem = offlineMsgs.getAt(i);
            // mergeItem calls methods on the session at once, so each stored key must resolve to a
            // ChatSession here.
            ChatSession chatSession = service.getObjectManager().getChat(msgItem.hashKey);
            boolean isRemove = mergeItem(service, msgItem, chatSession);
            if (isRemove) {
                offlineMsgs.removeAt(i);
                isDataUpdated = true;
            }
        }
        // Writes back once after the loop, and only if some record was removed.
        if (isDataUpdated) save();
    }

    /**
     * 检测是否可以移除已缓存的离线消息信息
     */
    private boolean mergeItem(CoService service, OfflineMsgItem msgItem, ChatSession chatSession) {
        int lastMsgId = chatSession.getFirstUnreadId(); //没有读的第一条消息的Id
        AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(checkMergeOneItem) : " + lastMsgId + " , " + msgItem.lastReadMsgId);
        //移除这种情况下的消息
        if (lastMsgId <= msgItem.lastReadMsgId) {
            // Example: session shows 5 unread, record says 3, giving 2, restored with count 2 and
            // id lastMsgId + 3; a session showing 3 gives 0; one showing 2 gives -1 and the record
            // is dropped.
            int newNotReadNum = chatSession.getUnreadCount() - msgItem.notReadNum;
            // On an exact match the session is first marked read with a null queue and the
            // recorded server time, before restoreUnread(0, ...).
            if (newNotReadNum == 0)
                chatSession.onMessagesRead((MessageQueue) null, msgItem.serverTime);
            if (newNotReadNum >= 0) {
                chatSession.restoreUnread(newNotReadNum, lastMsgId + msgItem.notReadNum);
                for (int msgIdTmp : msgItem.msgIds)
                    chatSession.removeAtMsgId(msgIdTmp, false);
                // The confirmation carries the client and server times captured when the record
                // was put.
                MsgConfirmProtocol.sendConfirm(service, msgItem.hashKey, msgItem.clientTime, msgItem.serverTime);
                AppLogger.logFatal("debugTest", "OfflineMsgConfirmMgr(checkMergeOneItem) : confirm msg to NS: " + msgItem.hashKey);
            }else{
                // A negative difference returns true, so merge deletes the record without touching
                // the session.
                return true;
            }
        }else {
            // The same happens when the first unread id is past the recorded one, e.g. 120 against
            // 100.
            return true;
        }
        // After a confirmation the record is kept, so a later merge applies it again.
        return false;
    }

    /**
     * An inner, non-static class, so each record references its manager; msgIds starts empty and
     * nothing reassigns it.
     */
    private class OfflineMsgItem {
        String hashKey = null;
        int notReadNum = 0;
        int lastReadMsgId = 0;
        int clientTime = 0;
        int serverTime = 0;
        List<Integer> msgIds = null;
        OfflineMsgItem(String hashKey) {
            this.hashKey = hashKey;
            msgIds = new ArrayList<>();
        }
        void addMsgId(int msgId){
            msgIds.add(msgId);
        }
    }
}
