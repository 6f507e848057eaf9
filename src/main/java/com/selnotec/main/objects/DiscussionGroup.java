/*
 * A discussion group built on ItemEntry2 that keeps its member ids in a UniqueList and falls back
 * to the placeholder name "讨论组" whenever an empty name is set. The group asks for sync only while
 * its name is unset, and flushMessage queues the update task before it builds and sends the object
 * message. The static extractMessageText flattens a chat message into one line of text.
 */
package com.selnotec.main.objects;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * group for message discussion
 */
public class DiscussionGroup extends ItemEntry2 {

    private UniqueList<Integer> members = null;

    public DiscussionGroup(CoService service, int id) {
        super(service, 2, id);
        // Created in the constructor, so the member methods never operate on a null list.
        members = new UniqueList<>();
    }

    public void addMember(int uid) {
        members.add(uid);
    }

    public boolean hasMember(int uid) {
        return members.contains(uid);
    }

    public int getMemberCount() {
        return members.size();
    }

    public int getMember(int index) {
        return members.get(index);
    }

    public void removeMember(int uid) {
        members.remove(uid);
    }

    public void clearMembers() {
        members.clear();
    }

    public boolean hasDefaultName() {
        // Because setName turns an empty name into the placeholder, after any setName call only
        // the placeholder comparison can make this true; the emptiness test covers a name that was
        // never set.
        return TextUtils.isEmpty(name) || name.equals("讨论组");
    }

    @Override
    public void setName(String name) {
        super.setName(TextUtils.isEmpty(name) ? "讨论组" : name);
    }

    @Override
    protected boolean needsSync() {
        return !isNameSet();
    }

    public Object getExtraData() {
        return null;
    }

    @Override
    public ObjectInfoMessage flushMessage(boolean temp) {
        // The update task is queued before the message is built, and the built message is returned
        // to the caller.
        sendUpdateTask(temp);
        return buildAndSend(temp, false);
    }

    public static String extractMessageText(ChatMessage m) {

        if (m == null)
            return "";

        // parseData must run first, otherwise getParsedData has no text to return.
        m.parseData();

        String msg = m.getParsedData().getText().trim();

        // replace line breaks and tabs with spaces
        Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r|\t)");

        // The alternation lists "\r\n" before "\r" and "\n", so a CRLF pair becomes one space
        // instead of two.
        Matcher matcher = p.matcher(msg);

        // The first find only confirms that a break exists; replaceAll resets the matcher and
        // rewrites every match in one pass, so "a\r\nb\tc" becomes "a b c" and the loop then ends.
        while (matcher.find())
            msg = matcher.replaceAll(" ");

        // The text was trimmed before replacement, so this yields "" only when the message is
        // empty; otherwise the flattened text is returned as it is.
        return msg.trim().length() == 0 ? "" : msg;
    }

    @Override
    public boolean accepts(SearchFilter filter) {
        return filter.mIsAcceptDisGroup;
    }
}
