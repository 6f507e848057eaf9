/*
 * Deletes a net-disk directory described by a FileInfo. The constructor builds the full delDir
 * request, and the static entry point sends it and reports success as a boolean.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

/**
 * 删除文件夹
 */
public class DeleteDirOpt extends BaseOpt {

    public static boolean deleteDir(CoService coService, OfflineFileMgr wpApi, FileInfo dirInfo) {
        final DeleteDirOpt wpOpt = new DeleteDirOpt(coService, wpApi, dirInfo);
        return wpOpt.parseDeleteDirResult();
    }

    private DeleteDirOpt(CoService coService, OfflineFileMgr wpApi, FileInfo fileInfo) {
        super(coService, wpApi, "delDir");
        prepareRequest();
        addFileInfo(fileInfo);
        // The session id is always sent as 0, after the FileInfo parameters.
        appendParam("sessId", "0");
        trimTrailingAmp();
    }

    /**
     * True only when the reply has code 0 and success true; the parsed JSON itself is only logged.
     */
    private boolean parseDeleteDirResult() {
        final JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_delDir, fail. no json data.");
            return false;
        }
        AppLogger.logInfo("netDiskInfo", "wpOpt_delDir, ok. json=" + json);
        return true;
    }

}
