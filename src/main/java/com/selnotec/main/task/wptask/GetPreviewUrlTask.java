/*
 * Obtains a preview URL for one entry, choosing the request by file name. doExecute sets success
 * when the URL is non-empty. attach passes the key, flag and URL to sendSetLinkAlt and logs the
 * result.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileTypeUtils;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.PreviewTask;
import com.selnotec.main.offlinefile.netdisk.ReadViewRequest;

/*
 * 获取文件的预览地址
 */
public class GetPreviewUrlTask extends NetDiskTask {

    private String   keyId            = "-1";
    private String   url 	          = null;

    public GetPreviewUrlTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyId) {
        super("getPreviewUrl_" + keyId, service, backgroundMgr,fileMgr);

        this.keyId = keyId;

        AppLogger.logInfo("netDiskInfo", "TASK_getFileUrl, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void doExecute() {
        // A "-1" key skips both requests, so url stays null and success is not set here.
        if("-1".equals(this.keyId))
            return;

        TaskInfo fileEntry = this.backgroundMgr.getOrCreateEntry(this.keyId);

        BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(fileEntry);
        // Names that FileTypeUtils reports as previewable get a locally built URL from
        // PreviewTask; all other names use ReadViewRequest.
        if (FileTypeUtils.isPreviewable(fileEntry.getFileName())) {
            this.url = PreviewTask.buildUrl(this.service,this.fileMgr, fileRef);
        } else {
            this.url = ReadViewRequest.fetchPreviewUrl(this.service, this.fileMgr, fileRef);
        }

        this.success = !TextUtils.isEmpty(url);


    }

    @Override
    public void attach(Context context) {
        this.backgroundMgr.sendSetLinkAlt(this.keyId, this.success, this.url);

        // Logged at fatal level whatever the outcome.
        AppLogger.logFatal("netDiskInfo", "TASK_getPreviewUrl, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", url=" + this.url);
    }


}
