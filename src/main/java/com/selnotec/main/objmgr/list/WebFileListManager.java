/*
 * Holds the client-side state of the web file lists and turns user actions into
 * FetchFileUrlRequest tasks queued on the activity. Each file is one FileItem in a table keyed by
 * nsID, and per list type a sub-cache keeps those same objects in the order refresh replies listed
 * them; views read rows from it by type and position. registerHandlers wires router replies for
 * commands 21 and 2 back into these caches, and changes reach the UI through listener keys built
 * as "notify_web_file_list" plus a tab type. A view must call watchIndex before replies can notify
 * it, and the hash key set through onMemberDelete decides which kind of refresh
 * notifyBackgroundRefresh sends.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.webdisk.WebFileListView;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.menu.SaveDurationMenu;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Listener registration and notification come from ListenerHolder and are keyed by strings, so a
 * tab's listener and the keys built by notifyRefresh and notifyCurrent must use the same prefix
 * and tab type.
 */
public class WebFileListManager extends ListenerHolder {
    /**
     * Items are shared with every sub-cache, so an update applied here is visible in each list
     * that holds the item.
     */
    private Hashtable<Integer, FileItem> items = null; 	/*缓存文件数据对象,key=nsID*/
    /**
     * Entries are created on demand by getViewData; the command 2 handler only labels entries that
     * already exist here.
     */
    private HashList<String, BaseViewData> viewDataCache = null; // 缓存ViewData, key = HashKey

    /**
     * bindMsgFile fills this map and nsIdSet together, and clearOfflineMap empties both; the set
     * is what the command 21 handler checks to decide whether message pages need a refresh.
     */
    private Hashtable<String, Integer> keyToNsId = null;	/*Key->NsID 映射*/
    private HashSet<Integer> nsIdSet = null;

    private boolean selectMode = false;
    /**
     * toggleSelected removes before it adds, so each nsID appears at most once.
     */
    private LinkedList<Integer> selectedIds = null;		// 选中的nsID

    /*当前页状态信息*/
    private String hashKey = null;	// 当前HashKey
    /**
     * Index into WebFileListView.tabTypes of the watched tab; -1 means none, which suppresses tab
     * notifications and background refresh requests.
     */
    private int currentIndex = -1;  // 当前 index

    /**
     * Sent with every refresh request and compared with the flag echoed in the reply, so replies
     * to requests sent before a toggle are dropped; it also chooses the starting time, elapsed
     * seconds when true and 0 when false.
     */
    private boolean refreshFlag = true;  /*当前刷新标记*/
    /**
     * Maps a list type to an ordered nsID-to-item list; its order is the row order used by
     * getItemAt and getItemId, and its first and last entries anchor paging requests.
     */
    private HashList<Integer, HashList<Integer, FileItem>> subCaches = null;  /*按列表类型缓存的文件项*/

    public WebFileListManager() {
        items = new Hashtable<>();
        keyToNsId = new Hashtable<>();
        nsIdSet = new HashSet<>();
        subCaches = new HashList<>();
        viewDataCache = new HashList<>();
        selectedIds = new LinkedList<>();
    }

    /**
     * This is the only setter for hashKey; resetState puts it back to null.
     */
    public void onMemberDelete(String aHashKey) {
        hashKey = aHashKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    /**
     * A type that has never received a refresh reply reports 0 rows.
     */
    public int getSubCacheSize(int aType) {
        HashList<Integer, FileItem> cache = subCaches.get(aType);
        return cache != null ? cache.size() : 0;
    }

    /**
     * 切换选择模式
     */
    public void toggleSelectMode() {
        // XOR with true flips the flag; leaving select mode also drops the selection.
        selectMode ^= true;
        if (!selectMode) {
            selectedIds.clear();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * The Integer parameter makes remove match by value; with an int, LinkedList.remove(int) would
     * remove by position. Example: with [5] selected, toggling 5 gives [] and returns 0, then
     * toggling 7 gives [7] and returns 1.
     */
    public int toggleSelected(Integer aNsID) {
        if (!selectedIds.remove(aNsID)) {
            selectedIds.add(aNsID);
        }
        return selectedIds.size();
    }

    public boolean isSelected(int aNsID) {
        return selectedIds.contains(aNsID);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Stays true for a type until refreshFromBackground creates its cache, and becomes true again
     * after resetState or toggleRefreshFlag clears the caches.
     */
    public boolean isNotCached(int aType) {
        return subCaches.get(aType) == null;
    }

    public FileItem getItemAt(int aType, int aIndex) {
        HashList<Integer, FileItem> cache = subCaches.get(aType);
        if (cache == null) {
            return null;
        }
        // Positions past the end give null instead of reaching getAt.
        return aIndex < cache.size() ? cache.getAt(aIndex) : null;
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Clears page state and every tab listener but keeps the nsID item table, so item details
        // survive a page reset; release also clears the items.
        hashKey = null;
        currentIndex = -1;
        for (int tabType : WebFileListView.tabTypes) {
            removeListener("notify_web_file_list" + tabType);
        }
        refreshFlag = true;
        viewDataCache.clear();
        subCaches.clear();
        selectMode = false;
        selectedIds.clear();
    }

    /**
     * 切换刷新标记
     */
    public void toggleRefreshFlag() {
        // Clearing the sub-caches makes each list rebuild only from replies that carry the new
        // flag value.
        refreshFlag ^= true;
        subCaches.clear();
    }

    public BaseViewData getViewData(String aHashKey) {
        BaseViewData viewData = viewDataCache.get(aHashKey);
        if (viewData == null) {
            viewData = new BaseViewData(aHashKey);
            viewDataCache.putLast(aHashKey, viewData);
        }
        return viewData;
    }

    /**
     * 确保获取Cache对象
     *
     * @param aType aType
     * @return HashList<Integer, FileItem>
     */
    private HashList<Integer, FileItem> getOrCreateSubCache(int aType) {
        HashList<Integer, FileItem> cache = subCaches.get(aType);
        if (cache == null) {
            cache = new HashList<>();
            subCaches.putLast(aType, cache);
        }
        return cache;
    }

    /**
     * Returns -1 when the type has no cache or getAt yields no item for the position.
     */
    public int getItemId(int aType, int aPos) {
        HashList<Integer, FileItem> cache = subCaches.get(aType);
        FileItem item;
        if (cache != null && (item = cache.getAt(aPos)) != null) {
            return item.getId();
        }
        return -1;
    }

    /**
     * True only when the item is a row of the watched tab's list, so updates to files shown
     * elsewhere do not redraw the visible tab.
     */
    private boolean isNotifyPending(int aNsID) {
        if (currentIndex == -1) {
            return false;
        }
        HashList<Integer, FileItem> cache = subCaches.get(WebFileListView.tabTypes[currentIndex]);
        return cache != null && cache.containsKey(aNsID);
    }
    /**
     * 设置当前 index 并监听该页的刷新
     */
    public void watchIndex(int pos, DataChangeListener listener) {
        // pos must be a valid index into WebFileListView.tabTypes; listeners set for earlier tabs
        // stay registered until resetState removes them.
        currentIndex = pos;
        String key = "notify_web_file_list" + WebFileListView.tabTypes[currentIndex];
        setListener(key, listener);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A null key is ignored, so nothing is bound for it.
     */
    public void bindMsgFile(String aKey, int aNsID) {
        if (aKey == null) {
            return;
        }
        keyToNsId.put(aKey, aNsID);
        nsIdSet.add(aNsID);
    }

    /**
     * 清理离线文件、消息映射表
     */
    public void clearOfflineMap() {
        keyToNsId.clear();
        nsIdSet.clear();
        AppLogger.logDebug("webFile~","WebFileListFG, clean offLineFile and msg connection");
    }

    private boolean containsNsId(int aNsID) {
        return nsIdSet.contains(aNsID);
    }

    public @NonNull
    FileItem getOrCreateItem(int aNsID) {
        FileItem item = items.get(aNsID);
        if (item == null) {
            item = new FileItem(aNsID);
            items.put(aNsID, item);
        }
        return item;
    }

    public FileItem getItem(int aNsID) {
        return items.get(aNsID);
    }

    /**
     * 通知刷新指定类型的文件列表
     *
     * @param aType 文件类型
     */
    private void notifyRefresh(int aType) {
        // Takes a list type directly, while notifyCurrent maps a tab index to its type; both build
        // the same listener key.
        String key = "notify_web_file_list" + aType;
        notifyDataChanged(key);
    }

    /**
     * notifyCurrent
     *
     * @param aPos aPos
     */
    private void notifyCurrent(int aPos) {
        // -1 means no watched tab, so there is no key to notify.
        if (aPos == -1) {
            return;
        }
        String key = "notify_web_file_list" + WebFileListView.tabTypes[aPos];
        notifyDataChanged(key);
    }

    /**
     * 处理文件删除结果
     *
     * @param info 消息对象
     */
    public void onFilesDeleted(FetchFileUrlRequest info) {
        // Only a reply carrying sub-command 19, the code sendDeleteRequest sends, is applied; each
        // returned nsID leaves the item table and every sub-cache, then select mode ends. No
        // listener is notified here.
        int result = info.getSubCMD();
        if (result != 19) {
            return;
        }
        int count = info.getItemCount();
        for (int i = 0; i < count; i++) {
            int nsId = info.getNsIdAt(i);
            items.remove(nsId);
            int cacheCount = subCaches.size();
            for (int j = 0; j < cacheCount; j++) {
                HashList<Integer, FileItem> cache = subCaches.getAt(j);
                cache.remove(nsId);
            }
        }
        selectMode = false;
        selectedIds.clear();
    }

    /**
     * 注册消息处理器
     *
     * @param activity activity
     */
    public void registerHandlers(final BaseActivity activity) {
        // 注册文件列表消息handler
        activity.registerHandler(21, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FetchFileUrlRequest info = FetchFileUrlRequest.fromBundle(msg.getData());
                int subCMD = info.getSubCMD();
                switch (subCMD) {
                    // Info reply for one file: its fields are overwritten from the message,
                    // message pages refresh if the file is bound to a message, and the watched tab
                    // refreshes only if the file is one of its rows.
                    case 0:
                    {
                        int nsID = info.getKeyId();
                        FileItem item = getOrCreateItem(nsID);
                        item.applyMessage(info);
                        // Items updated by a single info reply are marked offline, while
                        // refreshFromBackground clears the mark for items returned in a list.
                        item.setOffline(true);

                        // 该文件关联了消息时通知消息相关页面
                        if (containsNsId(nsID)) {
                            notifyDataChanged("notify_msg");
                            notifyDataChanged("notify_msg_record");
                        }
                        if (isNotifyPending(nsID)) {
                            notifyCurrent(currentIndex);
                        }
                    }
                    break;

                    // Drops the item from the nsID table only; the sub-caches keep their own
                    // references to it.
                    case 11: {
                        int nsID = info.getKeyId();
                        items.remove(nsID);
                    }
                    break;
                    case 13: {
                        // This local shadows the field, which is why the open page's key is read
                        // through WebFileListManager.this.
                        String hashKey = info.getHashKey();
                        // A single-list reply is applied only when it names the currently open
                        // hash key; any other reply is logged and dropped.
                        if (!hashKey.equals(WebFileListManager.this.hashKey)) {
                            AppLogger.logFatal("webFile~","WebFileListFG(SUB_REFRESH_WEB_FILE_LIST) : " + hashKey + " , " + WebFileListManager.this.hashKey);
                            return;
                        }
                        refreshFromBackground(info);
                    }
                    break;
                    case 14: {
                        // The all-files reply is not compared with a key; it is accepted whenever
                        // some list is open.
                        if (hashKey == null) {
                            AppLogger.logFatal("webFile~","WebFileListFG(SUB_REFRESH_ALL_WEB_FILE_LIST) :hashKey null ");
                            return;
                        }
                        refreshFromBackground(info);
                    }
                    break;
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage info = ObjectInfoMessage.fromBundle(msg.getData());
                // Sub-command 3 carries getLevel() pairs: text i is a hash key and title i its
                // label. Keys without a cached ViewData are skipped, and the watched tab is
                // refreshed once after the loop.
                if (info.getSubCMD() == 3) {
                    int count = info.getLevel();
                    for (int i = 0; i < count; i++) {
                        // 返回的HashKey 对应 ViewData
                        BaseViewData viewData = viewDataCache.get(info.getText(i));
                        if (viewData != null) {
                            viewData.setLabel(info.getTitle(i));
                            viewData.setSelected(true);
                        }
                    }
                    notifyCurrent(currentIndex);
                }
            }
        });
    }

    @Override
    public void release() {
        // Clears listeners in the parent, then the item table, then all page state; message
        // bindings are left for clearOfflineMap.
        super.release();
        items.clear();
        resetState();
    }

    public void resetOfflineState() {
        for (FileItem item : items.values()) {
            item.setOffline(false);
        }
        AppLogger.logDebug("webFile~","WebFileListFG, reset offline state");
    }

    /**
     * 处理后台刷新
     *
     * @param info 消息对象
     */
    private void refreshFromBackground(FetchFileUrlRequest info) {
        // Example: a request sent with flag true, followed by toggleRefreshFlag to false, gets a
        // reply carrying true, which is logged and ignored.
        if (refreshFlag != info.getRefreshFlag()) {
            AppLogger.logFatal("webFile~","WebFileListFG(refreshWebFileListFromBG) : " + refreshFlag + " , " + info.getRefreshFlag());
            return;
        }
        int type = info.getListType();
        LinkedList<Integer> list = info.getNsIdList();
        // Items are appended in reply order and reuse existing FileItem objects, so details
        // already received are kept; only the offline mark is cleared.
        HashList<Integer, FileItem> cache = getOrCreateSubCache(type);
        int size = list.size();
        AppLogger.logFatal("webFile~","WebFileListFG(refreshWebFileListFromBG) : " + size + " , " + type + " , " + currentIndex);
        for (int i = 0; i < size; i++) {
            int nsID = list.get(i);
            FileItem item = getOrCreateItem(nsID);
            item.setOffline(false);
            cache.putLast(nsID, item);
        }
        if (currentIndex == -1) {
            return;
        }
        // Only a reply for the watched tab's list type triggers a redraw; other types are cached
        // silently.
        if (type == WebFileListView.tabTypes[currentIndex]) {
            notifyRefresh(type);
        }
    }

    /**
     * 请求设置 allowed 状态
     *
     * @param activity activity
     * @param aNsID    aNsID
     * @param aAllow   aAllow
     */
    public void requestInfo(BaseActivity activity, int aNsID, boolean aAllow) {
        // Sub-command 0 asks for one file's info; the reply comes back through case 0 of the
        // command 21 handler.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(0);
        request.setKeyId(aNsID);
        request.setAllowed(aAllow);
        activity.addTask(request);
    }

    /**
     * 发起保存文件到网盘请求
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestSaveToWebDisk(BaseActivity activity, int aNsID) {
        FileItem item = getOrCreateItem(aNsID);

        AppLogger.logDebug("webFile~","WebFileListFG, 请求保存到网盘, nsID=" + aNsID + ", isAllowed=" + item.isAllowed() +
                ", netState=" + activity.getMainApp().getNetworkMonitor().getState());

        MainApp app = activity.getMainApp();
        int netState = app.getNetworkMonitor().getState();
        // Any network state other than 3 stops the request with a message.
        if (netState != 3) {
            activity.showMessage(activity.getStringRes(R.string.save_fail_check_net_and_retry));
            return;
        }

        // When checkNoEnterprise returns true the request stops with no message from this method.
        if (app.checkNoEnterprise()) {
            return;
        }

        // allowed is false while a save is outstanding, so repeated taps are refused until an info
        // reply sets it again through applyMessage.
        if (!item.isAllowed()) {
            activity.showMessage(activity.getStringRes(R.string.saving_in_webdisk));
            return;
        }
        FetchFileUrlRequest info = FetchFileUrlRequest.create(1);
        info.setKeyId(aNsID);
        activity.addTask(info);
        // Set after queuing the request, so the item is marked busy even before any reply arrives.
        item.setAllowed(false);
    }

    /**
     * 发起下载请求
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestDownload(BaseActivity activity, int aNsID) {
        AppLogger.logDebug("webFile~","WebFileListFG, 请求启动下载, nsID=" + aNsID + ", netState=" + activity.getMainApp().getNetworkMonitor().getState());

        MainApp app = activity.getMainApp();
        int netState = app.getNetworkMonitor().getState();

        // Same network rule as saving: any state other than 3 shows an error and sends nothing.
        if (netState != 3) {
            activity.showMessage(activity.getStringRes(R.string.download_fail_check_net_and_retry));
            return;
        }
        FetchFileUrlRequest info = FetchFileUrlRequest.create(2);
        info.setKeyId(aNsID);
        activity.addTask(info);
    }

    /**
     * 发起暂停下载请求
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestPauseDownload(BaseActivity activity, int aNsID) {
        AppLogger.logDebug("webFile~","WebFileListFG, 请求暂停下载, nsID=" + aNsID);
        // Pausing does not check the network first.
        FetchFileUrlRequest info = FetchFileUrlRequest.create(3);
        info.setKeyId(aNsID);
        activity.addTask(info);
    }

    /**
     * 请求离线文件
     *
     * @param activity activity
     * @param filesUrl  filesUrl
     * @param recHk     recHk
     */
    public void requestOfflineFiles(BaseActivity activity, String[] filesUrl, String recHk) {
        AppLogger.logInfo("offlineFile","WebFileListFG, filePaths= " + StringUtils.arrayToString(filesUrl)+ ", recHk="+recHk
                + ", netState= " + activity.getMainApp().getNetworkMonitor().getState());
        // recHk is carried as the request's user ID together with the path array; no network check
        // is made.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(4);
        request.setPaths(filesUrl);
        request.setUserId(recHk);
        activity.addTask(request);
    }

    /**
     * 提交本地路径集合
     *
     * @param activity activity
     * @param aNsID    aNsID
     * @param paths    所选文件路径
     */
    public void requestAddPaths(BaseActivity activity, int aNsID, List<String> paths) {
        FetchFileUrlRequest info = FetchFileUrlRequest.create(15);
        info.setKeyId(aNsID);
        info.setPathList(paths);
        activity.addTask(info);
    }

    /**
     * @param activity main Activity
     */
    public void requestCancelUpload(BaseActivity activity, int aNsID) {
        // Sends sub-command 16, unlike requestCancelUploadById, which sends 9 for the same nsID.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(16);
        request.setKeyId(aNsID);
        activity.addTask(request);
    }

    /**
     * @param activity main Activity
     */
    public void requestPauseUpload(BaseActivity activity, int aNsID) {
        // Sends sub-command 17, unlike requestPauseUploadById, which sends 7.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(17);
        request.setKeyId(aNsID);
        activity.addTask(request);
    }

    /**
     * 暂停上传文件
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestPauseUploadById(BaseActivity activity, int aNsID) {
        AppLogger.logDebug("WebFileListFG, 请求暂停上传, nsID=" + aNsID);
        FetchFileUrlRequest info = FetchFileUrlRequest.create(7);
        info.setKeyId(aNsID);
        activity.addTask(info);
    }

    /**
     * 继续上传文件
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestResumeUpload(BaseActivity activity, int aNsID) {
        AppLogger.logDebug("WebFileListFG, 请求继续上传, nsID=" + aNsID + ", netState=" + activity.getMainApp().getNetworkMonitor().getState());
        int netType = activity.getMainApp().getNetworkMonitor().getState();
        // Resuming needs network state 3; otherwise an error message is shown and no task is
        // queued.
        if (netType != 3) {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }
        FetchFileUrlRequest info = FetchFileUrlRequest.create(8);
        info.setKeyId(aNsID);
        activity.addTask(info);
    }

    /**
     * 取消上传文件
     *
     * @param activity activity
     * @param aNsID    nsID
     */
    public void requestCancelUploadById(BaseActivity activity, int aNsID) {
        AppLogger.logDebug("WebFileListFG, 请求取消上传, nsID=" + aNsID);
        FetchFileUrlRequest info = FetchFileUrlRequest.create(9);
        info.setKeyId(aNsID);
        activity.addTask(info);
    }

    /**
     * 显示保存菜单
     *
     * @param activity activity
     * @param aNsID    aNsID
     * @param daysFlag 预先指定天数
     * @return 保存菜单对象
     */
    public SaveDurationMenu showSaveMenu(BaseActivity activity, int aNsID, int daysFlag) {
        AppLogger.logDebug("WebFileListFG, 显示SaveMenu, nsID=" + aNsID + ", defType=" + daysFlag);
        // The caller receives the created menu; nothing is stored in this manager.
        return SaveDurationMenu.create(activity, aNsID, daysFlag);
    }

    /**
     * 请求设定共享时间
     *
     * @param activity   activity
     * @param aNsID      nsID
     * @param aSaveState saveState
     * @param aSaveDays  saveDays
     */
    public void requestSetShareTime(BaseActivity activity, int aNsID, int aSaveState, int aSaveDays) {
        AppLogger.logDebug("WebFileListFG, 请求设置共享时间, nsID=" + aNsID +
                ", saveState=" + aSaveState + ", saveDays=" + aSaveDays +
                ", netState=" + activity.getMainApp().getNetworkMonitor().getState());
        int netType = activity.getMainApp().getNetworkMonitor().getState();
        // Any network state other than 3 stops the request; otherwise saveState and saveDays
        // travel with sub-command 10.
        if (netType != 3) {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }
        FetchFileUrlRequest info = FetchFileUrlRequest.create(10);
        info.setKeyId(aNsID);
        info.setSaveState(aSaveState);
        info.setSaveDays(aSaveDays);
        activity.addTask(info);
    }

    /**
     * 通知后台刷新
     *
     * @param activity activity
     * @param reverse  逆向查询
     */
    public void notifyBackgroundRefresh(BaseActivity activity, boolean reverse) {
        // Needs a watched tab and an open hash key; an empty key sends the all-files request
        // (sub-command 14), any other key a single-list request (sub-command 13), and replies
        // return through cases 14 and 13.
        if (currentIndex < 0 || hashKey == null) {
            return;
        }
        if ("".equals(hashKey)) {
            notifyAllBackgroundRefresh(activity, reverse);
        } else {
            notifySingleBackgroundRefresh(activity, reverse);
        }
    }

    /**
     * 请求后台刷新所有的网络文件
     *
     * @param activity activity
     * @param reverse  逆向查询
     */
    private void notifyAllBackgroundRefresh(BaseActivity activity, boolean reverse) {
        // Without cached rows the request starts at elapsed seconds or 0, depending on
        // refreshFlag; with rows, the last row (reverse) or first row supplies the anchor, its
        // fileType sent as the time together with groupId, status and specialPath. Example:
        // refreshFlag false and no cache sends time 0, key ID 0, status 0 and a null hash key.
        int time = refreshFlag ? TimeUtil.getElapsedSeconds() : 0;
        int type = WebFileListView.tabTypes[currentIndex];
        HashList<Integer, FileItem> cache = subCaches.get(type);
        FileItem file, lastFile = null;
        int groupID = 0, status = 0;
        String specialPath = null;
        if (cache != null && (file = (reverse ? cache.getLastValue() : cache.getFirstValue())) != null) {
            lastFile = file;
            time = lastFile.fileType;
            groupID = lastFile.groupId;
            status = lastFile.getStatus();
            specialPath = lastFile.getSpecialPath();
        }
        AppLogger.logFatal("webFile~","WebFileListFG(notifyBGRefreshAllWebFileList) : : " + (currentIndex) + " , " + type + " , " + refreshFlag + " , " + (cache != null)
                + " , " + time + " , " + (TimeUtil.formatSeconds(time, "yyyy-MM-dd HH:mm")));
        FetchFileUrlRequest info = FetchFileUrlRequest.create(14);
        info.setListType(type);
        info.setRefreshFlag(refreshFlag);
        info.setTime(time);
        info.setKeyId(groupID);
        info.setStatusAt(0, status);
        info.setHashKey(specialPath);
        activity.addTask(info);
    }

    /**
     * 请求后台刷新当前 HashKey 的文件列表
     *
     * @param activity activity
     * @param reverse  逆向查询
     */
    private void notifySingleBackgroundRefresh(BaseActivity activity, boolean reverse) {
        // Same anchor rule as the all-files request, but only time and groupId come from the
        // anchor row, and the open hash key names the list.
        int time = refreshFlag ? TimeUtil.getElapsedSeconds() : 0;
        int type = WebFileListView.tabTypes[currentIndex];
        HashList<Integer, FileItem> cache = subCaches.get(type);
        FileItem file;
        int groupID = 0;
        if (cache != null && (file = (reverse ? cache.getLastValue() : cache.getFirstValue())) != null) {
            time = file.fileType;
            groupID = file.groupId;
        }
        AppLogger.logFatal("webFile~","WebFileListFG(notifyBGRefreshWebFileList) : : " + (currentIndex) + " , " + type + " , " + refreshFlag + " , " + (cache != null)
                + " , " + time + " , " + (TimeUtil.formatSeconds(time, "yyyy-MM-dd HH:mm")));
        FetchFileUrlRequest info = FetchFileUrlRequest.create(13);
        info.setHashKey(hashKey);
        info.setListType(type);
        info.setRefreshFlag(refreshFlag);
        info.setTime(time);
        info.setKeyId(groupID);
        activity.addTask(info);
    }

    /**
     * 选中的文件中是否有位于下载目录的文件
     *
     * @param app 主程序类
     * @return 是 or not
     */
    public boolean hasDownloadedFile(MainApp app) {
        // Selected nsIDs missing from the item table are skipped; one selected item under the
        // download directory is enough to return true.
        for (int nsId : selectedIds) {
            FileItem item = items.get(nsId);
            if (item != null && item.isInDownloadDir(app)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param activity activity
     * @param localDel 仅删除本地
     * @param newItem  指定删除的文件，为 null 时删除选中的文件
     */
    public void deleteFiles(BaseActivity activity, boolean localDel, @Nullable FileItem newItem) {
        // An item with lastSeq below 0 has never received a usable sequence, so the delete is
        // refused with a message instead of being sent.
        LinkedList<FileItem> delList = new LinkedList<>();

        if (newItem != null) {
            if (newItem.getLastSeq() < 0) {
                activity.showMessageRes(R.string.please_check_net_refresh_again);
                return;
            }
            delList.add(newItem);
            sendDeleteRequest(activity, localDel, delList);
            return;
        }

        // With nothing selected the user is told to pick files and nothing is sent.
        if (selectedIds.size() == 0) {
            activity.showMessageRes(R.string.please_select_file);
            return;
        }

        // One selected item that is unknown or lacks a sequence aborts the whole delete, so no
        // partial request is sent; the selection is cleared only when the reply reaches
        // onFilesDeleted.
        for (int nsId : selectedIds) {
            FileItem item = items.get(nsId);
            if (item == null || item.getLastSeq() < 0) {
                activity.showMessageRes(R.string.please_check_net_refresh_again);
                return;
            }
            delList.add(item);
        }

        sendDeleteRequest(activity, localDel, delList);
    }

    /**
     * 发送删除文件请求
     *
     * @param activity activity
     * @param localDel 仅删除本地
     * @param delList  需要删除的文件列表
     */
    private void sendDeleteRequest(BaseActivity activity, boolean localDel, LinkedList<FileItem> delList) {
        // Fills per-index slots of one request, with count serving both as slot index and final
        // item count; each slot's status field carries the item's sender ID.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(19);
        int count = 0; // 删除数目应该和遍历数目一致
        for (FileItem item : delList) {
            AppLogger.logFatal("webFile~","WebFileListFG(deleteWebFileList) : " + count + " , " + item.getGroupId() + " , " + item.getStatus()
                    + " , " + item.getSpecialPath() + " , " + item.getLastSeq() + " , " + item.getFileType() + " , " + item.getLocalPath());
            request.setGroupIdAt(count, item.getGroupId());
            request.setStatusAt(count, item.getSenderId());

            // The item's hash key is split by ChatTarget.parseHashKey, and its first two values
            // fill the two key-part slots.
            int[] values = ChatTarget.parseHashKey(item.getSpecialPath());

            request.setFirstKeyPartAt(count, values[0]);
            request.setSecondKeyPartAt(count, values[1]);
            request.setLastSeqAt(count, item.getLastSeq());
            request.setFileTypeAt(count, item.getFileType());
            request.setLocalPathAt(count, item.getLocalPath());
            count++;
        }
        request.setLocalOnly(localDel);
        request.setItemCount(count);
        activity.addTask(request);
    }

    /**
     * 第三方打开
     *
     * @param activity     activity
     * @param uriPathCode  文件 nsID
     */
    public void openWithThirdParty(BaseActivity activity, int uriPathCode) {
        // An unknown nsID creates an empty item whose local path is "", so the method returns
        // without a message.
        FileItem item = getOrCreateItem(uriPathCode);
        String filePath = item.getLocalPath();
        AppLogger.logDebug("webFile~","WebFileListFG, 请求用第三方打开, keyID=" + uriPathCode + ", filePath=" + filePath);
        if (filePath == null || filePath.equals("")) {
            return;
        }
        File file = new File(filePath);
        // A recorded path whose file is gone shows a missing-or-broken message instead of opening.
        if (!file.exists()) {
            activity.showMessage(activity.getStringRes(R.string.web_file_miss_or_broken));//文件已丢失或已损坏
            return;
        }
        FileUtils.openFile(activity, filePath);
    }

    /**
     * 打开文件文件夹
     * @param activity  activity
     * @param uriPathCode 文件 nsID
     */
    public void openFolder(BaseActivity activity, int uriPathCode){
        FileItem item = getOrCreateItem(uriPathCode);
        String filePath = item.getLocalPath();
        // TextUtils.isEmpty covers both null and "", so unknown items return silently.
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        File file=new File(filePath);
        if (!file.exists()){
            activity.showMessage(activity.getStringRes(R.string.web_file_folder_miss_or_broken));
            return;
        }
        // Opens the file selector with the file path and its folder path minus one trailing
        // separator.
        ActivitySwitcher.switchToFileSelect(activity, 1, 2, filePath,
                item.getTrimmedFolderPath(), filePath);
    }

    /**
     * 文件缓存项
     */
    public static class FileItem {
        private int id = -1; // File ID
        private int groupId = -1;
        private String name = null; // File name
        private String sourceName = null; // File source name
        private String folderPath = null; // File path
        private String sizeText = null; // File size text
        private long modifiedTime = 0;
        private long fileSize = 0;
        private int fileType = -1;
        private int folderFlag = 0;
        private int permission = 0;
        private int senderId = 0;
        private int status = -1;
        /**
         * Filled from the per-index size of the reply, separate from fileSize, which comes from
         * the reply's file size.
         */
        private int size = 0;
        /**
         * Returned by both getPercent and getProgress.
         */
        private int progress = 0;
        private String localPath = "";
        /**
         * Starts true so the first save request is accepted; requestSaveToWebDisk sets it false
         * after queuing a save.
         */
        private boolean allowed = true;
        private boolean offline = false;
        private String title = null; // Title shown for the file
        private boolean infoRequested = false;

        /**
         * Filled from the reply's hash key; sent as a paging anchor and split into key parts on
         * delete.
         */
        private String specialPath = null;
        private int downloadState = -1;
        /**
         * Filled from the reply's upload state by applyMessage.
         */
        private int expireTime = -1;
        private int errorCode = 0;
        /**
         * Read through isPreviewAllowed.
         */
        private boolean cached = true;
        private int lastSeq = -1; // 用于删除请求

        FileItem(int aID) {
            id = aID;
        }

        /**
         * Overwrites every reply-backed field, reading per-index values at index 0; id, title,
         * infoRequested and offline are untouched, lastSeq changes only for non-negative values,
         * and a null message is ignored.
         */
        public void applyMessage(FetchFileUrlRequest info) {
            if (info == null) {
                return;
            }
            setName(info.getNameAt(0));
            setModifiedTime(info.getModifiedTime());
            setSourceName(info.getSourceName());
            setFolderPath(info.getFolderPath());
            setSizeText(info.getSizeText());
            setGroupId(info.getGroupId());
            setFileSize(info.getFileSize());
            setFileType(info.getFileTypeAt(0));
            setFolderFlag(info.getFolderFlag());
            setPermission(info.getPermission());
            setSenderId(info.getAccessType());
            setStatus(info.getStatusAt(0));
            setLocalPath(info.getLocalPath());
            setProgress(info.getProgress());
            setSize(info.getSizeAt(0));
            setAllowed(info.isAllowed());
            setSpecialPath(info.getHashKey());

            setDownloadState(info.getDownloadState());
            setExpireTime(info.getUploadState());
            setErrorCode(info.getRetCode());
            setCached(info.isCached());
            setLastSeq(info.getLastSeqAt(0));
        }

        public int getId() {
            return id;
        }

        void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getGroupId() {
            return groupId;
        }

        void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isInfoRequested() {
            return infoRequested;
        }

        public void setInfoRequested(boolean requested) {
            infoRequested = requested;
        }

        public String getName() {
            return name;
        }

        void setSize(int aSize) {
            size = aSize;
        }

        public int getSize() {
            return size;
        }

        public int getPercent() {
            return progress;
        }

        void setLocalPath(String path) {
            localPath = path;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        boolean isAllowed() {
            return allowed;
        }

        public void setOffline(boolean value) {
            offline = value;
        }

        public boolean isOffline() {
            return offline;
        }

        void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public void setFolderPath(String folderPath) {
            this.folderPath = folderPath;
        }

        public String getFolderPath() {
            return this.folderPath;
        }

        public String getTrimmedFolderPath() {
            // A null folder path becomes "", and only one trailing slash or backslash is removed.
            // Example: "a/b/" gives "a/b", while "a//" gives "a/".
            String temp = folderPath != null ? folderPath : "";
            return temp.endsWith("/") || temp.endsWith("\\") ? temp.substring(0, temp.length() - 1) : temp;
        }

        void setSizeText(String sizeText) {
            this.sizeText = sizeText;
        }

        public String getSizeText() {
            return sizeText;
        }

        void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getFileType() {
            return fileType;
        }

        void setFolderFlag(int folderFlag) {
            this.folderFlag = folderFlag;
        }

        /**
         * Returns the value set through setFolderFlag.
         */
        public int getPreviewFlag() {
            return folderFlag;
        }

        void setPermission(int permission) {
            this.permission = permission;
        }

        public int getRights() {
            return permission;
        }

        void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        public int getSenderId() {
            return senderId;
        }

        void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        void setProgress(int aProgress) {
            progress = aProgress;
        }

        public int getProgress() {
            return progress;
        }

        void setSpecialPath(String specialPath) {
            this.specialPath = specialPath;
        }

        public String getSpecialPath() {
            return specialPath;
        }

        public boolean isLocalFileExists() {
            // An empty path counts as missing without touching the file system.
            return !TextUtils.isEmpty(localPath) && (new File(localPath)).exists();
        }

        void setDownloadState(int aSate) {
            downloadState = aSate;
        }

        public int getDownloadState() {
            return downloadState;
        }

        void setExpireTime(int days) {
            expireTime = days;
        }

        public int getExpireTime() {
            return expireTime;
        }

        void setErrorCode(int aCode) {
            errorCode = aCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        void setCached(boolean aBoolean) {
            cached = aBoolean;
        }

        public boolean isPreviewAllowed() {
            return cached;
        }


        int getLastSeq() {
            return lastSeq;
        }

        void setLastSeq(int aLastSeq) {
            // Negative values are ignored, so a sequence once received survives later replies.
            // Example: after setLastSeq(5), setLastSeq(-1) leaves 5; an item that never got a
            // non-negative value keeps -1 and cannot be deleted.
            if (aLastSeq < 0) {
                return;
            }
            lastSeq = aLastSeq;

        }

        public boolean isInDownloadDir(MainApp app) {
            // True only for a non-empty path that starts with the configured "U_DOWNLOAD"
            // directory path and whose file still exists.
            return !TextUtils.isEmpty(localPath) && localPath.startsWith(app.getPathConfig().getDirPath
                    ("U_DOWNLOAD")) && FileUtil.fileExists(localPath);
        }
    }
}
