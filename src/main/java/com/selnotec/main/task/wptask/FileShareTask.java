/*
 * Obtains a share link for one entry, reusing a link already stored on the entry and asking the
 * server only when none is stored. doExecute sets success according to whether a non-empty link is
 * available at the end. attach then reports that flag through sendSetPinned and moves the entry in
 * the folder index.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;
import com.selnotec.main.offlinefile.netdisk.ShareFileRequest;

/*
 * 文件共享
 */
public class FileShareTask extends NetDiskTask {

    /**
     * Stays "-1" only until the constructor assigns the caller's key.
     */
    private String   keyId            = "-1";

    public FileShareTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyId) {
        super("fileShare_" + keyId, service, backgroundMgr,fileMgr);
        this.keyId = keyId;

        AppLogger.logInfo("netDiskInfo", "TASK_fileShare, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void doExecute() {
        TaskInfo linkEntry = this.backgroundMgr.getOrCreateEntry(keyId);
        String result = linkEntry.getUrl();
        // A stored link skips the server request entirely.
        if(TextUtils.isEmpty(result)) {
            BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(linkEntry);
            result = ShareFileRequest.shareFile(this.service, this.fileMgr, fileRef);
            // When the share request yields nothing, the entry is re-read and saved so the local
            // record matches the server, but success still ends up false.
            if(TextUtils.isEmpty(result)){
                FileItem entry = GetFileInfoOpt.execute(this.service, this.fileMgr, fileRef);
                if (convertWpFileSimple(entry, linkEntry.getCurrentCode()) != null) {
                    linkEntry.save();
                }
            }else {
                // Keeping the link on the entry lets a later run take the shortcut above.
                linkEntry.setUrl(result);
            }

        }
        this.success = !TextUtils.isEmpty(result);
    }

    @Override
    public void attach(Context context) {

        AppLogger.logInfo("netDiskInfo", "TASK_getFileShare, onNotify, keyID=" + this.keyId + ", result=" + this.success);
        this.backgroundMgr.sendSetPinned(keyId, success);
        // Moves the key from parent "-1" to "-2&-203&0", the key GetDirFileListTask treats as the
        // recent-documents list, whatever the outcome of the share.
        this.backgroundMgr.getFolderIndex().moveChild("-1", "-2&-203&0", keyId);

    }

}
