/*
 * Photo grid for one album. canFinishCreate requires the app's image handler to be a BaseCallback
 * before it creates the PhotoSelectView, applies auto-rotation and attaches the view.
 * setBucketPath titles the page with the album path, and isOnlineFlag sets singleSelect, which
 * decides whether the cancel item in menu slot 0 is visible. Back calls the handler's
 * getPendingPaths, opens the photo album with a null callback and runs the default back handling.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.view.PhotoSelectView;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.options.BaseCallback;
import com.selnotec.main.viewData.options.FinishCallback;

public class PhotoSelectActivity extends BaseActivityWithToolBar {
    private PhotoSelectView photoSelectView = null;
    /**
     * False by default, so the cancel item stays hidden unless isOnlineFlag(true) has been called
     * by the time setupMenuItems runs.
     */
    private boolean singleSelect = false;

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        final ImageHandleOpt imageHandleOpt = MainApp.getInstance().getImageSelectState().getImageHandler();
        if (!(imageHandleOpt instanceof BaseCallback)) {
            return false;
        }

        setReleaseOnSwitchOut(false);

        photoSelectView = PhotoSelectView.create(this);

        applyAutoRotation();

        attachView(photoSelectView);

        return true;
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.cancel);
        menuHelper.setItemVisible(0, this.singleSelect);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        final ImageHandleOpt imageHandleOpt = MainApp.getInstance().getImageSelectState().getImageHandler();
        if (!(imageHandleOpt instanceof BaseCallback)) {
            return;
        }
        ((BaseCallback) imageHandleOpt).getPendingPaths();
        ActivitySwitcher.switchToPhotoAlbum(this, (FinishCallback) null);

        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is null when canFinishCreate returned false.
        if (photoSelectView != null) {
            photoSelectView.dismissProgressDialog();
        }
    }

    /** The album (bucket) shown names the page. */
    public void setBucketPath(String bucketPath) {
        setTitleText(bucketPath);
    }

    public void isOnlineFlag(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }
}
