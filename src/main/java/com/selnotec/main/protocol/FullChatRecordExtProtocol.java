/*
 * Requests stored chat records over protocol 1830 and hands the reply to the search-result parser
 * of a ReceiveChatMsgHandler. sendFullChatRecordExt stores every request parameter on the instance
 * registered under 1830 and then sends sub-command 2, whose body writeCommandBody builds from
 * those fields. recordType is kept after the send because onRespond passes it to the parser.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import java.util.ArrayList;
import java.util.List;

public class FullChatRecordExtProtocol extends RequestProtocol {

    private int type;
    private int start;
    private int msgNum;
    private byte recordType;
    /**
     * Ids the caller already holds; replaced by the caller's list on each request, and may be
     * null.
     */
    private List<Integer> existingIds = new ArrayList<>();
    private ReceiveChatMsgHandler recordHandler = null;
    private int clientFlag;
    private int clearFlag;
    private int clearedCount;



    public static void sendFullChatRecordExt(CoService svc, int type, int clearFlag, int clearedCount, int start, int num,
                                             byte recordType, List<Integer> msgList, int clientFlag) {
        FullChatRecordExtProtocol sender = (FullChatRecordExtProtocol) svc.getProtocolHandler().getCCProtocol(1830);
        sender.setRequestParams(type, start, num, recordType, msgList, clientFlag);
        sender.clearFlag = clearFlag;
        sender.clearedCount = clearedCount;
        sender.sendCommand(2);
    }

    public FullChatRecordExtProtocol(CoService svc) {
        super(1830,svc);
        recordHandler = new ReceiveChatMsgHandler(svc);
    }

    private void setRequestParams(int type, int start, int num, byte recordType, List<Integer> msgList,int clientFlag) {
        this.type = type;
        this.existingIds = msgList;
        this.start = start;
        this.msgNum = num;
        this.recordType = recordType;
        this.clientFlag = clientFlag;
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer sendPacket) {
        switch (subCmd) {
            // Sub-command 0 writes only the type and a fixed byte 3; the static sender here uses
            // sub-command 2.
            case 0:
                sendPacket.writeInt(type);
                sendPacket.writeByte((byte) 3);
                break;
            case 2:
                sendPacket.writeByte((byte)clientFlag);
                sendPacket.writeInt(type);
                sendPacket.writeInt(clearFlag);
                sendPacket.writeInt(clearedCount);
                sendPacket.writeInt(start);
                sendPacket.writeShort(msgNum);
                sendPacket.writeByte(recordType);
                // 写入已经存在的消息ID
                if(existingIds != null && existingIds.size() > 0) {
                    sendPacket.writeInt(existingIds.size());
                    for(int i = 0; i < existingIds.size(); i++) {
                        sendPacket.writeInt(existingIds.get(i));
                    }
                } else {
                    sendPacket.writeInt(0);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer receivePacket) {
        // Uses the recordType of the latest request, so a reply is parsed with its own request's
        // type only if no newer request has changed it.
        recordHandler.handleSearchResult(receivePacket, recordType);
    }
}
