/*
 * Displays downloaded files with a Choose item in menu slot 0, and returns to the previous
 * activity on back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.DownloadedFileView;

public class DownloadedFileActivity extends BaseActivityWithToolBar {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DownloadedFileActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    attachView(DownloadedFileView.create(this));
    setTitle(R.string.download_file);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {
    // The item is set with its flag false; hasToolbarMenu returning true keeps the menu present.
    menuHelper.setItem(0, false, R.string.choose);
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  public boolean hasToolbarMenu() {
    return true;
  }

}
