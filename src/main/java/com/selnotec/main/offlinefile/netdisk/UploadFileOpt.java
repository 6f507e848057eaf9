/*
 * Uploads one chunk of a DownloadTask buffer to the net disk and writes the server's resume
 * position back into the task. upload() first builds the request with the task parameters and
 * POSTs the chunk, then reads the reply through requestResult. The result code and any returned
 * file entry are kept for the caller's getters. Code 99001 and the task's remote-dir value decide
 * whether the reply updates the range or only changes the remote-dir value.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.parser.FileListParser;
import com.selnotec.main.offlinefile.download.DownloadTask;
import com.selnotec.main.offlinefile.download.FileItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFileOpt extends BaseOpt {
    private FileItem uploadedFile = null;
    /**
     * Stays Integer.MIN_VALUE when the upload request fails before a reply is parsed.
     */
    private int resultCode = Integer.MIN_VALUE;

    public UploadFileOpt(CoService coService, OfflineFileMgr wpApi) {
        super(coService, wpApi, "UploadFile2");
    }

    /**
     * 服务器返回的上传文件信息
     */
    public FileItem getUploadedFile() {
        return uploadedFile;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean upload(DownloadTask uploadTask) {
        // Short-circuit order matters: the reply is parsed only after sendUpload succeeded, since
        // parsing reads the stream that sendUpload stored.
        return requestUpload(uploadTask) && parseUploadResult(uploadTask);
    }

    private boolean requestUpload(DownloadTask uploadTask) {
        prepareRequest();
        addDownloadTask(uploadTask);
        appendParam("sessId", "0");
        appendParam("checkFileInfo", "0");
        trimTrailingAmp();
        // This check uses login id 0 rather than the value set by setOpId; the 45-second timeout
        // also applies to the shared client afterwards.
        return isLoggedIn()
            && offlineCtx.loginWebDisk(false, 0)
            && sendUpload(45000, uploadTask);
    }

    /**
     * 解析上传结果，并更新任务的断点信息
     */
    private boolean parseUploadResult(DownloadTask uploadTask) {
        // Array layout: [0] Boolean ok (code 0 or 1001 with success true), [1] Integer code, [2]
        // JSONObject, or null when nothing could be read.
        Object[] arr = requestResult();
        boolean isOK = (Boolean)arr[0];
        resultCode = (Integer)arr[1];
        final JSONObject json = (JSONObject)arr[2];
        if (json == null) {
            return false;
        }

        boolean needRetry = false;
        final List<FileItem> fileList = FileListParser.parseFileList(json);
        if (fileList != null && fileList.size() > 0) {
            this.uploadedFile = fileList.get(0);
        }

        // For 99001, when the remote-dir value is not "2" it is set to "1" and true is returned
        // without touching the range. When it is "2", the reply is processed as a success.
        if (resultCode == 99001) {
            needRetry = true;
            if (!"2".equals(uploadTask.getRemoteDir())) {
                uploadTask.setRemoteDir("1");
                return true;
            }
            isOK = true;
        }

        if (!isOK) {
            return false;
        }

        final String messageStr = json.optString("message");
        // Example: message "0,4096,8192" gives {0, 4096, 8192}; only the second and third values
        // are used.
        final long[] arr2 = parseLongTriple(messageStr);
        if (arr2 == null) {
            return false;
        }

        uploadTask.setRangeStart(arr2[1]);
        uploadTask.setRangeEnd(arr2[2]);
        // With a total size of 10000 and a range start of 4096, downloaded becomes 5904.
        uploadTask.setDownloaded(uploadTask.getTotalSize() - uploadTask.getRangeStart());
        uploadTask.setRemoteName("0");

        // When the remote-dir value is "2", the task keeps it and only takes the returned file
        // name on a 99001 reply. Otherwise the value becomes "1" for a cancelled task and "0" for
        // any other.
        if ("2".equals(uploadTask.getRemoteDir())) {
            if (needRetry && uploadedFile != null) {
                uploadTask.setUrl(uploadedFile.getName());
            }
        }
        else {
            if (uploadTask.isCancelled()) {
                uploadTask.setRemoteDir("1");
            }
            else {
                uploadTask.setRemoteDir("0");
            }
        }

        uploadTask.setErrorCode(0);
        return true;
    }

    /**
     * 解析以逗号分隔的三个长整数
     */
    private long[] parseLongTriple(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        final String[] arr = value.split(",");
        if (arr == null || arr.length != 3) {
            return null;
        }
        final long[] arrResult = new long[3];
        try {
            for(int i = 0; i < arr.length; i++) {
                arrResult[i] = Long.parseLong(arr[i]);
            }
            return arrResult;
        }
        catch (Exception e) {
            return null;
        }
    }
}
