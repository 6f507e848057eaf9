package com.selnotec.main.misc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a contact search looks through (the mIsSearch... sources) and which objects it keeps (the
 * mIsAccept... kinds, asked through ChatTarget.accepts). Sent inside a SearchPM.
 */
public class SearchFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean mIsSearchByString = false;
    public boolean mIsSearchRecent = false;
    public boolean mIsSearchFriendSp = false;
    public boolean mIsSearchCompanyContact = false;
    public boolean mIsSearchInDisGroup = false;
    public boolean mIsSearchInNormalGroup = false;
    public boolean mIsSearchInCoGroup = false;
    public boolean mIsSearchCoGroup = false;
    public boolean mIsSearchFullCoGroup = false;
    public boolean mIsSearchNormalGroup = false;
    public boolean mIsSearchDisGroup = false;
    public boolean mIsSearchWebApp = false;
    public boolean mIsSearchWebVisitor = false;

    public boolean mIsAcceptFriend = false;
    public boolean mIsAcceptUser = false;
    public boolean mIsAcceptServiceAccount = false;
    public boolean mIsAcceptMyDevice = false;
    public boolean mIsAcceptNorGroup = false;
    public boolean mIsAcceptDisGroup = false;
    public boolean mIsAcceptCoGroup = false;

    /** The group searched in by the mIsSearchIn... sources. */
    public int mId = -1;
    /** -1: every company. */
    public int mEnterpriseIdForSearch = -1;
    public int mEnterpriseIdForName = -1;
    /** Keys searched whatever the sources, and keys put first in the result. */
    public ArrayList<String> mForceSearchList = new ArrayList<>();
    public ArrayList<String> mTopList = new ArrayList<>();

    private static SearchFilter recent(boolean contacts, boolean norGroup, boolean disGroup, boolean coGroup) {
        SearchFilter f = new SearchFilter();
        f.mIsSearchRecent = true;
        f.mIsAcceptFriend = contacts;
        f.mIsAcceptNorGroup = norGroup;
        f.mIsAcceptDisGroup = disGroup;
        f.mIsAcceptCoGroup = coGroup;
        return f;
    }

    private static SearchFilter byString(boolean friend, boolean company, boolean norGroup, boolean disGroup, boolean coGroup) {
        SearchFilter f = new SearchFilter();
        f.mIsSearchByString = true;
        f.mIsSearchFriendSp = friend;
        f.mIsSearchCompanyContact = company;
        f.mIsSearchNormalGroup = norGroup;
        f.mIsSearchDisGroup = disGroup;
        f.mIsSearchCoGroup = coGroup;
        f.mIsAcceptFriend = friend || company;
        f.mIsAcceptNorGroup = norGroup;
        f.mIsAcceptDisGroup = disGroup;
        f.mIsAcceptCoGroup = coGroup;
        return f;
    }

    public static SearchFilter getFilterGetAllRecent() {
        SearchFilter f = recent(true, true, true, true);
        f.mIsAcceptServiceAccount = true;
        f.mIsAcceptMyDevice = true;
        return f;
    }

    public static SearchFilter getFilterGetAllDisGroup() {
        SearchFilter f = new SearchFilter();
        f.mIsSearchDisGroup = true;
        f.mIsAcceptDisGroup = true;
        return f;
    }

    public static SearchFilter getFilterGetRecentFriend() {
        return recent(true, false, false, false);
    }

    public static SearchFilter getSearchFilterFriend() {
        return byString(true, true, false, false, false);
    }

    public static SearchFilter getSearchFilterRemind() {
        SearchFilter f = byString(true, true, false, false, false);
        f.mIsAcceptUser = true;
        return f;
    }

    public static SearchFilter getFilterRecentForTransponder() {
        SearchFilter f = recent(true, true, true, true);
        f.mIsAcceptMyDevice = true;
        return f;
    }

    public static SearchFilter getSearchFilterTransponder() {
        SearchFilter f = byString(true, true, true, true, true);
        f.mIsAcceptMyDevice = true;
        return f;
    }

    public static SearchFilter getFilterGetWebSelectRecent(boolean contacts, boolean norGroup, boolean disGroup,
                                                           boolean coGroup, int enterpriseId) {
        SearchFilter f = recent(contacts, norGroup, disGroup, coGroup);
        f.mEnterpriseIdForSearch = enterpriseId;
        return f;
    }

    public static SearchFilter getSearchFilterWebSelect(boolean friend, boolean company, boolean norGroup, boolean disGroup,
                                                        boolean coGroup, boolean fullCoGroup, int enterpriseId) {
        SearchFilter f = byString(friend, company, norGroup, disGroup, coGroup && !fullCoGroup);
        f.mIsSearchFullCoGroup = fullCoGroup;
        f.mIsAcceptCoGroup = coGroup || fullCoGroup;
        f.mEnterpriseIdForSearch = enterpriseId;
        return f;
    }
}
