/*
 * Static actions for the debug settings screen, each taking the SettingHost, which
 * ConfigProxy.runAction looks up by method name; renaming one breaks any action string that names
 * it. Most queue a SharedDataMessage on the host activity through addTask.
 */
package com.selnotec.main.misc.setting;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.environment.VersionControlPrefs;
import com.selnotec.main.processPM.SharedDataMessage;

public class ConfigFGMgr {
    public static void cleanServerData(SettingHost conf){
        SharedDataMessage data = SharedDataMessage.ofSimple();
        conf.getHostActivity().addTask(data);
    }
    public static void uploadLocalLog(SettingHost conf){
        SharedDataMessage data = SharedDataMessage.ofExtended();
        conf.getHostActivity().addTask(data);
    }
    public static void uploadLog(SettingHost conf){
        ActivitySwitcher.switchToGetNormalLog(conf.getHostActivity());
    }
    public static void normalUpdate(SettingHost conf){
        // Sub-command 4 is the code that SettingCommandHandler's command-28 listener answers with
        // a test-package download task.
        SharedDataMessage data = SharedDataMessage.ofSubCmd(4);
        conf.getHostActivity().addTask(data);
    }
    public static void resetAnnouncementVersion(SettingHost conf){
        VersionControlPrefs.forApp(conf.getHostActivity().getMainApp()).setAnnouncementVersion(0);
    }
    public static void syncData(SettingHost conf){
        conf.sync();
    }
}
