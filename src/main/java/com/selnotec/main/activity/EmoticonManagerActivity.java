/*
 * Shows the emoticon manager, with its selection mode chosen by the launching intent's show_emoji
 * flag.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.EmoticonManagerView;

public class EmoticonManagerActivity extends BaseActivityWithToolBar {

  private boolean showEmoji;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    // Must run before the view is created so that showEmoji is set when setSelectionMode reads it;
    // a missing intent or extra leaves it false.
    showProhibitDialog();
    EmoticonManagerView view = EmoticonManagerView.create(this);
    view.setSelectionMode(showEmoji);
    attachView(view);

    setTitle(R.string.emoticon_manager);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  private void showProhibitDialog() {
    Intent intent = getIntent();
    if (intent != null) {
      // The extra defaults to false when absent.
      showEmoji = intent.getBooleanExtra("show_emoji", false);
    }
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    switchToLastActivity();
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

}
