/*
 * Sends an "ImMoveFileToDisk" request for one file. It pairs the source uid and fixed dir id 10000
 * with the destination uid, fixed dir id 10001 and a fixed parent name. The fid is sent as
 * nsFileId, and encodeArgs is built from srcUid, the file's createTime and the fid. execute builds
 * and sends it in one call.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpUrlEncryptor;

import org.json.JSONObject;

//从IM转存文件到离线文件
public class ImMoveFileToDiskOpt extends BaseOpt
{
    /**
     * @param destUid 目标用户
     * @param srcUid 源用户
     * @param fid 源文件fid
     */
    public static boolean execute(CoService co, OfflineFileMgr mgr, String srcUid, String destUid, int fid, FileInfo fileInfo)
    {
        return new ImMoveFileToDiskOpt(co, mgr, srcUid, destUid, fid, fileInfo).handleResponse();
    }

    private ImMoveFileToDiskOpt(CoService co, OfflineFileMgr mgr, String srcUid, String destUid, int fid, FileInfo fileInfo)
    {
        super(co, mgr, "ImMoveFileToDisk");

        setOpId(1);

        prepareRequest();
        appendParam("destUid", destUid);
        appendParam("destDirID", "10001");
        appendParam("destParentName", "火星文件");
        appendParam("srcUid", srcUid);
        appendParam("srcDirID", "10000");
        // The fid is sent under the key nsFileId, the same key ImMoveDirToDiskOpt uses.
        appendParam("nsFileId", String.valueOf(fid));
        // The fid is encoded after srcUid and createTime, the same order used in the plain params
        // above.
        appendParam("encodeArgs", WpUrlEncryptor.encryptUrlParams(srcUid, String.valueOf(fileInfo.createTime), String.valueOf(fid)));
        addFileInfo(fileInfo);
        trimTrailingAmp();
        setTimeout(45*1000);
    }

    private boolean handleResponse()
    {
        JSONObject json = requestJson();
        // Only a missing JSON reply makes this return false. The fields inside the reply are not
        // read.
        if (json == null) return false;

        return true;
    }
}
