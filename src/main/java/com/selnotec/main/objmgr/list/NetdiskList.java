/*
 * Holds what the file browser shows: the children of the current folder, or, at the top level,
 * search results, each resolved to a FileItem through the owning manager. Requests are queued as
 * MemberListPM tasks on the activity: subcommand 1 pages children, 0 fetches details and 23
 * searches. The manager feeds the replies back through onChildrenLoaded, onDetailsLoaded and
 * onSearchLoaded. isTopLevel decides which of the two lists getItemCount and getItem read, and the
 * adapter passed to setParent is notified after a reload. A set of selected keys and parent-change
 * listeners are kept alongside.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.netdisk.NetdiskSearchAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.FileItem;

/**
 *  分页加载的列表(目录、搜索)
 */
public class NetdiskList {

    /**
     * Callback for parent-change listeners held in watchers, called by setParent when the current
     * folder changes.
     */
    interface ChangeListener {
        /**
         * 文件列表的当前目录变了
         */
        void onParentChanged(String lastParent, String currentParent);
    }

    private NetdiskSearchAdapter adapter = null;
    private NetdiskFileListManager owner = null;

    // 已加载的列表(分页加载: 目录、搜索)
    private HashList<Integer, FileItem> itemsById = null;
    /**
     * Children of a non-top-level folder, read by getItem and getItemCount when isTopLevel() is
     * false; itemsById is read instead at the top level.
     */
    private UniqueList<FileItem> items = null;
    /**
     * "-1" is treated as the root by isTopLevel and requestChildren, and release resets to it.
     */
    private String currentParent = "-1";

    // 列表变化监听器
    private HashList<String, ChangeListener> watchers = null;
    // 选中列表
    private UniqueList<String> selection = null;
    // 搜索
    private String searchKey = null;

    public NetdiskList(NetdiskFileListManager owner) {
        this.owner = owner;
        itemsById = new HashList<>();
        items = new UniqueList<>();
        selection = new UniqueList<>();
        watchers = new HashList<>();
    }

    // 选中项
    public void addSelection(String mateId) { selection.add(mateId); }
    public void removeSelection(String mateId) { selection.remove(mateId); }
    public void clearSelection() { selection.clear(); }
    public UniqueList<String> getSelection() { return selection; }
    public boolean isSelected(String mateId) { return selection.contains(mateId); }

    // 设置浏览列表的起始目录
    public void setParent(String parentKey, NetdiskSearchAdapter adapter) {
        this.adapter = adapter;
        // The adapter is stored on every call, but the listeners are called only when the parent
        // key actually changes.
        if (!currentParent.equals(parentKey)) {
            currentParent = parentKey;
            for (int i = 0; i < watchers.size(); i++) {
                ChangeListener listener = watchers.getAt(i);
                listener.onParentChanged(parentKey, currentParent);
            }
        }
    }

    public String getParent() { return currentParent; }
    public String getSearchKey() { return searchKey; }

    // 复位
    public void clearAll() {
        itemsById.clear();
        items.clear();
        selection.clear();
    }

    // 搜索
    public void startSearch(BaseActivity activity, String parentKey
                , String key, boolean active) {
        searchKey = key;
        // Search request with subcommand 23; its reply is accepted only by onSearchLoaded, which
        // checks for the same subcommand.
        MemberListPM memberListPM = MemberListPM.create(23);
        memberListPM.setTitle(parentKey);
        memberListPM.setDisplayName(key);
        memberListPM.setEditable(active);
        activity.addTask(memberListPM);
        AppLogger.logInfo("netDiskInfo", "NetdiskSearchFileListFG_notifyBGSearchFileList, _parentKeyID=" + parentKey + ", searchKey=" + key);
    }

    // 请求列表项详情
    public void requestItems(BaseActivity activity, String[] keys, boolean banter) {
        // Detail request with subcommand 0 for the given keys; onDetailsLoaded handles the reply.
        MemberListPM memberListPM = MemberListPM.create(0);
        memberListPM.setItems(keys);
        memberListPM.setSuccess(banter);
        activity.addTask(memberListPM);
    }

    // 请求子结点
    public void requestChildren(BaseActivity activity, String keyParent, boolean firstTime) {
        MemberListPM memberListPM = MemberListPM.create(1);
        memberListPM.setTitle(keyParent);
        // 起始key
        if (firstTime) {
            memberListPM.setSortKey("-1");
        } else {
            FileItem parent = findItem(keyParent);
            if (parent.getChildCount() == 0) {
                memberListPM.setSortKey("-1");
            } else {
                memberListPM.setSortKey(parent.getChild(parent.getChildCount() - 1).getKey());
            }
        }
        // The flag is true only when the network monitor reports state 3.
        memberListPM.setSuccess(activity.getMainApp().getNetworkMonitor().getState() == 3);
        activity.addTask(memberListPM);
    }

    // 加载子结点完毕
    public void onChildrenLoaded(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        // Each children reply clears items first, so the list holds only the items of the latest
        // reply.
        if (memberListPM.getSubCMD() == 1) {
            items.clear();
            for (int i = 0; i < memberListPM.getCount(); i++) {
                FileItem child = owner.onMemberDelete(memberListPM.getItemAt(i));
                items.add(child);
            }
            // The adapter is read into a local once, so the null check and the call use the same
            // reference.
            NetdiskSearchAdapter localAdapter = adapter;
            if (localAdapter != null)
                localAdapter.notifyDataSetChanged();
        }
    }

    // 刷新
    public void refresh() {
        // At the top level the list is cleared and nothing more is done, not even an adapter
        // notification, since top-level rows come from itemsById.
        items.clear();
        if (isTopLevel())
            return;
        FileItem parent = owner.findNode(currentParent);
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                items.add(parent.getChild(i));
            }
        }
        NetdiskSearchAdapter localAdapter = adapter;
        if (localAdapter != null) {
            localAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是根结点?
     */

    private boolean isTopLevel() {
        // The top level is the root key "-1", a special code, or a key whose decoded flag is 1.
        return "-1".equals(currentParent)
            || TaskInfo.isSpecialCode(currentParent)
            || TaskInfo.decodeFlag(currentParent) == 1;
    }

    // 加载详情完毕
    public void onDetailsLoaded(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        if (memberListPM.getSubCMD() == 0) {
            for (int i = 0; i < memberListPM.getCount(); i++) {
                // Response entry i fills the item with the i-th key; keys that resolve to null are
                // skipped.
                FileItem item = findItem(memberListPM.getItemAt(i));
                if (item != null) {
                    item.fillFromResponse(i, memberListPM);
                }
            }
            NetdiskSearchAdapter localAdapter = adapter;
            if (localAdapter != null) {
                localAdapter.notifyDataSetChanged();
            }
        }
    }

    // 加载搜索完毕
    public void onSearchLoaded(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        if (memberListPM.getSubCMD() == 23) {
            NetdiskSearchAdapter localAdapter = adapter;
            if (localAdapter != null) {
                localAdapter.clearCache();
            }
            // Results are keyed by their position in the reply, 0 to count-1. The adapter's cache
            // is cleared, but no data-changed notification is sent here.
            itemsById.clear();
            for (int i = 0; i < memberListPM.getCount(); i++) {
                FileItem item = owner.onMemberDelete(memberListPM.getItemAt(i));
                itemsById.putLast(i, item);
            }
        }
    }

    // 当前列表项数
    public int getItemCount() {
        // At the top level the count is that of the search results.
        if (isTopLevel())
            return itemsById.size();
        return items.size();
    }

    // 移除 (移动、删除)
    public void removeItem(String fileKey) {
        // A null itemsById returns here, before items is searched.
        if (itemsById == null)
            return;
        // Only the first match is removed from each list; removing from itemsById does not
        // renumber the later keys, and getAt stays positional.
        for (int i = 0; i < itemsById.size(); i++) {
            FileItem item = itemsById.getAt(i);
            if (item.getKey().equals(fileKey)) {
                itemsById.removeAt(i);
                break;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.getKey().equals(fileKey)) {
                items.removeAt(i);
                break;
            }
        }
    }

    // 查找项
    public FileItem findItem(String mateId) {
        // Resolves a key to its FileItem through the owner's onMemberDelete, the same lookup the
        // load handlers use.
        return owner.onMemberDelete(mateId);
    }

    // 引用某项
    public FileItem getItem(int index) {
        if (isTopLevel())
            return itemsById.getAt(index);
        return items.get(index);
    }

    // 释放
    public void release() {
        // Resets to the root folder and drops the listeners and the adapter, leaving nothing to
        // notify until setParent is called again.
        itemsById.clear();
        items.clear();
        currentParent = "-1";
        watchers.clear();
        selection.clear();
        adapter = null;
    }
}
