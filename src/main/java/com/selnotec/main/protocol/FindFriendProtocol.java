/*
 * Sends friend and group lookups over protocol 1105 and turns each reply into an in-process packet
 * for the rest of the app. Static senders pick a sub-command: 1 and 7 for search strings, 2 for a
 * group id, 5 for a member id and 8 for a digit id. Each stores its argument in a field of the
 * instance registered under 1105 and calls sendCommand, and writeCommandBody writes that field.
 * onRespond reads the sub-command from the reply itself and parses the matching layout.
 * Sub-command 7 results may arrive in several packets; they accumulate in resultList, which
 * setSearchKey resets at the start of each search.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchMembersPacket;

import java.util.ArrayList;

public class FindFriendProtocol extends RequestProtocol {

    /**
     * Argument for sub-command 8 only.
     */
    private String digitId = null;
    private String searchKey = null;
    /**
     * Collects search hits across reply packets; created or cleared by setSearchKey.
     */
    private ArrayList<FriendEntry> resultList = null;
    /**
     * Shared by sub-commands 2 and 5; in case 2 it is the fallback group id reported when the
     * lookup fails.
     */
    private int targetId = 0;

    public FindFriendProtocol(CoService _svc) {
        super(1105, _svc);
    }

    public static void sendFindByDigitId(CoService svc, String searchStr){
        FindFriendProtocol sender = (FindFriendProtocol) svc.getProtocolHandler().getCCProtocol(1105);
        AppLogger.logFatal("dev_trace", "NsFindFriendGroup:sendNsFindFriend:44:digitId="+searchStr);
        sender.setSearchKey(searchStr);
        sender.sendCommand(1);
    }

    public static void sendGroupQuery(CoService svc,int gid){
        FindFriendProtocol sender = (FindFriendProtocol) svc.getProtocolHandler().getCCProtocol(1105);
        sender.setTargetId(gid);
        sender.sendCommand(2);
    }

    public static void sendFindBySearchString(CoService svc, SearchMembersPacket pm){
        FindFriendProtocol sender = (FindFriendProtocol) svc.getProtocolHandler().getCCProtocol(1105);
        String searchStr = pm.getSearchString();
        AppLogger.logFatal("dev_trace", "NsFindFriendGroup:sendNsFindFriendSearchString:59:searchStr="+searchStr);
        sender.setSearchKey(searchStr);
        sender.sendCommand(7);
    }

    public static void sendMemberQuery(CoService svc, int targetId){
        FindFriendProtocol sender = (FindFriendProtocol) svc.getProtocolHandler().getCCProtocol(1105);
        sender.setTargetId(targetId);
        sender.sendCommand(5);
    }

    /**
     * Unlike the other senders, this one takes no service argument and goes through
     * CoService.getInstance().
     */
    public static void sendQueryUid(String digitId) {
        FindFriendProtocol sender = (FindFriendProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1105);
        sender.digitId = digitId;
        sender.sendCommand(8);
    }

    private void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * Resets resultList so that hits from an earlier search are not mixed into the new one; both
     * search senders go through here.
     */
    private void setSearchKey(String searchStr) {
        this.searchKey = searchStr;
        if (resultList==null){
            resultList = new ArrayList<>();
        }else {
            resultList.clear();
        }
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer sendPacket) {
        switch (subCmd) {
            case 1:
            case 7:
                // Sub-commands 1 and 7 share the same body: the key as a UTF-8 string.
                sendPacket.writeUtf8String(searchKey);
                break;
            case 2:
                sendPacket.writeInt(targetId);
                break;
            case 5:
                sendPacket.writeInt(targetId);
                sendPacket.writeInt(targetId);
                break;
            case 8:{
                AppLogger.logVerbose("dev NsFindFriendGroup onSend  m_digitID=" + digitId);
                sendPacket.writeUtf8String(digitId);
                break;
            }
            default:
                break;
        }
        // Returns true for every sub-command, including ones that write no body.
        return true;
    }

    @Override
    public boolean onRespond(int identity, ReadBuffer receivePacket) {
        // The reply's own sub-command byte drives the switch; identity is only logged.
        byte subIdentifier = receivePacket.readByte();
        switch (subIdentifier){

            case 1:{
                byte optResult = receivePacket.readByte();
                AppLogger.logInfo("NsFindFriendGroup, 0x7, result="+optResult+", identity="+identity);
                if (optResult == 0) {
                    m_service.getObjectManager();
                    int msgKey = m_service.getSessionState().msgKey;
                    // Reads a single user record in which only the uid and the final byte are
                    // used; the discarded reads advance past the fields that come before vs.
                    int uid = receivePacket.readInt();
                    receivePacket.readGbkString();
                    receivePacket.readUtf8String();
                    receivePacket.readBytes(2);
                    receivePacket.readGbkString();
                    receivePacket.readByte();
                    byte vs = receivePacket.readByte();
                    // The friend group with pid 1 is the group the user is added to; without it
                    // nothing is sent, and break leaves the switch.
                    FriendList sp = m_service.getObjectManager().getFriendByPid(1);
                    if (sp == null) {
                        AppLogger.logError("debugTest", "NsFindFriendGroup"+"(PERSONAL_FIND_FRIEND)contact sp is null : ");
                        break;
                    }
                    // Builds a sub-command 1 member packet naming the found user by hash key (kind
                    // 0, uid) and the group to add them to, with an empty question.
                    SearchMembersPacket pmInfo= SearchMembersPacket.createWithSubCmd(1);
                    pmInfo.setVmod(vs);
                    pmInfo.setQuestion("");
                    pmInfo.setHashKey(ChatTarget.makeHashKey(0, uid));
                    pmInfo.setAddSpHashKey(sp.getHashKey());
                    pmInfo.setName(sp.getName());

                    m_service.sendPm(pmInfo);
                }
            }break;

            case 7:{
                byte optResult = receivePacket.readByte();
                AppLogger.logInfo("NsFindFriendGroup, 0x7, result="+optResult+", identity="+identity);
                if (optResult == 0) {
                    // Each packet carries an index and a count; hits are appended to resultList
                    // across packets.
                    int packageIndex = receivePacket.readShort();
                    int readSize = receivePacket.readShort();
                    ObjectManager objMgr = m_service.getObjectManager();
                    int msgKey = m_service.getSessionState().msgKey;
                    AppLogger.logInfo("NsFindFriendGroup, 0x7, length="+readSize);
                    for (int i = 0; i < readSize; i++) {
                        int uid = receivePacket.readInt();
                        String displayName =  receivePacket.readGbkString();
                        String digitId = receivePacket.readUtf8String();
                        receivePacket.readBytes(2);
                        receivePacket.readGbkString();
                        receivePacket.readByte();
                        byte vs = receivePacket.readByte();
                        // Skips the logged-in user, whose id is the session msgKey, so one's own
                        // account never appears in results.
                        if (uid != msgKey) {
                            // The entry from getAccount is filled in place: the digit id goes into
                            // remark and the vs byte into the sort key.
                            FriendEntry aVerifyInfo =  objMgr.getAccount(uid);
                            aVerifyInfo.setName(displayName);
                            aVerifyInfo.setRemark(digitId);
                            aVerifyInfo.setSortKey(vs);
                            resultList.add(aVerifyInfo);
                        }
                    }

                    // The search type follows the entries, so every entry field must be consumed
                    // first.
                    byte searchType = receivePacket.readByte();
                    // 检查是否分包结束
                    if (packageIndex == 0) {
                        // A packet with index 3 only adds its hits; the whole accumulated list is
                        // sent once a packet with index 0 arrives.
                        SearchMembersPacket.sendMemberList(m_service, resultList, searchType);
                    }
                }
            }
            break;

            // Group lookup reply; the defaults let a failure report still carry the requested gid
            // and empty strings.
            case 2:{
                byte optResult = receivePacket.readByte();
                int gid = targetId;
                String name = "";
                String owner = "";
                int members = 0;
                String reserve3= "";
                int verifyType= 0;
                boolean isInGroup=false;
                if (optResult==0){
                    gid = receivePacket.readInt();
                    name = receivePacket.readUtf8String();
                    owner = receivePacket.readUtf8String();
                    members = receivePacket.readShort();
                    isInGroup=(receivePacket.readByte() ==1);
                    verifyType= receivePacket.readByte();
                    // Two ints are skipped before the reserve string.
                    receivePacket.readInt();
                    receivePacket.readInt();
                    reserve3 = receivePacket.readUtf8String();
                    AppLogger.logInfo("NsFindFriendGroup, 0x451-0x2, onRespond, success, gid="+gid+", name="+name+", ownerName="+owner+", memberNum="+members+", isInIt="+isInGroup+", verifyType="+verifyType);
                }else {
                    AppLogger.logInfo("NsFindFriendGroup, 0x451-0x2, onRespond, optResult="+optResult+",gid="+gid);
                }
                // Request type 13 carries both success and failure, with optResult in value12 so
                // the receiver can tell them apart.
                ProcessPacket packet = ProcessPacket.createRequestTypeOne(13);
                packet.setValue12(optResult);
                packet.setValue22(verifyType);
                packet.setFlag3(isInGroup);
                packet.setText23(owner);
                packet.setText25(name);
                packet.setParam1(gid);
                packet.setText83(reserve3);
                m_service.sendPm(packet);
            }
            break;

            case 8:
                String digitId = receivePacket.readUtf8String();
                // A zero status byte means success, and only then is a uid present; otherwise -1
                // is reported.
                boolean isSuccess = receivePacket.readByte() == 0;
                int uid = -1;
                if (isSuccess) {
                    uid = receivePacket.readInt();
                }
                AppLogger.logDebug("qrcode", "NsFindFriendGroup QUERY_UID digitId=" + digitId + ", isSuccess=" + isSuccess + ", uid=" + uid);
                m_service.sendPm(GroupSettingProcess.ofOptionalValue(isSuccess, digitId, uid));
                break;

            // Member lookup reply, which starts with the queried id before the result byte; this
            // local targetId hides the field. On failure that echoed id becomes param1, and on
            // success the returned spId does.
            case 5:
                int targetId = receivePacket.readInt();
                byte optResult = receivePacket.readByte();
                ProcessPacket packet = ProcessPacket.createRequestTypeOne(19);
                if (optResult==0){
                    int spId= receivePacket.readInt();
                    String dn= receivePacket.readUtf8String();
                    String ds= receivePacket.readUtf8String();
                    receivePacket.readByte();
                    packet.setParam1(spId);
                    packet.setValue12(optResult);
                    packet.setText25(dn);
                    packet.setText23(ds);
                }else {
                    packet.setParam1(targetId);
                    packet.setValue12(optResult);
                }
                m_service.sendPm(packet);
                break;
            default:
                break;


        }
        return true;
    }

}
