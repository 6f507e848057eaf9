/*
 * Requests a short numeric code and stores it on the offline file manager's login info.
 * requestShortCode sends a one-byte body through the instance from getCCProtocol(1839). The
 * response carries the code, an int passed with it to setToken, and a byte that is only logged.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class ShortCodeProtocol extends BaseProtocol {
    public static void requestShortCode(CoService service) {
        ShortCodeProtocol protocol = (ShortCodeProtocol) service.getProtocolHandler().getCCProtocol(1839);
        protocol.send();
    }

    public ShortCodeProtocol(CoService owner) {
        super(1839, owner);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeByte((byte) 0x02);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // The int code is stored as its decimal string, so 1234 becomes "1234".
        int shortCode = rb.readInt();
        int retFlag = rb.readInt();
        byte applyFlag = rb.readByte();

        // The code is the web disk's login token, valid for retFlag seconds.
        m_service.getOfflineFileManager().getLoginInfo()
                .setToken(String.valueOf(shortCode), retFlag);

        AppLogger.logInfo("protocol_info", "0x72f, respond, shortCode=" +
                shortCode + ", " + retFlag + ", " + applyFlag);
    }
}
