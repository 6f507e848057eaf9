/*
 * Requests a notification count with command 0x846, which has an empty body. The reply is a single
 * int with no result byte, and it is forwarded as the staff size of a StaffManageMessage
 * sub-command 0x11 through sendPm.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

public class GetNotifyCountProtocol extends BaseProtocol {

    private static final String TAG = "cd";

    public GetNotifyCountProtocol(CoService coService){
        super(0x846,coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return true;
    }


    @Override
    public void onRespond(ReadBuffer readBuffer) {

        // The count travels in the staff size field because the message type has no separate count
        // field.
        int index = readBuffer.readInt();
        StaffManageMessage message = StaffManageMessage.ofSubCmd(0x11);
        message.setStaffSize(index);
        m_service.sendPm(message);
    }

    public static void sendRequest(CoService coService){
        GetNotifyCountProtocol protocol = (GetNotifyCountProtocol)coService.getProtocolHandler().getCCProtocol(0x846);
        protocol.send();
    }
}
