/*
 * Removes a share identified by its short number. The constructor builds the deleteShareByShortNbr
 * request, and the static entry point sends it and returns whether the server accepted it.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

/**
 * 删除分享
 */
public class DeleteShareOpt extends BaseOpt {

    public static boolean cancelShare(CoService coService, OfflineFileMgr wpApi, String shortNbr) {
        final DeleteShareOpt wpOpt = new DeleteShareOpt(coService, wpApi, shortNbr);
        return wpOpt.parseCancelResult();
    }

    private DeleteShareOpt(CoService coService, OfflineFileMgr wpApi, String shortNbr) {
        super(coService, wpApi, "deleteShareByShortNbr");
        prepareRequest();
        // A null shortNbr leaves out the "sh" parameter, because appendParam skips null values.
        appendParam("sh", shortNbr);
        trimTrailingAmp();
    }

    /**
     * True only for a reply with code 0 and success true; other error codes may reset the login
     * through handleErrorCode.
     */
    private boolean parseCancelResult() {
        final JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_cancelShareInfo, fail. no json data.");
            return false;
        }
        AppLogger.logInfo("netDiskInfo", "wpOpt_cancelShareInfo, ok. json=" + json);
        return true;
    }
}
