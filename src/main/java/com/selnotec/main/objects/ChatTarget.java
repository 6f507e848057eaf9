package com.selnotec.main.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objmgr.ObjectCache2;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.task.DelayGetObjectInfoTask;

/**
 * Something a user can talk to or look up: a contact (type 0), a normal group (1), a discussion
 * group (2), a department (3), an app (4), the user himself (99), a friend list (100), the
 * organisation tree (101) or a group message holder (105). It is named by its hash key,
 * "type&amp;id", and sends its data to the screens as an ObjectInfoMessage (sub-command 3).
 */
public class ChatTarget {

    protected CoService service;
    protected int type;
    protected int id;
    protected final String hashKey;
    protected String name = "";

    public ChatTarget(CoService service, int type, int id) {
        this.service = service;
        this.type = type;
        this.id = id;
        this.hashKey = makeHashKey(type, id);
    }

    // ------------------------------------------------------------------ hash keys

    /** "type&amp;id", e.g. makeHashKey(1, 25) gives "1&amp;25". */
    public static String makeHashKey(int type, int id) {
        return type + "&" + id;
    }

    /** {type, id}; a key that doesn't parse gives {-1, -1}. */
    public static int[] parseHashKey(String hashKey) {
        int[] result = {-1, -1};
        parseHashKeyInto(hashKey, result);
        return result;
    }

    /** Parses into the first two slots of the given array, which keep their values on failure. */
    public static void parseHashKeyInto(String hashKey, int[] result) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        int split = hashKey.indexOf('&');
        if (split <= 0) {
            return;
        }
        try {
            int type = Integer.parseInt(hashKey.substring(0, split).trim());
            int id = Integer.parseInt(hashKey.substring(split + 1).trim());
            result[0] = type;
            result[1] = id;
        } catch (NumberFormatException e) {
            // not a hash key
        }
    }

    public static int parseType(String hashKey) {
        return parseHashKey(hashKey)[0];
    }

    public static int parseId(String hashKey) {
        return parseHashKey(hashKey)[1];
    }

    /** The session types a chat can have: contact, group, discussion group, department, app. */
    public static boolean isValidType(int type) {
        return type >= 0 && type <= 4;
    }

    /** The chat type the server uses for a session type: they are the same numbers. */
    public static int toServerType(int type) {
        return type;
    }

    /** The session type of a chat type the server sends: they are the same numbers. */
    public static int toLegacyType(int serverType) {
        return serverType;
    }

    // ------------------------------------------------------------------ data

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The text shown for this object: its name. */
    public String getLabel() {
        return getName();
    }

    public boolean isNameSet() {
        return !TextUtils.isEmpty(name);
    }

    /** The matchers of the names, shared by all objects. */
    public ObjectCache2 getSearchHelper() {
        return service.getObjectManager().getSettings();
    }

    /** True when the text matches this object's name. */
    public boolean matchesSearch(int option, @NonNull String text) {
        return !TextUtils.isEmpty(name) && getSearchHelper().getOrCreate(name).matches(text);
    }

    /** True when a search with this filter may list this object; each kind of target decides. */
    public boolean accepts(SearchFilter filter) {
        return false;
    }

    // ------------------------------------------------------------------ to the screens

    /** True when the server must be asked for this object's data. */
    protected boolean needsSync() {
        return !isNameSet();
    }

    /** Writes this object's fields at the given row of the message. */
    protected void writeFields(ObjectInfoMessage msg, int index, boolean dense) {
        msg.setItemInfo(index, hashKey);
        msg.setTitle(index, getName());
    }

    public void writeTo(ObjectInfoMessage msg, int index) {
        writeFields(msg, index, false);
    }

    public void writeTo(ObjectInfoMessage msg, int index, boolean dense) {
        writeFields(msg, index, dense);
    }

    /** Asks the server for this object's data when it is missing. */
    public void sendUpdateTask(boolean force) {
        if (force || needsSync()) {
            service.getTaskManager().submit(new DelayGetObjectInfoTask(hashKey, force));
        }
    }

    /** Sends this object to the screens (kept for them until one is bound when forced). */
    public ObjectInfoMessage buildAndSend(boolean dense, boolean forced) {
        ObjectInfoMessage msg = ObjectInfoMessage.create(3);
        msg.setLevel(1);
        writeFields(msg, 0, dense);
        if (forced) {
            service.sendPmForced(msg);
        } else {
            service.sendPm(msg);
        }
        return msg;
    }

    /** Refreshes this object from the server when needed and sends it to the screens. */
    public ObjectInfoMessage flushMessage(boolean dense) {
        sendUpdateTask(false);
        return buildAndSend(dense, false);
    }
}
