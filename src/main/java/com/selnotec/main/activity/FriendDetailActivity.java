/*
 * Shows a friend's personal details with a Report item in menu slot 0. The cancellation hint is
 * set once in onCreate. The friend info, the resource type flag and the group name are re-read
 * from the intent on every resume through showProhibitDialog. On back, if the shown friend info is
 * selected, a FriendSpMessage with sub-command 4 is queued before switching to the previous
 * activity.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.view.FriendDetailView;

public class FriendDetailActivity extends BaseActivityWithToolBar {

  private FriendDetailView detailView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    detailView = FriendDetailView.newInstance(this);

    attachView(detailView);
    detailView
        .showCancellationHint(getIntent().getBooleanExtra("is_cancellation", false));
    setTitle(R.string.personal_detail);
  }

  private void showProhibitDialog() {
    Intent intent = getIntent();

    // A missing extra_data gives null, which is passed to the view unchanged.
    ReportState reportState =
        intent.getParcelableExtra("extra_data");
    detailView.setFriendInfo(reportState);

    byte resourceType;
    // Defaults to 0 when the extra is absent, and is passed to setFlag.
    resourceType = getIntent().getByteExtra("friend_resource_type", (byte) 0);

    String groupName = getIntent().getStringExtra("group_name");
    detailView.setFlag(resourceType);
    detailView.setExtraInfo(groupName);


  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {
    menuHelper.setItem(0, false, R.string.report);
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  @Override
  public void onResume() {
    // Runs before super.onResume, so the view holds the intent's data before the rest of resume
    // continues.
    showProhibitDialog();
    super.onResume();
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    if (detailView.getFriendInfo().isSelected()) {
      // Added with addTask before the switch away.
      addTask(com.selnotec.main.processPM.FriendSpMessage.createWithSubCmd(4));
    }

    switchToLastActivity();
  }

  @Override
  public boolean hasToolbarMenu() {
    return true;
  }
}
