/*
 * Submits a batch of contact attribute changes for verification under command 1910 and turns the
 * reply into staff-management messages. sendBatchVerify stores the type, mode and items on the
 * protocol object. onSend writes them, and onRespond pairs the per-entry results in the reply with
 * those same stored items by index. A null list is rejected before anything is stored or sent.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.processPM.StaffManageMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchVerifyProtocol extends BaseProtocol {
    private int type;
    private int mode = 2;
    private ArrayList<Contact> items;

    public BatchVerifyProtocol(CoService coService) {
        super(1910, coService);
    }

    public static void sendBatchVerify(CoService coService,int type,int mode,ArrayList<Contact> items) {
        if(items == null){
            return;
        }
        BatchVerifyProtocol ns = (BatchVerifyProtocol)
                coService.getProtocolHandler().getCCProtocol(1910);
        ns.setRequest(type, mode, items);
        ns.send();
    }

    private void setRequest(int type,int modeFlag,ArrayList<Contact> employAttrs){
        this.type = type;
        this.mode = modeFlag;
        this.items = employAttrs;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeByte((byte)this.type);
        writeBuffer.writeInt(mode);
        int count = items.size();
        writeBuffer.writeShort(count);
        // Each entry is written as its index as a short, the attribute type and attribute index, a
        // constant short 1, and the attribute value as an int.
        for(int i = 0; i < count; i++){
            writeBuffer.writeShort(i);
            Contact entry = items.get(i);
            writeBuffer.writeShort(entry.getAttrType());
            writeBuffer.writeShort(entry.getAttrIndex());
            writeBuffer.writeShort(1);
            writeBuffer.writeInt(entry.getAttrValue());
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int badResult = readBuffer.readShort();
        AppLogger.logError("stringUTF81",String.valueOf(badResult));
        // Subtracting 65536 maps the raw short onto a negative code: a raw 65535 gives -1 and
        // 65534 gives -2. Any other raw value takes the last branch.
        int result = badResult - 65536;
        if(result == -1) {
            StaffManageMessage process = StaffManageMessage.ofSubCmd(2);
            process.setStaffResult(-1);
            int timestamp = readBuffer.readInt();
            int tipNum = readBuffer.readShort();
            // Each tip is a short and a byte, read only to reach the JSON string that follows.
            for (int i = 0; i < tipNum; i++) {
                readBuffer.readShort();
                readBuffer.readByte();
            }
            String msg = readBuffer.readUtf8String();
            AppLogger.logError("stringUTF81",msg);
            try {
                int falseCount = 0;
                JSONArray array = new JSONArray(msg);
                // Result i is paired with items.get(i), so the reply must list results in the
                // order sent and no more than were sent. falseCount counts nonzero results; for
                // example, results [0, 3] give a staff size of 2 and an error size of 1.
                for(int i=0;i<array.length();i++){
                    JSONObject object = (JSONObject) array.get(i);
                    process.setStaffSubmitDesc(object.getString("desc"),i);
                    process.setStaffSubmitResult(object.getInt("result"),i);
                    process.setStaffUid(items.get(i).getId(),i);
                    if(object.getInt("result") != 0){
                       falseCount++;
                    }
                }
                process.setStaffSize(array.length());
                process.setErrorStaffSize(falseCount);
                process.setApplyTime(timestamp,0);
                m_service.sendPm(process);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (result == -2){
            StaffManageMessage process = StaffManageMessage.ofSubCmd(2);
            process.setStaffResult(-2);
            m_service.sendPm(process);
        }else{
            // For other codes the leading int is discarded, and the message string after the tips
            // is forwarded as sub-command 6.
            readBuffer.readInt();
            int tipNum = readBuffer.readShort();
            for (int i = 0; i < tipNum; i++) {
                readBuffer.readShort();
                readBuffer.readByte();
            }
            String msg = readBuffer.readUtf8String();
            StaffManageMessage process = StaffManageMessage.ofSubCmd(6);
            process.setResultStr(msg);
            m_service.sendPm(process);
        }
    }
}
