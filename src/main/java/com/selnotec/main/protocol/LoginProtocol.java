/*
 * Builds the login request and interprets the server's login reply. sendLogin stores the account
 * and client details on the registered instance, sends the request and blocks for up to 40 seconds
 * waiting for the reply. onSend writes a fixed field sequence ending in two JSON blocks, one with
 * client ID and dialog details and one with device environment details. onRespond reads a status
 * short. A status of 0 stores the session key and group and moves the handler to state 1. Other
 * codes record an error ID and its text in the session state. In every case the status is saved
 * and a voice channel check may follow.
 */
package com.selnotec.main.protocol;

import android.os.Build;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DeviceInfo;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends BaseProtocol {
    private String account;
    private boolean protoDialogAccepted = false;
    private boolean sendExtraFlag = false;
    private String isRoot;
    private long useTime;

    public static boolean sendLogin(CCProtocolHandler cCProtocolHandler, String account, long useTime, String isRoot, boolean sendExtraFlag, boolean protoDialogAccepted) {
        LoginProtocol loginProtocol = (LoginProtocol) cCProtocolHandler.getCCProtocol(513);
        // sendExtraFlag is set here and the other four values through setParams; all stay on the
        // shared instance until the next call overwrites them.
        loginProtocol.sendExtraFlag = sendExtraFlag;
        loginProtocol.setParams(account, useTime, isRoot, protoDialogAccepted);
        loginProtocol.send();
        // The caller is blocked for at most 40000 ms; the result is whatever WaitForReply returns.
        return loginProtocol.WaitForReply(40000L);
    }

    public LoginProtocol(CoService coService) {
        super(513, coService);
    }

    private void setParams(String account, long useTime, String isRoot, boolean protoDialogAccepted) {
        this.account = account;
        this.useTime = useTime;
        this.isRoot = isRoot;
        this.protoDialogAccepted = protoDialogAccepted;
        AppLogger.logDebug("NsLogin", "setParam: mIsRoot = " + this.isRoot);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        // The server reads these fields by position, so inserting, removing or reordering a write
        // shifts every field after it.
        writeBuffer.writeGbkString(this.account);
        writeBuffer.writeByte((byte) 1);
        writeBuffer.writeByte((byte) 3);
        writeBuffer.writeUtf8String(VersionUtil.getVersionName(this.m_service));
        writeBuffer.writeShort(154);
        writeBuffer.writeUtf8String(getHardwareInfo());
        // Writes 1 when the voice manager reports a non-zero channel ID or a non-zero state,
        // otherwise 0.
        writeBuffer.writeByte(hasVoiceUsage() ? (byte) 1 : 0);
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject();
            jSONObject.put("client_id", EmulatorDetector.getDeviceUniqueId(this.m_service));
            jSONObject.put("proto_dialog_result", this.protoDialogAccepted ? 1 : 0);
            jSONObject.put("special_version_flag", 2);
            // "msg_clear":1 is added only when markStarted returns false.
            if (!this.m_service.markStarted()) {
                jSONObject.put("msg_clear", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeBuffer.writeGbkString(jSONObject.toString());
        writeBuffer.writeGbkString("{}");
        writeBuffer.writeByte((byte) 0);
        writeBuffer.writeByte(getClientFlag());
        writeBuffer.writeByte(this.sendExtraFlag ? (byte) 1 : 0);
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("is_root", this.isRoot);
            clientInfo.put("sys_version", "android" + Build.VERSION.RELEASE);
            // Starts at 1 and drops to 0 only when the emulator check answers false, so a device
            // not detected as an emulator reports "is_simulator":0.
            int isSimulator = 1;
            clientInfo.put("user_app_version", "1.0.34");
            clientInfo.put("latest_dyy_version", "0");
            if (!EmulatorDetector.isAndroidEmulator(false, this.m_service.getDeviceInfoString())) {
                isSimulator = 0;
            }
            clientInfo.put("is_simulator", isSimulator);
            clientInfo.put("use_time", this.useTime);
            AppLogger.logDebug("NsLogin", "onSend: " + clientInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeBuffer.writeGbkString(clientInfo.toString());
        return true;
    }

    private String getHardwareInfo() {
        return "hardware: " + Build.MODEL + ";os: android " + DeviceInfo.getOsVersion() + ";computer:" + Build.MANUFACTURER;
    }

    private boolean hasVoiceUsage() {
        // Either condition alone counts, e.g. channel 0 with state 1 still gives true.
        return (this.m_service.getRealTimeVoiceMgr().getChannelId() != 0) || (this.m_service.getRealTimeVoiceMgr().getState() != 0);
    }

    private byte getClientFlag() {
        // 1 when the session state's parsing flag is set, else 0.
        return (byte) (this.m_service.getSessionState().parsing ? 1 : 0);
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // 0 is success; every other code is followed by its own set of strings, and all of them
        // must be read in order even when discarded.
        int readShort = readBuffer.readShort();
        if (readShort != 0) {
            // Codes 8454, 8449 and any unlisted code keep the UTF-8 text in lastKeyName with IDs
            // -12, -8 and -25 respectively.
            if (readShort == 8454) {
                this.m_service.getSessionState().lastKeyName = readBuffer.readUtf8String();
                this.m_service.getSessionState().lastMsgId = -12;
            } else if (readShort != 8456) {
                switch (readShort) {
                    case 8449:
                        this.m_service.getSessionState().lastKeyName = readBuffer.readUtf8String();
                        this.m_service.getSessionState().lastMsgId = -8;
                        break;
                    // Code 8450 skips a UTF-8 string and a GBK string around the kept GBK string,
                    // which goes to textKey instead of lastKeyName.
                    case 8450:
                        this.m_service.getSessionState().lastMsgId = -13;
                        readBuffer.readUtf8String();
                        String readGbkString = readBuffer.readGbkString();
                        readBuffer.readGbkString();
                        this.m_service.getSessionState().textKey = readGbkString;
                        break;
                    default:
                        this.m_service.getSessionState().lastKeyName = readBuffer.readUtf8String();
                        this.m_service.getSessionState().lastMsgId = -25;
                        break;
                }
            } else {
                // Code 8456 skips three strings and keeps the fourth in cacheKey3.
                readBuffer.readUtf8String();
                readBuffer.readGbkString();
                readBuffer.readGbkString();
                this.m_service.getSessionState().cacheKey3 = readBuffer.readGbkString();
                this.m_service.getSessionState().lastMsgId = -24;
            }
        } else {
            // Success layout: a skipped byte, the session key, a skipped string, the group ID
            // byte, a skipped string, the prohibit-use byte and the debug byte.
            readBuffer.readByte();
            this.m_service.getSessionState().sessionKey = readBuffer.readUtf8String();
            readBuffer.readUtf8String();
            this.m_service.getSessionState().groupId = readBuffer.readByte();
            readBuffer.readUtf8String();
            byte readByte = readBuffer.readByte();
            // The prohibit-use byte is posted as a type 44 message before the debug byte is read.
            LoginRequest loginRequest = LoginRequest.create(44);
            loginRequest.setProhibitUse(readByte);
            this.m_service.sendPm(loginRequest);
            this.m_service.getSessionState().debug = readBuffer.readByte() == 1;
            this.mProtocolHandler.setCurState(1);
        }
        this.m_service.getSessionState().status = readShort;
        int voiceChannel = this.m_service.getRealTimeVoiceMgr().getChannelId();
        // The check is sent after any reply, success or error, when the channel ID is anything
        // other than -1 and the voice state is 0.
        if (voiceChannel != -1 && this.m_service.getRealTimeVoiceMgr().getState() == 0) {
            RealTimeVoiceProtocol2.sendChannelCheck(this.m_service, voiceChannel);
        }
    }
}
