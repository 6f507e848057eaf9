/*
 * Keeps the client-side tree of netdisk file nodes, turns user actions into background tasks, and
 * folds the replies back into that tree. Each request method builds a MemberListPM with a
 * sub-command number and queues it on the given activity. registerMessageHandler routes command 39
 * replies to one branch per sub-command, and each branch creates, fills, merges or drops FileItem
 * nodes in nodeMap. The field curKeyId names the node whose children the visible list shows, so
 * most branches compare against it before notifying the "notify_netdiskfile_list" listener that
 * changeCurKey sets. release returns the shared state to its empty form, with key "-1".
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends ListenerHolder, whose inherited setListener, notifyDataChanged and notifyWithText carry
 * the list updates to the named "notify_netdiskfile_list" listener.
 */
public class NetdiskFileListManager extends ListenerHolder {

    /**
     * Every collection and cache is built here and later cleared or reset by release, never
     * replaced, so references handed out by the getters keep pointing at the live objects.
     */
    public NetdiskFileListManager(MainApp app) {
        this.app = app;
        this.nodeMap = new HashList<>();
        this.listeners2 = new HashList<>();
        this.pendingKeys = new UniqueList<>();
        this.fileListCache = new ContactPicker(this);
        this.searchCache = new ResultCache(this);
        this.taskCache = new NetdiskList(this);
        this.eidToKeyMap = new HashList<>();
        this.ableEids = new HashSet<>();
        this.selectedKeys = new UniqueList<>();
    }

    public ContactPicker getFileListCache() {
        return this.fileListCache;
    }

    public ResultCache getSearchCache() {
        return this.searchCache;
    }

    public NetdiskList getTaskCache() {
        return this.taskCache;
    }

    /**
     * Get-or-create lookup: it returns the stored node, or builds a new FileItem for the key,
     * appends it to nodeMap and returns that, so it never returns null. Many paths call it only to
     * read a node, which adds an empty node for an unknown key as a side effect; use findNode when
     * a missing node must be seen.
     */
    public FileItem onMemberDelete(String memberKeyId) {
        FileItem fileItem = this.nodeMap.get(memberKeyId);

        if(fileItem == null) {
            fileItem = new FileItem(app, memberKeyId);
            this.nodeMap.putLast(memberKeyId, fileItem);
        }

        return fileItem;
    }

    /**
     * Plain lookup that returns null for an unknown key and never adds a node.
     */
    public FileItem findNode(String memberKeyID) {
        return this.nodeMap.get(memberKeyID);
    }

    //@region 当前方法列表

    public void changeCurKey(String newKeyID
            , ConfirmDialogs.DataChangeListener listener) {

        // The listener is set on every call, including calls whose key equals the current one.
        this.setListener("notify_netdiskfile_list", listener);

        // Only a real change notifies: each KeyChangeListener runs in registration order with the
        // old and new keys, for example "-1" then "abc" on the first switch from the initial
        // state.
        if(!this.curKeyId.equals(newKeyID)) {
            String oldKeyID = this.curKeyId;
            this.curKeyId = newKeyID;

            for(int i=0; i<listeners2.size(); i++) {
                KeyChangeListener listener2 = listeners2.getAt(i);
                listener2.onCurKeyChanged(oldKeyID, this.curKeyId);
            }
        }
    }

    public String getCurKeyId() {
        return this.curKeyId;
    }

    /**
     * 设置节点模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 当前节点页面的模式
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Blank IDs and null listeners are dropped silently; listeners are kept by regID in
     * registration order.
     */
    public void addKeyChangeListener(String regID, KeyChangeListener listener2) {
        if(TextUtils.isEmpty(regID) || listener2 == null) {
            return;
        }

        this.listeners2.putLast(regID, listener2);
    }

    /**
     * True only when user view data exists and its contacts permission for the current mode is
     * exactly BooleanExtended.TRUE; a missing UserViewData or any other value gives false.
     */
    public boolean isModeEnabled() {
        UserViewData userViewData = this.app.getUserViewData();
        if(userViewData != null) {
            BooleanExtended modePermission = userViewData.getContactsPermission(this.mode);
            return (modePermission == BooleanExtended.TRUE);
        }
        return false;
    }

    /**
     * 添加已经勾选的网盘文件
     */
    public void addSelected(String fileKeyID) {
        // requestChildList removes a key from this set when the children of that folder are
        // requested.
        this.selectedKeys.add(fileKeyID);
    }

    public boolean isSelected(String fileKeyID) {
        return this.selectedKeys.contains(fileKeyID);
    }

    /**
     * Resets the list state, key-change listeners, pending and selected keys, the three caches and
     * the eid data. mode, stateKey, lastKey, hintShown and the eid listener keep their values.
     */
    @Override
    public void release() {
        this.nodeMap.clear();
        this.curKeyId = "-1";
        this.loaded = false;
        this.refreshing = false;
        this.pendingKeys.clear();
        this.selectedKeys.clear();
        this.listeners2.clear();

        this.fileListCache.reset();

        this.searchCache.clear();

        this.taskCache.release();

        this.eidToKeyMap.clear();
        this.ableEids.clear();

        super.release();
    }
    
    /**
     * Drops a node from every place this manager tracks it: the child lists of each node named in
     * TaskInfo.STATUS_CODES, the current node's children, nodeMap and the pending set. The parents
     * are found through onMemberDelete, so status-code nodes that did not exist yet are created
     * empty. The key "-1" is the no-node marker and is never removed.
     */
    private void removeNodeFromCaches(String keyID) {
        if("-1".equals(keyID)) {
            return;
        }
        
        for(int i=0; i< TaskInfo.STATUS_CODES.length; i++) {
            FileItem fileItem = this.onMemberDelete(TaskInfo
                    .STATUS_CODES[i]);
            fileItem.removeChild(keyID);
        }

        // The current node is only touched when one is set; otherwise onMemberDelete would create
        // a node for "-1".
        if(!"-1".equals(this.curKeyId)) {
            FileItem fileItem = this.onMemberDelete(this.curKeyId);
            fileItem.removeChild(keyID);
        }
        
        // The node itself goes last, after its key has left the parent lists.
        this.nodeMap.remove(keyID);
        this.pendingKeys.remove(keyID);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isPending(String keyID) {
        return pendingKeys.contains(keyID);
    }

    public void addPending(String keyID) {
        pendingKeys.add(keyID);
    }

    public void removePending(String keyID) {
        pendingKeys.remove(keyID);
    }

    public UniqueList<String> getPendingSet() {
        return this.pendingKeys;
    }

    /**
     * Setting the load state also ends any refresh and forgets every pending key, so keys marked
     * before this call are lost.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        this.refreshing = false;
        this.pendingKeys.clear();
    }

    /**
     * Asks for one page of children of keyID with sub-command 1; case 1 of registerMessageHandler
     * handles the reply. The sort key is the paging break point. "-1" starts from the beginning,
     * on reload or when the node has no children yet; otherwise it is the key of the last child
     * held, so with children a, b, c the next page starts after c.
     */
    public void requestChildList(BaseActivity activity, String keyID, boolean reload) {
        MemberListPM pm = MemberListPM.create(1);
        pm.setTitle(keyID);
        if(reload) {
            pm.setSortKey("-1");
        } else {
            // onMemberDelete creates the node when missing, so a first request for an unknown
            // folder also registers it.
            FileItem fileItem = this.onMemberDelete(keyID);
            if(fileItem.getChildCount() == 0) {
                pm.setSortKey("-1");
            } else {
                // continue after the last loaded child
                pm.setSortKey(fileItem.getChild(fileItem.getChildCount() - 1).getKey());
            }
        }
        // Requesting a folder's children clears the folder's own selected mark.
        this.selectedKeys.remove(keyID);
        // The success flag records whether the network monitor reports state 3 when the request is
        // made.
        pm.setSuccess(activity.getMainApp().getNetworkMonitor().getState() == 3);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyGetChildList, keyID=" + keyID + "  breakId=" + pm.getSortKey());
    }

    /**
     * Sub-command 0 asks for one file's details. autoCreate travels in the success flag, and case
     * 0 of the handler reads it back to decide whether a reply for an unknown key may create its
     * node.
     */
    public void requestFileInfo(BaseActivity activity, String keyID, boolean autoCreate) {
        MemberListPM pm = MemberListPM.create(0);
        pm.setCount(1);
        pm.setItemAt(0, keyID);
        pm.setSuccess(autoCreate);
        activity.addTask(pm);
    }

    /**
     * Sub-command 28; case 28 of the handler replaces eidToKeyMap with the reply.
     */
    public void requestEidMap(BaseActivity activity) {
        activity.addTask(MemberListPM.create(28));
    }

    /**
     * Unknown eids give "-1", the same no-node marker used for curKeyId.
     */
    public String getKeyByEid(long eid) {
        if(this.eidToKeyMap.containsKey(eid)) {
            return this.eidToKeyMap.get(eid);
        } else {
            return "-1";
        }
    }

    /**
     * Same as requestFileInfo for several keys; with more than one key in the reply, case 0 only
     * ever sends a full refresh, never a keyed one.
     */
    public void requestFilesInfo(BaseActivity activity, String[] keyIDs, boolean autoCreate) {
        MemberListPM pm = MemberListPM.create(0);
        pm.setItems(keyIDs);
        pm.setSuccess(autoCreate);
        activity.addTask(pm);
    }

    public void notifyLogin(BaseActivity activity) {
        activity.addTask(MemberListPM.create(2));
        AppLogger.logInfo("netDiskInfo", "FG_notifyWPLogin.");
    }

    /**
     * The statistic is reported before the empty check, so a call with no keys is still counted
     * but queues no task.
     */
    public void download(BaseActivity activity, String[] keyIDs) {
        StatisticsHelper.reportCount(10206, 0);
        if(keyIDs == null || keyIDs.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.create(3);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyDownload, ids=" + Arrays.toString(keyIDs));
    }

    /**
     * Pairs each key with a target path by index, so the arrays must be non-null, non-empty and of
     * equal length, or nothing is sent. The log text has a leading comma inside the bracket: keys
     * a and b give "[,a,b]".
     */
    public void downloadToPaths(BaseActivity activity, String[] keyIDs, String[] paths) {
        if(keyIDs == null || paths == null || keyIDs.length == 0 || keyIDs.length != paths.length) {
            return;
        }
        MemberListPM pm = MemberListPM.create(3);
        pm.setCount(keyIDs.length);
        StringBuilder ids = new StringBuilder("[");
        for(int i=0; i<keyIDs.length; i++) {
            pm.setItemAt(i, keyIDs[i]);
            pm.setUrlAt(i, paths[i]);
            ids.append(",");
            ids.append(keyIDs[i]);
        }
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyDownload_[paths], ids=" + ids + "]");
    }

    public void stopDownload(BaseActivity activity, String[] keyIDs) {
        if(keyIDs == null || keyIDs.length == 0) {
            return;
        }
        // Sub-command 4 carries the keys whose downloads should stop.
        MemberListPM pm = MemberListPM.create(4);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyStopDownload, ids=" + Arrays.toString(keyIDs));
    }

    public void deleteFiles(BaseActivity activity, String[] keyIDs) {
        if(keyIDs == null || keyIDs.length == 0) {
            return;
        }
        // Sub-command 7; case 7 of the handler drops each reported visible key from every cache.
        MemberListPM pm = MemberListPM.create(7);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyDeleteFile, ids=" + Arrays.toString(keyIDs));
    }

    public void toWebFile(BaseActivity activity, String[] keyIDs, String destination) {
        if(keyIDs == null || keyIDs.length == 0) {
            return;
        }
        // Sub-command 25; the destination string travels in the task's tag.
        MemberListPM pm = MemberListPM.create(25);
        pm.setItems(keyIDs);
        pm.setTag(destination);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyNetdiskToWebFile, ids=" + Arrays.toString(keyIDs));
    }

    public void cancelCollect(BaseActivity activity, String[] keyIDs) {
        if(keyIDs == null || keyIDs.length == 0) {
            return;
        }
        // Sub-command 24; case 24 of the handler removes the reported visible keys from the
        // current list only.
        MemberListPM pm = MemberListPM.create(24);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyCancelCollectFile, ids=" + Arrays.toString(keyIDs));
    }

    public void requestFileUrl(BaseActivity activity, String keyID) {
        // Single-key request in slot 0 with sub-command 8; registerMessageHandler has no branch
        // for its reply.
        MemberListPM pm = MemberListPM.create(8);
        pm.setCount(1);
        pm.setItemAt(0, keyID);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyGetFileUrl, id=" + keyID);
    }

    public void requestPreviewUrl(BaseActivity activity, String keyID) {
        // Same single-key layout as requestFileUrl, with sub-command 27.
        MemberListPM pm = MemberListPM.create(27);
        pm.setCount(1);
        pm.setItemAt(0, keyID);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyGetPreviewUrl, id=" + keyID);
    }

    public void leaveNetdisk(BaseActivity activity) {
        activity.addTask(MemberListPM.create(11));
        AppLogger.logInfo("netDiskInfo", "FG_notifyLeaveNetdisk");
    }

    /**
     * Sub-command 12 carries the parent folder key in the title and the local paths in the URL
     * slots, one per index.
     */
    public void uploadFiles(BaseActivity activity, String pKeyID, String[] paths) {
        MemberListPM pm = MemberListPM.create(12);
        pm.setTitle(pKeyID);
        pm.setCount(paths.length);
        for(int i=0; i<paths.length; i++) {
            pm.setUrlAt(i, paths[i]);
        }
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyUploadFile, paths=" + StringUtils.arrayToString(paths));
    }

    /**
     * Unlike the download calls, the array is not checked and is passed to setItems as given.
     */
    public void continueUpload(BaseActivity activity, String[] keyIDs) {
        MemberListPM pm = MemberListPM.create(13);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyContinueUploadFile, ids=" + Arrays.toString(keyIDs));
    }

    public void stopUpload(BaseActivity activity, String[] keyIDs) {
        MemberListPM pm = MemberListPM.create(14);
        pm.setItems(keyIDs);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyStopUploadFile, ids=" + Arrays.toString(keyIDs));
    }

    /**
     * Collects the file names, not the keys, of the checked children in child order. An unknown
     * keyID gets an empty node created and yields an empty list.
     */
    public UniqueList<String> getCheckedChildren(String keyID) {
        UniqueList<String> checked = new UniqueList<>();
        FileItem fileItem = this.onMemberDelete(keyID);
        for(int i=0; i<fileItem.getChildCount(); i++) {
            FileItem child = fileItem.getChild(i);
            if(child.isChecked()) {
                checked.add(child.getFileName());
            }
        }
        return checked;
    }

    public void renameFile(BaseActivity activity, String name, FileItem fileItem) {
        // Sub-command 30 puts the new name and the file's key in slot 0.
        MemberListPM pm = MemberListPM.create(30);
        pm.setNameAt(0, name);
        pm.setItemAt(0, fileItem.getKey());
        activity.addTask(pm);
    }

    public void createDir(BaseActivity activity, String pKeyID, String name) {
        // Sub-command 16 carries the parent key in the title and the new folder name in slot 0.
        MemberListPM pm = MemberListPM.create(16);
        pm.setTitle(pKeyID);
        pm.setNameAt(0, name);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyCreateDir, pKeyID=" + pKeyID + ", name=" + name);
    }

    public void requestTaskFileList(BaseActivity activity) {
        activity.addTask(MemberListPM.create(17));
        AppLogger.logInfo("netDiskInfo", "FG_notifyGetTaskFileList.");
    }

    public void resetFileState(BaseActivity activity, String[] keyIDs, boolean flag) {
        MemberListPM pm = MemberListPM.create(19);
        pm.setItems(keyIDs);
        // The flag is sent through the task's expanded field.
        pm.setExpanded(flag);
        activity.addTask(pm);
        AppLogger.logInfo("netDiskInfo", "FG_notifyResetFileState, flag=" + flag + ", ids=" + Arrays.toString(keyIDs));
    }

    //@region eid接口

    public boolean isAbleEid(int eid) {
        // The set holds the eids from the latest case 29 reply of the handler.
        return this.ableEids.contains(eid);
    }

    /** Uploads into a company folder need a company whose netdisk the user may use. */
    public boolean hasUploadPermission() {
        return !this.ableEids.isEmpty();
    }

    public int getAbleEidCount() {
        return this.ableEids.size();
    }

    /**
     * Only one listener is kept. Case 29 calls it only when the handler was registered from a
     * NetdiskActivity.
     */
    public void setEidChangeListener(EidChangeListener listener) {
        this.eidListener = listener;
    }

    //@end region

    //@end region

    //@region 当前字段列表

    private MainApp app = null;

    private ContactPicker fileListCache = null;
    private ResultCache searchCache = null;
    private NetdiskList taskCache = null;

    /**
     * Every known node by key, including folders and status-code nodes. Parents hold their
     * children in FileItem child lists, and removeNodeFromCaches keeps the map and those lists in
     * step.
     */
    private HashList<String, FileItem> nodeMap = null;
    /**
     * Filled only by case 28, which replaces the whole table.
     */
    private HashList<Long, String> eidToKeyMap = null;
    private EidChangeListener eidListener;

    private String curKeyId = "-1";//当前页面节点的keyid
    /**
     * Told of each curKeyId change made by changeCurKey; the reassignment in case 1 of the handler
     * does not reach them.
     */
    private HashList<String, KeyChangeListener> listeners2 = null;
    private int mode = -1;//当前启动模式
    private boolean loaded = false;//页面是否加载资源完成
    private boolean refreshing = false;
    /**
     * Keys marked by addPending. setLoaded and release clear them, and removeNodeFromCaches drops
     * a key together with its node.
     */
    private UniqueList<String> pendingKeys = null;
    private Set<Integer> ableEids = null;

    private String stateKey = "-1";
    private String lastKey = "-1";
    private int lastMode = -1;

    /**
     * Created once in the constructor; addSelected adds keys, and requestChildList and release
     * remove them.
     */
    private UniqueList<String> selectedKeys;

    //@end region

    //@region 当前接口列表

    public interface KeyChangeListener {
        /**
         * Called only when the new key differs from the old one.
         */
        void onCurKeyChanged(String oldKeyID, String newKeyID);
    }

    public interface EidChangeListener {
        void onAbleEidsChanged();
    }

    //@end region
    
    /** Set when a transfer starts while the transfer tab is not showing; the tab shows a hint. */
    public boolean hintShown = false;

    public void setHintShown(boolean shown) {
        this.hintShown = shown;
    }

    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;
    }
    
    public String getStateKey() {
        return this.stateKey;
    }

    /**
     * Registers one handler for command 39 on the activity. Each message's bundle is decoded into
     * a MemberListPM, and its sub-command picks the branch. Branches that touch the visible list
     * notify at most once per message, after all items are processed.
     */
    public void registerMessageHandler(BaseActivity activity) {
        activity.registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Only decides whether branches write info logs. Case 29 uses an exact class-name
                // check instead, so a subclass of NetdiskActivity logs but does not trigger the
                // eid listener.
                final boolean isNetdisk = activity instanceof NetdiskActivity;
                final MemberListPM memberExceptionPM = MemberListPM.fromBundle(msg.getData());
                switch(memberExceptionPM.getSubCMD()) {
                    // Children added under the parent named in the title. Nothing happens when the
                    // parent is unknown or not marked changed, so additions for folders never
                    // loaded here are dropped rather than creating nodes.
                    case 10: {
                        String pKeyID = memberExceptionPM.getTitle();
                        FileItem pvd = NetdiskFileListManager.this.findNode(pKeyID);

                        AppLogger.logVerbose("dbg NetdiskFileListFG(onBackGroundMsg) : add curKeyId="+pKeyID);

                        if (pvd == null || !pvd.isChanged()) {
                            AppLogger.logVerbose("dbg NetdiskFileListFG(onBackGroundMsg) return : pvd="+pvd);
                            return;
                        }

                        // The parent takes the new children from the whole reply; the loop after
                        // it only builds log text.
                        pvd.mergeChildren(memberExceptionPM);

                        StringBuilder addKeyIDs = new StringBuilder();
                        int objNum = memberExceptionPM.getCount();
                        for (int j = 0; j < objNum; j++) {
                            addKeyIDs.append(",").append(memberExceptionPM.getItemAt(j));
                        }

                        // notify active view to update
                        if (NetdiskFileListManager.this.curKeyId.equals(pKeyID)) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }

                        if (isNetdisk) {
                            AppLogger.logInfo("netDiskInfo", "FG_handle_MOD_CHILD_LIST_ADD, curKeyID=" + NetdiskFileListManager.this.curKeyId + ", pmPKeyID=" + pKeyID +
                                    ", addKeyIDs=[" + addKeyIDs + "]");
                        }
                    }
                    break;

                    // Mirror of case 10 for removals, with the same guard. Each listed key leaves
                    // the parent's children only; the child nodes stay in nodeMap.
                    case 9: {
                        String pKeyID = memberExceptionPM.getTitle();
                        FileItem pvd = NetdiskFileListManager.this.findNode(pKeyID);

                        if (pvd == null || !pvd.isChanged()) {
                            return;
                        }

                        StringBuilder delKeyIDs = new StringBuilder();
                        int objNum = memberExceptionPM.getCount();
                        for (int j = 0; j < objNum; j++) {
                            String delKeyID = memberExceptionPM.getItemAt(j);

                            // remove item
                            pvd.removeChild(delKeyID);

                            delKeyIDs.append(",").append(delKeyID);
                        }

                        // notify active view to update
                        if (NetdiskFileListManager.this.curKeyId.equals(pKeyID)) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }

                        if (isNetdisk) {
                            AppLogger.logInfo("netDiskInfo", "FG_handle_MOD_CHILD_LIST_DEL, curKeyID=" + NetdiskFileListManager.this.curKeyId + ", pmPKeyID=" + pKeyID +
                                    ", delKeyIDs=[" + delKeyIDs + "]");
                        }
                    }
                    break;

                    // Result of deleteFiles. Items not flagged visible are skipped entirely. For
                    // every other key, membership in the current list is tested before
                    // removeNodeFromCaches runs, since the removal would make the test fail. The
                    // flags are ORed, so one notification covers the batch.
                    case 7: {
                        String curEidDelString = "";
                        boolean needRefreshAdapter = false;
                        int objNum = memberExceptionPM.getCount();
                        for (int i = 0; i < objNum; i++) {
                            String objKeyID = memberExceptionPM.getItemAt(i);

                            if (!memberExceptionPM.isVisibleAt(i)) {
                                continue;
                            }

                            boolean isCurEidDelOpt;
                            // With no current node ("-1") the onMemberDelete call is
                            // short-circuited, so no "-1" node is created.
                            if (("-1".equals(NetdiskFileListManager.this.curKeyId)
                                    || !NetdiskFileListManager.this.onMemberDelete(NetdiskFileListManager.this.curKeyId).containsChild(objKeyID))) {
                                isCurEidDelOpt = false;
                            } else {
                                isCurEidDelOpt = true;
                            }
                            needRefreshAdapter = (needRefreshAdapter || isCurEidDelOpt);

                            curEidDelString += ",{" + objKeyID + ", cons=" + isCurEidDelOpt + "}";

                            NetdiskFileListManager.this.removeNodeFromCaches(objKeyID);
                        }

                        if(needRefreshAdapter) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }

                        if (isNetdisk) {
                            AppLogger.logInfo("netDiskInfo", "FG_handle_DELETE_FILE, data=[" + curEidDelString + "]" +
                                    ", curKeyID=" + NetdiskFileListManager.this.curKeyId + ", needRefreshAdapter=" + needRefreshAdapter);
                        }
                    }
                    break;

                    // Result of cancelCollect. Visible keys found in the current list leave the
                    // current node's children only; unlike case 7, their nodes stay in nodeMap and
                    // in other parents.
                    case 24: {
                        int keyNum = memberExceptionPM.getCount();
                        boolean clearAdapter = false;
                        for (int i = 0; i < keyNum; i++) {
                            String objKeyId = memberExceptionPM.getItemAt(i);
                            if(!memberExceptionPM.isVisibleAt(i)) {
                                continue;
                            }

                            boolean isCurEidDelOpt1 = (!"-1".equals(NetdiskFileListManager.this.curKeyId)
                                    && NetdiskFileListManager.this.onMemberDelete(NetdiskFileListManager.this.curKeyId).containsChild(objKeyId));
                            clearAdapter = (clearAdapter || isCurEidDelOpt1);

                            if (isCurEidDelOpt1) {
                                FileItem fileItem = NetdiskFileListManager.this.onMemberDelete(NetdiskFileListManager.this.curKeyId);
                                fileItem.removeChild(objKeyId);
                            }
                        }

                        if(clearAdapter) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }
                    }
                    break;

                    // Reply to requestFileInfo or requestFilesInfo. With autoCreate set, unknown
                    // keys get new nodes; without it they are skipped. isCurEidOpt latches true
                    // once any filled key is a child of the current node.
                    case 0: {
                        // a single changed item is reported to the listener with its key
                        boolean notifyWithKey = (memberExceptionPM.getCount() == 1);
                        boolean autoCreate = memberExceptionPM.isSuccess();
                        String keyId = "-1";
                        boolean isCurEidOpt = false;
                        for (int i = 0; i < memberExceptionPM.getCount(); i++) {
                            keyId = memberExceptionPM.getItemAt(i);
                            FileItem fileItem;
                            if (autoCreate) {
                                fileItem = NetdiskFileListManager.this.onMemberDelete(keyId);
                            } else {
                                fileItem = NetdiskFileListManager.this.findNode(keyId);
                            }
                            if (fileItem == null) {
                                continue;
                            }

                            fileItem.fillFromResponse(i, memberExceptionPM);

                            if (!isCurEidOpt) {
                                isCurEidOpt = (!"-1".equals(NetdiskFileListManager.this.curKeyId)
                                        && NetdiskFileListManager.this.onMemberDelete(NetdiskFileListManager.this.curKeyId).containsChild(keyId));
                            }

                            // The hidden flag belongs to the whole message, so when set, every
                            // filled key is dropped from all caches. If that touched the current
                            // list, a keyed update is no longer enough and the full refresh is
                            // used.
                            if (memberExceptionPM.getHidden()) {
                                NetdiskFileListManager.this.removeNodeFromCaches(keyId);
                                if (isCurEidOpt) {
                                    notifyWithKey = false;
                                }
                            }
                        }

                        // For example, a one-key reply for key x in the current list that is not
                        // hidden calls notifyWithText with x, while two keys or a hidden one call
                        // notifyDataChanged. keyId holds the last item read, which in a one-item
                        // reply is that item.
                        if (isCurEidOpt) {
                            if (notifyWithKey) {
                                NetdiskFileListManager.this.notifyWithText("notify_netdiskfile_list", String.valueOf(keyId));
                            } else {
                                NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                            }
                        }
                    }
                    break;

                    // Page of children for requestChildList; replies whose page-size field is not
                    // 0 return at once. The local curKeyId is the parent from the title and
                    // shadows the field, which is reached through the outer-class prefix.
                    case 1:
                        String curKeyId = memberExceptionPM.getTitle();
                        final int opt = memberExceptionPM.getPageSize();
                        final long timestamp = memberExceptionPM.getTimestamp();

                        if (opt != 0) {
                            return;
                        }

                        // When the current key equals what TaskInfo.encodeSizeOnly gives for the
                        // message timestamp, the current key switches to the title without telling
                        // KeyChangeListeners. The notification below then fires, because the two
                        // now match.
                        if(NetdiskFileListManager.this.curKeyId.equals(TaskInfo.encodeSizeOnly(timestamp))) {
                            NetdiskFileListManager.this.curKeyId = curKeyId;
                        }

                        FileItem pvd;
                        // A non-negative timestamp may create the parent node; a negative one
                        // applies the page only to a parent already known.
                        if (timestamp >= 0) {
                            pvd = NetdiskFileListManager.this.onMemberDelete(curKeyId);
                        } else {
                            pvd = NetdiskFileListManager.this.findNode(curKeyId);
                        }
                        if (pvd == null) {
                            return;
                        }

                        StringBuilder childKeysBuilder = new StringBuilder();
                        childKeysBuilder.append("oldChildCount=")
                                .append(pvd.getChildCount())
                                .append("[");

                        // The parent receives the whole reply first; the loop then fills each
                        // child node, creating any child not seen before.
                        pvd.applyPage(memberExceptionPM);
                        for (int i = 0; i < memberExceptionPM.getCount(); i++) {
                            String keyId = memberExceptionPM.getItemAt(i);
                            FileItem fileItem = NetdiskFileListManager.this.onMemberDelete(keyId);
                            fileItem.fillFromResponse(i, memberExceptionPM);

                            childKeysBuilder.append(",")
                                    .append(keyId);
                        }

                        // notify active view to update
                        if (NetdiskFileListManager.this.curKeyId.equals(curKeyId)) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }

                        if(isNetdisk) {
                            AppLogger.logInfo("netDiskInfo", "FG_handle_GET_CHILD_LIST"
                                            + ", curKeyID=" + NetdiskFileListManager.this.curKeyId
                                            + ", pmPKeyID=" + curKeyId
                                            + ", opt=" + opt
                                            + ", breakPoint=" + memberExceptionPM.getSortKey()
                                            + ", [" + memberExceptionPM.getPageNo() + "/" + memberExceptionPM.getPageCount() + "]"
                                            + ", objNum=" + memberExceptionPM.getCount()
                                            + ", noDataLoadFlag=" + pvd.hasMore()
                                            + ", childs=" + childKeysBuilder
                                            + "], newChildCount=" + pvd.getChildCount()
                            );
                        }
                        break;
                    // Clearing first makes the reply replace the whole table. Each eid comes from
                    // the stamp slot and its key from the item slot at the same index.
                    case 28:
                        NetdiskFileListManager.this.eidToKeyMap.clear();
                        for (int i = 0; i < memberExceptionPM.getCount(); i++) {
                            NetdiskFileListManager.this.eidToKeyMap.putLast(memberExceptionPM.getStampAt(i)
                                    , memberExceptionPM.getItemAt(i));
                        }

                        AppLogger.logVerbose("dbg NetdiskFileListFG(onBackGroundMsg) : eidmap="+NetdiskFileListManager.this.eidToKeyMap.keys());

                        break;

                    // Drops the listed keys that have nodes; unknown keys are skipped, so no node
                    // is created. As in case 7, membership in the current list is tested before
                    // the removal.
                    case 18:
                        boolean needRefresh = false;
                        for (String keyID : memberExceptionPM.getItems()) {
                            if (NetdiskFileListManager.this.findNode(keyID) != null) {
                                if (!needRefresh) {
                                    boolean isCurEidDelOpt = (!"-1".equals(NetdiskFileListManager.this.curKeyId)
                                            && NetdiskFileListManager.this.onMemberDelete(NetdiskFileListManager.this.curKeyId).containsChild(keyID));
                                    needRefresh = isCurEidDelOpt;
                                }
                                NetdiskFileListManager.this.removeNodeFromCaches(keyID);
                            }
                        }
                        // notify active view to update
                        if (needRefresh) {
                            NetdiskFileListManager.this.notifyDataChanged("notify_netdiskfile_list");
                        }
                        break;

                    // Rebuilds the eid set from the size slots of the reply; an empty reply leaves
                    // hasUploadPermission false.
                    case 29:
                        NetdiskFileListManager.this.ableEids.clear();
                        for (int i = 0; i < memberExceptionPM.getCount(); i++) {
                            NetdiskFileListManager.this.ableEids.add(memberExceptionPM.getSizeAt(i));
                        }

                        AppLogger.logFatal("netDiskInfo", "NetDiskFileListFG onBackGroundMsg  mAbleNetDiskEid=" + NetdiskFileListManager.this.ableEids);

                        // Exact class-name match, so the listener runs only for a NetdiskActivity
                        // itself, and only when one is set.
                        if (activity.getActivityName().equals(NetdiskActivity.class.getName()) && NetdiskFileListManager.this.eidListener != null) {
                            NetdiskFileListManager.this.eidListener.onAbleEidsChanged();
                        }
                        break;
                }
            }
        });
    }
    
}
