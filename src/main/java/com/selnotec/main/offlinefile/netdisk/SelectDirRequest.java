/*
 * Lists the contents of one directory. selectDir builds a "selDir" request with the parent
 * directory id, a file reference, an optional search key and an optional PDL user, sends it, and
 * returns FileListParser's result, or null when no JSON arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

/**
 * WPSelectDirOpt 获取指定目录下的文件.
 */
public class SelectDirRequest extends BaseOpt {
    public static List<FileItem> selectDir(CoService service,
            OfflineFileMgr offlineFileMgr,
            int pDirId, BaseOpt.FileRef fileRef, String fileMatchKey, boolean pdl, int pdlUid) {
        return (new SelectDirRequest(service, offlineFileMgr, pDirId, fileRef, fileMatchKey, pdl, pdlUid)).parseDirs();
    }

    private SelectDirRequest(CoService service, OfflineFileMgr offlineFileMgr, int pDirId, BaseOpt.FileRef fileRef, String searchKey, boolean pdl, int pdlUid) {
        super(service, offlineFileMgr, "selDir");
        prepareRequest();

        // Parameters go in a fixed order: pDirId first, then the file reference, then searchKey
        // only when it is non-null, then the isPDL and PDL_UID pair only when pdl is true.
        // trimTrailingAmp runs after all of them.
        appendParam("pDirId", "" + pDirId);
        addFileRef(fileRef);
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        if (pdl) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + pdlUid);
        }
        trimTrailingAmp();
    }

    private List<FileItem> parseDirs() {
        JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_selDir, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_selDir, ok. json=" + json.toString());

        return FileListParser.parseFileList(json);
    }
}
