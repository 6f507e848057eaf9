/*
 * Handles command 1077 (0x435) through RequestProtocol. writeCommandBody writes nothing and
 * returns false, and a reply's single UTF-8 string is only logged at error level, with onRespond
 * returning true.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * 0x435
 */
public class GetOnlineFileInfoProtocol extends RequestProtocol {

    public GetOnlineFileInfoProtocol(CoService coService) {
        super(1077, coService);
    }

    @Override
    protected boolean writeCommandBody(int id, WriteBuffer writeBuffer) {
        return false;
    }

    @Override
    protected boolean onRespond(int i, ReadBuffer readBuffer) {
        String content = readBuffer.readUtf8String();

        AppLogger.logError("NsGetOnlineFileInfo :" + content);

        return true;
    }

}
