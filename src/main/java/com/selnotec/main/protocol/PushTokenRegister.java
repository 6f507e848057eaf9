/*
 * Registers or unregisters the push token over protocol 1290. sendDefaultToken stores the flag and
 * token on the shared handler and then sends, and onSend reads both values back. With push on, the
 * token is written as a GBK string. With push off, registerString stays null, and that null value
 * is what gets written. The reply body is ignored.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class PushTokenRegister extends BaseProtocol {
    private String token;
    private boolean openPush;

    public PushTokenRegister(CoService cs) {
        super(1290, cs);
        token = null;
        openPush = false;
    }

    public static void sendDefaultToken(CoService cs, boolean openPush, String token) {
        PushTokenRegister ph = (PushTokenRegister) cs.getProtocolHandler().getCCProtocol(1290);
        ph.setOpenPush(openPush);
        ph.setToken(token);
        AppLogger.logInfo("debugTest","NSModAndroidToken, sendNSDefaultToken; openPush=" + openPush + ", hasToken=" + (token != null));
        ph.send();
    }

    private void setToken(String token) {
        this.token = token;
    }

    private void setOpenPush(boolean openPush) {
        this.openPush = openPush;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        String registerString = null;
        // A push-on request needs a token.
        if (openPush) {
            if (token == null) {
                AppLogger.logError("can not register token!!!!!!!!!!");
                // Returns false before anything is written to the buffer.
                return false;
            }
            registerString = token;
            AppLogger.logInfo("register token");
        } else {
            AppLogger.logInfo("unregister token");
        }

        wb.writeGbkString(registerString);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer binaryData) {
    }
}
