/*
 * Queries back-office privileges under command 1909 and applies the reply to the cached options
 * object of the returned group ID. The reply's JSON array of privilege codes becomes flags on that
 * object. Then the current user, the sign-in settings, the enterprise groups and, when the state
 * manager is active, one chat target are refreshed so that views pick up the change.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objmgr.StateManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class BackStagePrivilegeProtocol extends BaseProtocol {
    private int mode = 2;
    public BackStagePrivilegeProtocol(CoService coService) {
        super(1909, coService);
    }

    public static void sendPrivilegeQuery(CoService coService, int mode) {
        BackStagePrivilegeProtocol ns = (BackStagePrivilegeProtocol)
                coService.getProtocolHandler().getCCProtocol(1909);
        ns.setMode(mode);
        ns.send();
    }

    private void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        // The body is just the mode int, which stays 2 until sendPrivilegeQuery sets it.
        writeBuffer.writeInt(mode);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // A nonzero leading status byte ends handling before anything else is read or changed.
        if (readBuffer.readByte() != 0)
            return;

        int gid = readBuffer.readInt();
        String privileges = readBuffer.readUtf8String();
        AppLogger.logInfo("debugTest" , "NsBackStagePrivilege(onRespond) : " + gid + " , " + privileges);

        StateManager stateMgr = m_service.getCacheManager();
        ObjectOptions config = stateMgr.getObject(gid);
        // If there is no cached options object for this group, nothing is cleared or refreshed.
        if ( config == null )
            return;

        // All flags are cleared first, so a code missing from the new list ends up false. If the
        // JSON fails to parse, every flag stays cleared and the refresh below still runs.
        config.clearPrivileges();

        try {
            JSONArray jsonArray = new JSONArray(privileges);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                int per = jsonArray.getInt(i);
                // Codes 1, 3, 4, 5 and 6 each set one flag, and any other code, such as 2, is
                // ignored. For example, "[1,4]" sets only selected and pinned.
                switch (per) {
                    case 0x01:
                        config.setSelected(true);
                        break;
                    case 0x03:
                        config.setExpanded(true);
                        break;
                    case 0x04:
                        config.setPinned(true);
                        break;
                    case 0x05:
                        config.setHidden(true);
                        break;
                    case 0x06:
                        config.setLocked(true);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_service.getCurrentUser().pushGroupUpdate();
        // the application management right to the screens (sign-in settings, attendance management)
        m_service.getObjectManager().getNetdiskBG().updateFgSignSettingAble(gid);
        m_service.getObjectManager().getGroupBG().notifyEnterpriseCoGroups(gid);
        if (stateMgr.isActive()) {
            // The list holds a single key: the chat target built from 0 and 7.
            LinkedList<String> hashKeys = new LinkedList<>();
            hashKeys.add(ChatTarget.makeHashKey(0, 7));
            for (String key : hashKeys) m_service.sendPm(m_service.getObjectManager().getObjectByKey(key));
        }
    }
}
