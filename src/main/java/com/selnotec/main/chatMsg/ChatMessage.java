/*
 * Holds one chat message: its sender, peer, chat type, times and flags, plus its packed payload
 * bytes and a fingerprint that setPayload derives from the sender id, the client time and the
 * payload. parseData parses the payload once into a cached MsgData. On that first parse it also
 * starts downloads or URL requests for a custom image, image segments, audio, web files and
 * short-video covers. A message waiting on a file is registered with the chat message manager as
 * pending under that file's key. The image, thumbnail and cover callbacks send one sub-command 6
 * ChatRequest for each pending message and then drop the pending list. getSessionKey, built from
 * the chat type and the other party, keys most resource-URL lookups. setSendId and setClientTime
 * should come before setPayload, and setCustomImageUrl before the first parseData.
 */
package com.selnotec.main.chatMsg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.data.ChatMsgInfo;
import com.selnotec.main.chatMsg.packer.ChatDataPacker;
import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.chatMsg.packer.TextPacker;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.chatMsg.segment.SegmentParser;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HexCodec;
import com.selnotec.main.misc.MersenneTwisterFast;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.protocol.PhotoVoiceUrlProtocol;
import com.selnotec.main.task.DownloadAudioTask;
import com.selnotec.main.task.DownloadImageTask;
import com.selnotec.main.task.FileDownloadTask;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.callback.ReportCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 传递用的数据结构，接收和发送都在该结构上进行.
 */
public class ChatMessage {
    /**
     * Supplies the current user's msgKey, settings directories, data manager and task managers, so
     * it must be non-null before isSentByMe, parseData, getSessionKey or create are used.
     */
    private CoService service = null;
    /**
     * -1 means unset, and getFingerprintMaterial logs an error if it is still -1 when a
     * fingerprint is made.
     */
    private int sendId = -1;
    private int chatType = 0;
    private int peerId = -1;
    /**
     * 0 means unset, and it is logged the same way as an unset sendId when a fingerprint is made.
     */
    private int clientTime = 0;
    private int timestamp = 0;
    private int extraTime = 0;
    private int seqNo = 0;
    private boolean read = false;
    private int subType = -1;
    private byte[] payload = null;
    /**
     * Recomputed by setPayload and set as given by setPayloadAndFingerprint; appendPayload changes
     * the payload without touching it.
     */
    private String fingerprint = null;
    private String content = "";
    private boolean deleted = false;
    private boolean hidden = false;
    private boolean favorited = false;
    private int mediaType = 0;
    private boolean forceVisible = false;
    private boolean pinned = false;
    /**
     * Parse cache; null means not parsed yet. parseData runs its download side effects only while
     * this is null.
     */
    private MsgData parsedData = null;
    /**
     * Derived in setTimestamp and -1 until a timestamp is set.
     */
    private int dayKey = -1;
    private int extraIdA = -1;
    private int extraIdB = -1;
    private int extraIdC = 0;
    private ChatMsgInfo helper;
    /**
     * When true, parseData ORs it into the parsed snapchat flag.
     */
    private boolean autoSaveEnabled = false;

    public int getExtraIdC() {
        return extraIdC;
    }

    public void setExtraIdC(int extraIdC) {
        this.extraIdC = extraIdC;
    }

    @NonNull
    public ChatMsgInfo getHelper() {
        // The helper is made lazily from the fingerprint and session key current at first use. If
        // it is made before the payload or peer is set, it keeps those early values.
        if (helper == null) {
            helper = new ChatMsgInfo(fingerprint,
                    getSessionKey());
        }
        return helper;
    }

    public void setHelper(ChatMsgInfo helper) {
        this.helper = helper;
    }

    //扩展属性在helper中
    /**
     * 设置长度
     */
    public void setExtraLength(int length) {
        getHelper().setLength(length);
    }

    /**
     * 取得长度
     */
    public int getExtraLength() {
        return getHelper().getLength();
    }

    /**
     * 设置偏移量
     */
    public void setExtraOffset(int offset) {
        getHelper().setOffset(offset);
    }

    /**
     * 取得偏移量
     */
    public int getExtraOffset() {
        return getHelper().getOffset();
    }

    /**
     * 设置标记位
     */
    public void setExtraFlag(boolean flag) {
        getHelper().setExpanded(flag);
    }

    /**
     * 取得标记位
     */
    public boolean getExtraFlag() {
        return getHelper().isExpanded();
    }

    public ChatMessage(CoService service) {
        this.service = service;
    }

    public CoService getService() {
        return this.service;
    }

    //发送者是否为当前用户
    public boolean isSentByMe() {
        // Compares the sender with the logged-in user's msgKey from the service's session state.
        return sendId == service.getSessionState().msgKey;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getPeerId() {
        return peerId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getClientTime() {
        return clientTime;
    }


    public void setClientTime(int clientTime) {
        this.clientTime = clientTime;
        // Setting the client time also overwrites extraTime, so call setExtraTime afterwards to
        // keep a different value.
        setExtraTime(clientTime);
    }

    public int getExtraTime() {
        return extraTime;
    }

    public void setExtraTime(int time) {
        extraTime = time;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        // The timestamp is formatted as "yyyy.MM.dd" and passed to MessageQueue.parseDigits to get
        // an integer day key. Messages on the same formatted date therefore share a key.
        dayKey = MessageQueue.parseDigits(TimeUtil.formatSeconds(this.timestamp,
                "yyyy.MM.dd"));
    }

    //将时间戳的日期转为整型以供比较
    public int getDayKey() {
        return dayKey;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean readFlag) {
        read = readFlag;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * 打包文本内容，设置为新的内容并更新指纹{@link #fingerprint}
     */
    public void setPayloadFromString(String payload) {
        // ChatDataPacker packs the text with this message's context, and setPayload then
        // recomputes the fingerprint from the current sendId and clientTime.
        setPayload(ChatDataPacker.packChatData(payload, this));
    }

    public void setPayload(byte[] content) {
        payload = content;
        // Reads sendId and clientTime at this moment, so changing either later leaves a
        // fingerprint built from the old values.
        fingerprint = computeFingerprint(payload, sendId, clientTime);
    }

    public void setPayloadAndFingerprint(byte[] content, String snapshot) {
        payload = content;
        // Stores the given fingerprint without recomputing it from the bytes.
        fingerprint = snapshot;
    }

    public byte[] getPayload() {
        return payload;
    }

    private static String computeFingerprint(byte[] content, int sendId,
                                             int clientTime) {

        // The fingerprint string comes from MersenneTwisterFast.makeDataFingerprinter run over the
        // 8-byte header plus payload built below.
        return MersenneTwisterFast.makeDataFingerprinter(
                getFingerprintMaterial(content, sendId, clientTime));

    }

    private static byte[] getFingerprintMaterial(byte[] content, int sendId,
                                                 int clientTime) {
        // Missing ids are only logged; the fingerprint is still built, here with -1 as the sender.
        if (sendId == -1) {
            AppLogger.logError("makeFingerprint m_sendID not init");
        }
        if (clientTime == 0) {
            AppLogger.logError("makeFingerprint m_clientTime not init");
        }
        // Layout is 4 bytes sendId, 4 bytes clientTime, then the payload. For example, a 10-byte
        // payload gives 18 bytes of material. A null payload throws on content.length.
        byte[] material = new byte[content.length + 8];
        byte[] head = HexCodec.intToBytes(sendId);
        // Takes exactly the first 4 bytes of HexCodec.intToBytes, in whatever byte order that
        // method produces.
        System.arraycopy(head, 0, material, 0, 4);
        head = HexCodec.intToBytes(clientTime);
        System.arraycopy(head, 0, material, 4, 4);
        System.arraycopy(content, 0, material, 8, content.length);
        return material;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hide) {
        hidden = hide;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Defaults to true.
     */
    private boolean autoDownload = true;

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean down) {
        autoDownload = down;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean marked) {
        favorited = marked;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setExtraIdA(int tag) {
        this.extraIdA = tag;
    }

    public int getExtraIdA() {
        return this.extraIdA;
    }

    public void setExtraIdB(int tag) {
        this.extraIdB = tag;
    }

    public int getExtraIdB() {
        return this.extraIdB;
    }

    private boolean locked = false;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    public void setExtraValueA(int value) {
        this.extraValueA = value;
    }

    public void setExtraValueB(int value) {
        this.extraValueB = value;
    }

    /** How many members confirmed (read) the message. */
    public int getExtraValueA() {
        return extraValueA;
    }

    /** How many members are to confirm the message. */
    public int getExtraValueB() {
        return extraValueB;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean t) {
        pinned = t;
    }

    //解析消息后，强制可见或ID列表含有全体标记时可见
    public boolean isVisible() {
        // Calls parseData, so the first call can start downloads and URL requests as a side
        // effect.
        parseData();
        MsgData pd = parsedData;
        if (pd != null) {
            List<Integer> ids = pd.getIdList();
            if (ids != null) {
                // When the payload is null, or the parse has no id list, only forceVisible
                // decides.
                return forceVisible || ids.contains(MentionParser.maxMentionCount);
            }
        }
        return forceVisible;

    }

    public void setForceVisible(boolean visible) {
        forceVisible = visible;
    }

    public boolean isAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    public void setAutoSaveEnabled(boolean isOpen) {
        this.autoSaveEnabled = isOpen;
    }

    /**
     * 解析消息数据，并按需下载图片、语音及视频缩略图
     */
    public void parseData() {
        // With no payload nothing is parsed and parsedData stays null, which getParsedData callers
        // must handle.
        if (payload == null) {
            return;
        }
        // Everything below runs only for the first parse. appendPayload or setParsedData(null)
        // makes the next call parse and start downloads again.
        if (parsedData == null) {
            parsedData = SegmentParser.parse(payload, this, 0);
            // A payload that is already snapchat stays snapchat; autoSaveEnabled can only turn the
            // flag on.
            parsedData.setSnapchat(parsedData.isSnapchat() || autoSaveEnabled);
            parsedData.setSend(sendId == service.getSessionState().msgKey);
            String fileRoot = service.getSettingsStore().getDirPath("U_IMG");
            // Needs both a URL and a derived name (setCustomImageUrl sets the name only when the
            // URL has a '/'), and runs only if the file under the U_IMG directory is missing or
            // empty.
            if (!customImageUrl.equals("") && !customImageName.equals("")) {
                if (!FileManager.isFileNotEmpty(fileRoot + customImageName)) {
                    // The download task's key is built with ChatTarget.makeHashKey(0, 6).
                    String task = ChatTarget.makeHashKey(0, 6);
                    DownloadImageTask reqPic = new DownloadImageTask(service, task, customImageUrl,
                            customImageName, new ReportCallback() {
                        @Override
                        public void onReport(Context context, int result, String thumbFileName, String
                                url, String des, String task) {

                            CoService service = (CoService) context;
                            // A result of 0 is treated as failure and only logged; any other value
                            // counts as success.
                            if (result == 0) {
                                AppLogger.logError("图片下载失败 fileName: " + thumbFileName + " url: " + url);
                            } else {
                                LinkedList<ChatMessage> msgs = service.getChatMsgManager().getPendingMsgs(task);
                                if (msgs == null) {
                                    return;
                                }
                                for (ChatMessage msg : msgs) {
                                    // Each pending message gets its own request carrying the
                                    // callback's description text, the message's day key at index
                                    // 0 and a group count of 1. The index is reset before sending.
                                    ChatRequest req = ChatRequest.newBySubCmd(6);
                                    req.setPlainText(des);
                                    req.addIndexedInt(0, msg.getDayKey());
                                    req.setGroupMsgNum(1);
                                    req.fillFromChatMessage(0, msg);
                                    req.resetIndex();
                                    service.sendPm(req);
                                }
                            }
                            // The pending list is dropped after both failure and success. The only
                            // exception is success with no list, which returns early.
                            service.getChatMsgManager().removePendingMsgs(task);
                        }
                    });
                    service.getHttpDownloadTaskMgr().submit(reqPic);
                }
            }
            // Cleared after the first parse whether or not a download started. A custom URL set
            // later has no effect until the parse cache is reset.
            customImageUrl = "";
            customImageName = "";
            ArrayList<String> segs = parsedData.getAtList();
            if (segs != null) {
                for (String seg : segs) {
                    boolean getFile = false;
                    // The URL database is checked only when a peer is set. With peerId -1 no URL
                    // request is sent either.
                    if (peerId != -1) {
                        getFile = service.getDataManager().getResUrlDb(getSessionKey()).findById(seg) != null;
                    }
                    //未获取到filemap，需获取
                    if (!getFile) {
                        if (peerId != -1) {
                            // The requested name is the segment plus its extra value from the
                            // parse.
                            String name = seg + parsedData.getExtra(seg);
                            int target;
                            target = service.getSessionState().msgKey;
                            int dest = peerId;
                            // In chat type 0, when the peer is the current user the request goes
                            // to the sender instead. For example, if the user is 100 and sender
                            // 200 sent to peer 100, dest becomes 200.
                            if (chatType == 0 && target == dest) {
                                dest = sendId;
                            }
                            PhotoVoiceUrlProtocol.sendImageUrl(service, dest, sendId, name, chatType);

                        }
                    }
                    // The thumbnail check is separate from the URL request above. The message is
                    // registered as pending under the segment name before any download is known to
                    // start.
                    if (ThumbImageDownloadTask.needsDownload(ThumbImageDownloadTask
                            .thumbFileName(seg), chatType)) {
                        service.getChatMsgManager().addPendingMsg(seg, this);
                        if (peerId != -1) {
                            //根据fn从url获取map中获取hashkey与url
                            String sessionKey = getSessionKey();
                            String[] urlMap = service.getDataManager().getResUrlDb(sessionKey).findById(seg);
                            // Without a stored URL pair nothing is downloaded now, but the message
                            // stays registered as pending under the segment.
                            if (urlMap != null) {
                                ThumbImageDownloadTask task = new ThumbImageDownloadTask
                                        (service, urlMap[0], urlMap[1], seg,
                                                new ReportCallback() {


                                                    @Override
                                                    public void onReport(Context context, int result,
                                                                         String thumbFileName, String url, String task, String oriFn) {

                                                        CoService service = (CoService) context;
                                                        if (result == 0) {
                                                            AppLogger.logError("ChatMsg, " +
                                                                    "parseData, " +
                                                                    "图片下载失败 fileName: "
                                                                    + thumbFileName + " url: " + url);
                                                        } else {
                                                            // Pending messages are looked up and removed by the
                                                            // callback's original file name, and the task string
                                                            // is sent as the plain text.
                                                            LinkedList<ChatMessage> msgs = service
                                                                    .getChatMsgManager()
                                                                    .getPendingMsgs(oriFn);

                                                            if (msgs == null)
                                                                return;
                                                            for (ChatMessage msg : msgs) {
                                                                ChatRequest req = ChatRequest
                                                                        .newBySubCmd(6);
                                                                req.setPlainText(task);
                                                                req.addIndexedInt(0, msg.getDayKey());
                                                                req.setGroupMsgNum(1);
                                                                req.fillFromChatMessage(0, msg);
                                                                req.resetIndex();
                                                                service.sendPm(req);
                                                            }
                                                        }
                                                        service.getChatMsgManager().removePendingMsgs
                                                                (oriFn);
                                                    }
                                                }, 0);
                                service.getThumbTaskMgr().submit(task);
                            }
                        }
                    }
                }
            }
            String fileRoot2 = service.getSettingsStore().getDirPath("U_AUD");
            String audio = parsedData.getAudioPath();
            if (!TextUtils.isEmpty(audio)) {
                // Only an audio file missing or empty under the U_AUD directory is fetched, and
                // the message is registered as pending before the URL lookup.
                if (!FileManager.isFileNotEmpty(fileRoot2 + audio)) {
                    service.getChatMsgManager().addPendingMsg(audio, this);
                    // Built by concatenation from peerId, unlike getSessionKey. The lookup key
                    // drops the extension, so the audio name must contain a dot or substring(0,
                    // -1) throws.
                    String sessionKey = chatType + "&" + peerId;
                    String[] urls = service.getDataManager().getResUrlDb(sessionKey).findById(audio.substring(0, audio
                            .lastIndexOf(".")));
                    String[] urlMap = urls;
                    if (urls == null) {
                        //再以发送者ID组成的会话键查找
                        sessionKey = chatType + "&" + sendId;
                        urls = service.getDataManager().getResUrlDb(sessionKey).findById(audio.substring(0, audio
                                .lastIndexOf(".")));
                        if (urls != null) {
                            urlMap = urls;
                        } else {
                            int target;
                            target = service.getSessionState().msgKey;
                            int dest = peerId;

                            if (chatType == 0 && target == dest) {
                                dest = sendId;
                            }
                            PhotoVoiceUrlProtocol.sendVoiceUrl(service, dest, sendId, audio,
                                    chatType);
                            // Leaves parseData after asking for the voice URL. The web-file,
                            // short-video and reply-length steps below do not run in this parse.
                            return;
                        }
                    }
                    // urlMap holds the pair found under the peer key or, failing that, under the
                    // sender key. Index 0 and index 1 are passed on to DownloadAudioTask.
                    DownloadAudioTask task = new DownloadAudioTask(this.service, urlMap[0],
                            urlMap[1], audio);
                    service.getHttpDownloadTaskMgr().submit(task);
                }
            }
            String webFileInfo = parsedData.getSummary();
            if (webFileInfo != null && !webFileInfo.equals("")) {

                String[] infoParts = WebFileParser.splitInfo(webFileInfo);
                // The web-file record is found in the cloud object store by the parsed message
                // type.
                ChatMessage2 webFile = service.getObjectManager().getCloudBG().getMsgById(parsedData.getMsgType());
                if (webFile != null) {
                    if (infoParts != null) {
                        // Only a record not yet saved takes data from this message, while an
                        // unsplittable info string hides the record.
                        if (!webFile.isSaved()) {
                            webFile.applyParsedData(this);
                        }
                    } else {
                        //无法解析时隐藏该条目
                        webFile.setVisible(false);
                    }
                } else {
                    AppLogger.logError("webFile~", "ChatMsg,parseData, no web file data");
                }
            }
            // Each entry is a short-video record that ShortVideoSegPacker splits into fields.
            // Unsplittable entries are skipped.
            ArrayList<String> fullList = parsedData.getNickList();
            if (!CollectionUtils.isEmptyCollection(fullList)) {
                for (int i = 0; i < fullList.size(); i++) {
                    int targetID;
                    String[] fields = ShortVideoSegPacker.splitRecord(fullList.get(i));
                    if (fields != null) {
                        targetID = peerId;
                        int fileId = ShortVideoSegPacker.getFileId(fields);
                        int subtype = ShortVideoSegPacker.getIntField3(fields);
                        // The video message is fetched or created by file id, the third integer
                        // field and the peer, and filled from the record only if not yet saved.
                        VideoMessage video = service.getObjectManager().getTaskBG().getOrCreateMsg(fileId, subtype, targetID);
                        if (!video.isSaved()) {
                            video.parseVideo(this, fullList.get(i));
                        }
                        //下载视频缩略图
                        String hashKey = getSessionKey();
                        String fileName = video.getCoverUrl();
                        String fileRoot3 = service.getSettingsStore().getDirPath("U_VIDEO");
                        //本地已经有图
                        boolean localFileExist = FileManager.isFileNotEmpty(fileRoot3 + fileName);
                        if (localFileExist)
                            continue;
                        service.getChatMsgManager().addPendingMsg(fileName, this);
                        if (peerId != -1) {
                            String gifIcon = video.getLocalPath();
                            // A cover URL is requested only when the video has no local path, the
                            // sender is known, the cover name is non-empty and the sub type is
                            // neither 1 nor 3.
                            if (TextUtils.isEmpty(gifIcon) && sendId != -1 && !TextUtils
                                    .isEmpty(fileName) &&
                                    (subType != 1 && subType != 3)) {
                                int targe;
                                targe = service.getSessionState().msgKey;
                                int dest = peerId;

                                if (chatType == 0 && targe == dest) {
                                    dest = sendId;
                                }
                                PhotoVoiceUrlProtocol.sendImageUrl(service, dest, sendId, fileName,
                                        chatType);
                            }
                            // With a local path present, the cover is downloaded with that path
                            // under this message's session key.
                            if (!TextUtils.isEmpty(gifIcon)) {
                                FileDownloadTask task = new FileDownloadTask(this.service,
                                        hashKey, fileName, gifIcon,
                                        new ReportCallback() {

                                            @Override
                                            public void onReport(Context context,
                                                                 int result, String thumbFileName, String url,
                                                                 String task, String oriFn) {

                                                CoService service = (CoService) context;
                                                if (result == 0) {
                                                    AppLogger.logError("shortVideo",
                                                            "ChatMsg CCDownloadVideoImageTask  :" +
                                                                    "fileName: "
                                                                    + thumbFileName + " url: " + url);
                                                } else {
                                                    // The pending lookup uses the captured cover file
                                                    // name, while removal below uses the callback's
                                                    // oriFn.
                                                    LinkedList<ChatMessage> msgs = service
                                                            .getChatMsgManager().getPendingMsgs
                                                                    (fileName);
                                                    AppLogger.logInfo("shortVideo",
                                                            "ChatMsg CCDownloadVideoImageTask  :" +
                                                                    "" +
                                                                    " " +
                                                                    "result=" + result + ", " +
                                                                    "thumFn=" + thumbFileName + ", " +
                                                                    "url=" + url + ", hk=" + task +
                                                                    ", " +
                                                                    "oriFn=" + oriFn + ", " +
                                                                    "msgList=" + (msgs == null ?
                                                                    "null" : "" + msgs.size()));
                                                    if (msgs == null)
                                                        return;
                                                    for (ChatMessage msg : msgs) {
                                                        ChatRequest req = ChatRequest
                                                                .newBySubCmd(6);
                                                        req.setPlainText(task);
                                                        req.addIndexedInt(0, msg.getDayKey());
                                                        req.setGroupMsgNum(1);
                                                        req.fillFromChatMessage(0, msg);
                                                        req.resetIndex();
                                                        service.sendPm(req);
                                                    }
                                                }
                                                service.getChatMsgManager().removePendingMsgs
                                                        (oriFn);
                                            }
                                        }
                                );
                                service.getHttpDownloadTaskMgr().submit(task);
                            }
                        }
                    }

                }
            }

            if (parsedData.getMaxLength() == 11 && parsedData
                    .isReply()) {
                parsedData.setMaxLength(13);
            }
        }
    }

    /** Parses the payload without the downloads of parseData (a message read back from the database). */
    public void initParsedData() {
        // Replaces any earlier parse and does not set the snapchat or send flags that parseData
        // sets.
        parsedData = payload == null ? null : SegmentParser.parse(payload, this, 0);
    }

    private int stateA = 0;
    private int stateB = 0;
    private boolean stateFlag = false;

    /** The snapchat reading time, in seconds, sent with the message. */
    public int getStateA() {
        return stateA;
    }

    public void setStateA(int stateA) {
        this.stateA = stateA;
    }

    /** When a snapchat message was opened (-1: removed at once). */
    public int getStateB() {
        return stateB;
    }

    public void setStateB(int stateB) {
        this.stateB = stateB;
    }

    /** Set once a snapchat message has been opened. */
    public boolean isStateFlag() {
        return stateFlag;
    }

    public void setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }

    public MsgData getParsedData() {
        return parsedData;
    }

    public void setParsedData(MsgData pd) {
        parsedData = pd;
    }

    private String displayText = "";

    public void setDisplayText(String text) {
        displayText = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setQuotedMsg(ChatMessage quotedMsg) {
        this.quotedMsg = quotedMsg;
        // Copies the quoted message's fingerprint into replyFingerprint; a null argument throws.
        replyFingerprint = quotedMsg.getFingerprint();
    }

    public ChatMessage getQuotedMsg() {
        return quotedMsg;
    }

    private ChatMessage quotedMsg = null;
    private String imageListCache = null;

    public void setImageListCache(String c) {
        imageListCache = c;
    }

    public String getImageListCache() {
        return imageListCache;
    }

    public void setQuoteIndex(int index) {
        quoteIndex = index;
    }

    public int getQuoteIndex() {
        return quoteIndex;
    }

    private int quoteIndex = 0;
    private String customImageUrl = "";
    private String customImageName = "";
    private boolean silent = false;

    public void setSilent(boolean flag) {
        silent = flag;
    }

    public boolean isSilent() {
        return silent;
    }

    private boolean pendingSync = false;

    public void setPendingSync(boolean flag) {
        pendingSync = flag;
    }

    public String buildImageList() {
        // An empty cache counts as not built, so a message whose images have no stored URLs
        // rebuilds the list on every call.
        if (imageListCache != null && !"".equals(imageListCache)) {
            return imageListCache;
        }
        //清空缓存，重新生成
        imageListCache = "";
        // Needs parseData or initParsedData to have run on a non-null payload; otherwise
        // getParsedData() is null and this throws.
        ArrayList<String> atList = getParsedData().getAtList();
        String sessionKey;
        String[] imgInfo;
        if (atList != null) {
            sessionKey = getSessionKey();
            for (String fileName : atList) {
                // The URL database is keyed by the name without its extension.
                String file = fileName.lastIndexOf(".") == -1 ? fileName : (fileName.substring(0, fileName.lastIndexOf(".")));
                imgInfo = service.getDataManager().getResUrlDb(sessionKey).findById(file);
                //获取得到fileUrl时，才添加到暂存的引用数据中
                if (imgInfo == null) {
                    continue;
                }
                String fn = fileName;
                if (fn.lastIndexOf(".") == -1) {
                    // A name with no extension borrows the URL's, so "abc" with a URL ending
                    // "x.jpg" becomes "abc.jpg".
                    fn = fileName + imgInfo[1].substring
                            (imgInfo[1].lastIndexOf("."));
                }
                // With userEmoji set, names get the "image-useremoji-" prefix once.
                if (userEmoji && !fn.startsWith("image-useremoji-")) {
                    fn = "image-useremoji-" + fn;
                }
                // Each found image adds "name,url|", so two images give "a.jpg,u1|b.png,u2|" with
                // a trailing bar.
                imageListCache += fn + "," + imgInfo[1] + "|";
            }
        }
        return imageListCache;
    }

    //音频信息获取:fn, fileUrl
    public String buildFileInfo() {
        String res;
        // Same caching as buildImageList: a non-empty result is reused, and an empty one is
        // rebuilt on each call.
        if (fileInfo != null && !"".equals(fileInfo)) {
            return fileInfo;
        }
        //清空缓存，重新生成
        fileInfo = "";
        String fn = getParsedData().getAudioPath();
        // Needs a parsed audio path that is non-null and contains a dot.
        String noSuffix = fn.substring(0, fn.lastIndexOf("."));
        String sessionKey = getSessionKey();
        String[] info = service.getDataManager().getResUrlDb(sessionKey).findById(noSuffix);
        if (info == null) {//如果获取不到fileurl
            return fileInfo;
        }
        // A single "name,url" pair with no trailing separator.
        res = fn + "," + info[1];
        fileInfo = res;
        return fileInfo;
    }

    //多个附加暂存信息
    public String buildAttachmentList() {
        // Not cached. Each record contributes its second and third fields as "second,third|".
        ArrayList<String> stripDataList = getParsedData().getNickList();
        StringBuilder matData = new StringBuilder();
        if (CollectionUtils.isEmptyCollection(stripDataList)) {
            return matData.toString();
        }

        for (String stripRec : stripDataList) {
            String[] struData = ShortVideoSegPacker.splitRecord(stripRec);
            if (struData == null) {//获取失败
                continue;
            }
            String stripID = ShortVideoSegPacker.getSecondField(struData);
            String info = ShortVideoSegPacker.getThirdField(struData);
            matData.append(stripID).append(',').append(info).append('|');
        }

        // Any appended record puts its '|' after a ',' at index 1 or later, so the last character
        // is always cut. For example, "s1,i1|s2,i2|" becomes "s1,i1|s2,i2".
        if (matData.toString().lastIndexOf('|') > 0) {
            //去除末尾多余的|
            return matData.substring(0, matData.length() - 1);
        }

        return matData.toString();
    }

    private String fileInfo = null;

    public boolean isAddressedToMe() {
        // parseData leaves parsedData null when there is no payload, so the payload must be set or
        // the next line throws.
        parseData();
        List<Integer> idList = parsedData.getIdList();
        if (idList != null && idList.size() != 0) {
            int me = service.getSessionState().msgKey;
            // True when the id list names the current user or holds MentionParser.maxMentionCount.
            if (idList.contains(me) || idList.contains(MentionParser.maxMentionCount))
                return true;
        }
        return false;
    }

    private boolean needsUpdate = false;

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    private String replyFingerprint = null;
    /**
     * Defaults to false and is read only by buildImageList.
     */
    private boolean userEmoji;

    public String getReplyFingerprint() {
        return replyFingerprint;
    }

    public void setReplyFingerprint(String replyFingerprint) {
        this.replyFingerprint = replyFingerprint;
    }

    private int extraTypeA = -1;

    public void setExtraTypeA(int type) {
        extraTypeA = type;
    }

    public int getExtraTypeA() {
        return extraTypeA;
    }

    private int extraTypeB = 0;

    public void setExtraTypeB(int type) {
        extraTypeB = type;
    }

    public int getExtraTypeB() {
        return extraTypeB;
    }

    private int extraTypeC = 0;

    public void setExtraTypeC(int type) {
        extraTypeC = type;
    }

    public int getExtraTypeC() {
        return extraTypeC;
    }

    private int extraTypeD = 0;

    public void setExtraTypeD(int type) {
        extraTypeD = type;
    }

    public int getExtraTypeD() {
        return extraTypeD;
    }

    private int extraValueA = 0;
    private int extraValueB = 0;

    /**
     * Defaults to 3.
     */
    private int maxRetry = 3;

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int max) {
        maxRetry = max;
    }

    /**
     * True only for media types 2, 4 and 5.
     */
    public boolean isMediaSpecial() {
        return mediaType == 2 || mediaType == 4
                || mediaType == 5;
    }

    /**
     * Copies only the fields set below. subType, mediaType, content, parse cache and helper keep
     * their defaults. The payload array is shared, not cloned, and a null payload throws when the
     * fingerprint is computed.
     */
    public ChatMessage copy() {
        ChatMessage msg;
        msg = new ChatMessage(service);
        msg.setSendId(sendId);
        msg.setChatType(chatType);
        msg.setPeerId(peerId);
        // setClientTime also sets the copy's extraTime, and setTimestamp recomputes its day key.
        msg.setClientTime(clientTime);
        msg.setTimestamp(timestamp);
        msg.setSeqNo(seqNo);
        msg.setHidden(hidden);
        msg.setRead(read);
        msg.setDeleted(deleted);
        msg.setFavorited(favorited);

        // Called after sendId and clientTime are copied, so the recomputed fingerprint matches the
        // source when the source's was computed from the same values.
        msg.setPayload(payload);
        return msg;
    }

    /**
     * The name is "custom_img_" plus the text after the last '/', so "a/b/pic.png" gives
     * "custom_img_pic.png". Without a '/' the URL is stored but the name keeps its earlier value.
     */
    public void setCustomImageUrl(String url) {
        customImageUrl = url;
        int pos = url.lastIndexOf('/');
        if (pos != -1) {
            customImageName = "custom_img_" + url.substring(pos + 1);
        } else {
            AppLogger.logError("ChatMsg setCustomAppImageURL url error url = " + url);
        }
    }

    public String getSessionKey() {
        int targetId;
        // For chat types 0 and 4 the key names the other party. For example, with the user 100, a
        // message from 200 to peer 100 is keyed by 200.
        if (chatType == 0 || chatType == 4) {
            targetId = peerId;
            //对方ID为自己时，取发送者ID
            if (peerId == service.getSessionState().msgKey) {
                targetId = sendId;
            }
        } else {
            // Other chat types key by the peer id as is.
            targetId = peerId;
        }

        return ChatTarget.makeHashKey(chatType, targetId);
    }

    public void appendPayload(String text, boolean isFront) {
        // Null or empty text leaves the payload unchanged.
        if (TextUtils.isEmpty(text))
            return;
        byte[] tmp;
        SimpleBuffer buf = new SimpleBuffer();
        TextPacker.packText(text, buf);
        tmp = buf.toByteArray();
        if (payload == null) {
            payload = tmp;
        } else {

            byte[] combined = new byte[tmp.length + payload.length];
            // With isFront the new bytes go first. A 5-byte payload plus 3 packed bytes puts the
            // new ones at 0 to 2 and the old ones at 3 to 7; otherwise the old ones stay at 0 to
            // 4.
            System.arraycopy(payload, 0, combined, isFront ? tmp.length : 0,
                    payload.length);
            System.arraycopy(tmp, 0, combined, isFront ? 0 : payload.length,
                    tmp.length);
            payload = combined;
        }
        // Forces the next parseData to reparse. The fingerprint is not recomputed here.
        parsedData = null;
    }

    private int priority = 0;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Builds an outgoing message from the current user, with the timestamp equal to the client
     * time.
     */
    public static ChatMessage create(CoService service, int chatType, int peerId,
                                     String text, int clientTime) {
        ChatMessage msg = new ChatMessage(service);
        msg.setSendId(service.getSessionState().msgKey);
        msg.setChatType(chatType);
        msg.setPeerId(peerId);
        msg.setClientTime(clientTime);
        msg.setTimestamp(clientTime);
        msg.setHidden(false);
        msg.setRead(false);
        msg.setDeleted(false);
        msg.setSubType(2);
        msg.setMediaType(4);
        msg.setFavorited(true);

        // Comes after sendId and clientTime are set, so the fingerprint uses them.
        msg.setPayloadFromString(text);

        // Parses at once, which can start the same downloads and URL requests as any first
        // parseData.
        msg.parseData();

        return msg;
    }

    //按会话目标的类型和ID判断是否可显示
    public static boolean isDisplayable(String targetID) {
        // Index 0 of the parsed key is the chat type and index 1 the target id. Type 4 is never
        // displayable, type 0 is hidden for the listed ids, and every other valid type is shown.
        int[] parsedID = ChatTarget.parseHashKey(targetID);
        if (!ChatTarget.isValidType(parsedID[0])) {
            return false;
        }
        if (parsedID[0] == 4) {
            return false;
        } else if (parsedID[0] == 0) {
            switch (parsedID[1]) {
                case 0:
                case 6:
                case 7:
                case 8:
                case 9:
                case 23:
                case 24:
                    return false;
                default:
                    return true;
            }
        }
        return true;
    }


    public void setUserEmoji(boolean isEmoji) {
        userEmoji = isEmoji;
    }
}
