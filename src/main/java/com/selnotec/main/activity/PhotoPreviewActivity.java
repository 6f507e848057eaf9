/*
 * Previews selected photos. canFinishCreate needs Intent extras and an image handler that is a
 * ResultCallback, and then builds a PhotoPreviewView from preview_type and image_index. Back
 * reports the preview type to that handler with a weak reference to this activity, and onDestroy
 * releases the view.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.PhotoPreviewView;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.options.ResultCallback;

import java.lang.ref.WeakReference;

public class PhotoPreviewActivity extends BaseActivityWithToolBar {
    /**
     * Read once in canFinishCreate and sent back to the handler in onBackClicked.
     */
    private int previewType;
    private PhotoPreviewView previewView = null;

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        setReleaseOnSwitchOut(false);

        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }

        final ImageHandleOpt imageHandleOpt = MainApp.getInstance().getImageSelectState().getImageHandler();
        if (!(imageHandleOpt instanceof ResultCallback)) {
            return false;
        }

        previewType = bundle.getInt("preview_type");
        AppLogger.logInfo("sample_user", "PhotoPreviewActivity:afterOnCreate:35:mPreviewType=" + previewType);

        // Starts at the first image when image_index is absent; a missing preview_type reads as 0.
        final int index = bundle.getInt("image_index", 0);
        previewView = PhotoPreviewView.create(this, previewType, index);
        attachView(previewView);

        return true;
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItemVisible(0, false);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        final ImageHandleOpt imageHandleOpt = MainApp.getInstance().getImageSelectState().getImageHandler();
        if (!(imageHandleOpt instanceof ResultCallback)) {
            return;
        }
        ((ResultCallback) imageHandleOpt).handleSelection(previewType, new WeakReference<BaseActivity>(this));

        onBackPressed();
    }

    @Override
    public void onDestroy() {
        // previewView stays null if canFinishCreate returned early, which is why it is checked
        // before release.
        if (previewView != null) {
            previewView.release();
        }
        previewView = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }
}
