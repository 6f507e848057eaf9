/*
 * Shows information for a normal group and offers a report item in the toolbar menu. onCreate
 * creates a NorGroupInfoView; showProhibitDialog then copies the group hashkey and ban status from
 * the Intent into it before the view is attached. onBackClicked later uses the stored hashKey to
 * reopen the group's chat when the user came from a chat, group-creation or group-management
 * screen.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.NorGroupInfoView;

public class NorGroupInfoActivity extends BaseActivityWithToolBar {
    public static String EXTRA_DETAIL_HASHKEY = "detail_hashkey";
    public static String EXTRA_IS_BANNED = "is_banned";
    private NorGroupInfoView groupInfoView = null;
    /**
     * Stays empty when the Intent carries no detail_hashkey, and onBackClicked then passes this
     * empty key to preSwitchToChat.
     */
    private String hashKey = "";

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(NorGroupInfoActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        groupInfoView = NorGroupInfoView.newInstance(this);

        showProhibitDialog();

        attachView(groupInfoView);

        setTitle(R.string.normal_group_info);
    }

    private void showProhibitDialog() {
        final String hashKey = getIntent().getStringExtra(EXTRA_DETAIL_HASHKEY);
        final byte banStatus = getIntent().getByteExtra(EXTRA_IS_BANNED, (byte) 0);
        // On a missing key the method returns early, so neither setGroupHashKey nor setRole is
        // called.
        if (hashKey == null) {
            AppLogger.logFatal("debug", "NorGroupInfoActivity(getIntentAndSetHashKey) : hashKey is null");
            return;
        } else {
            this.hashKey = hashKey;
            groupInfoView.setGroupHashKey(this.hashKey);
        }
        groupInfoView.setRole(banStatus);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(1, false, R.string.report);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);

        final String lastClassName = getMainApp().getActivityStackManager().getPreviousActivityName();
        if (ChatActivity.class.getName().equals(lastClassName)
                || CreateNormalGroupActivity.class.getName().equals(lastClassName)
                || NormalGroupManagerActivity.class.getName().equals(lastClassName)) {
            ActivitySwitcher.preSwitchToChat(this, hashKey, "");
            onBackPressed();
        } else {
            switchToLastActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the view reference before the base teardown runs.
        groupInfoView = null;
        super.onDestroy();
    }
}
