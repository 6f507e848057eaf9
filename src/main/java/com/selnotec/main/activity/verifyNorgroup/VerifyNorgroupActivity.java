/*
 * Hosts the group-join verification screen. onCreate reads the int "key_flag" extra to choose the
 * view's initial tab. When the intent has no extras, it returns right after super.onCreate without
 * attaching a view or setting a title. Each pause queues a chat clean request, and onDestroy
 * resets the shared group-verification manager before the base teardown.
 */
package com.selnotec.main.activity.verifyNorgroup;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.verifyNorgroup.VerifyNorgroupView;

/**
 * 入群验证界面
 */
public class VerifyNorgroupActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {

    }

    @Override
    protected void onBasePause() {
        super.onBasePause();

        // Queued on every pause, not only when the screen is closing.
        this.addTask(ChatRequest.newCleanRequest(true));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(VerifyNorgroupActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        final Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
            return;

        // getInt returns 0 when the key is absent from a non-null bundle, so tab 0 is the default.
        final int flag = bundle.getInt("key_flag");
        final VerifyNorgroupView verifyNorgroupView = VerifyNorgroupView.create(this);
        verifyNorgroupView.setInitialTab(flag);

        this.attachView(verifyNorgroupView);
        this.setTitle(R.string.enter_group_check);
    }


    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        this.getMainApp().getVerifyNorgroupManager().reset();
        super.onDestroy();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void setupMenuItems() {

    }
}
