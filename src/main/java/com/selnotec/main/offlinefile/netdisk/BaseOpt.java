/*
 * Base for net-disk operations that call the server page function.aspx. A subclass constructor
 * calls prepareRequest for the login and the common query parameters, appends its own parameters,
 * and trims the trailing '&'. It then calls requestJson, requestRawJson, or send followed by
 * requestResult. The login result from prepareRequest gates send, and some error codes in replies
 * reset the login info of the offline-file context.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.DownloadTask;

import org.json.JSONObject;

/**
 * 网盘操作命令
 */
public class BaseOpt extends ServiceHttpCmd {
    private String opName = null;
    /**
     * Passed to the login call and used to look up the key, so setOpId must be called before
     * prepareRequest for a value other than 0.
     */
    private int opId = 0;

    /**
     * Timeout in milliseconds for GET sends made by send(); setTimeout must run before send to
     * take effect.
     */
    private int timeoutMs2 = 5000;

    /** 登录网盘是否成功 */
    private boolean enabled = false;

    BaseOpt(CoService coService, OfflineFileMgr offlineCtx, String opName) {
        super(coService, offlineCtx);
        this.opName = opName;
        this.timeoutMs2 = 5000;
    }

    void setTimeout(int timeoutMs) {
        this.timeoutMs2 = timeoutMs;
    }

    void setOpId(int opId) {
        this.opId = opId;
    }

    /**
     * 登录网盘，并构造请求url的公共参数
     */
    void prepareRequest() {
        // The login result decides whether the key parameter is added now and whether send() is
        // allowed later.
        enabled = offlineCtx.loginWebDisk(false, opId);

        final String funcPageUrl = "function.aspx";
        // Resets url, so every parameter appended before this call is lost; prepareRequest must be
        // the first URL step.
        setBaseUrlPath(funcPageUrl, opId);

        // 把参数加入到请求url中
        ensureQueryStart();
        appendParam("o", opName);
        if (enabled) {
            appendParam("key", offlineCtx.getLoginInfo().getTerminal(opId));
        }
        appendParam("ver", "0");
        appendParam("keyver", "0");
        appendParam("terminal", "android");
        appendParam("v", VersionUtil.getVersionName(service));
    }

    boolean isLoggedIn() {
        return enabled;
    }

    boolean send() {
        // Login is checked again just before sending, so a session that was lost between building
        // and sending makes send return false.
        if (!enabled || !offlineCtx.loginWebDisk(false, opId)) {
            return false;
        }

        // 日志中隐藏登录key
        AppLogger.logInfo("netDiskInfo", "WPBaseOpt, send, url="
                + (url == null ? null : url.replaceAll("([?&])key=[^&]*", "$1key=***")));
        // The regex keeps the separator and masks only the value, e.g. "?o=x&key=abc&ver=0" is
        // logged as "?o=x&key=***&ver=0".
        return sendGet(timeoutMs2, null);
    }

    /**
     * Returns {Boolean ok, Integer code, JSONObject json}. It starts as {false, Integer.MIN_VALUE,
     * null} and is returned unchanged when no JSON could be read. Error codes are not passed to
     * handleErrorCode here.
     */
    Object[] requestResult() {
        final Object[] outArr = new Object[]{false, Integer.MIN_VALUE, null};
        final JSONObject json = super.readJson();
        if (json == null) {
            return outArr;
        }

        final int result = json.optInt("code", Integer.MIN_VALUE);
        final boolean success = json.optBoolean("success", false);

        // Example: code 1001 with success true is ok; code 0 with success false, or a missing code
        // (Integer.MIN_VALUE), is not.
        outArr[0] = (result == 0 || result == 1001) && success;
        outArr[1] = result;
        outArr[2] = json;
        return outArr;
    }

    @Override
    protected JSONObject readJson() {
        final JSONObject json = super.readJson();
        if (json == null) {
            return null;
        }
        final int result = json.optInt("code", Integer.MIN_VALUE);
        final boolean success = json.optBoolean("success", false);

        if (result == 0 && success) {
            return json;
        }

        handleErrorCode(result);
        return null;
    }

    void handleErrorCode(int errCode) {
        // On these codes the stored login info is reset, which affects every operation that uses
        // the same offline-file context.
        if (CommonUtils.containsValue(errCode, 66006, 66008, 66009, 66011)) {
            offlineCtx.getLoginInfo().reset();
        }
    }

    JSONObject requestJson() {
        return send() ? readJson() : null;
    }

    /**
     * 获取jsonObject, 它不会判断code的值是否为0
     */
    JSONObject requestRawJson() {
        // Used when codes other than 0 count as success, as in CreateDirOpt, which also accepts
        // 99001.
        return send() ? super.readJson() : null;
    }

    void addFileInfo(FileInfo fileInfo) {
        // fileId, fileName and createTime are always added; the rest depend on their values.
        // Example: dirId -1, pDirId 0 and fileSize -1 add only pDirId=0 after the first three.
        if (fileInfo == null) return;
        appendParam("fileId", fileInfo.fileId);
        appendParam("fileName", fileInfo.fileName);
        appendParam("createTime", ""+fileInfo.createTime);

        if (fileInfo.dirId > 0) {
            appendParam("dirId", ""+fileInfo.dirId);
        }
        if (fileInfo.pDirId >= 0) {
            appendParam("pDirId", ""+fileInfo.pDirId);
        }

        if (fileInfo.fileSize >= 0) {
            appendParam("fileSize", ""+fileInfo.fileSize);
        }
        if (fileInfo.getPdl()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", ""+fileInfo.pdlUid);
        }
        if (fileInfo.prevOff) {
            appendParam("prevOff", "1");
        }
    }

    void addFileRef(FileRef fileRef) {
        // A null reference adds nothing, so the server gets no paging fields at all.
        if (fileRef == null) {
            return;
        }
        appendParam("fid", ""+fileRef.fileId);
        appendParam("fcreateTime", ""+fileRef.createTime);
        appendParam("freqNum", ""+fileRef.freqNum);
        appendParam("fType", ""+fileRef.fileType);
    }

    /**
     * 把任务task操作的参数加到http请求中
     */
    void addDownloadTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Each value comes from the task getter named in its call, with the same value sent as
        // both pDirId and hDirId; non-string values are added through string concatenation.
        appendParam("pDirId", ""+task.getLocalPath());
        appendParam("hDirId", ""+task.getLocalPath());
        appendParam("fileName", task.getUrl());
        appendParam("fileSize", ""+task.getTotalSize());
        appendParam("md5", task.getFileSuffix());
        appendParam("sha1", task.getMimeType());
        appendParam("bufLen", ""+task.getProgress());
        appendParam("llStartPos", ""+task.getRangeStart());
        appendParam("createTime", ""+task.getRangeEnd());
        appendParam("compress", ""+task.getRemoteName());
        appendParam("flag", ""+task.getRemoteDir());
        appendParam("setOffFileState", ""+task.getErrorCode());

        // recvType and recvId are sent only when their values are non-empty.
        if(!TextUtils.isEmpty(task.getEtag())) {
            appendParam("recvType", ""+task.getEtag());
        }

        if(!TextUtils.isEmpty(task.getLastModified())) {
            appendParam("recvId", ""+task.getLastModified());
        }

        // When isCancelled() is true the request gets isPDL=1 and PDL_UID from getStatusCode().
        if (task.isCancelled()) {
            // 是否在PDL设备目录中，标识任务
            appendParam("isPDL", "1");
            appendParam("PDL_UID", ""+task.getStatusCode());
        }
    }

    /**
     * Holds the values that addFileInfo sends; the -1 defaults of dirId, pDirId and fileSize mean
     * those parameters are left out.
     */
    public static class FileInfo {
        String fileId = null;
        String fileName = null;
        int createTime = 0;
        long fileSize = -1;
        int dirId = -1;
        int pDirId = -1;
        private boolean pdl = false;
        int pdlUid = -1;
        public boolean prevOff = false;

        public int fileFlag = -1;

        /**
         * Each field is filled from the TaskInfo getter named on its line, for example the id from
         * getSavePath and pdl from isAutoStart.
         */
        public FileInfo(TaskInfo taskInfo) {
            this.fileSize = taskInfo.getFileSize();
            this.fileId = taskInfo.getSavePath();
            this.fileName = taskInfo.getFileName();
            this.createTime = taskInfo.getRetryCount();
            this.dirId = taskInfo.getPriority();
            this.pDirId = taskInfo.getState();
            this.pdl = taskInfo.isAutoStart();
            this.pdlUid = taskInfo.getOrder();
        }

        public FileInfo(String fileId, String fileName, int createTime, long fileSize) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.createTime = createTime;
            this.fileSize = fileSize;
        }

        public FileInfo(String fileId, String fileName, int createTime, long fileSize, int pDirId) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.createTime = createTime;
            this.fileSize = fileSize;
            this.pDirId = pDirId;
        }

        boolean getPdl() {
            return pdl;
        }
    }

    public static class FileRef {
        long fileId = 0;
        int createTime = 0;
        public int freqNum = 0;

        int fileType = 1;

        /**
         * Default reference starting at id 0 and time 0, with freqNum 50 and fileType 1.
         */
        public FileRef() {
            this.fileId = 0;
            this.createTime = 0;

            this.freqNum = 50;
            this.fileType = 1;
        }

        public FileRef(long fileId, int createTime, int freqNum, int fileType) {
            this.fileId = fileId;
            this.createTime = createTime;
            this.freqNum = freqNum;
            this.fileType = fileType;
        }
    }
}
