/*
 * Displays the contact black list in a toolbar activity with no menu items, and returns to the
 * previous activity on back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ContactBlackListView;

public class ContactBlackListActivity extends BaseActivityWithToolBar {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(ContactBlackListActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    attachView(ContactBlackListView.newInstance(this));
    setTitle(R.string.contact_black_list);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onBackClicked() {
    // Reverses the false set in onCreate before switching to the last activity.
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

}
