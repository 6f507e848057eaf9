/*
 * Sends a request for one app over command 1920 and applies the reply to the shared object list.
 * sendAttention sets four fields on the handler's instance and then sends. onSend writes whatever
 * the last caller set, since the fields are never cleared. When the reply code is 0, onRespond
 * reads the app's count and a JSON attention value, updates the cached entry, saves it unless the
 * type byte is 1, and pushes the updated list.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.WebAppDao;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> AppId: 1920 ; subCmd: None </p>
 */
public class GetUserAttentionProtocol extends BaseProtocol {

    /**
     * These request fields persist between sends on the one instance, so each send overwrites all
     * four.
     */
    private int target = 0;
    private int kind = 0;
    private int enterpriseId = 0;
    private int state = 0;

    public GetUserAttentionProtocol(CoService z) {
        super(1920, z);
    }

    public static void sendAttention(CCProtocolHandler protocolHandler, int id, int state, int enterpriseId, int kind) {
        GetUserAttentionProtocol protocol = (GetUserAttentionProtocol) protocolHandler.getCCProtocol(1920);
        protocol.setTarget(id);
        protocol.setEnterpriseId(enterpriseId);
        protocol.setKind(kind);
        protocol.setState(state);
        protocol.send();
    }

    private void setKind(int kind) {
        this.kind = kind;
    }

    private void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    private void setTarget(int target) {
        this.target = target;
    }

    private void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // The body order is kind (int), state (byte), enterprise id (short), target (int). State
        // and enterprise id are cut to their wire widths.
        buffer.writeInt(kind);
        buffer.writeByte((byte) state);
        buffer.writeShort(enterpriseId);
        buffer.writeInt(target);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte code = buffer.readByte();
        int memberId = buffer.readInt();
        if (code == 0) {
            // These four fields are unused, but they must still be read to keep the buffer aligned
            // with the type, count and object id that follow.
            buffer.readInt();
            buffer.readUtf8String();
            buffer.readUtf8String();
            buffer.readInt();
            byte type = buffer.readByte();
            int number = buffer.readShort();
            int objectId = buffer.readInt();
            String otherData = buffer.readGbkString();
            int attention = 0;
            try {
                JSONObject obj = new JSONObject(otherData);
                // A missing key, or JSON that fails to parse, leaves attention at 0.
                attention = obj.optInt("attention", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ItemEntry entry = m_service.getObjectManager().getShareBG().getObjectItem(memberId, objectId);
            entry.setCount(number);
            entry.setExtra(attention);
            // Type 1 updates only the in-memory entry. Any other type also saves it through the
            // member's web app DAO, when one exists.
            if (type != 1) {
                WebAppDao dao = m_service.getDataManager().getWebAppDao(memberId);
                if (dao != null) {
                    dao.saveApp(entry);
                }
            }
            // The entry is pushed and the list is resent even when nothing was saved.
            entry.pushUpdate();
            m_service.getObjectManager().getShareBG().sendObjectList();
        }
    }
}
