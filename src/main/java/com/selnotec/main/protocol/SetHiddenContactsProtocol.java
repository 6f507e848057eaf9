/*
 * Sends a mode under command 2336 and applies the sensitive word update that comes back. The reply
 * lists words to add or remove from the stored set, followed by a latest-time value. The set and
 * the time are written back only after the whole list has been read.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.SensitiveWordPrefs;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import java.util.HashSet;

public class SetHiddenContactsProtocol extends BaseProtocol {

    private int mode;

    public SetHiddenContactsProtocol(CoService svr) {
        super(2336, svr);
    }

    /**
     * Uses the global service instance rather than taking one as a parameter, then stores mode
     * before send() so that onSend writes it.
     */
    public static void setMode(int mode) {
        CoService svr = CoService.getInstance();
        SetHiddenContactsProtocol s = (SetHiddenContactsProtocol) svr
                .getProtocolHandler().getCCProtocol(2336);
        s.mode = mode;
        s.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        wb.writeInt(mode);

        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // A non-zero status ends handling, and nothing further is read or stored.
        if (rb.readByte() == 0) {
            HashSet<String> request = SensitiveWordPrefs.getInstance(m_service).getSensitiveWords();
            // A count of 0 leaves the set unchanged, although the latest time is still updated.
            int count = rb.readShort();
            for (int i = 0; i < count; i++) {
                String jumbleWord = rb.readUtf8String();
                // A flag of 0 removes the word and any other value adds it. Adding a word that is
                // already in the set has no effect.
                if(rb.readInt() == 0)
                    request.remove(jumbleWord);
                 else
                    request.add(jumbleWord);
            }
            // The latest time follows the last entry, so every entry must be consumed before it is
            // read.
            int latestTime = rb.readInt();
            SensitiveWordPrefs.getInstance(m_service).setLatestTime(latestTime);
            SensitiveWordPrefs.getInstance(m_service).setSensitiveWords(request);
        }
    }
}
