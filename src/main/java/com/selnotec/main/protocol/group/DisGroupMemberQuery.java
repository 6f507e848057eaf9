/*
 * Requests a discussion group's member list and applies it. sendQueryFlagged packs its id argument
 * and a flag into one command parameter, and onRespond unpacks its parameter the same way. The
 * high bits choose between posting the member list and the sort path, and the low byte is the flag
 * passed on.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.RequestProtocol;

public class DisGroupMemberQuery extends RequestProtocol {
    private int queryType = 0;

    public DisGroupMemberQuery(CoService service) {
        super(1857, service);
    }

    /**
     * Same as sendQueryFlagged with mask true.
     */
    public static void sendQuery(CoService ws, int queryType, int disGroupId) {
        sendQueryFlagged(ws, queryType, disGroupId, true);
    }

    public static void sendQueryFlagged(CoService ws, int queryType, int disGroupId, boolean mask) {
        DisGroupMemberQuery ph = (DisGroupMemberQuery) ws.getProtocolHandler().getCCProtocol(1857);
        ph.queryType = queryType;
        // 高位为讨论组 id, 低 8 位为标志
        int param = (disGroupId << 8) | (mask ? 0x01 : 0x00);
        AppLogger.logFatal("at~", "NsDisGroupQuery(sendNsDisGroupQueryMembers) : " + disGroupId + " , " + mask + " , " + param);
        ph.sendCommandWithParam(1, param);
    }

    @Override
    public boolean writeCommandBody(int sub, WriteBuffer p) {
        // queryType is written for every sub-command.
        p.writeInt(queryType);
        return true;
    }

    @Override
    public boolean onRespond(int param, ReadBuffer n) {
        byte subCmd = n.readByte();
        AppLogger.logInfo("NsDisGroupQuery sub 0x= " + subCmd + " , " + param);
        if (subCmd == 0x01) {
            int groupCode = n.readInt();

            ObjectManager objMgr = m_service.getObjectManager();

            DiscussionGroup group = objMgr.getFriendSp(groupCode);
            // Members are cleared and rebuilt from the response. Ids other than the session's own
            // whose account name is empty are collected for a nickname query.
            group.clearMembers();

            int count = n.readShort();
            UniqueList<Integer> accountsToQuery = new UniqueList<Integer>();
            int lUin = m_service.getSessionState().msgKey;

            for (int i = 0; i < count; i++) {
                int userId = n.readInt();
                group.addMember(userId);
                if (lUin != userId) {
                    String name = objMgr.getAccount(userId).getName();
                    if (TextUtils.isEmpty(name)) {
                        accountsToQuery.add(userId);
                    }
                }
            }

            // The parameter splits back into its parts: 513 gives _type 2 and a nonzero low byte,
            // so bIgnoreGetServerLoginNick is true.
            int _type = (param >> 8);
            boolean bIgnoreGetServerLoginNick = (param & 0xff) != 0;
            // Any _type other than 2 posts the group and its member list, and the collected ids go
            // unused. With _type 2, missing names are queried first with the group's hash key;
            // when none are missing, getFileBG().sendGroupMembers is called directly.
            if (_type != 2) {
                m_service.sendPm(group);
                CreateGroupProcess.sendGroupMembers(m_service, group.getHashKey());
            } else {
                // 更新排序
                AppLogger.logInfo("at~", "NsDisGroupQuery(onRespond,QUERY_FOR_WHAT_SORT_MEMBER) : "+count+" , "+accountsToQuery.size());
                if (accountsToQuery.size() > 0) {
                    NickNameQuery.queryAtView(ChatTarget.makeHashKey(2, groupCode), bIgnoreGetServerLoginNick, accountsToQuery);
                }  else {
                    m_service.getObjectManager().getFileBG().sendGroupMembers(_type, groupCode, bIgnoreGetServerLoginNick);
                }
            }
        }
        return true;
    }
}
