/*
 * Validates a chat-history request and routes it to one of four record protocols by the kind
 * encoded in the chat hash key. A non-positive count returns early. Counts above 10 or below the
 * number of known ids are logged with a stack trace. Counts above 600, or id lists above 1000, are
 * also reported to the server as exception data, yet in both cases the request is still sent. The
 * hash key parses into a kind and an id; kinds 0 to 3 pick the friend, by-index, ext and full
 * protocols, each given that chat's clear flag and cleared count from the ChatMsgManager.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.GroupDetail;

import java.util.List;

public class FullNetChatRecordSender {

    public static void sendFullNetChatRecord(CoService svc, int start, String hashKey,
                                             int msgNum, int type, List<Integer> msgIdList,int clientFlag) {
        AppLogger.logInfo("msgInfo", "sendNsFullNetChatRecordNew, num= " + start + ", hk= " + hashKey
                          + ", start=" + start + ", msgNum=" + msgNum + ", listExist : "
                          + (msgIdList != null ? msgIdList.size() + ", " + msgIdList : null)
                          + ", clientFlag= " + clientFlag);
        if(msgNum <= 0) {
            AppLogger.logInfo("msgInfo", "NsFullNetChatRecord(sendNsFullNetChatRecordNew) "
                                         + " " + AppLogger.appendCallerStack(""));
            return;
        }
        // Only logs; e.g. msgNum 20 with three known ids is logged and still sent.
        if(msgNum > 10
           || (msgIdList != null && msgNum < msgIdList.size())) {
            AppLogger.logError("msgInfo", "NsFullNetChatRecord(sendNsFullNetChatRecordNew)"
                               + "full net chat error ");
            AppLogger.logCallerStack();
        }
        // E.g. msgNum 700 trips both the check above and this one, so it is logged, reported and
        // then still requested.
        if(msgNum > 600 || (msgIdList != null && msgIdList.size() > 1000)) {
            SubmissionExceptionData exctionInfo = new SubmissionExceptionData();
            exctionInfo.setEnterpriseId(0);
            exctionInfo.setNetName(NetWorkStateMgr.getNetworkExtraInfo(svc));
            exctionInfo.setExceptionPosition(FullNetChatRecordSender.class.getSimpleName());
            String newString = String.format(svc.getString(R.string.net_chat_size_error),
                                             msgNum, msgIdList == null ? 0 : msgIdList.size(),
                                             hashKey);
            exctionInfo.setExtraData(newString);
            // The report names the logged-in user, loaded by the session msgKey.
            GroupDetail info = svc.getObjectManager().loadLoginUser(svc.getSessionState().msgKey);
            exctionInfo.setUserName(info.getName());
            exctionInfo.setDigitId(info.getDigitId());
            SendChatProtocol.sendExceptionData(exctionInfo);
        }
        // Index 0 is the kind, and index 1 the id that the chosen protocol receives as its type.
        int[] aryResult = ChatTarget.parseHashKey(hashKey);
        ChatMsgManager cMsgMgr = svc.getChatMsgManager();
        int clearFlag = cMsgMgr.getClearFlag(hashKey);
        int clearedCount = cMsgMgr.getClearedCount(hashKey);
        // Kinds other than 0 to 3 match no case and send nothing.
        switch (aryResult[0]) {
        case 0: {
            // Id 6 under kind 0 sends zero clear values and client flag 0 instead of the stored
            // ones.
            if(aryResult[1] == 6) {
                FriendChatRecordProtocol.sendChatRecordRequest(svc, 6, 0,
                                                               0, start, msgNum, (byte)type,
                                                               msgIdList, 0);
            } else {
                FriendChatRecordProtocol.sendChatRecordRequest(svc, aryResult[1], clearFlag,
                                                               clearedCount, start, msgNum, (byte)type,
                                                               msgIdList,clientFlag);
            }
        }
        break;
        case 1:
            ChatRecordByIndexProtocol.sendRecordByIndex(svc, aryResult[1], clearFlag, clearedCount,
                                                        start, msgNum, (byte)type, msgIdList,clientFlag);
            break;
        case 2: {
            FullChatRecordExtProtocol.sendFullChatRecordExt(svc, aryResult[1], clearFlag,
                                                            clearedCount, start, msgNum, (byte)type,
                                                            msgIdList,clientFlag);
        }
        break;
        case 3:
            FullChatRecordProtocol.sendFullChatRecord(svc, aryResult[1], clearFlag, clearedCount,
                                                      start, msgNum, (byte)type, msgIdList,clientFlag);
            break;
        }
    }
}
