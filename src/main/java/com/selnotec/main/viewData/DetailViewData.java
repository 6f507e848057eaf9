/*
 * Extends HeadViewData with profile fields for a detail view: nickname, display name, rank, alias,
 * unread count, selected index, extra info, mobile, user flags and an ordered tag map. Tags are
 * added one at a time into a HashList that is created on first use, and joinTags joins them into
 * one string. getDisplayNameOrDefault falls back to the inherited label when no display name is
 * set.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

import com.selnotec.main.misc.HashList;

public class DetailViewData extends HeadViewData {
    private String nickname;
    /**
     * Starts as "", so getDisplayNameOrDefault returns getLabel() until a non-empty name is set.
     */
    private String displayName = "";
    private int rank = 0;
    private String subtitle4 = "";
    private String alias = null;
    private int unreadCount = 0;
    private HashList<Integer, String> tagMap = null;
    /**
     * -1 stands for no selection until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private String extraInfo = "";
    private String mobile = "";
    private String userFlags = "";

    public DetailViewData(String key) {
        super(key);
    }

    /**
     * get selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * set selected index
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * get nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * set nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * get display name
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNameOrDefault() {
        // TextUtils.isEmpty covers both null and "", so setDisplayName(null) also falls back to
        // the label.
        if (TextUtils.isEmpty(displayName)) {
            return getLabel();
        }
        return displayName;
    }
    /**
     * set display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * get rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * set rank
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * get subtitle3
     */
    public String getSubtitle3() {
        return subtitle4;
    }

    /**
     * set subtitle3
     */
    public void setSubtitle3(String subtitle3) {
        this.subtitle4 = subtitle3;
    }

    /**
     * get alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * set alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * get unread count
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * set unread count
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * clear tags
     */
    public void clearTags() {
        // tagMap stays null until the first addTag, so getTagMap can return null; clearing a null
        // map does nothing and leaves it null.
        if (tagMap != null) {
            tagMap.clear();
        }
    }

    /**
     * add single tag
     */
    public void addTag(int tagId, String tagName) {
        // Created on the first tag; putLast keeps the tags in the order they were added, which is
        // the order joinTags uses.
        if (tagMap == null) {
            tagMap = new HashList<Integer, String>();
        }
        tagMap.putLast(tagId, tagName);
    }

    /**
     * get tag map
     */
    public HashList<Integer, String> getTagMap() {
        return tagMap;
    }

    /**
     * get extra info
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * set extra info
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserFlags(String userFlags) {
        this.userFlags = userFlags;
    }

    /**
     * join tags
     */
    public String joinTags() {
        // A null or empty map gives "". Example: tags a, b, c give last = 2; the loop appends "a |
        // b | " and then "c" is added, giving "a | b | c". With one tag the loop does not run.
        if (tagMap == null || tagMap.size() < 1) {
            return "";
        }
        String divider = " | ";
        int last = tagMap.size() - 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < last; ++i) {
            sb.append(tagMap.getAt(i));
            sb.append(divider);
        }
        sb.append(tagMap.getAt(last));
        return sb.toString();
    }
}
