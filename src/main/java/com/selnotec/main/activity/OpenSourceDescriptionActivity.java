/*
 * Displays the open-source description page. onCreate attaches an OpenSourceDescriptionView and
 * sets the title, and the toolbar has no menu. Back sets the release flag, switches to the
 * previous activity and then runs the default back handling.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.OpenSourceDescriptionView;

public class OpenSourceDescriptionActivity extends BaseActivityWithToolBar {
    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        attachView(OpenSourceDescriptionView.newInstance(this));

        setTitle(R.string.opensource_description);
    }

    @Override
    public void setupMenuItems() {
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
