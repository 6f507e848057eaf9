/*
 * Shows a SelectTelephoneCodeView in a search-toolbar screen under the telephone-code title, with
 * the search icon as options item 0. Back sets the release flag and returns to the previous
 * activity without calling onBackPressed.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.SelectTelephoneCodeView;

public class SelectTelephoneCodeActivity extends BaseActivityWithSearchToolbar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectTelephoneCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(SelectTelephoneCodeView.create(this));
        setTitle(R.string.telephone_code);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }


}
