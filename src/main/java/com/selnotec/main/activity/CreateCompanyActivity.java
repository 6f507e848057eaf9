/*
 * Hosts the create-company view and picks where back leads from the account type.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.CreateCompanyView;

public class CreateCompanyActivity extends BaseActivityWithToolBar {
  private static final String TAG = "CreateCompanyActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(CreateCompanyActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    attachView(CreateCompanyView.newInstance(this));
    setTitle(R.string.personal_index_create);
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    // companyStatus is 2 for a personal account and 0 otherwise. A value of 2 switches to main
    // page 3, and any other value goes to the previous activity; onBackPressed then runs in both
    // cases.
    int companyStatus = getMainApp().getUserViewData().isPersonalAccount() ? 2 : 0;
    if (companyStatus == 2) {
      ActivitySwitcher.switchToMainPage(this, 3);
    } else {
      switchToLastActivity();
    }
    onBackPressed();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

}
