/*
 * Queries names for ids over protocol 1844 and writes the answers into the object manager. Each
 * static entry point gets one shared handler instance, stores the ids, company id or at-view key
 * in its fields, then sends a sub-command. The reply handlers read whatever the most recent call
 * stored, since all of these fields live on that single instance. The reply's first byte chooses
 * what gets named: people, normal groups, company groups or enterprises.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.CompanyContactData;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupListData;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 查询用户昵称
 */
public class NickNameQuery extends RequestProtocol {
    /**
     * These are the ids written in the body of sub-commands 1, 2, 4 and 5, and each of the four
     * static entry points sets this field before sending.
     */
    private UniqueList<Integer> callback;
    /**
     * Read by the no-names branch of respondNickNames; only queryCompanyNames sets it.
     */
    private int groupId;
    /**
     * Chat-target hash key for the at view; it stays null until queryAtView runs.
     */
    private String atText = null;
    /**
     * Passed on to sendGroupMembers when the at view is refreshed.
     */
    private boolean highlight = true;

    public NickNameQuery(CoService service) {
        super(1844,service);
    }

    private static NickNameQuery getInstance() {
        return (NickNameQuery) CoService.getInstance().getProtocolHandler().getCCProtocol(1844);
    }

    /**
     * Sends the ids under command 1 with param 7. The at-view refresh that uses atText and
     * highlight runs only when the reply brings back no names.
     */
    public static void queryAtView(String hashKey, boolean s, UniqueList<Integer> callback) {
        NickNameQuery ph = getInstance();
        ph.callback = callback;
        ph.atText = hashKey;
        ph.highlight = s;
        ph.sendCommandWithParam(1, 7);
    }

    /**
     * sub selects the mode that respondNickNames uses to refresh this company's contacts when no
     * names come back.
     */
    public static void queryCompanyNames(UniqueList<Integer> callback, int groupId, int sub) {
        NickNameQuery ph = getInstance();
        ph.callback = callback;
        ph.groupId = groupId;
        AppLogger.logFatal("companyContact~", "NsQueryNickNamesByUids(sendNsQueryFriendNamesForCompanyContact) : " + callback.size() + " , " + sub + " , " + groupId);
        ph.sendCommandWithParam(1, sub);
    }

    /** One person's names in his companies (param 1); groupId stays as a company query left it. */
    public static void queryFriendNames(int uid) {
        NickNameQuery ph = getInstance();
        ph.callback = new UniqueList<>();
        ph.callback.add(uid);
        ph.sendCommandWithParam(1, 1);
    }

    /**
     * Sends command 5 with no param; a reply with flag 5 names the enterprises.
     */
    public static void queryEnterpriseName(UniqueList<Integer> callback) {
        NickNameQuery ph = getInstance();
        ph.callback = callback;
        AppLogger.logFatal("companyContact~", "NsQueryNickNamesByUids(sendNsQueryEnterpriseName) : " + callback.size());
        ph.sendCommand(5);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer wb) {
        switch (subCmd) {
            case 1:
            case 2:
            case 4:
            case 5: {
                int n = callback.size();
                wb.writeShort(n);
                for (int i = 0; i < n; i++) {
                    wb.writeInt(callback.get(i));
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer binaryData) {
        // The reply's first byte, not the sent sub-command, decides which objects get named. A
        // flag outside 1, 2, 4 and 5 causes nothing more to be read.
        byte flag = binaryData.readByte();
        AppLogger.logInfo("companyContact~", "NsQueryNickNamesByUids(onRespond) : " + subCmd + " , " + flag);
        ObjectManager objectManager = m_service.getObjectManager();
        switch (flag) {
            case 1:
                respondNickNames(subCmd, binaryData);
                break;
            case 2: {
                int n = binaryData.readShort();
                for (int i = 0; i < n; i++) {
                    int tid = binaryData.readInt();
                    String nick = binaryData.readUtf8String();
                    // A name for a group id that is not held locally is still read, so the buffer
                    // stays in step, and is then dropped.
                    if (objectManager.containsNorGroup(tid)) {
                        objectManager.getNorGroup(tid).setName(nick);
                    }
                }
                break;
            }
            case 4: {
                int n = binaryData.readShort();
                for (int i = 0; i < n; i++) {
                    int tid = binaryData.readInt();
                    String temp = binaryData.readUtf8String();
                    if (objectManager.containsCoGroup(tid)) {
                        objectManager.getCoGroup(tid).setName(temp);
                    }
                }
                break;
            }
            // Each enterprise's group message is renamed and sent on before the enterprise object
            // itself is renamed. The ids, in reply order, are then passed to replaceEnterprises.
            case 5: { //企业ID和企业名字
                List<Integer> list = new LinkedList<>();
                int n = binaryData.readShort();
                for (int i = 0; i < n; i++) {
                    int groupId = binaryData.readInt();
                    String temp = binaryData.readUtf8String();
                    GroupListData pm = objectManager.getGroupMsg(groupId);
                    pm.setName(temp);
                    m_service.sendPm(pm);
                    objectManager.getEnterprise(groupId).setName(temp);
                    list.add(groupId);
                }
                objectManager.replaceEnterprises(list);
                break;
            }
        }
        return true;
    }

    /**
     * Reads a short count of entries, each holding an id, nickname, signature and a one-byte count
     * of items (item id and value). When at least one entry arrives, the ids go to
     * replaceFriendList and the method returns. Only an empty reply reaches the refresh switch,
     * which is keyed by the sub given to this method.
     */
    private void respondNickNames(int sub, ReadBuffer binaryData) {

        ObjectManager objectManager = m_service.getObjectManager();
        List<Integer> list = new ArrayList<>();
        long start = System.currentTimeMillis();
        int n = binaryData.readShort();
        for (int i = 0; i < n; i++) {
            int dstId = binaryData.readInt();
            list.add(dstId);
            String nick = binaryData.readUtf8String();
            String sign = binaryData.readUtf8String();
            FriendEntry friend = objectManager.getAccount(dstId);
            friend.setName(nick);
            friend.setSignature(sign);
            // Unsigned item count, from 0 to 255.
            int t = binaryData.readByte() & 0xFF;
            for (int j = 0; j < t; j++) {
                int itemId = binaryData.readInt();
                String value = binaryData.readUtf8String();
                ItemData item = friend.getItem(itemId);
                // An item the friend lacks is created for this id pair; an existing item is
                // renamed in place, and either way it is added to the friend.
                if (item == null) {
                    item = new ItemData(dstId, itemId);
                }
                item.setName(value);
                friend.addItem(item);
            }
            // a person's query (param 1): he goes to the screens again, with his names in his companies
            if (sub == 1) {
                friend.buildAndSend(true, false);
            }
        }
        if (n > 0) {
            AppLogger.logVerbose("NsQueryNickNamesByUids,start replaceName,time:" + start);
            objectManager.replaceFriendList(list);
            long end = System.currentTimeMillis();
            AppLogger.logVerbose("NsQueryNickNamesByUids,end replaceName,time:" + end);
            AppLogger.logInfo("NsQueryNickNamesByUids,all time：" + (end - start) + "ms , " + n);
            return;
        }
        AppLogger.logInfo("debugTest", "NsQueryNickNamesByUids(respondQueryFriendName) : " + sub);
        switch (sub) {
            case 2:
            case 3:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11: {
                // This groupId is the one queryCompanyNames last stored, not a value from the
                // reply.
                CompanyContactData pg = objectManager.getPushBG().getObject(groupId);
                if (pg != null) {
                    // the names are in: the company's contacts go to the screen again in this mode
                    pg.refreshByMode(sub, true);
                } else {
                    AppLogger.logError("companyContact~", "NsQueryNickNamesByUids(onRespond) : " + groupId);
                }
                break;
            }
            case 5: {
                CompanyContactData pg = objectManager.getPushBG().getObject(groupId);
                if (pg != null) {
                    // mode 5 (the staff list): the departments' names, then the list as
                    // CompanyContactUidsProtocol sends it when no name is missing
                    pg.refreshByMode(5, true);
                    pg.refreshSelected();
                } else {
                    AppLogger.logError("companyContact~", "NsQueryNickNamesByUids(onRespond) : " + groupId);
                }
                break;
            }
            case 7: {
                AppLogger.logInfo("at~", "NsQueryNickNamesByUids(onRespond) : refresh at view: " + atText + " , " + highlight);
                // With no stored key there is nothing to parse, so the at view is left as it is.
                if (TextUtils.isEmpty(atText)) {
                    return;
                }
                // The type and id parsed from the stored hash key select the group whose members
                // (with their names now known) are sent for the at view.
                int[] ids = ChatTarget.parseHashKey(atText);
                objectManager.getFileBG().sendGroupMembers(ids[0], ids[1], highlight);
                break;
            }
            case 12: {
                // The permission list's names: the page got its members with message 35 already.
                AppLogger.logInfo("companyContact~", "NsQueryNickNamesByUids(onRespond) : permission names, none new");
                break;
            }
        }
    }
}
