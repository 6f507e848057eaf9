/*
 * Shows the custom emoticon view with an Edit item in menu slot 0. Back first leaves edit mode;
 * only a back press made outside edit mode leaves the screen.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.CustomEmoticonView;

public class CustomEmoticonActivity extends BaseActivityWithToolBar {

  private CustomEmoticonView emoticonView;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    emoticonView = CustomEmoticonView.newInstance(this);
    attachView(emoticonView);
    setTitle(R.string.my_face_expression);
  }


  @Override
  protected void initViews() {}


  @Override
  protected void setupMenuItems() {
    getMenuHelper().setItem(0, false, R.string.edit);
  }



  @Override
  public void onBackClicked() {
    // While editMode is true, back only toggles edit mode, so leaving takes a second press once
    // editMode is false.
    if (emoticonView.editMode) {
      emoticonView.toggleEditMode();
    } else {
      setReleaseOnSwitchOut(true);

      switchToLastActivity();
      onBackPressed();
    }
  }


  @Override
  protected boolean hasToolbarMenu() {
    return true;
  }


}
