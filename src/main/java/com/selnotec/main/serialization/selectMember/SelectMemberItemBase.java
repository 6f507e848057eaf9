/*
 * Holds the shared configuration and confirm flow for a member-selection screen; each subclass
 * sets limits and flags in its constructor and supplies realConfirm. The object is Serializable,
 * but the activity and the filters are transient. After a restore, registerActivity must run
 * before initSelectMemberFG, which reads mAct and builds the filters through initGetMemberFilter.
 * confirm and confirmSingle check the network, validate, then call the subclass hook, and navigate
 * back only when that hook returns true.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.BaseViewData;

import java.io.Serializable;

public abstract class SelectMemberItemBase implements Serializable
{
    /**
     * Transient, so null after deserialisation until initGetMemberFilter runs again; the base
     * never sets mSearchFilter, so search does nothing unless a subclass assigns it.
     */
    protected transient SearchFilter mRecentFilter, mSearchFilter;
    private transient SearchFilter mDisGroupFilter;
    protected transient BaseActivity mAct;
    public int mMaxSelectSize = Integer.MAX_VALUE;
    public int mCompanyIdForSelect = -1;
    /**
     * Stays null until initSelectMemberFG fills it from a string resource.
     */
    public String mMaxCountToast = null;
    @StringRes
    int mUnableSelectedStringRes = R.string.prefix_selected_items_hint;

    protected String mTitle = null;
    @StringRes
    protected int mTitleRes = R.string.select_contacts;

    public boolean mIsAbleSelectFullCoGroup = false;
    public boolean mIsAbleSelectGroup = true;
    public boolean mIsAbleSelectCompanyContact = true;
    public boolean mIsAbleSelectFriend = true;

    public boolean mIsAbleSelectDisGroup = true;
    public boolean mIsAbleSelectNorGroup = true;
    public boolean mIsAbleSelectCoGroup = true;
    protected boolean mIsAbleConfirmNone = false;

    public boolean mIsSingleSelect = false;
    public boolean mIsAbleSelectMySelf = false;
    protected boolean isNeedCheckNetWork = true;
    public boolean mIsAbleAddStranger = true;
    public boolean mIsDisplayRecently = true;
    protected boolean isExpandFirstFriendGroup = false;

    /**
     * Stops at the first failure: no network when isNeedCheckNetWork is set, then checkDataValid
     * on the whole list; a false return from realConfirm leaves navigation to the subclass.
     */
    public void confirm(@NonNull HashList<String, BaseViewData> selectedItem) {
        if (isNeedCheckNetWork && !mAct.isNetworkReady())
            return;

        if (!checkDataValid(selectedItem))
            return;

        if (realConfirm(selectedItem))
            switchToNextActivity();
    }

    public void confirmSingle(BaseViewData item) {
        if (isNeedCheckNetWork && !mAct.isNetworkReady())
            return;

        if (!checkDataValid(item))
            return;

        if (realConfirmSingle(item)) {
            switchToNextActivity();
        }
    }

    protected void switchToNextActivity() {
        mAct.switchToLastActivity();
    }

    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        mMaxCountToast = mAct.getStringRes(R.string.greater_than_max_size);
        initGetMemberFilter();
    }

    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetAllRecent();
        mDisGroupFilter = SearchFilter.getFilterGetAllDisGroup();
    }

    public final void registerActivity(BaseActivity selectMemberActivity) {
        mAct = selectMemberActivity;
        registerBackgroundMsgHandler(selectMemberActivity);
    }

    protected void registerBackgroundMsgHandler(BaseActivity selectMemberActivity) {

    }

    boolean checkDataValid(HashList<String, BaseViewData> selectedItem) {
        // Too many picks shows mMaxCountToast; for example, a limit of 7 with 8 selected fails
        // here. Single-select mode also needs exactly one item, and it fails without a message for
        // zero or two.
        if (selectedItem.size() > mMaxSelectSize) {
            mAct.showMessage(mMaxCountToast);
            return false;
        }

        if (mIsSingleSelect && selectedItem.size() != 1)
            return false;

        return true;
    }

    /**
     * Accepts every item by default; subclasses override it to reject particular view data types.
     */
    public boolean checkDataValid(BaseViewData item) {
        return true;
    }

    public void search(String filterKey) {
        if (mSearchFilter != null) {
            SearchPM pm = SearchPM.createSearch(mSearchFilter, filterKey);
            mAct.addTask(pm);
        }
    }

    protected abstract boolean realConfirm(HashList<String, BaseViewData> selectedItem);
    protected boolean realConfirmSingle(BaseViewData item){
        return true;
    }

    public void onBackClicked() {
        mAct.switchToLastActivity();
    }

    public String getSelectMemberTitle() {
        // A non-empty mTitle wins. Otherwise the resource title is used when an activity is
        // registered; with none registered, mTitle is returned as is, possibly null.
        if (TextUtils.isEmpty(mTitle) && mAct != null)
            return mAct.getStringRes(mTitleRes);

        return mTitle;
    }

    public boolean isSingleSelect() {
        return mIsSingleSelect;
    }

    public boolean isAbleSelectMyself() {
        return mIsAbleSelectMySelf;
    }

    public int getMaxSelectSize() {
        return mMaxSelectSize;
    }

    public int getCompanyIdForSelect() {
        return mCompanyIdForSelect;
    }

    @StringRes
    public int getUnableSelectedStringRes() {
        return mUnableSelectedStringRes;
    }

    public boolean isAbleSelectFullGroup() {
        return mIsAbleSelectFullCoGroup;
    }

    public boolean isAbleSelectGroup() {
        return mIsAbleSelectGroup;
    }

    public boolean isAbleSelectFriend() {
        return mIsAbleSelectFriend;
    }

    public boolean isAbleSelectDisGroup() {
        return mIsAbleSelectDisGroup;
    }

    public boolean isAbleSelectNorGroup() {
        return mIsAbleSelectNorGroup;
    }

    public boolean isAbleSelectCoGroup() {
        return mIsAbleSelectCoGroup;
    }

    public boolean isAbleConfirmNone() {
        return mIsAbleConfirmNone;
    }

    public boolean isAbleSelectCompanyContact() {
        return mIsAbleSelectCompanyContact;
    }

    public boolean isExpandFirstFriendGroup() {
        return isExpandFirstFriendGroup;
    }

    public SearchFilter getMemberFilter(int filterType) {
        // Type 1 gives the recent filter and type 6 the discussion-group filter; any other type,
        // or a filter not yet built, yields null.
        switch (filterType) {
            case 1:
                return mRecentFilter;

            case 6:
                return mDisGroupFilter;

            default:
                return null;
        }
    }
}
