/*
 * Shows a discussion group's details. On every resume the hash key is read from the intent's
 * "hashkey" extra and given to the view. Back logs the top activity name and key, then chooses
 * between the group's chat and the main default screen. getHashKey and showProhibitDialog expose
 * the stored key and the view.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.DisGroupDetailView;

public class DisGroupDetailActivity extends BaseActivityWithToolBar {

  private DisGroupDetailView detailView = null;
  private String hashKey;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(DisGroupDetailActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    detailView = DisGroupDetailView.create(this);

    attachView(detailView);
    setTitle(R.string.disgroup_detail);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onResume() {
    Intent it = getIntent();

    // Because this runs on each resume, a missing extra sets the key to null as well.
    hashKey = it.getStringExtra("hashkey");
    detailView.setHashKey(hashKey);
    super.onResume();
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    String activityName = getMainApp().getActivityStackManager().getTopActivityName();
    AppLogger.logFatal("debugTest",
        "DisGroupDetailActivity(onBackActivity) : " + activityName + " , " + hashKey);

    // For example, a key with ChatActivity on top leads to preSwitchToChat with the view's group
    // name, followed by a back press. A null or empty key, or MainActivity on top, leads to
    // switchToMainDefault without onBackPressed.
    if (!TextUtils.isEmpty(hashKey)
        && !MainActivity.class.getName().equals(activityName)) {
      ActivitySwitcher.preSwitchToChat(this, hashKey, detailView.getGroupName());
      onBackPressed();
    } else {
      ActivitySwitcher.switchToMainDefault(this);
    }

  }

  @Override
  protected void onBaseStop() {}

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  public String getHashKey() {
    return hashKey;
  }

  /**
   * Returns the detail view built in onCreate.
   */
  public DisGroupDetailView showProhibitDialog() {
    return this.detailView;
  }

}
