/*
 * Sends a batch activation request for a list of user IDs under command 1922 and reports the reply
 * as staff-management sub-command 4. The ID list stored by sendBatchActive is reused in onRespond,
 * because the reply carries only a result byte and a timestamp.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

import java.util.ArrayList;

public class BatchActiveUserProtocol extends BaseProtocol {
    private int mode = 2;
    private ArrayList<Integer> ids;

    public BatchActiveUserProtocol(CoService coService) {
        super(1922, coService);
    }

    public static void sendBatchActive(CoService coService, ArrayList<Integer> ids, int mode) {
        BatchActiveUserProtocol ns = (BatchActiveUserProtocol)
                coService.getProtocolHandler().getCCProtocol(1922);
        ns.setParams(ids, mode);
        ns.send();
    }

    private void setParams(ArrayList<Integer> ids, int mode) {
        this.mode = mode;
        // A null list becomes an empty one, so onSend writes a count of 0 and no IDs.
        if (ids != null) {
            this.ids = ids;
        } else {
            this.ids = new ArrayList<>();
        }
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        // The layout is the mode int, a short count, then one int per ID. For example, IDs [7, 9]
        // with mode 2 give int 2, short 2, int 7, int 9.
        writeBuffer.writeInt(mode);
        int count = ids.size();
        writeBuffer.writeShort(count);
        for (int i = 0; i < count; i++) {
            AppLogger.logFatal("realTimeVoice ", "测试 NsBatchActiveUser(onSend) : id=" + ids.get(i));
            writeBuffer.writeInt(ids.get(i));
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte result = readBuffer.readByte();
        AppLogger.logDebug("protocol_info", "0x782 result:" + result);
        StaffManageMessage process = StaffManageMessage.ofSubCmd(4);
        process.setStaffResult(result);
        int timestamp = readBuffer.readInt();
        process.setApplyTime(timestamp, 0);
        // The UIDs in the message come from the stored request list, in the order they were sent.
        int count = ids.size();
        process.setStaffSize(count);
        for (int i = 0; i < count; i++) {
            process.setStaffUid(ids.get(i), i);
        }
        m_service.sendPm(process);
    }
}
