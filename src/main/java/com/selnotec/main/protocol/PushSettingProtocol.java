package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * Sets how messages from one contact are received (FriendListBackground, channel 3 sub-command 13,
 * sent by the screen-shot receive setting: 0 receive and remind, 4 receive without remind).
 * Request: i8 target type (1 friend), i8 push flag, i32 id; the reply is only logged.
 * The first commit names no command id for it: 0x723, beside GroupMsgFlagProtocol (0x724), which
 * sets the same for a group.
 */
public class PushSettingProtocol extends BaseProtocol {

    private byte targetType;
    private byte pushFlag;
    private int targetId;

    public PushSettingProtocol(CoService service) {
        super(0x723, service);
    }

    public static void sendPushSetting(CCProtocolHandler protocolHandler, byte type, byte isPush, int id) {
        PushSettingProtocol protocol = (PushSettingProtocol) protocolHandler.getCCProtocol(0x723);
        protocol.targetType = type;
        protocol.pushFlag = isPush;
        protocol.targetId = id;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeByte(targetType);
        buffer.writeByte(pushFlag);
        buffer.writeInt(targetId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        AppLogger.logInfo("protocol_info", "0x723, onRespond, type= " + targetType + ", id= " + targetId
                + ", push= " + pushFlag);
    }
}
