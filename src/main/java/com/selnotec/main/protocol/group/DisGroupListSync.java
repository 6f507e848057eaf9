/*
 * Syncs the discussion group list with the server over several responses, each starting with a
 * sub-command byte. Case 0 clears nameCache and pendingIds, and case 1 adds the listed groups and
 * fills nameCache by hash key. Case 2 applies per-group hint flags. Case 15 ends the sync by
 * dropping every local group that nameCache does not hold. Both caches are instance fields, so
 * they persist across responses handled by the same instance until case 0 clears them.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupListSync extends BaseProtocol {
    /**
     * syncType is written as the whole request body; sendSync sets it to 0.
     */
    private int syncType = 0;
    /**
     * Maps a group hash key to its name and its id as text; for example, id 42 gives the value
     * {name, "42"}.
     */
    private HashList<String, String[]> nameCache = null;
    private UniqueList<String> pendingIds = null;

    public DisGroupListSync(CoService service) {
        super(1847, service);
    }

    public static void sendSync(CCProtocolHandler ph) {
        DisGroupListSync protocol = (DisGroupListSync) ph.getCCProtocol(1847);
        protocol.syncType = 0;
        protocol.send();
    }

    /**
     * Called before every response is handled, so the switch never sees null caches.
     */
    private void ensureCaches() {
        if (nameCache == null) {
            nameCache = new HashList<String, String[]>();
        }
        if (pendingIds == null) {
            pendingIds = new UniqueList<String>();
        }
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeInt(syncType);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte subCmd = rb.readByte();
        ensureCaches();
        AppLogger.logDebug("0x737 0x" + subCmd);
        switch (subCmd) {
            case 0: {
                nameCache.clear();
                pendingIds.clear();
                break;
            }
            case 15: {
                // If the open chat is a discussion group missing from the server list, a
                // LoginRequest with sub-command 9 is posted for its key.
                String disgkey = m_service.getChatMsgManager().getCurrentKey();
                if (!TextUtils.isEmpty(disgkey) && ChatTarget.parseType(disgkey) == 2 && !nameCache.containsKey(disgkey)) {
                    LoginRequest request = LoginRequest.create(9);
                    request.setHashKey(disgkey);
                    m_service.sendPm(request);
                }
                if (pendingIds != null) {
                    pendingIds.clear();
                }
                // 记录同步完成时间
                m_service.getCurrentUser().setLastTime(TimeUtil.getElapsedSeconds());
                m_service.getObjectManager().replaceUserAndLoginData();
                // Every stored discussion group row is deleted before the local list is pruned.
                m_service.getDataManager().getDisGroupDb().deleteAll();
                // 移除服务器列表中已不存在的讨论组
                for (int i = m_service.getObjectManager().getFriendSpCache().size() - 1; i >= 0; i--) {
                    DiscussionGroup group = m_service.getObjectManager().getFriendSpCache().getAt(i);
                    if (!nameCache.containsKey(group.getHashKey())) {
                        m_service.getObjectManager().removeFriendSp(group.getId());
                        pendingIds.add(group.getHashKey());
                    }
                }

                m_service.getObjectManager().replaceDisGroups();

                m_service.getObjectManager().initFriendSpGroups();
                // Removed groups are handled only after replaceDisGroups and initFriendSpGroups:
                // each one's unsent messages are dropped and it leaves recent.
                for (int i = 0; i < pendingIds.size(); i++) {
                    m_service.getSendingMsgManager().removeSendMsgsByKey(pendingIds.get(i));
                    m_service.getObjectManager().getRecentlyBG().removeRecent(pendingIds.get(i), true);
                }
                break;
            }
            case 1: {
                // Each entry is an int id and a name. The group also gets a pending-join entry,
                // and its key is recorded so case 15 keeps it.
                int listLen = rb.readShort();
                AppLogger.logInfo("0x737 len=" + listLen);
                for (int i = 0; i < listLen; ++i) {
                    int groupUin = rb.readInt();
                    String groupName = rb.readUtf8String();
                    DiscussionGroup dgroup = m_service.getObjectManager().getFriendSp(groupUin);
                    dgroup.setName(groupName);
                    m_service.getObjectManager().getGroupBG().addPendingJoin(dgroup);
                    String key = ChatTarget.makeHashKey(2, groupUin);
                    nameCache.putLast(key, new String[]{groupName, "" + groupUin});
                }
                break;
            }
            case 2: {
                ObjectManager objectManager = m_service.getObjectManager();
                // Groups listed in this response take the server's hint byte as their rank and are
                // removed from discussionMap; any group still left afterwards is reset to rank 0.
                // For example, with active groups 5, 7 and 9 and a list of 5 and 7, group 9 ends
                // with rank 0.
                HashList<Integer, DiscussionGroup> discussionMap = objectManager.getActiveFriendSps();
                int listLen = rb.readShort();
                AppLogger.logInfo("0x737 len="+listLen);
                for (int i = 0; i < listLen; ++i) {
                    int groupUin = rb.readInt();
                    byte messageHint = rb.readByte();
                    AppLogger.logInfo("讨论组测试, 0x737, msgHint, gid=" + groupUin + ", flag=" + messageHint);
                    // 找到该讨论组,更新
                    DiscussionGroup group = objectManager.getFriendSp(groupUin);
                    group.setRank(messageHint);

                    // 从discussionMap中移除,剩余的讨论组提示重置为0
                    if (discussionMap.containsKey(groupUin)) {
                        discussionMap.remove(groupUin);
                    }

                    m_service.sendPm(group);
                }
                int leftSize = discussionMap.size();
                for (int i = 0; i < leftSize; i++) {
                    DiscussionGroup group = discussionMap.getAt(i);
                    group.setRank(0);
                    m_service.sendPm(group);
                }
                break;
            }
            default:
                break;
        }
    }
}
