/*
 * Shows the company contacts view behind a search toolbar, building it only when user view data
 * exists. Creation is split over two hooks: canPrepareCreate always returns true, while
 * canFinishCreate returns false and attaches nothing whenever getMainApp().getUserViewData() is
 * null. The back key is handled in a fixed order: an open search is closed first, then a
 * registered Validator may claim the key, and only then does the activity return to the main
 * screen.
 */
package com.selnotec.main.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.companyContacts.CompanyContactsView;
import com.selnotec.main.widget.Validator;

public class CompanyContactsActivity extends BaseActivityWithSearchToolbar {

  private Validator searchHandler = null;

  @Override
  protected boolean canPrepareCreate(Bundle savedInstanceState) {
    isActivityOf(CompanyContactsActivity.class);

    return true;
  }

  @Override
  protected boolean canFinishCreate(Bundle savedInstanceState) {
    if (getMainApp().getUserViewData() == null) {
      // With no user view data the view is not attached and the release flag is left unchanged.
      return false;
    }

    setReleaseOnSwitchOut(false);
    attachView(CompanyContactsView.create(this));
    return true;
  }

  @Override
  protected void initViews() {}

  @Override
  public void initSecModule(String title) {
    // A null or empty title falls back to the company contacts string; for example,
    // initSecModule("") shows that resource.
    String realTitle = !TextUtils.isEmpty(title) ? title : getStringRes(R.string.company_contacts);
    setSecondTitle(realTitle);
  }

  @Override
  public void initOptionsMenu() {
    optionsMenuHelper.setItem(0, true,
        R.drawable.btn_search);
    optionsMenuHelper.setItem(1, true,
        R.drawable.bar_btn_add_staff);
    // Item 1 is given the add-staff icon but starts hidden.
    optionsMenuHelper.setItemVisible(1, false);
  }

  /**
   * handleBackKey consults the stored handler; passing null removes that step.
   */
  public void setSearchHandler(Validator searchHandler) {
    this.searchHandler = searchHandler;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected boolean handleBackKey() {
    if (isSearchVisible()) {
      closeSearch();
      return true;
    }

    // A handler whose validate() returns true consumes the back key, and the activity stays.
    if (searchHandler != null && searchHandler.validate()) {
      return true;
    }

    onBackClicked();

    // Returns true on every path, because each case handles the key itself.
    return true;
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    ActivitySwitcher.switchToMainDefault(this);
    onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    searchHandler = null;
  }

}
