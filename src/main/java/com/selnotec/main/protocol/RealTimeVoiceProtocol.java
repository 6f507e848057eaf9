/*
 * Carries real-time voice conference signalling over protocol command 0x851. The static senders
 * fetch the shared instance, set the channel id, option, uid list or creator id it needs, and call
 * sendCommand with a sub-command that writeCommandBody switches on to serialize those fields.
 * onRespond reads a sub-id and drives RealTimeVoiceMgr: it records the channel, session parameters
 * and media addresses, starts or ends the call, and posts RealTimeVoicePM objects through sendPm.
 * Sub-command 8 leaves its option and uid list in lastOpt and lastUids so the matching reply can
 * check and then reset them.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.config.DebugSettings;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

import java.util.ArrayList;

public class RealTimeVoiceProtocol extends RequestProtocol
{
    /**
     * createId is written by sub-commands 1 and 3, but only sendInvite sets it, so a join sends
     * whatever the last invite left, or 0 before any invite.
     */
    private int createId = 0;
    private byte opt = -1;
    private int channelId = 0;
    private ArrayList<Integer> uids;

    /**
     * Snapshot of the last sub-command 8 request for its reply; lastUids is the caller's own list
     * object, not a copy, and the reply handler clears it.
     */
    private ArrayList<Integer> lastUids;
    private byte lastOpt = -1;



    public RealTimeVoiceProtocol(CoService hd)
    {
        super(0x851, hd);
    }

    public static void sendInvite(CoService hd, ArrayList<Integer> uids, int createId)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setUids(uids);
        cmd.setCreateId(createId);
        cmd.sendCommand(1);
    }

    public static void sendJoin(CoService hd, int channelId)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setChannelId(channelId);
        cmd.sendCommand(3);
    }

    public static void sendLeave(CoService hd, int channelId)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setChannelId(channelId);
        cmd.sendCommand(4);
    }

    public static void sendClose(CoService hd, int channelId)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setChannelId(channelId);
        cmd.sendCommand(5);
    }

    public static void sendMembersOpt(CoService hd, int channelId, byte opt, ArrayList<Integer> uids)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setChannelId(channelId);
        cmd.setOpt(opt);
        cmd.setUids(uids);
        cmd.sendCommand(8);
    }

    /**
     * Sent only from the sub-id 10 reply handler; writeCommandBody has no case for 10, so it goes
     * out with an empty body.
     */
    private static void sendSubCmd10(CoService hd)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.sendCommand(10);
    }

    public static void sendOption(CoService hd, int channelId, byte opt)
    {
        RealTimeVoiceProtocol cmd = (RealTimeVoiceProtocol)hd.getProtocolHandler().getCCProtocol(0x851);
        cmd.setChannelId(channelId);
        cmd.setOpt(opt);
        cmd.sendCommand(12);
    }


    private void setCreateId(int createId)
    {
        this.createId = createId;
    }

    private void setChannelId(int channelId)
    {
        this.channelId = channelId;
    }

    private void setOpt(byte opt)
    {
        this.opt = opt;
    }

    private void setUids(ArrayList<Integer> uids)
    {
        this.uids = uids;
    }

    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer writer)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("realTimeVoice 0x851 onSend _subCMD=" + subCMD);
        // uids must be non-null for sub-commands 1 and 8, and its count is a short in 1 but an int
        // in 8. For sub-command 1 with uids [7, 9] and createId 5 the body is short 2, int 7, int
        // 9, int 5, 14 bytes. Sub-commands without a case write no body but still return true.
        switch (subCMD)
        {
            case 1:
                sb.append(",size =" + uids.size());
                sb.append(",uid = ");
                writer.writeShort(uids.size());
                for(int uid:uids)
                {
                    writer.writeInt(uid);
                    sb.append(uid);
                    sb.append(",");
                }
                writer.writeInt(createId);
                break;
            case 3:
                sb.append(",channelID=" + channelId);
                writer.writeInt(channelId);
                writer.writeInt(createId);
                break;
            case 4:
                sb.append(",channelID=" + channelId);
                writer.writeInt(channelId);
                break;
            case 5:
                sb.append(",channelID=" + channelId);
                writer.writeInt(channelId);
                break;
            case 8:
                sb.append(",channelID=" + channelId);
                sb.append(",opt=" + opt);
                sb.append(",size=" + uids.size());
                sb.append(",uid = ");
                // Recorded before writing so the case 8 reply can check whether option 1 named the
                // own uid.
                lastUids = uids;
                lastOpt = opt;

                writer.writeInt(channelId);
                writer.writeByte(opt);
                writer.writeInt(uids.size());
                for(int uid:uids)
                {
                    writer.writeInt(uid);
                    sb.append(uid);
                    sb.append(",");
                }
                break;
            case 12:
                sb.append(",channelID=" + channelId);
                sb.append(",opt=" + opt);

                writer.writeInt(channelId);
                writer.writeByte(opt);
                break;
        }
        AppLogger.logInfo(sb.toString());
        return true;
    }

    @Override
    public void onRespond(ReadBuffer reader)
    {
        byte _subid = reader.readByte();
        RealTimeVoiceMgr rtvMgr = m_service.getRealTimeVoiceMgr();

        StringBuilder rbStr = new StringBuilder();
        rbStr.append("realTimeVoice 0x851 onRespond _subid=" + _subid);

        switch (_subid)
        {
            case 1:
            {
                // Only replies with client flag 3 act; other flags are just logged.
                int cFlag = reader.readInt();
                byte res = reader.readByte();
                int _channelID = reader.readInt();
                int _createTime = reader.readInt();

                rbStr.append(",res = ").append(res);
                rbStr.append(",channelID=").append(_channelID);
                rbStr.append(",createTime=").append(_createTime);
                rbStr.append(",client_flag=").append(cFlag);

                if (cFlag == 3)
                {
                    String value;
                    // On success the channel is recorded and joined: sendLeave sends sub-command 4,
                    // which the server takes as the join (its reply is case 4 below).
                    if (res == 0)
                    {
                        rtvMgr.setChannelId(_channelID);
                        sendLeave(m_service, _channelID);
                    }
                    else
                    {
                        // Results 3 and 4 pick their own texts and any other non-zero result the
                        // generic retry text; the call then ends and the text goes out through
                        // sendCallMsg with code 1500.
                        switch (res)
                        {
                            case 3:
                                value = m_service.getString(R.string.rtv_other_terminal_speaking);
                                break;
                            case 4:
                                value = m_service.getString(R.string.rtv_opp_speaking);
                                break;
                            default:
                                value = m_service.getString(R.string.rtv_exception_please_recall);
                                break;
                        }
                        rtvMgr.endCall();
                        rtvMgr.sendCallMsg(1500, value);
                    }
                }
                break;
            }
            case 2:
            {
                int channelId = reader.readInt();
                int createTime = reader.readInt();
                int createID = reader.readInt();
                int inviteUid = reader.readInt();
                // A negative count is clamped to 0 so no member entries are read.
                int num = Math.max(0, reader.readInt());
                rbStr.append(",channelID=").append(channelId);
                rbStr.append(",createTime=").append(createTime);
                rbStr.append(",createID=").append(createID);
                rbStr.append(",invite=").append(inviteUid);
                rbStr.append(",myUid=").append(m_service.getSessionState().msgKey);
                rbStr.append(",num=").append(num);
                rbStr.append(",[");

                // While already in a valid state on another channel, the offered channel is closed
                // with sendClose and its member entries are left unread.
                if(rtvMgr.hasValidState() && channelId != rtvMgr.getChannelId())
                {
                    sendClose(m_service, channelId);
                    rbStr.append("]");
                    break;
                }

                // In state 1 the handler returns at once, so the trailing log line is skipped and
                // the member entries are not read.
                if(rtvMgr.getState() == 1)
                {
                    AppLogger.logTrace("rtv_debug", "NsRTVConferenceControl:onRespond:251:");
                    return;
                }
                // Switches the manager's type and state to 1, then posts two messages: sub-command
                // 1 with the creator's display name and sub-command 11 with one name and state
                // byte per member.
                rtvMgr.changeTypeAndState(1, 1);
                RealTimeVoicePM am1 = RealTimeVoicePM.forSubCmd(1);
                am1.setPriority(rtvMgr.getType());
                am1.setRangeText(rtvMgr.getDisplayName(createID));
                m_service.sendPm(am1);

                RealTimeVoicePM am2 = RealTimeVoicePM.forSubCmd(11);
                am2.setCount(num);

                // Each member entry is an int uid followed by a state byte, 5 bytes, so 3 members
                // take 15 bytes.
                for (int i = 0; i < num; ++i)
                {
                    int opUid = reader.readInt();
                    byte opState = reader.readByte();

                    rbStr.append(opUid);
                    rbStr.append("/");
                    rbStr.append(opState);
                    rbStr.append(",");
                    am2.setItemText(i, rtvMgr.getDisplayName(opUid));
                    am2.setItemByte(i, opState);
                }
                m_service.sendPm(am2);

                // Starts the state listener, records the channel, starts the audio engine with
                // argument 1, shows a conference notification keyed on the creator's hash key, and
                // plays the message sound.
                rtvMgr.startCallingStateListener();

                rtvMgr.setChannelId(channelId);
                CoService.getInstance().getRealTimeAudioEngine().startEngine(1);

                NotifyManager.showConferenceVoice(m_service, ChatTarget.makeHashKey(0, createID), rtvMgr.getState());
                m_service.getSoundManager().playMsgSound();

                rbStr.append("]");
                break;
            }
            case 3:
            {
                int _channelID = reader.readInt();
                rbStr.append(",channelID=").append(_channelID);
                // The extra push-mode byte is read only when DebugSettings.serverEnv is 3, so the
                // reply layout depends on that setting.
                if(DebugSettings.serverEnv == 3)
                {
                    byte _pushMode = reader.readByte();
                }
                // Only a notice for the current channel ends the call; others are only logged.
                if (_channelID == rtvMgr.getChannelId())
                {
                    rtvMgr.endCall();
                    rtvMgr.sendCallMsg(0, null);
                }
                break;
            }
            case 4:
            {
                int _channelID = reader.readInt();
                byte res = reader.readByte();
                rbStr.append(",channelID=").append(_channelID);
                rbStr.append(",res=").append(res);
                // Success needs result 0 and manager type 1; any failure, including result 0 with
                // another type, ends the call with the join-failed text and leaves the rest of the
                // reply unread.
                if ((res == 0) && (rtvMgr.getType() == 1))
                {
                    // Java evaluates arguments left to right, so the GBK name and the two ints are
                    // read in wire order.
                    rtvMgr.setSessionParams(reader.readGbkString(), reader.readInt(), reader.readInt());
                    rtvMgr.setChannelId(_channelID);
                    // Each address entry is a GBK string, a short that is read and dropped, then
                    // the port short.
                    int sLen = reader.readShort() & 0xFFFF;
                    String[] mAddrs = new String[sLen];
                    int[] mPorts = new int[sLen];
                    for (int i = 0; i < sLen; ++i)
                    {
                        mAddrs[i] = reader.readGbkString();
                        reader.readShort();
                        mPorts[i] = reader.readShort();
                    }
                    rtvMgr.setRTVAddresses(mAddrs, mPorts);
                    // State 1 starts the call directly and state 0 connects to the server and
                    // joins; any other state only keeps the stored parameters.
                    if (rtvMgr.getState() == 1)
                    {
                        rtvMgr.startCall();
                    }
                    else if (rtvMgr.getState() == 0)
                    {
                        rtvMgr.linkServerAndJoinChannel();
                    }
                }
                else
                {
                    rtvMgr.endCall();
                    rtvMgr.sendCallMsg(0,m_service.getString(R.string.rtv_con_join_fail));
                }
                break;
            }
            case 5:
            {
                int _channelID = reader.readInt();
                byte res = reader.readByte();
                rbStr.append(",channelID=").append(_channelID);
                rbStr.append(",res=").append(res);
                // The call ends only when the close succeeded for the current channel.
                if ((res == 0) && (_channelID == rtvMgr.getChannelId()))
                {
                    rtvMgr.endCall();
                }
                break;
            }
            case 6:
            {
                int _channelID = reader.readInt();
                rbStr.append(",channelID =").append(_channelID);
                if (_channelID == rtvMgr.getChannelId())
                {
                    rtvMgr.endCall();
                    rtvMgr.sendCallMsg(0, m_service.getString(R.string.rtv_do_at_other_place));
                }
                break;
            }
            case 7:
            {
                int channelID = reader.readInt();
                int length = Math.max(0, reader.readInt());
                // A reply for another channel returns before its entries are read and without
                // logging.
                if (channelID != rtvMgr.getChannelId())
                {
                    return;
                }

                RealTimeVoicePM am = RealTimeVoicePM.forSubCmd(12);
                am.setMode((byte) 2);
                am.setCount(length);

                rbStr.append(",channelID=").append(channelID);
                rbStr.append(",curChannelID=").append(rtvMgr.getChannelId());
                rbStr.append(",length=").append(length);
                rbStr.append(",[");

                boolean needStart = false;
                for (int i = 0; i < length; ++i)
                {
                    int operator = reader.readInt();
                    byte state = reader.readByte();
                    String key = rtvMgr.getDisplayName(operator);
                    am.setItemText(i, key);
                    rbStr.append(key);
                    rbStr.append("/");
                    rbStr.append(state);
                    rbStr.append(",");
                    am.setItemByte(i, state);

                    // needStart becomes true once any other member has state 1, whatever the
                    // order of the entries.
                    if (state == 1 && operator != m_service.getSessionState().msgKey)
                    {
                        needStart = true;
                    }
                }
                // The video engine starts only for type 1 while the manager is still in state 0.
                if ((needStart) && (rtvMgr.getType() == 1) && (rtvMgr.getState() == 0))
                {
                    rtvMgr.startVideoEngine();
                }
                rbStr.append("]");
                m_service.sendPm(am);
                break;
            }
            case 8: {
                // Read together with lastOpt and lastUids from the preceding sub-command 8 send;
                // contains boxes the own uid to Integer, so it matches by value. A non-zero result
                // shows the failure text; success with option 1 naming the own uid ends the call.
                byte result = reader.readByte();

                rbStr.append(",res=").append(result);
                rbStr.append(",opt=").append(lastOpt);
                if (result != 0) {
                    m_service.sendTextToUi(m_service.getString(R.string.fail_to_opt));
                } else {
                    if (lastOpt == 1 && lastUids.contains(m_service.getSessionState().msgKey)) {
                        rbStr.append(", self quit!");
                        rtvMgr.endCall();
                        rtvMgr.sendCallMsg(0, null);
                    }
                }

                // Reset after every reply, so a later reply finds lastOpt at -1 and an empty list.
                lastOpt = -1;
                lastUids.clear();

                break;
            }
            case 9:
            {
                int queryChannelId = reader.readInt();
                int _optorID = reader.readInt();
                byte opt = reader.readByte();
                int length = Math.max(0, reader.readInt());
                rbStr.append(",channelID=").append(queryChannelId);
                rbStr.append(",optID=").append(_optorID);
                rbStr.append(",opt=").append(opt);
                rbStr.append(",length=").append(length);
                rbStr.append(",[");

                // A broadcast for another channel returns after its header, before its uid list
                // and without logging.
                if (queryChannelId != rtvMgr.getChannelId())
                {
                    return;
                }
                boolean selfRemoved = false;
                RealTimeVoicePM am = RealTimeVoicePM.forSubCmd(12);
                am.setCount(length);
                am.setMode(opt);

                for (int i = 0; i < length; ++i)
                {
                    int _uID = reader.readInt();
                    String tmpHashKey = rtvMgr.getDisplayName(_uID);
                    rbStr.append(",tmpHashKey=").append(tmpHashKey);
                    am.setItemText(i, tmpHashKey);
                    // Option 1 naming the own uid marks this client as removed; the call then ends
                    // instead of the member update being posted.
                    if ((opt == 1) && (_uID == m_service.getSessionState().msgKey))
                    {
                        selfRemoved = true;
                    }
                }
                if (DebugSettings.serverEnv == 3)
                {
                    byte inviteType = reader.readByte();
                }
                if (selfRemoved)
                {
                    rtvMgr.endCall();
                    rtvMgr.sendCallMsg(0, null);
                }
                else
                {
                    m_service.sendPm(am);
                }
                rbStr.append("]");
                break;
            }
            case 10:
            {
                // Unlike sub-id 4, the address strings here are read as UTF-8 while the name stays
                // GBK; the channel and session parameters are stored before the call starts.
                int _channelID = reader.readInt();

                String name = reader.readGbkString();
                int cAddress = reader.readInt();
                int cPort = reader.readInt();

                rtvMgr.setChannelId(_channelID);
                rtvMgr.setSessionParams(name, cAddress, cPort);

                int sLen = reader.readShort() & 0xFFFF;
                String[] mAddrs = new String[sLen];
                int[] mPorts = new int[sLen];
                for (int i = 0; i < sLen; ++i)
                {
                    mAddrs[i] = reader.readUtf8String();
                    reader.readShort();
                    mPorts[i] = reader.readShort();
                }
                rtvMgr.setRTVAddresses(mAddrs, mPorts);
                // The call starts before the member list that follows is read; the handler ends by
                // sending sub-command 10 back with an empty body.
                rtvMgr.startCall();

                int itemCounts = Math.max(0, reader.readInt());
                RealTimeVoicePM am = RealTimeVoicePM.forSubCmd(11);
                am.setCount(itemCounts);
                for (int i = 0; i < itemCounts; ++i)
                {
                    int uid = reader.readInt();
                    byte uState = reader.readByte();

                    am.setItemText(i, rtvMgr.getDisplayName(uid));
                    am.setItemByte(i, uState);
                }
                m_service.sendPm(am);
                sendSubCmd10(m_service);
                break;
            }
            case 11:
                // Ends the call only when the manager type is 1.
                if(m_service.getRealTimeVoiceMgr().getType() == 1)
                {
                    rtvMgr.endCall();
                    rtvMgr.sendCallMsg(0, null);
                }
                break;

            default:

                break;
        }
        // Reached only through break; every early return skips this log line.
        AppLogger.logVerbose(rbStr.toString());
    }
}
