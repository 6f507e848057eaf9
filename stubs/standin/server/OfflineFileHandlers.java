package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the lists of files sent in chats (0x594, OfflineFileListProtocol), answered
 * from the files the clients sent in single chats (ChatHandlers, 1056 sub 27). Sub 16 (all of the
 * user's files): u8 order, i32 anchor time (0: none), i32 group id, i32 status, i32 target id,
 * u8 target type, u8 page size, u8 list type. The answer holds the files sent by or to the user
 * before the anchor, newest first, one page; list type 101 is all files, the others (by kind)
 * answer empty as the stand-in does not sort files into kinds. Sub 17 (one chat's files): the same
 * without the status, answered from the files sent between the user and the chat's peer. Sub 3
 * (the state of a file sent, asked once its message is confirmed): i32 chat type, i32 sender,
 * i32 receiver, i32 the file's id (the backup id its message carried), i32 3. Other subs are only
 * logged.
 */
final class OfflineFileHandlers {
    static final int OFFLINE_FILES = 0x594;
    static final int ALL_FILES = 16;
    static final int CHAT_FILES = 17;
    /** Seconds a file sent in a chat stays offered. */
    static final int OFFER_SECONDS = 7 * 24 * 3600;
    static final int ALL_TYPES = 101;
    /** Sub 3: the state of a file sent in a chat, asked before it is downloaded. */
    static final int RECORD_SYNC = 3;

    private final StandInServer server;
    private final ChatHandlers chat;

    OfflineFileHandlers(StandInServer server, ChatHandlers chat) {
        this.server = server;
        this.chat = chat;
        server.register(OFFLINE_FILES, this::offlineFiles);
    }

    /**
     * Answer: u8 16, u8 result, u8 count; each: i32 0, utf8 the offer, i32 id, i32 sender,
     * i32 receiver, u8 chat type (0 single), u8 state, i32 seconds left, u8 duration, u8 need sync,
     * u8 deleted by the other, i32 status; then u8 the list type answered (the app hands it on as
     * the type of the list the files go to, as its local listing does). Sub 17: u8 17, i32 the
     * chat's target, u8 its type, then as sub 16 with no receiver and chat type in each file.
     */
    private void offlineFiles(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub == RECORD_SYNC && s.account != null) {
            recordSync(s, r);
            return;
        }
        if ((sub != ALL_FILES && sub != CHAT_FILES) || s.account == null) {
            server.log("0x594 sub-command " + sub + " not answered");
            return;
        }
        int uid = s.account.uid;
        r.readByte();
        int anchor = r.readInt();
        r.readInt();
        if (sub == ALL_FILES) {
            r.readInt();
        }
        int target = r.readInt();
        int targetType = r.readByte();
        int pageSize = r.readByte();
        int type = r.readByte() & 0xff;
        List<ChatHandlers.WebFile> page = new ArrayList<>();
        for (ChatHandlers.WebFile f : chat.webFilesOf(uid)) {
            if (type != ALL_TYPES || (anchor != 0 && f.serverTime > anchor) || (sub == CHAT_FILES
                    && (targetType != 0 || (f.sender == uid ? f.receiver : f.sender) != target))) {
                continue;
            }
            if (page.size() == pageSize) {
                break;
            }
            page.add(f);
        }
        Frame reply = new Frame().writeByte(sub);
        if (sub == CHAT_FILES) {
            reply.writeInt(target).writeByte(targetType);
        }
        reply.writeByte(0).writeByte(page.size());
        for (ChatHandlers.WebFile f : page) {
            reply.writeInt(0).writeUtf8(f.data).writeInt(f.id).writeInt(f.sender);
            if (sub == ALL_FILES) {
                reply.writeInt(f.receiver).writeByte(0);
            }
            reply.writeByte(0).writeInt(OFFER_SECONDS).writeByte(0).writeByte(0).writeByte(0).writeInt(0);
        }
        reply.writeByte(type);
        server.log("0x594 sub " + sub + " (type " + type + ", anchor " + anchor + ", chat " + targetType + "/" + target + "): "
                + page.size() + " files for " + uid);
        s.send(OFFLINE_FILES, reply);
    }

    /**
     * Sub 3: i32 type, i32 sender, i32 receiver, i32 file id, i32 3. Answered when the server keeps
     * that file, named by its id (the offer's second field) or by the backup id its message carried
     * (the sender's own file before its id came back: -1): u8 3, u8 1 (it exists), i32 type, i32
     * sender, i32 receiver, i32 file id, u8 state (0: valid), i32 seconds left (kept 7 days from its sending).
     */
    private void recordSync(Session s, Frame r) throws IOException {
        int type = r.readInt();
        int sender = r.readInt();
        int receiver = r.readInt();
        int id = r.readInt();
        ChatHandlers.WebFile kept = null;
        for (ChatHandlers.WebFile f : chat.webFilesOf(s.account.uid)) {
            if ((f.data.split(",")[1].equals(String.valueOf(id)) || f.backupId == id) && f.sender == sender
                    && f.receiver == receiver) {
                kept = f;
            }
        }
        if (kept == null) {
            server.log("0x594 sub 3: file " + id + " (" + sender + " -> " + receiver + ") not kept, not answered");
            return;
        }
        int left = Math.max(0, kept.serverTime + OFFER_SECONDS - LoginHandlers.now());
        server.log("0x594 sub 3: file " + id + " (" + sender + " -> " + receiver + ") kept");
        s.send(OFFLINE_FILES, new Frame().writeByte(RECORD_SYNC).writeByte(1).writeInt(type)
                .writeInt(sender).writeInt(receiver).writeInt(id).writeByte(0).writeInt(left));
    }
}
