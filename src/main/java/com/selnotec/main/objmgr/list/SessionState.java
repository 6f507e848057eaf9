/*
 * Holds list-screen session state: sync and pending flags, a search query and scroll position, a
 * badge counter, the current item and its lists, and a cache of string lists filled from server
 * messages. checkUnread and saveUnread together decide the unread flag by comparing a value from
 * the log files with the one saved in preferences. registerHandlers must be called on an activity
 * before the URL cache or the loaded flag is updated by incoming commands.
 */
package com.selnotec.main.objmgr.list;

import android.os.Bundle;
import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.LogManager;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.polling.PollingUrlPool;
import com.selnotec.main.objmgr.BadgeCounter;
import com.selnotec.main.processPM.EnterpriseInvitePacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.HeadViewData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class SessionState {
    private BadgeCounter dataHelper;

    private boolean syncing = false;
    private int unreadCount = 0;
    private boolean hasUnread = false;

    private int position = 0;
    private String query = "";
    private boolean pending = false;
    private String tag = null;
    public boolean dirty = false;
    private boolean loaded = false;

    private int total = 0;
    private MainApp app;

    private HeadViewData currentItem = null;

    private LinkedList<GroupNode> items = null;
    private UniqueList<HeadViewData> holder = null;
    private Hashtable<String, ArrayList<String>> cache;

    public SessionState(MainApp app) {
        this.app = app;
        dataHelper = new BadgeCounter(this.app.getApplicationContext());
        this.cache = new Hashtable<>();
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean getSyncing() {
        return syncing;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean getPending() {
        return pending;
    }

    /**
     * Both values are reset first, so without a FileManager the result is zero and no unread flag.
     */
    public void checkUnread() {
        hasUnread = false;
        unreadCount = 0;

        FileManager fm = app.getPathConfig();
        if(null == fm)
            return;
        unreadCount = LogManager.getLastModifiedSeconds(fm);
        int lastUnreadCount = AppInfoPrefs.getInstance(app).getLastCrashTime();
        // Example: stored 100 and current 150 give true; after saveUnread stores 150, the next
        // check is false until the value grows again.
        hasUnread = unreadCount > lastUnreadCount;
    }

    public void saveUnread() {
        hasUnread = false;
        // Saving the current value marks it as seen for later checkUnread calls.
        AppInfoPrefs.getInstance(app).setLastCrashTime(unreadCount);
    }

    public boolean getHasUnread() {
        return hasUnread;
    }

    /**
     * Runs checkUnread again, so the unread flag is recomputed on every reset.
     */
    public void reset() {
        this.syncing = false;
        dirty = false;
        checkUnread();
        dataHelper.reset();
    }

    public void clearQuery() {
        // The scroll position is reset along with the query.
        this.query = "";
        this.position = 0;
    }

    public void setPosition(int p) {
        this.position = p;
    }

    public int getPosition() {
        return position;
    }

    public void setQuery(String q) {
        this.query = q;
    }

    public String getQuery() {
        return query;
    }

    public void setTag(String t) {
        this.tag = t;
    }

    public String getTag() {
        return tag;
    }

    public void setDirty(boolean d) {
        this.dirty = d;
    }

    public BadgeCounter getDataHelper() {
        return dataHelper;
    }

    public void setTotal(int t) {
        this.total = t;
    }

    public int getTotal() {
        return total;
    }

    public HeadViewData getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(HeadViewData i) {
        this.currentItem = i;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void registerHandlers(BaseActivity activity) {
        // Command 30, sub-command 2, replaces the whole cache: for key counts 2 with sizes 3 and
        // 1, it ends with two keys holding 3 and 1 strings.
        activity.registerHandler(30 , new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                EnterpriseInvitePacket resp = EnterpriseInvitePacket.fromBundle(bundle);
                if (resp.getSubCMD() == 2) {
                    cache.clear();
                    int count = resp.getUrlKeySize();
                    for(int i = 0; i < count; i++) {
                        int size = resp.getUrlKeySizePerKey(i);
                        ArrayList<String> list = new ArrayList<>(size);
                        for(int j = 0; j < size; j++)
                            list.add(resp.getUrlPerKey(i,j));
                        cache.put(resp.getUrlKey(i), list);
                    }
                }
            }
        });
        // Command 6, sub-command 34, sets loaded from the online flag in the reply; other
        // sub-commands leave it unchanged.
        activity.registerHandler(6 , new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoginRequest resp = LoginRequest.fromBundle(bundle);
                if (resp.getSubCMD() == 34) {
                    loaded = resp.isPcOnline();
                }
            }
        });
    }

    /**
     * Null until setItems is called; the same holds for getHolder and setHolder.
     */
    public LinkedList<GroupNode> getItems() {
        return items;
    }

    public void setItems(LinkedList<GroupNode> i) {
        this.items = i;
    }

    public UniqueList<HeadViewData> getHolder() {
        return holder;
    }

    public void setHolder(UniqueList<HeadViewData> h) {
        this.holder = h;
    }

    /**
     * Looks up the cache filled by the command-30 handler, so it has nothing to search until such
     * a message arrives.
     */
    public ArrayList<String> getListByKey(String keyPrefix) {
        return PollingUrlPool.findByPrefix(cache, keyPrefix);
    }
}
