/*
 * Lists every entry under one directory. selectDirAll builds a "SelectDirAll" request from a
 * TaskInfo, sends it, and returns FileListParser's list, or null when no JSON arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

/**
 * WPSelectDirAllOpt 获取指定目录下的全部文件.
 */
public class SelectDirAllRequest extends BaseOpt {
    public static List<FileItem> selectDirAll(CoService service, OfflineFileMgr offlineFileMgr, TaskInfo taskInfo) {
        return (new SelectDirAllRequest(service, offlineFileMgr, taskInfo)).parseDirs();
    }

    private SelectDirAllRequest(CoService service, OfflineFileMgr offlineFileMgr, TaskInfo taskInfo) {
        super(service, offlineFileMgr, "SelectDirAll");
        prepareRequest();

        // The directory id comes from taskInfo.getPriority(), the PDL switch from isAutoStart()
        // and the PDL user id from getOrder(). For example, priority 17 with auto-start off sends
        // only pDirId=17.
        appendParam("pDirId", "" + taskInfo.getPriority());

        if (taskInfo.isAutoStart()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + taskInfo.getOrder());
        }
        trimTrailingAmp();
    }

    private List<FileItem> parseDirs() {
        JSONObject json = requestJson();
        // A missing reply is logged as an error and reported to the caller as null.
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_selectDirAll, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_selectDirAll, ok. json=" + json.toString());

        return FileListParser.parseFileList(json);
    }
}
