/*
 * Shows a full-screen preview of a memo's photos. The view gets the "index" extra as the starting
 * position and the memorandum controller's current memo id, then is displayed with showView. No
 * memo id travels in the intent, so the preview shows whichever memo the controller holds as
 * current at start.
 */
package com.selnotec.main.activity.memorandum;

import android.content.res.Configuration;
import android.os.Bundle;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.view.memorandum.MemorandumPhotoPreviewView;

/**
 * 备忘录图片预览界面 Activity
 *
 */
public class MemorandumPhotoPreviewActivity extends BaseActivity {

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isActivityOf(MemorandumPhotoPreviewActivity.class);
        setReleaseOnSwitchOut(false);

        super.onCreate(savedInstanceState);

        MemorandumController mgr = getMainApp().getMemorandumController();

        // Starting photo position. It is -1 when the intent has no index, and -1 is passed to the
        // view unchanged.
        int curIndex = getIntent().getIntExtra("index", -1);

        // UI
        MemorandumPhotoPreviewView ppwView = MemorandumPhotoPreviewView.newInstance(this, curIndex, mgr.getCurrentMemoId());
        showView(ppwView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // Switches to the last activity and then also runs the platform back handling.
        switchToLastActivity();
        onBackPressed();
    }
}
