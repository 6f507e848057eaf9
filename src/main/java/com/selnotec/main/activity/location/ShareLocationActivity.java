/*
 * Hosts a location sharing view built from the SelectLocationItemBase in the "share_location_data"
 * extra. The same item also supplies the title resource, and the toolbar menu holds a search icon.
 * Back first ends an active share. Only when no share is active does it leave, either to the main
 * screen or to the last activity.
 */
package com.selnotec.main.activity.location;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.location.SelectLocationItemBase;
import com.selnotec.main.view.location.ShareLocationView;

/**
 * 共享地理位置信息
 */
public class ShareLocationActivity extends BaseActivityWithToolBar {

    // 分享地理位置
    private ShareLocationView shareView = null;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shareView != null) {
            shareView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the activity keeps no reference to the view afterwards; onPause
        // checks it for null.
        shareView = null;
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isActivityOf(ShareLocationActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        SelectLocationItemBase shareItem = (SelectLocationItemBase) getIntent().getSerializableExtra("share_location_data");
        shareView = ShareLocationView.create(this, shareItem);
        attachView(shareView);

        setTitle(shareItem.getTitleRes());
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);

        // If the stack manager reports no top activity name, there is nowhere to switch back to,
        // so the default main screen is opened instead.
        String lastActivity = getMainApp().getActivityStackManager().getTopActivityName();
        if (shareView.isSharing()) {

            // While sharing, back only stops the share and stays on this screen. A second back
            // then leaves.
            shareView.setSharing(false);

        }
        else if (lastActivity == null) {

            ActivitySwitcher.switchToMainDefault(this);

        }
        else {

            switchToLastActivity();

        }
    }

}
