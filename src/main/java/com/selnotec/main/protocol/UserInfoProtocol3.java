/*
 * Sends the account login-info request on protocol 512 and stores the reply's key index, names and
 * retry count in the session state. A static flag stops a second send while one is in progress;
 * only setInProgress clears it.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.login.LoginOp;
import com.selnotec.main.misc.CrashReportInfo;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.LsParser;

public class UserInfoProtocol3 extends BaseProtocol {

    private static boolean requestInProgress = false;

    private LoginOp.LoginParams loginParams;

    public static void setInProgress(boolean isInProgress){
        requestInProgress = isInProgress;
    }

    /**
     * If a request is already in progress, no new one is sent and the call only waits on the same
     * reply; either way it returns WaitForReply with 40000.
     */
    public static boolean sendRequest(LoginOp.LoginParams loginParams){
        UserInfoProtocol3 sender = (UserInfoProtocol3) CoService.getInstance().getProtocolHandler().getCCProtocol(512);
        if (!requestInProgress) {
            sender.loginParams = loginParams;
            sender.send();
            requestInProgress = true;
        }
        return sender.WaitForReply(40000L);
    }
    public UserInfoProtocol3(CoService _svc) {
        super(512, _svc);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeByte((byte) 3);
        writeBuffer.writeByte((byte) 46);
        writeBuffer.writeGbkString(loginParams.accountName);
        writeBuffer.writeGbkString("");
        writeBuffer.writeGbkString(EmulatorDetector.getDeviceUniqueId(m_service));
        writeBuffer.writeInt(loginParams.platformFlag);
        writeBuffer.writeGbkString(loginParams.accountAlias);
        writeBuffer.writeInt(loginParams.stateFlag);
        writeBuffer.writeInt(loginParams.pushFlag);
        writeBuffer.writeByte((byte) 3);
        writeBuffer.writeByte((byte) 0);
        // The password is parsed as a number and sent only when pushFlag is 4; e.g. "123" sends
        // 123, a non-numeric value sends 0, and any other push flag adds no int.
        int appIdValue = 0;
        try {
            appIdValue = Integer.parseInt(loginParams.password);
        }catch (Exception e){
            // a non-numeric value leaves 0
        }
        if (loginParams.pushFlag == 4){
            writeBuffer.writeInt(appIdValue);
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer receivePacket) {
        LsParser session = m_service.getSessionState();
        // The first string is read and discarded to reach the time.
        receivePacket.readGbkString();
        int systemTime = receivePacket.readInt();
        int keyIndex = receivePacket.readInt();
        session.setMsgKeyIndex(keyIndex);
        session.nameA = (receivePacket.readUtf8String());
        session.retryCount = (receivePacket.readByte());
        session.prefix =(receivePacket.readGbkString());
        session.lastKeyName = (receivePacket.readUtf8String());
        // 更新时间
        TimeUtil.setElapsedSeconds(systemTime);
        // Crash report info is loaded only after the session fields and time have been updated.
        CrashReportInfo.loadFromService(m_service);
    }
}
