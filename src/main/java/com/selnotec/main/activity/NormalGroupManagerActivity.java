/*
 * Group-management screen for a normal group. showProhibitDialog copies the group id, user rank,
 * an auto-add mode and the ban status from the Intent into the NormalGroupManagerView. It runs in
 * onCreate and again at every onResume. On back, the screen opens the group-info page, passing the
 * view's group hashkey and the stored ban status.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.NormalGroupManagerView;

public class NormalGroupManagerActivity extends BaseActivityWithToolBar {
    public static String EXTRA_IS_BANNED = "is_banned";
    private NormalGroupManagerView managerView = null;
    /**
     * Kept so that onBackClicked can hand the last value read from the Intent to the group-info
     * screen.
     */
    private byte banStatus;

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(NormalGroupManagerActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        managerView = NormalGroupManagerView.newInstance(this);
        showProhibitDialog();
        managerView.setGroupName(getIntent().getStringExtra("groupName"));

        attachView(managerView);

        setTitle(R.string.group_manager);
    }

    private void showProhibitDialog() {
        final int groupID = getIntent().getIntExtra("groupID", 0);
        final int userRole = getIntent().getIntExtra("userRank", 0);
        // The auto-add mode is read from the enterprise_id extra and defaults to 2; a missing
        // groupID or userRank defaults to 0.
        final int autoAdd = getIntent().getIntExtra("enterprise_id", 2);
        banStatus = getIntent().getByteExtra(EXTRA_IS_BANNED, (byte) 0);
        if (managerView != null) {
            managerView.setGroupId(groupID);
            managerView.setGroupRole(userRole);
            managerView.setAutoAddMode(autoAdd);
            managerView.setGroupStatus(banStatus);
        }
    }

    @Override
    public void onResume() {
        showProhibitDialog();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);

        ActivitySwitcher.switchToNorGroupInfoWithStatus(this, managerView.getGroupHashKey(), banStatus);

        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initViews() {

    }
}
