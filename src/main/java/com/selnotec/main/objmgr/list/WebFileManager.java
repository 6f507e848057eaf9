/*
 * Routes file and attachment replies to the one item a detail screen is showing. In mode 1, the
 * command-21 handler reacts only to messages whose key id matches fileId. It loads file details
 * into a WebFileListManager item and reports save, download and error results. In mode 2, the
 * command-37 handler reacts only to messages whose id matches attachId, storing the new attachment
 * or passing on a preview url. The screen must set the file manager before the file id, and its
 * listeners before replies arrive. A fileId of -1 or an empty attachId means nothing is selected,
 * and matching messages are then ignored.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.processPM.WebFileMessage;

public class WebFileManager extends ListenerHolder {

    /**
     * Stays -1 until setMode is called; only 1 and 2 are acted on by the handlers.
     */
    private int mode = -1;
    /**
     * Id of the file shown in mode 1; -1 means none, and a renumbering reply can replace it.
     */
    private int fileId = -1;
    private WebFileListManager fileManager = null;
    private WebFileListManager.FileItem fileItem = null;
    /**
     * Attachment id for mode 2, set through onMemberDelete; stays empty until then.
     */
    private String attachId = "";
    private WebDataHolder dataHolder = null;
    private WebAttachment attachment = null;

    private StatusListener statusListener = null;
    private RefreshListener refreshListener = null;
    private UrlListener urlListener = null;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFileManager(WebFileListManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Needs setFileManager first, as the item is looked up in it right away; a later detail reply
     * for this id replaces it with the item the manager builds.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
        this.fileItem = fileManager.getItem(fileId);
    }

    public int getFileId() {
        return fileId;
    }

    public WebFileListManager.FileItem getFileItem() {
        return fileItem;
    }

    /**
     * Only stores the attachment id that the mode-2 handler matches replies against.
     */
    public void onMemberDelete(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setDataHolder(WebDataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    public WebDataHolder getDataHolder() {
        return dataHolder;
    }

    private void setAttachment(WebAttachment attachment) {
        this.attachment = attachment;
    }

    public WebAttachment getAttachment() {
        return attachment;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void registerHandlers(final BaseActivity baseActivity) {

        baseActivity.registerHandler(21, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Every sub-command, including the preview-url one that only uses urlListener, is
                // dropped while no status listener is set.
                if (baseActivity == null || statusListener == null) {
                    return;
                }
                // 1: file detail mode
                if (mode == 1) {
                    FetchFileUrlRequest pm = FetchFileUrlRequest.fromBundle(msg.getData());
                    switch (pm.getSubCMD()) {
                        case 0:
                            if (fileId == -1 || pm.getKeyId() != fileId) {//回调id不一致
                                return;
                            }
                            // Details for the matching file are written into the item held by the
                            // file manager, created if needed, and this manager keeps a reference
                            // to that same item.
                            fileItem = fileManager.getOrCreateItem(pm.getKeyId());
                            fileItem.applyMessage(pm);
                            statusListener.onLoaded();
                            break;

                        case 1:
                            if (fileId == -1 || fileId != pm.getKeyId()) {//回调id不一致
                                return;
                            }
                            // Only the return codes handled below show a message; other codes are
                            // ignored without notice.
                            switch (pm.getRetCode()) {
                                case 105:
                                    baseActivity.showMessage(
                                            baseActivity.getStringRes(R.string.file_was_drawback));
                                    break;

                                case 0:
                                    // Code 0 shows success or failure according to the save flag,
                                    // not the code.
                                    if (pm.isSaveSuccess()) {
                                        baseActivity.showMessage(baseActivity.getStringRes(
                                                R.string.success_to_save_in_webdisk));
                                    } else {
                                        baseActivity.showMessage(baseActivity.getStringRes(
                                                R.string.fail_to_save_in_webdisk));
                                    }
                                    break;
                            }
                            break;

                        case 5:
                            if (fileId == -1 || fileId != pm.getKeyId()) {
                                return;
                            }
                            switch (pm.getRetCode()) {
                                case 105:
                                    baseActivity.showMessage(
                                            baseActivity.getStringRes(R.string.file_was_drawback));
                                    break;
                                case 102:
                                    if (pm.isResumable()) {//断点续传
                                        baseActivity.showMessage(baseActivity.getStringRes(
                                                R.string.not_enough_space_for_continue_download));
                                    } else {//重新下载
                                        baseActivity.showMessage(
                                                baseActivity.getStringRes(
                                                        R.string.not_enough_space_for_download));
                                    }
                                    break;

                                case 103:
                                    baseActivity.showMessage(
                                            baseActivity.getStringRes(R.string.upload_file_is_lost));
                                    break;
                            }
                            break;

                        // the file got a new id
                        case 6:
                            if (fileId == -1 || fileId != pm.getOldFileId()) {
                                return;
                            }
                            AppLogger.logVerbose("dev FileFG(onBackGroundMsg) : change old id ="
                                    + fileId + "  new id=" + pm.getKeyId());
                            // The old id was matched through getOldFileId; fileId now moves to the
                            // new id and details are requested again. fileItem keeps the old item
                            // until the sub-command 0 reply for the new id arrives.
                            fileId = pm.getKeyId();
                            fileManager.requestInfo(baseActivity, fileId, false);

                            break;

                        case 11:
                            if (fileId == -1 || fileId != pm.getKeyId()) {
                                return;
                            }
                            // Only the error callback runs; fileItem is left as it was.
                            statusListener.onError();
                            break;

                        case 18:
                            if (fileId == -1 || fileId != pm.getKeyId()) {
                                return;
                            }

                            String szUrl = pm.getPreviewUrl();
                            Log.i("cb", "FileFG: 查询预览url----->" + szUrl);

                            // The url is passed on only when a url listener is set; otherwise it
                            // is dropped.
                            if (urlListener != null) {
                                urlListener.onUrlReady(szUrl);
                            }
                            break;
                    }
                }
            }
        });

        baseActivity.registerHandler(37, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // As in mode 1, every sub-command, including the preview-url one, needs a refresh
                // listener to be set.
                if (baseActivity == null || refreshListener == null) {
                    return;
                }
                // 2: attachment mode
                if (mode == 2) {
                    WebFileMessage pm = WebFileMessage.fromBundle(msg.getData());
                    int subCMD = pm.getSubCMD();
                    switch (subCMD) {
                        case 5:
                            AppLogger.logTrace("测试", "FileFG, onBackGroundMsg, Attach refresh"
                                    + " pmFileID=" + pm.getId() + ",  mAttachID=" + attachId);

                            if (TextUtils.isEmpty(attachId) || !attachId.equals(pm.getId())) {
                                return;
                            }

                            // The attachment from the reply replaces the stored one before the
                            // listener is told, so getAttachment returns the new data inside
                            // onRefresh.
                            setAttachment(pm.getItem());
                            refreshListener.onRefresh();
                            break;

                        case 9:
                            Log.i("cb", " FileFG->附件url----->" + pm.getPreviewUrl());
                            if (TextUtils.isEmpty(attachId) || !attachId.equals(pm.getId())) {
                                return;
                            }
                            if (urlListener != null) {
                                urlListener.onUrlReady(pm.getPreviewUrl());
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // Clears the status and refresh listeners and the held data but keeps mode, fileId,
        // attachId and urlListener, so replies after release stop at the null status or refresh
        // listener check.
        super.release();
        statusListener = null;
        refreshListener = null;
        fileManager =null;
        fileItem = null;
        attachment = null;
        dataHolder = null;
    }

    /**
     * Callbacks for the mode-1 handler: onLoaded after details are applied to the file item, and
     * onError for sub-command 11.
     */
    public interface StatusListener {
        void onLoaded();
        void onError();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface UrlListener {
        void onUrlReady(String url);
    }

}
