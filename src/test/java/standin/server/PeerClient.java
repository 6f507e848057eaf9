package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Not a test: the other side of a chat, a second client on the node server (the way the app's
 * NodeServerClient speaks to it: 409 key exchange, 512 user info, 513 login), for the tests that
 * need a second account logged in beside the app. Keeps every packet the server sends it.
 */
public final class PeerClient implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    private final WireCipher inCipher = new WireCipher();
    private final WireCipher outCipher = new WireCipher();
    private volatile boolean encrypted;
    private final List<Frame> received = new ArrayList<>();
    /** The stand-in's HTTP base (its upload server: ChatImageHandlers). */
    private String baseUrl;
    /** The logged-in account's number (its digit id). */
    private String digitId;
    /** The session key the login handed this client (the web disk login names the user by it). */
    private String sessionKey;
    /** The first body byte (the sub-command) of each kept packet. */
    private final java.util.Map<Frame, Integer> subs = new java.util.IdentityHashMap<>();

    private PeerClient(int tcpPort) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), tcpPort);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "peer client");
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs the account in on the running stand-in's node server. */
    public static PeerClient logIn(StandInServer server, String account, String password) throws Exception {
        PeerClient c = new PeerClient(server.tcpPort());
        c.baseUrl = server.baseUrl();
        c.digitId = server.accounts().find(account).digitId;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        c.send(LoginHandlers.TOKEN, new Frame().writeUtf8(pub.getModulus() + "," + pub.getPublicExponent()));
        Frame token = c.await(LoginHandlers.TOKEN, 5000);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String hex = new String(rsa.doFinal(Base64.getDecoder().decode(token.readUtf8())), StandardCharsets.US_ASCII).substring(1);
        byte[] key = new BigInteger("01" + hex, 16).toByteArray();
        key = java.util.Arrays.copyOfRange(key, key.length - 16, key.length);
        synchronized (c) {
            c.inCipher.setKey(key);
            c.outCipher.setKey(key);
        }
        c.send(LoginHandlers.USER_INFO, new Frame().writeByte(0).writeByte(0).writeGbk(account));
        c.await(LoginHandlers.USER_INFO, 5000);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        c.send(LoginHandlers.LOGIN, new Frame().writeGbk(String.format("%032x", new BigInteger(1, md5))));
        Frame login = c.await(LoginHandlers.LOGIN, 5000);
        if (login.readShort() != 0) {
            throw new IllegalStateException("login refused for " + account);
        }
        login.readByte();
        c.sessionKey = login.readUtf8();
        return c;
    }

    /** A friend request to the account with the uid (1840 sub 2). */
    public void askFriend(int uid) throws IOException {
        send(1840, new Frame().writeByte(2).writeInt(0).writeInt(uid).writeUtf8("hi"));
    }

    /** Accepts the waiting request of the account with the uid (1840 sub 1). */
    public void acceptFriend(int uid) throws Exception {
        send(1840, new Frame().writeByte(1).writeInt(uid).writeByte(1));
        await(1840, 5000);
    }

    /** Applies to join the enterprise (2112) with the message; the server's answer is awaited. */
    public void applyToEnterprise(int enterpriseId, String message) throws Exception {
        send(EnterpriseHandlers.APPLY, new Frame().writeInt(enterpriseId).writeUtf8(message));
        await(EnterpriseHandlers.APPLY, 5000);
    }

    /** A single-chat text message (1056 sub 0), packed as the app packs typed text, to the account with the uid. */
    public void sendChat(int uid, String text) throws IOException {
        byte[] b = com.selnotec.main.chatMsg.packer.TextPacker.packToBytes(text);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(0).writeInt(uid).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeInt(0).writeByte(0).writeShort(0));
    }

    /** A single-chat message (1056 sub 0) of the app's segment text (e.g. "@!#3&[card]#!@"), packed as the app packs it. */
    public void sendSegments(int uid, String segments) throws IOException {
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(segments, null);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(0).writeInt(uid).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeInt(0).writeByte(0).writeShort(0));
    }

    /**
     * A discussion group message (1056 sub 5) of the app's segment text, packed as the app packs it,
     * with the uids it mentions (5: all members); the server id of its confirmation (1064) is awaited.
     */
    public int sendGroupSegments(int group, String segments, int... mentioned) throws Exception {
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(segments, null);
        Frame f = new Frame().writeByte(ChatHandlers.DIS_GROUP_CHAT).writeInt(group).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeInt(LoginHandlers.now()).writeShort(mentioned.length);
        for (int uid : mentioned) {
            f.writeInt(uid);
        }
        send(ChatHandlers.SEND_CHAT, f);
        Frame confirm = await(ChatHandlers.SEND_CONFIRM, 3, 5000);
        confirm.readInt();
        return confirm.readInt();
    }

    /** Makes a discussion group of this account and the uids, named so (864), as the app makes one; its answer is awaited. */
    public void createDisGroup(String name, int... uids) throws Exception {
        Frame f = new Frame().writeUtf8(name).writeByte(uids.length);
        for (int uid : uids) {
            f.writeInt(uid);
        }
        send(GroupHandlers.DIS_CREATE, f.writeInt(0).writeInt(0));
        await(GroupHandlers.DIS_CREATE, 5000);
    }

    /** The server's answer (GBK JSON) to who of the group confirmed this client's message (2307 sub 1). */
    public String confirmList(int group, int serverId) throws Exception {
        send(ChatHandlers.MSG_CONFIRM, new Frame().writeByte(1).writeUtf8("{\"type\":2,\"gid\":" + group + ",\"chat_seq\":" + serverId + "}"));
        return await(ChatHandlers.MSG_CONFIRM, 1, 5000).readGbk();
    }

    /**
     * A voice message (1056 sub 20) to the account with the uid, as the app sends a recording: the
     * file is uploaded to the stand-in's upload server, and the message (its name packed as the
     * app packs it) carries the file's name and url.
     */
    public void sendVoice(int uid, String name, byte[] amr) throws IOException {
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL(baseUrl + "upload_img?name="
                + java.net.URLEncoder.encode(name, "UTF-8")).openConnection();
        up.setDoOutput(true);
        up.getOutputStream().write(amr);
        String answer = new String(up.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(
                com.selnotec.main.chatMsg.packer.BaseMsgPacker.wrapMsg(4, name), null);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(ChatHandlers.VOICE_CHAT).writeInt(uid).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeGbk(name + "," + answer.substring(answer.indexOf(',') + 1))
                .writeInt(LoginHandlers.now()).writeByte(0).writeShort(0));
    }

    /**
     * A picture (1056 sub 16) to the account with the uid, as the app sends one from the album: the
     * file is uploaded to the stand-in's upload server, and the message (its name packed as the
     * app packs it) carries the image list ("name,url|", as ChatMessage.buildImageList makes it); returns once the stand-in confirms it.
     */
    public void sendImage(int uid, String fileName, byte[] image) throws Exception {
        send(ChatHandlers.SEND_CHAT, image(ChatHandlers.IMAGE_CHAT, uid, fileName, image).writeByte(0).writeShort(0));
        // kept by the stand-in (its confirmation, 1064 sub 1) when this returns
        await(ChatHandlers.SEND_CONFIRM, 1, 20000);
    }

    /** A picture (1056 sub 23) to the normal group, as the app sends one from the album in a group chat. */
    public void sendGroupImage(int group, String fileName, byte[] image) throws Exception {
        send(ChatHandlers.SEND_CHAT, image(ChatHandlers.NOR_GROUP_IMAGE, group, fileName, image).writeByte(1));
    }

    /** A picture (1056 sub 17) to the discussion group, as the app sends one from the album there. */
    public void sendDisGroupImage(int group, String fileName, byte[] image) throws Exception {
        send(ChatHandlers.SEND_CHAT, image(ChatHandlers.DIS_GROUP_IMAGE, group, fileName, image));
    }

    /** A text (1056 sub 1) to the normal group, packed as the app packs typed text: no mentions, not locked, visible. */
    public void sendNorGroupChat(int group, String text) throws IOException {
        byte[] b = com.selnotec.main.chatMsg.packer.TextPacker.packToBytes(text);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(ChatHandlers.NOR_GROUP_CHAT).writeInt(group).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeInt(LoginHandlers.now()).writeShort(0).writeByte(0).writeByte(1));
    }

    /** Adds the accounts with the uids to the normal group, as its members screen's add does (1140 sub 2). */
    public void addToNorGroup(int group, int... uids) throws IOException {
        Frame f = new Frame().writeByte(2).writeInt(group).writeShort(uids.length);
        for (int uid : uids) {
            f.writeInt(uid).writeByte(0);
        }
        send(GroupHandlers.NOR_GROUP_MEMBERS, f.writeByte(3));
    }

    /** The file uploaded, the message of an image (sub) to the target up to its client time after the image list. */
    private Frame image(int sub, int target, String fileName, byte[] image) throws Exception {
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL(baseUrl + "upload_img?name="
                + java.net.URLEncoder.encode(fileName, "UTF-8")).openConnection();
        up.setDoOutput(true);
        up.getOutputStream().write(image);
        String answer = new String(up.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String url = answer.substring(answer.indexOf(',') + 1);
        String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(url);
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(com.selnotec.main.chatMsg.packer.BaseMsgPacker
                .wrapMsg(2, com.selnotec.main.chatMsg.packer.JsonSegPacker.toJsonString(name, 0)), null);
        return new Frame().writeByte(sub).writeInt(target).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeByte(1).writeGbk(name + "," + url + "|").writeInt(0)
                .writeInt(LoginHandlers.now());
    }

    /**
     * A file of the web disk sent in a single chat (1056 sub 27) to the account with the uid: its
     * offer written by the app's OfflineMsgData, as SendChatProtocol writes it.
     */
    public void sendWebFile(int uid, int senderUid, String name, long size) throws IOException {
        sendWebFile(uid, senderUid, name, size, "1");
    }

    /** A file message whose file is the one of that id on the stand-in's server (StandInServer.putChatFile). */
    public void sendWebFile(int uid, int senderUid, String name, long size, String fileId) throws IOException {
        com.selnotec.main.offlinefile.OfflineMsgData offer = new com.selnotec.main.offlinefile.OfflineMsgData();
        offer.setFileId(fileId);
        offer.setFileName(name);
        offer.setFileSize(size);
        offer.setCreateTime(LoginHandlers.now());
        offer.setSrcNum(senderUid);
        offer.setVersion(4);
        offer.setSrcNick("");
        offer.setInfoSize(0L);
        offer.setJsonBase64("{}");
        // the message: the file's segment, packed as the app packs it (WebFileListBg.registerWebFileMsg)
        String json = "{\"ver\":4,\"file_name\":\"" + name + "\",\"file_size\":" + size + ",\"dir_id\":0}";
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(com.selnotec.main.chatMsg.packer.BaseMsgPacker.wrapMsg(7,
                com.selnotec.main.chatMsg.packer.WebFilePacker.buildJsonArray(name, fileId, fileId, String.valueOf(LoginHandlers.now()),
                        String.valueOf(size), String.valueOf(senderUid), digitId, false,
                        com.selnotec.main.offlinefile.OfflineMsgData.encodeBase64(json))), null);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(ChatHandlers.WEB_FILE).writeInt(uid).writeInt(LoginHandlers.now())
                .writeShort(b.length).writeBytes(b).writeInt(LoginHandlers.now()).writeInt(1)
                .writeUtf8(offer.serialize()).writeByte(1));
    }

    /**
     * A short video sent in a single chat (1056 sub 31, as SendChatProtocol writes it) to the account
     * with the uid: the video uploaded to the web disk's chat files (ImUploadFile, after the web disk
     * login with the short code), its cover to the upload server, and the message's short-video
     * segment (kind 14) packed by the app's ShortVideoSegPacker from its record: the IM file id, the
     * cover's name and url, the video's name, size, width, height and duration (seconds, as the app's recorder
     * sends it: TakePhotoOrRecordActivity).
     */
    public void sendShortVideo(int uid, String name, byte[] video, String coverName, byte[] cover, int width,
            int height, long durationSec) throws Exception {
        send(WebDiskHandlers.SHORT_CODE, new Frame().writeByte(2));
        int code = await(WebDiskHandlers.SHORT_CODE, 5000).readInt();
        String login = http("API/mailverication.aspx?acct=" + enc(sessionKey) + "&pass=" + code, null);
        String diskKey = com.google.gson.JsonParser.parseString(login).getAsJsonObject().get("key").getAsString();
        String up = http("API/function.aspx?o=ImUploadFile&key=" + enc(diskKey) + "&fileName=" + enc(name)
                + "&fileSize=" + video.length + "&llStartPos=0&pDirId=0", video);
        long fileId = com.google.gson.JsonParser.parseString(up).getAsJsonObject().get("imFileId").getAsLong();
        String coverAnswer = http("upload_img?name=" + enc(coverName), cover);
        String coverUrl = coverAnswer.substring(coverAnswer.indexOf(',') + 1);
        String record = com.selnotec.main.chatMsg.packer.ShortVideoSegPacker.buildRecord((int) fileId, coverName,
                coverUrl, 0, "0", name, video.length, width, height, durationSec, 0, String.valueOf(fileId));
        byte[] b = com.selnotec.main.chatMsg.packer.ChatDataPacker.packChatData(
                com.selnotec.main.chatMsg.packer.BaseMsgPacker.wrapMsg(14, record), null);
        send(ChatHandlers.SEND_CHAT, new Frame().writeByte(ChatHandlers.SHORT_VIDEO).writeInt(uid)
                .writeInt(LoginHandlers.now()).writeShort(b.length).writeBytes(b).writeByte(1).writeGbk(coverUrl)
                .writeInt(LoginHandlers.now()).writeInt(LoginHandlers.now()).writeInt((int) fileId));
    }

    /** The stand-in's HTTP answer to the path (a POST of body when given). */
    private String http(String path, byte[] body) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(baseUrl + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String enc(String s) throws IOException {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** The payload text of the next chat message (1057 sub 0) delivered to this client. */
    public String awaitChat(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECEIVE_CHAT, 0, timeoutMs);
        f.readInt();
        f.readInt();
        return new String(f.readBytes(f.readShort()), StandardCharsets.UTF_8);
    }

    /** The file of the next voice message delivered to this client ("name,url": 1057 sub 14, after the message). */
    public String awaitVoiceFile(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECEIVE_CHAT, 14, timeoutMs);
        f.readInt();
        return f.readUtf8();
    }

    /** "group sender: text" of the next discussion group message (1057 sub 35) delivered to this client. */
    public String awaitGroupChat(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECEIVE_CHAT, ChatHandlers.DIS_GROUP_RECEIVE, timeoutMs);
        int group = f.readInt();
        int sender = f.readInt();
        f.readInt();
        return group + " " + sender + ": " + new String(f.readBytes(f.readShort()), StandardCharsets.UTF_8);
    }

    /** "group sender: text" of the next normal group message (1057 sub 1) delivered to this client. */
    public String awaitNorGroupChat(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECEIVE_CHAT, ChatHandlers.NOR_GROUP_RECEIVE, timeoutMs);
        int group = f.readInt();
        int sender = f.readInt();
        f.readInt();
        return group + " " + sender + ": " + new String(f.readBytes(f.readShort()), StandardCharsets.UTF_8);
    }

    /** The switches (the app's JSON) of a normal group of this member's, as the next change of them is told (1139 sub 1). */
    public String awaitNorGroupSwitches(long timeoutMs) throws Exception {
        Frame f = await(GroupHandlers.NOR_GROUP_MODIFY, 1, timeoutMs);
        f.readByte();
        f.readInt();
        f.readInt();
        return f.readUtf8();
    }

    /** The reason of the next refusal (1064 sub 4, result 1) of this client's normal group message; kept ones' are passed over. */
    public String awaitNorGroupRefusal(long timeoutMs) throws Exception {
        while (true) {
            Frame f = await(ChatHandlers.SEND_CONFIRM, 4, timeoutMs);
            f.readInt();
            f.readInt();
            f.readInt();
            if (f.readByte() == 1) {
                return f.readUtf8();
            }
        }
    }

    /** "group name" of the next normal group this client is told it joined (0x476 sub 0: i32 group, i32 who added it, utf8 name). */
    public String awaitNorGroupJoined(long timeoutMs) throws Exception {
        Frame f = await(GroupHandlers.GROUP_JOINED, 0, timeoutMs);
        int group = f.readInt();
        f.readInt();
        return group + " " + f.readUtf8();
    }

    /** The "name,url" of the next normal group picture delivered to this client (1057 sub 3, after its message). */
    public String awaitNorGroupImage(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECEIVE_CHAT, 3, timeoutMs);
        f.readInt();
        return f.readUtf8();
    }

    /** The server id of the message named by the next recall (0x41a) the server relays to this client. */
    public int awaitRecall(long timeoutMs) throws Exception {
        Frame f = await(ChatHandlers.RECALL, timeoutMs);
        f.readByte();
        f.readInt();
        f.readByte();
        f.readInt();
        f.readInt();
        return f.readInt();
    }

    /** The uid of the caller of the next one-to-one voice call that rings this client (0x850 sub 2). */
    public int awaitCall(long timeoutMs) throws Exception {
        Frame f = await(CallHandlers.SINGLE, 2, timeoutMs);
        f.readInt();
        return f.readInt();
    }

    /** Rings the account with the uid for a one-to-one voice call (0x850 sub 1); the call's channel, 0 when refused. */
    public int callVoice(int uid) throws Exception {
        send(CallHandlers.SINGLE, new Frame().writeByte(1).writeShort(1).writeInt(uid).writeInt(0).writeInt(0).writeUtf8("{}"));
        Frame f = await(CallHandlers.SINGLE, 1, 5000);
        f.readInt();
        f.readByte();
        return f.readInt();
    }

    /** A state of the call on the channel (0x850 sub 5): 1 answers, 2 hangs up, 3 refuses or cancels. */
    public void sendCallState(int channel, int state) throws IOException {
        send(CallHandlers.SINGLE, new Frame().writeByte(5).writeInt(channel).writeByte(state).writeByte(3));
    }

    /** The channel of the next one-to-one voice call news of the sub-command (0x850 sub 6 connected, 4 hung up). */
    public int awaitCallNews(int sub, long timeoutMs) throws Exception {
        return await(CallHandlers.SINGLE, sub, timeoutMs).readInt();
    }

    /** Invites the accounts with the uids to a conference (0x851 sub 1); its channel, 0 when refused. */
    public int inviteConference(int... uids) throws Exception {
        Frame invite = new Frame().writeByte(1).writeShort(uids.length);
        for (int uid : uids) {
            invite.writeInt(uid);
        }
        send(CallHandlers.CONFERENCE, invite.writeInt(1));
        Frame f = await(CallHandlers.CONFERENCE, 1, 5000);
        f.readInt();
        return f.readByte() == 0 ? f.readInt() : 0;
    }

    /** Closes the conference of the channel for all its members (0x851 sub 5). */
    public void closeConference(int channel) throws Exception {
        send(CallHandlers.CONFERENCE, new Frame().writeByte(5).writeInt(channel));
        await(CallHandlers.CONFERENCE, 5, 5000);
    }

    /** The uid of who invites this client to the next conference that rings it (0x851 sub 2). */
    public int awaitConferenceInvite(long timeoutMs) throws Exception {
        Frame f = await(CallHandlers.CONFERENCE, 2, timeoutMs);
        f.readInt();
        f.readInt();
        f.readInt();
        return f.readInt();
    }

    /**
     * Answers the next conference that rings this client (0x851 sub 2) as the app's accept does, joining its channel
     * (sub 4); the channel once the server let it in, 0 when refused.
     */
    public int joinConference(long timeoutMs) throws Exception {
        int channel = await(CallHandlers.CONFERENCE, 2, timeoutMs).readInt();
        send(CallHandlers.CONFERENCE, new Frame().writeByte(4).writeInt(channel));
        Frame f = await(CallHandlers.CONFERENCE, 4, 5000);
        return f.readInt() == channel && f.readByte() == 0 ? channel : 0;
    }

    /** The channel of the next conference that is over for this client (0x851 sub 3). */
    public int awaitConferenceEnd(long timeoutMs) throws Exception {
        return await(CallHandlers.CONFERENCE, 3, timeoutMs).readInt();
    }

    /** The members' states (uid to 1 in, 0 still rung) of the next conference news of them (0x851 sub 7). */
    public java.util.Map<Integer, Integer> awaitConferenceStates(long timeoutMs) throws Exception {
        Frame f = await(CallHandlers.CONFERENCE, 7, timeoutMs);
        f.readInt();
        java.util.Map<Integer, Integer> states = new java.util.LinkedHashMap<>();
        for (int n = f.readInt(); n > 0; n--) {
            states.put(f.readInt(), (int) f.readByte());
        }
        return states;
    }

    /** The room of the next video call that rings this client (2166). */
    public int awaitVideoCall(long timeoutMs) throws Exception {
        return await(CallHandlers.VIDEO_INVITE, timeoutMs).readInt();
    }

    /** Answers the video call of the room (2169); true when the server lets this client in. */
    public boolean joinVideo(int room) throws Exception {
        send(CallHandlers.VIDEO_JOIN, new Frame().writeInt(room));
        return await(CallHandlers.VIDEO_JOIN, 5000).readByte() == 0;
    }

    /** The room whose video starts for this client, both sides in (2170). */
    public int awaitVideoStart(long timeoutMs) throws Exception {
        return await(CallHandlers.VIDEO_START, timeoutMs).readInt();
    }

    /** Hangs up the video call of the room (2167). */
    public void hangUpVideo(int room) throws Exception {
        send(CallHandlers.VIDEO_DELETE, new Frame().writeInt(room));
        await(CallHandlers.VIDEO_DELETE, 5000);
    }

    /** Deletes the account's other login device (the second row of 0x771's list, by 0x772), as account management does. */
    public void deleteOtherDevice() throws Exception {
        send(SettingsHandlers.LOGIN_DEVICES, new Frame());
        Frame list = await(SettingsHandlers.LOGIN_DEVICES, 5000);
        list.readByte();
        list.readShort();
        list.readUtf8();
        list.readUtf8();
        list.readUtf8();
        list.readInt();
        send(SettingsHandlers.DELETE_DEVICE, new Frame().writeUtf8(list.readUtf8()));
        await(SettingsHandlers.DELETE_DEVICE, 5000);
    }

    private synchronized void send(int cmd, Frame body) throws IOException {
        byte[] packet = body.toPacket(cmd, 0);
        if (encrypted) {
            outCipher.apply(packet, 0, packet.length);
        }
        out.write(packet);
        out.flush();
    }

    /** The first kept packet of the command (taken out), waiting up to timeoutMs for it. */
    private Frame await(int cmd, long timeoutMs) throws Exception {
        return await(cmd, -1, timeoutMs);
    }

    /** The first kept packet of the command whose body starts with the sub-command (any with -1), read past it. */
    private Frame await(int cmd, int sub, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Runnable clock = meanwhile;
            synchronized (received) {
                for (Frame f : received) {
                    if (f.cmd == cmd && (sub == -1 || subs.get(f) == sub)) {
                        received.remove(f);
                        if (sub != -1) {
                            f.readByte();
                        }
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("no packet " + cmd + " from the server");
                }
                if (clock == null) {
                    received.wait(left);
                    continue;
                }
            }
            clock.run();
        }
    }

    /**
     * What runs while a packet is awaited, when set: the clock of the app that runs beside this client (AppLauncher
     * sets it), so that what the app does on its screens' thread before it sends goes on while the packet is awaited.
     */
    public static volatile Runnable meanwhile;

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[Frame.HEAD_LEN];
            while (true) {
                in.readFully(head);
                boolean decrypt = encrypted;
                if (decrypt) {
                    inCipher.apply(head, 0, head.length);
                }
                int len = ((head[0] & 0xff) << 8) | (head[1] & 0xff);
                int cmd = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                byte[] body = new byte[len - Frame.HEAD_LEN];
                in.readFully(body);
                if (decrypt) {
                    inCipher.apply(body, 0, body.length);
                }
                if (cmd == LoginHandlers.TOKEN) {
                    // both directions are ciphered from the packet after the token on
                    encrypted = true;
                }
                synchronized (received) {
                    Frame f = new Frame(cmd, 0, body);
                    subs.put(f, body.length > 0 ? body[0] & 0xff : -1);
                    received.add(f);
                    received.notifyAll();
                }
            }
        } catch (IOException closed) {
            // the connection ended
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
