/*
 * Hosts a detail page that tries a web view first and falls back to a default view. On a reusable
 * resume it shows the default view when the network monitor state is not 3, and otherwise shows a
 * NetdiskDetailWebView and posts itself on the container with a 10-second delay. Both paths
 * replace all children of the one container. run swaps in the default view if the page is still
 * unloaded at that point, and a load error reported earlier does the same and cancels the pending
 * check.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.misc.AppLogger;

/**
 * 功能：网盘详情页H5失败的处理页面
 */
public class NetdiskDetailDefaultWebView extends NetdiskDetailViewBase implements NetdiskDetailWebView.LoadErrorListener, Runnable {
    private NetdiskDetailActivity detailActivity = null;

    /**
     * Stays "-1" until setDetailId is called, and is handed to whichever child is built next.
     */
    private String detailId = "-1";

    private RelativeLayout container = null;

    private NetdiskDetailWebView webView = null;

    private NetdiskDetailDefaultView defaultView = null;

    public NetdiskDetailDefaultWebView() {
        setLayoutRes(R.layout.netdisk_detail_page_default_web);
    }

    public static NetdiskDetailDefaultWebView create(BaseActivity activity) {
        NetdiskDetailDefaultWebView view = new NetdiskDetailDefaultWebView();

        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The cast means this view only works when attached to a NetdiskDetailActivity; any other
        // activity throws ClassCastException here.
        detailActivity = (NetdiskDetailActivity) activity;

        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.container = rootView.findViewById(R.id.layout);

        return rootView;
    }

    @Override
    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    @Override
    public void onLoadError() {
        // Dropping the listener means further errors from this web view are no longer delivered
        // here.
        if (webView != null) {
            webView.setErrorListener(null);
        }

        if (container != null) {
            // Cancels the pending 10-second check so run does not build the default view a second
            // time.
            container.removeCallbacks(this);
            showDefaultView();
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // The child is chosen once per reusable cycle; markNotReusable keeps later resumes from
        // rebuilding it.
        if (isReusable()) {

            if (detailActivity.getMainApp().getNetworkMonitor().getState() != 3) {
                showDefaultView();
            } else {
                showWebView();
            }

            markNotReusable();
        }
    }


    private void showDefaultView() {
        defaultView = NetdiskDetailDefaultView.newInstance(detailActivity);
        defaultView.setDetailId(detailId);
        container.removeAllViews();
        container.addView(defaultView.getView());
        defaultView.onResumeView();
        AppLogger.logVerbose("debugTest", "NetdiskDetailDefaultWebView, initDefaultLayout, " + detailId);
    }

    private void showWebView() {
        webView = NetdiskDetailWebView.create(detailActivity);
        webView.setErrorListener(this);
        webView.setDetailId(detailId);
        container.removeAllViews();
        container.addView(webView.getView());
        webView.onResumeView();
        // 超时未加载完成则切换到默认页面
        container.postDelayed(this, 1000 * 10);
        AppLogger.logVerbose("debugTest", "NetdiskDetailDefaultWebView, initWebLayout, " + detailId);
    }


    @Override
    public void run() {
        if (container != null) {
            // webView is always set here, because showWebView is the only place this runnable is
            // posted and it assigns webView first.
            if (!webView.isPageLoaded()) {
                showDefaultView();
            }
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public String getImagePath() {
        return null;
    }
}
