/*
 * Handles the 0x476 notice that the user has joined a normal group. Sub 0 carries the group's full
 * state, which the handler copies into the locally held GroupInfo2 for that id. It then links the
 * group to its enterprise group, requests its member list and posts a GroupApplyPM with result 0
 * and create type 2. Other sub values are ignored, and writeCommandBody adds no body.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.protocol.RequestProtocol;

public class GroupJoin extends RequestProtocol {

    public GroupJoin(CoService service) {
        super(0x476, service);
    }

    @Override
    public boolean writeCommandBody(int nCurrentIndex, WriteBuffer wb) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte suicide = rb.readByte();
        AppLogger.logDebug("NsNorGroupJoin sub0x"+suicide);
        switch (suicide){
            case 0x00: {
                int groupId = rb.readInt();
                AppLogger.logDebug("NsNorGroupJoin gid = " + groupId);
                // Fields are read strictly in wire order. Each read advances the buffer, so adding
                // or dropping a read here shifts every later field, including those this handler
                // does not store.
                int _setterID = rb.readInt();
                String _groupName = rb.readUtf8String();
                byte _unread = rb.readByte();
                byte _lastSeq = rb.readByte();
                String _notice = rb.readUtf8String();
                int _timestamp = rb.readInt();
                // The mute flag is true only for a byte of 1.
                boolean _noRemindMe = rb.readByte() == 1;
                int _enterpriseId = rb.readInt();
                String _encryptedPasswd = rb.readUtf8String();
                byte _level = rb.readByte();

                // For the flag bytes from here on, a value of 0 means true, the opposite of the
                // mute flag above.
                boolean _isHidden = rb.readByte() == 0;
                boolean _isWarned = rb.readByte() == 0;
                boolean _isAlwaysTop = rb.readByte() == 0;
                int _alwaysTop = rb.readShort();
                // The sort position is kept only when the always-top flag byte is 0; otherwise -1
                // is stored. For example, flag 0 with position 5 gives 5, and flag 1 gives -1.
                _alwaysTop = _isAlwaysTop ? _alwaysTop : -1;
                byte _identity = rb.readByte();
                boolean _isMarked = rb.readByte() == 0;
                boolean _isEnabled = rb.readByte() == 0;
                GroupInfo2 new_info = m_service.getObjectManager().getNorGroup(groupId);
                new_info.setName(_groupName);
                new_info.setUnread(_unread);
                new_info.setLastSeq(_lastSeq);
                new_info.setNotice(_notice);
                new_info.setMuteAlert(_noRemindMe);
                new_info.setSelectedIndex2(_enterpriseId);
                new_info.setHidden(_isHidden);
                new_info.setLocked(_isWarned);
                new_info.setSortOrder(_alwaysTop);
                new_info.setDataType(_identity);
                new_info.setMarked(_isMarked);
                new_info.setEnabled(_isEnabled);

                // The info is fully filled in before it is broadcast, linked to the enterprise
                // group given by _enterpriseId and used for the member list request.
                new_info.sendMemberUpdate();
                m_service.getObjectManager().getGroupBG().addMemberToCoGroup(_enterpriseId, new_info);
                m_service.getObjectManager().getFileBG().requestMemberList(new_info.getId());

                m_service.getObjectManager().replaceNorGroup(groupId);

                // Listeners get result 0 with create type 2 together with the group name, notice
                // and enterprise id.
                GroupApplyPM pm = GroupApplyPM.create(1);
                pm.setId(groupId);
                pm.setName(_groupName);
                pm.setEnterpriseIdAt(0, _enterpriseId);
                pm.setAnnouncement(_notice);
                pm.setApplyOpt((byte) 0);
                pm.setCreateNormalGroupType(2);
                m_service.sendPm(pm);
            }
                break;
        }
    }
}
