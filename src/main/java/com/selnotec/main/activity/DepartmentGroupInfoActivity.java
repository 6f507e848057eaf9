/*
 * Shows a department group's info for the hash key passed in the intent under KEY_HASH_KEY. When
 * the key is present it is stored and given to the view; a missing key is logged, and the view
 * gets no key. On back, if getTopActivityName reports ChatActivity, the user returns to that chat
 * with the stored key; otherwise the activity switches to the previous one.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.DepartmentGroupInfoView;

public class DepartmentGroupInfoActivity extends BaseActivityWithToolBar {

  /**
   * Public, non-final name of the intent extra that carries the group's hash key.
   */
  public static String KEY_HASH_KEY = "detail_hash_key";

  private DepartmentGroupInfoView infoView = null;
  /**
   * Starts empty, so onBackClicked passes "" rather than null when the intent had no key.
   */
  private String hashKey = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DepartmentGroupInfoActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);


    infoView = DepartmentGroupInfoView.create(this);

    // Must run after infoView is created, because it calls infoView.setHashKey.
    showProhibitDialog();
    attachView(infoView);
    setTitle(R.string.cogroup_info);

  }

  private void showProhibitDialog() {
    Intent intent = getIntent();
    String hashKeyString = intent.getStringExtra(KEY_HASH_KEY);
    if (hashKeyString == null) {
      AppLogger.logFatal("debug",
          "DepartmentGroupInfoActivity(getIntentAndSetHashKey) : hashKey is null");
      // The field keeps its empty default and the view is never given a key.
      return;
    }
    hashKey = hashKeyString;
    infoView.setHashKey(hashKey);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    String activityName = getMainApp().getActivityStackManager().getTopActivityName();

    // Only this branch calls onBackPressed after switching.
    if (ChatActivity.class.getName().equals(activityName)) {
      ActivitySwitcher.preSwitchToChat(this, hashKey, "");
      onBackPressed();
    } else {
      switchToLastActivity();
    }
  }

  @Override
  protected void onBaseStop() {}

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  public void onDestroy() {
    // Drops the view reference before the base teardown.
    infoView = null;

    super.onDestroy();
  }

}
