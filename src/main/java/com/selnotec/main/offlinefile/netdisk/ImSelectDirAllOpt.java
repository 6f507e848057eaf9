/*
 * Lists a directory on the IM side with an "ImSelectDirAll" request. The request carries the dir
 * id as pDirId, the sender id, and dwIndex as nsFileId, plus encodeArgs derived from those three
 * values. The JSON reply is parsed into FileItems, and null means no JSON was received.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpUrlEncryptor;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

//查看文件列表
public class ImSelectDirAllOpt extends BaseOpt
{
    public static List<FileItem> execute(CoService co, OfflineFileMgr mgr, int hDirId, String sendId, int dwIndex)
    {
        return new ImSelectDirAllOpt(co, mgr, hDirId, sendId, dwIndex).handleResponse();
    }

    private ImSelectDirAllOpt(CoService co, OfflineFileMgr mgr, int hDirId, String sendId, int dwIndex)
    {
        super(co, mgr, "ImSelectDirAll");

        // The op id here is fixed at 1 and dwIndex is sent only as nsFileId, whereas
        // ImDownLoadFileOpt uses dwIndex as its op id.
        setOpId(1);
        prepareRequest();
        appendParam("pDirId", "" + hDirId);
        appendParam("sendId", sendId);
        appendParam("nsFileId", String.valueOf(dwIndex));
        // The encoding order is sendId, hDirId, dwIndex.
        appendParam("encodeArgs", WpUrlEncryptor.encryptUrlParams(sendId, String.valueOf(hDirId), String.valueOf(dwIndex)));
        trimTrailingAmp();
    }

    private List<FileItem> handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_imSelectDirAll, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_imSelectDirAll, ok. json=" + json.toString());
        return FileListParser.parseFileList(json);
    }
}
