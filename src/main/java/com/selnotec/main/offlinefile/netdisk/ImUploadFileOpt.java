/*
 * Uploads a file chunk for IM and records the server's answer both on the task and in this object.
 * upload builds the request from the task, checks the login and the web-disk login, and sends the
 * file with a 45000 timeout. The reply is read only if that send succeeds. The reply updates the
 * task's range, downloaded count and remote slots, and leaves the first parsed FileItem, imFileId
 * and the result code for the getters.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.DownloadTask;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

public class ImUploadFileOpt extends BaseOpt
{
    /**
     * Stays null when the reply's file list is missing or empty.
     */
    private FileItem uploadedFile = null;
    /**
     * Stays -1 unless the reply carries an "imFileId" other than -1.
     */
    private int imFileId = -1;
    /**
     * Holds Integer.MIN_VALUE until a reply is read, and keeps it if uploadOnce fails before any
     * response.
     */
    private int resultCode = Integer.MIN_VALUE;

    public ImUploadFileOpt(CoService co, OfflineFileMgr mgr)
    {
        super(co, mgr, "ImUploadFile");
    }

    public FileItem getUploadedFile()
    {
        return uploadedFile;
    }

    public int getImFileId()
    {
        return imFileId;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public boolean upload(DownloadTask task)
    {
        if (!uploadOnce(task)) return false;
        return handleUploadResponse(task);
    }

    private boolean uploadOnce(DownloadTask task)
    {
        // The task's thread count serves as the op id here and is also passed to loginWebDisk.
        setOpId(task.getThreadCount());
        prepareRequest();
        addDownloadTask(task);
        trimTrailingAmp();
        // Login is checked only after the query is built, and a logged-out call returns false
        // without sending.
        if (!isLoggedIn()) return false;

        if (!offlineCtx.loginWebDisk(false, task.getThreadCount())) return false;
        return sendUpload(45000, task);
    }

    private boolean handleUploadResponse(DownloadTask task)
    {
        // The casts assume requestResult gives a success flag, a result code and a JSON object, in
        // that order.
        Object[] responses = requestResult();
        boolean result = (Boolean) (responses[0]);
        resultCode = (Integer) (responses[1]);
        JSONObject json = (JSONObject) responses[2];
        if (json == null) return false;

        List<FileItem> list = FileListParser.parseFileList(json);
        // The file item and imFileId are captured before the code checks, so they remain set even
        // when the upload is then reported as failed.
        if ((list != null) && (list.size() > 0)) uploadedFile = list.get(0);

        int imId = json.optInt("imFileId", -1);
        if (imId != -1) imFileId = imId;

        // Code 99001 takes priority over the success flag. It returns true with only the
        // remote-dir slot set to "1".
        if (resultCode == 99001)
        {
            task.setRemoteDir("1");
            return true;
        }

        if (!result) return false;

        long[] threeLong = parseLongs(json.optString("message"));
        if (threeLong == null) return false;

        // Example: message "0,1048576,2097152" with a total size of 5242880 sets range start
        // 1048576 and range end 2097152. Downloaded becomes 5242880 - 1048576 = 4194304.
        task.setRangeStart(threeLong[1]);
        task.setRangeEnd(threeLong[2]);
        task.setDownloaded(task.getTotalSize() - task.getRangeStart());
        task.setRemoteName("0");
        task.setRemoteDir("0");
        task.setErrorCode(0);
        return true;
    }

    /**
     * Returns null for empty input, a part count other than three, or any non-numeric part. A
     * malformed message therefore makes the upload return false instead of throwing.
     */
    private long[] parseLongs(String str)
    {
        if (TextUtils.isEmpty(str)) return null;

        String[] splits = str.split(",");
        if ((splits == null) || (splits.length != 3)) return null;

        try
        {
            long[] longs = new long[3];
            for (int i = 0; i < splits.length; ++i)
                longs[i] = Long.parseLong(splits[i]);
            return longs;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
