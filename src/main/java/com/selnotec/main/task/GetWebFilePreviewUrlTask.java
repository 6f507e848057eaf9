package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileTypeUtils;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt.FileInfo;
import com.selnotec.main.offlinefile.netdisk.PreviewTask;
import com.selnotec.main.offlinefile.netdisk.ReadViewRequest;
import com.selnotec.main.task.taskMgr.BaseTask;

/**
 * Finds a preview URL for the web-file message keyID and passes it to WebFileListBg in attach.
 */
public class GetWebFilePreviewUrlTask extends BaseTask
{
    private int keyID = -1;
    private String url = null;
    private CoService coService = null;
    private OfflineFileMgr fileService = null;
    private WebFileListBg fileManager = null;
    
    public GetWebFilePreviewUrlTask(CoService coService, int keyID2)
    {
        super("getWebFilePreviewUrl_" + keyID2);
        this.coService = coService;
        this.keyID = keyID2;
        this.fileService = coService.getOfflineFileManager();
        this.fileManager = coService.getObjectManager().getCloudBG();
        AppLogger.logInfo("filePreview", "TASK_getFilePreviewUrl, onCreate, keyID=" + this
                .keyID);
    }
    
    @Override
    public void execute()
    {
        // With keyID -1 nothing is fetched, and url stays null.
        if(this.keyID == -1)
        {
            return;
        }
        int connectionType = coService.getHandlerRegistry().getCurrentState();
		// Only connection types 2 and 3 fetch a URL. For any other type attach still runs and
		// passes a null url.
		if (connectionType == 3 || connectionType == 2)
        {
			ChatMessage2 item = fileManager.getMsgById(keyID);
            FileInfo file = new FileInfo(item.getText(), item.getPath(),
                    item.getFlags(), item.getTimestamp(), 10000);
            file.prevOff = true;
			file.fileFlag = item.getDirection();
            // Media paths get a URL built by PreviewTask. Other files get one from
            // ReadViewRequest.
            if (FileTypeUtils.isMediaPath(item.getPath()))
			{
				url = PreviewTask.buildUrl(coService, fileService, file);
			}
			else
			{
				url = ReadViewRequest.fetchPreviewUrl(coService, fileService, file);
			}
        }
    }
    
    @Override
    public void attach(Context context)
    {
        fileManager.sendSubRequest(this.keyID, this.url);
        AppLogger.logFatal("filePreview", "TASK_getPreviewUrl, onNotify, mKeyID=" + this
                .keyID + ", url=" + this.url);
    }
}
