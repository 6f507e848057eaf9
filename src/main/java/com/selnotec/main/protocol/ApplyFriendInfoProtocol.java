/*
 * Fetches friend applications under protocol 2113: two list queries (sub-commands 1 and 2, whose
 * replies use different record layouts) and the details of one application (sub-command 4). The
 * static helpers store count, request id or apply id in fields of the handler's instance, then
 * call sendCommand, which leads to writeCommandBody serializing those fields; the setters
 * therefore run first. onRespond dispatches on the first reply byte, decodes the records, and
 * posts a GroupSettingProcess. Both list replies use sub-command 3, told apart by valueThree 0 or
 * 1, and the detail reply uses sub-command 9.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.processPM.GroupSettingProcess;

import java.io.IOException;

import org.apache.commons.net.util.Base64;

public class ApplyFriendInfoProtocol extends RequestProtocol {
    /**
     * Values persist on this instance between requests, and each helper sets only the fields its
     * sub-command writes. For example, requestApplyDetail leaves count and requestId as they were.
     */
    private int requestId = -1;
    private int count = 0;
    private int applyId = -1;

    public ApplyFriendInfoProtocol(CoService m_service) {
        super(2113, m_service);
    }

    private void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    private void setCount(int count) {
        this.count = count;
    }

    private void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public static void requestApplyList(CoService service, int count, int requestId) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) service.getProtocolHandler().getCCProtocol(2113);
        protocol.setCount(count);
        protocol.setRequestId(requestId);
        protocol.sendCommand(1);
    }

    public static void requestMineApplyList(CoService service, int count, int requestId) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) service.getProtocolHandler().getCCProtocol(2113);
        protocol.setCount(count);
        protocol.setRequestId(requestId);
        protocol.sendCommand(2);
    }

    public static void requestApplyDetail(CoService service, int applyId) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) service.getProtocolHandler().getCCProtocol(2113);
        protocol.setApplyId(applyId);
        protocol.sendCommand(4);
    }

    @Override
    public boolean writeCommandBody(int _subCMD, WriteBuffer buffer) {
        AppLogger.logTrace("mirror_zh", "NsGetApplyFriendInfo:onSend:77: _subCMD=" + _subCMD);
        switch (_subCMD) {
            case 4:
                buffer.writeInt(applyId);
                break;
            case 2:
                buffer.writeInt(count);
                buffer.writeShort(requestId);
                break;
            case 1:
                buffer.writeInt(count);
                buffer.writeShort(requestId);
                buffer.writeByte((byte)0x02);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // The reply's first byte selects the layout. Each case must read fields in exact wire
        // order, because every read advances the buffer.
        byte subid = buffer.readByte();
        AppLogger.logTrace("mirror_zh", "NsGetApplyFriendInfo:onRespond:105:_subid=" + subid);
        switch (subid) {
            case 1:
                // Sub-command 1 records hold apply count, id, friend id, digit id, a GBK nickname,
                // two avatar bytes, avatar path, time, info, a status flag and a status byte.
                int num = buffer.readShort();
                GroupSettingProcess groupSettingProcess = GroupSettingProcess.ofSubCmd(3);
                groupSettingProcess.setValueThree(0);
                AppLogger.logInfo("mirror_zh","NsGetApplyFriendInfo:onRespond:113:num=" + num);

                for (int i = 0; i < num; i++) {
                    int applyCnt = buffer.readInt();
                    int id = buffer.readInt();
                    int friendId = buffer.readInt();
                    String digitid = buffer.readUtf8String();
                    String nickname = buffer.readGbkString();
                    byte[] avatar_id = buffer.readBytes(2);
                    String avatarFullId = buffer.readUtf8String();
                    int applyTime = buffer.readInt();
                    String applyInfo = buffer.readUtf8String();
                    int statusFlag = buffer.readInt();
                    int applyStatus = buffer.readByte();
                    // The cached account is updated from the record before it is read back for its
                    // category and for the favorites check in getApplyStatus.
                    FriendEntry f = m_service.getObjectManager().getAccount(friendId);
                    f.setNickname(digitid);
                    f.setNickname(nickname);
                    f.setAvatarFromBytes(avatar_id);
                    f.setAvatarPath(avatarFullId);
                    // Builds the avatar file name from the two bytes: the first minus one, then
                    // the second zero-padded to three digits. For example, bytes 3 and 7 give
                    // "2/007.jpg".
                    String avatarId = (avatar_id[0] - 1) + "/" + String.format("%03d", avatar_id[1]) + ".jpg";
                    groupSettingProcess.setFid(i, friendId);
                    groupSettingProcess.setValueOne(i, applyCnt);
                    groupSettingProcess.setTextFour(i, digitid);
                    groupSettingProcess.setValueFifteen(i, id);
                    groupSettingProcess.setValueSixteen(i, applyTime);
                    groupSettingProcess.setTextTen(i, nickname);
                    groupSettingProcess.setTextNine(i, avatarId);
                    groupSettingProcess.setTextEleven(i, f.getCategory());
                    groupSettingProcess.setTextSeven(i, applyInfo);
                    groupSettingProcess.setValueSix(i, statusFlag);
                    byte status = getApplyStatus(applyStatus, f);
                    groupSettingProcess.setByteEight(i, status);
                }
                // The count is set after indexes 0 to num-1 are filled, and the message is sent
                // even when num is zero.
                groupSettingProcess.setValueTwo(num);
                m_service.sendPm(groupSettingProcess);
                break;
            case 2:
                // Sub-command 2 records carry no record id and a UTF-8 nickname. Friend id goes
                // into valueOne and time into valueSix, slots that case 1 fills with apply count
                // and status flag, so a reader of the message tells them apart by valueThree.
                int validNum = buffer.readShort();
                GroupSettingProcess groupSettingProcess1 = GroupSettingProcess.ofSubCmd(3);
                groupSettingProcess1.setValueThree(1);
                for (int i = 0; i < validNum; ++ i) {
                    int count = buffer.readInt();
                    int friendId = buffer.readInt();
                    String digitid = buffer.readUtf8String();
                    String nickname = buffer.readUtf8String();
                    byte[] avatar_id = buffer.readBytes(2);
                    String avatarFullId = buffer.readUtf8String();
                    String applyInfo = buffer.readUtf8String();
                    int applyTime = buffer.readInt();
                    // The status byte is forwarded as received. Unlike case 1, it does not go
                    // through getApplyStatus, and no account is updated.
                    byte applyStatus = buffer.readByte();
                    groupSettingProcess1.setValueOne(i, friendId);
                    groupSettingProcess1.setTextFour(i, digitid);
                    groupSettingProcess1.setTextTen(i, nickname);
                    groupSettingProcess1.setTextSeven(i, applyInfo);
                    groupSettingProcess1.setValueSix(i, applyTime);
                    groupSettingProcess1.setByteEight(i, applyStatus);
                }
                groupSettingProcess1.setValueTwo(validNum);
                m_service.sendPm(groupSettingProcess1);
                break;
            case 4:
                int friendNum = buffer.readInt();
                // Masking with 0xFF reads the entry count as 0 to 255, so a byte above 127 is not
                // taken as negative.
                int mask = buffer.readByte() & 0xFF;
                GroupSettingProcess settingProcess = GroupSettingProcess.ofSubCmd(9);
                settingProcess.setValueTwo(mask);
                AppLogger.logTrace("mirror_zh","NsGetApplyFriendInfo:onRespond:180:len=" + mask);
                settingProcess.setValueOne(0, friendNum);
                for (int i = 0; i < mask; ++ i) {
                    int deviceFriendId = buffer.readInt();
                    String otherName = buffer.readUtf8String();
                    settingProcess.setFid(i, deviceFriendId);
                    settingProcess.setTextFourteen(i, otherName);
                }
                // After the id/name entries come an info byte and a Base64 string that decodes to
                // UTF-8 text.
                byte infoMask = buffer.readByte();
                String infoOut = buffer.readUtf8String();
                try {
                    // If the string conversion throws, the trace is printed and no message is sent
                    // for this reply.
                    String msgInfo = new String(Base64.decodeBase64(infoOut), "utf-8");
                    settingProcess.setValueSeventeen(infoMask);
                    settingProcess.setTextEighteen(msgInfo);
                    m_service.sendPm(settingProcess);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    // statuses 2 and 5 become 4 when the friend is already in favorites; unknown statuses become -1
    private byte getApplyStatus(int applyStatus, FriendEntry f) {
        switch (applyStatus) {
            case 0:
                applyStatus = 0;
                break;
            case 1:
                applyStatus = 1;
                break;
            case 2:
            case 5:
                applyStatus = f.isInFavorites() ? 4 : (applyStatus == 2 ? 2 :
                        (applyStatus == 5 ? 5 : -1));
                break;
            default:
                applyStatus = -1;
        }
        return (byte)applyStatus;
    }
}
