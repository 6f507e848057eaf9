/*
 * Album-picking step of image selection. Both creation and back depend on the app's current image
 * handler being a FinishCallback. Without one, canFinishCreate returns false and back stops after
 * setting the release flag. When the handler is present, back gives it a weak reference to this
 * activity and then runs the default back handling.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.PhotoAlbumView;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.options.FinishCallback;

import java.lang.ref.WeakReference;

public class PhotoAlbumActivity extends BaseActivityWithToolBar {
    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        final ImageHandleOpt imageHandleOpt = getMainApp().getImageSelectState().getImageHandler();
        // Returns false before the view is created, so no view or title is attached.
        if (!(imageHandleOpt instanceof FinishCallback)) {
            return false;
        }

        setReleaseOnSwitchOut(false);

        PhotoAlbumView view = PhotoAlbumView.create(this);
        attachView(view);

        setTitle(R.string.album);

        return true;
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        final ImageHandleOpt imageHandleOpt = getMainApp().getImageSelectState().getImageHandler();
        if (!(imageHandleOpt instanceof FinishCallback)) {
            return;
        }
        ((FinishCallback) imageHandleOpt).handleFinish(new WeakReference<BaseActivity>(this));

        onBackPressed();
    }
}
