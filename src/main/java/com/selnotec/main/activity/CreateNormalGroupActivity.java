/*
 * Builds the create-group view, gives it the group and enterprise ids from the launching intent,
 * and labels menu slot 0 "create". Back re-enables release and switches to the previous activity.
 * Every finish(), whether from back or not, first releases the view's selected items.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.group.CreateNormalGroupView;

public class CreateNormalGroupActivity extends BaseActivityWithToolBar {

  private CreateNormalGroupView groupView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(CreateNormalGroupActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    // The view must exist before showProhibitDialog runs, because that method returns early on a
    // null view.
    groupView = CreateNormalGroupView.newInstance(this);

    showProhibitDialog();
    attachView(groupView);
    setTitle(R.string.create_group);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {
    menuHelper.setItemTitle(0, getString(R.string.create));
  }

  private void showProhibitDialog() {
    if (groupView == null) {
      return;
    }
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      // Without extras the view receives neither id.
      return;
    }

    // Bundle.getInt gives 0 when group_id is missing, while a missing enterprise_id defaults to 2.
    groupView.getHeadLoader(bundle.getInt("group_id"));
    groupView.setBelongId(bundle.getInt("enterprise_id", 2));
  }

  @Override
  public void onBackClicked() {
    // registerMessageHandlers only sets the release flag to true and switches to the previous
    // activity.
    registerMessageHandlers();
  }

  private void registerMessageHandlers() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  public void finish() {
    // This runs on every finish, not only on back.
    if (groupView != null) {
      groupView.releaseSelectedItems();
    }

    super.finish();
  }

  @Override
  public boolean hasToolbarMenu() {
    return true;
  }

}
