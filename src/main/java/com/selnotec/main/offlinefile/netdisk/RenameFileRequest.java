/*
 * Renames a net-disk file. renameFile builds a "rename" request carrying the old and new names,
 * file id, parent directory, creation time and sessId 0, sends it, and returns null on success or
 * a localised error message on failure.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class RenameFileRequest extends BaseOpt {
    public static String renameFile(OfflineFileMgr offlineFileMgr, String newFileName, BaseOpt.FileInfo fileInfo) {
        return (new RenameFileRequest(offlineFileMgr, newFileName, fileInfo)).parseResult();
    }

    private RenameFileRequest (OfflineFileMgr offlineFileMgr, String newFileName, BaseOpt.FileInfo fileInfo) {
        super(CoService.getInstance(), offlineFileMgr, "rename");
        prepareRequest();

        appendParam("srcName", fileInfo.fileName);
        appendParam("dstName", newFileName);
        appendParam("fileId", fileInfo.fileId);
        appendParam("pDirId", "" + fileInfo.pDirId);
        appendParam("createTime", "" + fileInfo.createTime);
        appendParam("sessId", "0");

        // As with the move request, the PDL parameters are added only when getPdl() is true.
        if (fileInfo.getPdl()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + fileInfo.pdlUid);
        }
    }

    private String parseResult() {
        JSONObject json = requestRawJson();
        if (json == null) {
            AppLogger.logInfo("netDiskInfo", "wpOpt_rename, fail. no json data.");

            return service.getString(R.string.modify_fail);
        }

        // A missing code defaults to Integer.MIN_VALUE and a missing success to false, so an
        // incomplete reply is treated as a failure.
        final int code = json.optInt("code", Integer.MIN_VALUE);
        final boolean success = json.optBoolean("success", false);

        AppLogger.logInfo("netDiskInfo", "WPRenameOpt,sendOptRespond, " + code + " , " + success);

        if (code == 0 && success) {
            return null;
        }

        // handleErrorCode runs for every failure before the message is chosen. Code 99001 maps to
        // rename_fail_by_equal_name, 99002 maps to rename_fail_by_illegal_char, and any other
        // code, such as -1, maps to modify_fail.
        handleErrorCode(code);

        int errorResId = R.string.modify_fail;

        switch (code) {
            case 99001:
                errorResId = R.string.rename_fail_by_equal_name;
                break;

            case 99002:
                errorResId = R.string.rename_fail_by_illegal_char;
                break;

            default:
                errorResId = R.string.modify_fail;
                break;
        }

        return service.getString(errorResId);
    }
}
