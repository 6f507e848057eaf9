/*
 * Deletes one file, identified by its FileInfo, with a "delFile" request that execute builds and
 * sends in a single call. It returns true whenever requestJson yields any JSON object, whatever
 * fields it holds.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

//删除文件
public class DeleteFileOpt extends BaseOpt
{
    public static boolean execute(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        return new DeleteFileOpt(co, mgr, fileInfo).handleResponse();
    }

    private DeleteFileOpt(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        super(co, mgr, "delFile");

        prepareRequest();
        addFileInfo(fileInfo);
        // sessId is always sent as "0", after the file-info params.
        appendParam("sessId", "0");
        trimTrailingAmp();
    }

    private boolean handleResponse()
    {
        JSONObject json = requestJson();
        // A null from requestJson is the only failure checked here. It is logged as an error and
        // reported as false.
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_delFile, fail. no json data.");
            return false;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_delFile, ok. json=" + json.toString());
        return true;
    }
}
