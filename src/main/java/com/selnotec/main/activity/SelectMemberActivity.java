/*
 * Lets the user pick enterprise members through a SelectMemberView built from a serialized
 * SelectMemberItemBase taken from the intent. The activity listens to SelectMemberFG for selection
 * changes and answers each one with the base class's refresh and confirm-button update. Each
 * resume calls the view's onShow, and back is handed to the view's handleBack. The view reference
 * is dropped on destroy.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.serialization.selectMember.SelectMemberItemBase;
import com.selnotec.main.view.selectObject.SelectMemberView;
import com.selnotec.main.viewData.BaseViewData;

/**
 * comment : 选择企业成员
 */
public class SelectMemberActivity extends BaseActivityWithSelection<BaseViewData>
        implements SelectMemberFG.OnSelectChangeListener {

    private SelectMemberView memberView = null;

    @Override
    protected void initViews() {

    }

    /**
     * Only forwards the title to the base implementation.
     */
    @Override
    public void initSecModule(String title) {
        super.initSecModule(title);
    }

    @Override
    public void initOptionsMenu() {
        // Options item 0 shows the search icon.
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        // memberView is assigned in onCreate, which runs before onResume.
        memberView.onShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectMemberActivity.class);
        super.onCreate(savedInstanceState);
        // The flag is true from creation, and this class never changes it on back.
        setReleaseOnSwitchOut(true);

        // 获取参数封装
        Intent intent = getIntent();
        // A missing extra yields null, which is passed unchanged to newInstance.
        SelectMemberItemBase params = (SelectMemberItemBase) intent.getSerializableExtra("1/");
        memberView = SelectMemberView.newInstance(this, params);
        attachView(memberView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        memberView = null;
    }

    /**
     * Back does not switch activities here; it calls handleBack(true) on the view, which decides
     * what happens next.
     */
    @Override
    public void onBackClicked() {
        // 处理返回键
        memberView.handleBack(true);
    }

    /** A department's selection changed: the bar and the confirm button follow it. */
    @Override
    public void onSelectionChanged(boolean allSelected) {
        // canPrepareRefresh runs before updateConfirmButton on every change.
        canPrepareRefresh();
        updateConfirmButton();
    }
}
