/*
 * Renames a discussion group and applies the server's rename result. sendChangeTitle fills the
 * instance the handler returns for 867 and sends it, and onSend writes those fields. onRespond
 * reports the outcome to the requesting client and updates the local group name on success. When
 * the server flags it, onRespond also adds a visible system message to the group chat.
 */
package com.selnotec.main.protocol.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.GroupSysMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupChangeTitle extends BaseProtocol {
    private int groupId = -1;
    private String title = null;

    private boolean clearTitle = false;

    public DisGroupChangeTitle(CoService service) {
        super(867, service);
    }

    /**
     * Titles longer than 15 chars are cut to their first 15 UTF-16 chars; for example, a 20-char
     * title keeps chars 0 to 14. The values are stored as fields on the handler's instance, so
     * they stay set until the next call.
     */
    public static void sendChangeTitle(CoService service, int groupId, @NonNull String title, boolean clearTitle) {
        DisGroupChangeTitle p = (DisGroupChangeTitle) service.getProtocolHandler().getCCProtocol(867);

        if (title.length() > 15) {
            title = title.substring(0, 15);
        }

        p.groupId = groupId;
        p.title = title;
        p.clearTitle = clearTitle;

        p.send();
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeInt(groupId);
        p.writeUtf8String(title);
        // The flag is inverted on the wire: clearTitle true goes out as 0 and false as 1.
        p.writeByte((byte) (clearTitle ? 0 : 1));
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        int groupId = n.readInt();
        String groupName = n.readUtf8String();
        int opId = n.readInt();
        int timestamp = n.readInt();
        // _flag 非 0 时需要在会话中插入系统消息
        byte _flag = n.readByte();
        int result = n.readByte();
        String reason = n.readUtf8String();

        AppLogger.logInfo("NsDisGroupChangeTitle, onRespond, _flag: " + _flag + ", result=" + result + ", reason=" + reason);

        boolean seccess = false;
        if (result == 0) {
            seccess = true;
        }
        // Only the client whose session key equals the operator id gets the result process. A
        // failure with an empty reason gets the modify_fail string resource instead.
        if (opId == m_service.getSessionState().msgKey) {
            if (!seccess && TextUtils.isEmpty(reason)) {
                reason = m_service.getString(R.string.modify_fail);
            }
            CreateGroupProcess p = CreateGroupProcess.ofCreateDisGroupLimit(seccess, reason);
            m_service.sendPm(p);
        }

        // Failures return here, so the local name and the system message below are applied only on
        // success.
        if (!seccess) {
            return;
        }

        DiscussionGroup group = m_service.getObjectManager().getFriendSp(groupId);

        group.setName(groupName);

        m_service.sendPm(group);

        if (_flag != 0) {
            ChatMessage chatMsg = new ChatMessage(m_service);
            chatMsg.setSendId(m_service.getSessionState().msgKey);
            chatMsg.setChatType(2);
            chatMsg.setPeerId(groupId);
            chatMsg.setClientTime(timestamp);
            chatMsg.setTimestamp(timestamp);
            chatMsg.setSubType(2);
            chatMsg.setMediaType(5);
            chatMsg.setPayloadFromString(GroupSysMsgPacker.buildTitleChangeMsg(m_service,
                    2, opId, groupName));
            chatMsg.setHidden(false);
            chatMsg.setRead(true);
            chatMsg.setDeleted(false);
            chatMsg.setFavorited(true);

            m_service.getChatMsgManager().receiveMsgNow(chatMsg);
        }
    }
}
