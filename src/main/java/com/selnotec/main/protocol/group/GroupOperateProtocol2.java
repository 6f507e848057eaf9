/*
 * Sends and handles create, dismiss and transfer requests for groups under protocol 1138. Static
 * senders fill fields on the single instance returned by getCCProtocol(1138) and send command 0, 1
 * or 2. writeCommandBody writes those fields, and onRespond reads a sub-command byte, updates
 * ObjectManager's caches and forwards results through sendPm. A dismiss removes the group's chat,
 * recent entry, enterprise membership and record; a create fills the cached group and links it to
 * its enterprise; a transfer reads back the transferId stored at send time to reassign member
 * types.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.RequestProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperateProtocol2 extends RequestProtocol
{

    private int gid;
    /**
     * No setter exists, so command 0 always writes 0 here.
     */
    private int groupType;
    private String groupName;
    private String ownerKey;
    private int groupPublic;
    private int ownerUid;
    private String groupNote;
    /**
     * Set by setBranch, which always creates an object, so it is non-null whenever sendCreateGroup
     * writes command 0.
     */
    private JSONObject groupInfoJson;
    private int transferId;
    private int eid;
    /**
     * Defaults to 3, but sendCreateGroup always overwrites it.
     */
    private byte groupKind;

    public GroupOperateProtocol2(CoService service)
    {
        // 1138 is the id the static senders pass to getCCProtocol.
        super(1138, service);

        gid = 0;
        groupType = 0;
        groupName = "";
        groupPublic = 0;
        groupNote = "";
        groupInfoJson = null;
        transferId = 0;
        eid = 0;
        groupKind = 3;
    }

    public static void sendCreateGroup(CoService service, String groupName, int publicFlag, int groupKind, String groupNote,
                                       int[] branch, int eId, String ownerKey, int ownerUid)
    {

        GroupOperateProtocol2 launcher = (GroupOperateProtocol2) service.getProtocolHandler().getCCProtocol(1138);

        launcher.setGroupName(groupName);
        launcher.setGroupPublic(publicFlag);
        launcher.setGroupNote(groupNote);
        launcher.setGroupKind((byte) groupKind);
        launcher.setBranch(branch);
        launcher.setEid(eId);
        launcher.setOwnerKey(ownerKey);
        launcher.setOwnerUid(ownerUid);
        launcher.sendCommand(0);

    }

    public static void sendDismissGroup(CoService service, int gid)
    {
        GroupOperateProtocol2 launcher = (GroupOperateProtocol2) service.getProtocolHandler()
                .getCCProtocol(1138);
        launcher.setGid(gid);
        // Param 100 marks this dismiss; onRespond stops after cleanup when its command is 100,
        // which skips the dialog request.
        launcher.sendCommandWithParam(1, 100);
    }

    public static void sendTransferGroup(CoService service, int gid, int toUserId)
    {
        GroupOperateProtocol2 launcher = (GroupOperateProtocol2) service.getProtocolHandler()
                .getCCProtocol(1138);
        launcher.setGid(gid);
        // dropGroup only stores the target user as transferId, which the transfer reply handler
        // reads back.
        launcher.dropGroup(toUserId);
        launcher.sendCommand(2);
    }

    private void setGid(int gid)
    {
        this.gid = gid;
    }

    private void setOwnerKey(String key)
    {
        ownerKey = key;
    }

    private void setOwnerUid(int uid)
    {
        ownerUid = uid;
    }

    private void setEid(int eid)
    {
        this.eid = eid;
    }

    private void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    private void setGroupPublic(int groupPublic)
    {
        this.groupPublic = groupPublic;
    }

    private void setGroupNote(String groupNote)
    {
        this.groupNote = groupNote;
    }

    private void setGroupKind(byte groupLevel)
    {
        this.groupKind = groupLevel;
    }

    private void setBranch(int[] branch)
    {
        // A null branch still produces an empty object, so the create body writes {}.
        if (branch == null)
        {
            groupInfoJson = new JSONObject();
        }
        else
        {
            JSONArray branchJson = new JSONArray();
            for (int i = 0; i < branch.length; i++)
            {
                branchJson.put(branch[i]);
            }
            groupInfoJson = new JSONObject();
            try
            {
                groupInfoJson.put("branch", branchJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void dropGroup(int id)
    {

        transferId = id;
    }

    @Override
    public boolean writeCommandBody(int command, WriteBuffer writer)
    {
        String info = "testGroupManager, 0x472, NsNorGroupOperate, onSend, subCmd= " + command;
        switch (command)
        {
            // Create body order is eid, groupType, name, kind byte, public byte, note, branch
            // JSON, a zero byte, ownerKey, then ownerUid cut to one byte, so 300 goes out as 44.
            case 0:
                writer.writeInt(eid);
                writer.writeInt(groupType);
                writer.writeUtf8String(groupName);
                writer.writeByte(groupKind);
                writer.writeByte((byte) groupPublic);
                writer.writeUtf8String(groupNote);
                writer.writeUtf8String(groupInfoJson.toString());
                writer.writeByte((byte) 0);
                writer.writeUtf8String(ownerKey);
                writer.writeByte((byte) ownerUid);
                info += ", testCreateNormalGroup,  name= " + groupName
                        + ", m_groupInfo= " + groupInfoJson +" eid="+eid;
                break;
            case 1:
                writer.writeInt(gid);
                info += ", gid= " + gid;
                break;
            case 2:
                writer.writeInt(gid);
                writer.writeInt(transferId);
                info += ", gid= " + gid;
                info += ", transferID= " + transferId;
                break;
            // Unknown commands write nothing but still return true.
            default:
                break;
        }//end switch
        AppLogger.logVerbose(info);
        return true;
    }

    @Override
    public boolean onRespond(int command, ReadBuffer reader)
    {

        boolean success = false;
        // Dismiss replies signal success with a reason byte of 0, create replies with a result
        // byte of 0, and transfer replies with a flag byte of 0.
        byte subCmd = reader.readByte();
        String info = "testGroupManager, 0x472, NsNorGroupOperate, onRespond, subID= " + subCmd;
        CoService service = m_service;
        ObjectManager manager = service.getObjectManager();
        GroupInfo2 group;
        switch (subCmd)
        {
            case 1:
                int groupID = reader.readInt();
                byte reason = reader.readByte();
                info += ", gid= " + groupID + ", result= " + reason +" identify="+command;
                // The group is fetched before removeNorGroup and deleteNorGroup, so its role can
                // still be read when the dialog type is chosen below.
                if (reason == 0) {
                    // success
                    group = manager.getNorGroup(groupID);
                    String hashKey = ChatTarget.makeHashKey(1, groupID);
                    // The chat and recent entry are dropped by hash key, while enterprise
                    // membership and the group record are dropped by id.
                    service.getChatMsgManager().removeChat(hashKey);
                    manager.getRecentlyBG().removeRecent(hashKey, true);
                    manager.getGroupBG().removeMemberFromCoGroup(groupID);
                    manager.removeNorGroup(groupID);
                    manager.deleteNorGroup(groupID);
                    GroupApplyPM createGroupPacket = GroupApplyPM.create(2);
                    createGroupPacket.setId(groupID);
                    service.sendPm(createGroupPacket);

                    if(command ==  100) break;

                    LoginRequest req = LoginRequest.create(26);
                    info += ", host= " + (group == null ? "null" : group.getRole());
                    // Role 4 is the role the create reply assigns, so that role gets dialog type 3
                    // and any other role gets 1; a null group also gets 1.
                    if(group != null && group.getRole()==4)
                        req.setDialogType(3);
                    else
                        req.setDialogType(1);

                    req.setHashKey(hashKey);
                    service.sendPm(req);
                }
                break;
            case 0:
                // The leading int and the later string are read only to keep the reader aligned
                // with the following fields.
                reader.readInt();
                byte result = reader.readByte();
                groupID = reader.readInt();
                String name = reader.readUtf8String();
                byte type = reader.readByte();
                byte authMode = reader.readByte();
                String announcement = reader.readUtf8String();
                reader.readUtf8String();
                String failReason = reader.readUtf8String();
                int eID = reader.readInt();
                // The short is widened to an int for setFailStatus.
                int errorCode1 = reader.readShort();

                info += ", testCreateNormalGroup, result= " + result+"  gid="+groupID+"  eid="+eID;
                GroupApplyPM createPacket = GroupApplyPM.create(1);
                if(result==0){
                    group = manager.getNorGroup(groupID);
                    group.setName(name);
                    group.setDataType(type);
                    group.setUnread(authMode);
                    group.setNotice(announcement);
                    group.setSelectedIndex2(eID);
                    // The cached group gets role 4 and is added to its enterprise's group list;
                    // the list is then notified and the group replaced in the manager.
                    group.setRole(4);
                    manager.getGroupBG().addMemberToCoGroup(eID,group);
                    m_service.getObjectManager().getGroupBG().notifyCoGroupList(1);
                    manager.replaceNorGroup(groupID);
                    ChatTarget.makeHashKey(1, groupID);
                }
                else
                {
                    info += ", reason=" + failReason;
                    createPacket.setFailReason(failReason);
                    createPacket.setFailStatus(errorCode1);
                }
                // The packet is sent on both outcomes, and only failures carry a reason and a
                // status.
                createPacket.setId(groupID);
                createPacket.setName(name);
                createPacket.setAnnouncement(announcement);
                createPacket.setApplyOpt(result);
                createPacket.setEnterpriseIdAt(0, eID);
                // When the enterprise is known, its name goes with the new group's id.
                if(m_service.getObjectManager().hasEnterprise(eID))
                {
                    createPacket.setEnterpriseName(m_service.getObjectManager().getEnterprise(eID).getName());
                }
                createPacket.setCreateNormalGroupType(0);
                service.sendPm(createPacket);
                break;

            case 2:
                int _gid = reader.readInt();
                byte flag = reader.readByte();
                String text = reader.readUtf8String();
                info += ", gid= " + _gid + ", result= " + flag + ", userID= " +
                        m_service.getSessionState().msgKey + ", transferID= " + transferId;
                ProcessPacket processPacket = ProcessPacket
                        .createRequestTypeOne(25);
                success = (flag == 0);

                if(success){
                    // On success the current user, identified by session msgKey, is set to member
                    // type 0 and the new owner to type 1. transferId is whatever value the most
                    // recent sendTransferGroup stored.
                    GroupMemberManage.sendSetMemberType(m_service,_gid,
                            m_service.getSessionState().msgKey, 0);
                    GroupMemberManage.sendSetMemberType(m_service, _gid, transferId, 1);
                }

                // The result flag and the server text are forwarded whether or not the transfer
                // succeeded.
                processPacket.setFlag31(success);
                processPacket.setParam1(_gid);
                processPacket.setText84(text);
                service.sendPm(processPacket);
                break;
            default:
                break;
        }
        AppLogger.logVerbose(info);
        return true;
    }

}//end GroupOperateProtocol2
