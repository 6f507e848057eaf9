/*
 * Loads the server's web visitor list into the contacts. Each record sets the visitor account's
 * nickname and remark, marks it as a visitor, adds it to friend list 103 and posts it for update.
 * The collected ids are then passed to replaceFriendList, even when the count is zero.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Web访客协议0x073F
 */
public class WebVisitorProtocol extends BaseProtocol {

    public WebVisitorProtocol(CoService service) {
        super(1855, service);
    }
    @Override
    public void onRespond(ReadBuffer buffer) {
        int size = buffer.readShort();
        List<Integer> uids = new ArrayList<>();
        // Each record is a UTF-8 nickname, an int id, a UTF-8 short nickname and a status byte,
        // and the reads must keep this order.
        for (int i = 0; i < size; i++) {
            String nickname = buffer.readUtf8String();
            int uid = buffer.readInt();
            String simpleNickname = buffer.readUtf8String();
            byte ioStatus = buffer.readByte();

            // Status 1 means online; the flag is only logged.
            boolean isOnline = ioStatus == 1;
            AppLogger.logInfo("webVisitor", "0x73f, respond, uid=" + uid + ", isOnline=" + isOnline);

            FriendEntry entry = m_service.getObjectManager().getAccount(uid);
            entry.setNickname(nickname);
            entry.setRemark(simpleNickname);
            // Visitors get group type 103 and user type 4, and join friend list 103.
            entry.setGroupType(103);
            entry.setUserType(4);
            m_service.getObjectManager().getFriend(103).addMember(uid);
            m_service.sendPm(entry);
            entry.sendUpdateTask(true);
            uids.add(uid);
        }
        m_service.getObjectManager().replaceFriendList(uids);
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        return false;
    }
}
