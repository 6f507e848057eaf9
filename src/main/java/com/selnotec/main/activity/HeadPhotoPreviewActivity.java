/*
 * Previews a head photo taken from the app's shared head view list. canFinishCreate takes the
 * HeadViewData found there, checks whether it belongs to the signed-in user, and builds the
 * preview around it. That own flag then decides the toolbar: the user's own photo gets a more
 * button, while anyone else's photo hides the toolbar and uses a black status bar.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.PhotoPreviewViewForHead;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;

public class HeadPhotoPreviewActivity extends BaseActivityWithToolBar  {
    private PhotoPreviewViewForHead photoView = null;
    /**
     * Set in canFinishCreate and read later by setupMenuItems, so the menu only matches once
     * creation has finished.
     */
    private boolean isSelf = false;

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState)
    {
        setReleaseOnSwitchOut(false);

        // If no preview head is set, creation stops and no view is attached.
        // The head handed over by switchToHeadPhotoPreview (the last one put in the list).
        HeadViewData statusInfo = null;
        // Entries that are not HeadViewData are skipped.
        for (Object o : getMainApp().getHeadViewList().toList())
        {
            if (o instanceof HeadViewData)
            {
                statusInfo = (HeadViewData) o;
            }
        }
        if(statusInfo == null)
        {
            return false;
        }

        UserViewData userInfo = getMainApp().getUserViewData();
        // False when no user is signed in; otherwise true only when both indexes are equal.
        isSelf = (userInfo != null && userInfo.getIndex() == statusInfo.getIndex());

        photoView = PhotoPreviewViewForHead.create(this);
        photoView.setHeadInfo(statusInfo);
        attachView(photoView);

        setTitle(R.string.head_icon);
        if (!isSelf)
        {
            setStatusBarColor(R.color.black);
        }

        return true;
    }

    @Override
    protected void setupMenuItems() {
        if(isSelf)
        {
            menuHelper.setItem(0, true, R.drawable.bar_btn_more);
        }
        else
        {
            setToolbarVisible(false);
        }
    }

    public void goBack()
    {
        // Release is turned on right before leaving, because creation turned it off.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        photoView = null;
    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void initViews() {

    }
}
