/*
 * Configures the member picker opened from an in-app web page that may return both people and
 * groups. The page's existing members are pre-selected, the filters are built from the selection
 * flags, and every chosen item is checked on its own. Confirming turns the selection into a JSON
 * array and reopens the web page with it through a callback. It then closes the picker with
 * onBackPressed and returns false, so the base class does not navigate a second time.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.serialization.webShowCallback.WebShowSelectMemberWithGroup;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberFreezeViewData;
import com.selnotec.main.viewData.MemberJsonViewData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSelectMemberContainGroupItem extends SelectMemberItemBase{
    private List<String> mExistMembers;
    private int mEnterpriseId;
    private String mHashKey = null;
    public WebSelectMemberContainGroupItem(String hashKey, @Nullable List<String> existMembers, int enterpriseId) {
        super();

        mTitleRes = R.string.select_object;
        mHashKey = hashKey;
        mExistMembers = existMembers;

        mEnterpriseId = enterpriseId;
    }

    @Override
    public boolean checkDataValid(HashList<String, BaseViewData> selectedItem){
        if(!super.checkDataValid(selectedItem))
            return false;
        // After the base size checks, each item goes through the per-item check, and the first
        // rejection ends validation.
        for (BaseViewData item : selectedItem.values()) {
            if (!checkDataValid(item))
                return false;
        }
        return true;
    }

    @Override
    public boolean checkDataValid(BaseViewData item) {
        // The network is checked again for every item, so losing it partway through the list
        // rejects the whole selection.
        if(!mAct.isNetworkReady())
            return false;
        switch (item.getType()) {
            default:
                return true;
            case 0:
            case 99:
                MemberJsonViewData data = (MemberJsonViewData)item;
                // Member entries without a digit id show a still-loading message and are rejected.
                if(TextUtils.isEmpty(data.getDigitId())) {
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

        // Existing members become ordinary selections through addSelectedMembers; a null list adds
        // nothing.
        if (mExistMembers != null)
            selectMemberFG.addSelectedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter()
    {
        // super runs first to create mDisGroupFilter, and its recent filter is then replaced. The
        // flags and company id are read at this moment, so changes made after initSelectMemberFG
        // do not reach the filters.
        super.initGetMemberFilter();

        AppLogger.logVerbose("tkw WebSelectMemberContainGroupItem initGetMemberFilter  mCompanyIdForSelect="+mCompanyIdForSelect);
        // Friends and company contacts share one switch in the recent filter, so it is on when
        // either flag is on.
        mRecentFilter = SearchFilter.getFilterGetWebSelectRecent(mIsAbleSelectFriend || mIsAbleSelectCompanyContact,
                mIsAbleSelectNorGroup, mIsAbleSelectDisGroup, mIsAbleSelectCoGroup, mCompanyIdForSelect);

        mSearchFilter = SearchFilter.getSearchFilterWebSelect(mIsAbleSelectFriend, mIsAbleSelectCompanyContact, mIsAbleSelectNorGroup, mIsAbleSelectDisGroup, mIsAbleSelectCoGroup, mIsAbleSelectFullCoGroup, mCompanyIdForSelect);
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedItem) {
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (BaseViewData item : selectedItem.values()) {
                JSONObject object = new JSONObject();
                object.put("type", item.getType());
                object.put("uid", item.getIndex());
                // Types 0 and 99 are member entries and carry extra fields: an enterprise-encoded
                // name, version 1, the digit id, a numeric avatar id, and either a normalised
                // avatar URL or an empty string.
                if (CommonUtils.containsValue(item.getType(), new int[]{0, 99})) {
                    MemberJsonViewData memberJsonViewData = (MemberJsonViewData) item;

                    object.put("name", memberJsonViewData.getEncodedName(mEnterpriseId));

                    object.put("version", 1);
                    object.put("digitId", memberJsonViewData.getDigitId());
                    object.put("avatarId", getIntId(memberJsonViewData.getSubtitle()));
                    String url = memberJsonViewData.getMemo();
                    object.put("avatarUrl", TextUtils.isEmpty(url)? "" : UrlUtils.normalizeUrl(url));
                } else {
                    object.put("name", item.getLabel());
                }
                array.put(object);
            }
        } catch (JSONException ignored) {
        }

        ActivitySwitcher.openAppWebWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithGroup(array.toString()));
        mAct.onBackPressed();

        return false;
    }

    // Turns an id of the form "a/b.ext" into (a + 1) * 256 + b, or 0 if it has no such form.
    private int getIntId(String id) {
        if (TextUtils.isEmpty(id))
            return 0;
        int slashIndex = id.indexOf("/");
        int dotIndex = id.indexOf(".");
        // For example, "3/17.png" gives slash 1 and dot 4, so the result is (3 + 1) * 256 + 17 =
        // 1041. "3/.png" fails the slashIndex + 1 < dotIndex test and gives 0, as does a string
        // whose first dot comes before its slash.
        if (slashIndex != -1 && dotIndex != -1 && slashIndex + 1 < dotIndex)
            return (Integer.valueOf(id.substring(0, slashIndex)) + 1) * 256 + Integer.valueOf(id.substring(slashIndex + 1, dotIndex));
        else
            return 0;
    }
}
