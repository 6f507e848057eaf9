/*
 * Requests a member list with command 1921 and one int value. On result 0 it posts a
 * StaffManageMessage sub-command 3 listing each member's id, name and phone through sendPm.
 * requestWithValue stores the value on the shared instance before send().
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

public class GetRecordListProtocol extends BaseProtocol {

    /**
     * Stays -1 until requestWithValue sets it.
     */
    private int value = -1;

    public GetRecordListProtocol(CoService coService){ super(1921,coService); }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(this.value);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte resultId = readBuffer.readByte();
        // A nonzero result posts nothing.
        if (resultId == 0 ) {
            StaffManageMessage message = StaffManageMessage.ofSubCmd(3);
            // The team id and the short member count come before the records; the count becomes
            // the message's staff size.
            int teamId = readBuffer.readInt();
            int memberNum = readBuffer.readShort();
            message.setStaffSize(memberNum);
            for (int i=0;i<memberNum;i++){
                // Each record is an id, a name, a phone and a status byte. All four must be read
                // to reach the next record.
                int memberId = readBuffer.readInt();
                String memberName = readBuffer.readUtf8String();
                String memberPhone = readBuffer.readUtf8String();
                byte memberStatus = readBuffer.readByte();
                message.setStaffUid(memberId,i);
                message.setStaffName(memberName,i);
                message.setStaffPhone(memberPhone,i);
           }


            m_service.sendPm(message);
        }
    }


    public static void requestWithValue(CoService coService,int value){
        GetRecordListProtocol protocol = (GetRecordListProtocol)coService.getProtocolHandler().getCCProtocol(1921);
        protocol.setValue(value);
        protocol.send();
    }

    private void setValue(int value){
        this.value = value;
    }
}
