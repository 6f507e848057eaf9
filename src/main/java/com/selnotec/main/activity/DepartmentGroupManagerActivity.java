/*
 * Configures the department group management view from four intent extras: the group id, the
 * freeze flag, the forbid flag and the config status. The values are pushed into the view in
 * onCreate and once more on the first onResume, which intentShown guards. Back opens the group
 * info screen for the view's chat key.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.DepartmentGroupManagerView;

public class DepartmentGroupManagerActivity extends BaseActivityWithToolBar {

  private DepartmentGroupManagerView managerView = null;
  /**
   * Stays false until the first onResume has applied the intent values, and is never reset.
   */
  private boolean intentShown = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DepartmentGroupManagerActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);


    managerView = DepartmentGroupManagerView.create(this);

    showProhibitDialog();
    attachView(managerView);
    setTitle(R.string.depart_mgr);

  }

  private void showProhibitDialog() {

    Intent intent = getIntent();
    // Each extra falls back to 0 or false when absent; for example, a missing
    // department_group_config gives status 0.
    int groupId = intent.getIntExtra("department_group_id", 0);
    boolean isFreeze = intent.getBooleanExtra("department_group_is_freeze",
        false);
    boolean isForbidenChat =
        intent.getBooleanExtra("department_group_is_forbid", false);
    int status = intent.getIntExtra("department_group_config", 0);

    if (managerView != null) {
      managerView.getHeadLoader(groupId);
      // The freeze extra sets the only-charge check, and the forbid extra sets the private-chat
      // check.
      managerView.setOnlyChargeChecked(isFreeze);
      managerView.setForbidPrivateChatChecked(isForbidenChat);
      managerView.setStatus(status);

    }
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onResume() {
    // The intent values reach the views on the first resume only: a later return keeps what the
    // user switched since.
    if (!intentShown) {
      showProhibitDialog();
      intentShown = true;
    }
    super.onResume();
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    // Opens group info for managerView.getChatKey(), then completes the back press.
    ActivitySwitcher.switchToDepartmentGroupInfo(this, managerView.getChatKey());
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

}
