package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemEntry;

/**
 * Handles the group member status push (command 1928), which is receive-only.
 */
public class GroupMemberStatusProtocol extends BaseProtocol {

    public GroupMemberStatusProtocol(CoService instance) {
        super(1928, instance);
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        int groupId = buffer.readInt();
        int rows = buffer.readShort();
        CCDatabaseManager dbManager = m_service.getDataManager();
        boolean needUpdate = false;
        for (int i = 0; i < rows; i++) {
            int uid = buffer.readInt();
            // The stored flag is the inverse of the wire byte: a 0 byte stores flag 1, any other
            // value stores flag 0.
            byte status = (byte) (buffer.readByte() == 0 ? 1 : 0);
            ItemEntry record = m_service.getObjectManager().getStateManager().getEntry(groupId, uid);
            record.setFlag(status);
            if (dbManager != null) {
                if (dbManager.getSqlStatements(groupId) != null) {
                    dbManager.getSqlStatements(groupId).saveEntry(record);
                }
            }
            if (uid == 16) {
                needUpdate = true;
            }
        }
        // Listeners are notified once per group after all rows are applied, even when the row
        // count is zero.
        m_service.getObjectManager().getStateManager().notifyUpdate(groupId);
        // One settings reload runs if any row had uid 16, however many such rows arrived.
        if (needUpdate) {
            m_service.getObjectManager().getSettingManager().reload();
        }
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // 无需发送
        return false;
    }
}
