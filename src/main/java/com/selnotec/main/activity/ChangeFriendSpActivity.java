/*
 * Shows a chooser over ids passed in the intent. onCreate attaches the ChangeFriendSpView, and
 * onStart fills it with the ids, the current hash key and the verify flag; getChangeFriendSpView
 * exposes the view.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ChangeFriendSpView;

import java.util.LinkedList;
import java.util.List;

public class ChangeFriendSpActivity extends BaseActivityWithToolBar {

    private ChangeFriendSpView changeFriendSpView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ChangeFriendSpActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        changeFriendSpView = ChangeFriendSpView.newInstance(this);
        attachView(changeFriendSpView);
        setTitle(R.string.choose_friend_sp);
    }


    @Override
    public void setupMenuItems() {
        getMenuHelper().setItem(0, true, R.drawable.btn_menu);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onStart() {
        String spHashKey = getIntent().getStringExtra("sp_hk");
        List<Integer> ids = new LinkedList<>();
        int count = getIntent().getIntExtra("count", 0);
        // Ids sit under the keys "hk0" to "hk(count-1)": a count of 2 reads hk0 and hk1. A missing
        // count gives an empty list, and a missing key adds 0.
        for (int i = 0; i < count; i++) {
            ids.add(getIntent().getIntExtra("hk" + i, 0));
        }
        boolean fromVerify = getIntent().getBooleanExtra("is_from_verify", false);
        changeFriendSpView.setSpIds(ids);
        changeFriendSpView.setCurrentHashKey(spHashKey);
        changeFriendSpView.setJustChoose(fromVerify);
        super.onStart();
    }

    public ChangeFriendSpView getChangeFriendSpView() {
        return changeFriendSpView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
