package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.MsgExcerptView;

/**
 * Shows a message's text ("msg_content", from "msg_resource") full screen, without a toolbar, so
 * that any part of it can be selected and copied; a tap outside a selection closes it.
 */
public class MsgExcerptActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MsgExcerptActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        MsgExcerptView view = MsgExcerptView.newInstance(this);
        view.setText(extras.getString("msg_content"));
        attachView(view);
    }

    /** Closes the excerpt. */
    public void finishExcerpt() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void setupMenuItems() {
        setToolbarVisible(false);
    }
}
