/*
 * Shows a SendFriendVerifyView under the relative-verify title. On each resume it binds the view
 * to four string extras: hash key, name, digit string and head. There is no toolbar menu, and back
 * sets the release flag and returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SendFriendVerifyView;

public class SendFriendVerifyActivity extends BaseActivityWithToolBar {

    private static final String TAG = "SendFriendVerifyActivity";

    /**
     * These keys are private, so senders must repeat the same literal strings.
     */
    private static String EXTRA_DETAIL_HASH_KEY = "detail_hashkey";
    private static String EXTRA_DETAIL_NAME = "detail_name";
    private static String EXTRA_DETAIL_DIGIT = "detail_digit";
    private static String EXTRA_DETAIL_HEAD = "detail_head";

    private SendFriendVerifyView verifyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SendFriendVerifyActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        verifyView = SendFriendVerifyView.create(this);
        attachView(verifyView);
        setTitle(R.string.relative_verify);
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onResume() {
        // 初始化属性数据
        Intent intent = getIntent();
        // Any missing extra comes back as null and reaches bindData unchanged.
        String hashKey = intent.getStringExtra(EXTRA_DETAIL_HASH_KEY);
        String nickname = intent.getStringExtra(EXTRA_DETAIL_NAME);
        String phoneNumber = intent.getStringExtra(EXTRA_DETAIL_DIGIT);
        String headUrl = intent.getStringExtra(EXTRA_DETAIL_HEAD);
        verifyView.bindData(hashKey, nickname, phoneNumber, headUrl);
        // The base resume runs after the view has been bound.
        super.onResume();
    }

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
    protected void initViews() {

    }
}
