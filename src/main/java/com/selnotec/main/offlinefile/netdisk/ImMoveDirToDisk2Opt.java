/*
 * Sends an "ImMoveDirToDisk2" request for a directory. It carries the source uid and dir id, the
 * destination uid, nsFileId and a name, with a 45*1000 timeout. execute builds and sends it in one
 * call and returns true whenever any JSON reply arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpUrlEncryptor;

import org.json.JSONObject;

public class ImMoveDirToDisk2Opt extends BaseOpt
{
    public static boolean execute(CoService co, OfflineFileMgr mgr, String srcUid, int srcDirID, String destUid, int nsFileId, String parentName)
    {
        return new ImMoveDirToDisk2Opt(co, mgr, srcUid, srcDirID, destUid, nsFileId, parentName).handleResponse();
    }

    private ImMoveDirToDisk2Opt(CoService co, OfflineFileMgr mgr, String srcUid, int srcDirID, String destUid, int nsFileId, String parentName)
    {
        super(co, mgr, "ImMoveDirToDisk2");

        setOpId(1);
        prepareRequest();
        appendParam("srcUid", srcUid);
        appendParam("srcDirID", "" + srcDirID);
        appendParam("destUid", destUid);
        appendParam("nsFileId", "" + nsFileId);
        appendParam("fileName", parentName);
        // Unlike ImMoveDirToDiskOpt, the middle encoded value here is the source dir id, not a
        // file createTime.
        appendParam("encodeArgs", WpUrlEncryptor.encryptUrlParams(srcUid, String.valueOf(srcDirID), String.valueOf(nsFileId)));
        trimTrailingAmp();
        // This is the same 45*1000 figure that ImUploadFileOpt passes to sendUpload.
        setTimeout(45*1000);
    }

    private boolean handleResponse()
    {
        JSONObject json = requestJson();
        // The JSON content is not examined, so any reply object counts as success.
        if (json == null) return false;

        return true;
    }
}
