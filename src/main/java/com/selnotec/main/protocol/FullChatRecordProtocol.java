/*
 * Builds the same request layout as the 1830 ext protocol but on protocol 1579, with only
 * sub-command 2 and with replies routed to handleCoGroupResult. sendFullChatRecord copies its
 * parameters into fields of the instance registered under 1579 before calling sendCommand(2), so
 * writeCommandBody reads the values from the last call.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import java.util.ArrayList;
import java.util.List;

public class FullChatRecordProtocol extends RequestProtocol {

    private int type;
    private int start;
    private int msgNum;
    private byte recordType;
    private int clientFlag;
    private ReceiveChatMsgHandler recordHandler = null;
    /**
     * Replaced by the caller's list on each request; it may be null, which writes a zero count.
     */
    private List<Integer> existingIds = new ArrayList<>();
    private int clearFlag;
    private int clearedCount;


    public static void sendFullChatRecord(CoService svc, int _type,int flag,int cCount,int _start, int _msgNum,
                                          byte _recordType, List<Integer> idList,int clientFlag) {
        FullChatRecordProtocol sender = (FullChatRecordProtocol) svc.getProtocolHandler().getCCProtocol(1579);
        sender.setRequestParams(_type, _start, _msgNum, _recordType, idList,clientFlag);
        sender.clearFlag = flag;
        sender.clearedCount = cCount;
        sender.sendCommand(2);
    }

    public FullChatRecordProtocol(CoService svc){
        super(1579,svc);
        recordHandler = new ReceiveChatMsgHandler(svc);
    }
    private void setRequestParams(int type, int start, int num, byte recordType, List<Integer> msgList,int clientFlag) {
        this.type = type;
        this.start = start;
        this.msgNum = num;
        this.recordType = recordType;
        this.existingIds = msgList;
        this.clientFlag = clientFlag;
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer sendPacket) {
        // Any sub-command other than 2 writes no body and still returns true.
        switch (subCmd) {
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
        // Parses with the recordType of the latest request.
        recordHandler.handleCoGroupResult(receivePacket, recordType);
    }
}
