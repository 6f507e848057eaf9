/*
 * Builds and parses group-modification requests for protocol 1139. Static senders fetch the one
 * instance the handler keeps for that id, load its fields and send a numbered command, and
 * writeCommandBody serializes those fields under the same number. Commands 1 and 2 carry a JSON
 * object of changed settings, 5 and 6 carry a single byte value, and 4 carries a member remark.
 * onRespond reads a sub-command byte and, when the status byte is zero, updates the cached
 * GroupInfo2 from ObjectManager and forwards it, or a packet, through the service's sendPm. Fields
 * live on the shared instance, so each sender must set everything its command writes, and values
 * from an earlier send stay until they are overwritten.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.SpecialGroupPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.RequestProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModInfoProtocol extends RequestProtocol
{
    /**
     * Target group id, written first in every command body; it is -1 until a sender sets it.
     */
    private int m_gid;
    /**
     * Written as one byte by command 5, so only its low eight bits reach the wire.
     */
    private int m_msgFlag;
    /**
     * Changed settings sent as text by commands 1 and 2; setModifyJson or setBranch must fill it
     * before either command is sent.
     */
    private JSONObject m_modifyJson;
    /**
     * Written as one byte by command 6.
     */
    private int m_verifyMode;
    /**
     * Member id and remark text for command 4, assigned directly by sendRemark rather than through
     * setters.
     */
    private int m_userID;
    private String m_remark;

    public GroupModInfoProtocol(CoService service)
    {
        // 1139 is the id under which handlers look this protocol up, and each static sender casts
        // getCCProtocol(1139) back to this class.
        super(1139, service);

        m_gid = -1;
        m_msgFlag = -1;
        m_modifyJson = null;
        m_verifyMode = -1;
        m_userID = -1;
        m_remark = null;
    }

    public static void sendMsgFlag(CCProtocolHandler handler, int gid, int msgFlag)
    {
        GroupModInfoProtocol task = (GroupModInfoProtocol) handler.getCCProtocol(1139);
        task.setGid(gid);
        task.setMsgFlag(msgFlag);
        task.sendCommand(5);
    }

    public static void sendBranch(CCProtocolHandler handler, int gid, int[] branch)
    {
        GroupModInfoProtocol task = (GroupModInfoProtocol) handler.getCCProtocol(1139);
        task.setGid(gid);
        task.setBranch(branch);
        // Command 2 writes the gid, then the {"branch":[...]} object that setBranch just built.
        task.sendCommand(2);
    }

    /**
     * Takes the handler from the service singleton instead of a parameter; command 4 writes gid,
     * userID and then the remark.
     */
    public static void sendRemark(int target, int userID, String remark)
    {
        GroupModInfoProtocol launcher = (GroupModInfoProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1139);
        launcher.m_gid = target;
        launcher.m_userID = userID;
        launcher.m_remark = remark;
        launcher.sendCommand(4);
    }


    public static void sendSpecialGroup(int target, int isSpecialGroup) {

        GroupModInfoProtocol launcher = (GroupModInfoProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1139);
        launcher.setGid(target);
        JSONObject json = new JSONObject();
        try {
            json.put("is_special_group", isSpecialGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        launcher.setModifyJson(json);
        // Only the is_special_group key is sent, so applyGroupJson on the reply changes only the
        // special flag; param is 0 here.
        launcher.sendCommandWithParam(1, 0);
    }

    public static void sendGroupInfo(
            int target,
            String name,
            int isPublic,
            int verifyMode,
            String notice,
            boolean isMuteAlert,
            boolean isHiddenMember,
            int param,
            boolean isLockOpen,
            boolean isRemarkOpen,
            boolean isMemberListOpen,
            String introduction,
            boolean isOwnerHistory,
            boolean isManagerHistory,
            boolean isMemberHistory
    )
    {
        GroupModInfoProtocol launcher = (GroupModInfoProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1139);
        launcher.setGid(target);
        JSONObject json = new JSONObject();
        try
        {
            json.put("name", name);
            json.put("public", isPublic);
            json.put("verify", verifyMode);
            json.put("note", notice);
            json.put("lock_status", isMuteAlert ? 1 : 0);
            // The four privacy flags are inverted, so true is sent as 0. applyGroupJson reads them
            // back the same way: isHiddenMember true gives pri_chat 0, which leads to
            // setHidden(true).
            json.put("pri_chat", isHiddenMember ? 0 : 1);
            json.put("pri_remark", isLockOpen ? 0 : 1);
            json.put("notify_setting", isRemarkOpen ? 0 : 1);
            json.put("mem_list_setting", isMemberListOpen ? 0 : 1);

            json.put("introduction", introduction);

            json.put("owner_history_msg", isOwnerHistory?1:0);
            json.put("manager_history_msg", isManagerHistory?1:0);
            json.put("mem_history_msg", isMemberHistory?1:0);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // If a put fails, the keys added before it are still sent.
            AppLogger.logErrorWithThrowable("protocol_info", e);
        }
        launcher.setModifyJson(json);
        // param is passed through with command 1 unchanged, so callers choose its value.
        launcher.sendCommandWithParam(1, param);
    }

    public static void sendVerifyMode(CCProtocolHandler handler, int gid, int verifyMode)
    {
        GroupModInfoProtocol task = (GroupModInfoProtocol) handler.getCCProtocol(1139);
        task.setGid(gid);
        task.setVerifyMode(verifyMode);
        task.sendCommand(6);
    }

    private void setGid(int gid)
    {
        m_gid = gid;
    }

    private void setMsgFlag(int msgFlag)
    {
        m_msgFlag = msgFlag;
    }

    private void setModifyJson(JSONObject json)
    {
        m_modifyJson = json;
    }

    private void setVerifyMode(int verifyMode)
    {
        m_verifyMode = verifyMode;
    }

    /**
     * Replaces any previous m_modifyJson, so a branch send never carries earlier settings; for
     * {3,7} the body text is {"branch":[3,7]}.
     */
    private void setBranch(int[] branch)
    {
        JSONArray branchJA = new JSONArray();
        for (int snap : branch)
        {
            branchJA.put(snap);
        }
        m_modifyJson = new JSONObject();
        try
        {
            m_modifyJson.put("branch", branchJA);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Commands 1 and 2 share one layout. An unknown command returns false before the log call, so
     * only recognized bodies are logged.
     */
    @Override
    public boolean writeCommandBody(int command, WriteBuffer writer)
    {
        String info = "NsNorGroupModInfo, 0x473, onSend, cmd= " + command;
        switch (command)
        {
            case 1:
                writer.writeInt(m_gid);
                writer.writeUtf8String(m_modifyJson.toString());
                break;
            case 2:
                writer.writeInt(m_gid);
                writer.writeUtf8String(m_modifyJson.toString());
                break;
            case 5:
                writer.writeInt(m_gid);
                // The byte cast keeps the low eight bits, so 257 goes out as 1.
                writer.writeByte((byte) m_msgFlag);
                break;
            case 6:
                info += ", gid= " + m_gid + ", verifyMode= " + m_verifyMode;
                writer.writeInt(m_gid);
                writer.writeByte((byte) m_verifyMode);
                break;
            case 4:
                writer.writeInt(m_gid);
                writer.writeInt(m_userID);
                writer.writeUtf8String(m_remark);
                break;
            default:
                return false;
        }//end switch
        AppLogger.logVerbose(info);
        return true;
    }

    /**
     * Each sub-command begins with a status byte where 0 means success. Cases 2, 5 and 6 read
     * their remaining fields only on success, while case 1 reads gid, user, JSON and reason in
     * every case. The method always returns true.
     */
    @Override
    public boolean onRespond(int command, ReadBuffer reader)
    {
        boolean success = false;
        byte subCmd = reader.readByte();
        String info = "NsNorGroupModInfo, 0x473, onRespond, subID= " + subCmd;
        CoService service = m_service;
        ObjectManager manager = service.getObjectManager();
        switch (subCmd)
        {
            case 1:
                success = (reader.readByte() == 0);

                int gid = reader.readInt();
                int userID = reader.readInt();
                String modifiedJson = reader.readUtf8String();
                String reason = reader.readUtf8String();
                info += ", success= " + success + ", reason=" + reason+", identity="+command+" , uid = "+ userID;
                // The lookup happens before the success check, so sendGroupInfoEx below reports
                // failures with the same group object.
                GroupInfo2 group = manager.getNorGroup(gid);
                if(success) {
                    info +=", groupJson= "+ modifiedJson;
                    try {
                        // Only keys present in the returned JSON are applied; the group then goes
                        // to FileBG's sendGroupInfo, is pushed with sendPm, and is flushed with
                        // flushMessage(false).
                        applyGroupJson(modifiedJson,group);
                        m_service.getObjectManager().getFileBG().sendGroupInfo(group,true);

                        service.sendPm(group);
                        group.flushMessage(false);
                    } catch (JSONException e) {
                        // Malformed JSON skips the FileBG update and the push, but control still
                        // reaches sendGroupInfoEx below.
                        AppLogger.logError("mirror_zh", "NsNorGroupModInfo:onRespond:215: JSONException");
                        e.printStackTrace();
                    }
                }


                // Runs on both success and failure, and passes the response's command value along
                // with the reason.
                m_service.getObjectManager().getFileBG().sendGroupInfoEx(group,success,reason,command);
                break;
            case 2:
                success = (reader.readByte() == 0);
                info += ", _success= " + success;
                if (success)
                {
                    int nGid = reader.readInt();
                    GroupApplyPM pack = GroupApplyPM.create(6);
                    GroupInfo2 tempGp = m_service.getObjectManager().getNorGroup(nGid);
                    pack.setId(nGid);
                    // Apply packet 6 takes the group's role and name from the cached group.
                    pack.setUserRank(tempGp.getRole());
                    pack.setName(tempGp.getName());
                    m_service.sendPm(pack);
                }
                break;
            case 5:
                success = (reader.readByte() == 0);
                info += ", success= " + success;
                if (success)
                {
                    int gid_nf = reader.readInt();
                    byte msgFlag_nf = reader.readByte();
                    GroupInfo2 group_nf = manager.getNorGroup(gid_nf);
                    // The returned flag is stored with setRank and the group is pushed, after
                    // which a fresh department-group packet is built and sent.
                    group_nf.setRank(msgFlag_nf);
                    m_service.sendPm(group_nf);

                    info += ", m_gid= " + gid_nf + ", msgFlag= " + msgFlag_nf + ", CoFlag= " +
                            group_nf.getRank();

                    EnterpriseGroupProcess pack = manager.getGroupBG().buildDepartGroupPM(true);
                    m_service.sendPm(pack);
                }
                // Case 5 is the only one that also logs at debug level, in addition to the verbose
                // log at the end.
                AppLogger.logDebug(info);
                break;
            case 6:
                success = (reader.readByte() == 0);
                info += ", success= " + success;
                if (success)
                {
                    int verifyGid = reader.readInt();
                    int verifyUid = reader.readInt();
                    byte verifyMode = reader.readByte();
                    info += ", gid= " + verifyGid + ", uid= " + verifyUid + ", validate= " +
                            verifyMode;

                    GroupInfo2 normalGroup = manager.getNorGroup(verifyGid);
                    // The returned mode is stored with setUnread, the same setter applyGroupJson
                    // uses for the verify key.
                    normalGroup.setUnread(verifyMode);
                    m_service.getObjectManager().getFileBG().sendGroupInfo(normalGroup,true);

                    m_service.sendPm(normalGroup);
                }
                break;
            case 4:
                handleRemarkResponse(reader);
                break;
            default:
                break;
        }
        AppLogger.logVerbose(info);
        return true;
    }

    /**
     * Reads a status byte of its own after the sub-command. On failure it reads gid and a text and
     * sends packet 43. On success it reads user and remark, updates the cached group through
     * resolveField, and sends packet 44 listing that one entry.
     */
    private void handleRemarkResponse(ReadBuffer reader)
    {

        boolean success = false;
        byte subCmd = reader.readByte();

        success = (subCmd == 0);

        int gid = reader.readInt();
        if(!success) {
            AppLogger.logError("debugTest", "NsNorGroupModInfo(respondModifyGroupMemberRemark) :modify fail");
            ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(43);
            processPacket.setParam1(gid);
            processPacket.setValue82(reader.readUtf8String());
            m_service.sendPm(processPacket);
            return;
        }


        int userID = reader.readInt();
        String remark = reader.readUtf8String();
        ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(44);
        GroupInfo2 gp= m_service.getObjectManager().getNorGroup(gid);
        gp.resolveField(userID,remark);
        processPacket.setFlag60(false);
        processPacket.setParam1(gid);
        // A one-entry list: slot 0 holds the member id and the remark.
        processPacket.setCount27(1);
        processPacket.setValue57(0, userID);
        processPacket.setName58(0, remark);
        m_service.sendPm(processPacket);

        // When the remark belongs to the session's own key, the group itself is pushed as well.
        if(userID==m_service.getSessionState().msgKey)
            m_service.sendPm(gp);

    }
    /**
     * Applies only the keys that are present, treating -1 for integer keys and null for string
     * keys as absent; a reply of just {"verify":2} therefore calls only setUnread(2).
     */
    private void applyGroupJson(String modifiedJson, GroupInfo2 group) throws JSONException
    {
        JSONObject json = new JSONObject(modifiedJson);
        String strTemp = null;

        strTemp = json.optString("name", null);
        if (strTemp != null)
        {
            group.setName(strTemp);
        }
        int intTemp = json.optInt("public", -1);
        if (intTemp != -1)
        {
            // The public value is cast to a byte before it is stored.
            group.setDataType((byte) intTemp);
        }
        intTemp = json.optInt("verify", -1);
        if (intTemp != -1)
        {
            group.setUnread(intTemp);
        }

        strTemp = json.optString("note", null);
        if (strTemp != null)
        {
            group.setNotice(strTemp);
        }
        intTemp = json.optInt("lock_status", -1);
        if (intTemp != -1)
        {
            group.setMuteAlert(intTemp == 1);
        }
        intTemp = json.optInt("pri_chat", -1);
        if (intTemp != -1)
        {
            group.setHidden(intTemp == 0);
        }

        intTemp = json.optInt("pri_remark", -1);
        if (intTemp != -1)
        {
            group.setLocked(intTemp == 0);
        }

        intTemp = json.optInt("notify_setting", -1);
        if (intTemp != -1)
        {
            group.setMarked(intTemp == 0);
        }

        JSONObject watermarkObj = json.optJSONObject("watermark");
        if(null != watermarkObj)
        {

            int switchValue = watermarkObj.optInt("switch",-1);

            int showFields = watermarkObj.optInt("field",0);

            // A watermark without a switch key changes nothing. With switch 0 the field mask is
            // kept, so {"switch":0,"field":5} stores 5, and a missing field stores 0.
            if(switchValue != -1)
            {
                // a non-zero switch stores -1 instead of the field mask
                int finalWatermarkShowField = (switchValue!=0?-1:showFields);
                group.setSortOrder(finalWatermarkShowField);
            }

        }

        intTemp = json.optInt("mem_list_setting", -1);
        if (intTemp != -1)
        {
            group.setEnabled(intTemp == 0);
        }

        // optString without a default yields an empty string for a missing key, and empty text is
        // skipped, so this path never sets an empty introduction.
        strTemp = json.optString("introduction");
        if(!TextUtils.isEmpty(strTemp)) group.setRemark(strTemp);


        intTemp = json.optInt("is_special_group", -1);
        if (intTemp != -1)
        {
            // Besides setting the group flag, this updates the special-group preference for the
            // current user's id.
            group.setFavorite(intTemp  == 1);
            SpecialGroupPrefs specialGroupPrefs = SpecialGroupPrefs.getInstance(m_service.getApplicationContext());
            specialGroupPrefs.updateSpecialGroupFlag(group,m_service.getCurrentUser().getId());
        }

        // Each of the three history keys maps 1 to true and any other present value to false.
        intTemp = json.optInt("owner_history_msg",-1);
        if(intTemp != -1) group.setBlocked(intTemp == 1);

        intTemp = json.optInt("manager_history_msg",-1);
        if(intTemp != -1) group.setArchived(intTemp == 1);


        intTemp = json.optInt("mem_history_msg",-1);
        if(intTemp != -1) group.setDeleted(intTemp == 1);

    }

}//end GroupModInfoProtocol
