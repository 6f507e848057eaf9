/*
 * Protocol 2115 asks for a list of member ids with an empty body, and sendQuery finds the
 * registered handler and sends it. The reply is a one-byte count followed by that many ints. Each
 * id is added to the current user's member ids. The whole array then goes out in a sub-command 4
 * EnterpriseProcess message whose page size is the count.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseProcess;

public class IdListQuery extends BaseProtocol {

    public static void sendQuery(CoService service) {
        IdListQuery protocol = (IdListQuery) service.getProtocolHandler().getCCProtocol(2115);
        protocol.send();
    }

    public IdListQuery(CoService service) {
        super(2115, service);
    }


    @Override
    public void onRespond(ReadBuffer binaryData) {
        // The & 0xFF reads the count as unsigned, so it runs from 0 to 255; a byte of 0xC8 gives
        // 200, not -56.
        int count = binaryData.readByte() & 0xFF;
        EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(4);
        pm.setPageSize(count);
        // When the count is zero, no array is put, but the message still goes out with page size
        // 0.
        if (count != 0) {
            int[] ids = new int[count];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = binaryData.readInt();
                m_service.getCurrentUser().addMemberId(ids[i]);
            }
            pm.putIntArray("20", ids);
        }
        m_service.sendPm(pm);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return true;
    }
}
