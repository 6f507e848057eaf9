/*
 * Uploads a screenshot image and then sends a chat message announcing it to a list of members.
 * execute retries the upload across the rotating server list and keeps the last reply. attach
 * reads that reply. Only when the first field is "0" does it rewrite the given ChatMessage with a
 * notice plus an image marker, then send it to memberIds for accountId. The ChatMessage passed in
 * is changed in place.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.ScreenShotPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UploadScreenShotImageTask extends BaseTask {
    /**
     * Comma-separated server reply. It is null until execute runs, and it stays null when no
     * upload server is configured, in which case attach sends nothing.
     */
    private String uploadResult;
    private int uploadType = 0;
    private CoService service;
    private String fileKey;
    private ChatMessage message;
    private String accountId;
    private String groupName;
    private List<Integer> memberIds;

    public UploadScreenShotImageTask(CoService service, String groupName, String accountId, String fileKey, ChatMessage message, List<Integer> memberIds) {
        super(fileKey);
        this.service = service;
        this.fileKey = fileKey;
        this.message = message;
        this.accountId = accountId;
        this.groupName = groupName;
        this.memberIds = memberIds;
    }

    @Override
    public void execute() {
        // The file to upload is named by fileKey, the same key handed to the base task.
        UploadFileInfo uFileInfo = new UploadFileInfo(this.uploadType, 0, this.fileKey);
        RotatingUrlList uploadServers = this.service.getUploadServers();
        int size = uploadServers.size();
        if (size != 0) {
            int maxAttempts = size * 3;
            String current = uploadServers.getCurrent();
            int attempt = 0;
            // Follows the same retry rule as the base upload: size*3 attempts, so 3 URLs give 9.
            // It ends on a "0" reply or when isStopped() is true.
            while (!isStopped() && attempt < maxAttempts) {
                this.uploadResult = Downloader.download(current, true, uFileInfo, DownloadConfig.Builder.create().setBufferSize(4).setTaskController(this.starter).build());
                AppLogger.logInfo("CCUploadScreenShotImageTask", "onHandle: upload image ret :" + this.uploadResult);
                if (this.uploadResult != null && "0".equals(this.uploadResult.split(",")[0])) {
                    return;
                }
                uploadServers.advance();
                current = uploadServers.getCurrent();
                attempt++;
            }
        }
    }

    @Override
    public void attach(Context context) {
        if (this.uploadResult != null) {
            String[] fields = this.uploadResult.split(",");
            if ("0".equals(fields[0])) {
                String fileUrl = fields[1];
                String[] pathParts = fileUrl.split("/");
                // Cache entry made of the last path segment, a comma, then the full address, so
                // "dir/x.png" becomes "x.png,dir/x.png".
                String imageListCache = pathParts[pathParts.length - 1] + "," + fileUrl;
                int chatType = this.message.getChatType();
                String peerId = String.valueOf(this.message.getPeerId());
                AppLogger.logDebug("CCUploadScreenShotImageTask", "onTaskFinishNotify: recType==" + chatType);
                // The message timestamp is read as seconds and formatted with the date-time
                // pattern that appears in the notice.
                String format = TimeUtil.formatSeconds(this.message.getTimestamp(), "yyyy-MM-dd HH:mm:ss");
                // Image marker built by BaseMsgPacker around the image name taken from the
                // returned address. It follows the notice in the payload.
                String wrapMsg = BaseMsgPacker.wrapMsg(2, ThumbImageDownloadTask.imageNameFromUrl(fileUrl));
                String notice = "";
                // The name and digit id shown in the notice are read from ScreenShotPrefs for
                // accountId.
                ScreenShotPrefs instance = ScreenShotPrefs.getInstance(this.service);
                String screenShotName = instance.getScreenShotName(this.accountId);
                String screenShotDigitId = instance.getScreenShotDigitId(this.accountId);
                // Chat type 0 gives a notice with name, id and time. Types 1 and 3 also add the
                // group name and peer id. Any other type leaves the notice empty, so only the
                // image marker is sent.
                if (chatType == 0) {
                    notice = MessageFormat.format("{0}（{1}）于{2}对您的个人消息进行截图\n", screenShotName, screenShotDigitId, format);
                } else if (chatType == 1) {
                    notice = MessageFormat.format("{0}（{1}）于{2}在普通群内（{3}，{4}）对您的消息进行截图\n", screenShotName, screenShotDigitId, format, this.groupName, peerId);
                } else if (chatType == 3) {
                    notice = MessageFormat.format("{0}（{1}）于{2}在部门群内（{3}，{4}）对您的消息进行截图\n", screenShotName, screenShotDigitId, format, this.groupName, peerId);
                }
                // The payload is replaced and the subtype and media type are reset before sending,
                // so the message's earlier content is overwritten.
                this.message.setPayloadFromString(notice + wrapMsg);
                this.message.setSubType(1);
                this.message.setMediaType(0);
                this.message.setImageListCache(imageListCache);
                SendChatProtocol.sendToTargets((ArrayList<Integer>) this.memberIds, this.accountId, this.message);
            }
        }
    }
}
