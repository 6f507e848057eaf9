package com.selnotec.main.objmgr.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.task.AttachPreviewTask;
import com.selnotec.main.task.UploadWebAttachTask;
import com.selnotec.main.task.WebAttachDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The attachments of web pages, CRM forms and work tasks (process message 37): uploads of the
 * files a page chose (sub 0; progress 8 and each file's result 0 go back, sub 2 cancels), the
 * attachments known by file id (sub 5 asks for one, sub 3 or 1 downloads it, sub 9 gives its preview
 * address), kept in the database (WebAttachDao).
 */
public class WebAttachmentMgr extends BackgroundBase {

    private final HashList<String, WebAttachment> attachments = new HashList<>();
    /** How each attachment is reached on the servers, from the screen that showed it. */
    private final HashMap<String, WebDataHolder> holders = new HashMap<>();
    /** Upload start times by the file's MD5, so an upload of the same content goes on. */
    private final HashMap<String, Long> startTimes = new HashMap<>();
    private final HashMap<Long, String> fileIds = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public WebAttachmentMgr(CoService service) {
        super(service);
    }

    /** The attachment with the file id, a new one when it isn't known. */
    public synchronized WebAttachment getAttachment(String fileId) {
        WebAttachment attachment = attachments.get(fileId);
        if (attachment == null) {
            attachment = new WebAttachment(fileId);
            attachments.putLast(fileId, attachment);
        }
        return attachment;
    }

    public synchronized WebAttachment getFileInfo(String fileId) {
        return attachments.get(fileId);
    }

    /** An uploaded attachment was handed to its page: it is no longer kept here. */
    public synchronized void removeFileCache(WebAttachment attachment) {
        if (attachment != null) {
            attachments.remove(attachment.getFileID());
        }
    }

    /** Writes the attachment to the database (on the service's main thread, as every table write). */
    public void saveAttachment(final WebAttachment attachment) {
        main.post(new Runnable() {
            @Override
            public void run() {
                m_service.getDataManager().beginTransaction(true);
                m_service.getDataManager().getWebAttachDao().saveAttachment(attachment);
                m_service.getDataManager().endTransaction();
            }
        });
    }

    public synchronized long getStartTime(String md5) {
        Long time = startTimes.get(md5);
        return time == null ? 0 : time;
    }

    public synchronized void saveStartTime(String md5, long startTime) {
        startTimes.put(md5, startTime);
    }

    public synchronized void bindFileId(long startTime, String fileId) {
        fileIds.put(startTime, fileId);
    }

    public synchronized String getFileId(long startTime) {
        return fileIds.get(startTime);
    }

    // ------------------------------------------------------------------ to the screens

    public void sendAttachmentInfo(WebAttachment attachment) {
        WebFileMessage pm = WebFileMessage.ofSubCmd(5);
        pm.setId(attachment.getFileID());
        pm.setItem(attachment);
        m_service.sendPm(pm);
    }

    public void updateProgress(int taskKey, int percent) {
        WebFileMessage pm = WebFileMessage.ofSubCmd(8);
        pm.setCurIndex(taskKey);
        pm.setProgress(percent);
        m_service.sendPm(pm);
    }

    /** One file of an upload is done: its result (0 success) and, on success, what the page attaches. */
    public void notifyTaskFinish(String path, int result, WebDataHolder attached, int taskKey) {
        WebFileMessage pm = WebFileMessage.ofSubCmd(0);
        pm.setSize(1);
        pm.setPath(0, path);
        pm.setRet(result);
        pm.setCurIndex(taskKey);
        if (attached != null) {
            pm.setWebData(attached);
        }
        m_service.sendPm(pm);
    }

    /** Drops the uploads that have ended from the ones a cancel stops. */
    public synchronized void flushTasks() {
        for (int i = uploads.size() - 1; i >= 0; i--) {
            if (!m_service.getHttpUploadTaskMgr().contains(uploads.get(i))) {
                uploads.remove(i);
            }
        }
    }

    public void notifyDownloadResult(int result, String fileId) {
        AppLogger.logInfo("WebAttachmentMgr, download of " + fileId + " ended: " + result);
        if (result != 0) {
            m_service.sendTextToUi(m_service.getString(R.string.download_fail));
        }
    }

    /** The preview address of an attachment (null when it has none). */
    public void notifyFilePaths(String fileId, String previewUrl) {
        WebFileMessage pm = WebFileMessage.ofSubCmd(9);
        pm.setId(fileId);
        pm.setPreviewUrl(previewUrl);
        m_service.sendPm(pm);
    }

    // ------------------------------------------------------------------ from the screens

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(37, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                WebFileMessage pm = WebFileMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        upload(pm.getPaths(), pm.getWebData());
                        break;
                    case 1:
                        // the file screen's download of the attachment it shows (with its holder)
                        WebDataHolder held = pm.getWebData();
                        if (held != null) {
                            holders.put(held.m_fileID, held);
                            download(held.m_fileID);
                        }
                        break;
                    case 2:
                        cancelUploads();
                        break;
                    case 3:
                        download(pm.getId());
                        break;
                    case 5:
                        show(pm.getId(), pm.getWebData());
                        break;
                    default:
                        AppLogger.logInfo("WebAttachmentMgr, sub " + pm.getSubCMD() + " not handled");
                        break;
                }
            }
        });
    }

    private void upload(List<String> paths, WebDataHolder holder) {
        if (holder == null || paths.isEmpty()) {
            return;
        }
        WebFileMessage hint = WebFileMessage.ofPathsBatch(paths);
        m_service.sendPm(hint);
        for (int i = 0; i < paths.size(); i++) {
            UploadWebAttachTask task = new UploadWebAttachTask(m_service, i, holder, paths.get(i));
            synchronized (this) {
                uploads.add(task.getKey());
            }
            m_service.getHttpUploadTaskMgr().submit(task);
        }
    }

    private synchronized void cancelUploads() {
        for (String key : uploads) {
            m_service.getHttpUploadTaskMgr().cancel(key);
        }
        uploads.clear();
    }

    private void show(String fileId, WebDataHolder holder) {
        if (fileId == null) {
            return;
        }
        WebAttachment attachment = getAttachment(fileId);
        if (holder != null) {
            holders.put(fileId, holder);
            if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
                attachment.setFileName(holder.m_fileName);
                attachment.setFileSize(holder.m_fileSize);
                attachment.setCreateTime(holder.m_createTime);
                attachment.setSendID(holder.m_sendID);
                attachment.setHdirID(holder.m_hDirID);
            }
            m_service.getTaskManager().submit(new AttachPreviewTask(m_service, holder));
        }
        sendAttachmentInfo(attachment);
    }

    private void download(String fileId) {
        WebDataHolder holder = holders.get(fileId);
        if (fileId == null || holder == null || m_service.getHttpDownloadTaskMgr().contains(fileId)) {
            return;
        }
        m_service.getHttpDownloadTaskMgr().submit(new WebAttachDownloadTask(m_service, getAttachment(fileId), holder));
    }

    @Override
    public synchronized void clean() {
        attachments.clear();
        holders.clear();
        startTimes.clear();
        fileIds.clear();
        uploads.clear();
    }
}
