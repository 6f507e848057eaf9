/*
 * Displays the department group view under a fixed title with no toolbar menu, and returns to the
 * main default screen on back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.group.DepartmentGroupView;

public class DepartmentGroupActivity extends BaseActivityWithToolBar {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DepartmentGroupActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    attachView(DepartmentGroupView.newInstance(this));
    setTitle(R.string.department_group);

  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    // Uses ActivitySwitcher.switchToMainDefault rather than switchToLastActivity, then completes
    // the normal back press.
    ActivitySwitcher.switchToMainDefault(this);
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  protected void onStart() {
    super.onStart();

  }

}
