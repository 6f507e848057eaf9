/*
 * Sends command 2152 with an empty body and forwards the reply to the process side. When the
 * reply's first byte is 0, it reads a mode byte, a short and a UTF-8 subtitle, and sends them in
 * an EnterpriseProcess built for sub-command 15. Any other first byte is only logged.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseProcess;

public class GetVerifyDismissEnterpriseProtocol extends RequestProtocol {
    public GetVerifyDismissEnterpriseProtocol(CoService coService) {
        super(2152, coService);
    }

    public static void requestVerifyDismiss() {
        GetVerifyDismissEnterpriseProtocol protocol = (GetVerifyDismissEnterpriseProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2152);
        protocol.sendCommand(0);
    }
    @Override
    public void onRespond(ReadBuffer read) {
        byte subCmd = read.readByte();
        AppLogger.logFatal("debugTest","YGD NsGetVerifyDismissEnterprise(onRespond) : subCmd="+subCmd);
        if(subCmd == 0){
            byte mode = read.readByte();
            // The short is read into an int and logged as the remind value.
            int modeInt = read.readShort();
            String subtitle =read.readUtf8String();
            // A new EnterpriseProcess is built for every qualifying reply.
            EnterpriseProcess process = EnterpriseProcess.ofSubCmd(15);
            process.setMode(mode);
            process.setModeInt(modeInt);
            process.setSubtitle(subtitle);
            m_service.sendPm(process);
            AppLogger.logFatal("debugTest","YGD NsGetVerifyDismissEnterprise(onRespond) : result="+mode+"remind="+modeInt+"msg="+subtitle);
        }
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer write) {
        return true;
    }
}
