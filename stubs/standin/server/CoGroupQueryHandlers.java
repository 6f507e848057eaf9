package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the members, the managers and the name of a company's department (a co-group,
 * 1849, GroupQueryProtocol), from the enterprises EnterpriseHandlers keeps. Request: u8 sub (1 the
 * members, 2 the name, 3 the managers), i32 the department; the header param comes back as the
 * reply's (the protocol reads what follows from it). Reply sub 1 and 3: u8 sub, i32 department,
 * u16 count, i32 uids; sub 2: u8 2, i32 department, utf8 name. A member is in the department he was
 * placed in, else in the root; the owner manages the root (as the group login's sub 4 tells him).
 * A department the asker's enterprises don't have is only logged. 1828 (GroupMsgFlagProtocol), the
 * asker's message setting for a department: i32 department, u8 setting, kept for the group login's
 * sub 5 (920); reply u8 0, i32 department, u8 the setting, or u8 1 for a department not of the asker's
 * enterprises.
 */
final class CoGroupQueryHandlers {
    static final int CO_GROUP_QUERY = 1849;
    static final int MSG_FLAG = 1828;
    static final int MEMBERS = 1;
    static final int NAME = 2;
    static final int MANAGERS = 3;

    private final StandInServer server;
    private final EnterpriseHandlers enterprises;

    CoGroupQueryHandlers(StandInServer server, EnterpriseHandlers enterprises) {
        this.server = server;
        this.enterprises = enterprises;
        server.register(CO_GROUP_QUERY, this::query);
        server.register(MSG_FLAG, this::msgFlag);
    }

    private void msgFlag(Session s, Frame r) throws IOException {
        int id = r.readInt();
        int flag = r.readByte();
        EnterpriseHandlers.Enterprise e = enterprises.enterpriseOf(enterprises.department(id));
        boolean mine = isAskers(s, e);
        server.log("co-group " + id + " message setting " + flag + (mine ? "" : ": not the asker's"));
        if (mine) {
            synchronized (enterprises) {
                e.msgSettings.put(s.account.uid + "/" + id, flag);
            }
        }
        s.send(MSG_FLAG, mine ? new Frame().writeByte(0).writeInt(id).writeByte(flag) : new Frame().writeByte(1));
    }

    /** Whether the asker is a member of the enterprise (none: not). */
    private static boolean isAskers(Session s, EnterpriseHandlers.Enterprise e) {
        return e != null && s.account != null && e.members.containsKey(s.account.uid);
    }

    private void query(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int id = r.readInt();
        EnterpriseHandlers.Department d = enterprises.department(id);
        EnterpriseHandlers.Enterprise e = enterprises.enterpriseOf(d);
        if (!isAskers(s, e)) {
            server.log("co-group " + id + " (sub " + sub + "): not the asker's");
            return;
        }
        if (sub == NAME) {
            s.send(CO_GROUP_QUERY, r.param, new Frame().writeByte(NAME).writeInt(id).writeUtf8(d.name));
            return;
        }
        List<Integer> uids = new ArrayList<>();
        int root = EnterpriseHandlers.rootDepartment(e);
        if (sub == MEMBERS) {
            for (int uid : e.members.keySet()) {
                if (e.departmentOf.getOrDefault(uid, root) == id) {
                    uids.add(uid);
                }
            }
        } else if (sub == MANAGERS) {
            if (id == root) {
                uids.add(e.ownerUid);
            }
        } else {
            server.log("co-group " + id + " sub " + sub + " not answered");
            return;
        }
        Frame reply = new Frame().writeByte(sub).writeInt(id).writeShort(uids.size());
        for (int uid : uids) {
            reply.writeInt(uid);
        }
        server.log("co-group " + id + (sub == MEMBERS ? " members " : " managers ") + uids);
        s.send(CO_GROUP_QUERY, r.param, reply);
    }
}
