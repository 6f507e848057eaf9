/*
 * Sends read receipts for chat messages with protocol command 0x42B and applies the receipts the
 * server reports back. The static senders fetch the shared handler instance, overwrite its chat
 * type, peer id and item list, then call sendCommand with sub-command 1 (one message) or 2 (a
 * list); writeCommandBody switches on that sub-command to serialize those fields. onRespond parses
 * either reply form, looks each reported message up in its message table, flags it as needing
 * update, stores it again and hands it to the chat message manager.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;

import java.util.LinkedList;
import java.util.List;

public class ReadMsgProtocol extends RequestProtocol {
    /**
     * Pending-send state shared by both senders and read by writeCommandBody; readType is a local
     * chat type, converted with toWireType only when written.
     */
    private int readType = 0;
    private int rid = 0;
    private List<ReadItem> items = null;

    public ReadMsgProtocol(CoService hd) {
        super(0x42B, hd);
        items = new LinkedList<ReadItem>();
    }

    public static void sendReadMsg(CoService hd, ChatMessage msg) {
        ReadMsgProtocol cmd = (ReadMsgProtocol) hd.getProtocolHandler().getCCProtocol(0x42B);
        cmd.setSingle(msg);
        cmd.sendCommand(1);
    }

    public static void sendReadList(CoService hd, String hashKey, MessageQueue msgQueue) {
        ReadMsgProtocol cmd = (ReadMsgProtocol) hd.getProtocolHandler().getCCProtocol(0x42B);
        cmd.loadItems(hashKey, msgQueue);
        cmd.sendCommand(2);
    }

    /**
     * The single item pairs the message's send id with its quote index, which are written as the
     * msgId and time fields.
     */
    private void setSingle(ChatMessage msg) {
        readType = msg.getChatType();
        rid = msg.getPeerId();
        items.clear();
        items.add(new ReadItem(msg.getSendId(), msg.getQuoteIndex()));
    }

    /**
     * On a null or empty queue the list is left empty while readType and rid keep their previous
     * values, so writeCommandBody returns false for sub-command 2 and nothing is written.
     */
    private void loadItems(String hashKey, MessageQueue msgQueue) {
        items.clear();
        if ((msgQueue == null) || (msgQueue.getSize() == 0)) {
            return;
        }
        readType = ChatTarget.parseType(hashKey);
        // Types 1, 2 and 3 carry the peer id inside the hash key; any other type uses the
        // session's own msgKey as rid.
        if ((readType == 3) || (readType == 2)
                || (readType == 1)) {
            rid = ChatTarget.parseId(hashKey);
        } else {
            rid = m_service.getSessionState().msgKey;
        }

        for (ChatMessage msg : msgQueue.getMessages().values()) {
            // Only messages with a non-empty audio path that are not yet flagged needsUpdate (the
            // flag onRespond sets) are listed, so a message already reported back is not sent
            // again.
            if (!TextUtils.isEmpty(msg.getParsedData().getAudioPath())) {
                if (!msg.isNeedsUpdate()) {
                    items.add(new ReadItem(msg.getSendId(), msg.getQuoteIndex()));
                }
            }
        }
    }

    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer writer) {
        AppLogger.logDebug("debugTest",
                "NsReadAudioMsg, onSend, subID=" + subCMD
                        + ", type=" + readType
                        + ", rid=" + rid
                        + ", datas=" + StringUtils.listToString(items));

        // Sub-command 1 writes byte type, int msgId, int rid and int time, 13 bytes; sub-command 2
        // writes byte type, int rid, short count, then 8 bytes per item, so three items take
        // 1+4+2+24 = 31 bytes. Any other sub-command writes nothing and returns true.
        switch (subCMD) {
            case 1:
                if (items.size() == 0) {
                    return false;
                }
                // An unknown local type maps to -1, and (byte)(-1 & 0xFF) sends 0xFF; local type 1
                // goes out as 3.
                writer.writeByte((byte) (toWireType(readType) & 0xFF));
                writer.writeInt(items.get(0).msgId);
                writer.writeInt(rid);
                writer.writeInt(items.get(0).time);
                break;
            case 2:
                if (items.size() == 0) {
                    return false;
                }
                writer.writeByte((byte) (toWireType(readType) & 0xFF));
                writer.writeInt(rid);
                writer.writeShort(items.size());
                for (int i = 0; i < items.size(); ++i) {
                    writer.writeInt(items.get(i).msgId);
                    writer.writeInt(items.get(i).time);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer reader) {
        byte subID = reader.readByte();
        int type;
        int rid;
        List<ReadItem> datas = new LinkedList<ReadItem>();
        switch (subID) {
            case 1:
                type = fromWireType(reader.readByte());
                int readMsgId = reader.readInt();
                rid = reader.readInt();
                int readTime = reader.readInt();
                datas.add(new ReadItem(readMsgId, readTime));
                break;
            case 2:
                type = fromWireType(reader.readByte());
                rid = reader.readInt();
                // The count is read unsigned, so a short of 0xFFFF means 65535 items rather than
                // -1.
                int sLen = reader.readShort() & 0xFFFF;
                for (int i = 0; i < sLen; ++i) {
                    datas.add(new ReadItem(reader.readInt(), reader.readInt()));
                }
                break;
            default:
                return;
        }

        AppLogger.logDebug("debugTest",
                "NsReadAudioMsg, onRespond, ");
        AppLogger.logDebug("debugTest",
                "NsReadAudioMsg, onRespond, subID=" + subID+ ", type=" + type + ", rid=" + rid + ", datas=" + StringUtils.listToString(datas));


        for (int i = 0; i < datas.size(); ++i) {
            int msgID = datas.get(i).msgId;
            int time = datas.get(i).time;
            int currUid = m_service.getSessionState().msgKey;
            // A type of -1 (unrecognised wire type) or an own uid of -1 skips every item, so
            // nothing is updated.
            if ((type == -1) || (currUid == -1)) {
                continue;
            }

            // When the reported rid is the own uid, the message id becomes the hash-key target
            // instead; for example rid 500 with own uid 500 and msgID 77 gives makeHashKey(type,
            // 77).
            String hashKey = ChatTarget.makeHashKey(type, (rid == currUid) ? msgID : rid);
            ChatMessage msgInfo = m_service.getDataManager().getMsgTable(hashKey).findByKeys(m_service, type, msgID, rid, time);
            // A missing or already-flagged message is skipped, and the remaining items are still
            // processed.
            if (msgInfo == null || msgInfo.isNeedsUpdate()) {
                continue;
            }
            // The flag is set before insertMsg so the stored copy keeps it; the same flag makes
            // later loadItems calls skip this message and makes repeated replies skip it at the
            // check above.
            msgInfo.setNeedsUpdate(true);
            m_service.getDataManager().getMsgTable(hashKey).insertMsg(
                    msgInfo);
            m_service.getChatMsgManager().updateMsg(hashKey, msgInfo);
        }
    }

    // local and wire chat types differ: 1 and 3 are swapped
    private static int toWireType(int localType) {
        switch (localType) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Same table as toWireType, since swapping 1 and 3 is its own inverse; a readByte of 0xFF
     * arrives as -1 and, like any other unlisted value, falls to the default -1.
     */
    private static int fromWireType(int wireType) {
        switch (wireType) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    private class ReadItem {
        private int msgId = 0;
        private int time = 0;

        ReadItem(int msgID, int time) {
            this.msgId = msgID;
            this.time = time;
        }

        @Override
        public String toString() {
            return "{" + msgId + "," + time + "}";
        }
    }

}
