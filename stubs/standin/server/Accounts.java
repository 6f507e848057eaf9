package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in server: the accounts it knows, read from a small text file (accounts.txt beside this
 * class: account, password, uid, digitId, phone, name per line; '#' starts a comment).
 */
public final class Accounts {
    public static final class Account {
        public final String name;
        public final String password;
        public final int uid;
        public final String digitId;
        public final String phone;
        public final String displayName;

        Account(String[] f) {
            name = f[0];
            password = f[1];
            uid = Integer.parseInt(f[2]);
            digitId = f[3];
            phone = f[4];
            displayName = f[5];
        }

        /** The client sends the MD5 hex of the typed password (LoginView). */
        public boolean passwordMatches(String sent) {
            return md5Hex(password).equalsIgnoreCase(sent);
        }
    }

    private final List<Account> accounts = new ArrayList<>();

    public Accounts(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                accounts.add(new Account(line.split("\\s+", 6)));
            }
        }
    }

    public List<Account> all() {
        return Collections.unmodifiableList(accounts);
    }

    /** By account name, digit id or phone, as the client's login name may be any of them. */
    public Account find(String login) {
        for (Account a : accounts) {
            if (a.name.equals(login) || a.digitId.equals(login) || a.phone.equals(login)) {
                return a;
            }
        }
        return null;
    }

    public Account byUid(int uid) {
        for (Account a : accounts) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
