/*
 * Reads a JSON config string from the response, takes the entry under key "3" as the friend
 * verification mode and writes it into the app settings; the send side has no body.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.SettingData;

public class FriendVerifyConfigProtocol extends BaseProtocol {
    public FriendVerifyConfigProtocol(CoService coService) {
        super(519, coService);
    }

    @Override
    public boolean onRespond(int subCMD, ReadBuffer buffer)
    {
        String result = buffer.readUtf8String();
        AppLogger.logTrace("mirror_zh", "NsReceiveSystemConfig:onRespond:42:result=" + result);
        Object ob;
        int friendVerifyMode;
        // A missing key, or a value that is not an Integer so the unboxing cast throws, both leave
        // the mode at the fallback 1.
        ob = SystemConfigProtocol.getJsonValue(result, String.valueOf(3));
        if (ob != null){
            try {
                friendVerifyMode = (int)ob;
            } catch (Exception e) {
                friendVerifyMode = 1;
                e.printStackTrace();
                AppLogger.logError("mirror_zh", "NsReceiveSystemConfig:onRespond:51: friendVerifyMode parse error");
            }
        }else{
            friendVerifyMode = 1;
        }
        // Every response overwrites the stored mode, the fallback included, and save() runs right
        // after the setter.
        SettingData settingData = m_service.getBackgroundManager().getSettings();
        settingData.setFriendVerifyMode(friendVerifyMode);
        settingData.save();
        return true;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        return true;
    }
}
