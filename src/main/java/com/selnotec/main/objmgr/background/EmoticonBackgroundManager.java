/*
 * Handles custom-emoticon messages arriving under handler id 49 and keeps the local
 * CustomEmoticonTable in step with EmoticonProtocol. handleEmoticonMessage dispatches by
 * sub-command. Sub-command 0 compresses images and queues them for upload, 1 reports every stored
 * emoticon and the table's last time, 2 reports the newest add time carried in the message, and 3
 * and 4 pass lists of file names to the protocol. The public save and update methods write results
 * into the table first and only then send a matching FileUploadProcess through the service.
 */
package com.selnotec.main.objmgr.background;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter.NotifyListener;
import com.selnotec.main.database.CustomEmoticonTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.protocol.EmoticonProtocol;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.UploadEmoticonImageTask;
import com.selnotec.main.viewData.RecordInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * EmoticonBackgroundManager
 * 自定义表情后台处理manager
 */
public class EmoticonBackgroundManager extends BackgroundBase {
    public EmoticonBackgroundManager(CoService service) {
        super(service);
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(49, new NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                FileUploadProcess pm = FileUploadProcess.fromBundle(msg.getData());
                handleEmoticonMessage(pm);
            }
        });
    }

    /**
     * Unknown sub-commands are ignored. Only sub-command 0 can end early, through the return
     * inside its single-file check.
     */
    private void handleEmoticonMessage(FileUploadProcess pm) {
        switch (pm.getSubCMD()) {
            case 0:
                // Only a single-file message gets the duplicate and offline checks below; messages
                // with several files go straight to addEmoticons.
                int fileCount = pm.getUploadCount();
                String hashKey = pm.getHashKey();
                if (fileCount == 1) {
                    String path = pm.getImagePath(0);
                    if (!TextUtils.isEmpty(path)) {
                        // lastIndexOf returns -1 when there is no separator, so the substring then
                        // starts at 0 and keeps the whole path; "/a/b/smile.png" gives
                        // "smile.png".
                        String fileName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
                        // The table is queried with the URL-decoded name, while the undecoded name
                        // is kept for later use.
                        boolean result = m_service.getDataManager().getCustomEmoticonTable().containsEmoticon(URLDecoder.decode(fileName));
                        AppLogger.logVerbose("EmoticonBG : fileName =" + fileName + ",decode = " + URLDecoder.decode(fileName) + ", exist = " + result);

                        if (result) {
                            // An existing emoticon ends handling here with no upload. The call
                            // goes to getContactBG's saveAndSendEmoticons with success true, time
                            // 0 and an empty list, so no table rows are written and only the
                            // result message is sent.
                            m_service.getObjectManager().getContactBG().saveAndSendEmoticons(true, 0L, new LinkedList<RecordInfo>());
                            return;
                        }

                        // A name without a '.' is used whole. The decoded name without its
                        // extension is the key for the offline record.
                        int dotIndex = fileName.lastIndexOf(".");
                        String basePath = URLDecoder.decode(dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName);
                        // Element 1 of the offline record becomes the remark sent in the upload
                        // list. For example, "smile%20a.png" looks up "smile a".
                        String[] offlineBean = m_service.getDataManager().getResUrlDb(hashKey).findById(basePath);
                        AppLogger.logVerbose("EmoticonBG : decode =" + basePath + ",read =" + offlineBean);
                        if (offlineBean != null) {
                            LinkedList<RecordInfo> list = new LinkedList<>();
                            RecordInfo bean = new RecordInfo();
                            bean.setRemark(offlineBean[1]);
                            // The record's name is the raw, undecoded file name, not the decoded
                            // key used for the lookup.
                            bean.setName(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
                            list.add(bean);
                            EmoticonProtocol.sendUploadList(m_service, list);
                        }
                    }
                }

                // Reached even after an offline record was sent above, so that file is still
                // passed to addEmoticons.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < fileCount; i++) {
                    paths.add(pm.getImagePath(i));
                }
                addEmoticons(hashKey, paths);

                break;
            case 1:
                handleInitEmoticons();
                break;
            case 2:
                handleLatestTime(pm);
                break;
            case 3:
                handleSyncEmoticons(pm);
                break;
            case 4:
                handleDeleteEmoticons(pm);
                break;
            default:
                break;
        }
    }

    @Override
    public void clean() {
    }

    /**
     * Starts from 0 and keeps the largest add time, so times [5, 9, 7] send 9, and an empty
     * message or one with only negative times sends 0.
     */
    private void handleLatestTime(FileUploadProcess pm) {
        int fileCount = pm.getUploadCount();
        long lastTime = 0;
        for (int i = 0; i < fileCount; i++) {
            long time = pm.getAddTime(i);
            if (lastTime <= time) {
                lastTime = time;
            }
        }
        EmoticonProtocol.sendLastTime(m_service, lastTime);

    }

    /**
     * Collects every file name in index order and hands the list to EmoticonProtocol.sendUpdate.
     */
    private void handleDeleteEmoticons(FileUploadProcess pm) {
        int fileCount = pm.getUploadCount();
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < fileCount; i++) {
            fileNames.add(pm.getFileName(i));
        }
        EmoticonProtocol.sendUpdate(m_service, fileNames);
    }

    /**
     * Collects the file names the same way, but passes them to EmoticonProtocol.sendDelete.
     */
    private void handleSyncEmoticons(FileUploadProcess pm) {
        int fileCount = pm.getUploadCount();
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < fileCount; i++) {
            fileNames.add(pm.getFileName(i));
        }
        EmoticonProtocol.sendDelete(m_service, fileNames);
    }

    /**
     * The message carries each stored record's add time, name and remark, with the remark sent as
     * the image URL. The last time sent to the protocol comes from table.getLastTime rather than
     * from these records, and it is sent before the message goes out.
     */
    private void handleInitEmoticons() {
        CustomEmoticonTable table = m_service.getDataManager().getCustomEmoticonTable();
        LinkedList<RecordInfo> all = table.readAllEmoticons();
        FileUploadProcess pm = FileUploadProcess.ofSubCmd1();
        pm.setUploadCount(all.size());
        for (int i = 0; i < all.size(); i++) {
            RecordInfo bean = all.get(i);
            long addTime = bean.getAddTime();
            String fileName = bean.getName();
            String path = bean.getRemark();
            AppLogger.logDebug("EmoticonBG handleInitEmoticonPM name=" + fileName + ",url=" + path + ",time=" + addTime);
            pm.setAddTime(i, addTime);
            pm.setFileName(i, fileName);
            pm.setImageUrl(i, path);
        }
        long maxTime = table.getLastTime();
        EmoticonProtocol.sendLastTime(m_service, maxTime);
        m_service.sendPm(pm);
    }

    /**
     * A missing file is looked up in the offline records by its full path minus the extension,
     * without URL decoding, and element 2 of the record replaces the file. Files that still do not
     * exist or are empty are skipped without notice.
     */
    private void addEmoticons(String hashKey, ArrayList<String> paths) {
        Bitmap bitmap;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File file = new File(path);
            if (!file.exists()) {
                int dotIndex = path.lastIndexOf(".");
                String basePath = dotIndex >= 0 ? path.substring(0, dotIndex) : path;
                String[] offlineOffsetBean = m_service.getDataManager().getResUrlDb(hashKey).findById(basePath);
                if (offlineOffsetBean != null) {
                    file = new File(offlineOffsetBean[2]);
                    AppLogger.logDebug("EmoticonBG handleAddEmoticonPM file not exist :path =" + path + ",hashKey =" + hashKey
                            + " ,urlResource =" + offlineOffsetBean[1] + "|" + offlineOffsetBean[2]);
                }
            }

            if (file.exists() && file.length() > 0) {
                String newPath = buildEmoticonPath(path);
                AppLogger.logDebug("EmoticonBG handleAddEmoticon ,path=" + path + ",compressPath=" + newPath);
                // Each image is decoded through decodeScaledBitmap with 360 and written to the new
                // path with a limit argument of 500 * 1024 = 512000. The bitmap is recycled only
                // when one was returned and not already recycled, and the new path is then queued
                // for upload under the session's msgKey.
                bitmap = FileUtil.decodeScaledBitmap(file.getAbsolutePath(), 360);
                FileUtil.compressBitmapToFile(bitmap, 500 * 1024, newPath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                m_service.getHttpDownloadTaskMgr().submit(new UploadEmoticonImageTask(m_service, m_service.getSessionState().msgKey, newPath));
            }
        }
    }

    /**
     * The table is written only when the list is non-empty, but the result message is always sent,
     * including for the empty success path in sub-command 0.
     */
    public void saveAndSendEmoticons(boolean isSuccess, long time, LinkedList<RecordInfo> all) {
        if (all.size() > 0) {
            m_service.getDataManager().getCustomEmoticonTable().addAllEmoticons(time, all);
        }
        FileUploadProcess pm = FileUploadProcess.ofUploadItems(isSuccess, time, all);
        m_service.sendPm(pm);
    }

    /**
     * A path under the U_IMG directory keeps its file name. Any other path is renamed to the md5
     * of compressFileName applied to the base name, plus ".jpg"; for example "/x/pic.png" becomes
     * the custom emoticon root, then md5(compressFileName("pic")), then ".jpg".
     */
    private String buildEmoticonPath(String path) {
        String customEmoticonRootPath = m_service.getSettingsStore().getDirPath("U_CUSTOM_EMOTICON");
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (path.startsWith(m_service.getSettingsStore().getDirPath("U_IMG"))) {
            return customEmoticonRootPath + fileName;
        }
        String[] names = FileUtils2.splitExtension(fileName);
        return customEmoticonRootPath + HashUtil.md5(ThumbImageDownloadTask.compressFileName(names[0])) + ".jpg";
    }

    /**
     * The table is updated before the message is sent, so listeners that react to it read the new
     * rows.
     */
    public void updateEmoticons(LinkedList<RecordInfo> list) {
        m_service.getDataManager().getCustomEmoticonTable().addAdditionalEmoticons(list);
        m_service.sendPm(FileUploadProcess.ofUploadItemList(list));
    }

    /**
     * Deletes the named rows from the table, then announces the same names.
     */
    public void updateEmoticonKeys(ArrayList<String> fileNames) {
        m_service.getDataManager().getCustomEmoticonTable().deleteEmoticons(fileNames);
        m_service.sendPm(FileUploadProcess.ofFileNames(fileNames));
    }

    /**
     * Stores lastTime against the given names, then sends both in one message.
     */
    public void updateEmoticonTimes(long lastTime, ArrayList<String> fileNames) {
        m_service.getDataManager().getCustomEmoticonTable().updateLastTime(lastTime, fileNames);
        m_service.sendPm(FileUploadProcess.ofFileNamesWithTime(lastTime, fileNames));
    }
}
