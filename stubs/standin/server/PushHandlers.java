package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server: the push token that each account's device reports (1290, PushTokenRegister:
 * a GBK string "&lt;push device id&gt;:&lt;channel&gt;", or empty to turn push off). The token is
 * kept per account; pushToken gives the device id that a push to the account goes to.
 */
public final class PushHandlers {
    static final int PUSH_TOKEN = 1290;

    private final StandInServer server;
    private final Map<Integer, String> tokens = new ConcurrentHashMap<>();

    PushHandlers(StandInServer server) {
        this.server = server;
        server.register(PUSH_TOKEN, this::token);
    }

    private void token(Session s, Frame r) {
        if (s.account == null) {
            return;
        }
        String token = r.readGbk();
        if (token.isEmpty()) {
            tokens.remove(s.account.uid);
        } else {
            tokens.put(s.account.uid, token);
        }
        server.log("push token of " + s.account.name + ": " + (token.isEmpty() ? "off" : token));
    }

    /** The push device id of the account (its token without the channel), or null without one. */
    public String pushDevice(String account) {
        Accounts.Account a = server.accounts().find(account);
        String token = a == null ? null : tokens.get(a.uid);
        if (token == null) {
            return null;
        }
        int colon = token.lastIndexOf(':');
        return colon < 0 ? token : token.substring(0, colon);
    }
}
