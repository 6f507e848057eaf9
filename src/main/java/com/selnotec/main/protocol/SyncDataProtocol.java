/*
 * Handles a sync notice under command 1074. On every reply, it first requests the user info for
 * the session's msgKey. It then logs the raw bytes and reads the fields in the fixed wire order.
 * The values it reads are not passed on anywhere. writeCommandBody returns false and writes no
 * body.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SyncDataProtocol extends RequestProtocol {
    public SyncDataProtocol(CoService svr) {
        super(1074, svr);
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // The user info request is made before the body is parsed, so it happens for every reply
        // whatever the body contains.
        GetUserInfoProtocol.requestUser(m_service,m_service.getSessionState().msgKey);
        AppLogger.logInfo("onRespond: array = " + Arrays.toString(rb.getData()));
        ByteBuffer byteBuffer = ByteBuffer.wrap(rb.getData());

        // The reads must follow the wire layout exactly: int, two shorts, two UTF-8 texts, int, a
        // UTF-8 text, short, int, short.
        int  syncType = rb.readInt();
        int  op = rb.readShort();
        int  appType = rb.readShort();
        String  intId  = rb.readUtf8String();
        String roomName = rb.readUtf8String();
        int userId = rb.readInt();
        String credit = rb.readUtf8String();
        int  max = rb.readShort();
        int  value = rb.readInt();
        int  tailFlag = rb.readShort();
    }

    @Override
    protected boolean writeCommandBody(int iCommand, WriteBuffer wb) {
        return false;
    }
}
