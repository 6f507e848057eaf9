/*
 * Synchronizes a custom emoticon list with the server over protocol 2199 using four sub-commands:
 * upload (1), query since a time (2), delete (3) and update (4). Each static sender fetches the
 * instance registered under 2199, stores its payload in an instance field and then calls
 * sendCommand. writeCommandBody dispatches on the sub-command to a writer that reads that field.
 * Each response carries its own sub-command byte, which onRespond uses to pick a parser; the
 * parser decodes the result and hands the entries to the contact background object. The payload
 * fields are shared by every caller of that instance, so a payload must be set before its
 * sendCommand call.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.viewData.RecordInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class EmoticonProtocol extends RequestProtocol {
    /**
     * Records for sub-command 1; only the name and remark of each are written.
     */
    private LinkedList<RecordInfo> pendingRecords;
    /**
     * Time for sub-command 2; it is also printed in the query response log.
     */
    private long localLastTime;
    /**
     * Name list shared by sub-commands 3 and 4, so whichever sender ran last decides what both
     * writers see.
     */
    private ArrayList<String> names;

    public EmoticonProtocol(CoService svc){
        super(2199,svc);
    }

    /**
     * Stores the list before sendCommand(1) because writeUploadList reads pendingRecords rather
     * than an argument.
     */
    public static void sendUploadList(CoService svc, LinkedList<RecordInfo> list){
        EmoticonProtocol sender = (EmoticonProtocol) svc.getProtocolHandler().getCCProtocol(2199);
        sender.pendingRecords =list;
        sender.sendCommand(1);
    }
    public static void sendLastTime(CoService svc, long lastTime){
        EmoticonProtocol sender = (EmoticonProtocol) svc.getProtocolHandler().getCCProtocol(2199);
        sender.localLastTime =lastTime;
        sender.sendCommand(2);
    }
    public static void sendDelete(CoService svc, ArrayList<String> nameList){
        EmoticonProtocol sender = (EmoticonProtocol) svc.getProtocolHandler().getCCProtocol(2199);
        sender.names =nameList;
        sender.sendCommand(3);
    }

    /**
     * Uses the same names field as sendDelete; only the sub-command number differs.
     */
    public static void sendUpdate(CoService svc, ArrayList<String> updStrList){
        EmoticonProtocol sender = (EmoticonProtocol) svc.getProtocolHandler().getCCProtocol(2199);
        sender.names =updStrList;
        sender.sendCommand(4);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer sendPacket) {
        AppLogger.logDebug("NsEmoticon, 0x897 onSend, subCMD="+subCmd);
        // Unknown sub-commands write no body but still return true.
        switch (subCmd){
            case 1:
                writeUploadList(sendPacket);
                break;
            case 2:
                writeLastTime(sendPacket);
                break;
            case 3:
                writeDeleteList(sendPacket);
                break;
            case 4:
                writeUpdateList(sendPacket);
                break;
        }
        return true;
    }

    @Override
    protected boolean onRespond(int subCmd, ReadBuffer receivePacket) {
        // Dispatch uses the sub-command byte read from the packet, not the subCmd argument, so
        // every response body must begin with that byte.
        byte subCmdValue = receivePacket.readByte();
        AppLogger.logDebug("NsEmoticon, 0x897 onRespond, subCMD="+subCmdValue);
        switch (subCmdValue){
            case 1:
                handleUploadResponse(receivePacket);
                break;
            case 2:
                handleQueryResponse(receivePacket);
                break;
            case 3:
                handleDeleteResponse(receivePacket);
                break;
            case 4:
                handleUpdateResponse(receivePacket);
                break;
        }
        return false;
    }

    /**
     * Parses an upload reply: a result byte, then on 0 a short count of (name, remark, source
     * byte) entries and a trailing int time. Only entries whose source byte is 0 are kept, stamped
     * with the current clock in milliseconds; e.g. count 2 with sources 0 and 1 yields a one-entry
     * list. A nonzero result still calls saveAndSendEmoticons, with false, time 0 and an empty
     * list.
     */
    private void handleUploadResponse(ReadBuffer receivePacket) {
        LinkedList<RecordInfo> upDateList = new LinkedList<>();
        byte result = receivePacket.readByte();
        int readSize = 0;
        int uploadTime = 0;
        if (result == 0){
            readSize = receivePacket.readShort();
            for (int i = 0; i < readSize; i++) {
                String eStr = receivePacket.readGbkString();
                String remark = receivePacket.readGbkString();
                byte srcType = receivePacket.readByte();
                if (srcType==0) {
                    RecordInfo vo = new RecordInfo();
                    vo.setName(eStr);
                    vo.setRemark(remark);
                    vo.setAddTime(System.currentTimeMillis());
                    upDateList.add(vo);
                }

            }
            // The time follows the entry loop, so every entry, including skipped ones, must be
            // read before it.
            uploadTime = receivePacket.readInt();
            m_service.getObjectManager().getContactBG().saveAndSendEmoticons(true,uploadTime,upDateList);
        }else {
            m_service.getObjectManager().getContactBG().saveAndSendEmoticons(false,0L,upDateList);
        }
        AppLogger.logDebug("NsEmoticon, 0x897 0x1 onRespondUpload result ="+result+" ,num="+readSize+" ,uploadTime="+uploadTime);
    }
    /**
     * Parses a query reply: on result 0, a short count of (name, remark, int time) entries, each
     * keeping its server time as its add time, then a trailing int. A nonzero result reads nothing
     * more and updates nothing.
     */
    private void handleQueryResponse(ReadBuffer receivePacket) {
        byte result1 = receivePacket.readByte();
        int readSize1 = 0 ;
        int lastTime1 = 0;
        LinkedList<RecordInfo> upDateList = new LinkedList<>();
        if (result1 ==0) {
            readSize1 = receivePacket.readShort();
            for (int i = 0; i < readSize1; i++) {
                String eStr = receivePacket.readGbkString();
                String remark = receivePacket.readGbkString();
                int getTime = receivePacket.readInt();
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setName(eStr);
                recordInfo.setRemark(remark);
                recordInfo.setAddTime(getTime);
                upDateList.add(recordInfo);
            }
            lastTime1 = receivePacket.readInt();
            m_service.getObjectManager().getContactBG().updateEmoticons(upDateList);
        }
        AppLogger.logDebug("NsEmoticon, 0x897 0x2 onRespondQuery result ="+result1+" ,num="+readSize1+",localLastTime ="+localLastTime+" ,lastTime="+lastTime1);
    }
    /**
     * On result 0, reads a short count of names and passes them to updateEmoticonKeys before
     * reading the trailing int time.
     */
    private void handleDeleteResponse(ReadBuffer receivePacket) {
        byte result2 = receivePacket.readByte();
        int readSize2 = 0;
        int lastTime2= 0;
        ArrayList<String> deleteList = new ArrayList<>();
        if (result2==0) {
            readSize2 = receivePacket.readShort();
            for (int i = 0; i < readSize2; i++) {
                String deleteStr = receivePacket.readGbkString();
                deleteList.add(deleteStr);
            }
            m_service.getObjectManager().getContactBG().updateEmoticonKeys(deleteList);
            lastTime2 = receivePacket.readInt();
        }
        AppLogger.logDebug("NsEmoticon, 0x897 0x3 onRespondDelete result ="+result2+" ,num="+readSize2+" ,lastTime="+lastTime2);
    }
    /**
     * On result 0, reads a short count of names and a trailing int time and passes both to
     * updateEmoticonTimes; the logged size is 0 when the result is nonzero.
     */
    private void handleUpdateResponse(ReadBuffer receivePacket) {
        byte result3 = receivePacket.readByte();
        int lastTime3 = 0;
        ArrayList<String> updateList = new ArrayList<>();
        if (result3==0) {
            int readSize3 = receivePacket.readShort();
            for (int i = 0; i < readSize3; i++) {
                String eStr = receivePacket.readGbkString();
                updateList.add(eStr);
            }
            lastTime3 = receivePacket.readInt();
            m_service.getObjectManager().getContactBG().updateEmoticonTimes(lastTime3,updateList);
        }
        AppLogger.logDebug("NsEmoticon, 0x897 0x4 onRespondUpdate result ="+result3+" ,num="+updateList.size()+" ,lastTime="+lastTime3);
    }

    /**
     * Writes a short count, then each name as a GBK string; names must be non-null here, or size()
     * throws.
     */
    private void writeUpdateList(WriteBuffer sendPacket) {
        sendPacket.writeShort(names.size());
        for (String str:names) {
            sendPacket.writeGbkString(str);
        }
        AppLogger.logDebug("NsEmoticon, 0x897 onSend ,0x4 size="+names.size());
    }

    private void writeDeleteList(WriteBuffer sendPacket) {
        sendPacket.writeShort(names.size());
        for (String str :names) {
            sendPacket.writeGbkString(str);
        }
        AppLogger.logDebug("NsEmoticon, 0x897 onSend ,0x3 size="+names.size());
    }

    /**
     * The long is cast to int, so only its low 32 bits are sent.
     */
    private void writeLastTime(WriteBuffer sendPacket) {
        sendPacket.writeInt((int) localLastTime);
        AppLogger.logDebug("NsEmoticon, 0x897 onSend ,0x2 getTime="+localLastTime);
    }

    /**
     * A null or empty list writes no body at all, not even a zero count.
     */
    private void writeUploadList(WriteBuffer sendPacket) {
        if (pendingRecords==null||pendingRecords.size()<=0)
            return;
        sendPacket.writeShort(pendingRecords.size());
        for (int i = 0; i < pendingRecords.size(); i++){
            sendPacket.writeGbkString(pendingRecords.get(i).getName());
            sendPacket.writeGbkString(pendingRecords.get(i).getRemark());
        }
        AppLogger.logDebug("NsEmoticon, 0x897 onSend ,0x1 size="+pendingRecords.size());
    }
}
