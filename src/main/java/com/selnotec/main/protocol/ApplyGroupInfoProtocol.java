/*
 * Fetches group join applications under protocol 2080. Sub-command 1 requests one page by count
 * and last id, and each reply is forwarded at once as a GroupApplyPM of type 0. Sub-command 2
 * requests another list that may arrive over several replies; these are buffered in applyItems
 * until the announced total has been consumed, then sent as one GroupApplyPM of type 1.
 * fetchedCount and applyItems carry that state across replies and are reset when sub-command 2 is
 * written.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.viewData.ItemDetail;

import java.util.LinkedList;
import java.util.List;

public class ApplyGroupInfoProtocol extends RequestProtocol {
    /**
     * Paging values written by sub-command 1. They persist on the instance until the next page
     * request replaces them.
     */
    private int lastId = -1;
    private int count = 0;
    /**
     * Records still expected in the current sub-command 2 exchange; zero or less means the next
     * reply starts a new total.
     */
    private int fetchedCount = 0;
    /**
     * Accumulates sub-command 2 records across replies. It is cleared when the request is written
     * and again after the UI message is sent.
     */
    private List<ItemDetail> applyItems = null;
    public ApplyGroupInfoProtocol(CoService m_service) {
        super(2080 /*0x820*/, m_service);
        applyItems = new LinkedList<>();
    }
    private void setLastId(int lastId) {
        this.lastId = lastId;
    }
    private void setCount(int count) {
        this.count = count;
    }
    /**
     * Fields are set before sendCommand because writeCommandBody reads them while building the
     * body.
     */
    public static void requestApplyGroupPage(CoService service, int count, int lastId) {
        ApplyGroupInfoProtocol ccProtocol = (ApplyGroupInfoProtocol)service.getProtocolHandler()
        .getCCProtocol(2080);
        ccProtocol.setLastId(lastId);
        ccProtocol.setCount(count);
        ccProtocol.sendCommand(1);
    }

    public static void requestMineApplyGroups(CoService service) {
        ApplyGroupInfoProtocol ccProtocol = (ApplyGroupInfoProtocol)service.getProtocolHandler()
        .getCCProtocol(2080);
        ccProtocol.sendCommand(2);
    }

    @Override
    public boolean writeCommandBody(int _subCMD, WriteBuffer buffer) {
        // Sub-command 2 sends no body but resets the accumulation state here, at write time,
        // before any reply arrives. Unknown sub-commands return false.
        switch (_subCMD) {
            case 2:
                this.fetchedCount = 0;
                applyItems.clear();
                break;
            case 1:
                buffer.writeInt(this.count);
                buffer.writeShort(this.lastId);
                buffer.writeByte((byte)0x02);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte subId = buffer.readByte();
        int num = 0;
        AppLogger.logDebug("apply_group", "NsGetApplyGroupInfo _subid=" + subId);
        switch (subId) {
            case 1:
                // Every field of a record is read in wire order, even those not forwarded, so that
                // the next record starts at the right position.
                num = buffer.readShort();
                GroupApplyPM applyGroupPM = GroupApplyPM.create(7);
                applyGroupPM.setApplyType(0);
                // The session's msgKey is compared with each record's manager id to choose the
                // displayed status; a manager id of 0 never matches.
                final int userRank = m_service.getSessionState().msgKey;
                for (int i = 0; i < num; ++ i) {
                    int applyUid = buffer.readInt();
                    FriendEntry applyFriend = m_service.getObjectManager().getAccount(applyUid);
                    int applyId = buffer.readInt();
                    int applyGid = buffer.readInt();
                    String applyGroupName = buffer.readUtf8String();
                    byte status = buffer.readByte();
                    int managerId = buffer.readInt();
                    int time = buffer.readInt();
                    String applyInfo = buffer.readUtf8String();
                    String digitid = buffer.readGbkString();
                    String nickname = buffer.readUtf8String();
                    byte[] avatar_id = buffer.readBytes(2);
                    String avatarFullId = buffer.readUtf8String();
                    applyFriend.setNickname(nickname);
                    applyFriend.setNickname(digitid);
                    applyFriend.setAvatarFromBytes(avatar_id);
                    applyFriend.setAvatarPath(avatarFullId);
                    // The enterprise id is taken from the cached group for applyGid through
                    // getSelectedIndex2.
                    int enterpriseID = m_service.getObjectManager().getNorGroup(applyGid).getSelectedIndex2();
                    AppLogger.logFatal("realTimeVoice ", "测试 NsGetApplyGroupInfo(onRespond) : enterpriseID=" + enterpriseID + ",gid=" + applyGid + ",statue=" + status);
                    // Same avatar naming as elsewhere. For example, bytes 1 and 12 give
                    // "0/012.jpg".
                    String avatarId = (avatar_id[0] - 1) + "/" + String.format("%03d", avatar_id[1]) + ".jpg";
                    applyGroupPM.setApplyUidAt(i, applyUid);
                    applyGroupPM.setApplyIdAt(i, applyId);
                    applyGroupPM.setApplyGidAt(i, applyGid);
                    applyGroupPM.setEnterpriseIdAt(i, enterpriseID);
                    applyGroupPM.setApplyGroupNameAt(i, applyGroupName);
                    // Example: with msgKey 500, a record with managerId 500 and status 1 shows 1,
                    // while a record with any other manager id and status 1 shows 3.
                    applyGroupPM.setApplyStatusAt(i, getGroupApplyStatus(status, 0 != managerId && userRank == managerId));
                    applyGroupPM.setApplyManagerIdAt(i, managerId);
                    applyGroupPM.setApplyTimeAt(i, time);
                    applyGroupPM.setApplyInfoAt(i, applyInfo);
                    applyGroupPM.setApplyDigitIdAt(i, digitid);
                    applyGroupPM.setApplyNickAt(i, nickname);
                    applyGroupPM.setApplyIconIdAt(i, avatarId);
                    applyGroupPM.setApplyIconFileAt(i, applyFriend.getCategory());
                    applyGroupPM.setApplyIconFileUrlAt(i, applyFriend.getAvatarPath());
                }
                AppLogger.logDebug("apply_group", "NsGetApplyGroupInfo num=" + num);
                applyGroupPM.setApplyNum(num);
                m_service.sendPm(applyGroupPM);
                break;
            case 2:
                // Only the first reply of an exchange sets fetchedCount from its total; later
                // replies just decrement it. Example: a total of 25 with replies of 10, 10 and 5
                // leaves 15, 5 and 0, and only the third reply triggers the UI message.
                int totalCount = buffer.readShort();
                if (fetchedCount <= 0) {
                    fetchedCount = totalCount;
                }
                num = buffer.readShort();
                AppLogger.logDebug("apply_group", "NsGetApplyGroupInfo GET_MINE_APPLY_GROUP totalNum = " + totalCount + " num=" + num);
                fetchedCount -= num;//the remaining items
                for (int i = 0; i < num; ++ i) {
                    // The record's fields are stored in ItemDetail slots: the first int in typeId,
                    // manager id in sizeIndex, time in rowIndex, info in extra and host name in
                    // link. The send loop below reads them back from the same slots.
                    int extraAndType = buffer.readInt();
                    int gid = buffer.readInt();
                    ItemDetail itemDetail = new ItemDetail(gid);
                    String groupName = buffer.readUtf8String();
                    byte applyStatus = buffer.readByte();
                    int managerId = buffer.readInt();
                    int time = buffer.readInt();
                    String applyInfo = buffer.readUtf8String();
                    String hostName = buffer.readUtf8String();
                    itemDetail.setTypeId(extraAndType);
                    itemDetail.setSubtitle2(groupName);
                    itemDetail.setFlags(applyStatus);
                    itemDetail.setSizeIndex(managerId);
                    itemDetail.setRowIndex(time);
                    itemDetail.setExtra(applyInfo);
                    itemDetail.setLink(hostName);
                    applyItems.add(itemDetail);
                }
                // A total of zero reaches this branch on the first reply and sends an empty list.
                if (fetchedCount <= 0) {
                    //send to ui
                    GroupApplyPM applyGroupPM1 = GroupApplyPM.create(7);
                    applyGroupPM1.setApplyNum(applyItems.size());
                    applyGroupPM1.setApplyType(1);
                    for (int i = 0; i < applyItems.size(); ++ i) {
                        ItemDetail itemDetail = applyItems.get(i);
                        int enterpriseId = m_service.getObjectManager().getNorGroup(itemDetail.getGroupKey())
                                .getSelectedIndex2();
                        applyGroupPM1.setApplyIdAt(i, itemDetail.getTypeId());
                        applyGroupPM1.setApplyGidAt(i, itemDetail.getGroupKey());
                        applyGroupPM1.setApplyGroupNameAt(i, itemDetail.getSubtitle2());
                        // flags holds the raw server status; unlike sub-command 1, it is not
                        // mapped through getGroupApplyStatus.
                        applyGroupPM1.setApplyStatusAt(i, itemDetail.getFlags());
                        applyGroupPM1.setEnterpriseIdAt(i, enterpriseId);
                        applyGroupPM1.setApplyManagerIdAt(i, itemDetail.getSizeIndex());
                        applyGroupPM1.setApplyTimeAt(i, itemDetail.getRowIndex());
                        applyGroupPM1.setApplyInfoAt(i, itemDetail.getExtra());
                        applyGroupPM1.setApplyHostNameAt(i, itemDetail.getLink());
                    }
                    m_service.sendPm(applyGroupPM1);
                    // Clearing after the send readies the list for the next exchange, since
                    // fetchedCount is already at or below zero.
                    applyItems.clear();
                }
                break;
        }
    }
    // maps the server's apply status to the displayed one, depending on whether the user manages the group
    private byte getGroupApplyStatus(byte in_status, boolean isGroupOwner) {
        byte out_status = -1;
        switch (in_status) {
            case 0:
            case 3:
                out_status = 0;
                break;
            case 1:
            case 5:
                out_status = (byte) (isGroupOwner ? 1 : 3);
                break;
            case 2:
                out_status = (byte) (isGroupOwner ? 2 : 4);
                break;
            case 4:
            case 6:
                out_status = 6;
                break;
        }
        return out_status;
    }
}
