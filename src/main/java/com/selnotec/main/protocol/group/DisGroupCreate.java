/*
 * Requests creation of a discussion group and reports a server rejection. Both static senders fill
 * the handler's instance for 864 and send it; sendCreate is sendWithOffsets with startIndex and
 * limit of 0. On the response, only a nonzero result is acted on.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupCreate extends BaseProtocol {
    private String name = null;
    private int[] memberIds = null;
    private int startIndex;
    private int limit;

    public DisGroupCreate(CoService service) {
        super(864, service);
    }

    public static void sendCreate(String name, int[] memberIds) {
        DisGroupCreate p = (DisGroupCreate) CoService.getInstance().getProtocolHandler().getCCProtocol(864);
        p.name = name;
        p.memberIds = memberIds;
        p.startIndex = 0;
        p.limit = 0;
        p.send();
    }

    public static void sendWithOffsets(String name, int[] memberIds, int startIndex, int limit) {
        DisGroupCreate p = (DisGroupCreate) CoService.getInstance().getProtocolHandler().getCCProtocol(864);
        p.name = name;
        p.memberIds = memberIds;
        p.startIndex = startIndex;
        p.limit = limit;
        p.send();
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeUtf8String(name);
        // The member count goes out as one byte. A list over 128 is only logged and is still
        // written in full.
        int count = memberIds.length;
        if (count > 128) {
            AppLogger.logError("创建讨论组人数超过128");
        }
        p.writeByte((byte) count);
        for (int uin : memberIds) {
            p.writeInt(uin);
        }

        p.writeInt(startIndex);
        p.writeInt(limit);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        // A zero result is read and nothing else. For a nonzero result the reason string follows,
        // and a CreateGroupProcess with sub-command 7 and result false is posted. When the reason
        // is empty, a fixed default message is used.
        int result = n.readByte();
        if (result != 0) {
            CreateGroupProcess p = CreateGroupProcess.ofSubCmd(7);
            p.setResult(false);
            String reason = n.readUtf8String();
            if (TextUtils.isEmpty(reason)) {
                p.setErrorDesc("讨论组创建失败");
            } else {
                p.setErrorDesc(reason);
            }
            m_service.sendPm(p);
        }
    }
}
