/*
 * Shows the font size view. It is the only screen in this set that passes true to
 * setReleaseOnSwitchOut as early as onCreate, so back just switches to the previous activity and
 * presses back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.FontSettingView;

public class FontSettingActivity extends BaseActivityWithToolBar {

  private FontSettingView fontView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(FontSettingActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(true);

    fontView = FontSettingView.create(this);
    attachView(fontView);
    setTitle(R.string.font_size);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  /**
   * Empty overrides of the base pause and stop hooks.
   */
  @Override
  protected void onBasePause() {}

  @Override
  protected void onBaseStop() {}

  @Override
  public void onBackClicked() {
    switchToLastActivity();
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Clears the view reference after the base teardown.
    fontView = null;
  }
}
