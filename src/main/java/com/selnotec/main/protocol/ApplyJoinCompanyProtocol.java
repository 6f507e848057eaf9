/*
 * Sends a request to join a company under command 2112, carrying a target ID and a UTF-8 message,
 * and forwards the server's reply to the UI as enterprise process sub-command 1. The target ID set
 * by sendApplyJoin stays in the field, so the reply can be paired with it.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseProcess;

public class ApplyJoinCompanyProtocol extends BaseProtocol {
    private int targetId = -1;
    private String message;
    public ApplyJoinCompanyProtocol(CoService coService) {
        super(2112, coService);
    }

    public static void sendApplyJoin(CoService coService,int id,String msg){
        AppLogger.logFatal("debugTest", "YGD NsApplyJoinCompany(sendNsBatchActiveUser) : id=" + id + " msg=" + msg);
        ApplyJoinCompanyProtocol ns = (ApplyJoinCompanyProtocol)
                coService.getProtocolHandler().getCCProtocol(2112);
        ns.setTargetId(id);
        ns.setMessage(msg);
        ns.send();
    }
    private void setTargetId(int id) {
        this.targetId = id;
    }

    private void setMessage(String msg) {
        this.message = msg;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(targetId);
        writeBuffer.writeUtf8String(message);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The reply layout is a result byte, then a UTF-8 message, then an int.
        byte result = readBuffer.readByte();
        String msg = readBuffer.readUtf8String();
        int num = readBuffer.readInt();
        AppLogger.logInfo("protocol_info","0x840, respond, id="+ num + ", " + result + ", " + msg);
        EnterpriseProcess process = EnterpriseProcess.ofSubCmd(1);
        // The region is the target ID stored when the request was sent, not the int read from the
        // reply, which is only logged.
        process.setRegion(targetId);
        process.setRank(result);
        process.setReturnString(msg);
        m_service.sendPm(process);
    }
}
