package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

/**
 * Protocol 1923 adds staff typed in by hand (name, phone, department) to an enterprise. The reply
 * carries each staff's result in the order sent, or a refusal for want of the right to add staff.
 */
public class AddStaffProtocol extends BaseProtocol {

    private StaffManageMessage request;

    public AddStaffProtocol(CoService service) {
        super(1923, service);
    }

    /** The screen's request (StaffManageMessage sub 0): its enterprise, type and staff at 0..size-1. */
    public static void sendAddStaff(CoService service, StaffManageMessage request) {
        AddStaffProtocol protocol = (AddStaffProtocol) service.getProtocolHandler().getCCProtocol(1923);
        protocol.request = request;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(request.getCompanyId(0));
        buffer.writeByte((byte) request.getStaffType());
        int size = request.getStaffSize();
        buffer.writeShort(size);
        for (int i = 0; i < size; i++) {
            buffer.writeUtf8String(request.getStaffName(i));
            buffer.writeUtf8String(request.getStaffPhone(i));
            buffer.writeInt(request.getStaffDep(0, i));
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte result = buffer.readByte();
        StaffManageMessage message = StaffManageMessage.ofSubCmd(2);
        if (result != 0) {
            // 2: the user may not add staff to this enterprise
            AppLogger.logError("AddStaffProtocol(onRespond): result=" + result);
            message.setStaffResult(-2);
            m_service.sendPm(message);
            return;
        }
        // -1: a result for each staff, paired with the row it was sent from
        message.setStaffResult(-1);
        int size = buffer.readShort();
        int errors = 0;
        for (int i = 0; i < size; i++) {
            int staffResult = buffer.readShort();
            message.setStaffSubmitResult(staffResult, i);
            message.setStaffSubmitDesc(buffer.readUtf8String(), i);
            message.setStaffUid(i, i);
            if (staffResult != 0) {
                errors++;
            }
        }
        message.setStaffSize(size);
        message.setErrorStaffSize(errors);
        m_service.sendPm(message);
    }
}
