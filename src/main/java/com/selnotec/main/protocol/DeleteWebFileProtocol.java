/*
 * Asks the server to delete cloud files. handleDeleteWebFile copies the entries of a
 * FetchFileUrlRequest into the list held by the instance from getCCProtocol(0x873), optionally
 * removes local copies, and calls sendCommand(0). writeCommandBody then serializes that list. The
 * list is state on that instance and is rebuilt on every call.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.FetchFileUrlRequest;

import java.util.LinkedList;
import java.util.List;

public class DeleteWebFileProtocol extends RequestProtocol {

    /**
     * One entry of a delete request; only writeCommandBody and toString read it.
     */
    private static class WebFileData {
        int senderId;
        byte chatType;
        int chatId;
        int fileId;
        int msgServiceId;
        int sendTime;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("WebFileNsData{");
            sb.append("mSenderId=").append(senderId);
            sb.append(", mChatType=").append(chatType);
            sb.append(", mChatId=").append(chatId);
            sb.append(", mFileId=").append(fileId);
            sb.append(", mMsgServiceId=").append(msgServiceId);
            sb.append(", mSendTime=").append(sendTime);
            sb.append('}');
            return sb.toString();
        }
    }

    private LinkedList<WebFileData> fileList;

    public DeleteWebFileProtocol(CoService owner) {
        super(0x873, owner);
    }

    private static DeleteWebFileProtocol getInstance() {
        return (DeleteWebFileProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x873);
    }

    /**
     * Reuses the same list and clears it, so entries from an earlier request are never sent again.
     */
    private LinkedList<WebFileData> prepareList() {
        if (null == fileList) {
            fileList = new LinkedList<>();
        } else {
            fileList.clear();
        }
        return fileList;
    }

    public static void handleDeleteWebFile(FetchFileUrlRequest data) {
        DeleteWebFileProtocol protocol = DeleteWebFileProtocol.getInstance();
        List<DeleteWebFileProtocol.WebFileData> webFileList = protocol.prepareList();

        int listCount = data.getItemCount();
        boolean deletePicFile = data.isDeleteLocal();
        AppLogger.logFatal("webFile~",
                "NsDeleteWebFile(deleteWebFile) : " + listCount + " , " + deletePicFile);
        for (int i = 0; i < listCount; i++) {
            DeleteWebFileProtocol.WebFileData webFileData = new DeleteWebFileProtocol.WebFileData();
            webFileData.senderId = data.getSenderId(i);
            // The request's chat type is converted with toLocalType and narrowed to a byte, the
            // width written on the wire.
            webFileData.chatType = (byte) OfflineFileListProtocol
                    .toLocalType(data.getChatType(i));
            webFileData.chatId = data.getChatId(i);
            webFileData.fileId = data.getFileId(i);
            webFileData.msgServiceId = data.getMsgServiceId(i);
            webFileData.sendTime = data.getSendTime(i);

            webFileList.add(webFileData);

            // 需要时同时删除本地文件
            if(deletePicFile && !TextUtils.isEmpty(data.getLocalPath(i))){
                FileUtil.deleteFile(data.getLocalPath(i));
            }

            AppLogger.logFatal("webFile~", "NsDeleteWebFile(deleteWebFile) : " + i + " , "
                    + webFileData.toString());
        }

        protocol.sendCommand(0);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer wb) {
        // Only subcommand 0 has a body; any other returns false, so sendCommand skips afterSend.
        if (0 == subCmd) {
            // Null only when handleDeleteWebFile has never run on this instance.
            if (null == fileList) {
                AppLogger.logError("webFile~", "NsDeleteWebFile(onSend) :web file list null ");
                return false;
            }

            wb.writeShort(fileList.size());
            // Each entry is written as five ints and one byte in this order, which differs from
            // the field declaration order.
            for (DeleteWebFileProtocol.WebFileData webFileData : fileList) {
                wb.writeInt(webFileData.senderId);
                wb.writeInt(webFileData.chatId);
                wb.writeByte(webFileData.chatType);
                wb.writeInt(webFileData.fileId);
                wb.writeInt(webFileData.msgServiceId);
                wb.writeInt(webFileData.sendTime);

            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer rb) {
        // The result byte is only logged; no local state changes here.
        int result = rb.readByte();
        AppLogger.logInfo("webFile~", "NsDeleteWebFile(onRespond) : " + result);
        return true;
    }

}
