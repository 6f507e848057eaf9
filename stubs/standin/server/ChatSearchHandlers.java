package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in server: the search of a chat's messages (2144, SearchChatMsgProtocol), answered from
 * the single-chat messages ChatHandlers keeps. Request: u8 search type (1 a keyword, 2 the
 * messages of the member whose uid is the keyword), u8 object type (0 a single chat), u8 time
 * type, u8 target type, i32 the peer, utf8 the keyword, i32 start (server id, exclusive), u16
 * count, u8 direction. Other object types find nothing, as the stand-in keeps no group search.
 */
final class ChatSearchHandlers {
    static final int SEARCH_CHAT_MSG = 2144;
    static final int BY_KEYWORD = 1;
    static final int BY_MEMBER = 2;

    private final StandInServer server;
    private final ChatHandlers chat;

    ChatSearchHandlers(StandInServer server, ChatHandlers chat) {
        this.server = server;
        this.chat = chat;
        server.register(SEARCH_CHAT_MSG, this::search);
    }

    /**
     * Answer (ChatSearchBg.onSearchResponse): u8 object type, i32 total, u16 n, n utf8 JSON hits
     * (sid, rid, servertime, st, chat_seq, content: the payload in Base64, flag), newest first;
     * then the same with n 0, which ends the search.
     */
    private void search(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        int searchType = r.readByte();
        int objectType = r.readByte();
        r.readByte();
        r.readByte();
        int peer = r.readInt();
        String keyword = r.readUtf8();
        int start = r.readInt();
        int count = r.readShort();
        List<ChatHandlers.Message> hits = new ArrayList<>();
        if (objectType == 0) {
            for (ChatHandlers.Message m : chat.between(s.account.uid, peer)) {
                if (hits.size() == count) {
                    break;
                }
                boolean match = searchType == BY_MEMBER ? String.valueOf(m.sender).equals(keyword)
                        : searchType == BY_KEYWORD && !keyword.isEmpty()
                                && new String(m.payload, StandardCharsets.UTF_8).contains(keyword);
                if (m.serverId < start && match) {
                    hits.add(m);
                }
            }
        }
        server.log("chat search (type " + searchType + ", object " + objectType + ") by " + s.account.uid + " with "
                + peer + " for \"" + keyword + "\": " + hits.size() + " hits");
        if (!hits.isEmpty()) {
            Frame page = new Frame().writeByte(objectType).writeInt(hits.size()).writeShort(hits.size());
            for (ChatHandlers.Message m : hits) {
                page.writeUtf8("{\"sid\":" + m.sender + ",\"rid\":" + m.receiver + ",\"servertime\":" + m.serverTime
                        + ",\"st\":" + m.clientTime + ",\"chat_seq\":" + m.serverId + ",\"content\":\""
                        + Base64.getEncoder().encodeToString(m.payload) + "\",\"flag\":0}");
            }
            s.send(SEARCH_CHAT_MSG, page);
        }
        s.send(SEARCH_CHAT_MSG, new Frame().writeByte(objectType).writeInt(hits.size()).writeShort(0));
    }
}
