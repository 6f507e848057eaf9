package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * Key exchange, command 409, the first step of a login: sends the client's RSA public key and
 * stores the server's reply, the wire key encrypted to that key in base64, as the session's
 * tokenD. Receiving the 409 reply switches the connection to the wire cipher
 * (CCProtocolHandler.handle).
 */
public class RequestTokenProtocol extends BaseProtocol {

    /**
     * Static, so shared by every caller. Set by a send and cleared only through setRequestSent.
     */
    private static boolean requestSent = false;

    private String publicKey = null;

    public RequestTokenProtocol(CoService service) {
        super(409, service);
    }

    public static void setRequestSent(boolean sent) {
        requestSent = sent;
    }

    /**
     * Sends publicKey ("modulus,exponent" in decimal) unless a request is pending, then waits up
     * to 40000 ms for the reply. Returns true when no reply came.
     */
    public static boolean sendRequest(CCProtocolHandler handler, String publicKey) {
        RequestTokenProtocol sender = (RequestTokenProtocol) handler.getCCProtocol(409);
        if (!requestSent) {
            sender.publicKey = publicKey;
            sender.send();
            requestSent = true;
        }
        return sender.WaitForReply(40000L);
    }

    @Override
    protected boolean onSend(WriteBuffer buffer) {
        buffer.writeUtf8String(publicKey);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        m_service.getSessionState().tokenD = buffer.readUtf8String();
    }
}
