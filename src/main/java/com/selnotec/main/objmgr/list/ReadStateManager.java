package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.viewData.SettingItem;

import java.util.ArrayList;

/**
 * Who of a group has read (confirmed) one message, and who not: the member lists "read" and
 * "unread" of the message last asked for, filled from the service's answer (message 57, sub 1).
 * The listeners are told under the list's key and under "all".
 */
public class ReadStateManager extends ListenerHolder {

    private final HashList<String, HashList<Integer, SettingItem>> lists = new HashList<>();
    private final HashList<String, Boolean> loaded = new HashList<>();
    private String fingerprint = null;
    private String hashKey = null;

    public ReadStateManager() {
        lists.putLast("read", new HashList<Integer, SettingItem>());
        lists.putLast("unread", new HashList<Integer, SettingItem>());
    }

    /** Asks the service who has read the message fp of the chat hashKey. */
    public void requestReadState(BaseActivity activity, String fp, String hashKey) {
        this.fingerprint = fp;
        this.hashKey = hashKey;
        clearLists();
        refreshReadState(activity);
    }

    /** Asks again for the message last asked for. */
    public void refreshReadState(BaseActivity activity) {
        if (fingerprint == null) {
            return;
        }
        MessageAckPacket pm = MessageAckPacket.create(1);
        pm.setHashKeyAt(0, hashKey);
        pm.setFingerPrint(fingerprint);
        activity.addTask(pm);
    }

    /** The member list of a key ("read", "unread"): members by uid. */
    public HashList<Integer, SettingItem> getReadList(String key) {
        HashList<Integer, SettingItem> list = lists.get(key);
        return list == null ? new HashList<Integer, SettingItem>() : list;
    }

    /** Whether the list has come (any: or either list). */
    public boolean isLoaded(String key, boolean any) {
        if (any) {
            return loaded.size() > 0;
        }
        Boolean done = loaded.get(key);
        return done != null && done;
    }

    /** The member's item: the friend list's (named) where it is a friend. */
    private static SettingItem member(BaseActivity activity, int uid) {
        SettingItem friend = activity.getMainApp().getFriendListManager().getFriend(uid);
        return friend != null ? friend : new SettingItem(uid);
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.registerHandler(57, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                MessageAckPacket packet = MessageAckPacket.fromBundle(msg.getData());
                if (packet.getSubCMD() != 1 || fingerprint == null
                        || !fingerprint.equals(packet.getFingerPrint())) {
                    return;
                }
                HashList<Integer, SettingItem> read = getReadList("read");
                read.clear();
                for (int i = 0; i < packet.getConfirmedNum(); i++) {
                    int uid = packet.getConfirmedUid(i);
                    read.putLast(uid, member(activity, uid));
                }
                HashList<Integer, SettingItem> unread = getReadList("unread");
                unread.clear();
                ArrayList<Integer> ids = packet.getUnconfirmedIds(0);
                if (ids != null) {
                    for (Integer uid : ids) {
                        unread.putLast(uid, member(activity, uid));
                    }
                }
                loaded.putLast("read", true);
                loaded.putLast("unread", true);
                notifyDataChanged("read", true);
                notifyDataChanged("unread", true);
                notifyDataChanged("all", true);
            }
        });
    }

    private void clearLists() {
        getReadList("read").clear();
        getReadList("unread").clear();
        loaded.clear();
    }

    public void clear() {
        clearLists();
        fingerprint = null;
        hashKey = null;
    }
}
