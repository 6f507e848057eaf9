/*
 * A friend or contact entry on top of ContactGroup that carries a remark name, avatar, tags,
 * approval status, level, mode and group type. writeFields copies these into ObjectInfoMessage
 * slots after the base class has written its own. Names are ordered by their GBK bytes through a
 * shared cache that encodes each string once. Search and filter checks prefer the remark name and
 * route friends, group type 103 entries and all other entries to different SearchFilter flags.
 */
package com.selnotec.main.objects;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * represent a friend
 */
public class FriendEntry extends ContactGroup {

    /**
     * Stays -1 until setGroupType is called, and hasGroup treats -1 as meaning there is no group.
     */
    private int groupType = -1;
    private String remarkName = "";

    private String avatar = null;
    private ArrayList<String> tags = null;
    /**
     * Starts at -2; setApproved writes 0 or -2, and isApproved is true only for 0.
     */
    private int status = -2;

    private boolean friend = false;
    private int level = 0;

    private boolean starred = false;
    private boolean blocked = false;

    private int mode = 2;
    private int lastSeen = -1;

    private String nickname2 = "";

    private int sortKey = 0;
    private boolean addable = false;

    private int userType = 0;

    public FriendEntry(CoService service, int id) {
        super(service, 0, id);
    }

    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    public void setApproved(boolean approved) {
        status = approved ? 0: -2;
    }

    @Override
    public boolean isNameSet() {
        // True when the base remark is non-empty, or when this is a friend and
        // CommonUtils.containsValue matches level against the listed values.
        return getRemark().length() > 0 || (friend && CommonUtils.containsValue(level, 0, 3, 4, 5, 7, 6));
    }

    public boolean isApproved() {
        return status == 0;
    }

    public void setGroupType(int value) {
        groupType = value;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setBlocked(boolean yes) {
        blocked = yes;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setUserType(int type) {
        userType = type;
    }

    @Override
    public String getLabel() {
        // A non-empty remark name set through setThumbName takes precedence over the base label.
        return TextUtils.isEmpty(remarkName) ? super.getLabel() : remarkName;
    }

    public String getThumbName() {
        return remarkName;
    }

    public void setThumbName(String v) {
        remarkName = v;
    }

    public void setTags(String strTags) {

        if (!TextUtils.isEmpty(strTags)) {

            // split takes a regex, so the bar is escaped; "a|b" gives [a, b], and trailing empty
            // pieces are dropped by String.split.
            String[] list = strTags.split("\\|");

            tags = new ArrayList<>();

            Collections.addAll(tags, list);

        } else
            tags = null;
    }

    public void setAvatar(String code) {
        avatar = code;
    }

    public void setStatus(int value) {

        status = value;

        // Status 12 also sets the base flags to 1; any other value leaves the flags as they are.
        if (value == 12)
            setFlags((byte) 1);
    }

    public void setNickname2(String str) {
        nickname2 = str;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int key) {
        sortKey = key;
    }

    public void setFriend(boolean flag) {
        friend = flag;
        // Making the entry a friend also sets status 0, so isApproved becomes true; clearing the
        // flag leaves status unchanged.
        if (flag)
            setStatus(0);
    }

    public boolean isFriend() {
        return friend;
    }

    public void setLevel(int v) {
        level = v;
    }

    public int getLevel() {
        return level;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean hasGroup() {
        return groupType != -1;
    }

    public int getStatus() {
        return status;
    }

    public void setLastSeen(int v) {
        lastSeen = v;
    }

    public int getLastSeen() {
        return lastSeen;
    }

    public boolean isInFavorites() {
        // Queried from the object manager on every call, so no value is stored on this entry.
        return service.getObjectManager().getFriendSpBG().isCollapsedSp(id);
    }

    public static void clearCache() {
        // Clears only the char and pinyin caches; the byte cache that compareGbk uses is not
        // affected.
        GbkCache.getInstance().clear();
    }

    public static void resizeCache(int size) {
        GbkCache.getInstance().resize(size);
    }

    public static int compareNames(String name1, String name2) {
        return compareGbk(name1, name2);
    }

    // compare two strings having Chinese chars
    public static int compareGbk(String name1, String name2) {

        GbkCache utility = GbkCache.getInstance();

        byte[] gbk1 = null;
        try { gbk1 = utility.encodeGbk(name1); } catch(UnsupportedEncodingException e) {}

        byte[] gbk2 = null;
        try { gbk2 = utility.encodeGbk(name2); } catch(UnsupportedEncodingException e) {}

        if (gbk1 == null)
            return gbk2 == null ? 0 : -1;

        else if (gbk2 == null)
            return 1;

        else {

            int len1 = gbk1.length;
            int len2 = gbk2.length;

            int minLen = len1 < len2 ? len1 : len2;

            for (int i = 0; i < minLen; i++) {
                // Masking compares the bytes as unsigned, so an ASCII 'a' (0x61) against a GBK
                // lead byte 0xB0 gives 97 - 176 = -79 and Latin text sorts before Chinese.
                int byte1 = (gbk1[i] & 0x000000ff);
                int byte2 = (gbk2[i] & 0x000000ff);
                if (byte1 == byte2)
                    continue;
                return byte1 - byte2;
            }

            // With an equal common prefix the shorter string comes first: "ab" against "abc"
            // returns 2 - 3 = -1.
            return len1 - len2;
        }
    }

    @Override
    protected boolean needsSync() {
        // Sync is also needed when status is 2, even if a name is already set.
        return !isNameSet() || status == 2;
    }

    @Override
    public void writeFields(ObjectInfoMessage msg, int rid, boolean detail) {

        super.writeFields(msg, rid, detail);

        // Several values go into differently named message slots: addable into muted, status into
        // score, friend into hidden, level into sort order, user type into weight, group type into
        // min count, mode into tier, flags into source id and favorites into allowed.
        msg.setMuted(rid, addable);
        msg.setName(rid, getDisplayName());
        msg.setScore(rid, getStatus());
        msg.setRemark(rid, remarkName);
        msg.setAvatar(rid, avatar);

        msg.setHidden(rid, friend);
        msg.setSortOrder(rid, getLevel());
        msg.setWeight(rid, userType);

        msg.setMinCount(rid, getGroupType());
        msg.setTier(rid, mode);

        msg.setSourceId(rid, getFlags());

        msg.setAllowed(rid, isInFavorites());

        // Tags are sent only when a detailed write is requested.
        if (detail)
            msg.setMembers(rid, tags);
    }

    @Override
    public ObjectInfoMessage flushMessage(boolean temp) {
        sendUpdateTask(temp);
        return buildAndSend(temp, false);
    }

    @Override
    public boolean matchesSearch(int option, @NonNull String text) {

        // The remark name is tried first through the search helper; if it does not match, the base
        // name matching decides.
        if (!TextUtils.isEmpty(remarkName) && getSearchHelper().getOrCreate(remarkName).matches(text))
            return true;

        return super.matchesSearch(option, text);
    }

    @Override
    public boolean accepts(SearchFilter filter) {

        // Friends are accepted through the service-account flag, or through the my-device flag
        // when the id is 5; entries of group type 103 use the web-visitor flag, and all others use
        // the friend flag.
        if (friend)
            return filter.mIsAcceptServiceAccount || (filter.mIsAcceptMyDevice && id == 5);

        else if (groupType == 103)
            return filter.mIsSearchWebVisitor;

        else
            return filter.mIsAcceptFriend;
    }

    private static class GbkCache {

        /**
         * Created lazily on the first getInstance call and then shared by every entry.
         */
        private static GbkCache instance = null;

        private LruCache<String, byte[]> bytesCache = new LruCache<>(300);
        private LruCache<String, char[]> charsCache = new LruCache<>(300);
        private LruCache<Character, String> pinyinCache = new LruCache<>(300);

        static GbkCache getInstance() {

            if (instance == null)
                instance = new GbkCache();

            return instance;
        }

        GbkCache() {}

        byte[] encodeGbk(String key) throws UnsupportedEncodingException {

            // Each string is encoded once and the cached array is returned on later calls, so
            // callers must not change the bytes.
            byte[] data = bytesCache.get(key);

            if (data != null)
                return data;

            data = key.getBytes("GBK");

            bytesCache.put(key, data);

            return data;
        }

        void resize(int size) {
            // LruCache.resize exists from API 21; on older versions the two caches are rebuilt
            // empty at the new size.
            if (Build.VERSION.SDK_INT >= 21) {
                charsCache.resize(size);
                pinyinCache.resize(size);
            } else {
                // Only the char cache's size is checked, but both caches are rebuilt together, so
                // they keep the same size; the byte cache always stays at 300.
                if (charsCache.maxSize() != size) {
                    charsCache.evictAll();
                    charsCache = null;
                    charsCache = new LruCache<>(size);
                    pinyinCache.evictAll();
                    pinyinCache = null;
                    pinyinCache = new LruCache<>(size);
                }
            }
        }

        void clear() {
            charsCache.evictAll();
            pinyinCache.evictAll();
        }
    }
}
