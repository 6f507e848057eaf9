package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyCoGroupMaterialView;

/**
 * Reads or edits one text of a group or department (notice, material, note or introduction, by
 * the "type" extra) given in "announcement" for the group "hashKey"; "isEditable" allows editing
 * and "enterprise" goes with the saved text. Back asks before dropping unsaved edits.
 */
public class ModifyCoGroupMaterialActivity extends BaseActivityWithToolBar {
    private ModifyCoGroupMaterialView materialView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyCoGroupMaterialActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        materialView = ModifyCoGroupMaterialView.newInstance(this);
        materialView.setGroupId(extras.getString("hashKey"));
        materialView.setMaterial(extras.getString("announcement", ""));
        materialView.setEditable(extras.getBoolean("isEditable", false));
        materialView.getHeadLoader(extras.getInt("type", 0));
        materialView.setPermission(extras.getInt("enterprise", -1));
        attachView(materialView);
        materialView.updateTitle(this);
    }

    /** Leaves the page without asking. */
    public void closePage() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onBackClicked() {
        materialView.handleBack();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void setupMenuItems() {
    }
}
