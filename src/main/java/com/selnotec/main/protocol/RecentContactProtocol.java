/*
 * Handles server-pushed replies for the recent contacts command; writeCommandBody returns false,
 * so no request body is written. Sub-command 1 carries the recent contact list, which updates the
 * in-memory recents, notifies listeners and replaces the stored copy, in that order. Sub-command 7
 * carries a length-prefixed block that becomes the text packer's shared extension. Any other
 * sub-command is ignored.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.chatMsg.packer.TextPacker;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ChatParams;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class RecentContactProtocol extends RequestProtocol {
    public RecentContactProtocol(CoService coService) {
        super(918, coService);
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte readByte = readBuffer.readByte();
        if (readByte != 1) {
            if (readByte == 7) {
                int readShort = readBuffer.readShort();
                // The short gives the block's byte length, e.g. 12 reads exactly the next 12
                // bytes.
                ChatParams chatParams = new ChatParams(readBuffer.readBytes(readShort));
                if (chatParams.hasContent()) {
                    // A static field, so it affects all later text packing; a block without
                    // content keeps the previous parameters.
                    TextPacker.primaryExtension = chatParams;
                }
            }
        } else {
            AppLogger.logInfo("NsLoginInfo,0x396,recently contact data");
            this.m_service.getObjectManager().updateRecently(readBuffer.readRecentContacts(this.m_service, true), true);
            this.m_service.getObjectManager().getRecentlyBG().notifyAllUpdated();
            this.m_service.getObjectManager().replaceRecentlyContacts();
        }
    }

    @Override
    public boolean writeCommandBody(int i, WriteBuffer writeBuffer) {
        return false;
    }
}
