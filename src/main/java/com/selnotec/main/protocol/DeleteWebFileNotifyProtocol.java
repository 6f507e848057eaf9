/*
 * Handles a server notice listing cloud files to remove. A zero result byte is followed by a
 * sequence number and a short count of file records. Each record is mapped to a local id through
 * WebFileListBg.getIdByKey, and all ids found are removed in one deleteWebFilesByKeys call.
 * Records with no local match are logged and skipped.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.WebFileListBg;

import java.util.LinkedList;

public class DeleteWebFileNotifyProtocol extends RequestProtocol {
    public DeleteWebFileNotifyProtocol(CoService owner) {
        super(0x874, owner);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer writeBuffer) {
        // Returning false means sendCommand never calls afterSend for this command.
        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer rb) {
        byte result = rb.readByte();
        AppLogger.logInfo("webFile~", "NsDeleteWebFileNotify(onRespond) : " + result);

        // Any non-zero result leaves the rest of the packet unread.
        if (result == 0) {
            respondDeleteWebFile(rb);
        }

        return true;
    }

    private void respondDeleteWebFile(ReadBuffer rb) {
        int seq = rb.readInt();
        int webFileNum = rb.readShort();

        AppLogger
                .logFatal("webFile~", "NsDeleteWebFileNotify(respondDeleteWebFile) : " +
                        seq + " , " +  webFileNum);
        int selfId = m_service.getSessionState().msgKey;
        LinkedList<Integer> deleteIdList = new LinkedList<>();
        WebFileListBg fileListBg = m_service.getObjectManager().getCloudBG();

        for (int i = 0; i < webFileNum; i++) {
            int senderId = rb.readInt();
            int chatId = rb.readInt();
            byte chatType = rb.readByte();
            // All four fields are read before any skip, so the next record starts at the right
            // offset.
            int fileId = rb.readInt();

            int localChatType = OfflineFileListProtocol.toRemoteType(chatType);
            int targetId;
            // A converted type of 0 from another sender is keyed with our own id as target: sender
            // 100 with self 200 gives target 200, while sender 200 gives the chat id.
            if ((localChatType != 0) || (senderId == selfId)) {
                targetId = chatId;
            } else {
                targetId = selfId;
            }
            Integer deleteId = fileListBg.getIdByKey(fileId, senderId, targetId);
            if (null == deleteId) {
                AppLogger
                        .logDebug(
                                "webFile~",
                                "NsDeleteWebFileNotify(respondDeleteWebFile) :no this webFile " + i
                                        + " , " + senderId + " , " + targetId
                                        + " , " + chatId + " , " + localChatType + " , " + fileId);
                continue;
            }

            deleteIdList.add(deleteId);
        }

        // Called even when no record matched, with an empty list.
        fileListBg.deleteWebFilesByKeys(deleteIdList);
    }
}
