/*
 * Keeps the client-side state of the open chat and builds its outgoing messages: per-target
 * message group lists, cached view data for users and targets, display-name lookup, snap-chat
 * lists, and memory caches for message views and drawables. Background packets arrive through
 * listeners that registerMsgHandlers installs on an activity by command number; they insert,
 * update, delete or clear messages in the group lists and then refresh the attached
 * ChatMsgAdapter. setChatObject selects the current target whose key most handlers compare
 * against, and setAdapter attaches the list view that refreshes follow. The send methods run text
 * through several transforms and queue a request on the calling activity. reset, releaseCurrent
 * and releaseAllResource each clear a different subset of this shared state.
 */
package com.selnotec.main.chatMsg;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.ShortVideoPlayActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.data.ReadDelayConfig;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ChatTextUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TextAnalysisUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.ReadStateUpdater;
import com.selnotec.main.objmgr.list.ReadStateManager;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RoamSyncMessage;
import com.selnotec.main.processPM.ResultDangerousMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RecordInfo;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.RankBoard;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Snap-chat messages held in snapChatMsgs are the items handed to the inherited batch operations
 * through getItems.
 */
public class ChatMsgManager2 extends ViewItemBatchOps {

    /**
     * Told about every group key of an update packet (sub-command 6) for a target that has a list,
     * before the manager checks whether that group is loaded.
     */
    public interface MsgUpdateListener {
        void onMsgUpdate(int groupKey, ChatRequest packet);
    }

    /**
     * Told when a settings packet reports that the snap-chat delay changed (after it is stored) or
     * that setting it failed.
     */
    public interface PageListener {
        void onSnapChatStateChanged();
        void onSnapChatSetFailed();
    }

    /**
     * Entry count limit of drawableCache; sizeOf is not changed, so each drawable counts as one.
     */
    private static int drawableCacheSize = 100;
    /**
     * Entry count limit of viewDataCache; each message view data counts as one, so at most ten are
     * held before the least recently used is evicted.
     */
    private static int viewDataCacheSize = 10;

    /**
     * Stored and cleared by this class but only read back through getHashKeyListener.
     */
    public interface HashKeyListener {
        void onInsertText(String text);
    }

    private MainApp mainApp = null;
    /**
     * Message view data whose text has face names, keyed by fingerprint; removing an entry resets
     * its span views.
     */
    private LruCache<String, ChatMsgViewData> viewDataCache = null;
    private LruCache<String, Drawable> drawableCache = null;
    /**
     * Key of the chat on screen; an empty string means no chat is open and makes most handlers and
     * getters return early.
     */
    private String currentHashKey = "";
    private String chatObjectName = "";
    private int currentTypeId = -1;
    private int currentSubType = 0;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int pendingIndex = -1;
    private ChatMsgGroupList currentMsgList = null;
    /**
     * One group list per target key, created lazily by getOrCreateMsgList and appended in creation
     * order.
     */
    private HashList<String, ChatMsgGroupList> msgListMap = null;
    /**
     * View data shared across the app, keyed by target key; getViewData hands out the same
     * instance per key until a clear.
     */
    private Hashtable<String, BaseViewData> viewDataMap = null;
    private Hashtable<String, TextSelection> dataInfoMap = null;
    private HashMap<String, ReferenceSpanData> emoticonMap = null;
    /**
     * Fingerprints of images still uploading, added and removed by sub-command 35 and queried
     * through isBlocked.
     */
    private UniqueList<String> blockedSet = null;
    private ChatMsgAdapter chatAdapter = null;
    /**
     * Unlike currentHashKey, these two survive releaseCurrent, so hasLastHashKey can tell whether
     * a chat was opened before.
     */
    private String lastHashKey = "";
    private String lastChatName = "";
    /**
     * Plain flag for callers; releaseCurrent resets it to false.
     */
    private boolean loading = false;
    private byte chatMode = 0;
    private boolean autoScroll = false;
    private boolean pendingScroll = false;
    private CopyMgrHub copyManager = null;
    private QuoteManager textProcessor = null;
    private ImageItem pendingImage = null;
    private boolean tempHidden = false;
    /**
     * Snap-chat messages by id, capped at nine by addSnapChatMsg and kept in time order.
     */
    private HashList<String,ChatMsgViewData> snapChatMsgs = null;
    /**
     * Fingerprints of inserted messages whose isMarked flag is set; sub-command 44 sends the whole
     * list with a sub-command 45 request.
     */
    private ArrayList<String> pendingHashKeys = null;
    /**
     * Set once the last-item hint has been shown after an anchored insert, so the hint is not
     * shown again until setTipShown resets it.
     */
    private boolean tipShown = false;
    private boolean inFilterType = true;
    /**
     * Saved positions per target key; getPosition returns -1 for a key that was never stored.
     */
    private HashList<String, Integer> positionMap = null;
    /**
     * Hash code of the chat activity that owns this state; releaseAllResource only clears when it
     * is given the same value.
     */
    private int chatActHashCode = -1;
    /**
     * Ids collected by sub-command 59 while the key made from type 0 and id 6 is open; created on
     * first use and cleared on release.
     */
    private UniqueList<Integer> dismissedIds = null;
    /**
     * Fingerprints of every batch-deleted message whose target had a list; deleteHoldOAMsg later
     * removes them from the current list in one pass.
     */
    private UniqueList<String> holdFingerprints = null;
    private ReadStateManager objectMgr = null;
    private ReadStateUpdater otherObjMgr = null;
    private ChatMsgGroupList tempMsgList = null;
    private UniqueList<ChatMsgViewData> pendingMessages = null;
    private MsgUpdateListener msgUpdateListener = null;
    private Set<Integer> snapChatIds = null;
    private ReadDelayConfig snapChatStore = null;
    private PageListener pageListener = null;

    /**
     * Deleted or replaced messages kept briefly under a new fingerprint; entries older than 300
     * seconds are dropped on lookup and on chat change.
     */
    private HashMap<String, ChatMsgViewData> recentMsgMap = null;
    /**
     * Per-uid names for the current type-1 chat, filled by process packet sub-command 44 and used
     * first by resolveDisplayName for that type.
     */
    private HashList<Integer, String>  pendingNames = null;
    /**
     * Uids from process packet sub-command 47, excluding the current host id; used for the admin
     * label.
     */
    private UniqueList<Integer> adminIds = null;
    private HashKeyListener hashKeyListener = null;
    private int groupHostId;
    /**
     * Role numbers per message id added through addRole; nothing in this class reads them back.
     */
    private final HashMap<String, UniqueList<Integer>> msgRoles = new HashMap<>();

    /**
     * Every collection is created here, so most methods can use them without null checks; caches
     * are built last by initCaches.
     */
    public ChatMsgManager2(MainApp app) {
        mainApp = app;
        msgListMap = new HashList<String, ChatMsgGroupList>();
        viewDataMap = new Hashtable<String, BaseViewData>();
        dataInfoMap = new Hashtable<String, TextSelection>();
        emoticonMap = new HashMap<String, ReferenceSpanData>();
        copyManager = new CopyMgrHub(mainApp);
        textProcessor = new QuoteManager(mainApp);
        blockedSet = new UniqueList<String>();
        snapChatMsgs = new HashList<String, ChatMsgViewData>();
        recentMsgMap = new HashMap<String, ChatMsgViewData>();
        pendingHashKeys = new ArrayList<String>();
        positionMap = new HashList<String,Integer>();
        objectMgr = new ReadStateManager();
        otherObjMgr = new ReadStateUpdater(mainApp);
        holdFingerprints = new UniqueList<String>();
        tempMsgList = new ChatMsgGroupList();
        pendingMessages = new UniqueList<ChatMsgViewData>();
        snapChatIds = new HashSet<Integer>();
        snapChatStore = new ReadDelayConfig();
        pendingNames = new HashList<Integer, String>();
        adminIds = new UniqueList<Integer>();
        initCaches();
    }

    /**
     * Fullest clear: empties lists, view data, caches, sets, copy manager and the adapter's views,
     * but keeps lastHashKey, positionMap, recentMsgMap and the adapter reference.
     */
    public void reset() {
        currentHashKey = "";
        chatObjectName = "";
        currentMsgList = null;
        msgListMap.clear();
        viewDataMap.clear();
        copyManager.clearAll();
        dataInfoMap.clear();
        emoticonMap.clear();
        blockedSet.clear();
        pendingHashKeys.clear();
        snapChatMsgs.clear();
        pendingNames.clear();
        adminIds.clear();
        // The adapter may still hold views of the cleared lists, so its views are dropped and it
        // is told the data changed.
        if (chatAdapter != null) {
            chatAdapter.clearViews();
            chatAdapter.notifyDataSetChanged();
        }
        otherObjMgr.clear();
        if (viewDataCache!=null) {
            viewDataCache.evictAll();
        }
        if (drawableCache != null) {
            drawableCache.evictAll();
        }
        // Dropping the listener here means a later screen must set it again with
        // setHashKeyListener.
        if (hashKeyListener != null) {
            hashKeyListener = null;
        }
        holdFingerprints.clear();
        snapChatIds.clear();
    }

    /**
     * Both caches count entries rather than bytes, because sizeOf and create only defer to
     * LruCache; trimToSize is overridden with no change.
     */
    private void initCaches() {
        viewDataCache = new LruCache<String, ChatMsgViewData>(viewDataCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ChatMsgViewData oldValue, ChatMsgViewData newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // LruCache calls entryRemoved on eviction, removal and replacement by put, so any
                // view data leaving the cache has its span views reset; oldValue is never null
                // here.
                oldValue.resetSpanViews();
                AppLogger.logDebug("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + evicted +
                        "," + key);
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
            }

            @Override
            protected ChatMsgViewData create(String key) {
                return super.create(key);
            }

            @Override
            protected int sizeOf(String key, ChatMsgViewData value) {
                return super.sizeOf(key, value);
            }
        };

        // Holds up to 100 drawables keyed by path; removals are only logged, so the drawable
        // itself is left as it is.
        drawableCache = new LruCache<String, Drawable>(drawableCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                AppLogger.logInfo("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + key);
            }

            @Override
            protected Drawable create(String key) {
                return super.create(key);
            }

            @Override
            protected int sizeOf(String key, Drawable value) {
                return super.sizeOf(key, value);
            }
        };
    }

    public ReadStateManager getObjectMgr() {
        return objectMgr;
    }

    public ReadStateUpdater getOtherObjMgr() {
        return otherObjMgr;
    }

    /**
     * Closes the current chat: its list is emptied but stays in msgListMap, per-chat state is
     * reset and every cached view data has reset called; lastHashKey and lastChatName are kept.
     */
    public void releaseCurrent() {
        // With no chat open there is no list to empty, and getOrCreateMsgList would otherwise
        // create one under an empty key.
        if (!TextUtils.isEmpty(currentHashKey)) {
            ChatMsgGroupList msgList = getOrCreateMsgList(currentHashKey);
            if (msgList != null) {
                msgList.clearGroups();
                // The adapter is refreshed only when it shows this very list object, as other
                // handlers check too.
                if (chatAdapter != null && chatAdapter.getMsgCollection() == msgList) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
        // Expiry runs before the key is cleared; it does not depend on the key, only on message
        // times.
        removeExpiredMsgs();
        currentHashKey = "";
        chatObjectName = "";
        loading = false;
        chatMode = 0;
        currentTypeId = -1;
        currentSubType = 0;
        pendingNames.clear();
        adminIds.clear();
        // Each shared view data is reset rather than removed, so references held elsewhere stay
        // valid.
        for (Map.Entry<String, BaseViewData> entry : viewDataMap.entrySet()) {
            BaseViewData viewData = entry.getValue();
            viewData.reset();
        }
        if (dismissedIds != null) {
            dismissedIds.clear();
        }
        if (viewDataCache != null) {
            viewDataCache.evictAll();
        }
        if (holdFingerprints != null) {
            holdFingerprints.clear();
        }
    }

    /**
     * Drops recent messages older than 300 seconds, using elapsed seconds for both sides; for
     * example a message time of 1000 is removed when now is 1301 but kept at 1300, since the test
     * is strictly greater.
     */
    private void removeExpiredMsgs() {
        Iterator<Map.Entry<String,ChatMsgViewData>> it  = recentMsgMap.entrySet().iterator();
        int now = TimeUtil.getElapsedSeconds();
        while (it.hasNext()) {
            if ((now - it.next().getValue().getMsgTime()) > 300) {
                it.remove();
            }
        }
    }

    /**
     * False until sub-command 59 has created the list.
     */
    public boolean isDismissedId(int id) {
        return dismissedIds != null && dismissedIds.contains(Integer.valueOf(id));
    }

    /**
     * Finishes batch deletes that sub-command 46 deferred: for a type-4 key it removes every held
     * fingerprint found in the current chat's list, then clears the held set and refreshes the
     * adapter.
     */
    public void deleteHoldOAMsg(String hashKey){
        String log = "testOADelete, ChatMsgMgrFG, deleteHoldOAMsgFp, " + hashKey;
        if ( !TextUtils.isEmpty( hashKey ) ){
            // Only the type of the given key is checked; the removal works on the current chat's
            // list, not on the list of hashKey.
            int[] infoRet = ChatTarget.parseHashKey(hashKey);
            boolean isNeedRefresh = false;
            if ( infoRet[0] == 4 ){

                // getOrCreateMsgList does not return null, so this list is created if the current
                // key had none.
                ChatMsgGroupList letCurrentObjMgr = getOrCreateMsgList(currentHashKey);
                log = log  + ", col= " + letCurrentObjMgr + ", hold= " + holdFingerprints ;
                if ( null != letCurrentObjMgr && null != holdFingerprints ) {
                    log = log + ", size= " + holdFingerprints.size();
                    String tempFp;
                    // Fingerprints missing from the list are skipped; isNeedRefresh only feeds the
                    // log, since the adapter is refreshed regardless.
                    for (int j = 0; j < holdFingerprints.size(); j++) {
                        tempFp = holdFingerprints.get(j);
                        if ( letCurrentObjMgr.findMsg(tempFp) != null ) {
                            letCurrentObjMgr.removeMsg(tempFp);
                            isNeedRefresh = true;
                        }
                    }
                    //一次性remove掉
                    holdFingerprints.clear();
                }
                AppLogger.logInfo(log + ", isNeedRefresh= " + isNeedRefresh + ", adapter= " + chatAdapter);
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    public void setAdapter(ChatMsgAdapter adapter) {
        chatAdapter = adapter;
    }

    /**
     * Lets callers force a redraw after they changed shared data themselves.
     */
    public void refreshAdapter() {
        if (chatAdapter!=null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the current chat only when the key changes, so reopening the same chat keeps its
     * list and remarks; hashKey must not be null because equals is called on it.
     */
    public void setChatObject(String hashKey, String name) {
        removeExpiredMsgs();
        // Recent messages are pruned even when the key is unchanged.
        if (!hashKey.equals(currentHashKey)) {
            currentHashKey = hashKey;
            // getOrCreateViewData runs inside the log call, so the target's view data is created
            // here as a side effect.
            AppLogger.logDebug("msgInfo", "ChatMsgMgrFG(setChatObjectHashKeyAndName) : " +
            getOrCreateViewData(hashKey).getKey());
            // The list is created now if missing, so the handlers that require hasMsgList will
            // accept packets for this chat.
            currentMsgList = getOrCreateMsgList(currentHashKey);
            chatObjectName = name;
            lastHashKey = currentHashKey;
            lastChatName = chatObjectName;
            // Remarks belong to one chat, so they are dropped whenever another chat opens.
            pendingNames.clear();
        }
    }

    public int getCurrentTypeId() {
        return currentTypeId;
    }

    public int getCurrentSubType() {
        return currentSubType;
    }

    public void setCurrentType(int typeId, byte subType) {
        currentTypeId = typeId;
        currentSubType = subType;
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    public boolean isLoading() {
        return loading;
    }

    public byte getChatMode() {
        return chatMode;
    }

    public void setChatMode(byte mode) {
        chatMode = mode;
    }

    public void setChatActHashCode(int chatActHashCode) {
        AppLogger.logDebug("loginInfo", "ChatMsgMgrFG(setChatActHashCode) : hashCode=" + chatActHashCode);
        this.chatActHashCode = chatActHashCode;
    }

    public ChatMsgGroupList getCurrentMsgList() {
        return currentMsgList;
    }

    /**
     * True for target types 1, 2 and 3 of the current key; false when no chat is open.
     */
    public boolean isMultiChat() {
        if (TextUtils.isEmpty(currentHashKey)) {
            return false;
        }
        int[] output = ChatTarget.parseHashKey(currentHashKey);
        return output[0] == 3
                || output[0] == 2
                || output[0] == 1;
    }

    /**
     * Set by applyMsgData from a type-1 update for the current chat; it is not reset on release.
     */
    public int getGroupHostId() { return groupHostId; }

    /**
     * The host is checked first because adminIds excludes whatever host id was known when
     * sub-command 47 arrived.
     */
    public boolean isAdminOrHost(int uid) { return uid == groupHostId || adminIds.contains(Integer.valueOf(uid)); }

    /** A role (group label) the sender of a message holds, as the message told. */
    public void addRole(String msgId, int role) {
        // The role list for a message id is created on the first role added for it.
        UniqueList<Integer> roles = msgRoles.get(msgId);
        if (roles == null) {
            roles = new UniqueList<>();
            msgRoles.put(msgId, roles);
        }
        roles.add(Integer.valueOf(role));
    }

    /**
     * Shows a host or admin badge only in a type-1 chat; in any other case, including no chat, the
     * view is hidden, so callers need not reset visibility themselves.
     */
    public void setTextForRole(int uid, TextView textView) {
        if (TextUtils.isEmpty(currentHashKey)) {
            textView.setVisibility(View.GONE);
            return;
        }
        int[] output = ChatTarget.parseHashKey(currentHashKey);
        if (output[0] != 1) {
            textView.setVisibility(View.GONE);
            return;
        }
        // Host takes precedence over admin, so a uid matching both gets the host badge.
        if (uid == groupHostId) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.group_host);
            textView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
        }
        else if (adminIds.contains(Integer.valueOf(uid))) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.admin);
            textView.setBackgroundResource(R.drawable.cc_member_identify_blue);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    public CopyMgrHub getCopyManager() {
        return copyManager;
    }

    public String getLastHashKey() {
        return lastHashKey;
    }

    public String getLastChatName() {
        return lastChatName;
    }

    /**
     * Empty until a chat was opened with setChatObject.
     */
    public boolean hasLastHashKey() {
        return !lastHashKey.equals("");
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    public int getPendingIndex() { return pendingIndex; }

    /**
     * The session key is the current target key, read by the base class and by the send methods.
     */
    @Override
    public String getSessionKey() {
        return currentHashKey;
    }

    public String getChatName() {
        return chatObjectName==null?"":chatObjectName;
    }

    /**
     * Splits a key into type and id and goes through getViewData, so the same cached instance is
     * shared with callers that use numbers.
     */
    @NonNull
    private BaseViewData getOrCreateViewData(String hashKey) {
        int[] output = ChatTarget.parseHashKey(hashKey);
        return getViewData(output[0], output[1]);
    }

    @NonNull
    public BaseViewData getViewData(int type, int id) {
        String hashKey = ChatTarget.makeHashKey(type, id);
        BaseViewData viewData = viewDataMap.get(hashKey);
        if (viewData != null) {
            return viewData;
        }
        switch (type) {
            case 0:
                viewData = new SettingItem(id);
                break;
            case 99:
                viewData = new MonthViewData(type, id);
                break;
            default:
                viewData = new BaseViewData(type, id);
                break;
        }
        // Stored before returning, so a second call with the same type and id returns this
        // instance.
        viewDataMap.put(hashKey, viewData);
        return viewData;
    }

    /**
     * Lookup only: returns null for a key that was never created or was cleared.
     */
    @Nullable
    private BaseViewData findViewData(String hashKey) {
        return viewDataMap.get(hashKey);
    }

    /**
     * Always creates the view data if missing, so the result is only null if the cast does not
     * hold.
     */
    public MonthViewData getUserViewData(int userIndex) {
        return getUserViewDataOrFind(userIndex,true);
    }

    /**
     * With force false this only finds existing data and can return null, which callers like
     * getUserViewData avoid by passing true.
     */
    public MonthViewData getUserViewDataOrFind(int userIndex, boolean force) {
        // the logged-in user is stored under type 99, everyone else under type 0
        int type = mainApp.getUserViewData() != null && mainApp.getUserViewData().getIndex() == userIndex ?
                99 : 0;
        String hashKey = ChatTarget.makeHashKey(type, userIndex);
        if (force) {
            return (MonthViewData) getViewData(type, userIndex);
        }
        return (MonthViewData) findViewData(hashKey);
    }

    /**
     * forceRetrieve is true, so the open chat is ignored and the name is the user's title.
     */
    public String getDisplayName(BaseActivity activity, int uid, boolean allowQuery) {
        return resolveDisplayName(activity, uid, true, true, allowQuery);
    }

    /**
     * Uses the chat-specific name rules; with getChatName true the user's display text is skipped
     * and only chat remarks or the title remain.
     */
    public String getDisplayNameWithFlags(BaseActivity activity, int uid, boolean getChatName,
                                          boolean allowQuery) {
        return resolveDisplayName(activity, uid, false, getChatName, allowQuery);
    }

    /**
     * Picks a name in order: the user's display text (unless getChatName), then a per-chat name
     * (type 1 uses pendingNames by uid, type 3 uses the day title for currentTypeId), then the
     * title; forceRetrieve or no open chat goes straight to the title.
     */
    private String resolveDisplayName(BaseActivity activity, int uid, boolean forceRetrieve,
                                      boolean getChatName, boolean allowQuery) {
        MonthViewData viewData = getUserViewData(uid);
        String val = null;
        if (!forceRetrieve && !TextUtils.isEmpty(currentHashKey)) {
            if (!getChatName) {
                val = viewData.getDisplayText();
            }
            if (TextUtils.isEmpty(val)) {
                int type = ChatTarget.parseType(currentHashKey);
                switch (type) {
                    case 1:
                        val = pendingNames.get(Integer.valueOf(uid));
                        break;
                    case 3:
                        val = viewData.getDayTitle(currentTypeId);
                        break;
                }
            }
        }
        if (TextUtils.isEmpty(val)) {
            val = viewData.getTitle();
        }
        // When allowed, asks the background once for fresh user info: markDirty is set before the
        // request, so later calls skip it while the data stays dirty or is already selected.
        if (allowQuery && !viewData.isSelected() && !viewData.isDirty()) {
            viewData.markDirty();
            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, viewData.getKey(),
                    true));
        }
        return val;
    }

    /**
     * Same one-time info request as resolveDisplayName, but the name is always the day title for
     * the given typeId.
     */
    public String getDisplayNameAt(BaseActivity activity, int uid, int typeId) {
        MonthViewData viewData = getUserViewData(uid);
        if (!viewData.isSelected() && !viewData.isDirty()) {
            viewData.markDirty();
            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, viewData.getKey(), true));
        }
        return viewData.getDayTitle(typeId);
    }

    /**
     * Used by update handlers to ignore packets for targets that never had a list created.
     */
    public boolean hasMsgList(String hashKey) {
        return msgListMap.containsKey(hashKey);
    }

    public ChatMsgGroupList getMsgList(String hashKey) {
        return msgListMap.get(hashKey);
    }

    /**
     * Creates and appends an empty list when the key has none, so it does not return null; even an
     * empty key gets a list if passed.
     */
    private ChatMsgGroupList getOrCreateMsgList(String hashKey) {
        if (hasMsgList(hashKey)) {
            return msgListMap.get(hashKey);
        }
        else {
            ChatMsgGroupList msgList = new ChatMsgGroupList();
            msgListMap.putLast(hashKey, msgList);
            return msgList;
        }
    }

    /**
     * Does nothing with no chat open; a target whose id is 6 asks for roamed messages with no
     * filters instead of a plain history request.
     */
    public void pullDownGetHistory(BaseActivity activity) {
        if (TextUtils.isEmpty(currentHashKey)) {
            return;
        }
        AppLogger.logInfo("officeAssistant, ChatMsgMgrFG, onPullDownGetHistoryMsg, " +
                " hashKey= " + currentHashKey + ", isInFilterType= " + isInFilterType());
        if (ChatTarget.parseId(currentHashKey) != 6) {
            activity.addTask(ChatRequest.newHistoryRequest(currentHashKey));
        } else {
            requestBGFilterRoam(activity, null, true, false);
        }
    }

    /**
     * Builds a roam request for the current key; with param null the filter count is 0, otherwise
     * entry i sets filter type i from the key and filter items i from a copy of that entry's list.
     */
    public void requestBGFilterRoam(BaseActivity activity, HashList<Integer, LinkedList<Integer>> param,
                                    boolean isPullToRoam, boolean needGetHistory) {
        AppLogger.logInfo("officeAssistant, ChatMsgMgrFG, notifyBGFilterRoam," +
                "hashKey= " + currentHashKey + ", isPullToRoam= " + isPullToRoam);
        RoamSyncMessage msg = RoamSyncMessage.create(7);
        msg.setChatObjectHashKey(currentHashKey);
        if (param == null) {
            msg.setFilterNum(0);
        } else {
            msg.setFilterNum(param.size());
            for (int i = 0; i < param.size(); i++) {
                msg.setFilterType(i, param.keyAt(i).intValue());
                // A new ArrayList is built from each list, so the request does not share the
                // caller's LinkedList.
                msg.setFilterItems(i, new ArrayList<Integer>(param.getAt(i)));
            }
        }
        msg.setGetNotReadMsg(needGetHistory);
        msg.setPullToRoam(isPullToRoam);

        activity.addTask(msg);
    }

    public void putDataInfo(String viewItemKey, TextSelection data) {
        dataInfoMap.put(viewItemKey, data);
    }

    public TextSelection getDataInfo(String viewItemKey) {
        return dataInfoMap.get(viewItemKey);
    }

    public void clearDataInfo() {
        dataInfoMap.clear();
    }

    /**
     * Null keys or values are ignored, so getEmoticon can rely on stored values being non-null.
     */
    public void putEmoticon(String rawValue, ReferenceSpanData data) {
        if (rawValue == null || data == null) {
            return;
        }
        emoticonMap.put(rawValue, data);
    }

    /**
     * Returns null for a null key or an unknown key.
     */
    public ReferenceSpanData getEmoticon(String rawValue) {
        if (rawValue!=null && emoticonMap.containsKey(rawValue)) {
            return emoticonMap.get(rawValue);
        }
        return null;
    }

    public QuoteManager getTextProcessor() {
        return textProcessor;
    }

    public void setPendingImage(ImageItem imageItem) {
        pendingImage = imageItem;
    }

    public ImageItem getPendingImage() {
        return pendingImage;
    }

    /**
     * True while an image with this fingerprint is reported as uploading by sub-command 35.
     */
    public boolean isBlocked(String chatHashKey) {
        return blockedSet.contains(chatHashKey);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setPendingScroll(boolean boo) {
        pendingScroll = boo;
    }

    public boolean isPendingScroll() {
        return pendingScroll;
    }

    public void setInFilterType(boolean boo) {
        inFilterType = boo;
    }

    public boolean isInFilterType() {
        return inFilterType;
    }

    /**
     * Lazy expiry: a message older than 300 seconds is removed on lookup and reported as missing,
     * even if removeExpiredMsgs has not run yet.
     */
    public ChatMsgViewData getRecentMsg(String msgId) {
        ChatMsgViewData msg = recentMsgMap.get(msgId);
        if (msg == null) {
            return null;
        }
        if (TimeUtil.getElapsedSeconds() - msg.getMsgTime() > 300) {
            recentMsgMap.remove(msgId);
            return null;
        }
        return msg;
    }

    /**
     * Copies entry index of an info packet into the matching view data; with force false an
     * unknown key returns null so nothing new is created. Types other than 0 and 99 only get a
     * label and the selected flag, while 0 and 99 also get the user fields.
     */
    public BaseViewData applyMsgData(ObjectInfoMessage msg, int index, boolean force) {
        String hashKey = msg.getText(index);
        BaseViewData data;
        if (force) {
            data = getOrCreateViewData(hashKey);
        }
        else {
            data = findViewData(hashKey);
            if (data == null) {
                return null;
            }
        }
        int type = ChatTarget.parseType(hashKey);
        if (type != 99) {
            switch (type) {
                case 0:
                    // type 0 is a user as well, so it goes on to the user fields below
                    if (data instanceof SettingItem) {
                        ((SettingItem)data).setMinValue(msg.isMuted(index) ? 1 : 0);
                    }
                    break;
                case 1:
                    // The host id is only taken for the open chat and only when positive, so a
                    // zero or negative value keeps the previous host.
                    if (hashKey.equals(currentHashKey)) {
                        int uid = msg.getStartTime(index);
                        if (uid > 0 && groupHostId != uid){
                            groupHostId = uid;
                        }
                    }
                    data.setLabel(msg.getTitle(index));
                    data.setSelected(true);
                    return data;
                default:
                    data.setLabel(msg.getTitle(index));
                    data.setSelected(true);
                    return data;
            }
        }
        // Reached for type 99 and, through the break above, for type 0.
        MonthViewData monthViewData = (MonthViewData) data;
        monthViewData.setLabel(msg.getTitle(index));
        monthViewData.setTitle(msg.getRemark(index));
        monthViewData.setNickname(msg.getNickname(index));
        monthViewData.setUrl(msg.getUrl(index));
        monthViewData.setHeadUrl(msg.getImageUrl(index));
        monthViewData.setMemo(msg.getIconUrl(index));
        monthViewData.setFlagged(msg.isHidden(index));
        monthViewData.setSortOrder(msg.getSortOrder(index));
        HashList<Integer, DayViewData> existing = monthViewData.getDayMap();
        // The day list is reconciled only when the packet marks it enabled; otherwise the days
        // already stored are left unchanged.
        if (msg.isEnabled(index)) {
            int size = msg.getCapacity(index);
            int dayId;
            for (int dw=0; dw<size; dw++) {
                dayId = msg.getSubValue(index, dw);
                existing.remove(Integer.valueOf(dayId));
                monthViewData.getOrCreateDay(dayId).setTitle(msg.getSubLabel(index, dw));
            }
            // days that were not in the update are dropped
            for (Integer staleDayId : existing.keys()) {
                monthViewData.removeDay(staleDayId.intValue());
            }
        }
        // Marking the data selected stops resolveDisplayName from asking for it again.
        data.setSelected(true);
        return data;
    }

    /**
     * Installs the listeners for commands 7, 2, 35, 25 and 11 on the activity, after the
     * read-state manager registers its own; each listener decodes its packet from the message
     * bundle.
     */
    public void registerMsgHandlers(BaseActivity act) {
        objectMgr.registerHandlers(act);
        act.registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest packet = ChatRequest.fromBundle(msg.getData());
                // With no chat open every chat packet is ignored, including those for other
                // targets, so nothing is stored for them.
                if ("".equals(currentHashKey)) {
                    AppLogger.logVerbose("msgInfo", "ChatFG, hashKey is null, PM=" + packet.getSubCMD());
                    return;
                }
                AppLogger.logVerbose("msgInfo", "ChatMsgMgrFG,ChatMsgPM, " + packet.getSubCMD());
                switch (packet.getSubCMD()) {
                    case 3:
                        // The jump is scheduled twice, once with false and once with true, as in
                        // the other scroll paths.
                        AppLogger.logDebug("debug", "ChatMsgMgrFG(onBackGroundMsg) : SUB_JUMP_LAST");
                        if (chatAdapter != null) {
                            chatAdapter.jumpToLastDelayed(false);
                            chatAdapter.jumpToLastDelayed(true);
                        }
                        break;
                    // Inserts new messages into groups of the packet's target, acks sent messages
                    // in type 1 or 3 chats, then refreshes and scrolls when the target is the list
                    // the adapter shows.
                    case 4: {
                        String hashKey = packet.getRawText();
                        boolean clearOldData = packet.isNeedClear();
                        ChatMsgGroupList msgGroupList = getOrCreateMsgList(hashKey);
                        // The list is cleared before inserting, so the packet then holds the whole
                        // content.
                        if (clearOldData) {
                            msgGroupList.clearGroups();
                        }
                        int groups = packet.getRawInt();
                        boolean addTime = packet.getRawFlag();
                        int itemCount;
                        int[] anchor = null;
                        // The count and scroll position are only taken when the packet asks for
                        // it; anchor stays null otherwise and the plain refresh path is used.
                        if (chatAdapter != null && addTime) {
                            itemCount = chatAdapter.getItemCount();
                            anchor = chatAdapter.getScrollPosition();
                        } else {
                            itemCount = 0;
                        }
                        //get true position information before
                        boolean showLastItem;
                        if (chatAdapter != null) {
                            showLastItem = chatAdapter.isAtBottom();
                        } else {
                            showLastItem = false;
                        }

                        // A scroll already pending wins over sticking to the bottom.
                        if (showLastItem && pendingScroll) {
                            showLastItem = false;
                        }
                        boolean isInsert = false;
                        boolean shouldScroll = false;
                        boolean isForward = false;
                        for (int i = 0; i < groups; i++) {
                            RankBoard group = msgGroupList.getOrCreateGroup(packet.loadIndexedInt(i));
                            int msgNum = packet.getGroupMsgNum();
                            for (int j = 0; j < msgNum; j++) {
                                String fp = packet.getStr(j);
                                String fpBack = packet.getStrAlt(j);

                                //将消息插入到列表中，若已存在则跳过此条消息
                                if (group.getItemByKey(fp) == null && group.getItemByKey(fpBack) == null) {
                                    ChatMsgViewData msgViewData = new ChatMsgViewData(mainApp);
                                    msgViewData.bindFromPacket(j, packet);
                                    isForward |= msgViewData.isExpanded();
                                    group.insertItem(msgViewData);

                                    // Only messages with face names are cached, to keep their
                                    // spans.
                                    if (msgViewData.hasFaceNames()) {
                                        addViewDataToCache(fp, msgViewData);
                                    }
                                    //添加此消息至待拉取共享文件列表
                                    if (msgViewData.isMarked()) {
                                        addPendingHashKey(fp);
                                    }
                                    //是否需要滚动至最低端
                                    if (mainApp.getUserViewData() != null && msgViewData.getSenderUid() == mainApp.getUserViewData().getIndex()) {
                                        shouldScroll = true;
                                    }
                                    //send chat 是否需要发送已读
                                    if (msgViewData.isSent() && (ChatTarget.parseHashKey(currentHashKey)[0] == 1 ||
                                            ChatTarget.parseHashKey(currentHashKey)[0] == 3)) {
                                        MessageAckPacket ack = MessageAckPacket.create(2);
                                        ack.setHashKeyAt(0, currentHashKey);
                                        ack.setChatSeq(0, msgViewData.getMsgSeq());
                                        ack.setSent(0, msgViewData.isReadOnly());
                                        ack.setSendId(0, msgViewData.getSenderUid());
                                        ack.setFingerPrint(msgViewData.getMsgId());
                                        act.addTask(ack);
                                    }
                                    isInsert = true;
                                }
                            }
                            // Each group ends with resetIndex, as in every multi-group loop here.
                            packet.resetIndex();
                        }
                        AppLogger.logInfo("ChatMsgMgrFG, SUB_INSERT_CHAT, isInsert: " +
                                isInsert + " , " + showLastItem + " , " + shouldScroll + " , " + isForward);
                        // Nothing on screen changes when no message was new, no adapter is
                        // attached, or the target is not the list the adapter shows.
                        if (!isInsert || chatAdapter == null || msgGroupList != chatAdapter.getMsgCollection()) {
                            break;
                        }
                        // The anchor keeps the same message in view after items are added above
                        // it; for example with 20 items before, 35 after and anchor row 5, the
                        // anchor moves to row 20.
                        if (anchor != null) {
                            int last = chatAdapter.getItemCount();
                            anchor[0] += last - itemCount;
                            chatAdapter.updateScrollAnchor(anchor[0], anchor[1]);
                            if (showLastItem) {
                                // The hint is set only once, and only when the view left the
                                // bottom and the list had at most one item before.
                                if ( !chatAdapter.isAtBottom() && !tipShown && itemCount <= 1 ) {
                                    tipShown = true;
                                    chatAdapter.getChatActivity().getChatView().setLastItemVisible(false);
                                }
                                chatAdapter.notifyDataSetChanged();
                                chatAdapter.jumpToLast(true, 100);
                            } else {
                                // Not at the bottom: the scroll waits at the anchor and the
                                // last-item hint is set to visible instead.
                                chatAdapter.setPendingScroll(anchor[0], anchor[1]);
                                tipShown = true;
                                chatAdapter.getChatActivity().getChatView().setLastItemVisible(true);
                            }

                        } else {
                            chatAdapter.notifyDataSetChanged();
                            // Without an anchor the view only moves when some inserted message
                            // reported isExpanded.
                            if (isForward) {
                                if (showLastItem || shouldScroll) {
                                    chatAdapter.jumpToLastDelayed(false);
                                    chatAdapter.jumpToLastDelayed(true);
                                } else {
                                    chatAdapter.updateChatView(true);
                                }
                            }
                        }

                        break;
                    }
                    // For the open chat the list is emptied in place, since the adapter may hold
                    // it; other targets lose their list entirely.
                    case 5: {
                        int count = packet.getHashKeyCount();
                        for (int i = 0; i < count; i++) {
                            String hashKey1 = packet.getTextAt(i);
                            if (currentHashKey != null && currentHashKey.equals(hashKey1)) {
                                ChatMsgGroupList msgGroupList = msgListMap.get(hashKey1);
                                if (msgGroupList != null) {
                                    msgGroupList.clearGroups();
                                    if (chatAdapter != null) {
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            else {
                                msgListMap.remove(hashKey1);
                            }
                        }
                        break;
                    }
                    // Updates messages that are already loaded; unknown targets, groups and
                    // fingerprints are skipped, but the listener still hears about every group
                    // key.
                    case 6: {
                        String chatHashkey = packet.getRawText();
                        if (!hasMsgList(chatHashkey)) {
                            break;
                        }
                        ChatMsgGroupList msgGroupList = getOrCreateMsgList(chatHashkey);
                        int groups = packet.getRawInt();
                        boolean needRefresh = false;
                        for (int j = 0; j < groups; j++) {
                            int groupKey = packet.loadIndexedInt(j);
                            if (msgUpdateListener != null) {
                                msgUpdateListener.onMsgUpdate(groupKey, packet);
                            }
                            if (!msgGroupList.containsGroup(groupKey)) {
                                packet.resetIndex();
                                continue;
                            }
                            RankBoard group = msgGroupList.getOrCreateGroup(groupKey);
                            int msgNum = packet.getGroupMsgNum();
                            for (int i = 0; i < msgNum; i++) {
                                String fp = packet.getStr(i);

                                ChatMsgViewData msgViewData = group.getItemByKey(fp);
                                AppLogger.logDebug("ChatMsgMgrFG, sub_update, fp=" + fp + " tmp=" + (msgViewData == null ? "null" : (msgViewData.getMsgId())));
                                if (msgViewData == null) {
                                    continue;
                                }
                                // The existing object is rebound and inserted again, so its new
                                // data can change its place in the group.
                                msgViewData.bindFromPacket(i, packet);
                                group.insertItem(msgViewData);
                                // An update can send the user back from a short video player
                                // showing one of this message's videos.
                                handleShortVideo(msgViewData);
                                needRefresh = true;
                            }
                            packet.resetIndex();
                        }

                        if (needRefresh) {
                            if (chatAdapter != null && msgGroupList == chatAdapter.getMsgCollection()) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                    case 8:
                        if (chatAdapter != null) {
                            chatAdapter.finishRefresh(false);
                        }
                        break;
                    // Sets the visible flag of one message from its read state and inserts it
                    // again; only the first group and first message of the packet are used.
                    case 13: {
                        String hashKey3 = packet.getRawText();
                        if (!hasMsgList(hashKey3)) {
                            break;
                        }
                        ChatMsgGroupList msgGroupList3 = getOrCreateMsgList(hashKey3);
                        int groupKey3 = packet.loadIndexedInt(0);
                        if (!msgGroupList3.containsGroup(groupKey3)) {
                            packet.resetIndex();
                            break;
                        }
                        RankBoard group3 = msgGroupList3.getOrCreateGroup(groupKey3);
                        ChatMsgViewData msgData = group3.getItemByKey(packet.getStr(0));
                        if (msgData == null) {
                            break;
                        }
                        msgData.setVisible(packet.isMsgRead(0));
                        group3.insertItem(msgData);
                        packet.resetIndex();
                        if (chatAdapter != null && msgGroupList3 == chatAdapter.getMsgCollection()) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // Returns without action if the target has no list; the message leaves the
                    // snap list and the misc cache queue, and a playing one is kept in
                    // recentMsgMap under the replacement fingerprint.
                    case 19: {
                        ChatMsgGroupList currentCol = msgListMap.get(packet.getDeletingHashkey());
                        if (currentCol == null) {
                            return;
                        }
                        String delMsgFp = packet.getDeletingFingerprint();
                        snapChatMsgs.remove(delMsgFp);
                        MainApp.getInstance().getMiscCache().removeFromQueue(delMsgFp);
                        ChatMsgViewData deletingMsg = currentCol.findMsgInGroup(packet.getDeletingGroupkey(), delMsgFp);
                        String replaceFp = packet.getNewMsgFingerprint();
                        if (!TextUtils.isEmpty(replaceFp) && deletingMsg != null && deletingMsg.isPlaying()) {
                            recentMsgMap.put(replaceFp, deletingMsg);
                        }

                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // Like sub-command 4 but without ack, anchor or alternate fingerprint check,
                    // and it scrolls to the end only if the view was at the bottom before
                    // inserting.
                    case 20: {
                        String hashKey = packet.getRawText();
                        ChatMsgGroupList msgGroupList = getOrCreateMsgList(hashKey);
                        boolean wasAtBottom = chatAdapter != null && chatAdapter.isAtBottom();
                        int groups = packet.getRawInt();
                        for (int i = 0; i < groups; i++) {
                            RankBoard group = msgGroupList.getOrCreateGroup(packet.loadIndexedInt(i));
                            int msgNum = packet.getGroupMsgNum();
                            for (int j = 0; j < msgNum; j++) {
                                if (group.getItemByKey(packet.getStr(j)) == null) {
                                    ChatMsgViewData msgViewData = new ChatMsgViewData(mainApp);
                                    msgViewData.bindFromPacket(j, packet);
                                    group.insertItem(msgViewData);
                                }
                            }
                            packet.resetIndex();
                        }
                        // wasAtBottom is only true when an adapter existed, so the adapter is not
                        // null here.
                        if (wasAtBottom) {
                            chatAdapter.jumpToLastDelayed(false);
                            chatAdapter.jumpToLastDelayed(true);
                        }
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // Only signal 4 is handled; an image fingerprint stays in blockedSet from its
                    // first unfinished report until a finished one removes it.
                    case 35: {
                        if (packet.getChatSignal() != 4) {
                            break;
                        }
                        String imgfp = packet.getUploadingImageFp();
                        if (packet.isImageUploadFinished()) {
                            blockedSet.remove(imgfp);
                        }
                        else {
                            blockedSet.add(imgfp);
                        }
                        break;
                    }
                    // After 133 ms, if a chat is still open, sends the collected fingerprints of
                    // inserted messages as a sub-command 45 request for the current key; the list
                    // itself is not cleared here.
                    case 44:
                        if (chatAdapter != null) {
                            chatAdapter.getChatActivity().getChatView().getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentHashKey != null && !"".equals(currentHashKey) && pendingHashKeys != null) {
                                        ChatRequest request = ChatRequest.newBySubCmd(45);
                                        request.setPlainText(currentHashKey);
                                        request.setShareFileMsgFps(pendingHashKeys);
                                        chatAdapter.getChatActivity().addTask(request);
                                    }
                                }
                            }, 133L);
                        }
                        break;
                    // Batch delete: each fingerprint whose target has a list is held for
                    // deleteHoldOAMsg, and deletion now is skipped for type-4 targets while
                    // ChatActivity is on top.
                    case 46: {
                        StringBuilder builder = new StringBuilder("testOADelete, ChatMsgMgrFG, delNum= " + packet.getBatchDelChatNum());
                        String replaceFp = packet.getNewMsgFingerprint();
                        boolean needRefresh = false;
                        for (int i = 0; i < packet.getBatchDelChatNum(); i++) {
                            String delHashKey = packet.getBatchDelHk(i);
                            String delFp = packet.getBatchDelFp(i);
                            builder.append("");
                            builder.append(i);
                            builder.append(", hashKey= ");
                            builder.append(delHashKey);
                            builder.append("");
                            builder.append(delFp);
                            builder.append(", isContainHk= ");
                            builder.append(hasMsgList(delHashKey));
                            int delGroupKey = packet.getBatchDelGroupKey(i);
                            if (hasMsgList(delHashKey)) {
                                if (holdFingerprints == null) {
                                    holdFingerprints = new UniqueList<String>();
                                }
                                holdFingerprints.add(delFp);
                                ChatMsgGroupList msgGroupList = getOrCreateMsgList(delHashKey);
                                if (ChatTarget.parseType(delHashKey) != 4
                                        || !ChatActivity.class.getName().equals(mainApp.getActivityStackManager().getTopActivityName())) {
                                    ChatMsgViewData msgViewData = msgGroupList.findMsgAcrossGroups(delFp);
                                    // A message is handled unless it is playing, has a negative
                                    // time, or has play progress below 1.0.
                                    if (msgViewData != null && (!msgViewData.isPlaying()
                                            || msgViewData.getMsgTime() >= 0L && !(msgViewData.getPlayProgress() < 1.0))) {
                                        ChatMsgViewData removed = msgGroupList.findMsgInGroup(delGroupKey, delFp);
                                        // A group left with no items is dropped, except for group
                                        // key 99999999.
                                        if (delGroupKey != 99999999 && msgGroupList.getOrCreateGroup(delGroupKey).getItemCount() == 0) {
                                            msgGroupList.removeGroup(delGroupKey);
                                        }
                                        if (removed != null) {
                                            if (!TextUtils.isEmpty(replaceFp)) {
                                                recentMsgMap.put(replaceFp, removed);
                                            }
                                            // Only deletions in the open chat mark the adapter for
                                            // a single refresh after the loop.
                                            if (chatAdapter != null && currentMsgList != null && currentHashKey != null
                                                    && currentHashKey.equals(delHashKey)) {
                                                needRefresh = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        AppLogger.logInfo(builder + ", needRefreshAdapter= " + needRefresh + ", adapter= " + String.valueOf(chatAdapter));
                        if (needRefresh && chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // Ends the pull-down refresh and shows the packet's end-of-history hint only
                    // if the open chat already has messages and the activity is current.
                    case 51:
                        if (chatAdapter != null) {
                            chatAdapter.finishRefresh(true);
                        }

                        if (currentMsgList != null && currentMsgList.getTotalCount() > 0
                                && !TextUtils.isEmpty(packet.getHistoryEndHint()) && act.isCurrentActivity()) {
                            act.showMessage(packet.getHistoryEndHint());
                        }
                        break;

                    // Ids are collected only while the key made from type 0 and id 6 is open; the
                    // packet's task id field gives their count.
                    case 59:
                        if (ChatTarget.makeHashKey(0, 6).equals(currentHashKey)) {
                            int dismissedCount = packet.getTaskId();
                            if (dismissedIds == null) {
                                dismissedIds = new UniqueList<Integer>();
                            }
                            for (int dm=0; dm<dismissedCount; dm++) {
                                dismissedIds.add(Integer.valueOf(packet.getTaskIdAt(dm)));
                            }
                        }
                        break;
                    // Clears one target's messages; the chat view is refreshed only if that target
                    // is open.
                    case 73: {
                        String hashKey6 = packet.getRawText();
                        ChatMsgGroupList chatList = msgListMap.get(hashKey6);
                        if (chatList != null) {
                            chatList.clearGroups();
                        }
                        if (hashKey6.equals(currentHashKey) && chatAdapter!= null) {
                            // 刷新数据，与ACTIVITY的聊天界面交互
                            chatAdapter.notifyDataSetChanged();
                            chatAdapter.updateChatView(false);
                            chatAdapter.refreshChatView();
                        }
                        break;
                    }
                    // Clears the list of every key that ChatMessage reports as displayable,
                    // refreshing the view when the open chat is among them.
                    case 74:
                        for (String key : msgListMap.keys()) {
                            if (!ChatMessage.isDisplayable(key)) {
                                continue;
                            }
                            ChatMsgGroupList  chatList = msgListMap.get(key);
                            if (chatList != null) {
                                chatList.clearGroups();
                            }
                            if ( key.equals(currentHashKey) && chatAdapter!= null ) {
                                chatAdapter.notifyDataSetChanged();
                                chatAdapter.refreshChatView();
                            }
                        }
                        break;
                    // Adds one placeholder message per group with only the fingerprint, the first
                    // time value and forward state 2; the adapter is not refreshed here.
                    case 82: {
                        String hashKey4 = packet.getRawText();
                        ChatMsgGroupList msgGroupList4 = getOrCreateMsgList(hashKey4);
                        int groups = packet.getRawInt();
                        String fp = packet.getFingerprint();
                        for (int i = 0; i < groups; i++) {
                            RankBoard group1 = msgGroupList4.getOrCreateGroup(packet.loadIndexedInt(i));
                            ChatMsgViewData msgViewData1 = new ChatMsgViewData(mainApp);
                            msgViewData1.setMsgId(fp);
                            msgViewData1.setMsgTime(packet.getSert(0));
                            msgViewData1.setForwardState(2);
                            group1.insertItem(msgViewData1);
                        }
                        packet.resetIndex();
                        break;
                    }
                    // Read receipt for one message: a message that is not read-only gets its read
                    // flag and is inserted again, while a read-only one only updates its read and
                    // total counts.
                    case 86: {
                        String hashKey = packet.getRawText();
                        if (!hasMsgList(hashKey)) {
                            break;
                        }
                        ChatMsgGroupList msgGroupList1 = getOrCreateMsgList(hashKey);
                        int groupKey = packet.loadIndexedInt(0);
                        if (!msgGroupList1.containsGroup(groupKey)) {
                            packet.resetIndex();
                            break;
                        }
                        RankBoard group = msgGroupList1.getOrCreateGroup(groupKey);
                        ChatMsgViewData msgViewData = group.getItemByKey(packet.getFingerprint());
                        if (msgViewData == null) {
                            break;
                        }
                        if (!msgViewData.isReadOnly()) {
                            msgViewData.setRead(packet.isConfirmed(0));
                            group.insertItem(msgViewData);
                        } else {
                            msgViewData.setReadCount(packet.getConfirmedMember(0));
                            msgViewData.setTotalCount(packet.getConfirmeTotalMember(0));
                        }
                        packet.resetIndex();
                        if (chatAdapter != null && msgGroupList1 == chatAdapter.getMsgCollection()) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Only sub-command 3 is handled; every entry updates existing view data only, and the chat
        // and last names follow a label change of their target.
        act.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage packet = ObjectInfoMessage.fromBundle(msg.getData());
                if (packet.getSubCMD() != 3) {
                    return;
                }
                int count = packet.getLevel();
                boolean refresh = false;
                BaseViewData viewData;
                for (int index = 0; index < count; index++) {
                    viewData = applyMsgData(packet,index,false);
                    if (viewData != null) {
                        if (viewData.getKey().equals(currentHashKey)) {
                            chatObjectName = viewData.getLabelValue();
                        }
                        if (viewData.getKey().equals(lastHashKey)) {
                            lastChatName = viewData.getLabelValue();
                        }
                        refresh = true;
                    }
                }
                if (refresh && chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });

        // Stores the filter state from sub-command 9 and refreshes only if the view is not at the
        // bottom.
        act.registerHandler(35, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RoamSyncMessage packet = RoamSyncMessage.fromBundle(msg.getData());
                if (packet.getSubCMD() == 9) {
                    boolean isInFilterType = packet.isInFilterType();
                    setInFilterType( isInFilterType );
                    AppLogger.logInfo( "officeAssistant, ChatMsgMgrFG, isInFilterType= " + isInFilterType +
                            ", adapter= " + chatAdapter + ", isShowLastItem= " + ( chatAdapter == null ? "null" : (Object) Boolean.valueOf(chatAdapter.isAtBottom()) ) );
                    if ( chatAdapter != null && !chatAdapter.isAtBottom() ){
                        chatAdapter.notifyDataSetChanged();
                        chatAdapter.updateChatView(true);
                    }
                }
            }
        });

        // Sub-command 3 stores the new snap-chat delay before the listener is told; sub-command 4
        // only reports the failure.
        act.registerHandler(25, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SettingsProcessMessage packet = SettingsProcessMessage.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 3:
                        setSnapChatState(packet.getValue11());
                        if (pageListener != null) {
                            pageListener.onSnapChatStateChanged();
                        }
                        break;
                    case 4:
                        if (pageListener != null) {
                            pageListener.onSnapChatSetFailed();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Process packets for the open type-1 chat whose id matches param1: sub-command 44 loads
        // member remarks and sub-command 47 replaces the admin list.
        act.registerHandler( 11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket packet = ProcessPacket.fromBundle(msg.getData());
                int subCmd = packet.getSubCMD();
                if (subCmd == 44) {
                    AppLogger.logDebug("debugTest","ChatMsgMgrFG(SUB_UPDATE_NORMAL_GROUP_REMARK) : " + currentHashKey + " , " + packet.getParam1());
                    if (!TextUtils.isEmpty(currentHashKey)){
                        int[] output = new int[2];
                        ChatTarget.parseHashKeyInto(currentHashKey, output);
                        if ( output[0] == 1 && output[1] == packet.getParam1() ){
                            int remarkCount = packet.getCount27();
                            // The flag makes the packet replace all remarks instead of adding to
                            // them.
                            if ( packet.isFlag60() ){
                                pendingNames.clear();
                            }
                            for (int i = 0; i < remarkCount; i++) {
                                pendingNames.putLast(Integer.valueOf(packet.getValue57(i)),packet.getName58(i));
                            }
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (subCmd == 47 && !TextUtils.isEmpty(currentHashKey)) {
                    int[] output = new int[2];
                    ChatTarget.parseHashKeyInto(currentHashKey, output);
                    if ( output[0] == 1 && output[1] == packet.getParam1() ) {
                        // A null member array keeps the previous admin list; otherwise the list is
                        // rebuilt without the current host id.
                        int[] members = packet.getIds11(0);
                        if (members != null) {
                            adminIds.clear();
                            for (int uid : members) {
                                if (uid != groupHostId) {
                                    adminIds.add(Integer.valueOf(uid));
                                }
                            }
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    private void addPendingHashKey(String fp) {
        pendingHashKeys.add(fp);
    }

    public boolean isTempHidden() {
        return tempHidden;
    }

    /**
     * Needs a top activity and a network check; when offline the user gets a message and no
     * request is sent.
     */
    public void notifyBGSnapChat(String fp) {
        BaseActivity act = mainApp.getActivityStackManager().getTopActivity();
        if (act == null) {
            AppLogger.logError("snapChat", "notifyBGSnapChat activity null");
            return;
        }
        if (!act.checkNetwork(false)) {
            act.showMessageRes(R.string.snap_chat_msg_please_read_online);
            return;
        }
        ChatRequest request = ChatRequest.newSnapChat(currentHashKey, fp);
        act.addTask(request);
    }

    /**
     * Asks to destroy a message of the open chat only if it is found there and is playing; a null
     * fingerprint, missing activity or list, or no network sends nothing.
     */
    public void notifyBGSnapChatDestruct(String fp) {
        if (fp == null) {
            return;
        }
        BaseActivity act = mainApp.getActivityStackManager().getTopActivity();
        if (act == null || currentMsgList == null) {
            AppLogger.logError("snapChat", "notifyBGSnapChatDestruct activity null");
            return;
        }
        if (!act.isNetworkReady()) {
            return;
        }
        ChatMsgViewData msg = currentMsgList.findMsg(fp);
        if (msg != null && msg.isPlaying()) {
            ChatRequest request = ChatRequest.newSnapChatDestruct(currentHashKey, fp);
            act.addTask(request);
        }
    }

    @Override
    protected HashList<String, ChatMsgViewData> getItems() {
        return snapChatMsgs;
    }
    public HashList<String,ChatMsgViewData> getSnapChatMsgs() {
        if (snapChatMsgs == null) {
            snapChatMsgs = new HashList<String, ChatMsgViewData>();
        }
        return snapChatMsgs;
    }

    /**
     * Turning hiding off clears the snap-chat list through refreshSnapChat.
     */
    public void setTempHidden(boolean boo) {
        tempHidden = boo;
        refreshSnapChat();
    }

    public void refreshSnapChat() {
        if (!tempHidden) {
            clearSnapChat();
        }
    }

    /**
     * Accepts a message only while fewer than nine are held, then sorts by time; the result tells
     * the caller whether it was added.
     */
    public boolean addSnapChatMsg(ChatMsgViewData msg) {
        if (snapChatMsgs == null) {
            return false;
        }
        // check if the list is not full
        if (snapChatMsgs.size() < 9) {
            snapChatMsgs.putLast(msg.getMsgId(),msg);
            sortSnapChatMsgs();
            return true;
        }
        return false;
    }

    /**
     * Orders the held messages by compareByTime of the view data.
     */
    private void sortSnapChatMsgs() {
        snapChatMsgs.sortByValue(new ObjectComparator<ChatMsgViewData>() {
            @Override
            public int compare(ChatMsgViewData lh, ChatMsgViewData rh) {
                return lh.compareByTime(rh);
            }
        });
    }

    public void removeSnapChatMsg(ChatMsgViewData msg) {
        if (snapChatMsgs.containsKey(msg.getMsgId())) {
            snapChatMsgs.remove(msg.getMsgId());
        }
    }

    public boolean isSnapChatMsg(String msgId) {
        return snapChatMsgs != null && snapChatMsgs.containsKey(msgId);
    }

    private void clearSnapChat() {
        snapChatMsgs.clear();
    }

    /**
     * Only type-ten messages with short video ids are checked; the player is closed when its key
     * id is one of them.
     */
    private void handleShortVideo(ChatMsgViewData msg) {
        if (msg.isTypeTenMsg() && msg.hasShortVideoIds()) {
            BaseActivity currentAct = MainApp.getInstance().getActivityStackManager().getTopActivity();
            if (currentAct != null && currentAct instanceof ShortVideoPlayActivity) {
                ShortVideoPlayActivity shortActivity = (ShortVideoPlayActivity) currentAct;
                if (msg.getShortVideoIds().contains(shortActivity.getKeyId())) {
                    currentAct.switchToLastActivity();
                }
            }
        }
    }

    public void setTipShown(boolean boo){
        tipShown = boo;
    }

    public void resetFilter() {
        setInFilterType(true);
    }

    /**
     * Stores a saved position for a target key, read back by getPosition.
     */
    public void putPosition(String hashKey, int position) {
        positionMap.putLast(hashKey, Integer.valueOf(position));
    }

    public int getPosition(String hashKey) {
        if (positionMap.containsKey(hashKey)) {
            return positionMap.get(hashKey).intValue();
        }
        return -1;
    }

    /**
     * Null keys or values are ignored; an older entry with the same id is replaced, which resets
     * its span views through entryRemoved.
     */
    public void addViewDataToCache(String id, ChatMsgViewData data) {
        if (id == null || data == null || viewDataCache == null) {
            return;
        }
        viewDataCache.put(id, data);
        AppLogger.logTrace("memoryInfo", "ChatMsgMgrFG(addViewDataToMemoryCaches): " + id);
    }

    /**
     * Null paths or drawables are ignored, so lookups never meet null entries.
     */
    public void addDrawableToCache(String path, Drawable drawable) {
        if (path == null || drawable == null) {
            return;
        }
        drawableCache.put(path, drawable);
        AppLogger.logTrace("memoryInfo", "ChatMsgMgrFG(addDrawableToMemoryCaches): " + path);
    }

    public Drawable getCachedDrawable(String path) {
        if (path != null) {
            return drawableCache.get(path);
        }
        return null;
    }

    public void setTempMsgList(ChatMsgGroupList tempMsgList) {
        this.tempMsgList = tempMsgList;
    }

    public ChatMsgGroupList getTempMsgList() {
        return tempMsgList;
    }

    public void setPendingMessages(UniqueList<ChatMsgViewData> pendingMessages) {
        this.pendingMessages = pendingMessages;
    }

    public UniqueList<ChatMsgViewData> getPendingMessages() {
        return pendingMessages;
    }

    public void setMsgUpdateListener(MsgUpdateListener listener) {
        msgUpdateListener = listener;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * The set is keyed by target id, not the full key, so targets of different types with the same
     * id share snap-chat mode.
     */
    private void addSnapChatId(Integer objId){
        if (snapChatIds != null) {
            snapChatIds.add(objId);
        }
    }

    private void removeSnapChatId(Integer objId){
        if (snapChatIds != null) {
            snapChatIds.remove(objId);
        }
    }

    public boolean isSnapChatId(Integer objId){
        return snapChatIds != null && snapChatIds.contains(objId);
    }

    /**
     * Created again if missing, so callers always get a store.
     */
    @NonNull
    public ReadDelayConfig getSnapChatStore() {
        if (snapChatStore == null) {
            snapChatStore = new ReadDelayConfig();
        }
        return snapChatStore;
    }

    public void setSnapChatState(int state) {
        getSnapChatStore().setDelay(state);
    }

    private void toggleSnapChatId(Integer objId){
        if (isSnapChatId(objId)) {
            removeSnapChatId(objId);
        }
        else {
            addSnapChatId(objId);
        }
    }

    /**
     * Flips snap-chat mode for the current target's id; with no chat open it only logs.
     */
    public void toggleSnapchatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            AppLogger.logError("snapChat", "switchCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
            return;
        }
        int objId = ChatTarget.parseId(currentHashKey);
        toggleSnapChatId(Integer.valueOf(objId));
    }

    /**
     * Reports snap-chat mode for the current target's id, or false when no chat is open.
     */
    public boolean isSnapchatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            AppLogger.logError("snapChat", "isCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
            return false;
        }
        int objId = ChatTarget.parseId(currentHashKey);
        return isSnapChatId(Integer.valueOf(objId));
    }

    /**
     * Clears lists, view data and the drawable cache and detaches the adapter only when the hash
     * code matches the one set by setChatActHashCode, so a call with another code leaves all state
     * untouched.
     */
    public void releaseAllResource(int chatActHashCode) {
        AppLogger.logDebug("loginInfo", "ChatMsgMgrFG(releaseAllResource) : hashcode=" + chatActHashCode + ",m_chatActHashCode=" + this.chatActHashCode);
        if ( this.chatActHashCode == chatActHashCode ) {
            currentHashKey = "";
            chatObjectName = "";
            pendingNames.clear();
            currentMsgList = null;
            if (msgListMap != null) {
                msgListMap.clear();
            }
            if (viewDataMap != null) {
                viewDataMap.clear();
            }
            if (blockedSet != null) {
                blockedSet.clear();
            }
            if (pendingHashKeys != null) {
                pendingHashKeys.clear();
            }
            if (snapChatMsgs != null) {
                snapChatMsgs.clear();
            }

            if (holdFingerprints!=null) {
                holdFingerprints.clear();
            }
            if (drawableCache != null) {
                drawableCache.evictAll();
            }
            if (hashKeyListener != null) {
                hashKeyListener = null;
            }
            chatAdapter = null;
            this.chatActHashCode = -1;
        }
    }

    /**
     * Replaces each mention-pattern match that has a stored emoticon with its tag, tracking how
     * far the text has shifted; for example a 3-character match replaced by a 6-character tag
     * shifts later matches by 3.
     */
    private String replaceEmoticons(String rawValue) {
        String pattern = MentionText.mentionPattern;
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        String sub;
        String tag;
        ReferenceSpanData data;
        Matcher m = p.matcher(rawValue);
        int oldStart;
        int oldEnd;
        int offset = 0;
        // The matcher runs over the original string, so its positions must be moved by offset
        // before cutting the updated string.
        while (m.find()) {
            sub = m.group();
            oldStart = m.start();
            oldEnd = m.end();
            data = getEmoticon(sub);
            if (data != null) {
                tag = data.toTag();
                rawValue = rawValue.substring(0, oldStart + offset) + tag + rawValue.substring(oldEnd + offset);
                offset += tag.length() - sub.length();
            }
        }
        return rawValue;
    }

    /**
     * The emoticon URL is the configured custom emoticon base followed by the item name.
     */
    public void sendCustomEmoticon(BaseActivity activity, RecordInfo item) {
        String hashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
        String url = activity.getMainApp().getPathConfig().getValue("U_CUSTOM_EMOTICON") + item.getName();
        ChatRequest msg = ChatRequest.newEmojiUploadRequest(hashKey, item.getName(), url, item.getRemark());
        activity.addTask(msg);
    }

    /**
     * Prepares a message from typed text: fix image markers, strip quotes, apply the copy manager,
     * replace emoticons, and return null if nothing is left. The sender defaults to -1 when there
     * is no logged-in user.
     */
    private ChatMsgViewData buildSendMsgData(BaseActivity activity, String rawContent, boolean forwardMsg) {
        ChatMsgManager2 msgMgr = activity.getMainApp().getChatMessageManager();
        String hashKey = msgMgr.getSessionKey();
        try {
            rawContent = ChatTextUtil.fixImageMarkers(rawContent);
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "msg exception\n";
            errorMsg += "crash info:" + e.getMessage() + "\n";
            errorMsg += "original msg :" + rawContent;
            SubmissionExceptionData dangerousMessage = new SubmissionExceptionData();
            dangerousMessage.setExtraData(errorMsg);
            dangerousMessage.sendBGExceptionData(activity);
        }
        String rawValue = textProcessor.stripQuotes(rawContent);
        rawValue = copyManager.transformText(rawValue, hashKey);
        rawValue = replaceEmoticons(rawValue);
        if (TextUtils.isEmpty(rawValue)) {
            return null;
        }
        UserViewData currentUser = activity.getMainApp().getUserViewData();
        int sender;
        sender = -1;
        if (currentUser != null) {
            AppLogger.logError("ChatMsgMgrFG, getSendMsgData, FG no uid, and will set at BG");
            sender = currentUser.getIndex();
        }
        ChatMsgViewData msgViewData = new ChatMsgViewData(activity.getMainApp());
        AppLogger.logDebug("ChatMsgMgrFG, getSendMsgData, FG sender id " + sender);
        msgViewData.setSenderUid(sender);
        msgViewData.setReadOnly(true);
        // Forwarded text gets face tags replaced and read state 3; typed text gets links wrapped
        // and read state 0.
        msgViewData.setPlainText(forwardMsg ? ChatMsgViewData.replaceFaceTags(activity, rawValue)
                : ChatTextUtil.wrapLinks(rawValue));
        msgViewData.setReadState(forwardMsg ? 3 : 0);
        // In snap-chat mode the message is marked playing and carries the current delay as text in
        // its sender id field.
        if (msgMgr.isSnapchatMode()) {
            msgViewData.setPlaying(true);
            msgViewData.setSenderId(String.valueOf(msgMgr.getSnapChatStore().getDelay()));
        }
        return msgViewData;
    }

    /**
     * Counts texts with emoji, then queues the chat request followed by a ResultDangerousMessage
     * task; nothing is queued if no request was built.
     */
    public void sendText(BaseActivity activity, String rawContent) {
        if (TextAnalysisUtil.containsEmoji(rawContent)) {
            StatisticsHelper.reportCount(10444,0);
        }

        ChatMsgViewData msgViewData = buildSendMsgData(activity, rawContent, false);
        ChatRequest msg = ChatTextUtil.buildChatMessage(activity, msgViewData);
        if (msg == null) {
            return;
        }
        activity.addTask( msg );
        activity.addTask( ResultDangerousMessage.create() );
    }

    /**
     * Sends a file or voice message to the current key: the group key comes from today's date
     * formatted as digits, the duration is set only when positive, and the text is the wrapped
     * file name plus any extra text.
     */
    public void sendFile(BaseActivity activity, String filePath, int timeLen, String text) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        ChatRequest msg = ChatRequest.newFileMsgRequest( getSessionKey() );
        msg.addIndexedInt( 0, MessageQueue.parseDigits( TimeUtil.formatSeconds( TimeUtil.getElapsedSeconds(), "yyyy.MM.dd" ) ) );
        if ( timeLen > 0 ){
            msg.setAudioDuration( 0, timeLen );
        }
        msg.setGroupMsgNum( 1 );
        msg.setAudioPath( filePath );
        // The file name is everything after the last slash, or the whole path when there is none,
        // since lastIndexOf returns -1 and adding 1 gives 0.
        String rawContent = BaseMsgPacker.wrapMsg(4, filePath.substring(filePath.lastIndexOf("/") + 1) + "");
        msg.setText( 0, !TextUtils.isEmpty(text) ? rawContent + text : rawContent);
        // Snap-chat mode replaces the text of entry 0 with the delay value.
        if (isSnapchatMode()) {
            msg.setText(0,getSnapChatStore().getDelay());
        }
        msg.resetIndex();
        activity.addTask( msg );
    }

    /**
     * Like sendText but uses the forwarding text rules and stores the target uid in the request.
     */
    public void sendForwardMsg(BaseActivity activity, int targetUid, String rawContent) {
        ChatMsgViewData msgViewData = buildSendMsgData(activity, rawContent, true);
        ChatRequest msg = ChatTextUtil.buildChatMessage(activity, msgViewData);
        if (msg == null) {
            return;
        }
        msg.setMsgLenIfSms(0, targetUid);
        activity.addTask(msg);
    }

    /**
     * Shares a user with the current chat only when its type is 3, 2 or 1; the index 694038984 and
     * an empty session key also return early.
     */
    public void sendSharedResource(BaseActivity activity, int resourceIndex) {
        if (resourceIndex == 694038984) {
            return;
        }
        ChatMsgManager2 msgMgr = activity.getMainApp().getChatMessageManager();
        String hashKey = msgMgr.getSessionKey();
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        if (!CommonUtils.containsValue( ChatTarget.parseType( hashKey ), new int[]{3,
                                  2, 1} )) {
            return;
        }
        ArrayList<String> resHashKeys = new ArrayList<String>();
        ArrayList<String> resDisplayName = new ArrayList<String>();
        resHashKeys.add(ChatTarget.makeHashKey(0, resourceIndex));
        // getChatName is true, so the name is a chat remark or the title, not the display text.
        resDisplayName.add(msgMgr.getDisplayNameWithFlags(activity, resourceIndex, true, true));
        StatisticsHelper.reportCount(10209,0);
        ChatRequest.dispatchToActivity(activity, resHashKeys, false, false, resDisplayName);
    }

    public HashKeyListener getHashKeyListener() {
        return hashKeyListener;
    }

    public void setHashKeyListener(HashKeyListener hashKeyListener) {
        this.hashKeyListener = hashKeyListener;
    }

}
