/*
 * Sends the member ids of one chat target to the server and, on the reply, adds that target's key
 * to the file recorder and flushes it. sendHotkey fills the fields of the shared instance
 * registered under 2099 and then calls send, which reaches onSend; the fields stay set until the
 * next call. Target types become wire codes through toCode on the way out and come back through
 * fromCode on the way in.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;

import java.util.List;

/**
 * 0x0833 热键同步协议
 */

public class HotkeySyncProtocol extends BaseProtocol {

    private String hotkey = null;
    private List<Integer> userIds = null;

    public HotkeySyncProtocol(CoService service) {
        super(2099, service);
    }

    // =============================================================================================

    public static void sendHotkey(CoService service, String hotkey, List<Integer> userIds) {
        HotkeySyncProtocol protocol = (HotkeySyncProtocol)
                service.getProtocolHandler().getCCProtocol(2099);
        protocol.setHotkeyAndIds(hotkey, userIds);
        protocol.send();
    }

    private void setHotkeyAndIds(String hotkey, List<Integer> userIds) {
        this.hotkey = hotkey;
        this.userIds = userIds;
    }

    @Override
    public boolean onSend(WriteBuffer buf) {
        // A null or empty id list writes nothing and returns false.
        if (null == this.userIds || 0 == this.userIds.size()) {
            return false;
        } else {
            // parseHashKey gives the target type in slot 0 and the id in slot 1; the body is a
            // type code byte, the id int, a short count, then one int per user.
            int[] hk = ChatTarget.parseHashKey(this.hotkey);
            buf.writeByte((byte) toCode(hk[0]));
            buf.writeInt(hk[1]);
            buf.writeShort(this.userIds.size());
            for (int i = 0; i < this.userIds.size(); ++ i) {
                buf.writeInt(this.userIds.get(i));
            }
            AppLogger.logInfo("protocol_info", "0x833, send, hk=" + this.hotkey + ", " + StringUtils.listToString(this.userIds));
            return true;
        }
    }

    @Override
    public void onRespond(ReadBuffer readerBuf) {
        // An unknown code returns here before the id is read, so nothing is recorded.
        int tp = fromCode(readerBuf.readByte());
        if (tp == -1) {
            return;
        }
        String hotkey = ChatTarget.makeHashKey(tp, readerBuf.readInt());
        AppLogger.logInfo("protocol_info", "0x833, respond, " + hotkey);
        // The session's members were synced; its object goes to the screens again.
        m_service.getFileRecorder().addKey(hotkey);
        m_service.getFileRecorder().flush(m_service);
    }

    /**
     * Swaps types 1 and 3 and keeps 0 and 2, e.g. type 1 goes out as 3; fromCode applies the same
     * swap, so a reply code 3 comes back as type 1. Any other value gives -1.
     */
    private static int toCode(int hkType) {
        switch (hkType) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
        }
        return -1;
    }

    private static int fromCode(int code) {
        switch (code) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
        }
        return -1;
    }
}
