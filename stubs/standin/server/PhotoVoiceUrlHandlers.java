package standin.server;

import java.io.IOException;

/**
 * Stand-in server: the download url of a chat's image or voice file (0x598, PhotoVoiceUrlProtocol),
 * asked by the receiver of the message naming it; answered from the messages ChatHandlers keeps
 * with their files ("name,url"). Sub 0 (an image of a single chat) and sub 2 (a voice): i32 the
 * sender, GBK the file's name, i32 the receiver. Other subs (group chats) are only logged.
 */
final class PhotoVoiceUrlHandlers {
    static final int PHOTO_VOICE_URL = 0x598;
    static final int IMAGE = 0;
    static final int VOICE = 2;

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
}
