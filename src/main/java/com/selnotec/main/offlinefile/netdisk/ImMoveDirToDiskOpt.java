/*
 * Sends an "ImMoveDirToDisk" request for a directory described by FileInfo. It uses the fixed
 * source dir id 10000, the fixed destination dir id 10001 and a fixed parent name. The encoded
 * args come from srcUid, the FileInfo createTime and nsFileId. Success means only that some JSON
 * reply was received.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpUrlEncryptor;

import org.json.JSONObject;

public class ImMoveDirToDiskOpt extends BaseOpt
{
    public static boolean execute(CoService co, OfflineFileMgr mgr, String srcUid, String destUid, int nsFileId, FileInfo fileInfo)
    {
        return new ImMoveDirToDiskOpt(co, mgr, srcUid, destUid, nsFileId, fileInfo).handleResponse();
    }

    private ImMoveDirToDiskOpt(CoService co, OfflineFileMgr mgr, String srcUid, String destUid, int nsFileId, FileInfo fileInfo)
    {
        super(co, mgr, "ImMoveDirToDisk");

        setOpId(1);
        prepareRequest();
        appendParam("destUid", destUid);
        // The destination dir id, parent name and source dir id are the same constants
        // ImMoveFileToDiskOpt sends. Apart from the op name, the two requests are built
        // identically.
        appendParam("destDirID", "10001");
        appendParam("destParentName", "火星文件");
        appendParam("srcUid", srcUid);
        appendParam("srcDirID", "10000");
        appendParam("nsFileId", String.valueOf(nsFileId));
        appendParam("encodeArgs", WpUrlEncryptor.encryptUrlParams(srcUid, String.valueOf(fileInfo.createTime), String.valueOf(nsFileId)));
        addFileInfo(fileInfo);
        trimTrailingAmp();
        // The timeout is set after the query is complete, with the same 45*1000 value as the other
        // IM transfer ops.
        setTimeout(45*1000);
    }

    private boolean handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null) return false;

        return true;
    }
}
