/*
 * Shows the "more" view for a user whose id arrives in the intent under HASH_KEY_EXTRA, and
 * applies it again whenever a new intent is delivered.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.FriendDetailMoreView;

public class FriendDetailMoreActivity extends BaseActivityWithToolBar {

  /**
   * Public, non-final name of the intent extra that carries the user id.
   */
  public static String HASH_KEY_EXTRA = "detailHashKey";

  private FriendDetailMoreView moreView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(FriendDetailMoreActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    moreView = FriendDetailMoreView.newInstance(this);
    // Needs moreView built first, because it writes the id into the view.
    showProhibitDialog();
    attachView(moreView);
    setTitle(R.string.more);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Calls setUserId and onShow again, reading the id from getIntent().
    showProhibitDialog();
  }

  private void showProhibitDialog() {
    Intent intent = getIntent();
    String userId = intent.getStringExtra(HASH_KEY_EXTRA);
    // The id is null when the extra is absent; onShow is called only after the id is set.
    moreView.setUserId(userId);
    moreView.onShow();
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

}
