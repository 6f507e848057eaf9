package standin.server;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in server: the answers of the "me, settings and security" protocols, each computed from
 * the request and the account's own state kept here (profile changes, security grade, roam
 * password, security code, login devices, SMS codes):
 * 0x74F profile change, 0x752 cell phone, 0x771 login devices, 0x772 delete a device (1026 closes it),
 * 1904 device verification, 0x863 SMS code, 2193 pay service (the
 * security code service: unpaid unless a test's own call sets it), 2310 security grade,
 * 2352/2353/2354 roam password, 0x981 user status, 0x73b display options, 1098 system settings,
 * 1666 notification settings, 0x215/0x208 QR login of another device (its codes from
 * newClientLoginToken, standing for that device's QR page), 1104 user info (an account's profile
 * as changed here, online state), 1918 the screenshot notice switch.
 */
public final class SettingsHandlers {
    static final int MODIFY_INFO = 0x74F;
    static final int CELL_PHONE = 0x752;
    static final int LOGIN_DEVICES = 0x771;
    static final int DELETE_DEVICE = 0x772;
    static final int DEVICE_VERIFY = 1904;
    static final int SMS_CODE = 0x863;
    /** Seconds after an SMS code before another may be asked. */
    static final int SMS_CODE_WAIT = 60;
    static final int PAY_SERVICE = 2193;
    static final int SECURITY_GRADE = 2310;
    static final int SET_ROAM = 2352;
    static final int ROAM_VERIFY_STATE = 2353;
    static final int VALIDATE_ROAM = 2354;
    static final int USER_STATUS = 0x981;
    static final int DISPLAY_OPTIONS = 0x73b;
    static final int SYSTEM_CONFIG = 1098;
    static final int NOTIFY_SETTINGS = 1666;
    static final int QR_LOGIN = 0x208;
    static final int QR_LOGIN_CHECK = 0x215;
    static final int GET_USER_INFO = 1104;
    static final int ADD_TYPE_SWITCH = 1124;
    static final int CLIENT_INFO = 1125;
    static final int LOGIN_VERIFY = 515;
    static final int SET_PASSWORD = 2072;
    static final int SCREEN_SHOT_SWITCH = 1918;
    static final int SERVER_CLOSE = 1026;

    /** What an account changed on this server. */
    public static final class Profile {
        public volatile String nickname;
        public volatile String signature = "";
        public volatile int gender = 0;
        public volatile String avatar = "";
        public volatile String phone;
        public volatile String mail = "";
        public volatile int securityGrade = 0;
        public volatile boolean roamOpen = false;
        public volatile String roamPassword = "";
        public volatile boolean deviceVerify = false;
        /** The security code service; a test sets it, the server never does. */
        public volatile int paidUntil = 0;
        public volatile boolean safePasswordOn = false;
        public volatile String safePassword = "";
        public volatile String smsCode = "";
        /** The login password (MD5 hex) set here: null, the accounts file's holds; "" none yet (made by phone, one must be set). */
        public volatile String passwordMd5 = null;
        public volatile boolean imageBackup = false;
        public volatile boolean earphoneMode = false;
        public volatile boolean sound = true;
        public volatile boolean vibrate = true;
        /** The screenshot notice switch (ScreenShotSwitchProtocol). */
        public volatile boolean screenShotNotice = false;
        /** The account's system settings by key ("3": friend verification mode). */
        public final JsonObject config = new JsonObject();
        /** Ways others may add me, by add type 1 phone, 2 digit id, 3 group, 4 discussion, 5 card, 6 QR code: 1 allowed. */
        public final int[] addSwitches = {0, 1, 1, 1, 1, 1, 1};
    }

    private static final class Device {
        final String id;
        final int loginTime;

        Device(String id, int loginTime) {
            this.id = id;
            this.loginTime = loginTime;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();
    private final Map<Session, Device> devices = new WeakHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int deviceCount = 0;
    /** Client-login tokens (the code another device shows, https://chatapp.example/clientlogin/TOKEN): token to the uid that confirmed it, 0 while unused. */
    private final Map<String, Integer> loginTokens = new ConcurrentHashMap<>();

    SettingsHandlers(StandInServer server) {
        this.server = server;
        server.register(MODIFY_INFO, this::modifyInfo);
        server.register(CELL_PHONE, this::cellPhone);
        server.register(LOGIN_DEVICES, this::loginDevices);
        server.register(DELETE_DEVICE, this::deleteDevice);
        server.register(DEVICE_VERIFY, this::deviceVerify);
        server.register(SMS_CODE, this::smsCode);
        server.register(PAY_SERVICE, this::payService);
        server.register(SECURITY_GRADE, this::securityGrade);
        server.register(SET_ROAM, this::setRoam);
        server.register(ROAM_VERIFY_STATE, (s, r) -> s.send(ROAM_VERIFY_STATE, new Frame().writeByte(profile(s).roamOpen ? 1 : 0)));
        server.register(VALIDATE_ROAM, this::validateRoam);
        server.register(USER_STATUS, this::userStatus);
        server.register(DISPLAY_OPTIONS, this::displayOptions);
        server.register(SYSTEM_CONFIG, this::systemConfig);
        server.register(NOTIFY_SETTINGS, this::notifySettings);
        server.register(QR_LOGIN_CHECK, (s, r) -> qrLogin(s, r, false));
        server.register(QR_LOGIN, (s, r) -> qrLogin(s, r, true));
        server.register(GET_USER_INFO, this::getUserInfo);
        server.register(ADD_TYPE_SWITCH, this::addTypeSwitch);
        server.register(CLIENT_INFO, this::clientInfo);
        // Request: u8 switch (1 on). Reply: u8 0, u8 the switch kept.
        server.register(SCREEN_SHOT_SWITCH, (s, r) -> {
            profile(s).screenShotNotice = r.readByte() == 1;
            s.send(SCREEN_SHOT_SWITCH, new Frame().writeByte(0).writeByte(profile(s).screenShotNotice ? 1 : 0));
        });
        server.register(LOGIN_VERIFY, this::loginVerify);
        server.register(SET_PASSWORD, this::setPassword);
    }

    /** The account's state here, created from the accounts file on first use. */
    public Profile profile(Accounts.Account a) {
        return profiles.computeIfAbsent(a.uid, uid -> {
            Profile p = new Profile();
            p.nickname = a.displayName;
            p.phone = a.phone;
            return p;
        });
    }

    private Profile profile(Session s) {
        return s.account == null ? new Profile() : profile(s.account);
    }

    /**
     * Request: u8 sub, i32 seq, utf8 value, utf8 extra, i32 number. Reply: u8 sub, u8 result (0
     * done), utf8 message, utf8 value now held, i32 number now held.
     */
    private void modifyInfo(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        r.readInt();
        String value = r.readUtf8().trim();
        String extra = r.readUtf8();
        int number = r.readInt();
        Profile p = profile(s);
        String error = null;
        if (!s.loggedIn) {
            error = "Not logged in";
        } else {
            switch (sub) {
                case 1:
                    if (value.isEmpty() || value.length() > 32) {
                        error = "The nickname takes 1 to 32 characters";
                    } else {
                        p.nickname = value;
                    }
                    break;
                case 2:
                    if (value.length() > 64) {
                        error = "The signature takes at most 64 characters";
                    } else {
                        p.signature = value;
                    }
                    value = p.signature;
                    break;
                case 3:
                    if (number != 1 && number != 2) {
                        error = "Invalid gender";
                    } else {
                        p.gender = number;
                    }
                    break;
                case 4:
                case 5:
                    if (sub == 4 ? !s.account.passwordMatches(value) : value.length() < 6) {
                        error = "Wrong password";
                    }
                    break;
                case 6:
                    if (!value.matches("1\\d{10}")) {
                        error = "Invalid phone number";
                    } else {
                        p.phone = value;
                    }
                    break;
                case 7:
                    if (!value.contains("@")) {
                        error = "Invalid email address";
                    } else {
                        p.mail = value;
                    }
                    break;
                case 8:
                    p.avatar = value;
                    break;
                default:
                    error = "Unknown operation";
                    break;
            }
        }
        server.log("profile change " + sub + " of " + (s.account == null ? "?" : s.account.name) + ": "
                + (error == null ? "done" : error));
        s.send(MODIFY_INFO, new Frame().writeByte(sub).writeByte(error == null ? 0 : 1)
                .writeUtf8(error == null ? "" : error).writeUtf8(error == null ? value : "")
                .writeInt(sub == 3 ? p.gender : number));
    }

    /** Request: i32 uid. Reply: i32 uid, gbk phone, u8 0 (shown). */
    private void cellPhone(Session s, Frame r) throws IOException {
        int uid = r.readInt();
        Accounts.Account a = server.accounts().byUid(uid);
        s.send(CELL_PHONE, new Frame().writeInt(uid).writeGbk(a == null ? "" : profile(a).phone).writeByte(a == null ? 1 : 0));
    }

    private Device device(Session session) {
        synchronized (devices) {
            Device d = devices.get(session);
            if (d == null) {
                d = new Device("device-" + (++deviceCount), LoginHandlers.now());
                devices.put(session, d);
            }
            return d;
        }
    }

    /**
     * The account's login devices: one per logged-in connection, the asking one first (the app takes
     * row 0 to be itself). Reply: u8 0, u16 count, then
     * utf8 id, utf8 name, utf8 detail, i32 login time each.
     */
    private void loginDevices(Session s, Frame r) throws IOException {
        Frame reply = new Frame().writeByte(0);
        java.util.List<Session> own = new java.util.ArrayList<>();
        for (Session other : server.sessions()) {
            if (other.loggedIn && other.account == s.account) {
                own.add(other);
            }
        }
        own.sort(java.util.Comparator.comparing(other -> other != s));
        reply.writeShort(own.size());
        for (Session other : own) {
            Device d = device(other);
            reply.writeUtf8(d.id).writeUtf8(other == s ? "Android (this device)" : "Android").writeUtf8("").writeInt(d.loginTime);
        }
        s.send(LOGIN_DEVICES, reply);
    }

    /**
     * Closes another connection of the same account after the close notice (utf8 text, u8 4 and
     * u8 2: the app drops the saved login); the asking one can't remove itself.
     */
    private boolean removeDevice(Session s, String id) throws IOException {
        for (Session other : server.sessions()) {
            if (other != s && other.loggedIn && other.account == s.account && device(other).id.equals(id)) {
                other.send(SERVER_CLOSE, new Frame().writeUtf8("This device was removed from your account").writeByte(4).writeByte(2));
                other.close();
                return true;
            }
        }
        return false;
    }

    /** Request: utf8 device id. Reply: u8 result (0 removed), utf8 device id. */
    private void deleteDevice(Session s, Frame r) throws IOException {
        String id = r.readUtf8();
        boolean removed = s.loggedIn && removeDevice(s, id);
        s.send(DELETE_DEVICE, new Frame().writeByte(removed ? 0 : 1).writeUtf8(id));
    }

    /**
     * Sub 1: gbk JSON {device_verify_switch, verify_code}; turning the check on needs the SMS code
     * sent last. Sub 2: gbk JSON {client_id_list}, the devices to remove. Reply: u8 sub, gbk JSON.
     */
    private void deviceVerify(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        Profile p = profile(s);
        JsonObject answer = new JsonObject();
        JsonObject req;
        try {
            req = JsonParser.parseString(r.readGbk()).getAsJsonObject();
        } catch (RuntimeException e) {
            req = new JsonObject();
        }
        if (sub == 1) {
            boolean on = req.has("device_verify_switch") && req.get("device_verify_switch").getAsInt() == 1;
            String code = req.has("verify_code") ? req.get("verify_code").getAsString() : "";
            boolean ok = !on || (!p.smsCode.isEmpty() && p.smsCode.equals(code));
            if (ok) {
                p.deviceVerify = on;
            }
            answer.addProperty("result", ok ? 0 : 1);
            answer.addProperty("switch", p.deviceVerify ? 1 : 0);
        } else {
            JsonArray removed = new JsonArray();
            if (req.has("client_id_list")) {
                for (JsonElement id : req.getAsJsonArray("client_id_list")) {
                    if (removeDevice(s, id.getAsString())) {
                        removed.add(id.getAsString());
                    }
                }
            }
            answer.addProperty("result", 0);
            answer.add("succ_list", removed);
        }
        s.send(DEVICE_VERIFY, new Frame().writeByte(sub).writeGbk(answer.toString()));
    }

    /**
     * Request: u8 sub, gbk JSON. Keeps a fresh six-digit code; reply: u8 1, gbk JSON (result 0, the
     * seconds before another code may be asked, remind_time, and the phone it went to), as the
     * screens that ask read it (LoginRequest 38's text).
     */
    private void smsCode(Session s, Frame r) throws IOException {
        Profile p = profile(s);
        p.smsCode = String.format("%06d", random.nextInt(1000000));
        server.log("SMS code " + p.smsCode + " to " + p.phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("remind_time", SMS_CODE_WAIT);
        answer.addProperty("phone", p.phone);
        s.send(SMS_CODE, new Frame().writeByte(1).writeGbk(answer.toString()));
    }

    /**
     * The security code service. Sub 1: reply u8 1, u8 res (1: not paid, the company and code
     * settings cleared; 0: paid, then gbk JSON company_info/extend_info). Sub 2 (request u8 1, u8
     * switch 0 on, gbk code): only while paid; reply u8 2, u8 0, u8 res, u8 switch, gbk code.
     */
    private void payService(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        Profile p = profile(s);
        boolean paid = p.paidUntil > LoginHandlers.now();
        server.log("pay service " + sub + " of " + (s.account == null ? "?" : s.account.name) + ": " + (paid ? "paid" : "unpaid"));
        if (sub == 2) {
            r.readByte();
            boolean on = r.readByte() == 0;
            String code = r.readGbk();
            if (paid) {
                p.safePasswordOn = on;
                p.safePassword = on ? code : "";
            }
            s.send(PAY_SERVICE, new Frame().writeByte(2).writeByte(0).writeByte(paid ? 0 : 1)
                    .writeByte(p.safePasswordOn ? 0 : 1).writeGbk(p.safePassword));
            return;
        }
        Frame reply = new Frame().writeByte(1).writeByte(paid ? 0 : 1);
        if (paid) {
            JsonObject company = new JsonObject();
            company.addProperty("deadline", p.paidUntil);
            company.add("finger_unlock", flag("switch", 0));
            JsonObject watermark = flag("switch", 1);
            watermark.addProperty("field", -1);
            company.add("watermark", watermark);
            company.add("third_encrypt_switch", flag("switch", 1));
            JsonObject companies = new JsonObject();
            companies.add(String.valueOf(s.account.uid), company);
            JsonObject safe = flag("safe_passwd_switch", p.safePasswordOn ? 0 : 1);
            safe.addProperty("safe_passwd", p.safePassword);
            JsonObject extend = new JsonObject();
            extend.addProperty("encrypt_addr", "");
            extend.add("safe_passwd", safe);
            JsonObject info = new JsonObject();
            info.add("company_info", companies);
            info.add("extend_info", extend);
            reply.writeGbk(info.toString());
        }
        s.send(PAY_SERVICE, reply);
    }

    /** The login password sent (MD5 hex) is the account's: the one set here, else the accounts file's. */
    public boolean passwordMatches(Accounts.Account a, String sent) {
        String set = profile(a).passwordMd5;
        return set == null ? a.passwordMatches(sent) : !set.isEmpty() && set.equalsIgnoreCase(sent);
    }

    /**
     * The SMS login code before a login by phone (GET api/function.html?act=Sms_Auth_Login&acct=PHONE,
     * GetVerifyCodeTask): a fresh six-digit code kept for the account of that phone; answers JSON result 0,
     * remind_time and message, or result 1 and a message when no account has the phone.
     */
    String smsLoginCode(String acct) {
        Accounts.Account a = acct == null ? null : server.accounts().find(acct);
        JsonObject answer = new JsonObject();
        if (a == null) {
            answer.addProperty("result", 1);
            answer.addProperty("message", "This phone number is not registered");
        } else {
            Profile p = profile(a);
            p.smsCode = String.format("%06d", random.nextInt(1000000));
            server.log("SMS login code " + p.smsCode + " to " + p.phone);
            answer.addProperty("result", 0);
            answer.addProperty("remind_time", SMS_CODE_WAIT);
            answer.addProperty("message", "The verification code was sent");
        }
        return answer.toString();
    }

    /**
     * Login by SMS code (VerifyProtocol), after the user info: request utf8 the code typed. Reply: u8
     * result, utf8, utf8 message: 1 a wrong code; 3 the code is right but the account has no password
     * yet (one must be set); 0 the code is right, then the account's password (the client logs in with
     * its MD5). Only an account of the accounts file's password is known in the clear: one set here
     * (MD5 only) is answered 2, log in with the password.
     */
    private void loginVerify(Session s, Frame r) throws IOException {
        String code = r.readUtf8();
        Profile p = profile(s);
        Frame reply = new Frame();
        if (s.account == null || p.smsCode.isEmpty() || !p.smsCode.equals(code)) {
            reply.writeByte(1).writeUtf8("").writeUtf8("Wrong verification code");
        } else if ("".equals(p.passwordMd5)) {
            reply.writeByte(3).writeUtf8("").writeUtf8("");
        } else if (p.passwordMd5 != null) {
            reply.writeByte(2).writeUtf8("").writeUtf8("Please log in with your password");
        } else {
            reply.writeByte(0).writeUtf8(s.account.password).writeUtf8("");
        }
        server.log("login verify of " + (s.account == null ? "?" : s.account.name) + " by SMS code");
        s.send(LOGIN_VERIFY, reply);
    }

    /**
     * The first password of an account made by phone (SetPasswordProtocol, in the login after the user
     * info): request u8 0, utf8 the SMS code, utf8 the new password (MD5 hex). Reply: u8 0, u8 status (0 set;
     * else utf8 message): the code must be the account's last one and the account must have none yet.
     */
    private void setPassword(Session s, Frame r) throws IOException {
        r.readByte();
        String code = r.readUtf8();
        String password = r.readUtf8();
        Profile p = profile(s);
        String error = s.account == null || p.smsCode.isEmpty() || !p.smsCode.equals(code) ? "Wrong verification code"
                : !"".equals(p.passwordMd5) ? "The password is already set" : password.isEmpty() ? "Invalid password" : null;
        Frame reply = new Frame().writeByte(0).writeByte(error == null ? 0 : 1);
        if (error == null) {
            p.passwordMd5 = password;
            p.smsCode = "";
        } else {
            reply.writeUtf8(error);
        }
        server.log("password set for " + (s.account == null ? "?" : s.account.name) + ": " + (error == null ? "done" : error));
        s.send(SET_PASSWORD, reply);
    }

    private static JsonObject flag(String name, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** Request: u8 grade (0 to 3). Reply: u8 result (0 kept). */
    private void securityGrade(Session s, Frame r) throws IOException {
        int grade = r.readByte();
        boolean ok = s.loggedIn && grade >= 0 && grade <= 3;
        if (ok) {
            profile(s).securityGrade = grade;
        }
        s.send(SECURITY_GRADE, new Frame().writeByte(ok ? 0 : 1));
    }

    /**
     * Request: u8 operation (1 set, open or close; 2 change), u8 open (1 open, 0 close), then gbk
     * password (MD5) when opening. Reply: u8 0, u8 operation, u8 open state; or u8 1.
     */
    private void setRoam(Session s, Frame r) throws IOException {
        int operation = r.readByte();
        int open = r.readByte();
        String password = open == 1 ? r.readGbk() : "";
        Profile p = profile(s);
        boolean ok;
        if (open == 1) {
            ok = !password.isEmpty() && (operation == 1 || p.roamOpen);
            if (ok) {
                p.roamOpen = true;
                p.roamPassword = password;
            }
        } else {
            ok = p.roamOpen;
            if (ok) {
                p.roamOpen = false;
                p.roamPassword = "";
            }
        }
        Frame reply = new Frame().writeByte(ok ? 0 : 1);
        if (ok) {
            reply.writeByte(operation).writeByte(p.roamOpen ? 1 : 0);
        }
        s.send(SET_ROAM, reply);
    }

    /**
     * Request: u8 sub (1 password, 2 SMS code), u8 verify type, gbk password (MD5) or code. Reply:
     * u8 sub, u8 result (0 right), u8 verify type.
     */
    private void validateRoam(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int type = r.readByte();
        String sent = r.readGbk();
        Profile p = profile(s);
        boolean right = sub == 1 ? p.roamOpen && p.roamPassword.equalsIgnoreCase(sent)
                : !p.smsCode.isEmpty() && p.smsCode.equals(sent);
        s.send(VALIDATE_ROAM, new Frame().writeByte(sub).writeByte(right ? 0 : 1).writeByte(type));
    }

    /** Request: i32 uid. Reply: i32 uid, u8 status (0 a known account, 1 unknown). */
    private void userStatus(Session s, Frame r) throws IOException {
        int uid = r.readInt();
        s.send(USER_STATUS, new Frame().writeInt(uid).writeByte(server.accounts().byUid(uid) == null ? 1 : 0));
    }

    /** Request: u8 sub 2, u8 image backup, u8 earphone mode (0 on). Reply: u8 2, u8 0 (kept). */
    private void displayOptions(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        Profile p = profile(s);
        if (sub == 2) {
            p.imageBackup = r.readByte() == 0;
            p.earphoneMode = r.readByte() == 0;
            server.log("display options of " + (s.account == null ? "?" : s.account.name) + ": image backup "
                    + p.imageBackup + ", earphone mode " + p.earphoneMode);
        }
        s.send(DISPLAY_OPTIONS, new Frame().writeByte(sub).writeByte(s.loggedIn ? 0 : 1));
    }

    /** Request: utf8 JSON of the keys to change. Reply: utf8 JSON of all the account's settings. */
    private void systemConfig(Session s, Frame r) throws IOException {
        Profile p = profile(s);
        try {
            JsonObject changes = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
            for (java.util.Map.Entry<String, JsonElement> e : changes.entrySet()) {
                p.config.add(e.getKey(), e.getValue());
            }
        } catch (RuntimeException e) {
            server.log("system config: unreadable request");
        }
        s.send(SYSTEM_CONFIG, new Frame().writeUtf8(p.config.toString()));
    }

    /** Request: utf8 JSON {"add_type", "switch"}. Reply: utf8 JSON {"result" (0 done), "add_type", "switch" now held, "desc"}. */
    private void addTypeSwitch(Session s, Frame r) throws IOException {
        Profile p = profile(s);
        JsonObject reply = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
            int type = req.get("add_type").getAsInt();
            int sw = req.get("switch").getAsInt();
            boolean known = type >= 1 && type <= 6 && (sw == 0 || sw == 1);
            if (known) {
                p.addSwitches[type] = sw;
            }
            reply.addProperty("result", known ? 0 : 1);
            reply.addProperty("add_type", type);
            reply.addProperty("switch", known ? sw : 0);
            reply.addProperty("desc", known ? "" : "unknown add type");
        } catch (RuntimeException e) {
            server.log("add type switch: unreadable request");
            reply.addProperty("result", 1);
            reply.addProperty("desc", "unreadable request");
        }
        s.send(ADD_TYPE_SWITCH, new Frame().writeUtf8(reply.toString()));
    }

    /** Request: empty. Reply: utf8 JSON {"result", "desc", "1".."6" the add switches held, "7" enterprise protection (0 none)}. */
    private void clientInfo(Session s, Frame r) throws IOException {
        Profile p = profile(s);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        reply.addProperty("desc", "");
        for (int type = 1; type <= 6; type++) {
            reply.addProperty(Integer.toString(type), p.addSwitches[type]);
        }
        reply.addProperty("7", 0);
        s.send(CLIENT_INFO, new Frame().writeUtf8(reply.toString()));
    }

    /** Request: u8 sub, u8 sound, u8 vibrate, u8 message prompt; kept, no reply. */
    private void notifySettings(Session s, Frame r) throws IOException {
        r.readByte();
        Profile p = profile(s);
        p.sound = r.readByte() == 1;
        p.vibrate = r.readByte() == 1;
    }

    /** A fresh login code for another device's QR page (what that device would ask for). */
    public String newClientLoginToken() {
        String token = Long.toString(Math.abs(random.nextLong()), 36);
        loginTokens.put(token, 0);
        return token;
    }

    /** The uid that confirmed the token's login, 0 while none did. */
    public int clientLoginOf(String token) {
        Integer uid = loginTokens.get(token);
        return uid == null ? 0 : uid;
    }

    /**
     * Request: utf8 token. Check (0x215): the token is known and unused. Login (0x208): the same,
     * then the token is taken by this account. Reply: u8 result (0 yes), utf8 message.
     */
    private void qrLogin(Session s, Frame r, boolean confirm) throws IOException {
        String token = r.readUtf8();
        Integer uid = loginTokens.get(token);
        String error = !s.loggedIn ? "Not logged in" : uid == null ? "The QR code has expired" : uid != 0 ? "The QR code was already used" : null;
        if (error == null && confirm) {
            loginTokens.put(token, s.account.uid);
        }
        s.send(confirm ? QR_LOGIN : QR_LOGIN_CHECK, new Frame().writeByte(error == null ? 0 : 1).writeUtf8(error == null ? "" : error));
    }

    private boolean online(int uid) {
        for (Session other : server.sessions()) {
            if (other.loggedIn && other.account != null && other.account.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request: u8 sub, u16 count, i32 uid each. Reply: u8 sub, then per sub: 0 (first uid) i32 uid,
     * u8 result (0 known), utf8 name, gbk digit id, utf8 head url, 2 bytes, gbk signature, u8
     * online, gbk phone, gbk mail, u8 enterprise count (none); 3 i32 uid, u8 online (1), utf8 text;
     * 13 i32 uid, u8 0 (not applied); 11 u16 count, then i32 uid, utf8 digit id, utf8 name, u8 0
     * enterprises each, then an empty list (u16 0) as its end; 1 i32 uid, i32 gender, i32 0, i64 0, u8 0, u8 0.
     */
    private void getUserInfo(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int count = r.readShort();
        int[] uids = new int[count];
        for (int i = 0; i < count; i++) {
            uids[i] = r.readInt();
        }
        int uid = count > 0 ? uids[0] : 0;
        Accounts.Account a = server.accounts().byUid(uid);
        Frame reply = new Frame().writeByte(sub);
        int listed = 0;
        switch (sub) {
            case 0:
                reply.writeInt(uid).writeByte(a == null ? 1 : 0);
                if (a != null) {
                    Profile p = profile(a);
                    reply.writeUtf8(p.nickname).writeGbk(a.digitId).writeUtf8(p.avatar).writeBytes(new byte[]{1, 1})
                            .writeGbk(p.signature).writeByte(online(uid) ? 1 : 0).writeGbk(p.phone)
                            .writeGbk(p.mail.isEmpty() ? a.name + "@example.com" : p.mail).writeByte(0);
                }
                break;
            case 3:
                reply.writeInt(uid).writeByte(online(uid) ? 1 : 0).writeUtf8(a == null ? "" : profile(a).signature);
                break;
            case 13:
                reply.writeInt(uid).writeByte(0);
                break;
            case 11: {
                java.util.List<Accounts.Account> known = new java.util.ArrayList<>();
                for (int id : uids) {
                    if (server.accounts().byUid(id) != null) {
                        known.add(server.accounts().byUid(id));
                    }
                }
                reply.writeShort(known.size());
                listed = known.size();
                for (Accounts.Account k : known) {
                    reply.writeInt(k.uid).writeUtf8(k.digitId).writeUtf8(profile(k).nickname).writeByte(0);
                }
                break;
            }
            default:
                reply.writeInt(uid).writeInt(a == null ? 0 : profile(a).gender).writeInt(0).writeInt(0).writeInt(0)
                        .writeByte(0).writeByte(0);
                break;
        }
        s.send(GET_USER_INFO, reply);
        if (listed > 0) {
            // 11 ends with an empty list, on which the app answers its query of the users' enterprises (35)
            s.send(GET_USER_INFO, new Frame().writeByte(sub).writeShort(0));
        }
    }
}
