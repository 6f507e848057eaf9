/*
 * Serializes outgoing chat traffic for command 1056 under many sub commands. Static entry points
 * fetch the registered protocol instance, store message and target data in its fields and call
 * sendCommand. writeCommandBody then builds the body for that sub command from those fields, so
 * the fields must be set before each call. sendChatMsg picks the sub command from the message
 * content and the target kind in the hash key, while sendExceptionData and sendToTargets use fixed
 * sub commands 35 and 36. The reply side only acts on sub command 36.
 */
package com.selnotec.main.protocol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.ScreenShotPrefs;
import com.selnotec.main.exceptiondata.BaseExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.LogManager;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.offlinefile.OfflineMsgData;

import java.util.ArrayList;

public class SendChatProtocol extends RequestProtocol
{
    /**
     * Set by sendExceptionData and read only by sub command 35.
     */
    private BaseExceptionData exceptionData;
    /**
     * targetIds and textContent are set by sendToTargets and read only by sub command 36.
     */
    private ArrayList<Integer> targetIds;
    private String textContent;
    /**
     * Receiver id taken from index 1 of the parsed hash key; -1 until the first sendChatMsg.
     */
    private int receiveId = -1;
    private ChatMessage chatMsg = null;
    /**
     * Whether the chat for the hash key is pinned, captured per send in setSendInfo and written as
     * a 1 or 0 flag byte by several layouts.
     */
    private boolean isOnline = false;

    public SendChatProtocol(CoService coService)
    {
        super(1056, coService);
    }

    /**
     * Branch order decides the sub command: first the special sender id, then a non-null at-list,
     * an audio path, a non-empty summary, a nick list, and plain text last. Within a branch, index
     * 0 of the parsed key picks one of four values; for example, an audio message with kind 2 goes
     * out as 21 and a plain one with kind 3 as 8. A kind outside 0 to 3 sends nothing.
     */
    public static void sendChatMsg(CoService service, String hashKey, ChatMessage chatMsg) {
        SendChatProtocol sendChatProtocol = (SendChatProtocol) service.getProtocolHandler().getCCProtocol(1056);
        int[] info = ChatTarget.parseHashKey(hashKey);
        // Fields are filled before sendCommand because writeCommandBody reads them;
        // getChat(hashKey) has to return a chat here, as isPinned is called on it.
        sendChatProtocol.setSendInfo(info[1], hashKey, chatMsg);

        MsgData parsedData = chatMsg.getParsedData();

        // This sender id is checked before any content, so such a message always uses sub command
        // 25 whatever it contains.
        if (chatMsg.getSendId() == 694038984) {
            sendChatProtocol.sendCommand(25);
        } else if (parsedData.getAtList() != null) {
            AppLogger.logInfo("发送图片消息：getImgFnArray ！= null" + " getFingerprint:" + chatMsg.getFingerprint());
            switch (info[0]) {
                case 0:
                    sendChatProtocol.sendCommand(16);
                    break;
                case 1:
                    sendChatProtocol.sendCommand(23);
                    break;
                case 2:
                    sendChatProtocol.sendCommand(17);
                    break;
                case 3:
                    sendChatProtocol.sendCommand(18);
                    break;
                default:
                    break;
            }
        } else if (parsedData.getAudioPath() != null) {
            AppLogger.logInfo("发送语音消息：getAudioFn ！= null");
            switch (info[0]) {
                case 0:
                    sendChatProtocol.sendCommand(20);
                    break;
                case 1:
                    sendChatProtocol.sendCommand(24);
                    break;
                case 2:
                    sendChatProtocol.sendCommand(21);
                    break;
                case 3:
                    sendChatProtocol.sendCommand(22);
                    break;
                default:
                    break;
            }
        } else if (!TextUtils.isEmpty(parsedData.getSummary())) { //发送网络文件消息
            AppLogger.logFatal("msgInfo","NsSendChat(sendNsSendChat) :send web file msg ");
            switch (info[0]) {
                case 0:
                    sendChatProtocol.sendCommand(27);
                    break;
                case 1:
                    sendChatProtocol.sendCommand(29);
                    break;
                case 2:
                    sendChatProtocol.sendCommand(30);
                    break;
                case 3:
                    sendChatProtocol.sendCommand(28);
                    break;
                default:
                    break;
            }
        } else if (parsedData.getNickList() != null) { //发送短视频消息
            AppLogger.logInfo("发送视频消息：getVideoPackStr ！= null" + " getFingerprint:" + chatMsg.getFingerprint());
            switch (info[0]) {
                case 0:
                    sendChatProtocol.sendCommand(31);
                    break;
                case 1:
                    sendChatProtocol.sendCommand(34);
                    break;
                case 2:
                    sendChatProtocol.sendCommand(32);
                    break;
                case 3:
                    sendChatProtocol.sendCommand(33);
                    break;
                default:
                    break;
            }
        } else if (chatMsg.getSendId() == 694038984) {
            sendChatProtocol.sendCommand(13);
        } else {
            switch (info[0]) {
                case 0:
                    sendChatProtocol.sendCommand(0);
                    break;
                case 1:
                    sendChatProtocol.sendCommand(1);
                    break;
                case 2:
                    sendChatProtocol.sendCommand(5);
                    break;
                case 3:
                    sendChatProtocol.sendCommand(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only exceptionData is read by sub command 35; the chat fields are left as they were.
     */
    public static void sendExceptionData(BaseExceptionData exceptionData) {
        SendChatProtocol sendChatProtocol = (SendChatProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1056);
        sendChatProtocol.exceptionData = exceptionData;
        sendChatProtocol.sendCommand(35);
    }

    private void setSendInfo(int receiveID, String hashKey, ChatMessage chatMsg) {
        this.receiveId = receiveID;
        this.chatMsg = chatMsg;
        isOnline = m_service.getObjectManager().getChat(hashKey).isPinned();
    }

    /**
     * Sends one message to a list of user ids with sub command 36; targetIds must not be null,
     * since its size is written first.
     */
    public static void sendToTargets(@NonNull ArrayList<Integer> targetIds, String info, ChatMessage msg)
    {
        SendChatProtocol sendChatProtocol = (SendChatProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1056);
        sendChatProtocol.setTargets(targetIds, info, msg);
        sendChatProtocol.sendCommand(36);
    }

    private void setTargets(ArrayList<Integer> targetIds, String textContent, ChatMessage msg)
    {
        this.chatMsg = msg;
        this.targetIds = targetIds;
        this.textContent = textContent;
    }

    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer buffer)
    {
        AppLogger.logDebug("NsSendChat, chatmsg, subCMD=" + subCMD);

        switch (subCMD)
        {
            // Layout 0 writes receiver, client time, payload length as a short then the bytes, a
            // status byte, extra time, auto-save flag and stateA. The status byte is 5 for media
            // types 1 and 3 and otherwise the pinned flag; for example, media type 2 in a pinned
            // chat writes 1.
            case 0:
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeByte((chatMsg.getMediaType() != 1) && (chatMsg.getMediaType() != 3)
                        ? (isOnline ? (byte) 1 : (byte) 0) : (byte) 5);
                buffer.writeInt(chatMsg.getExtraTime());
                buffer.writeByte((byte) (chatMsg.isAutoSaveEnabled() ? 1 : 0));
                buffer.writeShort(chatMsg.getStateA());
                break;

            // These three share the front of layout 0 but repeat the client time after the status
            // byte and then write the id list with a short count. Null parsed data omits the list
            // entirely, not even writing a count of 0. Sub command 5 ends there, while 1 and 8
            // append locked and visible flags.
            case 1:
            case 5:
            case 8:
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeByte((chatMsg.getMediaType() != 1) && (chatMsg.getMediaType() != 3)
                        ? (isOnline ? (byte) 1 : (byte) 0) : (byte) 5);
                buffer.writeInt(chatMsg.getClientTime());
                if (chatMsg.getParsedData() != null) {
                    ArrayList<Integer> atList = chatMsg.getParsedData().getIdList();
                    if (atList == null) {
                        buffer.writeShort(0);
                    } else {
                        int atListLen = atList.size();
                        buffer.writeShort(atListLen);
                        for (int idx = 0; idx < atListLen; idx++) {
                            buffer.writeInt(atList.get(idx));
                        }
                    }
                } else {
                    AppLogger.logDebug("atMsg send ParseData is null");
                }
                if (subCMD != 5) {
                    buffer.writeByte((byte) (chatMsg.isLocked() ? 1 : 0));
                    buffer.writeByte((byte) (chatMsg.isVisible() ? 1 : 0));
                }
                break;

            // Unlike the other text layouts, 13 writes the payload before the receiver and has no
            // status byte.
            case 13:
            {
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                int receiver = receiveId;
                // Receiver 694038984 is replaced by LogManager.logMarker on the wire.
                if (receiver == 694038984) {
                    buffer.writeInt(LogManager.logMarker);
                } else {
                    buffer.writeInt(receiver);
                }
                buffer.writeInt(chatMsg.getClientTime());
                break;
            }

            // Image layouts write the GBK image list, a zero int and the client time. Only 16 adds
            // the auto-save flag and stateA, only 18 and 23 add the visible flag, and 17 adds
            // neither.
            case 16:
            case 17:
            case 18:
            case 23:
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeByte(isOnline ? (byte) 1 : (byte) 0);
                buffer.writeGbkString(chatMsg.buildImageList());
                buffer.writeInt(0);
                buffer.writeInt(chatMsg.getClientTime());
                if (subCMD == 16) {
                    buffer.writeByte((byte) (chatMsg.isAutoSaveEnabled() ? 1 : 0));
                    buffer.writeShort(chatMsg.getStateA());
                }
                if (subCMD == 18 || subCMD == 23) {
                    buffer.writeByte((byte) (chatMsg.isVisible() ? 1 : 0));
                }
                break;

            // Audio layouts mirror the image ones but use the GBK file info string and have no
            // zero int; only 20 appends the auto-save flag and stateA.
            case 20:
            case 21:
            case 22:
            case 24:
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeByte(isOnline ? (byte) 1 : (byte) 0);
                buffer.writeGbkString(chatMsg.buildFileInfo());
                buffer.writeInt(chatMsg.getClientTime());
                if (subCMD == 20) {
                    buffer.writeByte((byte) (chatMsg.isAutoSaveEnabled() ? 1 : 0));
                    buffer.writeShort(chatMsg.getStateA());
                }
                AppLogger.logDebug("audio send url = " + chatMsg.buildFileInfo());
                break;

            // Payload first, then receiver and client time, with no status byte.
            case 25:
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                AppLogger.logDebug("NsSendChat SUB_SEND_FEEDBACK_MSG m_paramReceiveID= " + receiveId);
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                break;

            // Web file layouts split the summary with WebFileParser and copy fields 0, 2, 4 and 7
            // into an OfflineMsgData as id, name, size and time; field 1 is written later as its
            // own int.
            case 27:
            case 28:
            case 29:
            case 30:
            {
                MsgData msgData = chatMsg.getParsedData();
                String[] webFileInfo = WebFileParser.splitInfo(msgData.getSummary());
                // An unsplittable summary returns false before anything is written, so no partial
                // body is built.
                if (webFileInfo == null)
                {
                    AppLogger.logFatal("msgInfo","NsSendChat(onSend) :web file info is null " );
                    return false;
                }

                OfflineMsgData offlineMsgData = new OfflineMsgData();
                offlineMsgData.setFileId(webFileInfo[0]); //_fileID
                offlineMsgData.setFileName(webFileInfo[2]); //_rawName
                // Fields 4, 7 and 1 must be numeric; otherwise parseLong and parseInt throw
                // NumberFormatException, which escapes this method.
                offlineMsgData.setFileSize(Long.parseLong(webFileInfo[4])); //_fileSize
                offlineMsgData.setCreateTime(Integer.parseInt(webFileInfo[7])); //时间
                // Sender id and name come from the logged-in user's record, looked up by the
                // session msgKey.
                GroupDetail groupDetail = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
                offlineMsgData.setSrcNum(groupDetail.getId()); //_srcNum
                offlineMsgData.setVersion(4); //_version
                offlineMsgData.setSrcNick(groupDetail.getName()); //_srcNick
                offlineMsgData.setInfoSize(0L); //_infoSize
                offlineMsgData.setJsonBase64(msgData.getRawInfo());

                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());

                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());

                buffer.writeInt(chatMsg.getClientTime());

                buffer.writeInt(Integer.parseInt(webFileInfo[1])); //_fileBakID

                buffer.writeUtf8String(offlineMsgData.serialize());
                buffer.writeByte((byte)1);
                break;
            }

            // Short-video layouts write the GBK attachment list and the client time twice. A file
            // id parsed from the nick list follows only when the list has exactly one entry; with
            // none or several, the body ends after the times.
            case 31:
            case 32:
            case 33:
            case 34:
            {
                buffer.writeInt(receiveId);
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeByte(isOnline ? (byte) 1 : (byte) 0);
                buffer.writeGbkString(chatMsg.buildAttachmentList());
                AppLogger.logFatal("shortVideo", "ysz NsSendChat onSend  cmd=" + Integer.toHexString(subCMD) + " getVideoImageUrl=" + chatMsg.buildAttachmentList());
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeInt(chatMsg.getClientTime());
                ArrayList<String> nickList = chatMsg.getParsedData().getNickList();
                if (nickList != null && nickList.size() == 1) {
                    int fileID = ShortVideoSegPacker.parseFileId(nickList.get(0));
                    AppLogger.logInfo("msgInfo", "NsSendChat(onSend) : fileID=" + fileID);
                    buffer.writeInt(fileID);
                }
                break;
            }

            // Writes the exception detail string then its type; exceptionData must be set by
            // sendExceptionData first.
            case 35:
                buffer.writeUtf8String(exceptionData.getExceptionDetail());
                buffer.writeInt(exceptionData.getExceptionType());
                break;

            // An int count and each target id lead, followed by a constant 30, the message
            // timestamp, the payload, the image list in UTF-8 rather than GBK, the client time and
            // the text. For example, targets [7, 9] start the body with 2, 7, 9.
            case 36:
            {
                int len = this.targetIds.size();
                buffer.writeInt(len);
                for (int i = 0; i < len; i++) {
                    buffer.writeInt(targetIds.get(i));
                }
                buffer.writeInt(30);
                buffer.writeInt(chatMsg.getTimestamp());
                buffer.writeShort(chatMsg.getPayload().length);
                buffer.writeBytes(chatMsg.getPayload());
                buffer.writeUtf8String(chatMsg.buildImageList());
                buffer.writeInt(chatMsg.getClientTime());
                buffer.writeUtf8String(this.textContent);
                break;
            }

            // Unknown sub commands write an empty body yet still return true.
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        // Only sub command 36 replies are read; other replies leave the body unread.
        int _subCmd = buffer.readByte();
        switch(_subCmd)
        {
            case 36:
                // The byte read inside this log call must stay, as it skips the field in front of
                // the GBK hash; that hash names the screenshot entry removed next.
                AppLogger.logDebug("NsSendChat", "onRespond: " + buffer.readByte());
                String hash = buffer.readGbkString();
                ScreenShotPrefs.getInstance(m_service).removeScreenShot(hash);
                break;
            default:
                break;
        }
    }
}
