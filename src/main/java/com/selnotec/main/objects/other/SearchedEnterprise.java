/*
 * Value object for an enterprise found by search: its id, name, icon, a state code and its admin.
 * copy gives a separate object with the same values.
 */
package com.selnotec.main.objects.other;

import java.io.Serializable;

public class SearchedEnterprise implements Serializable {

    /**
     * Values for mState; a new object starts at STATE_DEFAULT.
     */
    public final static int STATE_DEFAULT = 0;
    public final static int STATE_APPLIED = 1;
    public final static int STATE_IN = 2;

    /**
     * The no-argument constructor leaves the id at -1, the name and icon null and the admin id 0.
     */
    private int mEnterpriseId = -1;
    private String mName = null;
    private String mIcon = null;
    private int mState = 0;
    private int mAdminId = 0;
    private String mAdminName = "";

    public SearchedEnterprise() {
        super();
    }

    /**
     * The iconId argument is stored as the icon and returned by getIcon.
     */
    public SearchedEnterprise(int enterpriseId, String name, String iconId, int state, int adminId, String adminName) {
        super();

        mEnterpriseId = enterpriseId;
        mName = name;
        mIcon = iconId;
        mState = state;
        mAdminId = adminId;
        mAdminName = adminName;
    }

    @Override
    public String toString() {
        return "SearchedEnterprise{" +
                "id:" + mEnterpriseId +
                ", name:" + mName +
                ", state:" + mState +
                ", icon:" + mIcon +
                ", adminId:" + mAdminId +
                ", adminName:" + mAdminName +
                "}";
    }

    public void setEnterpriseId(int id) {
        mEnterpriseId = id;
    }

    public int getEnterpriseId() {
        return mEnterpriseId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setIcon(String uid) {
        mIcon = uid;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public int getAdminId() {
        return mAdminId;
    }

    public void setAdminId(int adminId) {
        mAdminId = adminId;
    }

    public String getAdminName() {
        return mAdminName;
    }

    public void setAdminName(String adminName) {
        mAdminName = adminName;
    }

    /**
     * Builds a new object from the current fields. The strings are shared, but String cannot
     * change, so setting fields on the copy leaves this object as it was.
     */
    public SearchedEnterprise copy() {
        return new SearchedEnterprise(mEnterpriseId, mName, mIcon, mState, mAdminId, mAdminName);
    }

}
