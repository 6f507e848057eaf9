/*
 * Keeps the in-memory memo and memo-label state for the background service and answers memo
 * requests that arrive on route 22. Each request is a MemorandumPM whose subcommand picks the
 * action. Actions update Memorandum objects held in mMemoList, save them through the memorandum
 * databases, send server protocols, and reply to the foreground by passing MemorandumPM results to
 * m_service.sendPm. A memo whose content points at local images is held back: its paths are queued
 * and uploaded, and the add or modify protocol is sent only after every path has a server name and
 * the content has been rewritten. A memo that refers to local label ids waits the same way until
 * handleLabelIdChange swaps in server ids and, when asked, resends pending adds, modifications and
 * index changes.
 */
package com.selnotec.main.objmgr.background;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessageFactory;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.database.ResUrlDb;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.KeyComparator;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objects.other.AttachFileInfo;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.memorandum.AddMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.AddMemoProtocol;
import com.selnotec.main.protocol.memorandum.DelMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.DelMemoProtocol;
import com.selnotec.main.protocol.memorandum.GetMemoContentProtocol;
import com.selnotec.main.protocol.memorandum.GetMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoIndexProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoProtocol;
import com.selnotec.main.protocol.memorandum.NsGetMemoIndexProtocol;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.UploadMemoImageTask;
import com.selnotec.main.task.callback.ReportCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorandumBG extends BackgroundBase {

    /**
     * Creates every container up front, so the lookups and handlers below can use them without
     * null checks. objmgr is kept only to be passed to the memo database load in
     * notifyFGMemoLocalIndex.
     */
    public MemorandumBG(CoService coService, ObjectManager objmgr) {
        super(coService);
        this.mObjMgr = objmgr;
        mHashTable = new Hashtable<>();
        mMemoList = new HashList<>();
        mImageMemoList = new ArrayList<>();
        mImageNamePair = new HashMap<>();
        mMemoLocalPaths = new HashList<>();
        mIdAndType = new HashList<>();
        mIdAndMemo = new HashList<>();
        mIdAndCount = new HashList<>();
        mLocalLabelIdMemoMap = new Hashtable<>();
        mMemoLabelList = new HashList<>();
        mMemoLabelHashTable = new Hashtable<>();
    }

    /**
     * Looks only in the ordered memo list, the same as getMemo. It returns null for an id never
     * added through addMemo, even if getMemoWithoutNull has already cached a Memorandum for that
     * id.
     */
    public Memorandum getMemoFromList(int memoId) {
        return mMemoList.get(memoId);
    }

    /**
     * Get-or-create on the separate mHashTable cache. A memo created here is not in mMemoList
     * until insertMemo or addMemo runs, so getMemo can still return null for it.
     */
    public Memorandum getMemoWithoutNull(int memoId) {
        Memorandum memo = mHashTable.get(memoId);
        if (memo == null) {
            memo = new Memorandum(memoId);
            mHashTable.put(memoId, memo);
        }
        return memo;
    }

    /**
     * Returns null when the id was never registered through getMemoLabel or putMemoLabel. Callers
     * use this to drop unknown label ids rather than create them.
     */
    public LabelItem getMemoLabelIfExist(int labelId) {
        LabelItem labelItem = mMemoLabelHashTable.get(labelId);
        return labelItem;
    }

    /**
     * On a hit only the name is overwritten and the same LabelItem object is returned, so memos
     * that already hold that object see the rename.
     */
    public LabelItem getMemoLabel(int labelId, String labelName) {
        LabelItem labelItem = mMemoLabelHashTable.get(labelId);
        if (labelItem == null) {
            labelItem = new LabelItem(labelId, labelName);
            mMemoLabelHashTable.put(labelId, labelItem);
        } else {
            labelItem.setLabelName(labelName);
        }
        return labelItem;
    }

    /* 初始化便签列表 */
    public HashList<Integer, Memorandum> initMemoList() {
        HashList<Integer, Memorandum> noLocalImageMemoList = new HashList<>();
        for (Memorandum memo : mMemoList.values()) {
            switch (memo.getDataState()) {
                case 0:
                case 2:
                case 3:
                    noLocalImageMemoList.putLast(memo.getMemoId(), memo);
                    break;
                case 1:
                    ChatMessage chatMsg = getMemoChatMsg(memo, false);
                    if (!memo.isContainLocalLabel()) {
                        sendNsAddMemo(chatMsg, memo);
                    } else {
                        addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
                    }
                    break;
                default:
                    break;
            }
        }
        return noLocalImageMemoList;
    }

    /**
     * Removes the memo from the cache, the ordered list and the database row, with no server call
     * and no foreground notice.
     */
    public void deleteOneMemo(int memoId) {
        mHashTable.remove(memoId);
        mMemoList.remove(memoId);
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumDb().deleteMemo(memoId);
    }

    public void setMinLocalLabelId(int labelId) {
        mMinLocalLabelId = labelId;
    }

    /**
     * Subcommand 38 sets this when an existence check has to wait for a server index fetch; clean
     * resets it to -1.
     */
    public void setOAMemoId(int oaMemoId) {
        mOAMemoId = oaMemoId;
    }

    public int getOAMemoId() {
        return mOAMemoId;
    }

    /**
     * Becomes true only through setIsMemoSync and returns to false in clean. While it is true,
     * subcommand 38 answers existence checks at once.
     */
    public boolean isMemoSync() {
        return mIsMemoSync;
    }

    public void setIsMemoSync() {
        mIsMemoSync = true;
    }

    /**
     * Each string is parsed as a label id. A string that fails to parse is logged together with
     * the whole array and skipped, and an id with no registered LabelItem is ignored, so only
     * known labels are attached. A null array adds nothing.
     */
    public void addMemoLabelList(@Nullable String[] localLabelIds, Memorandum memorandum) {
        if (localLabelIds != null) {
            for (String localLabelId : localLabelIds) {
                try {
                    int labelId = Integer.parseInt(localLabelId);
                    LabelItem labelItem = getMemoLabelIfExist(labelId);
                    if (labelItem != null) {
                        memorandum.addLabel(labelId, labelItem);
                    }
                } catch (Exception e) {
                    AppLogger.logError("MemorandumBG addMemoLabelList labelIds="+Arrays.toString(localLabelIds));
                }
            }
        }
    }

    /**
     * Removes the label from the ordered label list and from its database table, then strips it
     * from every memo in mMemoList. It returns the ids of memos that actually held the label, and
     * case 35 uses them to decide which memos to re-save and resend to the foreground.
     */
    public Set<Integer> deleteLabel(int labelId) {
        Set<Integer> modMemoList = new HashSet<>();
        mMemoLabelList.remove(labelId);
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumLabelDb().deleteLabel(labelId);
        Memorandum memo;
        for (int i = 0; i < mMemoList.size(); i++) {
            memo = mMemoList.getAt(i);
            LabelItem labelItem = memo.removeLabel(labelId);
            if (labelItem != null) {
                modMemoList.add(memo.getMemoId());
            }
        }
        return modMemoList;
    }

    /**
     * Replaces the memo's labels with those listed for entry innerIndex of the message. Ids not
     * registered in mMemoLabelHashTable are dropped: if the message names labels 3 and 9 and only
     * 3 is known, the memo ends up with label 3 alone.
     */
    private void setLabelListByPM(Memorandum memo, MemorandumPM processMsg, int innerIndex) {
        memo.clearLabelList();
        int labelSize = processMsg.getLabelSize(innerIndex);
        for (int i = 0; i < labelSize; i++) {
            int labelId = processMsg.getLabelId(innerIndex, i);
            LabelItem labelItem = getMemoLabelIfExist(labelId);
            if (labelItem != null) {
                memo.addLabel(labelId, labelItem);
            }
        }
    }

    /**
     * Writes the given labels to the label database only; the in-memory label list and table are
     * not changed.
     */
    public void replaceLabelList(HashList<Integer, LabelItem> memoLabelList) {
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumLabelDb().updateLabels(memoLabelList);
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(22, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM processMsg = MemorandumPM.genProcessMsg(msg.getData());
                int subCMD = processMsg.getSubCMD();
                ChatMessageFactory hub = m_service.getChatMsgManager().getChatMsgFactory();
                int i;
                CCDatabaseManager database = m_service.getDataManager();
                String richEditText = "MemorandumBG, subCMD= " + subCMD;
                switch (subCMD) {
                    // Local labels still waiting for server ids are offered for upload before the
                    // index request goes out.
                    case 0:
                        richEditText += ", get memo index ";
                        if (mLocalLabelIdMemoMap.size() > 0) {
                            uploadAllLocalLabels();
                        }

                        NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
                        break;

                    // Adds memos from chat records. Each entry's single fingerprint is merged
                    // under its hash key into one ChatMessage, and the memo id comes from the
                    // request.
                    case 1:
                        String hashKey;
                        int memoNum = processMsg.getMemoNum();
                        mIsNeedToSort = processMsg.getIsNeedToSort();
                        richEditText += ", add Memo, num= " + memoNum + ", isNeedToSort= " + mIsNeedToSort;
                        LinkedList<String> strList = new LinkedList<>();
                        // strList is cleared at the start of every round, so each merge sees only
                        // that entry's fingerprint.
                        for (i = 0; i < memoNum; i++) {
                            hashKey = processMsg.getHashKey(i);
                            strList.clear();
                            strList.add(processMsg.getFingerPrinter(i));
                            ChatMessage memoChatMsg = hub.mergeMessages(hashKey, strList);
                            if (memoChatMsg != null) {
                                Memorandum memo = getMemoWithoutNull(processMsg.getMemoID(i));
                                memo.setSnapShots(memoChatMsg.getParsedData().getDisplayText(m_service));
                                insertMemo(memoChatMsg, memo);
                                // The merged memo is already saved locally at this point. When the
                                // handler registry's state is not 3, the detail goes to the UI
                                // with the toast flag and the handler returns at once, so no add
                                // is sent to the server.
                                if (m_service.getHandlerRegistry().getCurrentState() != 3) {
                                    notifyDetailContent(memoChatMsg, memo, true);
                                    return;
                                }

                                sendNsAddMemo(memoChatMsg, memo);
                            }
                        }
                        break;

                    // Delete. The existing note covers the state-1 path; every other memo is kept
                    // as a state-3 entry rather than removed.
                    case 2:
                        int memoID = processMsg.getMemoID(0);
                        richEditText += ", del memo, id= " + memoID;
                        Memorandum memo = getMemo(memoID);
                        // An unknown id is logged and the handler returns, with no reply to the
                        // foreground and no final log line.
                        if (memo == null) {
                            AppLogger.logFatal("richEditText", "MemorandumBG, del memo is null.");
                            return;
                        }

                        richEditText += ", dataState= " + memo.getDataState();
                        if (memo.getDataState() == 1) {
                            /* 如果当前便签是新建状态, 说明本地并未上传至服务器, 直接删除, 无需通知服务器 */
                            mMemoList.remove(memoID);
                            boolean flag = database.getMemorandumDb().deleteMemo(memoID);
                            richEditText += ", flag= " + flag;
                            sendNsDelMemo(flag, memoID, false);
                        } else {
                            // A state-3 memo stays in mMemoList, and notifyFGMemoIndex and
                            // notifyFGMemoLocalIndex skip it. sendNsDelMemo sends the server
                            // delete only when this save reports success.
                            memo.setUpdateTime(TimeUtil.getElapsedSeconds());
                            memo.setDataState(3);
                            boolean flag = database.getMemorandumDb().saveMemo(memo);
                            richEditText += ", flag= " + flag;
                            sendNsDelMemo(flag, memoID, true);
                        }
                        break;

                    // Sends one content request per listed id; this case sends nothing back to the
                    // foreground.
                    case 3:
                        richEditText += ", get memo content";
                        memoNum = processMsg.getMemoNum();
                        for (i = 0; i < memoNum; i++) {
                            int id = processMsg.getMemoID(i);
                            GetMemoContentProtocol.sendGetMemoContent(m_service, id);
                        }
                        break;

                    // Modify. Every edited field is copied onto the memo, which is created if the
                    // id is unknown. The memo is marked state 2, and its chat message is rebuilt
                    // from the packed string, because true makes the string win over any stored
                    // bytes. The UI gets the detail before any server call.
                    case 4:
                        String oriStr = processMsg.getOriginalString(0);
                        richEditText += ", mod memo, oriStr= " + oriStr;
                        memo = getMemoWithoutNull(processMsg.getMemoID(0));
                        memo.setPackDataStr(oriStr);
                        memo.setSnapShots(processMsg.getSnapShots(0));
                        memo.setRemindMe(processMsg.getRemindMe(0));
                        memo.setRemindTime(processMsg.getRemindTime(0));
                        memo.setPrio(processMsg.getPrio(0));
                        memo.setIsPushCC(processMsg.getPushCC(0));
                        memo.setImageLocalPath(processMsg.getImagePath(0));
                        memo.setImageCount(processMsg.getImageCount(0));
                        memo.setDataState(2);
                        ChatMessage memoChatMsg = getMemoChatMsg(memo, true);
                        insertMemo(memoChatMsg, memo);
                        notifyDetailContent(memoChatMsg, memo, false);
                        // Without local images the modify goes out at once. Otherwise the memo is
                        // queued as a modify and its paths go through processImage, which calls
                        // sendMemoProtocol once every path has an uploaded name.
                        if (!memo.isContainsLocalImage()) {
                            ModifyMemoProtocol.sendModifyMemo(m_service, memo, memoChatMsg);
                        } else {
                            mIdAndType.putLast(memo.getMemoId(), MOD_MEMO_IMAGE);
                            mIdAndMemo.putLast(memo.getMemoId(), memo);
                            processImage(memo.getMemoId(), memo.getImageLocalPaths());
                        }
                        break;

                    // A priority change applies only to a memo already in mMemoList. The new
                    // priority is saved before the index protocol is sent. An unknown id produces
                    // a failure text for the UI instead.
                    case 5:
                        memoID = processMsg.getMemoID(0);
                        mIsNeedToSort = processMsg.getIsNeedToSort();
                        richEditText += ", mod memo priority, memoID= " + memoID + ", isNeedToSort= " + mIsNeedToSort;
                        memo = mMemoList.get(memoID);
                        if (memo != null) {
                            int newPrio = processMsg.getPrio(0);
                            memo.setPrio(newPrio);
                            database.getMemorandumDb().saveMemo(memo);
                            ModifyMemoIndexProtocol.sendModifyMemoIndex(m_service, memo, newPrio);
                        } else {
                            m_service.sendTextToUi(m_service.getString(R.string.modify_memo_fail));
                        }
                        break;

                    // The remind flag and time go straight into the index protocol for a memo
                    // found in mMemoList; an unknown id gets the same failure text as case 5.
                    case 6:
                        memoID = processMsg.getMemoID(0);
                        mIsNeedToSort = processMsg.getIsNeedToSort();
                        richEditText += ", mod memo remind, memoID= " + memoID + ", isNeedToSort= " + mIsNeedToSort;
                        boolean isRemind = processMsg.getRemindMe(0);
                        int isRemindTime = processMsg.getRemindTime(0);
                        memo = mMemoList.get(memoID);
                        if (memo != null) {
                            ModifyMemoIndexProtocol.sendModifyMemoIndex(m_service, memo, isRemind, isRemindTime);
                        } else {
                            m_service.sendTextToUi(m_service.getString(R.string.modify_memo_fail));
                        }
                        break;

                    // The rule is saved against the session msgKey before the list is re-sorted
                    // and the whole index is resent. sortMemoList itself does not read
                    // mCurrentRule.
                    case 7:
                        mCurrentRule = processMsg.getSortKey();
                        richEditText += ", sort, currentRule= " + mCurrentRule;
                        database.getMemoAssistedDb().saveSortRule(m_service.getSessionState().msgKey, mCurrentRule);
                        sortMemoList();
                        notifyFGMemoIndex();
                        break;

                    // Adds a memo from a photo url. The new memo's id is
                    // TimeUtil.getElapsedSeconds(), the same clock used for update times. As in
                    // case 1, when the handler state is not 3 the detail is shown with a toast and
                    // the handler returns without sending the add.
                    case 8:
                        String url = processMsg.getAddPhotoUrl();
                        ChatMessage memoMsg = m_service.getChatMsgManager().getChatMsgFactory().createFileMessage(url);
                        richEditText += ", add memo by photo, url= " + url + ", memoMsg= " + memoMsg;
                        if (memoMsg != null) {
                            Memorandum mMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            mMemo.setSnapShots(memoMsg.getParsedData().getDisplayText(m_service));
                            insertMemo(memoMsg, mMemo);
                            if (m_service.getHandlerRegistry().getCurrentState() != 3) {
                                notifyDetailContent(memoMsg, mMemo, true);
                                return;
                            }

                            sendNsAddMemo(memoMsg, mMemo);
                        }
                        break;

                    // A plain-text memo gets an elapsed-seconds id, is saved, and goes to
                    // sendNsAddMemo whatever the handler state, unlike cases 1 and 8.
                    case 10:
                        richEditText += ", add memo by text";
                        ChatMessage memoMsg1 = hub.createPlainMessage(processMsg.getAddTextString());
                        if (memoMsg1 != null) {
                            Memorandum memo1 = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            memo1.setSnapShots(memoMsg1.getParsedData().getDisplayText(m_service));
                            insertMemo(memoMsg1, memo1);
                            sendNsAddMemo(memoMsg1, memo1);
                        }
                        break;

                    // Every fingerprint is merged under the first hash key into a single
                    // ChatMessage, so several search hits become one memo.
                    case 11:
                        richEditText += ", add memo by search";
                        memoNum = processMsg.getMemoNum();
                        hashKey = processMsg.getHashKey(0);
                        ArrayList<String> fingerPrinterList = new ArrayList<>();
                        for (i = 0; i < memoNum; i++) {
                            fingerPrinterList.add(processMsg.getFingerPrinter(i));
                        }
                        memoMsg = hub.mergeMessages(hashKey, fingerPrinterList);

                        if (memoMsg != null) {
                            Memorandum mMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            mMemo.setSnapShots(memoMsg.getParsedData().getDisplayText(m_service));
                            insertMemo(memoMsg, mMemo);
                            sendNsAddMemo(memoMsg, mMemo);
                        }
                        break;

                    // A new memo written in the editor. Every field comes from entry 0, labels are
                    // resolved through setLabelListByPM, and state 1 marks it as not yet on the
                    // server. It is saved and shown before sendNsAddMemo decides whether labels or
                    // images must be uploaded first.
                    case 15:
                        mIsNeedToSort = processMsg.getIsNeedToSort();
                        String content = processMsg.getOriginalString(0);
                        int memoId = processMsg.getMemoID(0);
                        memo = getMemoWithoutNull(memoId);
                        memo.setSnapShots(processMsg.getSnapShots(0));
                        memo.setPackDataStr(content);
                        memo.setPrio(processMsg.getPrio(0));
                        memo.setRemindMe(processMsg.getRemindMe(0));
                        memo.setRemindTime(processMsg.getRemindTime(0));
                        memo.setUpdateTime(TimeUtil.getElapsedSeconds());
                        memo.setIsPushCC(processMsg.getPushCC(0));
                        memo.setImageLocalPath(processMsg.getImagePath(0));
                        memo.setTitle(processMsg.getTitle(0));
                        memo.setImageCount(processMsg.getImageCount(0));
                        setLabelListByPM(memo, processMsg, 0);
                        memo.setToppingTime(processMsg.getToppingTime(0));
                        memo.setDataState(1);
                        richEditText += ", new memo, memoId= " + memoId + ", labelIds=" + memo.getLabelList().keys();
                        memoChatMsg = getMemoChatMsg(memo, true);
                        insertMemo(memoChatMsg, memo);
                        notifyDetailContent(memoChatMsg, memo, false);
                        sendNsAddMemo(memoChatMsg, memo);
                        break;

                    // Round trip for the editor: the packed string is parsed in a throwaway
                    // ChatMessage, and its text and span bytes are sent back under subcommand 16.
                    // No memo or database is touched, but getLocalChatMsgTime still advances the
                    // shared timestamp counter.
                    case 16:
                        richEditText += ", pack ori str";
                        String data = processMsg.getOriginalString(0);
                        memoChatMsg = new ChatMessage(m_service);
                        memoChatMsg.setChatType(1);
                        memoChatMsg.setSendId(m_service.getSessionState().msgKey);
                        int tempTime = getLocalChatMsgTime();
                        memoChatMsg.setTimestamp(tempTime);
                        memoChatMsg.setClientTime(tempTime);
                        memoChatMsg.setPayloadFromString(data);
                        memoChatMsg.parseData();
                        MemorandumPM contentForEK = MemorandumPM.getMemoPM(16);
                        contentForEK.setOriginalString(0, memoChatMsg.getParsedData().getText());
                        contentForEK.setSpans(0, memoChatMsg.getParsedData().toBytes());
                        m_service.sendPm(contentForEK);
                        break;

                    // Uploads picked photos. Each one is named "p", then millis, then "==", then
                    // its extension, and the name is wrapped as type 2. A path without a dot gets
                    // ".jpg".
                    case 17:
                        richEditText += ", upload photo";
                        boolean isOriImg = processMsg.getIsUploadOriginalPhoto();
                        int photoNum = processMsg.getCurrentGroupMsgNum();
                        String imagePath;
                        long nowTime = TimeUtil.updateElapsedMillis();
                        for (i = 0; i < photoNum; i++) {
                            imagePath = processMsg.getImagePath(i);
                            // A photo with no path only produces a message to the UI; the
                            // remaining photos are still processed.
                            if (imagePath == null) {
                                m_service.sendTextToUi(m_service.getResources().getString(R.string.can_not_obtain_file_path));
                            } else {
                                String extension = "", fullPath;
                                if (imagePath.lastIndexOf(".") != -1) {
                                    extension = imagePath.substring(imagePath.lastIndexOf("."));
                                    fullPath = "p" + nowTime + "==" + extension;
                                    fullPath = BaseMsgPacker.wrapMsg(2, fullPath);
                                } else {
                                    fullPath = "p" + nowTime + "==" + ".jpg";
                                    fullPath = BaseMsgPacker.wrapMsg(2, fullPath);
                                }

                                // The counter advances after each photo, so photos in one batch
                                // get distinct names, for example p1000== and p1001==.
                                nowTime++;
                                // The picked path is the first argument and the wrapped name the
                                // second. On success the UI receives the thumbnail path, the
                                // compressed path and the base name. The compressed path is
                                // entered in mImageNamePair with an empty name, meaning the upload
                                // is pending, before the upload is queued.
                                String[] paths = compressImage(imagePath, fullPath, isOriImg);
                                if (paths != null) {
                                    MemorandumPM processMsgToUi = MemorandumPM.getMemoPM(20);
                                    processMsgToUi.setThumPath(0, paths[0]);
                                    processMsgToUi.setCompressPath(0, paths[1]);
                                    processMsgToUi.setOriginalString(0, paths[2]);
                                    m_service.sendPm(processMsgToUi);
                                    mImageNamePair.put(paths[1], "");
                                    AppLogger.logFatal("richEditText", "MemorandumBG, uploadPhoto, fullPath= " + imagePath + " , imagePath0= " + paths[0] + " , imagePath1= " + paths[1]);
                                    uploadPhoto(paths[1], paths[2], isOriImg);
                                }
                            }
                        }
                        break;

                    // The sort rule is read from the database only while it still holds its
                    // initial -1. After that the cached value is used. notifyFGMemoLocalIndex then
                    // reloads, sorts and sends the local list.
                    case 18:
                        richEditText += ", get memo local index, currentRule= " + mCurrentRule;
                        if (mCurrentRule < 0) {
                            mCurrentRule = database.getMemoAssistedDb().loadSortRule(m_service.getSessionState().msgKey);
                        }

                        richEditText += ", newCurrentRule= " + mCurrentRule;
                        notifyFGMemoLocalIndex();
                        break;

                    // For each requested image file, the name without its extension is looked up
                    // in the current account's url table. A hit supplies the prepared url and the
                    // stored local path. A miss, or a missing table, gives empty strings, so both
                    // arrays stay aligned with the request order.
                    case 24:
                        richEditText += ", get image urls";
                        String currentKey = ChatTarget.makeHashKey(0,
                                m_service.getSessionState().msgKey);
                        ResUrlDb db = m_service.getDataManager().getUrlTableIfExists(currentKey);
                        ArrayList<String> imageFileList = processMsg.getImageFnArray();
                        String[] urls = new String[imageFileList.size()];
                        String[] paths = new String[imageFileList.size()];
                        String[] urlPath = null;
                        String url0 = "";
                        String path1 = "";
                        for (i = 0; i < imageFileList.size(); i++) {
                            String imageFileName = imageFileList.get(i);
                            String keyStr = ThumbImageDownloadTask.stripExtension(imageFileName);
                            url0 = "";
                            path1 = "";
                            if (db != null) {
                                urlPath = db.findById(keyStr);
                            }

                            if (urlPath != null) {
                                url0 = urlPath[1];
                                url0 = FileUtils.prepareUrl(url0);
                                path1 = urlPath[2];
                            }

                            urls[i] = url0;
                            paths[i] = path1;
                        }
                        MemorandumPM processMsgToUi = MemorandumPM.getMemoPM(24);
                        processMsgToUi.setImageUrlArray(urls);
                        processMsgToUi.setCompressPathArray(paths);
                        m_service.sendPm(processMsgToUi);
                        break;

                    // Replies with the stored content of one memo, or a false result when the id
                    // is unknown.
                    case 25:
                        memoID = processMsg.getMemoID(0);
                        richEditText += ", get memo local content, memoID= " + memoID;
                        notifyFGLocalMemoContent(memoID);
                        break;

                    // Same flow as case 11, but the fingerprints are merged with mergeFromCache.
                    case 26:
                        memoNum = processMsg.getMemoNum();
                        hashKey = processMsg.getHashKey(0);
                        fingerPrinterList = new ArrayList<>();
                        richEditText += ", add memo by msg record, memoNum= " + memoNum;
                        for (i = 0; i < memoNum; i++) {
                            fingerPrinterList.add(processMsg.getFingerPrinter(i));
                        }
                        ChatMessageFactory hubInsServ = m_service.getChatMsgManager().getChatMsgFactory();
                        memoMsg = hubInsServ.mergeFromCache(hashKey, fingerPrinterList);

                        if (memoMsg != null) {
                            Memorandum mMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            mMemo.setSnapShots(memoMsg.getParsedData().getDisplayText(m_service));
                            insertMemo(memoMsg, mMemo);
                            sendNsAddMemo(memoMsg, mMemo);
                        }
                        break;

                    // Same flow as case 11, but the fingerprints are merged with mergeFromQueue.
                    case 27:
                        memoNum = processMsg.getMemoNum();
                        hashKey = processMsg.getHashKey(0);
                        fingerPrinterList = new ArrayList<>();
                        richEditText += ", add memo by msg search, memoNum= " + memoNum + ", hashKey= " + hashKey;
                        for (i = 0; i < memoNum; i++) {
                            fingerPrinterList.add(processMsg.getFingerPrinter(i));
                        }
                        memoMsg = m_service.getChatMsgManager().getChatMsgFactory().mergeFromQueue(hashKey, fingerPrinterList);

                        if (memoMsg != null) {
                            Memorandum mMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            mMemo.setSnapShots(memoMsg.getParsedData().getDisplayText(m_service));
                            insertMemo(memoMsg, mMemo);
                            sendNsAddMemo(memoMsg, mMemo);
                        }
                        break;
                    // The cached label list is sent to the foreground first, and then a fresh
                    // label fetch is requested from the server.
                    case 29:
                        notifyFGLabelList();
                        GetMemoLabelProtocol.sendGetMemoLabel();
                        break;
                    case 30:
                        notifyFGGetMinLabelId();
                        break;
                    // Adds local labels. Each label is created or renamed in mMemoLabelHashTable,
                    // and mMinLocalLabelId moves to one below any smaller id: with the minimum at
                    // -1, label -3 makes it -4, while label -1 leaves it at -1. The labels are
                    // saved, echoed to the UI, and offered to the server with flag 0.
                    case 31:
                        int labelSize = processMsg.getLabelSize(0);
                        HashList<Integer, LabelItem> memoLabels = new HashList<>();
                        for (i = 0; i < labelSize; i++) {
                            int labelId = processMsg.getLabelId(0, i);
                            String labelContent = processMsg.getLabelContent(0, i);
                            LabelItem temp = getMemoLabel(labelId, labelContent);
                            mMinLocalLabelId = labelId < mMinLocalLabelId ? labelId - 1 : mMinLocalLabelId;
                            memoLabels.putLast(labelId, temp);
                            mMemoLabelList.putLast(labelId, getMemoLabel(labelId, labelContent));
                        }
                        richEditText += ", add localLabelIds=" + memoLabels.keys();
                        database.getMemorandumLabelDb().updateLabels(memoLabels);
                        MemorandumPM processMsgToUI = MemorandumPM.genPMAddLabel(memoLabels);
                        m_service.sendPm(processMsgToUI);
                        AddMemoLabelProtocol.sendAddLabel(memoLabels, 0);
                        break;
                    // A positive id is a server label, so only a delete request is sent. Any other
                    // id is local and removed at once; affected memos are re-saved and resent
                    // before the UI is told the label is gone.
                    case 35:
                        int labelId = processMsg.getLabelId(0, 0);
                        richEditText += ",delete label labelId=" + labelId;
                        if (labelId > 0) {
                            DelMemoLabelProtocol.sendDelLabel(labelId);
                        } else {
                            Set<Integer> affectMemoSet = deleteLabel(labelId);
                            if (affectMemoSet.size() > 0) {
                                replaceMemoList(affectMemoSet);
                                notifyFGGetMemoInfo(affectMemoSet);
                            }
                            notifyFGDeleteLabel(labelId);
                        }
                        break;
                    // The rename is only sent to the server; nothing local changes here.
                    case 36:
                        int modifyLabelId = processMsg.getLabelId(0, 0);
                        String newContent = processMsg.getLabelContent(0, 0);
                        ModifyMemoLabelProtocol.sendModifyMemoLabel(modifyLabelId, newContent);
                        break;
                    // Updates and saves only the image count, then echoes it back. An unknown id
                    // does nothing.
                    case 37:
                        int memoId1 = processMsg.getMemoID(0);
                        Memorandum memo1 = getMemo(memoId1);
                        if (memo1 != null) {
                            memo1.setImageCount(processMsg.getImageCount(0));
                            database.getMemorandumDb().saveMemo(memo1);
                            m_service.sendPm(MemorandumPM.genPMUpdateImageCount(memoId1, memo1.getImageCount()));
                        }
                        break;
                    // Existence check. It is answered from mMemoList when memos are already synced
                    // or the handler state is 0. Otherwise the id is parked in mOAMemoId and a
                    // fresh index fetch is requested, with no immediate reply.
                    case 38:
                        int memId = processMsg.getMemoID(0);
                        if (mIsMemoSync || m_service.getHandlerRegistry().getCurrentState() == 0) {
                            notifyFGIsMemoExist(memId);
                            break;
                        }
                        mOAMemoId = memId;
                        NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
                        break;
                    // Pinning. The topping time is set, and the index state becomes 1 unless it is
                    // already 2, which case 34 sets and which is kept. In handler state 0 only the
                    // UI is refreshed. Otherwise the index change is sent unless the memo is in
                    // state 1 and so has never been uploaded.
                    case 33:
                        memoId1 = processMsg.getMemoID(0);
                        int toppingTime = processMsg.getToppingTime(0);
                        memo1 = getMemo(memoId1);
                        if (memo1 == null) {
                            break;
                        }
                        memo1.setToppingTime(toppingTime);
                        if (memo1.getIndexState() != 2) {
                            memo1.setIndexState(1);
                        }
                        database.getMemorandumDb().saveMemo(memo1);
                        if (m_service.getHandlerRegistry().getCurrentState() == 0) {
                            notifyFGGetMemoInfo(memo1);
                            break;
                        }

                        if (memo1.getDataState() != 1) {
                            sendNsModIndex(memo1);
                        }
                        break;
                    // Title and labels are replaced from the message, the update time is bumped
                    // and the index state is set to 2. As in case 33, handler state 0 only
                    // refreshes the UI; otherwise sendNsModIndex runs, here without a state check.
                    case 34:
                        String title = processMsg.getTitle(0);
                        memoId1 = processMsg.getMemoID(0);
                        memo1 = getMemo(memoId1);
                        if (memo1 == null) {
                            break;
                        }
                        setLabelListByPM(memo1, processMsg, 0);
                        memo1.setTitle(title);
                        memo1.setUpdateTime(TimeUtil.getElapsedSeconds());
                        memo1.setIndexState(2);
                        database.getMemorandumDb().saveMemo(memo1);
                        if (m_service.getHandlerRegistry().getCurrentState() == 0) {
                            notifyFGGetMemoInfo(memo1);
                            break;
                        }
                        sendNsModIndex(memo1);
                        break;
                }
                AppLogger.logFatal("richEditText", richEditText);
            }
        });
    }

    /**
     * Sends one memo's summary under subcommand 12.
     */
    public void notifyFGGetMemoInfo(Memorandum memo) {
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(12);
        processMsgToUI.setMemoNum(1);
        processMsgToUI.setMemoInfoToPM(0, memo);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * Resolves the ids through mMemoList in the set's iteration order, which for a HashSet follows
     * no fixed order.
     */
    public void notifyFGGetMemoInfo(@NonNull Set<Integer> memoSetId) {
        List<Memorandum> list = new LinkedList<>();
        for (int memoId : memoSetId) {
            list.add(mMemoList.get(memoId));
        }
        notifyFGGetMemoInfo(list);
    }

    private void notifyFGGetMemoInfo(@NonNull List<Memorandum> memoList) {
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(12);
        processMsgToUI.setMemoNum(memoList.size());
        for (int i = 0; i < memoList.size(); i++) {
            processMsgToUI.setMemoInfoToPM(i, memoList.get(i));
        }
        m_service.sendPm(processMsgToUI);
    }

    public void notifyFGDeleteLabel(int labelId) {
        MemorandumPM processMsgToUI = MemorandumPM.genPMDelLabel(labelId);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * The answer reflects mMemoList only, so a state-3 memo still counts as existing.
     */
    public void notifyFGIsMemoExist(int memoId) {
        boolean isMemoExist = mMemoList.containsKey(memoId);
        MemorandumPM processMsgToUI = MemorandumPM.genPMResponseCheckMemoExist(memoId, isMemoExist);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * Takes "file,url" pairs separated by ";". For each pair the part of the file name before its
     * first "." is the url-table key. An existing row is rewritten only when its third column, the
     * local path, is empty. A missing row is created with an empty path. A thumbnail download is
     * then queued for every well-formed pair, and any non-zero result sends subcommand 9 to the
     * UI.
     */
    public void insertPhotoUrls(String currentKey, String fileNameUrl) {
        String[] fileNameUrlArray = fileNameUrl.split(";");
        ResUrlDb db = m_service.getDataManager().getResUrlDb(currentKey);
        String[] fileUrlPair = null;
        String[] result = null;
        for (String anFileNameUrlArray : fileNameUrlArray) {
            if (anFileNameUrlArray != null) {
                fileUrlPair = anFileNameUrlArray.split(",");
            }

            if (fileUrlPair != null && fileUrlPair.length == 2) {
                String originFile = fileUrlPair[0];
                String originFileName = originFile.substring(0, originFile.indexOf("."));
                result = db.findById(originFileName);
                if (result != null) {
                    if ("".equals(result[2])) {
                        db.saveResUrl(originFileName, currentKey, fileUrlPair[1], result[2]);
                    }
                } else {
                    db.saveResUrl(originFileName, currentKey, fileUrlPair[1], "");
                }
                ThumbImageDownloadTask task = new ThumbImageDownloadTask(m_service, currentKey, fileUrlPair[1], fileUrlPair[0], new ReportCallback() {
                    @Override
                    public void onReport(Context context, int responseCode, String fileName, String url, String outPath, String exception) {
                        AppLogger.logDebug("MemorandumBG, insertPhotoUrls, result= " + responseCode +
                                ", fileName= " + fileName + ", url= " + url);
                        if (responseCode != 0) {
                            MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(9);
                            m_service.sendPm(processMsgToUI);
                        }
                    }
                }, 0);
                m_service.getThumbTaskMgr().submit(task);
            }
        }
    }

    public ArrayList<Integer> getImageMemoList() {
        return mImageMemoList;
    }

    /**
     * Orders memos by topping time, newest first, and falls back to update time when the topping
     * times are equal. For A (topping 0, update 100) and B (topping 0, update 200), compare(A, B)
     * = 200 - 100 = 100, which places A after B. For A (topping 50) and B (topping 0), it gives 0
     * - 50 = -50, so the pinned A comes first.
     */
    public void sortMemoList() {
        mMemoList.sortByValue(new ObjectComparator<Memorandum>() {
            @Override
            public int compare(Memorandum memo, Memorandum memo1) {
                int memo2ToppingTime;
                int memo1ToppingTime;
                if (memo.getToppingTime() == memo1.getToppingTime()) {
                    memo2ToppingTime = memo1.getUpdateTime();
                    memo1ToppingTime = memo.getUpdateTime();
                } else {
                    memo2ToppingTime = memo1.getToppingTime();
                    memo1ToppingTime = memo.getToppingTime();
                }

                return memo2ToppingTime - memo1ToppingTime;
            }
        });
    }

    /**
     * Positive ids come first in ascending order, and non-positive ids follow in descending order.
     * For example, {5, -3, 1, -1} sorts to 1, 5, -1, -3: for -1 and -3 the result is -3 - (-1) =
     * -2, so -1 comes before -3.
     */
    public void sortMemoLabelList() {
        mMemoLabelList.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compareKeys(Integer key1, Integer key2) {
                if (key1 < 0 && key2 < 0) {
                    return key2 - key1;
                } else if (key1 < 0) {
                    return 1;
                } else if (key2 < 0) {
                    return -1;
                }

                return key1 - key2;
            }
        });
    }

    /**
     * Sends the list in its current order and skips null and state-3 memos. realCount keeps the
     * slots contiguous: five memos with the second in state 3 fill slots 0 to 3, and the count
     * sent is 4.
     */
    public void notifyFGMemoIndex() {
        Memorandum memo;
        MemorandumPM processMsgToUI = MemorandumPM.getGetMemoIndexPM();
        int realCount = 0;
        int totalGroupMemoSize = mMemoList.size();
        for (int j = 0; j < totalGroupMemoSize; j++) {
            memo = mMemoList.getAt(j);
            if (memo == null || memo.getDataState() == 3) {
                continue;
            }

            processMsgToUI.addMemoIntoPM(realCount, memo);
            realCount++;
        }
        processMsgToUI.setMemoNum(realCount);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * labelIdMap maps each local label id (key) to its server id (value). For each pair, the memos
     * waiting on the local id lose that label and gain the server one under the old name, and the
     * old and new ids are reported to the UI under subcommand 32. The local id is removed from
     * mLocalLabelIdMemoMap in the same step.
     */
    public void handleLabelIdChange(HashList<Integer, Integer> labelIdMap, boolean isNeedSyncMemo) {
        Memorandum memo;
        LabelItem labelItem;
        int labelId, detachLabelId;
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(32);
        Set<Integer> affectMemoIdSet = new HashSet<>();
        for (int i = 0; i < labelIdMap.size(); i++) {
            detachLabelId = labelIdMap.keyAt(i);
            labelId = labelIdMap.getAt(i);
            Set<Integer> mMemoIdSet = mLocalLabelIdMemoMap.remove(detachLabelId);
            if (mMemoIdSet != null) {
                affectMemoIdSet.addAll(mMemoIdSet);
                for (int mMemoId : mMemoIdSet) {
                    memo = getMemo(mMemoId);
                    if (memo != null) {
                        labelItem = memo.removeLabel(detachLabelId);
                        if (labelItem != null) {
                            memo.addLabel(labelId, getMemoLabel(labelId, labelItem.getLabelName()));
                        }
                    }
                }
            }
            processMsgToUI.setOldlLabelId(0, i, detachLabelId);
            processMsgToUI.setLabelId(0, i, labelId);
        }
        processMsgToUI.setLabelSize(0, labelIdMap.size());
        m_service.sendPm(processMsgToUI);
        AppLogger.logInfo("richEditText","MemorandumBG mod MemoList = " + affectMemoIdSet + " isNeedSyncMemo=" + isNeedSyncMemo);
        // When a sync is requested, every memo is resent by state: 1 as an add and 2 as a modify.
        // Any memo not in state 1 that has an edited index also gets an index update.
        if (!isNeedSyncMemo) {
            return;
        }

        for (Memorandum memorandum : mMemoList.values()) {
            switch (memorandum.getDataState()) {
                case 0:
                    break;
                case 1:
                    AppLogger.logInfo("richEditText","MemorandumBG sync add memoId=" + memorandum.getMemoId());
                    sendNsAddMemo(getMemoChatMsg(memorandum, false), memorandum);
                    break;
                case 2:
                    AppLogger.logInfo("richEditText","MemorandumBG sync mod memoId=" + memorandum.getMemoId());
                    sendNsModMemo(getMemoChatMsg(memorandum, false), memorandum);
                    break;
            }

            //过滤重复若指令集内包含新建和修改指令,仅发新建即可,修改指令须同步数据,不在此处过滤
            if (memorandum.getDataState() != 1 &&
                    memorandum.isEditIndex()) {
                AppLogger.logInfo("richEditText","MemorandumBG sync mod index memoId=" + memorandum.getMemoId());
                sendNsModIndex(memorandum);
            }
        }
    }

    /**
     * Asks the memo database to load memos through the object manager, sorts them, and then sends
     * them like notifyFGMemoIndex, under subcommand 18 and again skipping state-3 memos.
     */
    private void notifyFGMemoLocalIndex() {
        Memorandum memo;
        int realCount = 0;
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumDb().loadMemos(mObjMgr);
        sortMemoList();
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(18);
        int totalGroupMemoSize = mMemoList.size();
        for (int i = 0; i < totalGroupMemoSize; i++) {
            memo = mMemoList.getAt(i);
            if (memo == null || memo.getDataState() == 3) {
                continue;
            }

            processMsgToUI.addMemoIntoPM(realCount, memo);
            realCount++;
        }
        processMsgToUI.setMemoNum(realCount);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * An unknown id gets a false result with only the id set. Non-empty stored data is re-parsed
     * to supply text and spans. Empty data sends empty content and no spans.
     */
    private void notifyFGLocalMemoContent(int memoID) {
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(25);
        Memorandum memo = getMemo(memoID);
        processMsgToUI.setMemoID(0, memoID);
        processMsgToUI.setMemoNum(1);
        if (memo != null) {
            byte[] data = memo.getData();
            if (data.length > 0) {
                MsgData msgData = parseData(data);
                processMsgToUI.setContents(0, msgData.getText());
                processMsgToUI.setSpans(0, msgData.toBytes());
            } else {
                processMsgToUI.setContents(0, "");
            }

            processMsgToUI.setResult(true);
            processMsgToUI.setSnapShots(0, memo.getSnapShots());
            processMsgToUI.setRemindMe(0, memo.isRemindMe());
            processMsgToUI.setRemindTime(0, memo.getRemindTime());
            processMsgToUI.setPrio(0, memo.getPrio());
            processMsgToUI.setPushCC(0, memo.isPushCC());
            processMsgToUI.setCreateTime(0, memo.getCreateTime());
            processMsgToUI.setUpdateTime(0, memo.getUpdateTime());
            processMsgToUI.setUrls(0, memo.getUrls());
            processMsgToUI.setImagePath(0, memo.getImageLocalPaths());
            processMsgToUI.setDataState(0, memo.getDataState());
            processMsgToUI.setTitle(0, memo.getTitle());
            processMsgToUI.setToppingTime(0, memo.getToppingTime());
            processMsgToUI.setMemoLabel(0, memo.getLabelList());
        } else {
            processMsgToUI.setResult(false);
        }
        m_service.sendPm(processMsgToUI);
    }

    /**
     * Writes the whole ordered memo list to the database in one call.
     */
    public void replaceMemoListToDB() {
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumDb().saveMemoMap(mMemoList);
    }

    /**
     * Re-saves only the given memos, looked up through getMemo, in one list call.
     */
    private void replaceMemoList(Set<Integer> memoSetId) {
        List<Memorandum> list = new LinkedList<>();
        for (int memoId : memoSetId) {
            list.add(getMemo(memoId));
        }
        m_service.getDataManager().getMemorandumDb().saveMemoList(list);
    }

    /**
     * Returns the thumbnail path, the compressed path and the base name, or null when the wrapped
     * name cannot be split or a non-GIF thumbnail fails. The base name is the second split part up
     * to its last "#", and both generated files go into the U_IMG directory.
     */
    private String[] compressImage(String fullPath, String imagePath, boolean isOriImg) {
        FileManager fileManager = m_service.getSettingsStore();
        String[] tempArray = BaseMsgPacker.splitMsg(imagePath);
        if (tempArray == null) {
            return null;
        }

        int index = tempArray[1].lastIndexOf("#");
        String originalImageName = tempArray[1].substring(0, index);
        String imgName = ThumbImageDownloadTask.thumbFileName(originalImageName);
        String imgPath = fileManager.getDirPath("U_IMG");
        String thumbFilePath = imgPath + imgName;
        String compressImgName0 = ThumbImageDownloadTask.compressFileName(originalImageName);
        String compressDir = fileManager.getDirPath("U_IMG");
        String compressFilePath0 = compressDir + compressImgName0;
        // For a GIF the thumbnail is made from the saved first frame when one is returned,
        // otherwise from the GIF itself. A thumbnail failure only shows a message and processing
        // goes on.
        if (FileUtil.isGifFile(new File(fullPath))) {
            String gifFrame = FileUtil.saveGifFirstFrame(fileManager, fullPath, originalImageName);
            String tempOriginPath = gifFrame != null ? gifFrame : fullPath;
            try {
                FileUtil.compressThumbnail(tempOriginPath, thumbFilePath);
            } catch (RuntimeException e) {
                m_service.sendTextToUi(m_service.getString(R.string.image_unusual));
            }
            // 压缩图非原图且图片大于30M才进行图片压缩,否则直接拷贝
            if (!isOriImg) {
                double sizeOfGif = FileUtil.getFileSizeMb(fullPath);
                if (sizeOfGif <= 30) {
                    String jobFileName = makeGifFileName(originalImageName);
                    String topicGifFile = compressDir + jobFileName;
                    FileUtil.copyFile(fullPath, topicGifFile);
                    compressFilePath0 = topicGifFile;
                } else {
                    // Here the compressed file is produced from the thumbnail rather than from the
                    // GIF.
                    FileUtil.compressLargeImage(thumbFilePath, compressFilePath0);
                }
            } else {
                //原始类型、保留路径
                compressFilePath0 = fullPath;
            }
        } else {
            // For any other image, a thumbnail failure ends the call with null, so the caller
            // shows and uploads nothing.
            try {
                FileUtil.compressThumbnail(fullPath, thumbFilePath);
            } catch (RuntimeException e) {
                m_service.sendTextToUi(m_service.getString(R.string.image_unusual));
                return null;
            }
            if (!isOriImg) {
                // When compression leaves no file behind, the source path is used instead, so the
                // caller always gets a path that points at an existing file.
                FileUtil.compressLargeImage(fullPath, compressFilePath0);
                File newFile = new File(compressFilePath0);
                if (!newFile.exists()) {
                    compressFilePath0 = fullPath;
                }
            } else {
                //原始类型、保留路径
                compressFilePath0 = fullPath;
            }
        }

        return new String[]{thumbFilePath, compressFilePath0, originalImageName};
    }

    /**
     * For example, "abc.png" becomes "compress-abc.gif"; a name without a "." is used whole.
     */
    private String makeGifFileName(String rawFile) {
        return "compress" + "-" + makeOriginalFile(rawFile) + "." + "gif";
    }

    /**
     * Swaps the bracketed emoticon tag for the bracketed picture tag, then cuts the text to 150
     * characters. A 200-character message keeps only its first 150.
     */
    public String getSnapShots(String msg) {
        String catchText = msg.replaceAll("\\[" + "表情" + "\\]",
                "\\[" + "图片" + "\\]");
        if (catchText.length() > 150) {
            catchText = catchText.substring(0, 150);
        }
        return catchText;
    }

    private String makeOriginalFile(String origin) {
        int i = origin.lastIndexOf(".");
        if (i != -1) {
            return origin.substring(0, i);
        }
        return origin;
    }

    /**
     * Queues an HTTP upload for the current account. fullPath is stored as the file info's extra,
     * originalImageName as its original name, and isOriImg as its original flag.
     */
    private void uploadPhoto(String fullPath, String originalImageName, boolean isOriImg) {
        //上传本地文件
        int currentUid = m_service.getSessionState().msgKey;
        AttachFileInfo fileInfo = new AttachFileInfo(m_service);
        fileInfo.setOriName(originalImageName);
        fileInfo.setExtra(fullPath);
        fileInfo.setOriginal(isOriImg);
        m_service.getHttpUploadTaskMgr().submit(new UploadMemoImageTask(m_service, currentUid, fileInfo));
    }

    /**
     * Records the server name for fullPath, which replaceImagePath needs, then removes that path
     * from every memo's pending list. A memo whose list becomes empty has its add or modify
     * protocol sent, so a path shared by two memos completes both.
     */
    public void uploadMemoImgSuccess(String fullPath, String imagePath) {
        mImageNamePair.put(fullPath, imagePath);
        int memoIdSize = mMemoLocalPaths.size();
        for (int j = 0; j < memoIdSize; j++) {
            ArrayList<String> arrays = mMemoLocalPaths.getAt(j);
            int memoId = mMemoLocalPaths.keyAt(j);
            if (arrays.contains(fullPath)) {
                arrays.remove(fullPath);
                if (arrays.isEmpty()) {
                    sendMemoProtocol(memoId);
                }
            }
        }
    }

    /**
     * Dispatches on the type stored by case 4 or by isNeedUploadBeforeAddMemo/ModMemo. Both maps
     * must hold the id, because the stored type is unboxed to int. processContent rewrites image
     * paths before either protocol is sent.
     */
    private void sendMemoProtocol(int memoId) {
        int type = mIdAndType.get(memoId);
        Memorandum memo = mIdAndMemo.get(memoId);
        switch (type) {
            case NEW_MEMO_IMAGE:
                AddMemoProtocol.sendAddMemo(m_service, memo, processContent(memo));
                break;
            case MOD_MEMO_IMAGE:
                ModifyMemoProtocol.sendModifyMemo(m_service, memo, processContent(memo));
                break;
        }
    }

    /**
     * When isNeedToCheckTagAndImage is true or no bytes are stored, the payload is rebuilt from
     * the packed string; otherwise the stored bytes are reused. Parsing refreshes the memo's
     * content and spans. The snapshot is filled only when it is still null, so a snapshot set
     * earlier is kept.
     */
    public ChatMessage getMemoChatMsg(Memorandum memo, boolean isNeedToCheckTagAndImage) {
        ChatMessage memoChatMsg = new ChatMessage(m_service);
        String partPack = memo.getPackDataStr();
        memoChatMsg.setChatType(1);
        memoChatMsg.setSendId(m_service.getSessionState().msgKey);
        memoChatMsg.setPeerId(m_service.getSessionState().msgKey);
        if (isNeedToCheckTagAndImage || memo.getData() == null) {
            memoChatMsg.setPayloadFromString(partPack);
        } else {
            memoChatMsg.setPayload(memo.getData());
        }
        int tempTime = getLocalChatMsgTime();
        memoChatMsg.setTimestamp(tempTime);
        memoChatMsg.setClientTime(tempTime);
        memoChatMsg.parseData();
        memo.setContent(memoChatMsg.getParsedData().getText());
        memo.setSpans(memoChatMsg.getParsedData().toBytes());
        if (memo.getSnapShots() == null) {
            memo.setSnapShots(memoChatMsg.getParsedData().getDisplayText(m_service));
        }
        return memoChatMsg;
    }

    /**
     * Replaces local image paths in the packed string with uploaded names and re-parses the
     * result. It clears the memo's local image path, stores the new string and payload, adds the
     * memo to the list again and saves it. The returned message is what the add or modify protocol
     * sends.
     */
    private ChatMessage processContent(Memorandum memo) {
        String currentKey = ChatTarget.makeHashKey(0, m_service.getSessionState().msgKey);
        String imgReplaceStr = memo.getPackDataStr();
        String result = replaceImagePath(imgReplaceStr, currentKey);

        ChatMessage memoChatMsg = new ChatMessage(m_service);
        memoChatMsg.setChatType(1);
        memoChatMsg.setSendId(m_service.getSessionState().msgKey);
        if (memo.getData() != null) {
            memoChatMsg.setPayload(memo.getData());
        }
        int tempTime = getLocalChatMsgTime();
        memoChatMsg.setTimestamp(tempTime);
        memoChatMsg.setClientTime(tempTime);
        memoChatMsg.setPayloadFromString(result);
        memoChatMsg.parseData();
        memo.setImageLocalPath("");
        memo.setPackDataStr(result);
        memo.setData(memoChatMsg.getPayload());
        addMemo(memo);
        m_service.getDataManager().getMemorandumDb().saveMemo(memo);
        return memoChatMsg;
    }

    /**
     * Substitutes only entries whose server name is already known (non-empty), and only the first
     * occurrence of each path, since indexOf runs once per key. The replacement is a typed key
     * that CopyMgrHub builds from the account key and the uploaded name.
     */
    private String replaceImagePath(String result, String currentKey) {
        String imagePath;
        for (String path : mImageNamePair.keySet()) {
            imagePath = mImageNamePair.get(path);
            if (!imagePath.equals("")) {
                int index = result.indexOf(path);
                if (index != -1) {
                    String oldFormat = currentKey + "\t\u202c" + currentKey + "\n" + imagePath;
                    String newFormat = CopyMgrHub.buildTypedKey(1, oldFormat);
                    result = result.substring(0, index) + newFormat + result.substring(index + path.length());
                }
            }
        }
        return result;
    }

    /**
     * Hands out strictly increasing timestamps. If the last value was 100 and the clock reads 100,
     * the result is 101, and another call in the same second gives 102. Once the clock passes the
     * counter, the clock value is used again.
     */
    private int getLocalChatMsgTime() {
        int now = TimeUtil.getElapsedSeconds();
        if (sLocalChatMsgTime >= now)
            sLocalChatMsgTime++;
        else
            sLocalChatMsgTime = now;
        return sLocalChatMsgTime;
    }

    /**
     * Stores the memo under its id with putLast; index messages use this order until sortMemoList
     * reorders it.
     */
    public void addMemo(Memorandum memo) {
        mMemoList.putLast(memo.getMemoId(), memo);
    }

    public Memorandum getMemo(int memoId) {
        return mMemoList.get(memoId);
    }

    /**
     * Bumps the update time, copies spans and payload from the message, adds the memo to mMemoList
     * and saves it. Every add path calls this before contacting the server, so the memo is already
     * saved locally when the protocol goes out.
     */
    private void insertMemo(ChatMessage memoChatMsg, Memorandum memo) {
        memo.setUpdateTime(TimeUtil.getElapsedSeconds());
        memo.setDataState(memo.getDataState());
        memo.setSpans(memoChatMsg.getParsedData().toBytes());
        addMemo(memo);
        memo.setData(memoChatMsg.getPayload());
        CCDatabaseManager database = m_service.getDataManager();
        database.getMemorandumDb().saveMemo(memo);
    }

    /**
     * Queues each ";"-separated path. An unknown path gets an empty pending name and is uploaded.
     * A path still pending is uploaded again but listed only once. A path that already has a name
     * counts down mIdAndCount: with three paths that are all already uploaded, the count goes 3,
     * 2, 1, 0 and sendMemoProtocol fires at 0. A null imagePart does nothing.
     */
    private void processImage(int memoId, String imagePart) {
        ArrayList<String> pathsArray = mMemoLocalPaths.get(memoId);
        if (pathsArray == null) {
            pathsArray = new ArrayList<>();
        }

        if (imagePart != null) {
            String[] localImagePaths = imagePart.split(";");
            mIdAndCount.putLast(memoId, localImagePaths.length);
            String name;
            for (String localPath : localImagePaths) {
                name = mImageNamePair.get(localPath);
                if (name == null) {
                    mImageNamePair.put(localPath, "");
                    pathsArray.add(localPath);
                    mMemoLocalPaths.putLast(memoId, pathsArray);
                    uploadPhoto(localPath, "", false);
                } else if (name.equals("")) {
                    if (!pathsArray.contains(localPath)) {
                        pathsArray.add(localPath);
                        mMemoLocalPaths.putLast(memoId, pathsArray);
                    }
                    uploadPhoto(localPath, "", false);
                } else {//无图片发送
                    int count = mIdAndCount.get(memoId);
                    mIdAndCount.putLast(memoId, --count);
                    if (count == 0) {
                        sendMemoProtocol(memoId);
                    }
                }
            }
        }
    }

    /**
     * Local labels are checked first: the memo is registered under each local id, every pending
     * label is uploaded, and true defers the add. Only otherwise are local images checked: missing
     * spans are filled from the message, the memo is queued as a new memo, and its images are
     * processed.
     */
    private boolean isNeedUploadBeforeAddMemo(ChatMessage chatMsg, Memorandum memo) {
        if (memo.isContainLocalLabel()) {
            addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
            uploadAllLocalLabels();
            return true;
        }
        if (memo.isContainsLocalImage()) {
            if (memo.getSpans() == null) {
                memo.setSpans(chatMsg.getParsedData().toBytes());
            }
            mIdAndType.putLast(memo.getMemoId(), NEW_MEMO_IMAGE);
            mIdAndMemo.putLast(memo.getMemoId(), memo);
            processImage(memo.getMemoId(), memo.getImageLocalPaths());
            return true;
        }
        return false;
    }

    /**
     * Modifications check only for local images, not labels. Spans are filled only when the
     * message has parsed data and the memo has none.
     */
    private boolean isNeedUploadBeforeModMemo(ChatMessage chatMsg, Memorandum memo) {
        if (memo.isContainsLocalImage()) {
            if (chatMsg.getParsedData() != null && memo.getSpans() == null) {
                memo.setSpans(chatMsg.getParsedData().toBytes());
            }
            mIdAndType.putLast(memo.getMemoId(), MOD_MEMO_IMAGE);
            mIdAndMemo.putLast(memo.getMemoId(), memo);
            processImage(memo.getMemoId(), memo.getImageLocalPaths());
            return true;
        }
        return false;
    }

    /**
     * Collects the registered LabelItem for each local id still waiting in mLocalLabelIdMemoMap,
     * skipping unknown ids, and sends them in one add-label request with flag 1, whereas case 31
     * uses 0. The map is not cleared here.
     */
    public void uploadAllLocalLabels() {
        if (mLocalLabelIdMemoMap.size() == 0) {
            return;
        }

        HashList<Integer, LabelItem> memoLabels = new HashList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : mLocalLabelIdMemoMap.entrySet()) {
            int groupLabelId = entry.getKey();
            LabelItem labelItem = getMemoLabelIfExist(groupLabelId);
            if (labelItem != null) {
                memoLabels.putLast(groupLabelId, labelItem);
            }
        }
        AddMemoLabelProtocol.sendAddLabel(memoLabels, 1);
    }

    /**
     * A null message tells the UI the add failed, under subcommand 1 with zero memos and a false
     * result. Otherwise the add is sent only when no label or image upload has to come first.
     */
    private void sendNsAddMemo(ChatMessage chatMsg, Memorandum memo) {
        if (chatMsg == null) {
            MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(1);
            processMsgToUI.setMemoNum(0);
            processMsgToUI.setResult(false);
            m_service.sendPm(processMsgToUI);
        } else {
            /* 有本地标签或本地图片的便签，先上传 */
            if (!isNeedUploadBeforeAddMemo(chatMsg, memo)) {
                AddMemoProtocol.sendAddMemo(m_service, memo, chatMsg);
            }
        }
    }

    /**
     * Mirrors sendNsAddMemo with subcommand 4 for failure and the modify checks for deferral.
     */
    public void sendNsModMemo(ChatMessage chatMsg, Memorandum memo) {
        if (chatMsg == null) {
            MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(4);
            processMsgToUI.setMemoNum(0);
            processMsgToUI.setResult(false);
            m_service.sendPm(processMsgToUI);
        } else {
            if (!isNeedUploadBeforeModMemo(chatMsg, memo)) {
                ModifyMemoProtocol.sendModifyMemo(m_service, memo, chatMsg);
            }
        }
    }

    /**
     * An index change that refers to local labels registers the memo and uploads the pending
     * labels instead of being sent.
     */
    private void sendNsModIndex(Memorandum memo) {
        if (memo.isContainLocalLabel()) {
            addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
            uploadAllLocalLabels();
        } else {
            ModifyMemoIndexProtocol.sendModifyMemoIndex(memo);
        }
    }

    /**
     * Saves the memo in every case but sends the index change only for states 0 and 2, since a
     * state-1 memo is not on the server and state 3 is set by delete. An unknown id does nothing.
     */
    public void sendNsModIndexAndSaveDB(int memoId, int indexState) {
        Memorandum memo = getMemo(memoId);
        if (memo == null) {
            return;
        }

        memo.setUpdateTime(TimeUtil.getElapsedSeconds());
        memo.setIndexState(indexState);
        m_service.getDataManager().getMemorandumDb().saveMemo(memo);
        if (memo.getDataState() == 0
                || memo.getDataState() == 2) {
            sendNsModIndex(memo);
        }
    }

    /**
     * Reports success to the UI only when the database step worked, and only then sends the server
     * delete if isNeedToSendFG is set. A failed database step shows only a failure text.
     */
    private void sendNsDelMemo(boolean dbFlag, int memoID, boolean isNeedToSendFG) {
        if (dbFlag) {
            MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(2);
            processMsgToUI.setMemoNum(1);
            processMsgToUI.setMemoID(0, memoID);
            processMsgToUI.setResult(true);
            m_service.sendPm(processMsgToUI);
            if (isNeedToSendFG) {
                DelMemoProtocol.sendDelMemo(m_service, memoID);
            }
        } else {
            m_service.sendTextToUi(m_service.getResources().getString(R.string.fail_to_delete_memo_draft));
        }
    }

    /**
     * An empty payload sends nothing. The update time is sent as Integer.MAX_VALUE rather than the
     * memo's own value.
     */
    private void notifyDetailContent(ChatMessage memoChatMsg, Memorandum memo, boolean isNeedToast) {
        if (memoChatMsg.getPayload().length < 1) {
            return;
        }

        MsgData parsedData = memoChatMsg.getParsedData();
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(23);
        processMsgToUI.setMemoNum(1);
        processMsgToUI.setMemoID(0, memo.getMemoId());
        processMsgToUI.setSnapShots(0, memo.getSnapShots());
        processMsgToUI.setContents(0, parsedData.getText());
        processMsgToUI.setSpans(0, parsedData.toBytes());
        processMsgToUI.setDataState(0, memo.getDataState());
        processMsgToUI.setPrio(0, memo.getPrio());
        processMsgToUI.setRemindMe(0, memo.isRemindMe());
        processMsgToUI.setRemindTime(0, memo.getRemindTime());
        processMsgToUI.setCreateTime(0, memo.getCreateTime());
        processMsgToUI.setUpdateTime(0, Integer.MAX_VALUE);
        processMsgToUI.setUrls(0, memo.getUrls());
        processMsgToUI.setImageCount(0, memo.getImageCount());
        processMsgToUI.setImagePath(0, memo.getImageLocalPaths());
        processMsgToUI.setTitle(0, memo.getTitle());
        processMsgToUI.setMemoLabel(0, memo.getLabelList());
        processMsgToUI.setToppingTime(0, memo.getToppingTime());
        processMsgToUI.setIsNeedToast(isNeedToast);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * Returns null for empty data. Otherwise the bytes are parsed inside a throwaway ChatMessage,
     * which also advances the shared timestamp counter.
     */
    private MsgData parseData(byte[] data) {
        MsgData parsedData;
        if (data.length < 1) {
            return null;
        }

        ChatMessage recentMsg = new ChatMessage(m_service);
        recentMsg.setChatType(1);
        recentMsg.setTimestamp(getLocalChatMsgTime());
        recentMsg.setPeerId(m_service.getSessionState().msgKey);
        recentMsg.setSubType(0);
        recentMsg.setPayload(data);
        recentMsg.parseData();
        parsedData = recentMsg.getParsedData();
        return parsedData;
    }

    /**
     * Keeps both label structures in step: the ordered list used for display and the id table used
     * for lookups.
     */
    public void putMemoLabel(int labelId, LabelItem labelItem) {
        mMemoLabelList.putLast(labelId, labelItem);
        mMemoLabelHashTable.put(labelId, labelItem);
    }

    /**
     * Removes the label from the ordered list only; the id table still resolves it.
     */
    public void removeMemoLabel(int labelId) {
        mMemoLabelList.remove(labelId);
    }

    /**
     * Walks backwards so removeAt does not shift indexes not yet visited. Positive ids are removed
     * from both structures and returned: [-2, 3, 5] leaves [-2] and returns 5 and then 3.
     */
    public HashList<Integer, LabelItem> removeAllOnlineLabel() {
        HashList<Integer, LabelItem> onlineLabelList = new HashList<>();
        for (int i = mMemoLabelList.size() - 1; i >= 0; i--) {
            int labelId = mMemoLabelList.keyAt(i);
            if (labelId > 0) {
                onlineLabelList.putLast(labelId, mMemoLabelList.removeAt(i));
                mMemoLabelHashTable.remove(labelId);
            }
        }
        return onlineLabelList;
    }

    private void notifyFGGetMinLabelId() {
        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(30);
        processMsgToUI.setMinLocalLabelId(mMinLocalLabelId);
        m_service.sendPm(processMsgToUI);
    }

    /**
     * Each label's count is sent in the status field.
     */
    public void notifyFGLabelList() {
        if (mMemoLabelList == null) {
            return;
        }

        MemorandumPM processMsgToUI = MemorandumPM.getMemoPM(29);
        int labelSize = mMemoLabelList.size();
        processMsgToUI.setLabelSize(0, labelSize);
        LabelItem labelItem;
        for (int i = 0; i < labelSize; i++) {
            labelItem = mMemoLabelList.getAt(i);
            processMsgToUI.setLabelId(0, i, labelItem.getId());
            processMsgToUI.setLabelContent(0, i, labelItem.getLabelName());
            processMsgToUI.setLabelStatus(0, i, labelItem.getCount());
        }
        m_service.sendPm(processMsgToUI);
    }

    public void replaceMemoLabelListToDB() {
        m_service.getDataManager().getMemorandumLabelDb().saveLabelMap(mMemoLabelList);
    }

    /**
     * Adds memoId to the HashSet for localLabelId, creating the set when needed, so registering
     * the same pair twice has no effect.
     */
    public void addLocalLabelIdMemoMap(int localLabelId, int memoId) {
        Set<Integer> memoIds = mLocalLabelIdMemoMap.get(localLabelId);
        if (memoIds == null) {
            memoIds = new HashSet<>();
        }
        memoIds.add(memoId);
        mLocalLabelIdMemoMap.put(localLabelId, memoIds);
    }

    /**
     * The memo id comes first here, the opposite of the two-int overload.
     */
    public void addLocalLabelIdMemoMap(int memoId, @NonNull List<Integer> localLabeIdList) {
        for (int localLabelId : localLabeIdList) {
            addLocalLabelIdMemoMap(localLabelId, memoId);
        }
    }

    /**
     * Removes memoId from every set and then drops label ids left with no memos. Those ids are
     * collected first, so the map is not changed while its entries are being iterated.
     */
    public void removeLocalLabelIdMemoMap(int memoId) {
        List<Integer> deleteLabeIds = new LinkedList<>();
        for (Map.Entry<Integer, Set<Integer>> integerSetEntry : mLocalLabelIdMemoMap.entrySet()) {
            Set<Integer> memoIds = integerSetEntry.getValue();
            memoIds.remove(memoId);
            if (memoIds.size() == 0) {
                deleteLabeIds.add(integerSetEntry.getKey());
            }
        }
        if (deleteLabeIds.size() > 0) {
            AppLogger.logInfo("richEditText","MemorandumBG removeLocalLabelIdMemoMap deleteLabelIds=" + deleteLabeIds);
        }
        for (int labelId : deleteLabeIds) {
            mLocalLabelIdMemoMap.remove(labelId);
        }
    }

    /**
     * Empties the memo, image and label containers that it null-checks, clears the label id table,
     * and resets the sync flag and mOAMemoId to -1.
     */
    @Override
    public void clean() {
        if (mHashTable != null) {
            mHashTable.clear();
        }

        if (mMemoList != null) {
            mMemoList.clear();
        }

        if (mImageMemoList != null) {
            mImageMemoList.clear();
        }

        if (mImageNamePair != null) {
            mImageNamePair.clear();
        }

        if (mIdAndType != null) {
            mIdAndType.clear();
        }

        if (mIdAndMemo != null) {
            mIdAndMemo.clear();
        }
        if (mMemoLabelList != null) {
            mMemoLabelList.clear();
        }
        mMemoLabelHashTable.clear();
        mIsMemoSync = false;
        mOAMemoId = -1;
    }

    /**
     * Static, so all instances share it; it holds the last timestamp given out by
     * getLocalChatMsgTime.
     */
    private static int sLocalChatMsgTime = 0;
    private ObjectManager mObjMgr = null;
    /**
     * Get-or-create cache filled by getMemoWithoutNull, separate from the ordered list.
     */
    private Hashtable<Integer, Memorandum> mHashTable = null;
    /**
     * Values stored in mIdAndType that tell sendMemoProtocol whether a deferred memo is an add or
     * a modify.
     */
    private static final int NEW_MEMO_IMAGE = 0;
    private static final int MOD_MEMO_IMAGE = 1;
    /**
     * Ordered memos keyed by id; the source for index messages and most lookups.
     */
    private HashList<Integer, Memorandum> mMemoList = null;
    private int mCurrentRule = -1;//默认规则为空
    private ArrayList<Integer> mImageMemoList = null;
    /**
     * Maps a local image path to its uploaded name. An empty string means the upload is still
     * pending.
     */
    private HashMap<String, String> mImageNamePair = null;
    /**
     * Per memo, the local image paths still waiting for upload; sendMemoProtocol fires when a
     * memo's list empties.
     */
    private HashList<Integer, ArrayList<String>> mMemoLocalPaths = null;
    private HashList<Integer, Integer> mIdAndType = null;
    private HashList<Integer, Memorandum> mIdAndMemo = null;
    /**
     * Per memo, how many images are left to account for when paths that are already uploaded are
     * counted down in processImage.
     */
    private HashList<Integer, Integer> mIdAndCount = null;

    /**
     * Set from the request by cases 1, 5, 6 and 15.
     */
    private boolean mIsNeedToSort = true;
    private boolean mIsMemoSync = false;
    private int mOAMemoId = -1;
    private Hashtable<Integer, LabelItem> mMemoLabelHashTable = null;
    private HashList<Integer, LabelItem> mMemoLabelList = null;
    /**
     * One below the smallest local label id seen in case 31, and sent to the foreground by
     * subcommand 30.
     */
    private int mMinLocalLabelId = -1;
    /**
     * Maps each local label id to the memos waiting for its server id.
     */
    private Hashtable<Integer, Set<Integer>> mLocalLabelIdMemoMap;

}
