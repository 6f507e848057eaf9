/*
 * Shows GuidePageView through showView, on the plain base activity without a toolbar.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.view.GuidePageView;

/**
 * <p>用于引导页</p>
 */
public class GuidePageActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(GuidePageActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        showView(GuidePageView.create(this));
    }

    @Override
    protected void initViews()
    {

    }
}
