/*
 * Lists a user's files. readUserFiles builds a "readUser" request from a file reference, an
 * optional search key and an optional PDL user, sends it, and returns FileListParser's list, or
 * null when no JSON comes back.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

/*
 * WPReadUserOpt 获取用户的文件.
 * 
 */
public class ReadUserFilesRequest extends BaseOpt {
    public static List<FileItem> readUserFiles(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileRef fileRef, boolean pdl, int pdlUid,
            String fileMatchKey) {
        return (new ReadUserFilesRequest(service, offlineFileMgr, fileRef, pdl, pdlUid, fileMatchKey)).parseUserFiles();
    }

    private ReadUserFilesRequest(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileRef fileRef, boolean pdl, int pdlUid, String searchKey) {
        super(service, offlineFileMgr, "readUser");
        prepareRequest();
        addFileRef(fileRef);
        // A null searchKey leaves the parameter out entirely; any non-null value, even an empty
        // one, is sent.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        // With pdl true, isPDL=1 and PDL_UID are added; for example, pdlUid 42 sends PDL_UID=42.
        // With pdl false, pdlUid is ignored.
        if (pdl) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + pdlUid);
        }
        trimTrailingAmp();
    }

    private List<FileItem> parseUserFiles() {
        JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_readUser, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_readUser, ok. json=" + json.toString());

        return FileListParser.parseFileList(json);
    }
}
