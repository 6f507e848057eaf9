/*
 * Base for serializable items titled either by plain text or by a string resource id, with a hook
 * that runs when an activity is attached.
 */
package com.selnotec.main.objects.other;

import android.support.annotation.StringRes;

import com.selnotec.main.activity.BaseActivity;

import java.io.Serializable;

public class BaseItem implements Serializable {
    private static final long serialVersionUID = 11L;
    
    protected transient BaseActivity mAct = null;
    private String mTitle = "";
    @StringRes
    private int mTitleRes = -1;

    protected BaseItem(int res) {
        mTitleRes = res;
    }
    public BaseItem(String title) {
        mTitle = title;
    }
    /**
     * Stores the activity and then runs the background-message hook with it. mAct is transient, so
     * the activity must be registered again after deserialization.
     */
    public void registerActivity(BaseActivity act) {
        mAct = act;
        registerBackgroundMsgHandler(mAct);
    }
    protected void registerBackgroundMsgHandler(BaseActivity act) {
    }
    public String getTitle() {
        return mTitle;
    }
    @StringRes
    public int getTitleRes() {
        return mTitleRes;
    }
}
