/*
 * Hosts the common settings view in a toolbar activity with no menu, and writes the view's
 * settings back each time the activity pauses.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.CommonSettingView;

public class CommonSettingActivity extends BaseActivityWithToolBar {

  private CommonSettingView settingView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(CommonSettingActivity.class);
    super.onCreate(savedInstanceState);
    // Passes false here while the screen is in use; onBackClicked passes true just before
    // switching away.
    setReleaseOnSwitchOut(false);

    settingView = CommonSettingView.create(this);
    attachView(settingView);
    setTitle(R.string.common_use);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  protected void onBaseStop() {}

  @Override
  protected void onPause() {
    super.onPause();
    // The null check covers a pause before onCreate has built the view.
    if (settingView != null) {
      settingView.saveSettings();
    }
  }
}
