/*
 * Creates a directory on the net disk under a parent described by a TaskInfo. The static entry
 * point builds the request in the constructor and then sends it. It returns {code, first FileItem
 * of the reply}, where the code is 0 or 99001, or null on any failure. Error codes outside the
 * accepted ones go through handleErrorCode before null is returned.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.parser.FileListParser;
import com.selnotec.main.offlinefile.download.FileItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 创建目录
 */
public class CreateDirOpt extends BaseOpt {
    public static Object[] createDir(CoService coService, OfflineFileMgr wpApi, TaskInfo destDir, String dirName) {
        final CreateDirOpt wpOpt = new CreateDirOpt(coService, wpApi, destDir, dirName);
        return wpOpt.parseCreateDirResult();
    }

    private CreateDirOpt(CoService coService, OfflineFileMgr wpApi, TaskInfo destDir, String dirName) {
        super(coService, wpApi, "CreateDir");
        prepareRequest();
        // The parent directory id is taken from destDir.getPriority(); isAutoStart() adds the PDL
        // flag with getOrder() as PDL_UID.
        appendParam("pDirId", ""+destDir.getPriority());
        appendParam("dirName", dirName);
        if (destDir.isAutoStart()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", ""+destDir.getOrder());
        }
        trimTrailingAmp();
    }

    /**
     * The raw read is used because the strict requestJson would reject code 99001. When codes are
     * accepted, a reply that lists no file still gives null. Callers tell the two accepted
     * outcomes apart by element 0 of the returned array.
     */
    private Object[] parseCreateDirResult() {
        final JSONObject json = requestRawJson();
        if (json == null) {
            AppLogger.logInfo("netDiskInfo", "wpOpt_createDir, fail. no json data.");
            return null;
        }

        final int retCode = json.optInt("code", Integer.MIN_VALUE);
        final boolean success = json.optBoolean("success", false);
        boolean isOK = (retCode == 0 || retCode == 99001) && success;
        if (!isOK) {
            handleErrorCode(retCode);
            return null;
        }

        final List<FileItem> fileList = FileListParser.parseFileList(json);
        if (fileList == null || fileList.size() == 0) {
            AppLogger.logInfo("netDiskInfo", "wpOpt_createDir, fail. no data return. json=" + json);
            return null;
        }
        AppLogger.logInfo("netDiskInfo", "wpOpt_createDir, ok. json=" + json);
        return new Object[]{retCode, fileList.get(0)};
    }

}
