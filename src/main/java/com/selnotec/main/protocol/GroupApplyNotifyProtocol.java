/*
 * Receives server notifications under command 1147 about the outcome of a group join application.
 * It writes no body of its own. On sub-ID 2 it reads the apply ID, group ID, a handling status and
 * a timestamp, translates the status, forwards it as group-apply process message 9, and then
 * refreshes the recent sessions. Any other sub-ID is read and ignored.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupApplyPM;

public class GroupApplyNotifyProtocol extends RequestProtocol {
    public GroupApplyNotifyProtocol(CoService coService) {
        super(1147, coService);
    }

    @Override
    public boolean writeCommandBody(int i, WriteBuffer writeBuffer) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int applyID;
        int gid;
        byte applyStatus;
        byte subID = readBuffer.readByte();
        AppLogger.logDebug("NsNorGroupMemberManage sub0x" + subID);
        switch (subID) {
            case 0x02:
                applyID = readBuffer.readInt();
                gid = readBuffer.readInt();
                applyStatus = readBuffer.readByte();
                // The timestamp is read to advance the buffer but is not forwarded.
                int timestamp = readBuffer.readInt();
                AppLogger.logDebug("NsNorGroupMemberManage NOTIFY_GM_APPLY_HANDLE： applyID=" + applyID + ",gid=" + gid + ",res=" + applyStatus);
                // Map the server's handling result to the local status code
                switch (applyStatus) {
                    // Codes 0 to 3 map to 1 to 4, with 4 sharing 2's value of 3. Codes 5, 6 and 7
                    // all become 6, and anything else becomes -1. For example, a status of 4
                    // reaches the UI as 3.
                    case 0x00:
                        applyStatus = 1;
                        break;
                    case 0x01:
                        applyStatus = 2;
                        break;
                    case 0x02:
                    case 0x04:
                        applyStatus = 3;
                        break;
                    case 0x03:
                        applyStatus = 4;
                        break;
                    case 0x05:
                    case 0x06:
                    case 0x07:
                        applyStatus = 6;
                        break;

                    default:
                        applyStatus = -1;
                        break;
                }

                GroupApplyPM process = GroupApplyPM.create(9);
                process.setApplyIdAt(0, applyID);
                process.setApplyGidAt(0, gid);
                process.setApplyRes(applyStatus);
                m_service.sendPm(process);
                // The recent sessions are sent again so the apply notice shows its new state.
                m_service.getObjectManager().getRecentlyBG().notifyAllUpdated();
                break;
        }
    }
}
