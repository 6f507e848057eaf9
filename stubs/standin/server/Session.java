package standin.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in server: one client connection to the node server. Reads packets, hands each to the
 * handler registered for its command, and sends replies. Both directions start in plain text;
 * after the 409 token reply both switch to the wire cipher with the key sent in it, each from
 * position 0, as the client does (CCProtocolHandler.setNeedDecrypt on receiving 409).
 */
public final class Session implements Runnable {
    private final StandInServer server;
    private final Socket socket;
    private final OutputStream out;
    private final WireCipher inCipher = new WireCipher();
    private final WireCipher outCipher = new WireCipher();
    private volatile boolean encrypted = false;

    /** Set by the 512 user-info request, from the account name the client sent. */
    public volatile Accounts.Account account;
    /** Set when 513 accepted the password. */
    public volatile boolean loggedIn;

    Session(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public StandInServer server() {
        return server;
    }

    /** Sends a packet of command cmd with the body written into reply. */
    public void send(int cmd, Frame reply) throws IOException {
        send(cmd, 0, reply);
    }

    /** The same with a header param, which the client hands to the protocol as its id. */
    public synchronized void send(int cmd, int param, Frame reply) throws IOException {
        byte[] packet = reply.toPacket(cmd, param);
        if (encrypted) {
            outCipher.apply(packet, 0, packet.length);
        }
        out.write(packet);
        out.flush();
    }

    /** Everything after this point, both ways, goes through the wire cipher keyed with key. */
    public synchronized void startEncryption(byte[] key) {
        inCipher.setKey(key);
        inCipher.setIndex(0);
        outCipher.setKey(key);
        outCipher.setIndex(0);
        encrypted = true;
    }

    @Override
    public void run() {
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
                int param = ((head[8] & 0xff) << 24) | ((head[9] & 0xff) << 16) | ((head[10] & 0xff) << 8) | (head[11] & 0xff);
                if (len < Frame.HEAD_LEN) {
                    server.log("bad packet length " + len + " (cmd " + cmd + "), closing");
                    break;
                }
                byte[] body = new byte[len - Frame.HEAD_LEN];
                in.readFully(body);
                if (decrypt) {
                    inCipher.apply(body, 0, body.length);
                }
                server.dispatch(this, new Frame(cmd, param, body));
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            server.log("connection error: " + e.getMessage());
        } finally {
            close();
            server.closed(this);
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
