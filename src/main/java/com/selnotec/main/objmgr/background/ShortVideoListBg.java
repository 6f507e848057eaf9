/*
 * Keeps an in-memory cache of short-video messages, indexed by integer id and by a
 * width&height&duration fingerprint. It drives the send, re-upload, download and cancel flows that
 * UI requests trigger on handler 45. Each flow changes the entry's content-type state, persists it
 * with saveRecord(), pushes it through sendMsgToUi and hands the work to the offline file task
 * manager. Server ids count upward and local ids count downward, and loadKeyIdRange() seeds both
 * counters from storage. After an upload, confirmShortVideo builds the chat message that is sent,
 * moves state and file path to the confirmed entry and drops the local one.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.processPM.ChatMessageRequest;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.DownloadShortVideoTask;
import com.selnotec.main.task.UploadShortVideoTask;
import com.selnotec.main.task.UploadVideoCaptureImageTask;
import com.selnotec.main.task.callback.Matcher2;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Background orchestrator for short-video messages.
 */
public class ShortVideoListBg extends BackgroundBase {

    /**
     * Last id handed out by allocateKeyId. It starts at 1 and is replaced by the stored maximum
     * when loadKeyIdRange() runs.
     */
    private int loadKeyIdRange = 1;
    /**
     * Counter for locally created ids, which allocateLocalKeyId moves downward. It starts at -10
     * until loadKeyIdRange() replaces it with the stored minimum.
     */
    private int nextLocalKeyId = -10;
    private HashList<Integer, VideoMessage> msgById = null;
    private HashList<String, Integer> keyByHash = null;
    /**
     * Chat id to message key, filled only by indexHashKey.
     */
    private HashList<Integer, String> hashKeyById = null;

    public ShortVideoListBg(CoService service) {
        super(service);
        this.loadKeyIdRange = 1;
        this.msgById = new HashList<>();
        this.keyByHash = new HashList<>();
        this.hashKeyById = new HashList<>();
    }

    /** Seeds id counters from storage (从持久层恢复 id 计数). */
    public void loadKeyIdRange() {
        // The upward counter starts at the largest stored id and the downward one at the smallest.
        // Since the allocators step before returning, new ids land outside the stored range on
        // each side.
        this.loadKeyIdRange = m_service.getDataManager().getShortVideoFileDb().getMaxKeyId();
        this.nextLocalKeyId = m_service.getDataManager().getShortVideoFileDb().getMinNsId();
    }

    /**
     * Increments before returning, so after a stored maximum of 40 is loaded the first id returned
     * is 41.
     */
    private int allocateKeyId() {
        this.loadKeyIdRange++;
        return this.loadKeyIdRange;
    }

    /**
     * Decrements before returning, so with the initial -10 the first local id is -11. After a
     * stored minimum of -12 is loaded it is -13.
     */
    private int allocateLocalKeyId() {
        this.nextLocalKeyId--;
        return this.nextLocalKeyId;
    }

    /**
     * Joins the three values with '&': 640, 480 and 15 give "640&480&15". This string is the key
     * used in keyByHash.
     */
    private static String buildHashKey(int width, int height, int duration) {
        return width + "&" + height + "&" + duration;
    }

    /** Update existing video message's frame info (更新/创建视频帧信息). */
    public VideoMessage upsertMsg(int keyId, int width, int height, int duration) {
        // A cached entry keeps its id and has the three values written through the session, sender
        // and receiver type setters. Only a newly built entry is also indexed under its
        // fingerprint.
        VideoMessage msg = this.msgById.get(Integer.valueOf(keyId));
        if (msg != null) {
            msg.setSessionType(width);
            msg.setSenderType(height);
            msg.setReceiverType(duration);
        } else {
            msg = new VideoMessage(m_service, keyId, width, height, duration);
            this.msgById.putLast(Integer.valueOf(keyId), msg);
            String hashKey = buildHashKey(width, height, duration);
            this.keyByHash.putLast(hashKey, Integer.valueOf(keyId));
        }
        return msg;
    }

    /** Get or create video message by fingerprint (通过指纹获取/创建视频消息). */
    public VideoMessage getOrCreateMsg(int width, int height, int duration) {
        // A known fingerprint returns whatever msgById holds for the mapped id. Otherwise the
        // entry gets a fresh id from allocateKeyId, so repeated calls with the same three values
        // reuse one entry while it stays indexed.
        String hashKey = buildHashKey(width, height, duration);
        Integer keyId = this.keyByHash.get(hashKey);
        if (keyId != null) {
            return this.msgById.get(keyId);
        }
        Integer newKey = allocateKeyId();
        VideoMessage msg = new VideoMessage(m_service, newKey, width, height, duration);
        this.msgById.putLast(newKey, msg);
        this.keyByHash.putLast(hashKey, newKey);
        return msg;
    }

    public VideoMessage getMsg(int keyId) {
        return this.msgById.get(Integer.valueOf(keyId));
    }

    /** Drops a deleted video message from the cache. */
    public void removeMsg(VideoMessage msg) {
        // Removes the entry under msg.getChatId() from msgById only.
        this.msgById.remove(Integer.valueOf(msg.getChatId()));
    }

    public List<VideoMessage> getAllMsgs() {
        return this.msgById.values();
    }

    /** Indexes keyId → fingerprint (建立 keyId 到指纹的索引). */
    public void indexHashKey(VideoMessage msg) {
        if (msg == null) {
            return;
        }
        // A null message is ignored; otherwise the chat id is mapped to the message key.
        this.hashKeyById.putLast(Integer.valueOf(msg.getChatId()), msg.getMessageKey());
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Dispatches on the sub-command: 0 re-pushes one entry, 1 creates and uploads a new video,
        // 2 re-uploads, 3 downloads and 4 cancels an upload. Other values do nothing.
        m_service.registerHandler(45, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message message) {
                ChatMessageRequest request = ChatMessageRequest.fromBundle(message.getData());
                switch (request.getSubCMD()) {
                    case 0: {
                        int keyId = request.getCode();
                        VideoMessage videoMsg = getMsg(keyId);
                        if (videoMsg == null) {
                            return;
                        }
                        // A state-1 entry whose non-empty path no longer exists is reset and saved
                        // before the push, so the UI receives the reset state. An empty path is
                        // left as is here, unlike in resetLostFileStates.
                        if (videoMsg.getContentType() == 1) {
                            String file = videoMsg.getExtra();
                            if (!TextUtils.isEmpty(file) && !new File(file).exists()) {
                                videoMsg.reset();
                                videoMsg.saveRecord();
                            }
                        }
                        sendMsgToUi(videoMsg);
                        break;
                    }

                    case 1: {
                        String fileName = request.getContent();
                        String localPath = request.getSender();
                        String fingerprint = request.getText();
                        long duration = request.getTime();
                        int chatType = request.getChatType();
                        int status = request.getStatus();
                        // The local id is allocated before the parameters are checked, so a
                        // rejected request still consumes one id.
                        int localKeyId = allocateLocalKeyId();
                        // The request is rejected when any of the three strings is empty or either
                        // file check returns false. Nothing is cached or sent in that case.
                        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(fingerprint) ||
                                !FileManager.checkAndDeleteEmptyFile(fileName) || !FileManager.checkAndDeleteEmptyFile(localPath)) {
                            AppLogger.logError("shortVideo", "ShortVideoListBG(onActivityMsg) : params error!");
                            return;
                        } else {
                            File file = new File(localPath);
                            File capture = new File(fileName);
                            // The packed record holds the local id, the localPath file name, the
                            // logged-in user's key and digit id, the fileName file's name and
                            // length, the chat type, status, duration and current elapsed seconds.
                            int sessionKey = m_service.getSessionState().msgKey;
                            String targetName = m_service.getObjectManager().loadLoginUser(sessionKey).getDigitId();
                            String content = " ";
                            String recordPayload = ShortVideoSegPacker.buildRecord(
                                    localKeyId,
                                    file.getName(),
                                    " ",
                                    sessionKey,
                                    targetName,
                                    capture.getName(),
                                    capture.length(),
                                    chatType,
                                    status,
                                    duration,
                                    TimeUtil.getElapsedSeconds(),
                                    content
                            );
                            // The chat message is created under the fingerprint string, marked sub
                            // type 1 and delivered locally before any upload starts.
                            ChatMessage msg = m_service.getChatMsgManager()
                                    .createMsg(fingerprint, ChatMsgManager.nextMsgId(), recordPayload);
                            msg.setSubType(1);
                            m_service.getChatMsgManager().receiveMsgNow(msg);
                            m_service.sendPm(ChatRequest.newRequestType3());
                            // Local id, session key and the message's peer id fill the three
                            // fingerprint slots. The cached entry itself receives an id from
                            // allocateKeyId, not the local id.
                            VideoMessage videoMsg = getOrCreateMsg(localKeyId, sessionKey, msg.getPeerId());
                            videoMsg.setThumbPath(localPath);
                            videoMsg.setExtra(fileName);
                            // State 6 with progress 1 is the same state that case 2 restores
                            // before it resubmits an upload.
                            videoMsg.setContentType(6);
                            videoMsg.setProgress(1);
                            videoMsg.setMessageKey(fingerprint);
                            videoMsg.saveRecord();
                            sendMsgToUi(videoMsg);
                            // The upload task receives both the chat message and the entry, which
                            // was saved in state 6 just before.
                            m_service.getOfflineFileTaskMgr().submit(new UploadVideoCaptureImageTask(m_service, msg, videoMsg));
                            m_service.sendPm(ChatRequest.newType35Request(5));
                        }
                        break;
                    }

                    case 2: {
                        int keyId2 = request.getCode();
                        AppLogger.logInfo("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD : keyId=" + keyId2);
                        VideoMessage msg2 = getMsg(keyId2);
                        if (msg2 == null) {
                            AppLogger.logError("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD file== null ");
                            return;
                        } else {
                            ChatMessage msg = msg2.loadMessage();
                            // A re-upload needs the linked chat message and a recorded path. A
                            // path that fails the file check also triggers the lost-file toast.
                            if (msg == null || TextUtils.isEmpty(msg2.getExtra())) {
                                AppLogger.logError("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,filepath = null ");
                                return;
                            } else {
                                if (!FileManager.checkAndDeleteEmptyFile(msg2.getExtra())) {
                                    AppLogger.logError("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,file not exist path=" + msg2.getExtra());
                                    m_service.sendPm(LoginRequest.createToast(R.string.upload_file_is_lost));
                                    return;
                                }
                                int state = msg2.getContentType();
                                AppLogger.logInfo("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD state=" + state + " nsId=" + msg2.getSessionType());
                                // Only states 7 and 9 may be re-uploaded. State 9 is what case 4
                                // sets on cancel, so a cancelled upload can restart here; any
                                // other state is left untouched.
                                if (state != 7 && state != 9) {
                                    return;
                                } else {
                                    msg2.setContentType(6);
                                    msg2.saveRecord();
                                    m_service.getChatMsgManager().updateMsgServerTime(msg, 1, -1);
                                    sendMsgToUi(msg2);

                                    m_service.getOfflineFileTaskMgr().submit(new UploadVideoCaptureImageTask(m_service, msg, msg2));
                                    m_service.sendPm(ChatRequest.newType35Request(5));
                                }
                            }
                        }
                        break;
                    }

                    case 3: {
                        int keyId3 = request.getCode();
                        VideoMessage msg3 = getMsg(keyId3);
                        if (msg3 == null) {
                            return;
                        } else {
                            int state2 = msg3.getContentType();
                            // State 2 is what this branch sets when it queues a download, so a
                            // repeated request for the same entry stops here.
                            if (state2 == 2) {
                                AppLogger.logInfo("shortVideo", "SUB_DOWNLOAD, keyId=" + keyId3 + ", fail reason = already download.");
                                return;
                            } else {
                                // The space check runs only when no task named
                                // downShortVideo_<chatId> is queued. If space is short, the UI
                                // gets reason 102 with enabled false.
                                boolean isInQueue = m_service.getOfflineFileTaskMgr().contains("downShortVideo_" + msg3.getChatId());
                                if (!isInQueue) {
                                    boolean hasSpace = hasSpaceFor((ChatMessage2) msg3);
                                    if (!hasSpace) {
                                        AppLogger.logInfo("shortVideo", "SUB_DOWNLOAD, keyId=" + keyId3 + ", fail reason = not enough space.");
                                        sendErrorResult(msg3, false, 102);
                                        return;
                                    }
                                }
                                // The entry is set to state 2 and saved before the task is
                                // submitted, so later requests for it hit the early return above.
                                msg3.setContentType(2);
                                msg3.saveRecord();
                                sendMsgToUi(msg3);
                                AppLogger.logFatal("shortVideo", "测试 ShortVideoListBG(onActivityMsg) : keyId=" + keyId3 + ",fileType=" + msg3.getDurationSec());
                                DownloadShortVideoTask task = new DownloadShortVideoTask(msg3);
                                m_service.getOfflineFileTaskMgr().submit(task);
                            }
                        }
                        break;
                    }

                    case 4: {
                        int keyId4 = request.getCode();
                        VideoMessage file2 = getMsg(keyId4);
                        if (file2 == null) {
                            AppLogger.logError("shortVideo", "cancelUpload, error, no webfile exist. keyId=" + keyId4);
                            return;
                        } else {
                            String thumbPath = file2.getSessionId();
                            // Cancelling needs the session id, which also keys the chat session
                            // and the sending list, and it needs a linked chat message.
                            if (thumbPath == null || file2.loadMessage() == null) {
                                AppLogger.logError("shortVideo", "cancelUpload, error, lack of param. keyId=" + keyId4 + ", hashKey=" + thumbPath);
                                return;
                            } else {
                                m_service.getChatMsgManager().updateMsgServerTime(file2.loadMessage(), 3, 5);
                                // State 9 marks the cancel and lets case 2 resubmit the upload
                                // later.
                                file2.setContentType(9);
                                file2.saveRecord();
                                sendMsgToUi(file2);
                                String fileName2 = UploadVideoCaptureImageTask.buildUploadKey(file2);
                                // The task is addressed by the key UploadVideoCaptureImageTask
                                // builds for this entry. As logged, the flags tell whether a task
                                // existed and whether it was running.
                                boolean[] executionFlags = m_service.getOfflineFileTaskMgr().changeState(1, fileName2);
                                AppLogger.logInfo("shortVideo", "ShortVideoListBG cancelUpload, keyId=" + keyId4 + ", hasTask=" + executionFlags[0] + ",isTaskRunning=" + executionFlags[1]);
                                ChatSession chatSession = m_service.getObjectManager().getChat(thumbPath);
                                // The pending send is removed by session id and the chat message's
                                // client time, then the session is pushed.
                                m_service.getSendingMsgManager().removeSendMsg(thumbPath, file2.loadMessage().getClientTime());
                                m_service.sendPm(chatSession);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void clean() {
        // Clears all three indexes but not the id counters, which keep counting from their current
        // values.
        this.msgById.clear();
        this.keyByHash.clear();
        this.hashKeyById.clear();
    }

    /** Resets downloaded (state 1) messages whose local file is missing.
     *  如果下载完成但本地文件丢失,重置其状态. */
    public void resetLostFileStates() {
        // Walks msgById by position. Each state-1 entry whose path is empty or whose file is gone
        // is reset, saved and pushed.
        for (int i = 0; i < this.msgById.size(); i++) {
            VideoMessage msg = this.msgById.getAt(i);
            if (msg.getContentType() == 1) {
                String file = msg.getExtra();
                if (TextUtils.isEmpty(file) || !new File(file).exists()) {
                    msg.reset();
                    msg.saveRecord();
                    sendMsgToUi(msg);
                    AppLogger.logDebug("shortVideo", "ShortVideoListBG, resetAllDownedStateFileLost, file=" + msg.getPath());
                }
            }
        }
    }

    /** Check local disk has space for future download (预留至少 20MB 空闲). */
    private boolean hasSpaceFor(ChatMessage2 msg) {
        // The callback only collects the remaining byte counts of queued DownloadShortVideoTask
        // instances and returns false for every task.
        final List<Long> list = new LinkedList<>();
        m_service.getOfflineFileTaskMgr().forEachTask(new Matcher2<BaseTask>() {
            @Override
            public boolean matches(BaseTask task) {
                if (task instanceof DownloadShortVideoTask) {
                    list.add(Long.valueOf(((DownloadShortVideoTask) task).getRemainingBytes()));
                }
                return false;
            }
        });
        long totalSpace = m_service.getSettingsStore().getAvailableSpace();
        long usedSpace = 0L;
        for (Long remaining : list) {
            usedSpace += remaining;
        }
        // Free space is the available space minus a 20971520-byte reserve minus the bytes still
        // owed to queued downloads. Example: 104857600 available and 31457280 pending give
        // 104857600 − 20971520 − 31457280 = 52428800.
        long freeSpace = totalSpace - 20971520L - usedSpace;
        AppLogger.logDebug("shortVideo", "ShortVideoListBG, space_cal, realSize=" + totalSpace + " alSpace=" + usedSpace + " curSpace=" + freeSpace);
        if (freeSpace <= 0L) {
            return false;
        }
        // The bytes needed are getTimestamp() minus getReceiveTime(). Zero or less passes;
        // otherwise the amount must be strictly below the free space, so 52428800 needed against
        // 52428800 free fails.
        long neededSize = msg.getTimestamp() - msg.getReceiveTime();
        AppLogger.logDebug("shortVideo", "ShortVideoListBG, space_cal, fileSize=" + msg.getTimestamp() + " doneSize=" + msg.getReceiveTime() + " neededSize=" + neededSize);
        if (neededSize <= 0L) {
            return true;
        }
        return neededSize < freeSpace ? true : false;
    }

    /** Broadcast video message to UI (将视频消息推送到 UI). */
    public void sendMsgToUi(VideoMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessageRequest request = ChatMessageRequest.fromChatMessage(msg);
        m_service.sendPm(request);
    }

    /** Push error result (错误结果通知). */
    public void sendErrorResult(VideoMessage msg, boolean enabled, int reason) {
        if (msg == null) {
            return;
        }
        // Request type 5 carries the chat id as code, the flag as enabled, the entry's current
        // state as level and the reason as position.
        ChatMessageRequest request = ChatMessageRequest.create(5);
        request.setCode(msg.getChatId());
        request.setEnabled(enabled);
        request.setLevel(msg.getContentType());
        request.setPosition(reason);
        m_service.sendPm(request);
    }

    private void processWebFileOptResult(int keyId, int result) {
        VideoMessage msg = getMsg(keyId);
        if (msg == null) {
            AppLogger.logError("ShortVideoListBG processWebFileOptResult file == null !");
            return;
        } else {
            // The entry takes the result as its state and is pushed for any result. The linked
            // chat message is changed and stored only for results 0, 8, 9 and 13.
            msg.setContentType(result);
            msg.saveRecord();
            sendMsgToUi(msg);
            ChatMessage chatMsg = msg.loadMessage();
            if (chatMsg != null) {
                // Results 0 and 8 set sub type 2. Results 9 and 13 set sub type 3, clear the
                // session's notification and set extra type A to 5. Any other result, such as the
                // 10 from confirmShortVideo, returns before the chat message is stored.
                switch (result) {
                    case 0:
                    case 8:
                        chatMsg.setSubType(2);
                        break;
                    case 9:
                    case 13:
                        chatMsg.setSubType(3);
                        NotifyManager.clearMessageNotify(m_service, chatMsg.getSessionKey());
                        chatMsg.setExtraTypeA(5);
                        break;
                    default:
                        return;
                }
                // The entry's session id selects both the message table and the session in the
                // chat manager.
                String playTime = msg.getSessionId();
                m_service.getDataManager().getMsgTable(playTime).insertMsg(chatMsg);
                m_service.getChatMsgManager().updateMsg(playTime, chatMsg);
            }
        }
    }

    private void processShortVideoReplacement(int oldKeyId, int newKeyId) {
        // Equal ids leave nothing to replace. An id missing from the cache yields a null chat
        // message, and nothing changes unless the old entry is cached.
        if (oldKeyId == newKeyId) {
            return;
        } else {
            ChatMessage targetMsg;
            ChatMessage tempMsg;
            AppLogger.logFatal("shortVideo", "dev ShortVideoListBG processShortVideoReplacement  oldKeyId=" + oldKeyId + " newKeyId=" + newKeyId);
            VideoMessage oldVideo = getMsg(oldKeyId);
            VideoMessage newVideo = getMsg(newKeyId);
            if (oldVideo == null) {
                targetMsg = null;
            } else {
                targetMsg = oldVideo.loadMessage();
            }
            if (newVideo != null) {
                tempMsg = newVideo.loadMessage();
            } else {
                tempMsg = null;
            }
            if (oldVideo != null) {
                // The old entry is reset and dropped from msgById. The new entry inherits its path
                // only when it has none, and the chat messages are swapped only when both exist.
                oldVideo.reset();
                this.msgById.remove(Integer.valueOf(oldKeyId));
                if (newVideo != null && TextUtils.isEmpty(newVideo.getExtra())) {
                    newVideo.setExtra(oldVideo.getExtra());
                    newVideo.saveRecord();
                }
                if (targetMsg != null && tempMsg != null) m_service.getChatMsgManager().replaceMsgInternal(oldVideo.getSessionId(), targetMsg, tempMsg, true);
            }
        }
    }

    /**
     * Replaces the local short video message with the confirmed one after upload and sends it.
     */
    public void confirmShortVideo(@NonNull UploadShortVideoTask task, int keyId, int directoryId) {
        // The task's file type holds the local id of the entry being replaced. If that entry is
        // not cached, the confirmation is dropped.
        int oldKey = task.getFileType();
        VideoMessage oldVideo = getMsg(oldKey);
        if (oldVideo == null) {
            return;
        } else {
            int contactId = ChatMsgManager.nextMsgId();
            String playTime = task.getSenderUid();
            int sessionKey = m_service.getSessionState().msgKey;
            String targetName = m_service.getObjectManager().loadLoginUser(sessionKey).getDigitId();

            // The confirmed entry comes from the task background object's lookup, keyed by server
            // id, session key and directory id.
            VideoMessage webFile = m_service.getObjectManager().getTaskBG().getOrCreateMsg(keyId, sessionKey, directoryId);

            String recordPayload = ShortVideoSegPacker.buildRecord(keyId,
                    task.getLocalPath2(),
                    task.getFileId2(),
                    sessionKey,
                    targetName,
                    task.getLocalPath(),
                    task.getFileSize(),
                    task.getSrcNum(),
                    task.getDirId(),
                    task.getFileSize2(),
                    task.getProgress(),
                    task.getFileId());
            ChatMessage msg = m_service.getChatMsgManager().createMsg(playTime, contactId, recordPayload);
            AppLogger.logInfo("shortVideo", "confirmShortVideo, oldKeyId=" + oldKey + ", newKeyId=" + webFile.getChatId() + ", msg=" + msg);
            msg.setSubType(1);

            // The new message is stored in the session's table before the state update and the
            // swap below.
            m_service.getDataManager().getMsgTable(playTime).insertMsg(msg);

            // processWebFileOptResult looks the id up in this object's cache, and with result 10
            // it changes only the video entry's state.
            processWebFileOptResult(webFile.getChatId(), 10);
            // The path is copied here, before processShortVideoReplacement calls reset() on the
            // old entry.
            webFile.setExtra(oldVideo.getExtra());
            webFile.saveRecord();
            processShortVideoReplacement(oldKey, webFile.getChatId());
            // 删除旧的 web file 记录
            oldVideo.deleteRecord();
            // Only after the swap and the deletion of the old record is the message sent, tracked
            // as sending and made the session's last message.
            SendChatProtocol.sendChatMsg(m_service, playTime, msg);
            m_service.getSendingMsgManager().addSendMsg(playTime, msg);
            ChatSession chatSession = m_service.getObjectManager().getChat(playTime);
            chatSession.updateLastMessage(msg, true);
            m_service.sendPm(chatSession);
        }
    }
}
