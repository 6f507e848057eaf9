/*
 * Sends command 2117 with an enterprise id. On reply it reads the id the server returns and posts
 * an EnterpriseProcess with sub-command 2 carrying that id to the service. The static
 * cancelEnterprise takes the registered 2117 instance from the protocol handler, sets the id on it
 * and then sends.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseProcess;

/**
 * 取消企业
 */
public class CancelEnterpriseProtocol extends BaseProtocol {
    private static final String TAG = "aa";
    /**
     * Stays -1 until setEnterpriseId runs, and onSend writes it out unchanged.
     */
    private int enterpriseId = -1;

    public static void cancelEnterprise(CoService coService, int enterpriseId) {
        CancelEnterpriseProtocol cancelEnterpriseProtocol = (CancelEnterpriseProtocol)
                coService.getProtocolHandler().getCCProtocol(2117);
        cancelEnterpriseProtocol.setEnterpriseId(enterpriseId);
        cancelEnterpriseProtocol.send();
    }

    private void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public CancelEnterpriseProtocol(CoService service) {
        super(2117, service);
    }

    @Override
    public boolean onSend(WriteBuffer request) {
        request.writeInt(enterpriseId);
        return true;
    }
    @Override
    public void onRespond(ReadBuffer reply) {
        int enterpriseId = reply.readInt();
        AppLogger.logInfo("multipleEnterprise", "2117 cancel enterprise id = " + enterpriseId);
        EnterpriseProcess enterpriseSubCmd = EnterpriseProcess.ofSubCmd(2);
        enterpriseSubCmd.setRegion(enterpriseId);
        m_service.sendPm(enterpriseSubCmd);
    }
}
