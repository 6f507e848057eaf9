/*
 * Drives offline-file uploads to the webdisk and owns the configuration, login state and address
 * selector they share. loginWebDisk makes sure the requested terminal type has a logged-in
 * address, and uploadLocalFile calls it before sending anything. Both upload methods open the file
 * with RandomAccessFile and read it chunk by chunk into a DownloadTask that carries the upload
 * parameters. Each chunk goes to an upload operation object, and the chunk buffer doubles while
 * chunks go out quickly. Results come back as Object arrays whose layout differs between the two
 * methods, and the file is closed in a finally block.
 */
package com.selnotec.main.offlinefile;

import android.os.SystemClock;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.offlinefile.download.DownloadTask;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.AffixUploadOpt;
import com.selnotec.main.offlinefile.netdisk.ImUploadFileOpt;
import com.selnotec.main.offlinefile.netdisk.LoginTask;
import com.selnotec.main.offlinefile.netdisk.UploadFileOpt;
import com.selnotec.main.task.callback.StartListener;
import com.selnotec.main.task.taskMgr.TaskStarter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class OfflineFileMgr
{
    private CoService coService = null;
    private OfflineFileConfiguration config = null;
    private OfflineFileLoginInfo loginInfo = null;
    /**
     * Supplies the webdisk URLs tried by loginWebDisk and receives the configured net URLs as
     * backups after a successful login.
     */
    private WpAddressSelector addressSelector;

    public OfflineFileMgr(CoService service)
    {
        this.coService = service;
        this.config = new OfflineFileConfiguration();
        this.loginInfo = new OfflineFileLoginInfo(coService);
        this.addressSelector = new WpAddressSelector();
    }

    public OfflineFileConfiguration getConfig()
    {
        return this.config;
    }

    public OfflineFileLoginInfo getLoginInfo()
    {
        return this.loginInfo;
    }

    public WpAddressSelector getAddressSelector()
    {
        return addressSelector;
    }

    private void clearLoginInfo()
    {
        loginInfo.reset();
    }

    /**
     * Clears the per-terminal addresses, the token and the selector's addresses; the configuration
     * is kept.
     */
    public void reset()
    {
        clearLoginInfo();
        addressSelector.clear();
    }

    /**
     * login to the webdisk addresses for the given terminal
     *
     * @return success or failed
     */
    public boolean loginWebDisk(boolean force, @OfflineFileLoginInfo.Terminal int terminal)
    {
        // A cached address for the terminal is reused unless force is set; otherwise the old entry
        // is removed first, so a failed login leaves the terminal without an address.
        if ( force || !loginInfo.hasTerminal(terminal) )
        {
            loginInfo.removeTerminal(terminal);
        }
        else
        {
            return true;
        }

        // Without a session key, no login is attempted.
        String key = coService.getSessionState().sessionKey;
        if (TextUtils.isEmpty(key))
        {
            return false;
        }

        // Drops an expired token before the loop, so a fresh short-code request replaces it
        // instead of it being sent.
        loginInfo.refreshIfExpired();
        addressSelector.ensureDefaultUrls();
        List<String> urls = addressSelector.getUrlList();
        if (CollectionUtils.isEmptyCollection(urls))
        {
            return false;
        }

        LoginTask loginTask = new LoginTask(coService, this);
        // every address is tried twice
        for (int i = 0; i < urls.size() * 2; i++)
        {
            // i / 2 maps two attempts onto each address: with three URLs, i runs 0 to 5 and picks
            // urls[0], urls[0], urls[1], urls[1], urls[2], urls[2].
            String addr = urls.get(i / 2);

            String token = loginInfo.getToken();
            // With no token, a new short code is requested and the thread sleeps one second before
            // reading it again; if it is still empty, this attempt is skipped without contacting
            // the address.
            if (TextUtils.isEmpty(token))
            {
                loginInfo.clearToken(true);
                SystemClock.sleep(1000);
                token = loginInfo.getToken();
                if (TextUtils.isEmpty(token))
                    continue;
            }

            // On success, the configured net URLs become the selector's backup addresses and the
            // token is cleared locally, so the next login needs a new one.
            if (loginTask.login(addr, key, token, terminal))
            {
                List<String> backupUrls = config.getNetUrls();
                addressSelector.setBackupUrls(CollectionUtils.toArray(String.class, backupUrls));
                loginInfo.clearToken(false);
                AppLogger.logInfo("netDiskInfo", "webdiskLogin, success, addr="
                        + addr
                        + ", terType="
                        + OfflineFileLoginInfo.getTerminalName(terminal));
                return true;
            }
        }

        // Reached when every attempt failed or was skipped for lack of a token.
        return false;
    }

    /**
     * Parameters for one upload. A fileId of -1 means no server id yet: uploadLocalFile then marks
     * chunks with error code 1 and stores the id it gets back. Terminal types 1 and 2 take the IM
     * upload path and need a file key.
     */
    public static class UploadRequest
    {
        private long sourceId = 0;
        private long fileSize = 0;
        private String fileKey = null;
        private int parentId = -1;
        private int fileId = -1;
        private int terminalType = 1;
        /**
         * Copied into the task's localPath as text; the read buffer size comes from the
         * DownloadTask constants, not from this value.
         */
        private int chunkSize = 10000;
        private boolean link = false;
        private boolean encrypted = false;

        private int uploadMode = 0;

        public void setSourceId(long sourceId)
        {
            this.sourceId = sourceId;
        }

        public void setFileSize(long fileSize)
        {
            this.fileSize = fileSize;
        }

        public long getSourceId()
        {
            return sourceId;
        }

        public long getFileSize()
        {
            return fileSize;
        }

        public void setFileKey(String key)
        {
            this.fileKey = key;
        }

        String getFileKey()
        {
            return this.fileKey;
        }

        public void setParentId(int parentId)
        {
            this.parentId = parentId;
        }

        int getParentId()
        {
            return this.parentId;
        }

        public void setFileId(int fileId)
        {
            this.fileId = fileId;
        }

        int getFileId()
        {
            return this.fileId;
        }

        public void setChunkSize(int size)
        {
            this.chunkSize = size;
        }

        int getChunkSize()
        {
            return this.chunkSize;
        }

        public void setTerminalType(int type)
        {
            terminalType = type;
        }

        int getTerminalType()
        {
            return terminalType;
        }

        public void setLink(boolean link)
        {
            this.link = link;
        }

        boolean isLink()
        {
            return this.link;
        }

        public void setEncrypted(boolean encrypted)
        {
            this.encrypted = encrypted;
        }

        boolean isEncrypted()
        {
            return this.encrypted;
        }

        public void setUploadMode(int mode)
        {
            this.uploadMode = mode;
        }

        int getUploadMode()
        {
            return this.uploadMode;
        }
    }

    /**
     * Blocks the calling thread for the whole upload, including any sleeps inside loginWebDisk; a
     * stop is requested through the starter.
     */
    public Object[] uploadLocalFile(String path, final UploadRequest request,
            TransferCheck checker, final TaskStarter starter)
    {
        // Layout: [0] success flag, [1] IM file id, [2] uploaded file object, [3] result code.
        // Early exits set only [3]: 91 for an empty path, 103 for a missing file or a directory,
        // 92 for a missing key on types 1 and 2, 90 for a failed login and 104 for an oversized
        // file.
        Object[] result = new Object[] { false, -1, null, Integer.MIN_VALUE };
        if (TextUtils.isEmpty(path))
        {
            result[3] = 91;
            return result;
        }

        final File objFile = new File(path);
        if (!objFile.exists() || objFile.isDirectory())
        {
            result[3] = 103;
            return result;
        }

        String name = objFile.getName();
        String encryKey = request.getFileKey();
        // Only terminal types 1 and 2 need the file key, because their branch parses it into a
        // chat target below.
        if (TextUtils.isEmpty(encryKey)
                && CommonUtils
                        .containsValue(request.getTerminalType(), new int[] { 1, 2 }))
        {
            result[3] = 92;
            return result;
        }

        // Uses the cached address when present, so only a missing address triggers a login.
        if ( !loginWebDisk(false, request.terminalType) )
        {
            result[3] = 90;
            return result;
        }

        final DownloadTask task = new DownloadTask();
        // The terminal type is stored in the task's thread-count field for the upload operation.
        task.setThreadCount(request.terminalType);

        if (CommonUtils
                .containsValue(request.getTerminalType(), new int[] { 1, 2 }))
        {
            // info[0] is used below as the target kind and info[1] as the target id.
            int[] info = ChatTarget.parseHashKey(encryKey);

            // Kinds 0 and 2 are checked against fileSizeLimit and every other kind against
            // singleFileSizeLimit; a limit of 0 or less skips the check. Example: a limit of 100
            // with a file size of 150 returns code 104 before any byte is read.
            if( (info[0] == 0) || (info[0] == 2) )
            {
                AppLogger.logTrace("mirror_zh","OfflineFileMgr:upload:182:WP FileSizeLimit=" + this.config.getFileSizeLimit()+",fileSize="+request.getFileSize());
                if ((config.getFileSizeLimit() > 0) && (config.getFileSizeLimit() < request.getFileSize()))
                {
                    result[3] = 104;
                    return result;
                }
            }
            else
            {
                if ((config.getSingleFileSizeLimit() > 0) && (config.getSingleFileSizeLimit() < request.getFileSize()))
                {
                    result[3] = 104;
                    return result;
                }
            }

            // Target id 5 overrides the parsed kind with 99, so the session key is sent below.
            if (info[1] == 5)
            {
                info[0] = 99;
            }
            
            // refer and refer2 end up in the task's etag and lastModified fields. Kind 0 keeps
            // refer "0" with the account's digit id; kinds 1, 2 and 3 give "2", "1" and "3" with
            // the target id as text. Kind 99 keeps "0" with the session key, and any other kind
            // sends "0" with the target id.
            String refer = "0";
            String refer2 =  String.valueOf(info[1]);
            switch (info[0])
            {
            case 0:
                refer2 = coService.getObjectManager().getAccount(info[1]).getDigitId();
                break;
            case 1:
                refer = "2";
                break;
            case 2:
                refer = "1";
                break;
            case 3:
                refer = "3";
                break;
            case 99:
                refer2 = coService.getSessionState().sessionKey;
                break;
            }

            task.setEtag(refer);
            task.setLastModified(refer2);
        }

        // These task fields carry upload parameters: url holds the file name, localPath the chunk
        // size as text, downloaded and totalSize the file size, and the two file hashes go into
        // fileSuffix and mimeType.
        task.setUrl(name);
        task.setLocalPath(String.valueOf(request.getChunkSize()));
        task.setDownloaded(request.getFileSize());
        task.setTotalSize(request.getFileSize());
        // Encrypted takes precedence: encrypted gives "1" even when link is set, link alone gives
        // "2", and neither gives "0".
        task.setRemoteDir(request.isEncrypted() ? "1" : (request.isLink() ? "2" : "0"));
        task.setRemoteName("0");
        task.setFileSuffix( HashUtil.fileHash(objFile, false) );
        task.setMimeType( HashUtil.fileHash(objFile, true) );
        task.setCancelled(request.isEncrypted());
        task.setStatusCode(request.getUploadMode());
        // Stopping the starter aborts the request in flight. The loop also checks isStopped after
        // each chunk and then reports failure.
        starter.setListener(new StartListener()
        {

            @Override
            public void onStop()
            {
                task.abortRequest();
            }
        });

        // Starts at the minimum size; the loop doubles it after each fast chunk.
        int bufferSize = DownloadTask.minBufferSize;
        task.setBuffer(new byte[bufferSize]);
        try
        {
            RandomAccessFile localFile = new RandomAccessFile(objFile, "r");
            task.setFile(localFile);
        }
        catch (Exception e)
        {
            // When opening fails, result still holds false, -1, null and Integer.MIN_VALUE.
            return result;
        }

        // checkFinished both keeps the loop running and decides result[0]. It turns false on an
        // upload failure, a stop or a checker veto, and stays true when the loop ends because
        // nothing remains or a read fails.
        boolean checkFinished = true;
        long begTime, endTime;
        // Goes false for good once one chunk takes longer than 30 seconds, which freezes the
        // buffer size for the rest of the upload.
        boolean backup_first_canRun = true;

        try
        {
            if (CommonUtils.containsValue(request.terminalType, new int[] { 1, 2 }))
            {
                ImUploadFileOpt uploadOpt = new ImUploadFileOpt(coService, this);
                
                while (checkFinished)
                {
                    // The chunk length is the smaller of the buffer size and the bytes left from
                    // rangeStart; for example, 3000 bytes left with a 4096-byte buffer gives 3000.
                    long remained = task.getTotalSize() - task.getRangeStart();
                    task.setProgress(remained > bufferSize ? bufferSize : (int) remained);

                    try
                    {
                        task.getFile().seek(task.getRangeStart());
                        // Always asks for bufferSize bytes; setProgress above tells the upload how
                        // many of them belong to this chunk.
                        task.getFile().read(task.getBuffer(), 0, bufferSize);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        AppLogger.logError("upload ioexception");
                        break;
                    }

                    // downloaded now holds the bytes left from this chunk's start, and the loop
                    // tests it again after the upload.
                    task.setDownloaded(task.getTotalSize() - task.getRangeStart());
                    // Error code 1 marks chunks sent before the server has assigned a file id;
                    // once the id is known, later chunks use 0.
                    if (request.getFileId() == -1)
                        task.setErrorCode(1);
                    else
                        task.setErrorCode(0);
                    
                    begTime = TimeUtil.updateElapsedMillis();
                    String fileName = task.getUrl();
                    AppLogger.logDebug( "offlineFile",
                            "OfflineFileMgr,  fileName= " + fileName 
                            + ", fileSize= " + task.getTotalSize()
                            + ", setoffFileState= " + task.getErrorCode() );
                    
                    boolean ok = uploadOpt.upload(task);
                    endTime = TimeUtil.updateElapsedMillis();

                    if (!ok)
                    {
                        checkFinished = false;
                        break;
                    }

                    // A non-positive value after the upload means no bytes remain, which ends the
                    // loop with checkFinished still true.
                    if (task.getDownloaded() <= 0)
                    {
                        break;
                    }

                    // Checked after each chunk is sent, so a stop that lands during a chunk still
                    // ends the upload as failed.
                    if (starter.isStopped())
                    {
                        checkFinished = false;
                        break;
                    }

                    int id = uploadOpt.getImFileId();
                    // The first id received is stored under the parent id: in the offline file
                    // table for type 1 and in the short video table otherwise. It is also copied
                    // into the request, so later chunks switch to error code 0.
                    if ((request.getFileId() == -1) && (id != -1))
                    {
                        if (request.terminalType == 1)
                            coService.getDataManager().getOfflineFileIdDb().putFileId(request.getParentId(), id);
                        else
                            coService.getDataManager().getShortVideoFileIdDb().saveFileId(request.getParentId(), id);

                        request.setFileId(id);
                    }

                    // 偏移量不为0，并且校验无误，则退出或停止
                    if ( (checker != null) && (task.getRangeStart() != 0) )
                    {
                        // A false answer ends the loop and makes the result unsuccessful; the
                        // checker is not asked while rangeStart is still 0.
                        checkFinished = checker.shouldContinue(task.getRangeStart(),
                                task.getTotalSize());
                    }

                    // 30 * 1000 ms is 30 seconds, measured around uploadOpt.upload only, not
                    // around the file read.
                    if ( backup_first_canRun && (endTime - begTime > 30 * 1000) )
                    {
                        backup_first_canRun = false;
                    }

                    // keep doubling the buffer while chunks go out fast, up to the maximum size
                    if (backup_first_canRun)
                    {
                        // A doubled size above maxBufferSize is halved back, so the buffer stays
                        // at the last size within the maximum and is not reallocated.
                        bufferSize = bufferSize * 2;
                        if (bufferSize <= DownloadTask.maxBufferSize)
                            task.setBuffer(new byte[bufferSize]);
                        else
                            bufferSize = bufferSize / 2;
                    }
                }
                // Read even after a failure or stop, so these hold whatever the operation last
                // recorded.
                result[1] = uploadOpt.getImFileId();
                result[2] = uploadOpt.getUploadedFile();
                result[3] = uploadOpt.getResultCode();
            }
            else
            {
                // Same chunk loop as the IM branch, but with UploadFileOpt and no file-id
                // bookkeeping; result[1] is set to 0.
                UploadFileOpt uploadOpt = new UploadFileOpt(coService, this);
                while (checkFinished)
                {
                    long remained = task.getTotalSize() - task.getRangeStart();
                    task.setProgress(remained > bufferSize ? bufferSize : (int) remained);
                    try
                    {
                        task.getFile().seek(task.getRangeStart());
                        task.getFile().read(task.getBuffer(), 0, bufferSize);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        AppLogger.logError("upload ioexception");
                        break;
                    }

                    task.setDownloaded(task.getTotalSize() - task.getRangeStart());
                    if (request.getFileId() == -1)
                        task.setErrorCode(1);
                    else
                        task.setErrorCode(0);

                    begTime = TimeUtil.updateElapsedMillis();
                    String fileName = task.getUrl();
                    AppLogger.logDebug( "offlineFile",
                            "OfflineFileMgr,  fileName= " + fileName
                            + ", fileSize= " + task.getTotalSize()
                            + ", setoffFileState= " + task.getErrorCode() );

                    boolean ok = uploadOpt.upload(task);
                    endTime = TimeUtil.updateElapsedMillis();
                    if (!ok)
                    {
                        checkFinished = false;
                        break;
                    }

                    if (task.getDownloaded() <= 0)
                    {
                        break;
                    }

                    if (starter.isStopped())
                    {
                        checkFinished = false;
                        break;
                    }

                    if (checker != null && task.getRangeStart() != 0)
                    {
                        checkFinished = checker.shouldContinue(task.getRangeStart(), task
                                .getTotalSize());
                    }

                    if (backup_first_canRun && (endTime - begTime > 30 * 1000))
                    {
                        backup_first_canRun = false;
                    }

                    // keep doubling the buffer while chunks go out fast, up to the maximum size
                    if (backup_first_canRun)
                    {
                        bufferSize = bufferSize * 2;
                        if (bufferSize <= DownloadTask.maxBufferSize)
                            task.setBuffer(new byte[bufferSize]);
                        else
                            bufferSize = bufferSize / 2;
                    }
                }

                result[1] = 0;
                result[2] = uploadOpt.getUploadedFile();
                result[3] = uploadOpt.getResultCode();
            }

            // Success needs both a loop that was not stopped, failed or vetoed and an
            // uploaded-file object from the operation.
            result[0] = (checkFinished) && (result[2] != null);
            return result;
        }
        finally
        {
            // Closes the file opened above whether the loop finished, broke or threw.
            if (task.getFile() != null)
            {
                try
                {
                    task.getFile().close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads a file as a web attachment to the hosts in holder, resuming under a start time saved
     * for the file's hash. Returns {0, start time, file id} when state is still 0 after the loop,
     * {state} otherwise, and {Integer.MIN_VALUE} when the file cannot be opened. No login or size
     * check happens here.
     */
    public Object[] uploadWebAttachment(WebDataHolder holder, String path,
            UploadRequest request, TransferCheck checker, final TaskStarter starter)
    {
        String md5 = HashUtil.fileHash(new File(path), false);
        // Looked up by content hash, so the same file content reuses the start time saved by an
        // earlier run; 0 means none is stored.
        long startTime = coService.getBackgroundTaskManager().getStartTime(md5);
        // The loop runs while state is 0; parseUploadResult, a failed send or a checker veto moves
        // it away from 0.
        int state = 0;
        final File objFile = new File(path);
        String name = objFile.getName();

        final DownloadTask task = new DownloadTask();
        task.setUrl(name);
        task.setDownloaded(request.getFileSize());
        task.setTotalSize(request.getFileSize());
        task.setRemoteDir("0");
        task.setRemoteName("0");
        task.setFileSuffix(md5);
        task.setMimeType( HashUtil.fileHash(objFile, true) );
        task.setStartTime(startTime);
        starter.setListener(new StartListener()
        {

            // Stopping aborts the request in flight; this loop checks isStopped only while
            // searching for a host.
            @Override
            public void onStop()
            {
                task.abortRequest();
            }
        });

        int bufferSize = DownloadTask.minBufferSize;
        task.setBuffer(new byte[bufferSize]);
        try
        {
            RandomAccessFile localFile = new RandomAccessFile(objFile, "r");
            task.setFile(localFile);
        }
        catch (Exception e)
        {
            return new Object[] {Integer.MIN_VALUE};
        }

        long begTime, endTime;
        boolean canRun = true;

        try
        {
            List<String> urls = holder.m_hosts;
            AffixUploadOpt uploadOpt = new AffixUploadOpt(coService);

            boolean bSelected = false;
            String selectedUrl = null;
            boolean ok = false;
            boolean bSaveAttach = false;

            while (state == 0)
            {
                long remained = task.getTotalSize() - task.getRangeStart();
                task.setProgress(remained > bufferSize ? bufferSize : (int) remained);
                try
                {
                    task.getFile().seek(task.getRangeStart());
                    task.getFile().read(task.getBuffer(), 0, bufferSize);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    AppLogger.logError("upload ioexception");
                    break;
                }

                task.setDownloaded(task.getTotalSize() - task.getRangeStart());
                begTime = TimeUtil.updateElapsedMillis();
                // Until a host accepts a chunk, each host in holder.m_hosts is tried in order for
                // the current chunk, and the first that succeeds is used for every later chunk. A
                // stop during the search ends it, and an empty host list leaves ok false.
                if (!bSelected)
                {
                    ok = false;
                    for (String url : urls)
                    {
                        ok = uploadOpt.uploadAffix(url, holder, task);
                        if (ok)
                        {
                            selectedUrl = url;
                            bSelected = true;
                            break;
                        }
                        else
                        {
                            if (starter.isStopped())
                            {// 用户点击的取消
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // After selection there is no fallback, so a failure on the chosen host ends
                    // the upload.
                    ok = uploadOpt.uploadAffix(selectedUrl, holder, task);
                }

                endTime = TimeUtil.updateElapsedMillis();
                if (!ok)
                {
                    // A failed send, on every host or on the chosen one, ends the upload with
                    // Integer.MIN_VALUE.
                    state = Integer.MIN_VALUE;
                    break;
                }

                // The server reply decides whether the loop continues: only a state of 0 lets
                // another chunk go out.
                state = uploadOpt.parseUploadResult(task);

                // 第一次得到的，fileID，将它保存下来。
                if ( (startTime == 0)
                        && (task.getStartTime() != 0) )
                {
                    // The first start time returned by the server is saved under the file hash, so
                    // a later call for the same content can resume with it.
                    startTime = task.getStartTime();
                    coService.getBackgroundTaskManager().saveStartTime(md5, startTime);
                    AppLogger.logTrace("测试","OfflineFileMgr, uploadAttachment, " + startTime + ", md5=" + md5);
                }

                // Runs once, on the first reply that carries a file item. It fills in the
                // attachment stored for that item's path, marks it with state 1, binds its file id
                // to the start time and saves it; the item's folder flag goes into the create
                // time.
                if ( !bSaveAttach && (task.getFileItem() != null) )
                {
                    FileItem fileItem = task.getFileItem();
                    WebAttachment attachment = coService.getBackgroundTaskManager().getAttachment(fileItem.getPath());
                    attachment.setFileName(fileItem.getName());
                    attachment.setFileSize(fileItem.getFileSize());
                    attachment.setCreateTime(fileItem.getFolderFlag());
                    attachment.setState(1);
                    attachment.setFilePath(path);
                    coService.getBackgroundTaskManager().bindFileId(task.getStartTime(), attachment.getFileID());
                    AppLogger.logTrace("测试","OfflineFileMgr, uploadAttachment, id="
                            + task.getStartTime() + ", " + attachment.getFileID());
                    coService.getBackgroundTaskManager().saveAttachment(attachment);
                    bSaveAttach = true;
                }

                // Recomputed after parsing, so it reflects the range start the reply left in the
                // task.
                task.setDownloaded(task.getTotalSize() - task.getRangeStart());
                if (task.getDownloaded() <= 0)
                {
                    break;
                }

                if ( (checker != null)
                        && !checker.shouldContinue(task.getRangeStart(), task
                        .getTotalSize()) )
                {
                    // A checker veto sets state to Integer.MIN_VALUE, which ends the loop at the
                    // next test.
                    state = Integer.MIN_VALUE;
                }

                if (canRun && (endTime - begTime > 5 * 1000))
                {
                    // The threshold here is 5 seconds, stricter than the 30 seconds used for local
                    // file uploads.
                    canRun = false;
                }

                // keep doubling the buffer while chunks go out fast, up to the maximum size
                if (canRun)
                {
                    bufferSize = bufferSize * 2;
                    if (bufferSize <= DownloadTask.maxBufferSize)
                    {
                        task.setBuffer(new byte[bufferSize]);
                    }
                    else
                    {
                        bufferSize = bufferSize / 2;
                    }
                }

            }

            // Reached only when the loop exits without an exception; the stop listener is removed
            // before returning.
            starter.clearListener();
            if (state == 0)
            {
                AppLogger.logTrace("测试","OfflineFileMgr, uploadAttachment, fdID="
                        + task.getStartTime() + ", fileID="
                        + coService.getBackgroundTaskManager().getFileId(task.getStartTime()));
                
                // The file id is looked up by the start time that bindFileId linked it to above.
                return new Object[] { state, task.getStartTime(), coService.getBackgroundTaskManager().getFileId(task.getStartTime()) };
            }

            return new Object[] { state };
        }
        finally
        {
            if (task.getFile() != null)
            {
                try
                {
                    task.getFile().close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
