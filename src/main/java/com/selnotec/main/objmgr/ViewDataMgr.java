/*
 * Caches view data for chat targets in five tables, one per target kind, and tracks which activity
 * listens to which item. getViewData parses a hash key into a kind and an id and returns the
 * cached item. On a miss it creates the item and asks for its details by adding an info request to
 * the top activity. Listeners are recorded per activity and detached from their view data when
 * that activity is destroyed. clearAll empties the caches and the watcher records.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.Callback;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.HeaderNode;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.SettingItem;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 联系人相关对象视图数据管理类
 */
public class ViewDataMgr {
    private MainApp app = null;

    /**
     * The five tables are keyed by the id from the hash key; the kind decides which table is used,
     * as in getViewData.
     */
    private Hashtable<Integer, SettingItem> friends = null;
    private Hashtable<Integer, GroupNode> coGroups = null;
    private Hashtable<Integer, ItemRow> viewGroups = null;
    private Hashtable<Integer, HeaderNode> disGroups = null;
    private Hashtable<Integer, MediaViewData> others = null;
    private ActivityWatcherRegistry watchers = null;

    public ViewDataMgr(MainApp app) {
        this.app = app;
        this.friends = new Hashtable<>();
        this.coGroups = new Hashtable<>();
        this.viewGroups = new Hashtable<>();
        this.disGroups = new Hashtable<>();
        this.others = new Hashtable<>();
        this.watchers = new ActivityWatcherRegistry();
    }

    /**
     * 请求获取视图数据
     * @param key           发送数据
     */
    private void sendRequest(String key) {
        ObjectInfoMessage info = ObjectInfoMessage.createWithText(0, key);
        //PM
        BaseActivity screen = app.getActivityStackManager().getTopActivity();
        // With no activity on top the request is dropped, but the new item stays cached, so later
        // lookups return it without asking again.
        if (screen != null) screen.addTask(info);
    }

    /**
     * 获取或创建好友
     * @param id    好友ID
     */
    private SettingItem getOrCreateFriend(int id) {
        // Every kind follows this pattern: a miss creates the item, stores it and sends one
        // request with its key, while a hit sends nothing.
        SettingItem item = friends.get(id);
        if (item == null) {
            item = new SettingItem(id);
            friends.put(id, item);
            sendRequest(item.getKey());
        }
        return item;
    }

    private GroupNode getOrCreateCoGroup(int id) {
        GroupNode node = coGroups.get(id);
        if (node == null) {
            node = new GroupNode(id);
            coGroups.put(id, node);
            sendRequest(node.getKey());
        }
        return node;
    }

    private ItemRow getOrCreateViewGroup(int id) {
        ItemRow row = viewGroups.get(id);
        if (row == null) {
            row = new ItemRow(id);
            viewGroups.put(id, row);
            sendRequest(row.getKey());
        }
        return row;
    }

    private HeaderNode getOrCreateDisGroup(int id) {
        HeaderNode node = disGroups.get(id);
        if (node == null) {
            node = new HeaderNode(id);
            disGroups.put(id, node);
            sendRequest(node.getKey());
        }
        return node;
    }

    private MediaViewData getOrCreateOther(int id) {
        MediaViewData data = others.get(id);
        if (data == null) {
            data = new MediaViewData(id);
            others.put(id, data);
            sendRequest(data.getKey());
        }
        return data;
    }

    /**
     * 获取viewData，不存在时创建
     * @param hashKey           key
     */
    public BaseViewData getViewData(String hashKey) {
        // parseHashKey yields the kind at index 0 and the id at index 1. Kind 0 maps to friends, 1
        // to viewGroups, 2 to disGroups, 3 to coGroups and 4 to others; any other kind is logged
        // and yields null.
        int[] a = ChatTarget.parseHashKey(hashKey);
        if (a == null) return null;
        switch (a[0]) {
            case 0:
                return getOrCreateFriend(a[1]);
            case 1:
                return getOrCreateViewGroup(a[1]);
            case 2:
                return getOrCreateDisGroup(a[1]);
            case 3:
                return getOrCreateCoGroup(a[1]);
            case 4:
                return getOrCreateOther(a[1]);
            default:
                AppLogger.logError("errorPoint", "ViewDataMgr, getObject, invalid HK = " + hashKey);
                return null;
        }
    }

    /**
     * 获取viewData，不主动创建
     */
    private BaseViewData findViewData(String hashKey) {
        // Uses the same mapping as getViewData but never creates or requests, so watcher cleanup
        // does not bring cleared items back.
        int[] a = ChatTarget.parseHashKey(hashKey);
        if (a == null) return null;
        switch (a[0]) {
            case 0:
                return friends.get(a[1]);
            case 1:
                return viewGroups.get(a[1]);
            case 2:
                return disGroups.get(a[1]);
            case 3:
                return coGroups.get(a[1]);
            case 4:
                return others.get(a[1]);
            default:
                return null;
        }
    }

    /**
     * 注册监听
     * @param acm           activity
     * @param vd            viewdata
     * @param listener      监听回调
     */
    public void addWatcher(BaseActivity acm, BaseViewData vd, BaseViewData.ChangeListener listener) {
        // Only records the listener against the activity and the data's key; the record is used to
        // detach it when the activity is destroyed.
        watchers.addWatcher(acm, vd, listener);
    }

    /**
     * 清空缓存数据
     */
    public void clearAll() {
        AppLogger.logInfo("appInfo", "ViewDataMgr, clear all viewData, Friends="
                + friends.size() + ", CoGroups=" + coGroups.size() + ", DisGroup=" + disGroups.size()
                + ", listeners=" + watchers.count());
        // Watcher records are dropped here without calling removeListener on the view data.
        friends.clear();
        coGroups.clear();
        disGroups.clear();
        viewGroups.clear();
        others.clear();
        watchers.clear();
    }

    private class ActivityWatcherRegistry {
        /**
         * Keyed by each activity's hashCode, with one record per registered activity.
         */
        private ConcurrentHashMap<Integer, ActivityWatchers> activityWatchers = null;
        /**
         * Makes sure the onDestroy callback is registered with the lifecycle tracker only once per
         * registry, on the first addWatcher. clear does not reset it, so the callback stays
         * registered after clearAll.
         */
        private boolean destroyListenerRegistered = false;

        ActivityWatcherRegistry() {
            this.activityWatchers = new ConcurrentHashMap<>();
        }

        /**
         * 添加监听
         * @param acm           Activity
         * @param vd            ViewData
         * @param listener      Listener
         */
        void addWatcher(BaseActivity acm, BaseViewData vd, BaseViewData.ChangeListener listener) {
            int code = acm.hashCode();
            ActivityWatchers list = activityWatchers.get(code);
            if (list == null) {
                list = new ActivityWatchers(acm);
                activityWatchers.put(code, list);
            }
            //activity销毁时移除监听
            if (!destroyListenerRegistered) {
                destroyListenerRegistered = true;
                acm.getMainApp().getLifecycleTracker().registerListener("onDestroy", new Callback() {

                    @Override
                    public void invoke(Object... args) {
                        // args[0] is cast to the destroyed activity; an activity with no record
                        // leaves nothing to remove.
                        removeWatchers((BaseActivity) args[0]);
                    }
                });
            }
            list.addWatcher(vd.getKey(), listener);
        }

        /**
         * 移除监听
         * @param acm           Activity
         */
        void removeWatchers(BaseActivity acm) {
            int code = acm.hashCode();
            // remove takes the record out before cleanup, so a second destroy event for the same
            // activity finds nothing.
            ActivityWatchers list = activityWatchers.remove(code);
            if (list != null) {
                list.removeAll();
            }
        }

        void clear() {
            activityWatchers.clear();
        }

        int count() {
            return activityWatchers.size();
        }

        /**
         * 数据监听内部类
         */
        class ActivityWatchers {
            private int activityId = 0;
            private String activityName = null;
            //data's key - listener
            private ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseViewData.ChangeListener>> watchersByKey = null;

            ActivityWatchers(BaseActivity acm) {
                this.activityId = acm.hashCode();
                this.activityName = acm.getActivityName();
            }

            void addWatcher(String key, BaseViewData.ChangeListener listener) {
                if (watchersByKey == null) {
                    watchersByKey = new ConcurrentHashMap<>();
                }
                ConcurrentLinkedQueue<BaseViewData.ChangeListener> set = watchersByKey.get(key);
                if (set == null) {
                    set = new ConcurrentLinkedQueue<>();
                    watchersByKey.put(key, set);
                }
                // The contains check keeps a listener from being stored twice under one key, so it
                // is detached exactly once.
                if (set.contains(listener) == false) {
                    set.add(listener);
                }
            }

            void removeAll() {
                if (watchersByKey == null) return;
                BaseViewData vd;
                for (Map.Entry<String, ConcurrentLinkedQueue<BaseViewData.ChangeListener>> entry : watchersByKey.entrySet()) {
                    // Looks up without creating; keys whose data was already cleared are skipped
                    // because there is nothing to detach from.
                    vd = findViewData(entry.getKey());
                    if (vd == null) continue;
                    if (entry.getValue() == null) continue;
                    for (BaseViewData.ChangeListener l : entry.getValue()) {
                        vd.removeListener(l);
                    }
                }
                // Emptied after detaching, so the record holds no listeners once it has been
                // removed.
                watchersByKey.clear();
                AppLogger.logInfo("appInfo", "ViewDataMgr, clean act watcher, " + activityName + "[" + activityId + "]");
            }
        }
    }
}
