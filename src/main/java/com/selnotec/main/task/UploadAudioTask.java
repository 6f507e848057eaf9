package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

public class UploadAudioTask extends BaseTask {

    private int chatType;
    private int parsedFirst;
    private int parsedSecond;
    private String uploadUserId;
    private int uploadMode;
    private String audioKey;
    private String remoteUrl;
    private ChatMessage chatMsg;
    private String uploadResult;
    private CoService service;

    public UploadAudioTask(CoService service, int chatType, String audioKey, String url, ChatMessage chatMsg) {
        super(url);
        this.service = service;
        this.chatType = chatType;
        this.audioKey = audioKey;
        int[] parsed = ChatTarget.parseHashKey(audioKey);
        this.parsedFirst = parsed[0];
        this.parsedSecond = parsed[1];
        this.remoteUrl = url;
        this.uploadUserId = this.service.getSettingsStore().getValue("U_AUD");
        this.chatMsg = chatMsg;
    }

    @Override
    public void execute() {
        UploadFileInfo uploadFileInfo = new UploadFileInfo(chatType, parsedSecond, uploadMode, false, remoteUrl, uploadUserId);
        RotatingUrlList upload_audio_urls = service.getUploadServers();
        String audio_upload_url = upload_audio_urls.getCurrent();
        if (0 == upload_audio_urls.size()) return;
        int times = 0;
        while (!isStopped() && times < 3 * upload_audio_urls.size()) {
            uploadResult = Downloader.download(audio_upload_url, false, uploadFileInfo,
                    DownloadConfig.Builder.create().setTaskController(starter).build());
            AppLogger.logInfo("upload audio ret :" + uploadResult);
            if (uploadResult != null && "0".equals(uploadResult.split(",")[0]))
                break;
            upload_audio_urls.advance();
            audio_upload_url = upload_audio_urls.getCurrent();
            ++times;
        }

        AppLogger.logInfo("upload audio result:" + uploadResult);
    }

    @Override
    public void attach(Context context) {
        //更新本地数据
        ChatSession chatSession = this.service.getObjectManager().getChat(audioKey);

        String[] audio_ret = null;
        String audio_ret_code = null;
        if (uploadResult != null) {
            audio_ret = uploadResult.split(",");
            audio_ret_code = audio_ret[0];
        }
        if (uploadResult == null || !audio_ret_code.equals("0")) {
            chatMsg.setSubType(3);
            chatMsg.setExtraTypeA(4);
            //更新数据库中聊天记录状态
            service.getDataManager().getMsgTable(audioKey).insertMsg(chatMsg);
            //取消上传标识
            service.getSendingMsgManager().removeSendMsg(audioKey, chatMsg.getClientTime());
            //刷新ui
            notifyUploadFailed(audioKey, chatMsg);
            if (chatSession.updateLastMessage(chatMsg, false)) {
                service.sendPm(chatSession);
            }
        } else {
            //上传成功 发送语音消息
            String url = audio_ret[1];
            AppLogger.logDebug("audio uploadTaskFinish url = " + url);
            //保存至本地缓存
            String fileKey = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            fileKey = ThumbImageDownloadTask.stripExtension(fileKey);
            service.getDataManager().getResUrlDb(audioKey).saveResUrl(fileKey, audioKey, url, "");
            SendChatProtocol.sendChatMsg(service, audioKey, chatMsg);
            service.getSendingMsgManager().addSendMsg(audioKey, chatMsg);
            chatSession.updateLastMessage(chatMsg, true);
        }
    }

    private void notifyUploadFailed(String audioKey, ChatMessage chatMsg) {
        ChatRequest nMsg = ChatRequest.newBySubCmd(6);
        nMsg.setPlainText(audioKey);
        nMsg.addIndexedInt(0, chatMsg.getDayKey());
        nMsg.setGroupMsgNum(1);
        nMsg.fillFromChatMessage(0, chatMsg);
        nMsg.resetIndex();
        service.sendPm(nMsg);
    }
}
