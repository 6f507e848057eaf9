/*
 * Handles an incoming add-member failure for a discussion group. It reads the group id and a
 * reason text, then posts a CreateGroupProcess with sub-command 11 that carries the group's hash
 * key and that reason. Nothing is sent: onSend writes no body.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupAddMemberFail extends BaseProtocol {
    public DisGroupAddMemberFail(CoService service) {
        super(879, service);
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer n) {
        // Fields are read in wire order: the group id first, then the reason string.
        int groupId = n.readInt();
        String reasonDesc = n.readUtf8String();

        AppLogger.logVerbose("NsDisGroupAddMemberFail, onRespond, " + reasonDesc);

        DiscussionGroup group = m_service.getObjectManager().getFriendSp(groupId);
        CreateGroupProcess p = CreateGroupProcess.ofSubCmd(11);
        p.setHashKey(group.getHashKey());
        p.setErrorDesc(reasonDesc);

        m_service.sendPm(p);

        return true;
    }
}
