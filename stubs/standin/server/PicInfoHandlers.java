package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the pictures of a chat (2103, PicInfoProtocol, the chat details' "Chat images"),
 * answered from the image messages of the single chat that ChatHandlers keeps (their "name,url;"
 * lists). Request (sub 0): u8 chat type (0 a single chat), i32 the peer, u16 the page's size, i32 the
 * cursor's chat seq and i32 its picture index (0 and 0: from the newest), u8 the direction, GBK,
 * i32 n and n pairs of i32. A page holds the pictures before the cursor, at most the size asked.
 */
final class PicInfoHandlers {
    static final int PIC_INFO = 2103;

    private final StandInServer server;
    private final ChatHandlers chat;

    PicInfoHandlers(StandInServer server, ChatHandlers chat) {
        this.server = server;
        this.chat = chat;
        server.register(PIC_INFO, this::picInfo);
    }

    /**
     * Answer: u8 0, u8 chat type, i32 the peer, u16 the count, i32 the cursor's seq, i32 the
     * direction, u8 0, utf8 "", utf8 the JSON array of the pictures, oldest first, each [sender uid,
     * "name,url", server time, chat seq (the message's server id), the picture's index in its
     * message]. Other chat types get an empty page (the stand-in keeps no group pictures).
     */
    private void picInfo(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        r.readByte(); // the sub-command, 0
        int type = r.readByte();
        int peer = r.readInt();
        int size = r.readShort();
        int seq = r.readInt();
        int idx = r.readInt();
        int direction = r.readByte();
        List<String> page = new ArrayList<>();
        if (type == 0) {
            // chat.between lists the newest first: the first pictures before the cursor make the page
            for (ChatHandlers.Message m : chat.between(s.account.uid, peer)) {
                String[] pictures = m.images.isEmpty() ? new String[0] : m.images.split("\\|");
                for (int i = pictures.length - 1; i >= 0 && page.size() < size; i--) {
                    boolean before = (seq == 0 && idx == 0) || m.serverId < seq || (m.serverId == seq && i < idx);
                    if (before && pictures[i].contains(",")) {
                        page.add(0, "[" + m.sender + ",\"" + pictures[i].trim() + "\"," + m.serverTime + "," + m.serverId
                                + "," + i + "]");
                    }
                }
            }
        }
        server.log("chat pictures of " + s.account.uid + " with " + peer + " (type " + type + ") before " + seq + "/"
                + idx + ": " + page.size());
        s.send(PIC_INFO, new Frame().writeByte(0).writeByte(type).writeInt(peer).writeShort(page.size()).writeInt(seq)
                .writeInt(direction).writeByte(0).writeUtf8("").writeUtf8("[" + String.join(",", page) + "]"));
    }
}
