/*
 * Uploads app log files through the LogUploader builder and reports results as chat messages. Each
 * upload method loads the logged-in user from CoService and registers tagged directories with a
 * file-name filter and an optional time range. All uploads share one callback. That callback turns
 * some result codes into text messages and connection failures into exception reports, and it
 * rate-limits repeated error texts. uploadPendingLogs on inner builds, and uploadFeedbackLog,
 * instead read local files, send their text as messages and delete them.
 */
package com.selnotec.main.misc;

import android.os.Environment;
import android.text.TextUtils;

import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.cc.uploadloglib.upload.UploadCallback;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessageFactory;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.exceptiondata.LogExceptionData;
import com.selnotec.main.misc.config.SelnoTecConfig;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.protocol.SendChatProtocol;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class UploadLogHelper {

    /**
     * Both xlog folders are fixed paths on external storage, computed once when the class loads.
     */
    private static final String mainProcessLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mars/xlog/mainprocess";

    private static final String childProcessLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mars/xlog/childprocess";

    /** Log texts go as text messages to the log account, feedback as system messages (ChatMessageFactory). */
    private static ChatMessageFactory messageFactory(CoService service) {
        return new ChatMessageFactory(service, service.getChatMsgManager());
    }

    /**
     * The message's session key, taken from the factory's result, decides where the log text goes.
     */
    public static void sendLogMessage(String content){
        CoService service = CoService.getInstance();
        ChatMessage message = messageFactory(service).createTextMessage(content);
        SendChatProtocol.sendChatMsg(service, message.getSessionKey(), message);
    }

    /**
     * One static callback serves every upload. Its lastSendTime is shared across all uploads and
     * tags, so the error throttle applies to all of them together.
     */
    private static UploadCallback logCallback = new UploadCallback() {
        private long lastSendTime = 0L;
        @Override
        public void onUploadResult(int code, String tag, String message) {
            CoService coService = CoService.getInstance();
            LsParser sessionState = coService.getSessionState();
            // The user is looked up again on each result, so messages name whoever is logged in
            // when the result arrives.
            GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);
            String errorTip = null;
            // Code 1 sends a summary only for the normalXlog tag, and code 8 sends a note only for
            // the NormalLog or PushLog tags. Code 9 sends an exception report. Code 11 only sets
            // errorTip for the throttled send below. Other codes do nothing.
            switch (code) {
                case 1:
                    if ("normalXlog".equals(tag)) {
                        String summary = String.format("-----%s日志上传结束------\n", tag);
                        summary += String.format("用户名称 : %s\n", groupDetail.getName());
                        summary += String.format("用户帐号 : %s\n", groupDetail.getDigitId());
                        summary += String.format("网络类型 : %s", NetWorkStateMgr.getNetworkExtraInfo(coService));
                        sendLogMessage(summary);
                    }
                    break;
                case 8:
                    if(tag.equals("NormalLog") || tag.equals("PushLog")) {
                        sendLogMessage(String.format("%s用户%s日志文件夹为空", groupDetail.getName(), tag));
                    }
                    break;
                case 9:
                    errorTip = String.format("%s用户%s日志服务器链接失败\n %s", groupDetail.getDigitId(), tag, message);
                    LogExceptionData exceptionData = new LogExceptionData();
                    exceptionData.setException(errorTip);
                    exceptionData.setUserName(groupDetail.getName());
                    exceptionData.setDigitId(groupDetail.getDigitId());
                    AppLogger.logInfo("debugTest", "CoService(CONNECT_SERVER_FAIL) : " + (int) exceptionData.getExceptionType() + " , "+ exceptionData.getExceptionDetail());
                    SendChatProtocol.sendExceptionData(exceptionData);
                    // Returning here skips the throttle, so every connection failure is reported,
                    // however often it happens.
                    return;
                case 11:
                    errorTip = String.format("%s用户%s日志上传json字段解析异常", groupDetail.getDigitId(), tag);
                    break;
                default:
                    break;
            }

            // report such errors at most once every five minutes
            if(!TextUtils.isEmpty(errorTip) && System.currentTimeMillis() - lastSendTime >= 1000 * 60 * 5){
                sendLogMessage(errorTip);
                // The timestamp moves only when a message is sent, so suppressed errors do not
                // extend the window. For example, errors at 0, 3 and 6 minutes send the first and
                // the third.
                lastSendTime = System.currentTimeMillis();
            }
        }
    };

    public static void uploadNormalLog(int beginTime, int endTime){
        // An endTime of 0 means no upper bound: it is widened to Integer.MAX_VALUE before being
        // passed as the range end.
        if(endTime == 0){
            endTime = Integer.MAX_VALUE;
        }
        AppLogger.logTrace("dev_trace", "UploadLogHelper:uploadNormalLog:90: isinner=" + SelnoTecConfig.isInner());
        CoService coService = CoService.getInstance();
        LsParser sessionState = coService.getSessionState();
        GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);
        // The start notice with the user's name is sent before the upload is requested.
        sendLogMessage(String.format("%s开始上传日志:", groupDetail.getName()));
        // The main and child process folders share the normalXlog tag, which the callback's code-1
        // summary checks for. The filter keeps only files whose names carry the process and an
        // eight-digit date.
        LogUploader.with("cloud")
                .setInner(SelnoTecConfig.isInner())
                .setUser(groupDetail.getDigitId(), VersionUtil.getVersionName(coService))
                .addLogDirs("normalXlog", 0, new String[]{mainProcessLogDir, childProcessLogDir})
                .setTimeRange("normalXlog", "file_generate_time", beginTime, endTime, true)
                .setFileFilter("normalXlog", "Mars_(main|child)_log_([0-9]{4})([0-9]{2})([0-9]{2})\\.xlog", -1)
                .setCallback(logCallback)
                .setDebugMode(false)
                .upload();
    }

    /**
     * Uses the same Crash tag and crash directory as the non-inner branch of uploadPendingLogs,
     * but with a different filter string.
     */
    public static void uploadCrashLog(){
        CoService coService = CoService.getInstance();
        LsParser sessionState = coService.getSessionState();
        GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);

        LogUploader.with("cloud").setUser(groupDetail.getDigitId(), VersionUtil.getVersionName(coService))
                .addLogDirs("Crash", 1, new String[]{coService.getSettingsStore().getDirPath("LOG_CRASH")})
                .setFileFilter("Crash", "not_login", 1024 * 1024)
                .setCallback(logCallback)
                .setDebugMode(false)
                .upload();
    }

    public static void uploadRtvLog(){
        CoService coService = CoService.getInstance();
        LsParser sessionState = coService.getSessionState();
        GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);
        LogUploader.with("cloud").setUser(groupDetail.getDigitId(), VersionUtil.getVersionName(coService))
                .addLogDirs("RTVNormalLog", 0, new String[]{coService.getSettingsStore().getDirPath("RTV_ENGINE_NORMAL_LOG")})
                .setFileFilter("RTVNormalLog", "data_([\\w\\W]+)_([\\w\\W]+)\\.log", -1)
                .setCallback(logCallback)
                .setDebugMode(false)
                .upload();
    }

    public static void uploadDgwLog(int beginTime, int endTime){
        AppLogger.logDebug("UploadLogHelper", "uploadDgwLog: 上传dgw日志 start："+beginTime+" end: "+endTime);
        CoService coService = CoService.getInstance();
        LsParser sessionState = coService.getSessionState();
        GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);
        LogUploader.with("cloud").setUser(groupDetail.getDigitId(), VersionUtil.getVersionName(coService))
                .addLogDirs("Dgwlog", 0, new String[]{coService.getSettingsStore().getDirPath("LOG_DGW")})
                .setFileFilter("Dgwlog", "dgw_an\\(([0-9]{4})-([0-9]{2})-([0-9]{2})\\).log", -1)
                .setTimeRange("Dgwlog", "file_generate_time", beginTime, endTime, true)
                .setCallback(logCallback)
                .setDebugMode(false)
                .upload();
    }

    public static void uploadPendingLogs()
    {
        // On inner builds, each file in the MD5 folder is sent as a text message and deleted. On
        // other builds, the MD5 and crash folders are uploaded instead.
        if(SelnoTecConfig.isInner()) {
            List<File> files = listLogFiles(CoService.getInstance().getSettingsStore().getDirPath("MD5"));
            if (CollectionUtils.isEmptyCollection(files)) {
                return;
            }
            for (File file : files) {
                String content;
                try {
                    content = FileUtil.readTextFile(file.getPath(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A file that fails to read is skipped and left in place, so it is listed
                    // again on the next call.
                    continue;
                }
                ChatMessage msg1 = messageFactory(CoService.getInstance()).createTextMessage(content);
                SendChatProtocol.sendChatMsg(CoService.getInstance(), msg1.getSessionKey(), msg1);

                // The file is deleted right after its message is handed to sendChatMsg.
                FileManager.deleteFile(file.getPath());
            }
        }else{
            CoService coService = CoService.getInstance();
            LsParser sessionState = coService.getSessionState();
            GroupDetail groupDetail = coService.getObjectManager().loadLoginUser(sessionState.msgKey);
            LogUploader.with("cloud").setUser(groupDetail.getDigitId(), VersionUtil.getVersionName(coService))
                    .addLogDirs("CrashMD5_file", 2, new String[]{coService.getSettingsStore().getDirPath("MD5")})
                    .addLogDirs("Crash", 1, new String[]{coService.getSettingsStore().getDirPath("LOG_CRASH")})
                    .setFileFilter("Crash", "crash_([\\w\\W]+)-([\\w\\W]+)-([\\w\\W]+)-.log", 1024 * 1024)
                    .setFileFilter("CrashMD5_file", null, 1024 * 1024)
                    .setCallback(logCallback)
                    .setDebugMode(false)
                    .upload();
        }
    }

    /**
     * @brief 日志反馈
     */
    public static void uploadFeedbackLog(CoService service)
    {
        StringBuilder sb = new StringBuilder();
        String linkDirPath = CoService.getInstance().getSettingsStore().getDirPath("LOG_FEEDBACK");
        List<File> files = listLogFiles(linkDirPath);
        if (files == null || files.size() == 0) {
            return;
        }

        for (File file : files) {
            String content;
            try {
                // Feedback files are read as GBK, unlike the UTF-8 pending files, and appended
                // with no separator between them.
                content = FileUtil.readTextFile(file.getPath(), "gbk");
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            sb.append(content);

            // Each file is deleted as soon as its text is appended, before the combined message is
            // sent.
            FileManager.deleteFile(file.getPath());
        }
        // If every file was unreadable or empty, sb stays empty and nothing is sent.
        if (sb.length() == 0) {
            return;
        }

        String cnt = sb.toString();
        if (!TextUtils.isEmpty(cnt)) {
            ChatMessage msg = messageFactory(service).createSystemMessage(cnt);
            SendChatProtocol.sendChatMsg(service, msg.getSessionKey(), msg);
        }
    }

    /**
     * Returns only regular files directly inside the folder, without recursing. It returns null,
     * not an empty list, for a blank path, a missing or non-directory path, or a folder that lists
     * as empty or cannot be read. A folder holding only subfolders yields an empty list.
     */
    private static List<File> listLogFiles(String dirPath)
    {
        if (TextUtils.isEmpty(dirPath))
            return null;

        File folder = new File(dirPath);
        if (!folder.exists() || !folder.isDirectory()) {
            return null;
        }

        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        List<File> fileList = new LinkedList<>();
        for (File f : files) {
            if (f.isFile()) {
                fileList.add(f);
            }
        }
        return fileList;
    }
}
