/*
 * Requests the auto-add group setting ids for one entity id under command 0x77D and forwards them
 * as an EnterpriseGroupProcess with sub-command 17. The static helper sets entityId on the
 * handler's shared instance before sending sub-command 1, and writeCommandBody writes just that
 * id.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.protocol.RequestProtocol;

public class AutoAddGroupSettingInfo extends RequestProtocol {
    private int entityId = 0;

    public AutoAddGroupSettingInfo(CoService service) {
        super(0x77D, service);
    }

    public static void requestAutoAddGroupSettingInfo(CCProtocolHandler protocolHandler, int eid) {
        AutoAddGroupSettingInfo autoInfo = (AutoAddGroupSettingInfo) protocolHandler.getCCProtocol(0x77D);
        autoInfo.entityId = eid;
        autoInfo.sendCommand(1);
    }

    @Override
    public boolean writeCommandBody(int nCurrentIndex, WriteBuffer wb) {
        wb.writeInt(entityId);
        AppLogger.logDebug("NsGetAutoAddGroupSettingInfo(onSend) : eid=" + entityId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte _sub = rb.readByte();
        // Any sub-command other than 1 ends handling before the body is read.
        if(_sub != 0x01)
            return;
        int _eid = rb.readInt();
        // The count is one unsigned byte, so at most 255 ids are read.
        int num = rb.readByte() & 0xFF;
        AppLogger.logDebug("NsGetAutoAddGroupSettingInfo(onRespond) : eid="+_eid+" num="+num);

        // The ids follow the count as consecutive ints and fill member slots in wire order. A
        // count of 0 still sends a process with group size 0.
        EnterpriseGroupProcess process = EnterpriseGroupProcess.ofSubCmd(17);
        process.setGroupSize(num);
        for(int i = 0; i < num; ++i) {
            process.setMemberValue(i, rb.readInt());
        }
        m_service.sendPm(process);
    }

}
