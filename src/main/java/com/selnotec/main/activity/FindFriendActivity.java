/*
 * Hosts the find-friend screen, prefilled with a search keyword from the intent when extras exist.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.FindFriendView;

public class FindFriendActivity extends BaseActivityWithToolBar {

  private FindFriendView findView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(FindFriendActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    findView = FindFriendView.create(this);

    // Needs findView built first, because it writes the keyword into the view.
    showProhibitDialog();
    attachView(findView);
    setTitle(R.string.add_new_friend);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  private void showProhibitDialog() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // The keyword is null when extras exist without search_string, and it is passed on
      // unchanged.
      String searchString = extras.getString("search_string");
      findView.setSearchKeyword(searchString);
    }
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    switchToLastActivity();
    onBackPressed();

    // The search text is cleared only after the switch and the back press have been issued.
    findView.clearSearchText();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }
}
