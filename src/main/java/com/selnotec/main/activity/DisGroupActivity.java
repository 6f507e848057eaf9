/*
 * Lists discussion groups under a fixed title, with one menu icon in slot 0, and returns to the
 * main default screen on back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.group.DisGroupView;

public class DisGroupActivity extends BaseActivityWithToolBar {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DisGroupActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    attachView(DisGroupView.create(this));
    setTitle(R.string.discuss_group);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {
    // The menu is shown because hasToolbarMenu returns true; slot 0 is set with its flag true and
    // the menu drawable.
    menuHelper.setItem(0, true, R.drawable.btn_menu);
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    // Goes to the main default target rather than the last activity, then runs onBackPressed.
    ActivitySwitcher.switchToMainDefault(this);
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return true;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
