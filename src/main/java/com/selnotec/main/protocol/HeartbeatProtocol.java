/*
 * Sends heartbeat packets carrying a sequence number and counts how many are still unanswered. A
 * reply clears that count, sets the local clock from the server time and posts an activity
 * message. Once MAX_SEND_COUNT heartbeats are outstanding, onSend refuses to send until a reply
 * arrives or resetPending is called. isMaxPending lets callers detect that state.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ActivityProcessMessage;

public class HeartbeatProtocol extends BaseProtocol {
    private int sequence = 0;
    private int pendingCount = 0;

    public HeartbeatProtocol(CoService instance) {
        super(1032, instance);
    }

    public boolean isMaxPending() {
        // onSend stops incrementing at MAX_SEND_COUNT, so pendingCount never goes past it and an
        // equality test is enough.
        return pendingCount == MAX_SEND_COUNT;
    }

    public void resetPending() {
        pendingCount = 0;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // 如果心跳包发送 MAX_SEND_COUNT 个尚无响应, 说明网络异常
        if (pendingCount == MAX_SEND_COUNT) {
            AppLogger.logError("heartbits list max,network down!");
            return false;
        }
        buffer.writeInt(sequence);
        pendingCount ++;
        sequence++;
        // The value is written before the increment and wraps here, so the numbers sent run from 0
        // to Integer.MAX_VALUE - 1.
        if (sequence == Integer.MAX_VALUE) {
            sequence = 0;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // The first int is only logged; serverTime is the value that changes state.
        Integer host = buffer.readInt();
        int serverTime = buffer.readInt();
        // 未响应心跳数清零
        pendingCount = 0;

        TimeUtil.setElapsedSeconds(serverTime);
        ActivityProcessMessage.send(m_service);
        AppLogger.logDebug("handleCmd cmd 0x408 heart ID: " + host + ", serverTime="
                + TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd hh:mm:ss"));
    }

    private static final int MAX_SEND_COUNT = 3;
}
