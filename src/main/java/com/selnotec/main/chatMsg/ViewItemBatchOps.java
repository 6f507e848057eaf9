/*
 * Runs batch actions over selected chat-message view items, which a subclass supplies through
 * getItems and getSessionKey. processAny and the two send methods check the items' local files.
 * The send methods also split the items by sending state and queue ChatRequest tasks on the
 * activity. Items in state -1 or 2 go into one request with their ids and sequence numbers, and
 * all other ids go into a separate request. allMatch decides whether a menu action applies to
 * every selected item.
 */
package com.selnotec.main.chatMsg;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class ViewItemBatchOps {
    /**
     * Stops at the first item whose checkLocalFile(act, false) returns true; a null item list
     * gives false.
     */
    public boolean processAny(BaseActivity act) {
        HashList<String, ChatMsgViewData> lst = getItems();
        if (lst == null) {
            return false;
        }
        for (ChatMsgViewData x : lst.values()) {
            if (x.checkLocalFile(act, false)) {
                return true;
            }
        }
        return false;
    }

    public void processAllAndSend(BaseActivity act) {
        ArrayList<Integer> seqList;
        ArrayList<String> fpList;
        HashList<String, ChatMsgViewData> lst = getItems();
        if (lst == null) {
            return;
        }
        ArrayList<String> fpList2 = new ArrayList<>();
        ArrayList<Integer> seqList2 = new ArrayList<>();
        ArrayList<String> list2 = null;
        Iterator<ChatMsgViewData> it = lst.values().iterator();
        // seqList, seqList2, fpList and fpList2 always point at the same two lists; the
        // reassignments only copy references.
        while (true) {
            seqList = seqList2;
            fpList = fpList2;
            if (!it.hasNext()) {
                break;
            }
            ChatMsgViewData x = it.next();
            x.checkLocalFile(act, true);
            // State -1 or 2 adds the item's id and sequence number to the subcommand-87 lists. Any
            // other state adds only its id to the subcommand-75 list, which is created on first
            // use.
            if (CommonUtils.containsValue(x.getSendingState(), new int[]{-1, 2})) {
                fpList2 = fpList;
                fpList.add(x.getMsgId());
                seqList2 = seqList;
                seqList.add(Integer.valueOf(x.getMsgSeq()));
            } else {
                if (list2 == null) {
                    list2 = new ArrayList<>();
                }
                list2.add(x.getMsgId());
                seqList2 = seqList;
                fpList2 = fpList;
            }
        }
        String sessionKey = getSessionKey();
        // The subcommand-75 task is queued first, and only when some item was in another state;
        // the main task is always queued, even with empty lists.
        if (list2 != null) {
            ChatRequest req = ChatRequest.newBySubCmd(75);
            req.setPlainText(sessionKey);
            req.setFps(list2);
            act.addTask(req);
        }
        ChatRequest req2 = ChatRequest.newBySubCmd(87);
        req2.setMsgServiceIds(seqList);
        req2.setFps(fpList);
        req2.setPlainText(sessionKey);
        act.addTask(req2);
    }

    public void sendAll(BaseActivity act, boolean checkFile) {
        ArrayList<Integer> seqList;
        HashList<String, ChatMsgViewData> lst = getItems();
        if (lst == null) {
            return;
        }
        ArrayList<Integer> seqList2 = new ArrayList<>();
        ArrayList<String> fpList = new ArrayList<>();
        ArrayList<String> list = null;
        Iterator<ChatMsgViewData> it = lst.values().iterator();
        while (true) {
            seqList = seqList2;
            if (!it.hasNext()) {
                break;
            }
            ChatMsgViewData x = it.next();
            if (checkFile) {
                x.checkLocalFile(act, true);
            }
            // Same split as processAllAndSend, except the file check runs only when checkFile is
            // true and the main request uses subcommand 46.
            if (CommonUtils.containsValue(x.getSendingState(), new int[]{-1, 2})) {
                fpList.add(x.getMsgId());
                seqList2 = seqList;
                seqList.add(Integer.valueOf(x.getMsgSeq()));
            } else {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(x.getMsgId());
                seqList2 = seqList;
            }
        }
        String sessionKey = getSessionKey();
        if (list != null) {
            ChatRequest req = ChatRequest.newBySubCmd(75);
            req.setPlainText(sessionKey);
            req.setFps(list);
            act.addTask(req);
        }
        ChatRequest req2 = ChatRequest.newBySubCmd(46);
        req2.setMsgServiceIds(seqList);
        req2.setFps(fpList);
        req2.setPlainText(sessionKey);
        act.addTask(req2);
    }

    public boolean allMatch(int menuId) {
        HashList<String, ChatMsgViewData> lst = getItems();
        if (lst == null) {
            return false;
        }
        LinkedList<ChatMsgViewData> secFlags = lst.values();
        // A null or empty selection never matches any menu id.
        if (secFlags.size() < 1) {
            return false;
        }
        boolean z = true;
        switch (menuId) {
            case 0:
                Iterator<ChatMsgViewData> it = secFlags.iterator();
                while (it.hasNext()) {
                    if (!it.next().canCopy()) {
                        return false;
                    }
                }
                return true;
            case 1:
                Iterator<ChatMsgViewData> it2 = secFlags.iterator();
                while (it2.hasNext()) {
                    if (!it2.next().canCollect()) {
                        return false;
                    }
                }
                return true;
            case 3:
                // A single item matches unless its menu type is 0; two or more items must all have
                // menu type 2.
                if (secFlags.size() < 2) {
                    if (secFlags.getFirst().getMenuType() == 0) {
                        z = false;
                    }
                    return z;
                }
                Iterator<ChatMsgViewData> it3 = secFlags.iterator();
                while (it3.hasNext()) {
                    if (it3.next().getMenuType() != 2) {
                        return false;
                    }
                }
                return true;
            case 6:
                // All items share one flags array, so each updateActionFlags call starts from
                // whatever the previous item left. Every item must end with flags[0] or flags[1]
                // set.
                boolean[] flags = new boolean[3];
                Iterator<ChatMsgViewData> it4 = secFlags.iterator();
                while (it4.hasNext()) {
                    it4.next().updateActionFlags(flags);
                    if (!flags[0] && !flags[1]) {
                        return false;
                    }
                }
                return true;
            case 7:
                Iterator<ChatMsgViewData> it5 = secFlags.iterator();
                while (it5.hasNext()) {
                    if (!it5.next().canShare()) {
                        return false;
                    }
                }
                return true;
            case 14:
                // Uses the same shared-array handling, but each item must leave flags[2] set.
                boolean[] secFlags3 = new boolean[3];
                Iterator<ChatMsgViewData> it6 = secFlags.iterator();
                while (it6.hasNext()) {
                    it6.next().updateActionFlags(secFlags3);
                    if (!secFlags3[2]) {
                        return false;
                    }
                }
                return true;
            default:
                // Any menu id not listed here matches a non-empty selection.
                return true;
        }
    }

    protected abstract HashList<String, ChatMsgViewData> getItems();

    protected abstract String getSessionKey();
}
