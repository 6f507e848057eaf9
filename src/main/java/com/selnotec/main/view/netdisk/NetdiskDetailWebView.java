/*
 * Shows the server-made preview page for one netdisk item in a WebView. attachActivity casts the
 * host to NetdiskDetailActivity, takes the netdisk manager from the app, resets state and inflates
 * the layout, and onCreateView then wires the WebView and progress bar. The first resume of a
 * reusable view asks the manager for a preview URL and the child list of keyId. The reply comes
 * back as command 39 with sub-command 27 and is loaded once per distinct URL. Progress and page
 * callbacks keep pageLoaded, currentUrl and the progress bar in step, and load failures go to the
 * optional LoadErrorListener.
 */
package com.selnotec.main.view.netdisk;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;

public class NetdiskDetailWebView extends NetdiskDetailViewBase
{
    // data member
    private NetdiskDetailActivity activity105 = null;
    private NetdiskFileListManager dataManager = null;
    /**
     * Stays "-1" until setDetailId runs; replies whose key differs from it are ignored, so
     * setDetailId must be called before the first resume or the request goes out for "-1".
     */
    private String keyId = "-1";
    /**
     * Last URL taken from a server reply; a reply that repeats it does not reload the page.
     */
    private String serverUrl = null;
    /**
     * Follows the page actually shown: set from the reply, then updated on link navigation and
     * when a page finishes.
     */
    private String currentUrl = null;
    /**
     * Becomes true when progress reaches 100 or a page finishes, and false again when a new page
     * starts.
     */
    private boolean pageLoaded = false;
    private LoadErrorListener errorListener = null;
    // view
    private WebView webView = null;
    private ProgressBar progressBar = null;

    //----------------------------------------------------------------------------------------------
    // constructor/destructor block
    //
    public static NetdiskDetailWebView create(BaseActivity activity)
    {
        NetdiskDetailWebView obj = new NetdiskDetailWebView();
        // attachActivity also resets state and inflates the layout, so the returned view is ready
        // to use; a host that is not a NetdiskDetailActivity fails the cast there.
        obj.attachActivity(activity);

        return obj;
    }

    public NetdiskDetailWebView()
    {
        setLayoutRes(R.layout.netdisk_detail_page_web);
    }

    //----------------------------------------------------------------------------------------------
    // base method override block
    //
    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        activity105 = (NetdiskDetailActivity) activity;
        dataManager = activity105.getMainApp().getNetdiskManager();
        // State is cleared before inflating so a reattached view starts with no cached URL and
        // keyId "-1".
        initData();
        inflateView();
    }

    private void initData()
    {
        keyId = "-1";
        serverUrl = null;
        currentUrl = null;
        pageLoaded = false;
    }

    //----------------------------------------------------------------------------------------------
    // own public method block
    //
    public interface LoadErrorListener
    {
        void onLoadError();
    }
    public void setErrorListener(LoadErrorListener listener)
    {
        this.errorListener = listener;
    }
    public boolean isPageLoaded()
    {
        return pageLoaded;
    }

    //----------------------------------------------------------------------------------------------
    // BaseView construction method override block
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        webView = rootView.findViewById(R.id.webView);
        // 移除JavascriptInterface，防止远程代码执行攻击
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        progressBar = rootView.findViewById(R.id.loadingProgress);
        if (Build.VERSION.SDK_INT == 17)
        {
            activity105.resetAccessibilityState();
        }
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSetting = webView.getSettings();
        // 支持Java script
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true); // 可缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        // 设置自定义的UserAgent标识用户的移动终端信息到服务器
        webSetting.setSaveFormData(true);
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " DyMessenger/1.0");
        // 禁止联系人密码明文保存
        webSetting.setSavePassword(false);

        return rootView;
    }

    @Override
    public void setDetailId(String detailId)
    {
        this.keyId = detailId;
    }
    @Override
    public void onResumeView()
    {
        super.onResumeView();
        // isReusable gates the requests so that one view instance sends the preview and child-list
        // requests on its first resume only; markNotReusable closes the gate afterwards.
        if (isReusable())
        {   // 只刷新一次
            // 通知服务器重新计算预览地址
            dataManager.requestPreviewUrl(activity105, keyId);
            // 通知服务器更新目录信息
            dataManager.requestChildList(activity105, keyId, true);
            // 一次View只进行一次更新
            markNotReusable();
        }
    }
    @Override
    public void refreshContent()
    {
    }
    @Override
    public String getImagePath()
    {
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // private method block
    //
    private void notifyLoadError()
    {
        if (null != errorListener)
        {
            errorListener.onLoadError();
        }
    }

    class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Callbacks that arrive while no activity is attached change nothing.
            if (activity105 == null)
            {
                return;
            }
            // Example: progress 60 leaves pageLoaded false and shows the bar at 60; progress 100
            // sets pageLoaded, hides the bar and pins it at 100.
            pageLoaded = (newProgress >= 100);
            progressBar.setVisibility(pageLoaded ? View.GONE : View.VISIBLE);
            progressBar.setProgress((!pageLoaded) ? newProgress : 100);
            super.onProgressChanged(view, newProgress);
        }
    }

    class PageViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            currentUrl = url;
            AppLogger.logFatal("netDiskInfo", "webViewOpt, pageOverride, url=" + url);
            // Returning false lets the WebView follow the link itself; the override only records
            // and logs the target.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (activity105 == null)
            {
                return;
            }
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            pageLoaded = false;
            AppLogger.logFatal("netDiskInfo", "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (activity105 == null)
            {
                return;
            }
            // onPageFinished may come before progress reaches 100, so the bar is hidden only when
            // loading is complete, while pageLoaded is set either way.
            if (webView.getProgress() >= 100)
            {   // 页面加载完毕,取消loading动画
                progressBar.setVisibility(View.GONE);
            }
            currentUrl = webView.getUrl();
            pageLoaded = true;
            AppLogger.logFatal("netDiskInfo", "WebBroswerView, onPageFinished, progress= "
                    + webView.getProgress() + ", url= " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The error goes to the listener first; pageLoaded and the progress bar are left as
            // they are.
            notifyLoadError();
            AppLogger.logFatal("netDiskInfo", "webViewOpt, pageError, errorCode="
                    + errorCode + ", desc=" + description + ", url=" + failingUrl);
        }
    }

    //----------------------------------------------------------------------------------------------
    // BaseView override block
    //
    @Override
    protected void registerCallbacks()
    {
        registerHandler(39, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                // Only sub-command 27 carries a preview URL; the item key, status and URL are read
                // from the first entry and the page size field.
                if (pm.getSubCMD() == 27)
                {
                    String keyID = pm.getItemAt(0);
                    int status = pm.getPageSize();
                    String url = pm.getOwnerAt(0);
                    // The status is checked before the key, so a failing reply for any item
                    // reports an error to this view's listener.
                    if (status != 0)
                    {
                        notifyLoadError();
                        return;
                    }
                    if (!keyId.equals(keyID))
                    {
                        return;
                    }
                    if (TextUtils.isEmpty(url))
                    {
                        return;
                    }
                    // Skipping an unchanged URL keeps a repeated reply from reloading the page and
                    // losing the user's position.
                    if (url.equals(serverUrl))
                    {
                        return;
                    }
                    serverUrl = url;
                    currentUrl = serverUrl;
                    webView.loadUrl(currentUrl);
                    AppLogger.logFatal("netDiskInfo", "NetdiskDetailWebView, keyID=" + keyID + ", " + serverUrl);
                }
            }
        });
    }
}
