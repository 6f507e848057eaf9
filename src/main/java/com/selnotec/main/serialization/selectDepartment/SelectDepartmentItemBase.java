/*
 * Holds the shared state of a department picker: the enterprise id, a mutable list of selected
 * ids, a selection limit and a flag for allowing an empty selection. Each subclass supplies
 * clickDone, which acts on the final selection, and may register message handlers for replies.
 */
package com.selnotec.main.serialization.selectDepartment;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class SelectDepartmentItemBase implements Serializable {
    // define a single select. There can only be one department selected.
    public final static int SELECT_SINGLE = 1;
    // define select mode. There are no maximum limit.
    @SuppressWarnings("unused")
    public final static int SELECT_NO_LIMIT = 0;
    // define a special maximum. When it is defined, parent id can be selected.
    public final static int SELECT_WITH_PARENT = -1;

    /**
     * Starts at SELECT_SINGLE, so isSingleSelectMode is true until setMaxSelectMode changes it.
     */
    private int mMaxSelect = 1;
    private boolean mAllowSelectNone = false;

    int mEnterpriseId = -1;
    /**
     * Always non-null once constructed; the given ids are copied in, so later changes to the
     * caller's list do not affect it.
     */
    protected LinkedList<Integer> mCurrentSelectedIds = null;

    protected SelectDepartmentItemBase(int enterpriseId) {
        this(enterpriseId, null);
    }

    SelectDepartmentItemBase(int enterpriseId, List<Integer> selectedIds) {
        mEnterpriseId = enterpriseId;
        mCurrentSelectedIds = new LinkedList<>();

        if (selectedIds != null)
            mCurrentSelectedIds.addAll(selectedIds);
    }

    public abstract void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr);
    /**
     * Default does nothing, for pickers that finish without a reply.
     */
    public void registerBackGroundMsgHandlers(BaseActivity baseActivity) {};

    /**
     * Returns the live list, so changes made by callers alter the selection itself.
     */
    public LinkedList<Integer> getCurrentSelectedIds() {
        return mCurrentSelectedIds;
    }

    public int getCurrentSelectSize() {
        return mCurrentSelectedIds.size();
    }

    public int getEnterpriseId() {
        return mEnterpriseId;
    }

    public int getMaxSelect() {
        return mMaxSelect;
    }

    public boolean isSingleSelectMode() {
        return mMaxSelect == SELECT_SINGLE;
    }

    public void setMaxSelectMode(int maxSelect) {
        mMaxSelect = maxSelect;
    }

    public boolean isAllowSelectNone() {
        return mAllowSelectNone;
    }

    public void setAllowSelectNone(boolean allowSelectNone) {
        mAllowSelectNone = allowSelectNone;
    }
}
