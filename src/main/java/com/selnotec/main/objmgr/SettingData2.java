/*
 * Holds two persisted flags: whether push must be started and whether history import is allowed.
 * They are read and written as key/value pairs in setting.bin under a directory path. load returns
 * null when the file is missing or empty, and saveForBackground keeps the file's import flag over
 * the in-memory one.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.MapFile;

public class SettingData2 {
    // 是否需要启动PUSH功能
    // 是否允许导入历史记录
    public boolean needStartPush = false;
    public boolean allowImportHistory = true;

    /**
     * 清除NeedStartPush标志
     */
    public void clearNeedStartPush() {
        needStartPush = false;
    }

    // read/write from file
    public void save(String path) {
        MapFile mf = new MapFile(path, "setting.bin");
        mf.putBoolean("m_isNeedStartPush", needStartPush);
        mf.putBoolean("m_isAllowedImportHistory", allowImportHistory);
        AppLogger.logInfo("SettingData, save, flag=" + allowImportHistory);
        mf.save();
    }

    //后台使用(允许导入历史记录标志优先沿用文件中的值)
    public void saveForBackground(String path) {
        // Reads the file first so an existing allowImportHistory value wins; this object's value
        // is written only when load returns null.
        SettingData2 current = load(path);
        MapFile mf = new MapFile(path, "setting.bin");

        mf.putBoolean("m_isNeedStartPush", needStartPush);

        // 文件中有值时取文件中的值
        boolean allowImportHistory = (current == null ? this.allowImportHistory : current.allowImportHistory);

        mf.putBoolean("m_isAllowedImportHistory", allowImportHistory);
        AppLogger.logInfo("SettingData, saveForBG, flag=" + allowImportHistory);
        mf.save();
    }

    public static SettingData2 load(String path) {
        // The path is joined to the file name with no separator, so it must already end with one.
        if (FileManager.checkAndDeleteEmptyFile(path + "setting.bin") == false) {
            return null;
        }

        SettingData2 sd = new SettingData2();
        MapFile mf = new MapFile(path, "setting.bin");
        if (mf.isEmpty()) {
            return null;
        }
        // Keys absent from the file leave the defaults, false for push and true for import.
        // Boolean.valueOf gives true only for "true", in any letter case.
        if (mf.getString("m_isNeedStartPush") != null) {
            sd.needStartPush = Boolean.valueOf(mf.getString("m_isNeedStartPush"));
        }

        if (mf.getString("m_isAllowedImportHistory") != null) {
            sd.allowImportHistory = Boolean.valueOf(mf.getString("m_isAllowedImportHistory"));
        }
        return sd;
    }
}
