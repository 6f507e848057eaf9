/*
 * Shows the user's information within one enterprise. onCreate attaches a
 * MyEnterpriseInformationView and gives it the enterprise id from the Intent. The id is also kept
 * in a field so that each onResume can queue a ProcessMessage carrying it as its first int.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.MyEnterpriseInformationView;

public class MyEnterpriseInformationActivity extends BaseActivityWithToolBar {
    private static final String TAG = "MyEnterpriseInformationActivity";

    private int enterpriseId;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MyEnterpriseInformationActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        MyEnterpriseInformationView view=MyEnterpriseInformationView.create(this);
        attachView(view);

        setTitle(R.string.my_information_in_enterprise);

        // Defaults to 2 when the launcher passes no enterprise_id, and onResume reuses this same
        // value.
        enterpriseId=getIntent().getIntExtra("enterprise_id",2);
        view.setEnterpriseId(enterpriseId);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate, so enterpriseId is already set; the message is queued again on
        // every return to the screen.
        ProcessMessage processMessage=ProcessMessage.create(34);
        processMessage.setIntAt(0,enterpriseId);
        addTask(processMessage);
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
    public void setupMenuItems() {

    }
}
