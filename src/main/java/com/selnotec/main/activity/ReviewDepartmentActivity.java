/*
 * Shows a list of department names passed in the departments string-array extra. The release flag
 * is set before super.onCreate. The stop, pause and menu-key hooks are overridden to do nothing,
 * and the menu key is reported as handled.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ReviewDepartmentView;

public class ReviewDepartmentActivity extends BaseActivityWithToolBar {
    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ReviewDepartmentActivity.class);

        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        final ReviewDepartmentView view = ReviewDepartmentView.create(this);

        final Bundle bundle = getIntent().getExtras();
        // Without extras, the method returns before attaching the view or setting the title.
        if (bundle == null) {
            return;
        }
        final String[] departs = bundle.getStringArray("departments");
        view.addDepartments(departs);

        attachView(view);

        setTitle(R.string.department);
    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    protected boolean handleMenuKey() {
        return true;
    }
}
