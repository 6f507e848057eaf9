package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.LinkedList;

/**
 * Handles the friend-list reply sub-commands. Sub-command 1 must arrive first: it snapshots
 * members of type-0/1 groups into importedFriendIds. Sub-command 2 removes the members it sees,
 * and 15 marks whatever is left as not-friends.
 */
public class FriendInfoProtocol extends BaseProtocol {

    // Members variables
    private com.selnotec.main.misc.UniqueList<Integer> importedFriendIds = null;
    /**
     * Written as a 4-byte int by onSend; it keeps the value from the last sendFriendInfoRequest
     * call.
     */
    private int requestTime = 0;

    /**
     * Send a request to receive Friends list.
     */
    public static void sendFriendInfoRequest(CCProtocolHandler handler, int requestTime) {
        // The handler returns one shared instance, so the time must be stored on it before send()
        // reads it back in onSend.
        FriendInfoProtocol obj = (FriendInfoProtocol) handler.getCCProtocol(1848);
        obj.setRequestTime(requestTime);
        com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, request friend info, time=" + requestTime);
        obj.send();
    }

    /**
     * Constructor.
     *
     * @param svc
     *      Service Object.
     */
    public FriendInfoProtocol(CoService svc) {
        super(1848, svc);
        importedFriendIds = new com.selnotec.main.misc.UniqueList<Integer>();
    }

    /**
     * Set request timestamp.
     */
    private void setRequestTime(int requestTime) {
        this.requestTime = requestTime;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeInt(requestTime);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        int subCmd = buf.readByte();
        com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, subid= " + subCmd);
        ObjectManager om = m_service.getObjectManager();
        switch (subCmd) {
            // importAllFriends runs before any group is touched so the snapshot reflects the state
            // before this sync.
            case 1: { // Friend Information with group.
                // Import all friends.
                importAllFriends();

                // Get current friend list to match.
                LinkedList<Integer> fgidLi = om.getFriendSpBG().getFriendSps().keys();

                // Parse local friend data.
                int friendCount = buf.readShort();
                com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x1, size= " + friendCount);
                // Each record is int id, UTF-8 name, byte status, int order. The order is read
                // even though only logged, so the next record starts at the right byte.
                for (int i = 0; i < friendCount; ++i) {
                    // Get friend information.
                    int gid = buf.readInt();
                    String name = buf.readUtf8String();
                    byte status = buf.readByte();

                    // The order is only logged.
                    int order = buf.readInt();
                    com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x1, i= " + i + ", fgid= " + gid
                            + ", type= " + status + ", order= " + order);

                    // Add the friend group to object manager.
                    com.selnotec.main.objects.FriendList fl = om.getFriend(gid);
                    fl.setName(name);
                    fl.setStatus(status);

                    // Mark found.
                    fgidLi.remove(Integer.valueOf(gid));
                }

                // Remove the groups the server no longer lists.
                for (int i = 0; i < fgidLi.size(); ++i) {
                    // fgidLi now holds only local groups absent from the reply. Entries were
                    // removed by Integer.valueOf, which selects remove(Object) rather than removal
                    // by index.
                    om.removeFriend(fgidLi.get(i));
                }

                // Replace master data.
                om.replaceFriendSps();
            }
            break;
            // One group's members. Every listed member is removed from oldMemberIds; the leftovers
            // are dropped at the end. Example: old {10, 11, 12} and reply {11, 12, 13} leaves {10}
            // to drop.
            case 2: { // Members of one friend group.
                // Get FriendList.
                int fgid = buf.readInt();
                com.selnotec.main.objects.FriendList fl = om.getFriend(fgid);
                int spType = fl.getStatus();

                // Check the members.
                int memberSize = buf.readShort();

                // Cache all the members.
                LinkedList<Integer> memberList = new LinkedList<Integer>();
                LinkedList<Integer> oldMemberIds = fl.getMemberIds();

                // Load members.
                com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x2, fgid= " + fgid + ", spType= "
                        + spType + ", len= " + memberSize);
                // Each record is int uid plus byte type.
                for (int i = 0; i < memberSize; ++i) {
                    // Get uid.
                    int uid = buf.readInt();
                    byte type = buf.readByte();

                    // uid 2 is skipped only after its bytes are read, so the buffer stays aligned.
                    if (uid != 2) {
                        com.selnotec.main.objects.FriendEntry fe = om.getAccount(uid);

                        // These fixed uids get localized display names; any name already set on
                        // them is overwritten.
                        if (uid == 6) {
                            fe.setName(m_service.getString(R.string.office_assistant));
                        } else if (uid == 0) {
                            fe.setName(m_service.getString(R.string.system_msg));
                        } else if (uid == 30) {// 屏幕快照消息通知
                            fe.setName(m_service.getString(R.string.screen_shot_notify));
                        }

                        // Set data type and save to member list.
                        fe.setUserType(type);
                        memberList.add(uid);

                        // Group status 4 marks the member a friend, status 2 sets member status 2,
                        // and every other status marks it approved.
                        if (spType == 4) {
                            fe.setFriend(true);
                        } else if (spType != 2) {
                            fe.setApproved(true);
                        } else {
                            fe.setStatus(2);
                        }
                        // an approved member counts as a friend the way one added later does (onFriendAdded)
                        if (spType != 2) {
                            om.getFriendSpBG().addCollapsedSp(uid);
                        }

                        // Set the group type.
                        fe.setGroupType(fgid);

                        // Still a member, so remove it from the old list to avoid it being dropped.
                        oldMemberIds.remove((Integer) uid);

                        // Keep it off the not-friend export list.
                        if (fe.isFriend() || spType != 2) {
                            // Removal from the export list happens only for friends and approved
                            // members. The (Integer) cast makes this remove by value.
                            importedFriendIds.remove((Integer) uid);
                        }

                        // Members of group 103 get group flag 4.
                        if (fgid == 103) {
                            fe.setFlags((byte) 4);
                        }
                    }
                }

                // Load the member list.
                fl.loadMembers(memberList);

                // Replace the friend member list.
                om.replaceFriendList(memberList);

                // Drop the old members if not in the new list.
                for (int i = 0; i < oldMemberIds.size(); ++i) {
                    // Runs after loadMembers, so only uids missing from the reply are removed.
                    fl.removeMember(oldMemberIds.get(i));
                }
            }
            break;
            case 3: { // All the services.
                // Find service SP.
                com.selnotec.main.objects.FriendList fl = om.findFriendByUid(4);
                // Returning here leaves the service records unread and changes nothing.
                if (fl == null) {
                    com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x3, can't get service obj SP");
                    return;
                } // if

                // Read service.
                int serviceCnt = buf.readShort();
                com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x3, count= " + serviceCnt);
                // Each record is int service id, int level and a UTF-8 signature. Every service is
                // put into the group found for uid 4.
                for (int i = 0; i < serviceCnt; ++i) {
                    // Get service ID.
                    int svcId = buf.readInt();
                    int level = buf.readInt();

                    // Signature.
                    String sign = buf.readUtf8String();
                    com.selnotec.main.misc.AppLogger.logDebug("NsCCFriendInfo, 0x738, onRespond, 0x3, i= " + i + ", uid= " + svcId
                            + ", flag= " + level);

                    // Put into session state.
                    m_service.getSessionState().keyMap.putLast(level, svcId);

                    // Set the friend entry.
                    com.selnotec.main.objects.FriendEntry fe = om.getAccount(svcId);
                    // Level 1 resets the current team. Level 3 also sets group flag 5 and switches
                    // the team.
                    if (level == 1) {
                        om.getCoGroupMemberBG().sendCount();
                    }

                    if (level == 3) {
                        fe.setFlags((byte) 5);
                        om.getCoGroupMemberBG().sendCountPrivilege();
                    }

                    fe.setFriend(true);
                    fe.setLevel(level);
                    fe.setSignature(sign);
                    fe.setGroupType(fl.getId());

                    // Put into object manager.
                    om.replaceFriend(svcId);
                } // for

                // Let the friend group container refresh the service group.
                if (om.getFriendSpBG() != null) {
                    // The null check guards only this refresh; getFriendSpBG is dereferenced
                    // without a check elsewhere.
                    om.getFriendSpBG().sendFriendInfo(fl.getId());
                } // if
            } // switch_block
            break;
            // Finalises the sync. exportNotFriends runs last so it sees every removal made by
            // sub-command 2.
            case 15: { // Receive finished.
                // Add my computer into the super friend group.
                addMyComputer();

                // Send friend data to UI.
                om.refreshAllFriends();

                // Initialize the friend group separately.
                om.initFriendSpBG();

                // Runs after initFriendSpBG, so it acts on the freshly built group set.
                om.getFriendSpBG().sendRefreshAll();

                // Replace master data.
                om.replaceFriendSps();
                // the friends' details (names) changed since the last sync (1858)
                FriendQueryProtocol.sendNsQueryFriendDetail(m_service.getProtocolHandler(), m_service.getCurrentUser().getLastTime());
                m_service.getCurrentUser().setLastTime(com.selnotec.main.misc.TimeUtil.getElapsedSeconds());
                om.replaceUserAndLoginData();

                // Friends the server no longer lists become not-friends.
                exportNotFriends();
            }
            break;
        } // switch
    } // onRespond

    /**
     * Add the "my computer" entry and its group.
     */
    private void addMyComputer() {
        ObjectManager om = m_service.getObjectManager();

        // Create my computer group.
        com.selnotec.main.objects.FriendList tfl = om.getFriend(-1992);
        // The group id and its status are both -1992, and entry 5 is placed in this group below.
        tfl.setStatus(-1992);
        tfl.setName(m_service.getResources().getString(R.string.my_device));// 我的设备
        tfl.flushMessage(false);

        // Replace master data.
        om.replaceFriendSps();

        // My computer.
        com.selnotec.main.objects.FriendEntry fe = om.getAccount(5);
        fe.setName(m_service.getResources().getString(R.string.my_computer));// 我的电脑
        fe.setSignature(m_service.getResources().getString(R.string.my_computer_signature));// 我的电脑签名
        fe.setGroupType(-1992);
        fe.setFriend(true);
        fe.setApproved(false);
        fe.setNickname("myComputer");
        fe.setFlags((byte) 0);
        // Both the group and the entry are committed before the entry is added as a member.
        fe.flushMessage(false);

        // Add the friendship.
        tfl.addMember(fe.getId());

        // Put into object manager.
        om.replaceFriend(fe.getId());
    }

    /**
     * Import all the friend IDs.
     */
    private void importAllFriends() {
        // Cleared first so ids from an earlier sync cannot be exported in this one.
        importedFriendIds.clear();
        // Iterates a copy, so the sub-command 1 changes that follow do not affect the snapshot.
        com.selnotec.main.misc.HashList<Integer, com.selnotec.main.objects.FriendList> hl = m_service.getObjectManager().getFriendSpBG().getFriendSps().copy();

        // No friend group at all.
        if (hl == null || hl.size() == 0) {
            com.selnotec.main.misc.AppLogger.logInfo("protocol_info",
                    "NsCCFriendInfo, 0x738, onRespond, 0x1, import all friends, size = 0");
            // With no groups the list stays empty and sub-command 15 exports nothing.
            return;
        }

        // Put all into a temp list.
        for (int i = 0; i < hl.size(); ++i) {
            com.selnotec.main.objects.FriendList fl = hl.getAt(i);
            com.selnotec.main.misc.AppLogger.logInfo("protocol_info",
                    "NsCCFriendInfo, 0x738, onRespond, 0x1, i= " + i + ", spID= " + fl.getId() + ", spType= " + fl.getStatus()
                    + ", memberSize= " + fl.size());

            // Only groups of type 0 and 1.
            if (fl.getStatus() == 0 || fl.getStatus() == 1) {
                // Only members of status-0 and status-1 groups can later be exported as
                // not-friends.
                for (int j = 0; j < fl.size(); ++j) {
                    importedFriendIds.add(fl.getMemberKeyAt(j));
                }
            }
        }

        // Report log.
        com.selnotec.main.misc.AppLogger.logInfo("protocol_info",
                "NsCCFriendInfo, 0x738, onRespond, 0x1, import all friends, size= " + importedFriendIds.size());
    }

    /**
     * Mark the remaining imported friends as not-friends.
     */
    private void exportNotFriends() {
        ObjectManager om = m_service.getObjectManager();

        // Move all the not-friends out of their groups.
        for (int i = 0; i < importedFriendIds.size(); ++i) {
            com.selnotec.main.objects.FriendEntry fe = om.getAccount(importedFriendIds.get(i));
            fe.setApproved(false);
            // Group type -1 takes the entry out of every friend group.
            fe.setGroupType(-1);
            // Put into object manager.
            om.replaceFriend(fe.getId());
        }

        // Report log.
        com.selnotec.main.misc.AppLogger.logInfo("protocol_info",
                "NsCCFriendInfo, 0x738, onRespond, 0xf, export all not friends, size = " + importedFriendIds.size());

        // Clear the list.
        importedFriendIds.clear();
    }

} // FriendInfoProtocol
