/*
 * Reads the remaining SMS count (command 0x751) into the session user's GroupDetail through
 * setOwnerId and sends that object out as a process message. onSend writes no body.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.LsParser;

/**
 * 企业号剩余短信条数查询 0x751
 */
public class SmsRemainProtocol extends BaseProtocol {
    public SmsRemainProtocol(CoService service) {
        super(0x751, service);

    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        int remain = buffer.readInt();
        LsParser parser = m_service.getSessionState();
        // The reply carries no id, so the target is the session user given by msgKey.
        GroupDetail groupDetail = m_service.getObjectManager().loadLoginUser(parser.msgKey);
        groupDetail.setOwnerId(remain);
        m_service.sendPm(groupDetail);
        AppLogger.logFatal("debugTest","NsGetSmsRemain,onRespond:"+remain);
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        return true;
    }
}
