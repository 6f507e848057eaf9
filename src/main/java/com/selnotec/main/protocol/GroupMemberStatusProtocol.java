/*
 * Handles a server push of per-item flags for one group and never sends anything, since onSend
 * returns false. The body is a group id, a short row count, then an int id and a byte for each
 * row. Each byte is inverted into a flag, set on the cached item, and saved to the group's web app
 * store when one exists. After all rows the group is refreshed once.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemEntry;

public class GroupMemberStatusProtocol extends BaseProtocol {

    public GroupMemberStatusProtocol(CoService instance) {
        super(1928, instance);
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        int groupId = buffer.readInt();
        // With a count of 0 the loop is skipped, but the group refresh below still runs.
        int rows = buffer.readShort();
        CCDatabaseManager dbManager = m_service.getDataManager();
        boolean needUpdate = false;
        for (int i = 0; i < rows; i++) {
            int uid = buffer.readInt();
            // Example: byte 0 gives flag 1, and byte 2 gives flag 0.
            byte status = (byte) (buffer.readByte() == 0 ? 1 : 0);
            ItemEntry record = m_service.getObjectManager().getShareBG().getObjectItem(groupId, uid);
            record.setFlag(status);
            if (dbManager != null) {
                if (dbManager.getWebAppDao(groupId) != null) {
                    dbManager.getWebAppDao(groupId).saveApp(record);
                }
            }
            if (uid == 16) {
                needUpdate = true;
            }
        }
        m_service.getObjectManager().getShareBG().handleObjectUpdate(groupId);
        // The web-disk file filter (app 16) goes out once if any row had app 16.
        if (needUpdate) {
            m_service.getObjectManager().getEnterpriseBG().sendFilterFileIds();
        }
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // 无需发送
        return false;
    }
}
