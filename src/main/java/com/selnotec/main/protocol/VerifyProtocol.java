/*
 * Sends an account to the server for verification and handles the result. sendVerify sends only
 * when no verification is already in progress, but always waits up to 40 seconds for a reply on
 * the shared instance. The static inProgress flag is set after a send and cleared only through
 * setInProgress. On result 0 the MD5 of the returned string is given to the callback and posted in
 * a type 24 login message. Results 1 to 3 set error IDs in the session state. Account and callback
 * are cleared after every reply.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.login.LoginOp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.processPM.LoginRequest;

public class VerifyProtocol extends BaseProtocol {
    private String account = null;
    private LoginOp callback = null;
    /**
     * Shared by all callers; onRespond does not reset it.
     */
    private static boolean inProgress = false;

    public static boolean sendVerify(CCProtocolHandler cCProtocolHandler, String str, LoginOp loginOp) {
        VerifyProtocol verifyProtocol = (VerifyProtocol) cCProtocolHandler.getCCProtocol(515);
        if (!inProgress) {
            verifyProtocol.account = str;
            verifyProtocol.callback = loginOp;
            verifyProtocol.send();
            // Set after send, so it becomes true only once a request has actually gone out.
            inProgress = true;
        }
        return verifyProtocol.WaitForReply(40000L);
    }

    public static void setInProgress(boolean z) {
        inProgress = z;
    }

    public VerifyProtocol(CoService coService) {
        super(515, coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeUtf8String(this.account);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte readByte = readBuffer.readByte();
        String readUtf8String = readBuffer.readUtf8String();
        String readUtf8String2 = readBuffer.readUtf8String();
        // The hash is computed for every reply but used only when the result is 0.
        String md5 = HashUtil.md5(readUtf8String);
        AppLogger.logVerbose("NsLoginVerify, onRespond, result: " + ((int) readByte));
        LsParser sessionState = this.m_service.getSessionState();
        if (readByte == 0) {
            LoginOp loginOp = this.callback;
            if (loginOp != null) {
                loginOp.setPassword(md5);
            }
            LoginRequest loginRequest = LoginRequest.create(24);
            loginRequest.setVerifyCode(this.account);
            loginRequest.setPassword(md5);
            this.m_service.sendPm(loginRequest);
        } else if (readByte == 1) {
            // Results 1 and 2 keep the server's second string as the error text, while 3 clears
            // it; other values change no session state.
            sessionState.lastMsgId = -15;
            sessionState.lastKeyName = readUtf8String2;
        } else if (readByte == 2) {
            sessionState.lastMsgId = -16;
            sessionState.lastKeyName = readUtf8String2;
        } else if (readByte == 3) {
            sessionState.lastMsgId = -17;
            sessionState.lastKeyName = "";
        }
        // Cleared for every result, so a later reply finds no callback until sendVerify stores a
        // new one.
        this.account = null;
        this.callback = null;
    }
}
