/*
 * Fetches file groups filtered by type. selectTypeGroups builds a "selectTypeGrp" request with the
 * type flag, a file reference and an optional search key, sends it, and returns GroupItemParser's
 * list of FileTypeGroup objects, or null when no JSON arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileTypeGroup;
import com.selnotec.main.offlinefile.parser.GroupItemParser;

import java.util.List;

import org.json.JSONObject;

/**
 * WPSelectTypeGrpOpt 根据类型和分组筛选文件.
 */
public class SelectTypeGroupRequest extends BaseOpt {
    public static List<FileTypeGroup> selectTypeGroups(CoService service, OfflineFileMgr offlineFileMgr, int selTypeFlag, BaseOpt.FileRef fileRef, String fileMatchKey) {
        return (new SelectTypeGroupRequest(service, offlineFileMgr, selTypeFlag, fileRef, fileMatchKey)).parseTypeGroups();
    }

    private SelectTypeGroupRequest(CoService service, OfflineFileMgr offlineFileMgr,
                                   int selTypeFlag,
            BaseOpt.FileRef fileRef, String searchKey) {
        super(service, offlineFileMgr, "selectTypeGrp");
        prepareRequest();

        // selTypeFlag is sent as its decimal string without any check here; for example, 3 becomes
        // selTypeFlag=3.
        appendParam("selTypeFlag", "" + selTypeFlag);
        addFileRef(fileRef);
        // A null fileMatchKey from the caller drops the searchKey parameter; an empty one is still
        // sent.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        trimTrailingAmp();
    }

    private List<FileTypeGroup> parseTypeGroups() {
        JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_selectTypeGrp, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_selectTypeGrp, ok. json=" + json.toString());
        return GroupItemParser.parseGroupList(json);
    }
}
