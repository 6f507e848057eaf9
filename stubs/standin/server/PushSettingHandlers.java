package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: how an account receives the messages of one contact (0x723,
 * PushSettingProtocol: the key-attention button of a chat's details). Request: u8 target type
 * (1 a friend), u8 push flag, i32 the target's id. The setting is kept as "uid: type&target=flag"
 * in the order sent, and answered with the same three fields.
 */
final class PushSettingHandlers {
    static final int PUSH_SETTING = 0x723;

    private final StandInServer server;
    /** The settings received, "uid: type&target=flag", in the order sent. */
    final List<String> settings = new ArrayList<>();

    PushSettingHandlers(StandInServer server) {
        this.server = server;
        server.register(PUSH_SETTING, this::pushSetting);
    }

    private void pushSetting(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        int type = r.readByte();
        int flag = r.readByte();
        int target = r.readInt();
        synchronized (settings) {
            settings.add(s.account.uid + ": " + type + "&" + target + "=" + flag);
        }
        server.log("push setting of " + s.account.uid + ": type " + type + ", target " + target + ", flag " + flag);
        s.send(PUSH_SETTING, new Frame().writeByte(type).writeByte(flag).writeInt(target));
    }
}
