/*
 * Fetches the common settings over command 1852 and stores them locally. requestSetting sends
 * sub-command 2 with an empty body on the handler's instance for 1852. onRespond reads an echoed
 * type and a result byte, and only when both equal 2 does it read two flag bytes, write them into
 * the background manager's SettingData and save it.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.NonObjDataBackground;
import com.selnotec.main.objmgr.SettingData;

/**
 * <p> AppId: 1852 ; subCmd: None </p>
 */
public class GetSettingProtocol extends RequestProtocol {

    public GetSettingProtocol(CoService z) {
        super(1852, z);
    }

    public static void requestSetting(CoService coService) {
        // The cast relies on the handler holding a GetSettingProtocol under id 1852.
        GetSettingProtocol protocol = (GetSettingProtocol) coService.getProtocolHandler().getCCProtocol(1852);
        protocol.sendCommand(2);
    }

    @Override
    public void onRespond(ReadBuffer read) {
        NonObjDataBackground bg = m_service.getBackgroundManager();

        byte type = read.readByte();
        byte result = read.readByte();

        AppLogger.logTrace("mirror_zh", "NSClientGetSetting:onRespond:50:result=" + result);

        boolean imageBackup = false;
        boolean newsSound = false;
        if (type == 2) {
            if (result == 2) {
                // The wire flags are inverted: a 0 byte gives true and any other value gives
                // false.
                imageBackup = read.readByte() == 0;
                newsSound = read.readByte() == 0;
                SettingData settings = bg.getSettings();
                // With no settings object loaded, the response is dropped and the info log below
                // is skipped as well.
                if (settings == null) {
                    return;
                }
                settings.setImageBackup(imageBackup);
                settings.setEarphoneMode(newsSound);
                settings.save();
            }

            // Logged for every type-2 reply; on any other result both flags are still false
            // because nothing was read.
            AppLogger.logInfo("settingInfo", "0x73c, respond, commonSetting, result=" + result + ", imageBackup=" + imageBackup
                    + ", earphoneMode=" + newsSound);
        }
    }

    @Override
    public boolean writeCommandBody(int cmdFunc, WriteBuffer write) {
        return true;
    }
}
