/*
 * Screen for choosing contacts from the device address book to add as staff. It reads the
 * enterprise id and the remaining capacity from the launching Intent, attaches the import view,
 * and has that view load contacts once the permission request with code 0 is granted.
 */
package com.selnotec.main.activity.addStaff;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.addStaff.AddStaffByImportView;

/**
 * <p>
 * 标题：添加人员——从本地通讯录导入界面
 * <p>
 */
public class AddStaffByImportActivity extends BaseActivityWithToolBar {
    private int enterpriseId = 2;
    private int leftAvailableSize;
    private AddStaffByImportView importView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddStaffByImportActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        enterpriseId = getIntent().getIntExtra("enterprise_id", 2);
        // The extra key is used exactly as spelled here. When it is absent, the remaining capacity
        // is 0, and getLeftAvailableSize reports that value.
        leftAvailableSize = getIntent().getIntExtra("LEFT_AVAILABE_SIZE", 0);
        importView = AddStaffByImportView.create(this);
        attachView(importView);

        setTitle(R.string.select_contacts);
    }

    public int getLeftAvailableSize() {
        return leftAvailableSize;
    }

    @Override
    public void setupMenuItems() {
        // Menu item 0 starts disabled.
        menuHelper.setItemTitle(0, getString(R.string.consume));
        menuHelper.setItemEnabled(0, false);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        // Back finishes this screen directly rather than calling switchToLastActivity.
        finish();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as from an interrupted request, skips loading.
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importView.loadContacts();
        }
    }
}
