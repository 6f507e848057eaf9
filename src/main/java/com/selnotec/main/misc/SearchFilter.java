package com.selnotec.main.misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a search over the chat targets looks at (SearchPM carries it to the service): which lists
 * are searched (mIsSearch*), which kinds of target a result may be (mIsAccept*, see each target's
 * accepts), the group or enterprise the search stays inside, keys always listed and keys put first.
 */
public class SearchFilter implements Serializable {

    /** Match the keyword against the names (else every target of the searched lists is taken). */
    public boolean mIsSearchByString = true;
    /** The enterprise whose names are matched (-1: the target's own name). */
    public int mEnterpriseIdForName = -1;
    /** The enterprise whose contacts are searched (-1: all). */
    public int mEnterpriseIdForSearch = -1;
    /** The group searched by mIsSearchIn*Group. */
    public int mId = -1;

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

    public boolean mIsAcceptUser = false;
    public boolean mIsAcceptFriend = false;
    public boolean mIsAcceptServiceAccount = false;
    public boolean mIsAcceptMyDevice = false;
    public boolean mIsAcceptNorGroup = false;
    public boolean mIsAcceptDisGroup = false;
    public boolean mIsAcceptCoGroup = false;

    /** Keys always in the result. */
    public List<String> mForceSearchList = new ArrayList<>();
    /** Keys put at the top of the result, first one first. */
    public List<String> mTopList = new ArrayList<>();
}
