/*
 * Builds and parses messages for protocol 1792. Each static helper takes the object the protocol
 * handler returns for 1792, stores a target or query id in its fields, and sends a numbered
 * command. The id must be set before sendCommand, because writeCommandBody reads it from those
 * fields to build the body. onRespond reads a sub-command byte and decodes the matching reply
 * layout. It updates group details, reminders or group member counts in the object manager and
 * passes the results on through sendPm or the group info packet.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DepartMember;

import java.util.Arrays;

public class InfoQueryProtocol extends com.selnotec.main.protocol.RequestProtocol {

    /**
     * Command 1 carries a count of 1 followed by targetId, so one contact is queried per call.
     */
    public static void queryContact(CoService svc, int dstID) {
        InfoQueryProtocol obj = (InfoQueryProtocol) svc.getProtocolHandler().getCCProtocol(1792);
        obj.setTargetId(dstID);
        obj.sendCommand(1);
    }

    public static void queryGroupInfo(CoService service, int dstID) {
        InfoQueryProtocol obj = (InfoQueryProtocol) service.getProtocolHandler().getCCProtocol(1792);
        obj.setTargetId(dstID);
        obj.sendCommand(7);
    }

    /**
     * Unlike the other helpers, this one fills queryId, because command 6 writes queryId rather
     * than targetId, again after a count of 1.
     */
    public static void queryGroupMembers(CoService service, int groupID) {
        InfoQueryProtocol obj = (InfoQueryProtocol) service.getProtocolHandler().getCCProtocol(1792);
        obj.setQueryId(groupID);
        obj.sendCommand(6);
    }

    /**
     * 查询团队成员人数
     *
     * @param groupID
     */
    public static void queryMemberNum(CoService svc, int groupID) {
        // Command 8 writes only the group id as its body, with no leading count.
        InfoQueryProtocol obj = (InfoQueryProtocol) svc.getProtocolHandler().getCCProtocol(1792);
        obj.setTargetId(groupID);
        obj.sendCommand(8);
    }

    private void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    private void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    // Members variables
    private int gid;
    private int targetId;
    private int queryId;

    /**
     * Constructor.
     *
     * @param service
     *      Service Object.
     */
    public InfoQueryProtocol(CoService service) {
        // targetId and queryId start at -1, so a command sent before any setter runs writes -1 as
        // the id.
        super(1792, service);
        gid = 0;
        targetId = -1;
        queryId = -1;
    }

    @Override
    public boolean writeCommandBody(int command, WriteBuffer wb) {
        // Only the body is written here. Command 2 writes a single zero int, and unknown commands
        // write nothing but still return true. Case 8 returns true directly, which gives the same
        // result as reaching the end.
        switch (command) {
            case 1:
                wb.writeShort(1);
                wb.writeInt(targetId);
                break;
            case 2:
                wb.writeInt(0);
                break;
            case 6:
                wb.writeShort(1);
                wb.writeInt(queryId);
                break;
            case 7:
                wb.writeInt(targetId);
                break;
            case 8: {
                wb.writeInt(targetId);
            }
            return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        // The first byte selects the layout of the rest of the reply. Unknown sub-commands are
        // ignored and nothing more is read.
        int subCmd = buf.readByte();
        switch (subCmd) {
            case 1: {
                // Fixed data.
                int usize = buf.readShort();
                // This local gid shadows the field of the same name; only sub-command 2 stores
                // into the field.
                int gid = buf.readInt();

                // Online flags.
                byte[] onlineFlag = buf.readBytes(4);

                // Group signature.
                String gsign = buf.readGbkString();

                // Get the session state.
                com.selnotec.main.objmgr.LsParser ss = m_service.getSessionState();

                // Get current message object.
                com.selnotec.main.objects.GroupDetail gi = m_service.getObjectManager().loadLoginUser(ss.msgKey);
                // Only the last two of the four flag bytes reach the avatar, since copyOfRange
                // excludes index 4 and so takes bytes 2 and 3.
                gi.setAvatarFromBytes(Arrays.copyOfRange(onlineFlag, 2, 4));
                gi.setDescription(gsign);

                // Send out group info.
                com.selnotec.main.processPM.GroupInfoPacket.sendGroupInfo(gi, m_service);

                // Send message to UI.
                gi.pushGroupUpdate();
                // Sub-command 1 also sends gi through sendPm after the update push; sub-command 2
                // does not.
                m_service.sendPm(gi);
            }
            break;
            case 2: {
                // Get the session state.
                com.selnotec.main.objmgr.LsParser sess = m_service.getSessionState();

                // Get current message object.
                com.selnotec.main.objects.GroupDetail gi = m_service.getObjectManager().loadLoginUser(sess.msgKey);

                // Only flag 1 is handled.
                int r = buf.readByte();
                // The detail object is already loaded at this point, but any flag other than 1
                // returns before the group id, signature or alias is read.
                if (r != 1)
                    return;

                // Gid.
                int groupId = buf.readInt();

                // Group signature.
                String groupSign = buf.readGbkString();

                // Alias.
                String alias = buf.readUtf8String();
                // Sub-command 2 is the only place that records a group id in the field.
                gid = groupId;
                gi.setGid(groupId);
                gi.setDescription(groupSign);
                gi.setAlias(alias);

                // Send out group info.
                com.selnotec.main.processPM.GroupInfoPacket.sendGroupInfo(gi, m_service);

                // Send message to UI.
                gi.pushGroupUpdate();
            }
            break;
            case 3: {
                // The single byte is consumed and discarded.
                buf.readByte();
            }
            break;
            case 6: {
                com.selnotec.main.objmgr.background.RemindManager rm = m_service.getObjectManager().getFriendBG();
                // Read count.
                int cnt = buf.readShort();
                // Each reminder record must be read in exactly this wire order, since every field
                // advances the same buffer.
                for (int i = 0; i < cnt; ++i) {
                    // Get schedule info.
                    com.selnotec.main.objects.ScheduleInfo si = rm.getReminder(buf.readInt());

                    // Level for reminder.
                    int lvl = buf.readInt();
                    si.setLevel(lvl);
                    // Schedule type.
                    byte schType = buf.readByte();
                    si.setMode(schType);
                    // The value is stored as repeat days and, when duration is still 0, also
                    // copied into duration. For example, a new reminder with duration 0 and a read
                    // value of 7 ends with both set to 7.
                    int firstDay = buf.readInt();
                    si.setRepeatDays(firstDay);
                    // Set to first day only if not set.
                    if (si.getDuration() == 0) {
                        si.setDuration(si.getRepeatDays());
                    }

                    // Title and Summary.
                    String title = buf.readUtf8String();
                    String subject = buf.readUtf8String();
                    si.setTitle(title);
                    si.setSummary(subject);

                    byte limit = buf.readByte();
                    si.setLimit(limit);

                    // Target assign.
                    int targetCount = buf.readShort();
                    // The target count is stored as priority, and the loop bound reads it back
                    // through getPriority. With a short of 3, three type-and-key pairs are read
                    // and added as tags.
                    si.setPriority(targetCount);
                    // Targets.
                    for (int j = 0; j < si.getPriority(); ++j) {
                        int targetType = com.selnotec.main.objects.ScheduleInfo.decodeType(buf.readByte());
                        int targetKey = buf.readInt();
                        si.addTag(com.selnotec.main.objects.ChatTarget.makeHashKey(targetType, targetKey));
                    }

                    // Step information.
                    byte step = (buf.readByte());
                    si.setStep(step);
                    byte interval = buf.readByte();
                    si.setInterval(interval);
                    int offset = buf.readInt();
                    si.setOffset(offset);
                    // A GBK string is read and discarded so the following status int is read from
                    // the right position.
                    buf.readGbkString();

                    int status = buf.readInt();
                    si.setStatus(status);

                    // Only mode 10 reads an extra UTF-8 remark from the buffer. Mode 3 derives its
                    // remark locally, and every other mode reads nothing more.
                    if (si.getMode() == 10) {// Mode 10 carries an extra remark.
                        String remark = buf.readUtf8String();
                        si.setRemark(remark);
                    } else if (si.getMode() == 3) {// 设置 年月日 提醒备注
                        si.updateRemarkFromDay();
                    }
                    // Replace the reminder.
                    rm.sendReminder(si);
                } // for
            }
            break;
            case 8: {
                int gid = buf.readInt();
                byte hasPower = buf.readByte();
                // The two counts follow only when hasPower is 1; otherwise the group is neither
                // updated nor sent. Only maxCount is stored, as rank2, while curCount is only
                // logged.
                if (hasPower == 1) {
                    int maxCount = buf.readShort();
                    int curCount = buf.readShort();
                    com.selnotec.main.misc.AppLogger.logFatal("debugTest", "NsCCInfoQuery(QUERY_NORGROUP_MEMBER_NUM) : " + maxCount + " , " + curCount);
                    com.selnotec.main.objects.GroupInfo2 gi = m_service.getObjectManager().getNorGroup(gid);
                    gi.setRank2(maxCount);
                    m_service.sendPm(gi);
                }
            }
            break;
            case 7: {
                // Get gid.
                int qgid = buf.readInt();

                byte hasPower = buf.readByte();
                com.selnotec.main.misc.AppLogger.logDebug("收到0x700 0x7协议, gid: " + qgid + ", 是否有权限查看群成员人数: " + (hasPower == 1 ? "true" : "false"));
                // 团队人数
                int co_count = -1;
                if (hasPower == 1) {
                    co_count = buf.readShort();
                    buf.readShort();
                    com.selnotec.main.misc.AppLogger.logDebug("gid: " + qgid + ", 群成员人数为" + co_count);
                }

                DepartMember di = m_service.getObjectManager().getCoGroup(qgid);
                di.setOrder(co_count);
                m_service.sendPm(di);
            }
            break;
        }
    } // onRespond()
} // InfoQueryProtocol
