/*
 * Requests the server's web time over command 1925 with no body and, on success, passes that time
 * to two listeners. The reply starts with a state byte, and only state 0 is followed by an int of
 * seconds. That value becomes weight 0 of an ItemListRequest with sub-command 3 and cmd1 of an
 * AttendancePM with sub-command 1. A failure is only logged.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ItemListRequest;

public class WebTimeProtocol extends BaseProtocol {

    public WebTimeProtocol(CoService instance) {
        super(1925, instance);
    }

    /**
     * @param h CCProtocolHandler 实例
     */
    public static void requestTime(CCProtocolHandler h) {
        WebTimeProtocol protocol = (WebTimeProtocol) h.getCCProtocol(1925);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // nothing
        return true;
    }

    @Override
    public boolean onRespond(int cmd, ReadBuffer buffer) {
        byte state = buffer.readByte();
        if (state == 0) {
            int webTime = buffer.readInt();
            AppLogger.logInfo("sign~", "NsGetWebTime, onRespond, time:" + TimeUtil.formatSeconds(webTime, "yyyy.MM.dd HH:mm") + " , " + webTime);
            ItemListRequest ilr = ItemListRequest.create(3);
            ilr.setWeight(0, webTime);
            m_service.sendPm(ilr);
            AttendancePM attendancePM = AttendancePM.forSubCmd(1);
            attendancePM.setCmd1(webTime);
            m_service.sendPm(attendancePM);
        } else {
            AppLogger.logError("NsGetWebTime,respond,fail: " + state);
        }
        return true;
    }
}
