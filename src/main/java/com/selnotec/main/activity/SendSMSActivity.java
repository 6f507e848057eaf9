/*
 * Shows a SendSMSView for sending activation SMS. During creation, showProhibitDialog loads the
 * invitee list and two strings from the intent into the view. There is no toolbar menu. Back sets
 * the release flag, switches to the last activity and calls onBackPressed.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SendSMSView;

import java.util.ArrayList;

public class SendSMSActivity extends BaseActivityWithToolBar {

    private SendSMSView smsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        smsView = SendSMSView.create(this);
        attachView(smsView);
        // Must run after smsView is assigned, because showProhibitDialog dereferences it without a
        // null check.
        showProhibitDialog();
        setTitle(R.string.send_activate_sms);
    }

    /**
     * @函数功能: 获取参数
     * @输入参数: void
     * @返回值:   void
     */
    private void showProhibitDialog() {
        Intent intent = getIntent();
        // 封装参数
        String showName = intent.getStringExtra("SendSMSActivity_1/");
        String showContent = intent.getStringExtra("SendSMSActivity_2/");
        // A missing list extra yields null, which is passed unchanged to addInvitees along with
        // the two strings.
        ArrayList phones = intent.getParcelableArrayListExtra("SendSMSActivity_0/");
        smsView.addInvitees(phones, showName, showContent);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void setupMenuItems() {

    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {


    }


}
