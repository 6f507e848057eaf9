package standin.server;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Stand-in server: the answers of the login exchange (LoginOp.performLogin) and of the link
 * upkeep (NodeServerClient.update), each computed from the request:
 * 409 token (key exchange), 512 user info, 513 login, 1029 server time, 1032 heartbeat,
 * 1037 ping (no answer), 534 login server list; after a login, 517 the user's own data.
 */
final class LoginHandlers {
    static final int TOKEN = 409;
    static final int USER_INFO = 512;
    static final int LOGIN = 513;
    static final int SELF_INFO = 517;
    static final int SERVER_LIST = 0x216;
    static final int SERVER_TIME = 1029;
    static final int HEARTBEAT = 1032;
    static final int PING = 1037;

    /**
     * LoginProtocol's status for a wrong password (error -12: the client clears the saved one, keeps
     * the login form and shows the message); 8449 (-8) is the one that closes every screen.
     */
    static final int STATUS_WRONG_PASSWORD = 8454;

    private final SecureRandom random = new SecureRandom();

    LoginHandlers(StandInServer server) {
        server.register(TOKEN, this::token);
        server.register(USER_INFO, this::userInfo);
        server.register(LOGIN, this::login);
        server.register(SERVER_LIST, this::serverList);
        server.register(SERVER_TIME, (s, r) -> s.send(SERVER_TIME, new Frame().writeInt(now())));
        server.register(HEARTBEAT, this::heartbeat);
        server.register(PING, (s, r) -> { });
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Request: utf8 "modulus,exponent" (decimal) of the client's RSA key. Reply: utf8 base64 of
     * the RSA/PKCS#1 encryption of 0x00 + the hex of a fresh wire key (the client keeps what
     * follows the first 0x00 of the decrypted block). Both directions are ciphered after it.
     */
    private void token(Session s, Frame r) throws IOException {
        String[] parts = r.readUtf8().split(",");
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder hex = new StringBuilder("\0");
        for (byte b : key) {
            hex.append(String.format("%02x", b & 0xff));
        }
        String token;
        try {
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(parts[0].trim()), new BigInteger(parts[1].trim())));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, pub);
            token = Base64.getEncoder().encodeToString(rsa.doFinal(hex.toString().getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException | RuntimeException e) {
            s.server().log("token: unusable public key: " + e);
            token = "";
        }
        s.send(TOKEN, new Frame().writeUtf8(token));
        s.startEncryption(key);
    }

    /**
     * Request (UserInfoProtocol3): u8, u8, gbk account, gbk, gbk device id, i32, gbk alias, i32,
     * i32, u8, u8. Reply: gbk, i32 server time, i32 uid (0: no such account), utf8 digit id,
     * i8 state (0: go on), gbk prefix, utf8 message.
     */
    private void userInfo(Session s, Frame r) throws IOException {
        r.readByte();
        r.readByte();
        String login = r.readGbk();
        Accounts.Account a = s.server().accounts().find(login);
        s.account = a;
        s.loggedIn = false;
        s.server().log("user info for " + login + (a == null ? ": no such account" : ": uid " + a.uid));
        s.send(USER_INFO, new Frame().writeGbk("").writeInt(now()).writeInt(a == null ? 0 : a.uid)
                .writeUtf8(a == null ? "" : a.digitId).writeByte(0).writeGbk("").writeUtf8(""));
    }

    /**
     * Request (LoginProtocol): gbk password (MD5 hex), then client details. Reply: u16 status;
     * 0 then i8, utf8 session key (the web disk login names the user by it), utf8, i8 group id, utf8, i8 prohibit-use, i8 debug; 8454 then utf8 message.
     */
    private void login(Session s, Frame r) throws IOException {
        String password = r.readGbk();
        Accounts.Account a = s.account;
        if (a == null || !s.server().settings().passwordMatches(a, password)) {
            s.server().log("login refused for " + (a == null ? "unknown account" : a.name));
            s.send(LOGIN, new Frame().writeShort(STATUS_WRONG_PASSWORD).writeUtf8("Wrong account or password"));
            return;
        }
        s.loggedIn = true;
        s.server().log("login " + a.name + " (uid " + a.uid + ", digit id " + a.digitId + ")");
        s.send(LOGIN, new Frame().writeShort(0).writeByte(0).writeUtf8(s.server().webDisk().sessionKey(a.uid)).writeUtf8("").writeByte(0)
                .writeUtf8("").writeByte(0).writeByte(0));
        s.server().loggedIn(s);
        sendSelfInfo(s);
        s.server().enterprises().sendTree(s, 0);
    }

    /** The self info of the session's account, with the enterprises it belongs to now. */
    static void sendSelfInfo(Session s) throws IOException {
        s.send(SELF_INFO, selfInfo(s.account, s.server().enterprises().enterprisesOf(s.account.uid)));
    }

    /**
     * SelfInfoProtocol's layout, from the account: gbk digit id, utf8 name, utf8 mail, i8 role,
     * 2 bytes default head, gbk signature, i32 text limit, gbk, i8 enterprise count, per enterprise i32 id, utf8 name, utf8, i32 root department, i32 owner
     * uid, i32 state, utf8 the user's name there (the one he was added by, else his account's), i16 1, i32 his department, i8 the member's status (1 frozen by the admin), i8 the
     * enterprise's freeze (1 frozen), i8 ext flag (0 each: a normal member of a working enterprise); gbk
     * head url, i32 owner, gbk account, then the flags (i8 x5, weak i8, i8 x3), i32 sequence,
     * i8 visible, i8 pending, i8 enabled, i16 limit, i8 x3.
     */
    private static Frame selfInfo(Accounts.Account a, List<EnterpriseHandlers.Enterprise> enterprises) {
        Frame f = new Frame().writeGbk(a.digitId).writeUtf8(a.displayName).writeUtf8(a.name + "@example.com")
                .writeByte(0).writeBytes(new byte[]{1, 1}).writeGbk("").writeInt(2000).writeGbk("")
                .writeByte(enterprises.size());
        for (EnterpriseHandlers.Enterprise e : enterprises) {
            f.writeInt(e.id).writeUtf8(e.name).writeUtf8("").writeInt(EnterpriseHandlers.rootDepartment(e)).writeInt(e.ownerUid).writeInt(0)
                    .writeUtf8(e.names.getOrDefault(a.uid, a.displayName)).writeShort(1).writeInt(e.departmentOf.getOrDefault(a.uid, EnterpriseHandlers.rootDepartment(e)))
                    .writeByte(0).writeByte(0).writeByte(0);
        }
        return f.writeGbk("").writeInt(a.uid).writeGbk(a.name)
                .writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0)
                .writeByte(0).writeByte(0).writeByte(0)
                .writeInt(1).writeByte(1).writeByte(0).writeByte(1).writeShort(500)
                .writeByte(0).writeByte(0).writeByte(0);
    }

    /** Request (HeartbeatProtocol): i32 sequence. Reply: the sequence and the server time. */
    private void heartbeat(Session s, Frame r) throws IOException {
        int seq = r.readInt();
        s.server().log("heartbeat " + seq + " from " + (s.account == null ? "?" : s.account.name));
        s.send(HEARTBEAT, new Frame().writeInt(seq).writeInt(now()));
    }

    /** Reply (GetServerListProtocol): i8 count, utf8 hosts; the client adds ":5002/" to each. */
    private void serverList(Session s, Frame r) throws IOException {
        boolean here = s.server().httpPort() == StandInServer.DEFAULT_HTTP_PORT;
        Frame reply = new Frame().writeByte(here ? 1 : 0);
        if (here) {
            reply.writeUtf8("127.0.0.1");
        }
        s.send(SERVER_LIST, reply);
    }
}
