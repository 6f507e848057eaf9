/*
 * Looks up files for a batch of fids. The constructor joins the fids into one comma-separated
 * "vecfids" parameter and adds flag "0". handleResponse sends the "getInfoByFid" request and
 * returns the whole parsed list, or null if no JSON came back.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

//按fid获取文件信息
public class GetInfoByFidOpt extends BaseOpt
{
    public static List<FileItem> execute(CoService co, OfflineFileMgr mgr, List<Long> fidList)
    {
        return new GetInfoByFidOpt(co, mgr, fidList).handleResponse();
    }

    private GetInfoByFidOpt(CoService co, OfflineFileMgr mgr, List<Long> fidList)
    {
        super(co, mgr, "getInfoByFid");

        prepareRequest();
        appendParam("vecfids", joinFids(fidList));
        appendParam("flag", "0");
        trimTrailingAmp();
    }

    private List<FileItem> handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_getInfoByFid, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_getInfoByFid, ok. json=" + json.toString());
        // Whatever FileListParser yields is returned as is, with no check against how many fids
        // were requested.
        return FileListParser.parseFileList(json);
    }

    /**
     * Example: [12, 34, 56] becomes "12,34,56", and a single fid gives no comma. A null or empty
     * list gives "", which is still passed to appendParam as vecfids.
     */
    private String joinFids(List<Long> fidList)
    {
        if ((fidList == null) || (fidList.size() == 0)) return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fidList.size(); i++)
        {
            // The first value is written bare, so commas appear only between values, never at
            // either end.
            if(i == 0) sb.append(fidList.get(i));
            else
            {
                sb.append(",");
                sb.append(fidList.get(i));
            }
        }
        return sb.toString();
    }
}
