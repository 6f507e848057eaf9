/*
 * Fetches metadata for a single file. The constructor builds a "getFileInfo" request from the
 * FileInfo, and handleResponse sends it, logs the raw JSON and parses it with FileListParser. It
 * returns the first parsed item, or null when there is no JSON, no list, or an empty list.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

//获取文件信息
public class GetFileInfoOpt extends BaseOpt
{
    public static FileItem execute(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        return new GetFileInfoOpt(co, mgr, fileInfo).handleResponse();
    }

    private GetFileInfoOpt(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        super(co, mgr, "getFileInfo");

        prepareRequest();
        addFileInfo(fileInfo);
        trimTrailingAmp();
    }

    private FileItem handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_getFileInfo, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_getFileInfo, ok. json=" + json.toString());

        // The reply goes through the same list parser the listing ops use. Only the first entry is
        // kept and any others are ignored.
        List<FileItem> list = FileListParser.parseFileList(json);
        if ((list != null) && (list.size() > 0)) return list.get(0);
        return null;
    }
}
