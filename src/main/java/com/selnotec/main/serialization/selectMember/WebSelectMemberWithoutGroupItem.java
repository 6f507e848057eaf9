/*
 * Configures the member picker opened from an in-app web page that takes only people: group and
 * friend selection are off, existing members are fixed, and search is limited to
 * mCompanyIdForSelect. Each chosen item is checked on its own, then converted with toMemberJson
 * and handed back to the web page through a callback. Both confirm paths close the picker
 * themselves and return false.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.serialization.webShowCallback.WebShowSelectMemberWithoutGroup;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberFreezeViewData;
import com.selnotec.main.viewData.MemberJsonViewData;

import java.util.List;

import org.json.JSONArray;

public class WebSelectMemberWithoutGroupItem extends SelectMemberItemBase {
    private List<String> mExistMembers;
    private int mEnterpriseId;
    private String mHashKey = null;
    public WebSelectMemberWithoutGroupItem(String hashKey, @Nullable List<String> existMembers, int enterpriseId) {
        super();

        mHashKey = hashKey;

        mExistMembers = existMembers;
        mEnterpriseId = enterpriseId;

        mIsAbleSelectGroup = false;
        mIsAbleSelectFriend = false;
    }

    @Override
    public boolean checkDataValid(HashList<String, BaseViewData> selectedItem){
        if(!super.checkDataValid(selectedItem))
            return false;
        for (BaseViewData item : selectedItem.values()) {
            if (!checkDataValid(item))
                return false;
        }
        return true;
    }

    @Override
    public boolean checkDataValid(BaseViewData item) {
        if(!mAct.isNetworkReady())
            return false;
        switch (item.getType()) {
            default:
                return true;
            case 0:
            case 99:
                // Member entries with no digit id show a still-loading message and fail the check.
                if(TextUtils.isEmpty(((MemberJsonViewData)item).getDigitId())) {
                    mAct.showMessageRes(R.string.data_is_initing);
                    return false;
                }
                return true;
            case 3:
                return !((GroupNodeViewData) item).canAccess(mAct);

            case 1:
                return !((MemberFreezeViewData) item).checkEnterpriseFreeze(mAct);
        }
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        if (mExistMembers != null)
            selectMemberFG.addFixedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter()
    {
        super.initGetMemberFilter();
        // Replaces the recent filter set by super but keeps the discussion-group filter that super
        // created.
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();

        mSearchFilter = SearchFilter.getSearchFilterFriend();
        // Reads mIsAbleSelectMySelf and mCompanyIdForSelect at this point, so both must be set
        // before initSelectMemberFG runs.
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
        mSearchFilter.mEnterpriseIdForSearch = mCompanyIdForSelect;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedItem) {
        JSONArray array = new JSONArray();
        for (BaseViewData item : selectedItem.values()) {
            // Each selected item is cast to MemberJsonViewData, so any other view data type
            // reaching here throws ClassCastException.
            array.put(((MemberJsonViewData) item).toMemberJson(mEnterpriseId));
        }

        ActivitySwitcher.openAppWebWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithoutGroup(array.toString()));
        mAct.onBackPressed();

        return false;
    }

    @Override
    public boolean realConfirmSingle(BaseViewData item) {
        // Single selection sends one JSON object rather than a one-element array.
        ActivitySwitcher.openAppWebWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithoutGroup(((MemberJsonViewData) item).toMemberJson(mEnterpriseId).toString()));
        mAct.onBackPressed();

        return false;
    }
}
