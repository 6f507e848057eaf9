package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ProcessMessage;

/**
 * Protocol 0x774: the user's privilege in one enterprise (the CRM's priv_flag and permission ids).
 * Request: i32 enterprise id. Reply: i32 enterprise id, i32 priv flag (1: every permission),
 * u16 count, count x i32 permission id; it goes to the screens as message 8, sub-command 39.
 */
public class UserLimitCheckProtocol extends BaseProtocol {

    private int enterpriseId = 0;

    public UserLimitCheckProtocol(CoService service) {
        super(0x774, service);
    }

    public static void checkStrangerLayer(CoService service, int enterpriseId) {
        UserLimitCheckProtocol p = (UserLimitCheckProtocol) service.getProtocolHandler().getCCProtocol(0x774);
        p.enterpriseId = enterpriseId;
        p.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        wb.writeInt(enterpriseId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        ProcessMessage pm = ProcessMessage.create(39);
        pm.setIntValue(0, rb.readInt());
        pm.setPrivFlag(0, rb.readInt());
        int[] ids = new int[rb.readShort()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rb.readInt();
        }
        pm.setPermissionIds(0, ids);
        m_service.sendPm(pm);
    }
}
