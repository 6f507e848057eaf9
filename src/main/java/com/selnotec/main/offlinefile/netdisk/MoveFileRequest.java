/*
 * Moves a file or folder to another directory. The constructor builds a "move" request from the
 * FileInfo and the target directory id, and moveFile sends it, returning null on success or a
 * localised failure message otherwise. The reply is read with requestRawJson.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

/*
 * WPMoveOpt 文件/文件夹移动.
 * 
 */
public class MoveFileRequest extends BaseOpt {
    public static String moveFile(OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo, int dstDirId) {
        return (new MoveFileRequest(offlineFileMgr, fileInfo, dstDirId)).parseMoveResult();
    }

    private MoveFileRequest(OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo, int dstDirId) {
        super(CoService.getInstance(), offlineFileMgr, "move");
        prepareRequest();

        appendParam("fileName", fileInfo.fileName);
        appendParam("fileId", fileInfo.fileId);
        appendParam("srcDirID", String.valueOf(fileInfo.pDirId));
        appendParam("dstDirId", String.valueOf(dstDirId));
        appendParam("createTime", String.valueOf(fileInfo.createTime));
        // The isPDL and PDL_UID pair is appended only when fileInfo.getPdl() is true; otherwise
        // both parameters are left out.
        if (fileInfo.getPdl()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", String.valueOf(fileInfo.pdlUid));
        }
    }

    private String parseMoveResult() {
        JSONObject json = requestRawJson();
        if (json == null) {
            AppLogger.logInfo("netDiskInfo", "WPMoveOpt sendOptRespond, fail. no json data.");

            return service.getString(R.string.move_fail);
        }

        // A missing code defaults to Integer.MIN_VALUE, which never equals 0, and a missing
        // success defaults to false, so an incomplete reply falls through to the failure path.
        final int code = json.optInt("code", Integer.MIN_VALUE);
        final boolean success = json.optBoolean("success", false);

        AppLogger.logInfo("netDiskInfo", "WPMoveOpt,sendOptRespond, " + code + " , " + success);

        if (code == 0 && success) {
            return null;
        }

        // handleErrorCode sees every non-success code before the message is chosen. For example,
        // code 99003 picks move_fail_by_move_to_self, while an unlisted code such as 5 gets the
        // generic move_fail.
        handleErrorCode(code);

        int errorResId = R.string.move_fail;

        switch (code) {
            case 99001:
                errorResId = R.string.move_fail_by_equal_name;
                break;

            case 99003:
                errorResId = R.string.move_fail_by_move_to_self;
                break;

            default:
                errorResId = R.string.move_fail;
                break;
        }

        return service.getString(errorResId);
    }
}
