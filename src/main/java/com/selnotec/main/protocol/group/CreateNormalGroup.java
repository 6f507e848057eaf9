/*
 * Handles server replies for command 0x750 about normal group creation, dispatching on the leading
 * sub id. Each reply starts with a sub id, a group id, a target type byte and a result byte. Sub 0
 * forwards only failures, as type-one ProcessPacket 18. Sub 2 always forwards a GroupApplyPM
 * carrying the result and a reason string.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.BaseProtocol;

public class CreateNormalGroup extends BaseProtocol {

    public CreateNormalGroup(CoService service) {
        super(0x750, service);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte _subID = rb.readByte();
        int _gid = rb.readInt();
        byte _targetType = rb.readByte();
        byte _res = rb.readByte();

        AppLogger.logVerbose("testCreateNormalGroup, 0x750, subID= " + _subID + ", res= " + _res);
        switch (_subID) {
            case 0:
                // In sub 0 the index byte follows the common header and is read before the result
                // check. A result of 0 sends nothing.
                byte _index = rb.readByte();
                if (_res != 0) {
                    ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(18);
                    processPacket.setParam1(_gid);
                    processPacket.setValue12(_res);
                    processPacket.setValue29(_index);
                    m_service.sendPm(processPacket);
                }
                break;
            case 2:
                GroupApplyPM pm = GroupApplyPM.create(1);
                pm.setId(_gid);
                pm.setApplyOpt(_res);
                // Group info is refreshed only on result 0, but the reason string is always read
                // and the apply message always sent, tagged as create type 1.
                if(_res == 0){

                    m_service.getObjectManager().getFileBG().refreshGroupInfo(_gid);

                }
                String _error = rb.readUtf8String();
                pm.setFailReason(_error);
                pm.setCreateNormalGroupType(1);
                m_service.sendPm(pm);
                break;
            default:
                break;
        }
    }
}
