package standin.server;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in server: the download url of a chat's image or voice file (0x598, PhotoVoiceUrlProtocol),
 * asked by the receiver of the message naming it; answered from the messages ChatHandlers keeps
 * with their files ("name,url"). Sub 0 (an image of a single chat) and sub 2 (a voice): i32 the
 * sender, GBK the file's name, i32 the receiver. Sub 5 (an image of a discussion group) and sub 7 (of a
 * normal group): i32 the group, i32 the sender, GBK the file's name, asked by a member. Other subs
 * (group voices, offline files) are only logged.
 */
final class PhotoVoiceUrlHandlers {
    static final int PHOTO_VOICE_URL = 0x598;
    static final int IMAGE = 0;
    static final int VOICE = 2;
    static final int DIS_GROUP_IMAGE = 5;
    static final int NOR_GROUP_IMAGE = 7;

    private final StandInServer server;
    private final ChatHandlers chat;

    PhotoVoiceUrlHandlers(StandInServer server, ChatHandlers chat) {
        this.server = server;
        this.chat = chat;
        server.register(PHOTO_VOICE_URL, this::fileUrl);
    }

    /**
     * Answer: u8 the sub, i32 the sender, u8 n (1 when the file is known, else 0), then n times
     * i32 0 (seq), utf8 "name,url" (ReceiveChatMsgHandler.downloadImageFile reads both).
     */
    private void fileUrl(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if ((sub == DIS_GROUP_IMAGE || sub == NOR_GROUP_IMAGE) && s.account != null && s.loggedIn) {
            groupImageUrl(s, r, sub);
            return;
        }
        if ((sub != IMAGE && sub != VOICE) || s.account == null || !s.loggedIn) {
            server.log("0x598 sub " + sub + " not answered");
            return;
        }
        int sender = r.readInt();
        String name = r.readGbk();
        String url = chat.fileUrl(sender, s.account.uid, name);
        server.log("0x598 sub " + sub + ": " + name + " from " + sender + (url == null ? " not known" : " at " + url));
        Frame reply = new Frame().writeByte(sub).writeInt(sender).writeByte(url == null ? 0 : 1);
        if (url != null) {
            reply.writeInt(0).writeUtf8(name + "," + url);
        }
        s.send(PHOTO_VOICE_URL, reply);
    }

    /**
     * Answer to a group's image (PhotoVoiceUrlProtocol's group replies): u8 the sub, u8 n (1 when the
     * file is known and the asker is a member, else 0), then n times i32 the group, i32 0 (seq), utf8
     * "name,url".
     */
    private void groupImageUrl(Session s, Frame r, int sub) throws IOException {
        int group = r.readInt();
        int sender = r.readInt();
        String name = r.readGbk();
        List<Integer> members = sub == DIS_GROUP_IMAGE ? server.groups().disGroupMembers(group)
                : server.groups().norGroupMembers(group);
        String url = members.contains(s.account.uid) ? chat.fileUrl(sender, group, name) : null;
        server.log("0x598 sub " + sub + ": " + name + " from " + sender + " in " + group + (url == null ? " not known" : " at " + url));
        Frame reply = new Frame().writeByte(sub).writeByte(url == null ? 0 : 1);
        if (url != null) {
            reply.writeInt(group).writeInt(0).writeUtf8(name + "," + url);
        }
        s.send(PHOTO_VOICE_URL, reply);
    }
}
