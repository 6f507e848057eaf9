package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.viewData.TimeLabel;

import java.util.ArrayList;

/**
 * The recent chats list of the first tab, kept from the service's RecentPM messages (command 1):
 * sub 2 the whole list, 0 one chat added or moved up, 1 one chat removed, 7 whether more can be
 * loaded. Listeners under "notify_recently_list" hear of every change.
 */
public class RecentManager extends ListenerHolder {

    private static final String LIST_KEY = "notify_recently_list";

    private final MainApp app;
    private final ArrayList<TimeLabel> items = new ArrayList<>();
    private boolean loaded = false;
    private boolean loading = false;
    private boolean more = false;

    public RecentManager(MainApp app) {
        this.app = app;
    }

    /** Listens to the service's recent-chat messages through the given screen. */
    public void registerMessageHandlers(BaseActivity activity) {
        activity.registerHandler(1, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RecentPM pm = RecentPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 2:
                        synchronized (items) {
                            ArrayList<TimeLabel> kept = new ArrayList<>(items);
                            items.clear();
                            for (int i = 0; i < pm.getListSize(); i++) {
                                items.add(newItem(pm, i, kept, activity));
                            }
                        }
                        loaded = true;
                        loading = false;
                        notifyDataChanged(LIST_KEY, getCount() > 0);
                        break;
                    case 0:
                        synchronized (items) {
                            int old = indexOf(pm.getObjHashKey(0));
                            ArrayList<TimeLabel> kept = new ArrayList<>();
                            if (old >= 0) {
                                kept.add(items.remove(old));
                            }
                            TimeLabel item = newItem(pm, 0, kept, activity);
                            int at = 0;
                            while (!item.isPinned() && at < items.size() && items.get(at).isPinned()) {
                                at++;
                            }
                            items.add(at, item);
                        }
                        notifyDataChanged(LIST_KEY, true);
                        break;
                    case 1:
                        synchronized (items) {
                            int old = indexOf(pm.getObjHashKey(0));
                            if (old >= 0) {
                                items.remove(old);
                            }
                        }
                        notifyDataChanged(LIST_KEY, getCount() > 0);
                        break;
                    case 7:
                        more = pm.isNeedFGLoadMore();
                        loading = false;
                        break;
                    default:
                        break;
                }
            }
        });
        // An object the list's rows show (asked for by ViewDataMgr): its name, its newest message's text and time go to
        // their rows.
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage pm = ObjectInfoMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() != 3) {
                    return;
                }
                for (int i = 0; i < pm.getLevel(); i++) {
                    TimeLabel item = getItem(indexOf(pm.getText(i)));
                    if (item != null) {
                        item.setEntryName(pm.getTitle(i));
                        if (pm.getDescription(i) != null) {
                            item.setGroupName(pm.getDescription(i));
                        }
                        if (pm.getSize(i) > 0) {
                            item.updateTimeText(pm.getSize(i), activity);
                        }
                        item.getEntry().notifyListeners();
                    }
                }
            }
        });
    }

    /** The chat's entry, the one kept for it if any (its newest message's text, its draft), at the list's time. */
    private TimeLabel newItem(RecentPM pm, int index, ArrayList<TimeLabel> kept, BaseActivity activity) {
        String hashKey = pm.getObjHashKey(index);
        TimeLabel item = null;
        for (TimeLabel k : kept) {
            if (k.getEntryName().equals(hashKey)) {
                item = k;
            }
        }
        if (item == null) {
            item = new TimeLabel(hashKey, app.getViewDataMgr().getViewData(hashKey));
        }
        if (pm.getLastTime(index) > 0) {
            item.updateTimeText(pm.getLastTime(index), activity);
        }
        item.setPinned(pm.getToppingIndex(index) > 0);
        return item;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /** The item at the position, or null. */
    public TimeLabel getItem(int position) {
        synchronized (items) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }
    }

    public ArrayList<TimeLabel> getList() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    /** At most this many chats are pinned to the top of the list. */
    private static final int MAX_PINNED = 10;

    /** True while another chat may be pinned to the top. */
    public boolean canAddTopping() {
        synchronized (items) {
            int pinned = 0;
            for (TimeLabel item : items) {
                if (item.isPinned()) {
                    pinned++;
                }
            }
            return pinned < MAX_PINNED;
        }
    }

    /** Position of the chat with the hash key, or -1. */
    public int indexOf(String hashKey) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getEntryName().equals(hashKey)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Position of the first chat with unread messages, or -1. */
    public int nextUnreadPosition() {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getDayCategory() > 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** True when the service has more chats than it sent. */
    public boolean hasMore() {
        return more && !loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Marks every entry for a fresh look-up of its name and picture. */
    public void refresh() {
        synchronized (items) {
            for (TimeLabel item : items) {
                item.refreshEntry();
            }
        }
    }

    /** True when the chat's shown draft differs from draft. */
    public boolean needsUpdate(String hashKey, String draft) {
        TimeLabel item = getItem(indexOf(hashKey));
        return item == null || !item.getSummaryText().equals(draft == null ? "" : draft);
    }

    /**
     * Shows the chat's draft (empty: none) in the list, and its edit time while it is later than the newest
     * message's (the time label; the newest message's is the time text).
     */
    public void updateTag(String hashKey, String draft, int editTime, BaseActivity activity) {
        TimeLabel item = getItem(indexOf(hashKey));
        if (item != null) {
            item.setSummaryText(draft == null ? "" : draft);
            if (editTime > 0) {
                item.updateTimeLabel(editTime, activity.getResources());
            }
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        loaded = false;
        more = false;
    }
}
