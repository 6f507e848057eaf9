package com.selnotec.main.chatMsg;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;

/**
 * 未读消息数量管理类
 */
class ChatMsgNumInfo {
    // 会话KEY
    private String sessionKey;
    // 消息总数
    private int msgCount;
    // 处理序号
    private int lastSeq;
    // 新消息数量
    private int newMsgCount;
    // 被@消息ID临时队列
    private ArrayList<Integer> atMsgIds = null;
    // 最后一条消息ID
    private int lastMsgId;
    // 未读消息数量
    private int unreadCount;

    public ChatMsgNumInfo() {
        atMsgIds = new ArrayList<>();
    }

    /* 取得消息KEY */
    public String getSessionKey() {
        return sessionKey;
    }

    /* 设置消息KEY */
    public void setSessionKey(String newKey) {
        sessionKey = newKey;
    }

    /* 设置消息总条数 */
    public void setMsgCount(int newCount) {
        msgCount = newCount;
    }

    /* 设置未读消息数量 */
    public void setUnreadCount(int newCount) {
        unreadCount = newCount;
    }

    /* 取得新消息数量 */
    public int getNewMsgCount() {
        return newMsgCount;
    }

    /* 设置新消息数量 */
    public void setNewMsgCount(int newCount) {
        newMsgCount = newCount;
    }

    /* 设置最后消息序号 */
    public void setLastSeq(int newSeq) {
        lastSeq = newSeq;
    }

    /* 取得最后消息ID */
    public int getLastMsgId() {
        return lastMsgId;
    }

    /* 设置最后消息ID */
    public void setLastMsgId(int msgId) {
        lastMsgId = msgId;
    }

    // 添加一条@消息ID
    public void addAtMsgId(int msgId) {
        if (atMsgIds != null)
            atMsgIds.add(msgId);
        else
            AppLogger.logFatal("atMsg", "ZRT ObjMsgNumInfo(addAtMsgId) : " + "ObjMsgNumInfo is null msgId = " + msgId);
    }

    /* 取得未读提醒消息ID */
    public ArrayList<Integer> getAtMsgIds() {
        return atMsgIds;
    }
}
