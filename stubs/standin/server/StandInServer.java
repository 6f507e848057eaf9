package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the messenger's servers (they can't be had here): it lets the app's network code
 * run on this machine and is no rebuilt server. On loopback it serves
 *  - HTTP: GET /check_login?account=..&version=6, the login dispatch that LoginOp asks for the
 *    node server list (ServerUrls.getCheckLoginUrl; the app reaches it through the setting
 *    DebugSettings.serverEnv = SELF_DEFINE with customServerUrl = http://127.0.0.1:PORT/);
 *  - TCP: the node server of NodeServerClient, in the app's framing (Frame) and wire cipher
 *    (WireCipher). Each command id has a handler (register); the login ones are in
 *    LoginHandlers, and each area adds its group of handlers in registerHandlers.
 * Start: java -cp target/classes standin.server.StandInServer [httpPort tcpPort [accounts file]],
 * or StandInServer.start(...) / ensureRunning() in-process (daemon threads: it ends with the JVM).
 */
public final class StandInServer {
    public static final int DEFAULT_HTTP_PORT = 5002;
    public static final int DEFAULT_TCP_PORT = 5003;
    public static final String DEFAULT_ACCOUNTS = "stubs/standin/server/accounts.txt";

    /** Answers one request packet of a client session. */
    public interface Handler {
        void handle(Session session, Frame request) throws IOException;
    }

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Accounts accounts;
    private SettingsHandlers settings;
    private final HttpServer http;
    private final ServerSocket tcp;

    private StandInServer(int httpPort, int tcpPort, Path accountsFile) throws IOException {
        accounts = new Accounts(accountsFile);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/check_login", this::checkLogin);
        http.createContext("/API/", ex -> webDisk.handle(ex));
        http.createContext("/preview/", ex -> webDisk.preview(ex));
        http.createContext("/upload_img", ex -> chatImages.upload(ex));
        http.createContext("/chat_img/", ex -> chatImages.download(ex));
        http.createContext("/api/function.html", this::smsLoginCode);
        http.createContext("/", ex -> webPages.handle(ex));
        registerHandlers();
    }

    private ChatHandlers chat;
    private EnterpriseHandlers enterprises;
    private ReportHandlers reports;
    private WebDiskHandlers webDisk;
    private final ChatImageHandlers chatImages = new ChatImageHandlers(this);
    private WebPageHandlers webPages;
    private ContactHandlers contacts;
    private PushHandlers push;
    private AttendanceHandlers attendance;
    private GroupHandlers groups;
    private EmoticonHandlers emoticons;
    private RemindHandlers reminders;
    private TopTalkerHandlers topTalkers;
    private PushSettingHandlers pushSettings;
    private VoiceToTextHandlers voiceToText;
    private SpecialAccountHandlers specialAccounts;

    private void registerHandlers() {
        new LoginHandlers(this);
        settings = new SettingsHandlers(this);
        attendance = new AttendanceHandlers(this);
        chat = new ChatHandlers(this);
        emoticons = new EmoticonHandlers(this);
        topTalkers = new TopTalkerHandlers(this);
        new OfflineFileHandlers(this, chat);
        new ChatSearchHandlers(this, chat);
        new PhotoVoiceUrlHandlers(this, chat);
        new PicInfoHandlers(this, chat);
        pushSettings = new PushSettingHandlers(this);
        new CrmHandlers(this);
        enterprises = new EnterpriseHandlers(this);
        new CoGroupQueryHandlers(this, enterprises);
        reports = new ReportHandlers(this);
        contacts = new ContactHandlers(this);
        groups = new GroupHandlers(this);
        new MemoHandlers(this);
        reminders = new RemindHandlers(this);
        new WorkTaskHandlers(this);
        new CallHandlers(this);
        webDisk = new WebDiskHandlers(this);
        webPages = new WebPageHandlers(this);
        push = new PushHandlers(this);
        new LogHandlers(this);
        new AppHandlers(this);
        voiceToText = new VoiceToTextHandlers(this);
        specialAccounts = new SpecialAccountHandlers(this);
    }

    public static StandInServer start(int httpPort, int tcpPort, Path accountsFile) throws IOException {
        StandInServer server = new StandInServer(httpPort, tcpPort, accountsFile);
        server.http.start();
        Thread accept = new Thread(server::acceptLoop, "stand-in accept");
        accept.setDaemon(true);
        accept.start();
        server.log("HTTP on 127.0.0.1:" + server.httpPort() + ", node server on 127.0.0.1:" + server.tcpPort()
                + ", " + server.accounts.all().size() + " accounts from " + accountsFile);
        return server;
    }

    private static StandInServer running;

    /**
     * Starts the server on the default ports, or on free ports when something already listens there
     * (another run); returns the one running in this JVM.
     */
    public static synchronized StandInServer ensureRunning() throws IOException {
        if (running != null) {
            return running;
        }
        try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), DEFAULT_HTTP_PORT)) {
            // another run (a test JVM beside this one) holds the default ports: this run keeps its own
            running = start(0, 0, Paths.get(DEFAULT_ACCOUNTS));
            return running;
        } catch (IOException notRunning) {
            running = start(DEFAULT_HTTP_PORT, DEFAULT_TCP_PORT, Paths.get(DEFAULT_ACCOUNTS));
            return running;
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_TCP_PORT;
        start(httpPort, tcpPort, Paths.get(args.length > 2 ? args[2] : DEFAULT_ACCOUNTS));
        Thread.currentThread().join();
    }

    public void stop() {
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** The value for DebugSettings.customServerUrl that points the app at this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The names of the chat images the clients uploaded (ChatImageHandlers), oldest first. */
    public List<String> chatImages() {
        return chatImages.names();
    }

    /** The web disk: files and folders kept per account, and its login's session keys. */
    WebDiskHandlers webDisk() {
        return webDisk;
    }

    /** The names in an account's web disk folder of that name ("" for the top), as it keeps them. */
    public List<String> webDiskNamesIn(String account, String folder) {
        return webDisk.namesIn(accounts.find(account).uid, folder);
    }

    /** Account `account` has a file of that name and text in its web disk's top folder (as its own upload would leave). */
    public void putWebDiskFile(String account, String name, String text) {
        webDisk.put(accounts.find(account).uid, name, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A file sent in a chat, kept on the server's IM file store as the app's "Send file" leaves it; its id. */
    public String putChatFile(String name, String text) {
        return String.valueOf(webDisk.putImFile(name, text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** The bytes of the file of that name that a client sent in a chat (the IM file store), null when none. */
    public byte[] chatFile(String name) {
        return webDisk.imFile(name);
    }

    public Accounts accounts() {
        return accounts;
    }

    /** The profile, security and device state that the settings protocols keep per account. */
    public SettingsHandlers settings() {
        return settings;
    }

    /** The special accounts' state (SpecialAccountHandlers): special or not, their days and special password. */
    public SpecialAccountHandlers specialAccounts() {
        return specialAccounts;
    }

    /** The friend requests the clients sent ("from uid>to uid:words"), oldest first. */
    public List<String> friendRequests() {
        return contacts.requestLines();
    }

    /** Account `from` asks account `to` to be friends (as its own client would), with the words. */
    public void askFriend(String from, String to, String words) throws IOException {
        contacts.ask(accounts.find(from), accounts.find(to), words);
    }

    /** The first account asks the second to be friends, and the second accepts (both on devices of their own). */
    public void befriend(int fromUid, int toUid) {
        contacts.befriend(fromUid, toUid);
    }

    /** The uids on the account's black list. */
    public java.util.Set<Integer> blackList(String account) {
        return contacts.blackList(accounts.find(account).uid);
    }

    /** The name of the friend group in which the account keeps its friend. */
    public String friendGroup(String account, String friend) {
        return contacts.friendGroupName(accounts.find(account).uid, accounts.find(friend).uid);
    }

    /** The account's close friends (uids), as its client set them. */
    public java.util.Set<Integer> closeFriends(String account) {
        return contacts.closeFriends(accounts.find(account).uid);
    }

    /** The names of the account's friend groups, in the order its client set. */
    public List<String> friendGroups(String account) {
        return contacts.friendGroupNames(accounts.find(account).uid);
    }

    /** The members (uids) of each discussion group the clients made, by its name. */
    public Map<String, List<Integer>> disGroups() {
        return groups.disGroups();
    }

    /** The names of the account's custom emoticons (EmoticonHandlers), newest first. */
    public List<String> emoticons(String account) {
        return emoticons.names(accounts().find(account).uid);
    }

    /** The chats the account put on top of its recent chats (TopTalkerHandlers), as "type&id", newest first. */
    public List<String> topChats(String account) {
        return topTalkers.tops(accounts().find(account).uid);
    }

    /** How the accounts receive a contact's messages (PushSettingHandlers), "uid: type&target=flag", in the order sent. */
    public List<String> pushSettings() {
        return pushSettings.settings;
    }

    GroupHandlers groups() {
        return groups;
    }

    /** The mentions the group messages carried, as "sender -> group: [uids]", in the order sent. */
    public List<String> mentions() {
        return chat.mentions;
    }

    /** The members (uids) of each normal group the clients made, by its name. */
    public Map<String, List<Integer>> norGroups() {
        return groups.norGroups();
    }

    /** Account `owner`, owner of the enterprise of that name, makes a normal group in it with the verify mode (0 anyone joins, 1 verified, 2 none); its id. */
    public int createNorGroup(String enterprise, String name, int verifyMode, String owner) {
        return groups.createNorGroup(enterprises.ownedBy(owner, enterprise), name, verifyMode, accounts.find(owner).uid);
    }

    /** The verify mode of the normal group of that name (0 anyone joins, 1 verified, 2 none), -1 when there is none. */
    public int norGroupVerifyMode(String name) {
        return groups.norGroupVerifyMode(name);
    }

    /** Account `inviter`, a member of the normal group of that id, invites `invitee` to it. */
    public void inviteToNorGroup(int group, String inviter, String invitee) throws IOException {
        groups.invite(group, accounts.find(inviter).uid, accounts.find(invitee).uid);
    }

    /** Account `account` (logged in with a client) asks to join the normal group with the words, as its client does. */
    public void applyToNorGroup(String account, int group, String words) throws IOException {
        groups.apply(accounts.find(account).uid, group, words);
    }

    /** The applications to join a normal group, "uid>group:words". */
    public List<String> norGroupApplications() {
        return groups.norGroupApplications();
    }

    /** Account `owner` creates an enterprise of the name (as its own client would). */
    public void createEnterprise(String name, String owner) {
        enterprises.create(name, accounts.find(owner).uid);
    }

    /** The call and log feedback the clients sent ("uid: text"), oldest first. */
    public List<String> feedback() {
        synchronized (chat.feedback) {
            return new java.util.ArrayList<>(chat.feedback);
        }
    }

    /** The web pages' paths the clients asked for (help center...), oldest first. */
    public List<String> webPagesRequested() {
        return webPages.requested();
    }

    /** The reports of violations the clients sent. */
    public ReportHandlers reports() {
        return reports;
    }

    /** The enterprises, their members, departments and applications. */
    /** The reminders kept per account. */
    public RemindHandlers reminders() {
        return reminders;
    }

    public EnterpriseHandlers enterprises() {
        return enterprises;
    }

    public AttendanceHandlers attendance() {
        return attendance;
    }

    /** Whether the two accounts are friends (a request between them was accepted). */
    public boolean areFriends(String a, String b) {
        return contacts.areFriends(accounts.find(a).uid, accounts.find(b).uid);
    }

    /** The voice to text uploads (the audio each account sent). */
    public VoiceToTextHandlers voiceToText() {
        return voiceToText;
    }

    /** The push tokens that the accounts' devices reported. */
    public PushHandlers push() {
        return push;
    }

    /** The connected sessions (see Session.account / loggedIn), e.g. to deliver what one client sent to another. */
    public List<Session> sessions() {
        return sessions;
    }

    public void register(int cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    void dispatch(Session session, Frame request) throws IOException {
        Handler h = handlers.get(request.cmd);
        if (h == null) {
            log("no answer for command " + request.cmd + " (" + request.remaining() + " body bytes)");
            return;
        }
        h.handle(session, request);
    }

    /** A session logged in: it gets the messages and notices kept for it. */
    void loggedIn(Session session) throws IOException {
        chat.deliverPending();
        contacts.pushFriendList(session);
        contacts.noticeWaiting(session);
        groups.noticeWaiting(session);
        groups.pushNorGroupList(session);
        chat.deliverGroupMessages(session);
        reminders.loggedIn(session);
    }

    void closed(Session session) {
        sessions.remove(session);
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Session s = new Session(this, tcp.accept());
                sessions.add(s);
                Thread t = new Thread(s, "stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    /** GET api/function.html?act=Sms_Auth_Login&acct=PHONE: the SMS login code (SettingsHandlers.smsLoginCode). */
    private void smsLoginCode(HttpExchange ex) throws IOException {
        String act = null;
        String acct = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("act=")) {
                act = URLDecoder.decode(pair.substring(4), "UTF-8");
            } else if (pair.startsWith("acct=")) {
                acct = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        if (!"Sms_Auth_Login".equals(act)) {
            log("api/function.html act=" + act + ": not kept here");
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = settings.smsLoginCode(acct).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** {"ret":0,"NS_ser":[[key,"host:port"]]}: the node server list LoginOp.parseCheckLoginResponse reads. */
    private void checkLogin(HttpExchange ex) throws IOException {
        String account = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("account=")) {
                account = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        String json = account == null || account.isEmpty()
                ? "{\"ret\":1}"
                : "{\"ret\":0,\"NS_ser\":[[\"node1\",\"127.0.0.1:" + tcpPort() + "\"]],\"new_servers\":"
                + "{\"download_servers\":{},\"upload_servers\":{\"http\":[\"" + baseUrl() + "upload_img\"]}}}";
        log("check_login account=" + account + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
