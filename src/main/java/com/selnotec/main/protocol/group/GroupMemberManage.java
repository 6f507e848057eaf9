/*
 * Sends and handles group member management commands under 0x474: setting a member's type, kicking
 * one or several members, setting the group note, quitting, and granting or revoking manager
 * rights. Each static sender fetches the handler's single registered instance, overwrites the
 * fields it needs and calls sendCommand with a sub id. writeCommandBody then writes those fields
 * in the layout for that sub id, so the fields are shared state that the next send overwrites.
 * onRespond dispatches on the reply's sub id, updates the local GroupInfo2, notifies listeners
 * through process messages, and removes the group locally when the current user leaves or is
 * removed.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.environment.SpecialGroupPrefs;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.RequestProtocol;

public class GroupMemberManage extends RequestProtocol {
    /**
     * Set by every sender. It is written first in most layouts but second in subs 5 and 6.
     */
    private int groupId = 0;
    private String groupNote = "";
    /**
     * Holds the operatorId passed to the manager senders and is written ahead of the group id in
     * subs 5 and 6.
     */
    private int targetId = 0;
    /**
     * Target member for subs 0, 5, 6 and 9.
     */
    private int userId = 0;
    private int memberType = 0;
    /**
     * Written only by sub 2, which reads its length directly, so it must be non-null before that
     * send.
     */
    private int[] memberIds;

    public GroupMemberManage(CoService service) {
        super(0x474, service);
    }

    public static void sendSetMemberType(CoService service, int gid, int uid, int type) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.setUserId(uid);
        joint.setMemberType(type);
        // Sub 0 writes the group, the user, the member type as one byte, then a byte 3.
        joint.sendCommand(0);
    }

    public static void sendKickMember(CoService service, int gid, int uid) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.setUserId(uid);
        AppLogger.logFatal("debugTest","NsNorGroupMemberManage,sendNsKickMember, 请求删除成员");
        // Sub 9 removes one member using the count-prefixed shape of sub 2 with a count of 1.
        joint.sendCommand(9);
    }

    /**
     * Sub 4 writes the group id, then the note as a UTF-8 string; its result comes back in case 4
     * of onRespond.
     */
    public static void sendSetGroupNote(CoService service, int gid, String note) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.setGroupNote(note);
        joint.sendCommand(4);
    }

    /**
     * Sub 2 writes each id followed by a 0 byte, so N ids take 5N bytes after the short count,
     * then a closing byte 3.
     */
    public static void sendKickMembers(CoService service, int groupId, int[] memberIds) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(groupId);
        joint.setMemberIds(memberIds);
        joint.sendCommand(2);
    }

    /**
     * Sub 3 writes only the group id; the reply is handled in case 3 of onRespond.
     */
    public static void sendQuitGroup(CoService service, int gid) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.sendCommand(3);
    }


    /**
     * The operator id is stored in targetId and written before the group id.
     */
    public static void sendSetManager(CoService service, int operatorId, int gid, int uid) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.setTargetId(operatorId);
        joint.setUserId(uid);
        joint.sendCommand(5);
    }

    /**
     * Sub 6 uses the sub 5 layout without its trailing 0 byte.
     */
    public static void sendCancelManager(CoService service, int operatorId, int gid, int uid) {
        GroupMemberManage joint = (GroupMemberManage) service.getProtocolHandler().getCCProtocol(0x474);
        joint.setGroupId(gid);
        joint.setTargetId(operatorId);
        joint.setUserId(uid);
        joint.sendCommand(6);
    }

    private void setGroupId(int groupId) {this.groupId = groupId;}

    private void setTargetId(int targetId) {this.targetId = targetId;}

    private void setUserId(int userId) {this.userId = userId;}

    private void setMemberType(int memberType) {this.memberType = memberType;}

    private void setGroupNote(String note) {this.groupNote = note;}

    private void setMemberIds(int[] memberIds) {this.memberIds = memberIds;}

    @Override
    public boolean writeCommandBody(int nCurrentIndex,WriteBuffer wb) {
        String log = "testGroupManager, 0x474, NsNorGroupMemberManage, onSend, subCMD= " + nCurrentIndex;
        switch (nCurrentIndex) {
            case 0:
                log += ", gid= " + groupId + ", uid= " + userId + ", memberType= " + memberType;
                wb.writeInt(groupId);
                wb.writeInt(userId);
                // Narrowed to one byte, so only the low 8 bits of memberType go out.
                wb.writeByte((byte) memberType);
                wb.writeByte((byte) 3);
                break;
            case 9:
                log += ", gid= " + groupId + ", uid= " + userId;
                wb.writeInt(groupId);
                // A fixed count of 1 precedes the single id and, unlike sub 2, no per-member 0
                // byte follows it.
                wb.writeShort(1);
                wb.writeInt(userId);
                wb.writeByte((byte) 3);
                break;
            case 4:
                wb.writeInt(groupId);
                wb.writeUtf8String(groupNote);
                break;
            case 2:
                wb.writeInt(groupId);
                wb.writeShort(memberIds.length);
                for (int uid : memberIds) {
                    wb.writeInt(uid);
                    wb.writeByte((byte) 0);
                }
                wb.writeByte((byte) 3);
                break;
            case 3:
                wb.writeInt(groupId);
                break;
            case 5:
                wb.writeInt(targetId);
                wb.writeInt(groupId);
                wb.writeInt(userId);
                wb.writeByte((byte) 0);
                break;
            case 6:
                wb.writeInt(targetId);
                wb.writeInt(groupId);
                wb.writeInt(userId);
                break;
            default:
                break;
        }
        AppLogger.logVerbose(log);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // Every reply opens with a sub id byte, and each case then reads its own fields in wire
        // order.
        byte _subID = rb.readByte();
        String log = "testTransponderHost, 0x474, NsNorGroupMemberManage, onRespond, _subID= " + _subID;
        int _gid;
        int _managerID;
        int _uid;
        byte _type;
        String _tips = null;
        String _errorContent;
        ObjectManager manager = m_service.getObjectManager();

        switch (_subID) {
            case 0:
                byte _success = rb.readByte();
                log += ", 0x0, _success= " + _success;
                // The rest of the sub 0 reply is read only on success; a non-zero result ends this
                // case with nothing sent.
                if (_success == 0) {
                    _gid = rb.readInt();
                    _managerID = rb.readInt();
                    _uid = rb.readInt();
                    _type = rb.readByte();
                    log += ", gid= " + _gid + ", setterID= " + _managerID + ", uid= " + _uid + ", type= " + _type;
                    // maps the member type received to the local role value
                    int _myStatus;
                    // For example, received type 2 gives role 3, and an unknown type gives 0.
                    switch (_type){
                        case 0:
                            _myStatus = 2;
                            break;
                        case 1:
                            _myStatus = 4;
                            break;
                        case 2:
                            _myStatus = 3;
                            break;
                        default:
                            _myStatus = 0;
                            break;
                    }
                    if (manager.containsNorGroup(_gid)) {
                        GroupInfo2 info = manager.getNorGroup(_gid);
                        log += ", isUpdateMemberList= " + info.isMemberListUpdated();
                        // With a loaded member list, the member is moved under the new type and
                        // the full list is queried again; otherwise only the count is recomputed
                        // from the known ids.
                        if(info.isMemberListUpdated()) {
                            info.removeMember(_uid);
                            info.addMember(_type, _uid);
                            NormalGroupQueryProtocol.queryAllMembers(m_service, _gid, 1);
                        } else {
                            info.setRank2(info.collectMemberIds().size());
                        }
                        // Type 1 moves the level value to this uid after removing the previous
                        // holder from the admins, then refreshes the special-group flag. For other
                        // types the flag is refreshed only when the change concerns the current
                        // user.
                        if (_type == 1) {
                            info.removeAdmin(info.getLevel());
                            info.setLevel(_uid);
                            SpecialGroupPrefs.getInstance(m_service.getApplicationContext()).updateSpecialGroupFlag(info, m_service.getCurrentUser().getId());
                        } else {
                            if (_uid == m_service.getCurrentUser().getId()) {
                                SpecialGroupPrefs.getInstance(m_service.getApplicationContext()).updateSpecialGroupFlag(info, m_service.getCurrentUser().getId());
                            }
                        }

                        // Set after both branches, so later member changes on this group take the
                        // loaded-list path.
                        info.setMemberListUpdated(true);

                        GroupInfoBackground bg = manager.getFileBG();
                        bg.sendGroupDetails(_gid, true);
                        bg.sendGroupFlag(_gid, info.getLevel(), true);

                        m_service.sendPm(info);
                        bg.refreshCard(_gid, false);
                    }
                    // Runs whether or not the group was found above, and updates only the current
                    // user's own role, using the status mapped from the type.
                    if(_uid == m_service.getSessionState().msgKey){
                        GroupInfo2 groupInfo2 = m_service.getObjectManager().getNorGroup(_gid);
                        groupInfo2.setRole(_myStatus);

                        m_service.getObjectManager().getFileBG().notifyGroupMessage(groupInfo2);

                        m_service.sendPm(groupInfo2);
                    }
                }
                break;
            case 1:
                _success = rb.readByte();
                log += ", 0x1, _success= " + _success;
                // The group id is read before the result check so the failure tip can still carry
                // it.
                _gid = rb.readInt();
                if (_success == 0) {
                    _managerID = rb.readInt();
                    _uid = rb.readInt();
                    log += ", gid= " + _gid + ", managerID= " + _managerID + ", uid= " + _uid + ", isContainNorGroup= " + manager.containsNorGroup(_gid) + ", userID= " + m_service.getSessionState().msgKey;
                    if (manager.containsNorGroup(_gid)) {
                        // When the current user is the one removed, the group is dropped locally
                        // and LoginRequest 26 is sent with the kind-1 group hash key. No tip is
                        // set, so packet 46 does not follow.
                        if (_uid == m_service.getSessionState().msgKey) {
                            removeLocalGroup(_gid);
                            LoginRequest request = LoginRequest.create(26);
                            request.setDialogType(0);
                            request.setHashKey(ChatTarget.makeHashKey(1, _gid));
                            m_service.sendPm(request);
                        } else {
                            GroupInfo2 info = manager.getNorGroup(_gid);
                            log += ", isUpdateMemberList= " + info.isMemberListUpdated();
                            if(info.isMemberListUpdated()) {
                                info.removeMember(_uid);
                                // With a loaded list, the count is recomputed from the ids left
                                // after the removal.
                                info.setRank2(info.collectMemberIds().size());
                            } else {
                                // Without a loaded list the count is decremented but floored at 0,
                                // e.g. 5 becomes 4 and 0 stays 0.
                                info.setRank2(info.getRank2() > 0 ? info.getRank2() - 1 : 0);
                            }
                            info.setMemberListUpdated(true);

                            manager.getFileBG().sendGroupDetails(_gid, true);

                            // If the gid from getCurrentGid names a co group that contains the
                            // removed uid, that group's member list is requested again.
                            int recentGid = manager.getFileBG().getCurrentGid();
                            log += ", recentGid= " + recentGid + ", isContainCoGroup= " + manager.containsCoGroup(recentGid);
                            if(manager.containsCoGroup(recentGid)) {
                                DepartMember member = manager.getCoGroup(recentGid);
                                log += ", isContainCoGroupMember= " + member.containsMember(recentGid);
                                if (member.containsMember(_uid)) {
                                    GroupInfoBackground bg = manager.getFileBG();
                                    bg.requestMemberList(recentGid);
                                }
                            }

                            m_service.sendPm(info);
                            _tips = m_service.getString(R.string.remove_from_group_success);
                        }
                    }
                } else {
                    _tips = m_service.getString(R.string.remove_from_group_fail);
                }
                // Packet 46 goes out only when there is a tip: on failure, or on success for
                // another member of a known group. An unknown group or self-removal sends nothing.
                if (!TextUtils.isEmpty(_tips)) {
                    ProcessPacket pm = ProcessPacket.createRequestTypeOne(46);
                    pm.setValue12(_success);
                    pm.setText48(_tips);
                    AppLogger.logFatal("debugTest","NsNorGroupMemberManage,onRespond, "+_tips);
                    pm.setParam1(_gid);
                    m_service.sendPm(pm);
                }
                break;
            case 4:
                _success = rb.readByte();
                _gid = rb.readInt();
                _errorContent = rb.readUtf8String();
                log += ", 0x4, result= " + _success + ", gid= " + _gid + ",errorContent=" + _errorContent;
                // The result and the server text are forwarded as packet 11 whether or not the
                // note change succeeded.
                ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(11);
                processPacket.setValue12(_success);
                processPacket.setText48(_errorContent);
                processPacket.setParam1(_gid);
                m_service.sendPm(processPacket);
                break;
            case 3:
                _success = rb.readByte();
                // The result is inverted, so a server 0 becomes 1 and any other value becomes 0.
                // The group is dropped only for 1, and only when the leaving uid is the current
                // user.
                _success = _success == 0 ? (byte) 1 : 0;
                _gid = rb.readInt();
                _uid = rb.readInt();
                log += ", 0x3, uid = " + m_service.getSessionState().msgKey + ", gid = "+_gid + "  exit uid="+_uid;
                if (_success != 0 && _uid == m_service.getSessionState().msgKey) {
                    removeLocalGroup(_gid);
                }
                break;
            default:
                break;
        }
        AppLogger.logVerbose(log);
    }

    /**
     * Clears every local trace of a normal group under hash key kind 1: the chat, the recent
     * entry, its co group link and both manager entries. It then posts GroupApplyPM 2 carrying the
     * id.
     */
    private void removeLocalGroup(int _gid) {
        String _hashKey = ChatTarget.makeHashKey(1, _gid);
        m_service.getChatMsgManager().removeChat(_hashKey);

        ObjectManager manager = m_service.getObjectManager();
        manager.getRecentlyBG().removeRecent(_hashKey, true);
        manager.getGroupBG().removeMemberFromCoGroup(_gid);
        manager.removeNorGroup(_gid);
        manager.deleteNorGroup(_gid);
        GroupApplyPM pm = GroupApplyPM.create(2);
        pm.setId(_gid);
        m_service.sendPm(pm);
    }

}
