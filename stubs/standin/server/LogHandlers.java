package standin.server;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server: asking for a user's log (1653, UploadLogProtocol). Sub 2 from a client names
 * the user (GBK account, digit id or phone), a byte 3 and the date range (GBK "start,end"): the
 * server gives the request a task id and sends it with the range to that user's logged-in device
 * (sub 0: i32 task id, GBK range), which uploads its log and acknowledges the task (sub 0: i32);
 * the requester is answered sub 2 with 0 when the request went out, else 1.
 */
final class LogHandlers {
    static final int UPLOAD_LOG = 1653;

    private final StandInServer server;
    private final AtomicInteger tasks = new AtomicInteger();

    LogHandlers(StandInServer server) {
        this.server = server;
        server.register(UPLOAD_LOG, this::uploadLog);
    }

    private void uploadLog(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub == 0) {
            server.log("log task " + r.readInt() + " taken by " + (s.account == null ? "?" : s.account.name));
        } else if (sub == 2 && s.account != null) {
            Accounts.Account target = server.accounts().find(r.readGbk());
            r.readByte();
            String range = r.readGbk();
            boolean sent = false;
            for (Session to : server.sessions()) {
                if (target != null && to.loggedIn && to.account != null && to.account.uid == target.uid) {
                    int task = tasks.incrementAndGet();
                    to.send(UPLOAD_LOG, new Frame().writeByte(0).writeInt(task).writeGbk(range));
                    server.log("log task " + task + ": " + s.account.name + " asks " + target.name + " for " + range);
                    sent = true;
                    break;
                }
            }
            s.send(UPLOAD_LOG, new Frame().writeByte(2).writeByte(sent ? 0 : 1));
        }
    }
}
