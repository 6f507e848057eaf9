/*
 * Asks the server for friend details changed since a given time and rebuilds the friend list from
 * the replies. sendNsQueryFriendDetail stores the time on the registered instance and sends
 * sub-command 2, whose body is that time as an int. Sub-command 2 replies carry batches of friend
 * records. These update account objects and are collected in friendIdList. A sub-command 3 reply
 * marks the end: it replaces the stored friend list with the collected IDs and stamps the current
 * user's last time. The list therefore grows across several batch replies and is reset only by the
 * end marker.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objects.FriendEntry;

import java.util.ArrayList;

public class FriendQueryProtocol extends RequestProtocol {
    private int queryTime = 0;
    private ArrayList<Integer> friendIdList = new ArrayList<>();

    public static void sendNsQueryFriendDetail(CCProtocolHandler cCProtocolHandler, int i) {
        FriendQueryProtocol friendQueryProtocol = (FriendQueryProtocol) cCProtocolHandler.getCCProtocol(1858);
        AppLogger.logVerbose("NsLoginFriendQuery,sendNsQueryFriendDetail,time=" + i);
        friendQueryProtocol.setQueryTime(i);
        friendQueryProtocol.sendCommand(2);
    }

    public FriendQueryProtocol(CoService coService) {
        super(1858, coService);
    }

    private void setQueryTime(int i) {
        this.queryTime = i;
    }

    @Override
    public boolean writeCommandBody(int i, WriteBuffer writeBuffer) {
        // Only sub-command 2 carries a body; any other sub-command is sent with none.
        if (i != 2) {
            return true;
        }
        writeBuffer.writeInt(this.queryTime);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        ObjectManager objectManager = this.m_service.getObjectManager();
        byte readByte = readBuffer.readByte();
        // This local alias still points to the old list after the field is replaced on the end
        // marker, so the list handed to replaceFriendList is not emptied afterwards.
        ArrayList<Integer> arrayList = this.friendIdList;
        if (readByte == 2) {
            // Each record is an int ID, a UTF-8 name, two avatar bytes, a UTF-8 remark and one
            // byte that is read but unused; every field must be consumed in this order to keep
            // later records aligned.
            int readShort = readBuffer.readShort();
            for (int i = 0; i < readShort; i++) {
                int readInt = readBuffer.readInt();
                String readUtf8String = readBuffer.readUtf8String();
                byte[] readBytes = readBuffer.readBytes(2);
                String readUtf8String2 = readBuffer.readUtf8String();
                byte readByte2 = readBuffer.readByte();
                FriendEntry account = objectManager.getAccount(readInt);
                account.setName(readUtf8String);
                account.setAvatarFromBytes(readBytes);
                account.setRemark(readUtf8String2);
                arrayList.add(Integer.valueOf(readInt));
            }
        } else if (readByte == 3) {
            // An end marker with no collected IDs leaves the stored friend list as it was, instead
            // of replacing it with an empty one.
            if (arrayList.size() != 0) {
                this.m_service.getObjectManager().replaceFriendList(arrayList);
            }
            // A fresh list is started for the next query.
            this.friendIdList = new ArrayList<>();
            this.m_service.getCurrentUser().setLastTime(TimeUtil.getElapsedSeconds());
            this.m_service.getObjectManager().replaceUserAndLoginData();
        }
    }
}
