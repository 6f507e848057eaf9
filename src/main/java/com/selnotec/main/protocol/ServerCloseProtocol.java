/*
 * Handles the server's close notice under command 1026 and ends the session on the client side.
 * Depending on the reason byte, it first removes the saved password of the remembered login user.
 * It then clears the misc file and sends a login request with sub command 7 to the UI, whose
 * content depends on the close type. Finally it stops any ringtone.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.login.LoginOp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.LoginRequest;

public class ServerCloseProtocol extends BaseProtocol {

    public ServerCloseProtocol(CoService svr) {
        super(1026, svr);
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        String str = rb.readUtf8String();
        // The fields must be read in this order: text, reason byte, type byte.
        byte isre = rb.readByte();
        byte _type = rb.readByte();

        AppLogger.logVerbose("NsServerCloseNotify, isre: " + isre + ", _type: " + _type + ", str: " + str);

        // Only reason 4 clears the saved password. The cleared record is saved back so the next
        // start does not log in with it.
        if (isre == 4) {
            HistoryLoginUser historyUser = HistoryLoginUser.load(m_service.getSettingsStore().getDirPath("MISC"));

            if (historyUser != null) {
                historyUser.clearPassword();
                historyUser.saveToUserDir(m_service.getSettingsStore(), true);
            }
        }

        // The misc file is cleared for every close notice, whatever the reason or type.
        m_service.clearMiscFile();

        LoginRequest ui_pm = LoginRequest.create(7);
        // Type 2 reports return type 2 and also clears the stored login state for the current
        // name. Type 1 reports return type 3. Any other type sends the request without a return
        // type or reason.
        if (_type == 2) {
            ui_pm.setLoginReturnType(2);
            ui_pm.setLoginFailReason(str);
            LoginOp.clearLoginState(m_service, m_service.getSessionState().nameA);

        } else if (_type == 1) {
            ui_pm.setLoginReturnType(3);
            ui_pm.setLoginFailReason(str);
        }

        m_service.sendPm(ui_pm);

        m_service.getSoundManager().stopRingtone();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return false;
    }
}
