/*
 * Renames one cloud-disk entry. doExecute sends the rename request with the new name and keeps the
 * returned string. attach treats an empty or null string as success: the local entry takes the new
 * name and its row is queued for refresh. Any other string is shown in a member-list message of
 * type 31.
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
import com.selnotec.main.offlinefile.netdisk.RenameFileRequest;
import com.selnotec.main.processPM.MemberListPM;

/**
 * 重命名云盘中指定的文件
 */
public class RenameFileTask extends NetDiskTask {
    private TaskInfo fileObject;
    private String newName;
    private String newNameResult;

    /**
     * 重命名文件网络请求
     * @param listBg 云盘后台管理对象
     * @param fileMgr 访问云盘的网络接口
     * @param fileObject 要重命名的文件
     * @param newName 新名称
     */
    public RenameFileTask(NetdiskListBackground listBg, OfflineFileMgr fileMgr, TaskInfo fileObject, String newName) {
        super("rename_" + fileObject.getTaskId(), CoService.getInstance(), listBg, fileMgr);
        this.fileObject = fileObject;
        this.newName = newName;
    }


    @Override
    public void doExecute() {
        //重命名文件
        BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(this.fileObject);
        // attach treats an empty or null result as success and any other text as the message to
        // display.
        newNameResult = RenameFileRequest.renameFile(fileMgr, this.newName, fileInfo);
        AppLogger.logInfo("netDiskInfo", "WPRenameFileTask,onTaskHandle, " + newNameResult);
    }


    @Override
    public void attach(Context ctx) {
        //根据网络请求结果刷新
        if (TextUtils.isEmpty(newNameResult)) { //请求成功：更新对象；请求失败：返回信息
            // The local object takes the name the caller passed in, not a name returned by the
            // request.
            fileObject.setFileName(newName);
            backgroundMgr.queueRefresh(fileObject.getTaskId());
        } else {
            MemberListPM pm = MemberListPM.create(31);
            pm.setHeaderText(newNameResult);
            service.sendPm(pm);
        }
    }
}
