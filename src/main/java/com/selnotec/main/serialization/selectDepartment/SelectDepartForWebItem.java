/*
 * Returns the selected departments to a web page. The constructor preselects the ids from a JSON
 * array. Done turns the selection into a JSON string and reopens the app web view with the
 * enterprise id and hash key set through the setters, passing that string in a
 * WebShowSelectDepartment callback.
 */
package com.selnotec.main.serialization.selectDepartment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.serialization.webShowCallback.WebShowSelectDepartment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartForWebItem extends SelectDepartmentItemBase {
    private String mHashKey;
    private int mEnterpriseIdForWeb;

    public SelectDepartForWebItem(int enterpriseId, JSONArray initialSelectedDepartIds) throws JSONException {
        super(enterpriseId);
        mHashKey = null;
        // These stay null and -1 unless the setters are called before clickDone.
        mEnterpriseIdForWeb = -1;

        // A null array gives an empty selection; a non-integer entry makes getInt throw
        // JSONException out of the constructor.
        int len = initialSelectedDepartIds==null?0:initialSelectedDepartIds.length();
        for (int index=0;index<len;++index) {
            mCurrentSelectedIds.add(initialSelectedDepartIds.getInt(index));
        }
    }

    public void setHashKey(String hashKey) {
        mHashKey = hashKey;
    }

    public void setEnterpriseIdForWeb(int enterpriseIdForWeb) {
        mEnterpriseIdForWeb = enterpriseIdForWeb;
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        String resultValue = getSelectedDataString(baseActivity, dataMgr);
        // A null result means a message was already shown, so the screen stays open for another
        // try.
        if (TextUtils.isEmpty(resultValue))
            return;

        ActivitySwitcher.openAppWebWithCallback(baseActivity, mEnterpriseIdForWeb, mHashKey, -1, -1, -1,
                new WebShowSelectDepartment(resultValue));
        // The web view is opened before this screen is left through the back action.
        baseActivity.onBackPressed();
    }


    /**
     * Builds a JSON array with one object per id, in selection order, holding the keys id, name
     * and parent; for example, selection [5] gives a one-element array.
     */
    private String getSelectedDataString(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        if (mCurrentSelectedIds.size() < 1) {
            baseActivity.showMessageRes(R.string.please_select_depart);
            return null;
        }

        int index = 0;

        try {

            JSONArray jsonArrayWithTag = new JSONArray();
            for (int id : mCurrentSelectedIds) {
                String departName = dataMgr.getDepartmentName(id);
                // One department without a loaded name aborts the whole result, so a partial list
                // is never sent.
                if (TextUtils.isEmpty(departName)) {
                    baseActivity.showMessageRes(R.string.data_is_initing);
                    return null;
                }

                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("name", departName);
                obj.put("parent", dataMgr.getDepartmentLevel(id));

                jsonArrayWithTag.put(index, obj);
                ++index;
            }
            return jsonArrayWithTag.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.logError("debugTest", "SelectDepartForWebItem(getSelectedDataString) :json error ");
        }
        return null;
    }
}
