/*
 * Fetches the download list with a "getpdllist" request that has no extra params. execute builds
 * and sends it at once, and the JSON reply is parsed into FileItems by FileListParser. Null comes
 * back only when no JSON was received, or when the parser itself returns null.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

//获取下载列表
public class GetPdlListOpt extends BaseOpt
{
    private GetPdlListOpt(CoService co, OfflineFileMgr mgr)
    {
        super(co, mgr, "getpdllist");

        prepareRequest();
        trimTrailingAmp();
    }

    public static List<FileItem> execute(CoService co, OfflineFileMgr mgr)
    {
        return new GetPdlListOpt(co, mgr).handleResponse();
    }

    private List<FileItem> handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "WPGetPDLListOpt, fail. no json data.");
            return null;
        }

        // The full reply JSON is written at verbose level, while the other ops here log at info
        // level.
        AppLogger.logVerbose("lmn WPGetPDLListOpt(sendOptRespond) : jsonObj=" + json);

        return FileListParser.parseFileList(json);
    }
}
