package standin.server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

/**
 * Stand-in server: special accounts, whose messages are cleared after a number of days
 * (UserSettingProtocol 0x42C, the about screen's day limit; ChangePasswordProtocol 0x933, the
 * special password). Each account's state is kept here: whether it is special (a test's own call
 * makes it so, as the back stage would), its days (0: never cleared) and its special password
 * (MD5 hex; none set is the empty text's, which the about screen sends).
 * 0x42C sub 2: reply u8 2, utf8 JSON {"user_type" (1 special), "clear_time" (days)}.
 * 0x42C sub 1: i32 days, utf8 password; reply u8 1, u16 result (0 done), utf8 description, and the
 * days kept (i32) when done. Refused for an account that is not special, or a wrong password.
 * 0x933: utf8 new password, utf8 old password; reply u8 result (0 done), utf8 description.
 */
public final class SpecialAccountHandlers {
    static final int USER_SETTING = 0x42C;
    static final int CHANGE_PASSWORD = 0x933;

    /** One account's special state. */
    public static final class Special {
        public boolean special;
        public int days;
        public String password = Accounts.md5Hex("");
    }

    private final StandInServer server;
    private final Map<Integer, Special> states = new ConcurrentHashMap<>();

    SpecialAccountHandlers(StandInServer server) {
        this.server = server;
        server.register(USER_SETTING, this::userSetting);
        server.register(CHANGE_PASSWORD, this::changePassword);
    }

    /** The account's special state, made on first use (not special). */
    public Special state(Accounts.Account a) {
        return states.computeIfAbsent(a.uid, uid -> new Special());
    }

    private void userSetting(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        Special st = state(s.account);
        int sub = r.readByte();
        if (sub == 2) {
            JsonObject json = new JsonObject();
            json.addProperty("user_type", st.special ? 1 : 0);
            json.addProperty("clear_time", st.days);
            s.send(USER_SETTING, new Frame().writeByte(2).writeUtf8(json.toString()));
        } else if (sub == 1) {
            int days = r.readInt();
            String password = r.readUtf8();
            if (!st.special) {
                s.send(USER_SETTING, new Frame().writeByte(1).writeShort(1).writeUtf8("Not a special account"));
            } else if (!st.password.equalsIgnoreCase(password)) {
                s.send(USER_SETTING, new Frame().writeByte(1).writeShort(2).writeUtf8("Wrong password"));
            } else {
                st.days = days;
                server.log("special account " + s.account.uid + ": messages cleared after " + days + " days");
                s.send(USER_SETTING, new Frame().writeByte(1).writeShort(0).writeUtf8("").writeInt(days));
            }
        }
    }

    private void changePassword(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        Special st = state(s.account);
        String newPassword = r.readUtf8();
        String oldPassword = r.readUtf8();
        if (!st.special) {
            s.send(CHANGE_PASSWORD, new Frame().writeByte(1).writeUtf8("Not a special account"));
        } else if (!st.password.equalsIgnoreCase(oldPassword)) {
            s.send(CHANGE_PASSWORD, new Frame().writeByte(2).writeUtf8("Wrong password"));
        } else {
            st.password = newPassword;
            s.send(CHANGE_PASSWORD, new Frame().writeByte(0).writeUtf8(""));
        }
    }
}
