/*
 * Queries invitation status with command 0x813 and turns a successful reply into a
 * StaffManageMessage sub-command 8 posted through sendPm. sendQuery stores mode, range and paging
 * values on the shared protocol instance, and onSend writes them in a fixed order. Each reply
 * record is read field by field and stored at its index in the message.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.VerifyReplyData;

/*
0x813
客户端获取邀请状态。
 */
public class GetInviteStatusProtocol extends BaseProtocol {

    /**
     * Request parameters held between setParams and onSend; they keep their last values across
     * queries.
     */
    private byte mode;
    private int fromId = 0;
    private int toId = 0;
    private int pageIndex = 0;
    private int pageSize = 0;

    public GetInviteStatusProtocol(CoService coService){
        super(0x813,coService);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeByte(mode);
        // fromId goes out as a short while the other values are ints, so only its low 16 bits
        // reach the server.
        wb.writeShort(fromId);
        wb.writeInt(toId);
        wb.writeInt(pageIndex);
        wb.writeInt(pageSize);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // Only result 0 is parsed. Any other value is logged, and no message is posted.
        byte result = readBuffer.readByte();
        if (result == 0){
            byte type = readBuffer.readByte();
            // The record count is a short and becomes the message's staff size, so every setter
            // below writes into slots 0 to size-1.
            int size = readBuffer.readShort();

            StaffManageMessage message = StaffManageMessage.ofSubCmd(8);
            message.setStaffType(type);
            message.setStaffSize(size);

            for (int i = 0; i < size; i++ ){
                // Record layout: apply id, digit id (GBK), company id, company name and staff name
                // (UTF-8), phone (GBK), apply time, reply type, two icon bytes, icon file and
                // apply info. Every field must be read to reach the next record.
                int applyId = readBuffer.readInt();
                String digitId = readBuffer.readGbkString();
                int companyId = readBuffer.readInt();
                String companyName = readBuffer.readUtf8String();
                String staffName = readBuffer.readUtf8String();
                String staffPhone = readBuffer.readGbkString();
                int applyTime = readBuffer.readInt();
                byte replyType = readBuffer.readByte();
                byte[] b = readBuffer.readBytes(2);
                String iconFile = readBuffer.readUtf8String();
                String applyInfo = readBuffer.readUtf8String();

                message.setApplyId(applyId,i);
                message.setDigitId(digitId,i);
                message.setStaffName(staffName,i);
                message.setStaffPhone(staffPhone,i);
                message.setApplyTime(applyTime,i);
                message.setCompanyName(companyName,i);
                message.setCompanyId(companyId,i);
                // The raw reply byte is converted with VerifyReplyData.mapReplyType before it is
                // stored as the staff status.
                message.setStaffStatus(VerifyReplyData.mapReplyType(replyType),i);
                // The icon id is the first byte minus one, a slash, then the second byte padded to
                // three digits; for example {3, 7} gives "2/007.jpg". The bytes are signed, so
                // values above 127 come out negative.
                String iconId = (b[0]-1) +"/"+ String.format("%03d",b[1])+".jpg";
                message.setStaffIconId(iconId,i);
                message.setStaffIconFile(iconFile,i);
                message.setApplyInfo(applyInfo,i);
            }

            m_service.sendPm(message);
        } else{
            AppLogger.logError("NsGetInviteStatus(onRespond): result=" + result);
        }
    }

    public static void sendQuery(CoService coService,byte mode,int fromId,int toId,int pageIndex,int pageSize){
        GetInviteStatusProtocol protocol = (GetInviteStatusProtocol)coService.getProtocolHandler().getCCProtocol(0x813);
        protocol.setParams(mode,fromId,toId,pageIndex,pageSize);
        protocol.send();
    }

    private void setParams(byte mode,int fromId,int toId,int pageIndex,int pageSize){
        this.mode = mode;
        this.fromId = fromId;
        this.toId = toId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
