/*
 * Opens the photo editor for the file path and edit type passed as extras. The view is attached,
 * and the title set, only when the system auto-rotation setting reads 0 or 1. Without extras, or
 * when the setting is missing or holds another value, nothing is attached. The toolbar home button
 * and the back key both go through handleBackKey, which has the view confirm the exit or, when
 * there is no view, leaves directly.
 */
package com.selnotec.main.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.EditPhotoView;

public class EditPhotoActivity extends BaseActivityWithToolBar {

  private EditPhotoView photoView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(EditPhotoActivity.class);

    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);

    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      // Without extras photoView stays null, so handleBackKey later falls through to
      // onBackClicked.
      return;
    }

    photoView = EditPhotoView.newInstance(this, extras.getString("file_path"),
        extras.getInt("photo_edit_type"));
    try {
      // Editing is locked to portrait whether or not auto-rotation is on
      switch (Settings.System.getInt(getContentResolver(),
          Settings.System.ACCELEROMETER_ROTATION)) {
        case 0:
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          attachView(photoView);
          setTitle(R.string.edittitle);
          break;

        case 1:
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          attachView(photoView);
          setTitle(R.string.edittitle);
          break;
        default:
          // Any other setting value leaves the view unattached and the title unset.
          break;
      }
    } catch (SettingNotFoundException e) {
      // A missing rotation setting is only printed, and the activity stays without an attached
      // view.
      e.printStackTrace();
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Home takes the same confirm path as the back key, and every item, including ones other
      // than home, returns true.
      handleBackKey();
    }

    return true;
  }

  @Override
  protected boolean handleBackKey() {
    if (photoView != null) {
      // With a view, leaving is left to confirmExit; onBackClicked runs here only when there is no
      // view.
      photoView.confirmExit();
    } else {
      onBackClicked();
    }

    return true;
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  protected void onBasePause() {}

  @Override
  protected void onBaseStop() {}

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    switchToLastActivity();
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Clears the view reference after the base teardown.
    photoView = null;
  }


}
