/*
 * Fetches the download URL of one entry. doExecute refreshes the logged-in user's object, requests
 * the URL and sets success when the URL is non-empty. attach passes the key, flag and URL to
 * sendSetParentLink, with the URL left null when the request was skipped.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.DownLoadOpt;

/*
 * 获取文件/文件夹的下载地址
 */
public class GetFileUrlTask extends NetDiskTask {

    private String   keyId            = "-1";
    private String   url 	          = null;

    public GetFileUrlTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyId) {
        super("getFileUrl_" + keyId, service, backgroundMgr,fileMgr);
        this.keyId = keyId;

        AppLogger.logInfo("netDiskInfo", "TASK_getFileUrl, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void doExecute() {
        // A "-1" key skips the request, so url stays null and success is not set here.
        if("-1".equals(this.keyId))
            return;

        TaskInfo fileEntry = this.backgroundMgr.getOrCreateEntry(this.keyId);
        // The logged-in user, looked up by the session's msgKey, is refreshed before the download
        // request is built.
        this.service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).refresh();

        BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(fileEntry);
        this.url = DownLoadOpt.execute(this.service, this.fileMgr, fileRef);

        this.success = !TextUtils.isEmpty(this.url);

    }

    @Override
    public void attach(Context context) {
        this.backgroundMgr.sendSetParentLink(this.keyId, this.success, this.url);

        AppLogger.logInfo("netDiskInfo", "TASK_getFileUrl, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", url=" + this.url);
    }


}
