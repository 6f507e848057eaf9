package com.selnotec.main.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SearchChatMsgActivity;
import com.selnotec.main.activity.WebBroswerActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.DoubleTapDetector;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MediaQueryUtil;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.WebBrowserManager;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.processPM.BackgroundMessage;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.serialization.webShowCallback.BaseWebShowCallback;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.utils.ScreenshotObserver;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CCWebView;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.ConfirmDialogs.JsKit;
import com.selnotec.main.widget.menu.LinkActionMenu;
import com.selnotec.main.widget.menu.WebViewFileChooseMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import zallarix.com.permissionmodule.PermissionCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only timeoutTimer is guarded: startTimeout and the timer task both synchronize on this view.
 * Every other field below is read and written without locking, from UI callbacks and from the
 * handlers that registerCallbacks sets up.
 */
@ViewLayoutId(R.layout.webbroswer)
@SuppressLint("SetJavaScriptEnabled")
public class WebBroswerView extends BaseView implements ScreenshotObserver.ScreenshotListener{

    /**
     * Typed copy of the attached activity. attachActivity casts to WebBroswerActivity, so
     * attaching any other BaseActivity subclass throws ClassCastException.
     */
    private WebBroswerActivity browserActivity = null;
    private ProgressBar loadingProgressBar = null;
    //刷新提示
    private RelativeLayout refreshLayout = null;
    private TextView refreshTitle = null, refreshContentHint = null, refreshContent = null, titleView = null;
    private ProgressBar pageLoadProgressBar = null; //页面加载进程条

    private WebView webView = null;

    /**
     * Selects the branch in loadInitialPage, the bridges in registerJsInterfaces, whether hardware
     * layers are allowed, and what the title taps and menu items do. Value 9 has the most wiring:
     * URL fallback lists, attachment handlers and title callbacks.
     */
    private int actType = 0;
    /**
     * Read only in onResumeView. When it is true, the view stays open even if the activity reports
     * that its enterId has been closed.
     */
    private boolean isNewPage = false;

    /**
     * Normalised by setSourceUrl to a trimmed, non-null string. loadInitialPage loads it directly
     * for several actTypes, and showLoadingState compares it against two fixed addresses.
     */
    private String sourceUrl = null;
    private String htmlContent = null;
    private String hashKey = null;
    private int enterId = -1, groupId = -1;
    /**
     * currentUrl follows the latest load or navigation, and the refresh link reloads it when it is
     * non-empty. failedUrl holds the last download URL, so onReceivedError ignores errors reported
     * for that exact URL instead of switching to a fallback.
     */
    private String currentUrl = null, failedUrl = null;
    /**
     * Fallback URLs keyed by position, filled from background replies (sub 9 and 10) and read in
     * order by nextUrl.
     */
    private HashList<Integer, String> urlMap = null;
    /**
     * Position of the next urlMap entry to try. Only nextUrl changes it, and only upward, so each
     * stored URL is handed out at most once per view.
     */
    private int urlIndex = 0;
    /**
     * First-reply-wins guard for background URL replies: each handler acts only while this is
     * false and then sets it. The offline branches of loadInitialPage set it to true so that a
     * late reply cannot load a page over the no-network screen.
     */
    private boolean isLoaded = false;
    /**
     * Receives the timeout signal from the Timer thread. The callback registered in bindListeners
     * decides between loading the next fallback URL and showing the failure screen.
     */
    private MessageDispatcher progressTracker = null;

    /**
     * The single live timeout timer, or null. startTimeout replaces it, and the task clears it
     * only if it is still the same instance.
     */
    private Timer timeoutTimer = null;

    /**
     * The page's pending file-chooser answer. Every path that answers it (activity result, menu
     * dismissal) also sets it back to null, so it is never answered twice.
     */
    private ValueCallback<Uri> uploadCallback = null;
    private String cameraPath = null;

    /**
     * Values 3 and 4 change which app fields requestWebAppUrl puts into its request; any other
     * value makes it send the elapsed-seconds counter instead.
     */
    private int requestSeq = -1;
    private int appId = -1;
    private int appType = -1;
    private int appFlag = -1;
    private String appFix = null;
    private boolean approved = false;

    private WebBrowserManager attachManager = null;
    /**
     * JS function names bound to toolbar slots 0 to 2 by the setRightBarButtons bridge. The first,
     * second and third menu items call them with no argument.
     */
    private String[] uploadUrls = null;
    /**
     * A page callback queued by setCallback and delivered once, by onResumeView, for actType 9
     * pages whose hash key parses to type 4.
     */
    private BaseWebShowCallback pendingCallback;
    /**
     * Set when a bundled privacy page replaces the failure screen. After that, showLoadingState
     * does nothing and goBack finishes the activity at once.
     */
    private boolean privacyPageLoaded = false;
    /**
     * Time of the last URL list received (or set by setLastLoadTime). loadInitialPage reuses
     * urlMap only if this is at most 5 minutes old.
     */
    private long lastLoadTime;
    /**
     * Screenshot reports are sent only while this is not -1; setNotifyId also registers the
     * screenshot listener for such values.
     */
    private int notifyId = -1;
    private String sessionKey;
    /**
     * titleRightVisible is set by the setTitleRight bridge and suppresses the double-tap title
     * callback while true. needIntercept is set by the page and makes goBack ask the page first
     * instead of navigating.
     */
    private boolean titleRightVisible, needIntercept;
    /**
     * The attachment upload progress dialog. It is kept so that progress and result messages can
     * update or dismiss it, and so that a new upload batch can dismiss the old one first.
     */
    private CommonDialog uploadDialog = null;

    /**
     * attachActivity replaces urlMap with a new empty list, so a map given here survives only if
     * it is set after the activity is attached.
     */
    public void setUrlMap(HashList<Integer, String> _urlMap) {
        urlMap = _urlMap;
    }

    /**
     * Factory that attaches the activity immediately, which also fetches the WebBrowserManager and
     * creates an empty urlMap.
     */
    public static WebBroswerView create(BaseActivity parent) {
        WebBroswerView ret = new WebBroswerView();
        ret.attachActivity(parent);
        return ret;
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // Re-attaching the same activity is a no-op, so urlMap and attachManager are not reset by
        // a repeated call.
        if (browserActivity == _activity) {
            return;
        }
        super.attachActivity(_activity);
        browserActivity = (WebBroswerActivity) _activity;
        attachManager = browserActivity.getMainApp().getWebBrowserManager();
        urlMap = new HashList<>();
    }

    public void createPage(int _actType) {
        actType = _actType;
    }

    public void setNewPage(boolean _isNewPage) {
        isNewPage = _isNewPage;
    }
    public int getActType(){
        return actType;
    }
    public void setCallback(BaseWebShowCallback webShowCallback) {
        pendingCallback = webShowCallback;
    }

    /**
     * Null becomes an empty string and whitespace is trimmed, so later equals checks and loadUrl
     * never see null; for example " abc " is stored as "abc".
     */
    public void setSourceUrl(String _url) {
        sourceUrl = _url;
        if (sourceUrl == null) {
            sourceUrl = "";
        }
        sourceUrl = sourceUrl.trim();
        AppLogger.logDebug("WebBroswerView setSourceUrl", sourceUrl);
    }

    /**
     * enterId is matched by handleKey and by the sub 9 reply filter. hashKey identifies the app
     * for the cache lookups and for the JS interfaces registered for actType 9.
     */
    public void setHashKeyAndEnter(int _enterId, String hash) {
        enterId = _enterId;
        hashKey = hash;
    }

    public void setGroupId(int id) {
        groupId = id;
    }

    public void setHtmlContent(String content) {
        htmlContent = content;
    }

    /**
     * Read by requestWebAppUrl: 3 (with a known appId) sends app id and flag, 4 sends the app fix
     * and id, and anything else is replaced by elapsed seconds.
     */
    public void setRequestSeq(int value) {
        requestSeq = value;
    }

    public int getRequestSeq() {
        return requestSeq;
    }

    public void setAppId(int value) {
        appId = value;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Private because the app type is written only from a background reply, in the sub 9 handler.
     */
    private void setAppType(int value) {
        this.appType = value;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppFlag(int value) {
        this.appFlag = value;
    }

    public int getAppFlag() {
        return appFlag;
    }

    private void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isApproved() {
        return this.approved;
    }

    public void setAppFix(String value) {
        this.appFix = value;
    }

    /**
     * Builds the page in a fixed order: find the views, hide the refresh layout, configure the
     * WebView, bind listeners, start the first load, and then add the JS bridges.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.rl_refresh);
        refreshTitle = (TextView) rootView.findViewById(R.id.tv_refresh_title);
        refreshContentHint = (TextView) rootView.findViewById(R.id.tv_refresh_content_hint);
        refreshContent = (TextView) rootView.findViewById(R.id.tv_refresh_content);
        titleView = browserActivity.getTitleView();

        // Hides the refresh layout. This cannot take the early return because privacyPageLoaded is
        // still false on first creation.
        showLoadingState(false, false);

        if (Build.VERSION.SDK_INT == 17) {
            // Android 4.2 only: the app turned accessibility off for its web view there; later
            // versions need nothing.
            AppLogger.logInfo("WebBrowser", "WebBroswerView, API 17");
        }

        CCWebView ccWebView = (CCWebView)rootView.findViewById(R.id.webbroswer);
        webView = ccWebView.getWebView();
        // Pages fall back to a software layer unless the stored preference allows it and actType
        // is one of 0, 5, 9 or 15.
        if (!isWebHardwareEnabled()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Placeholder client only: bindListeners replaces it with WebBroswerViewChromeClient
        // before any page is loaded.
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        //添加DyMessenger标识
        String mUserAgent = webSettings.getUserAgentString();
        mUserAgent += " DyMessenger/1.0";
        webSettings.setUserAgentString(mUserAgent);
        pageLoadProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        pageLoadProgressBar.setProgress(0);
        pageLoadProgressBar.setVisibility(View.GONE);

        // bindListeners must come before loadInitialPage. It creates progressTracker, which the
        // timer task calls 15 seconds after startTimeout; without it the task would hit a null
        // dispatcher.
        bindListeners();
        loadInitialPage();
        // The bridges are added after loadInitialPage has started the load, and they depend on
        // actType and on the enterId and hashKey already set.
        registerJsInterfaces();
        return rootView;
    }

    /**
     * Returns true only when the preference is on and actType is 0, 5, 9 or 15. For example, with
     * the preference on and actType 16 the result is false, and the caller switches to a software
     * layer.
     */
    private boolean isWebHardwareEnabled() {
        //optimize，web硬件加速
        boolean isStartWebHardware = AppInfoPrefs.getInstance(activity.getMainApp()).isWebHardwareStarted();
        AppLogger.logInfo("WebBrowser", "WebBroswerView(isStartWebHardware)web hardware: " + isStartWebHardware + " , " + actType);
        if (!isStartWebHardware) {
            return false;
        }
        switch (actType) {
            case 0:
            case 5:
            case 9:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Consumes a key only when it equals this view's enterId; any other key is left to other
     * handlers.
     */
    @Override
    public boolean handleKey(int key) {
        return key == enterId;
    }

    /**
     * Only actType 9 pages with a hash key of type 4 do anything on resume: they either leave,
     * because their enter entry was closed, or deliver the queued page callback once.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        AppLogger.logFatal("debugTest", "WebBroswerView,onShow, "+actType);
        if (actType == 9) {
            if (TextUtils.isEmpty(hashKey)) return;
            int[] values = ChatTarget.parseHashKey(hashKey);
            if (values[0] == 4) {
                // When the entry has been closed and this is not a new page, the activity switches
                // to the main screen and backs out, and nothing else is done on this resume.
                if (!isNewPage && browserActivity.isEnterClosed(enterId)) {
                    ActivitySwitcher.switchToMainDefault(browserActivity);
                    browserActivity.onBackPressed();
                    return;
                }
                // The callback is delivered and then cleared, so a later resume does not run it
                // again.
                if(pendingCallback != null){
                    webView.loadUrl(JsKit.jsCall(pendingCallback.getCallbackFunction(),pendingCallback.getCallbackContent()));
                    AppLogger.logFatal("WebBrowser", "WebBroswerView,onShow, "+pendingCallback.getCallbackFunction()+" ,content="+pendingCallback.getCallbackContent());
                    pendingCallback = null;
                }
            }
        }
    }

    /**
     * closeAllPage and goBackPage are available to every page. The other bridges, and the
     * manager's own interfaces, are added only for actType 15, 16 or 9 as shown below.
     */
    @SuppressLint("AddJavascriptInterface")
    private void registerJsInterfaces() {
        webView.addJavascriptInterface(createCloseAllPageCallback(), "closeAllPage");
        webView.addJavascriptInterface(createGoBackPageCallback(), "goBackPage");
        if (actType == 15) {
            webView.addJavascriptInterface(createMsgManagerCallback(), "openMsgManager");
        }
        switch (actType) {
            case 16:
                attachManager.registerImageUpload(browserActivity, webView);
                break;
            case 9:
                attachManager.registerJsInterfaces(browserActivity, webView, enterId, hashKey);
                webView.addJavascriptInterface(createRightBarButtonsCallback(), "setRightBarButtons");
                webView.addJavascriptInterface(createTitleRightCallback(),"setTitleRight");
                webView.addJavascriptInterface(createTitleBarColorCallback(),"setTitleBarColor");
                webView.addJavascriptInterface(createShowDialogCallback(),"showDialogDownTitle");
                webView.addJavascriptInterface(createPreviewImagesCallback(), "previewImages");
                webView.addJavascriptInterface(createNeedInterceptCallback(), "needInterceptBackEvent");
                break;
        }
    }

    /**
     * Expects {"titleBarColor":[...]}. With four or more numbers the first one is alpha, so
     * [255,0,128,0] gives opaque green 128; with three numbers, Color.rgb gives an opaque colour.
     * Fewer than three entries make array.get throw JSONException, which is only printed.
     */
    private JsKit createTitleBarColorCallback(){
        return new JsKit(browserActivity) {
            /**
             * 设置标题栏背景颜色
             * @param msg [0,255,0,255]
             */
            @Override
            protected void onJsCall(String msg){
                try {
                    if(TextUtils.isEmpty(msg))return;
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray array = jsonObject.optJSONArray("titleBarColor");
                    if (array == null) return;
                    int titlebarColor;
                    if(array.length() > 3){
                        titlebarColor = Color.argb((Integer) array.get(0),
                                (Integer) array.get(1), (Integer) array.get(2), (Integer) array.get(3));
                    }else{
                        titlebarColor = Color.rgb((Integer) array.get(0),
                                (Integer) array.get(1), (Integer) array.get(2));
                    }
                    AppLogger.logDebug("WebBroswerView titleBarColor = " + titlebarColor);
                    browserActivity.setTitleBarColor(titlebarColor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reads {"needIntercept":bool}. A missing key means false, and an empty message leaves the
     * flag unchanged.
     */
    private JsKit createNeedInterceptCallback(){
        return new JsKit(browserActivity){
            @Override
            public void onJsCall(String msg) {
                try {
                    if (TextUtils.isEmpty(msg)) return;
                    JSONObject jsonObject = new JSONObject(msg);
                    needIntercept = jsonObject.optBoolean("needIntercept", false);
                    AppLogger.logDebug("WebBroswerView getNeedInterceptBackEvent", String.valueOf(needIntercept));
                    AppLogger.logFatal("WebBrowser", "WebBroswerView,getNeedInterceptBackEvent, "+needIntercept);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Expects numeric gid and uid. It opens the chat-message search for the group hash key built
     * with type 1 and filters by member uid. A missing key raises JSONException, which is printed,
     * and nothing is opened.
     */
    private JsKit createMsgManagerCallback(){
        return new JsKit(browserActivity){
            @Override
            public void onJsCall(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int group_id = jsonObject.getInt("gid");
                    int member_id = jsonObject.getInt("uid");
                    ActivitySwitcher.builderFor(SearchChatMsgActivity.class)
                            .withStat(10156).putString3("hash_key", ChatTarget.makeHashKey(1,group_id))
                            .putInt2("member_id",member_id).start(browserActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Expects "images" as a JSON array in text form and a numeric "index". The array is copied
     * into a String[] for the image preview, which opens at that index.
     */
    private JsKit createPreviewImagesCallback(){
        return new JsKit(browserActivity){
            @Override
            public void onJsCall(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray jsArray = new JSONArray(jsonObject.getString("images"));
                    int index = jsonObject.getInt("index");
                    String[] imageData = new String[jsArray.length()];
                    for (int i = 0; i < jsArray.length(); i++) {
                        imageData[i] = jsArray.getString(i);
                    }
                    ActivitySwitcher.switchToWebImagePreview(browserActivity, index, imageData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Clears needIntercept first: otherwise goBack(true) would step back in history when it can,
     * instead of finishing the activity.
     */
    private JsKit createCloseAllPageCallback() {
        return new JsKit(this.browserActivity) {
            @Override
            public void onJsCall(String msg) {
                AppLogger.logInfo("WebBrowser", "WebBroswerView,getCloseAllPageJsKit");
                needIntercept = false;
                AppLogger.logDebug("WebBroswerView getCloseAllPageJsKit", String.valueOf(needIntercept));
                goBack(true);
            }
        };
    }

    /**
     * Clears needIntercept so that goBack(false) navigates the WebView itself instead of sending
     * clickBackEvent back to the page.
     */
    private JsKit createGoBackPageCallback() {
        return new JsKit(this.browserActivity) {
            @Override
            public void onJsCall(String msg) {
                needIntercept = false;
                AppLogger.logDebug("WebBroswerView getGoBackPageJsKit", String.valueOf(needIntercept));
                AppLogger.logInfo("WebBrowser", "WebBroswerView,getGoBackPageJsKit");
                goBack(false);
            }
        };
    }

    /**
     * Takes a JSON array of at most three button specs, each with "callback", "isImage" and
     * "title". Accepted buttons fill toolbar slots from 0 upward in order, and any slot left over
     * is hidden after the loop.
     */
    private JsKit createRightBarButtonsCallback() {
        return new JsKit(this.browserActivity) {
            @Override
            public void onJsCall(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    AppLogger.logInfo("WebBrowser", "WebBroswerView, _rightButton , msg is Empty");
                    return;
                }

                ToolbarMenu toolbarMenu = browserActivity.getMenuHelper();
                int index = 0;

                try {
                    JSONArray items = new JSONArray(msg);
                    int count = items.length();
                    // The callback array is created once, with three slots, the first time any
                    // button spec arrives, and later calls write into the same array.
                    if (count>0 && uploadUrls == null) {
                        uploadUrls = new String[3];
                    }
                    // Specs beyond the third are ignored, because there are only three toolbar
                    // slots.
                    if (count > 3) {
                        count = 3;
                    }
                    for (int i=0; i<count; i++) {
                        JSONObject item = items.getJSONObject(i);
                        boolean isImageStyle = item.optBoolean("isImage", false);
                        String jsToCall = item.optString("callback", null);
                        // A spec without a callback is skipped without using a slot, so later
                        // specs move forward to fill it.
                        if (TextUtils.isEmpty(jsToCall))  continue;
                        if (isImageStyle) {
                            int value = item.optInt("title", -1);
                            AppLogger.logFatal("WebBrowser",
                                    "WebBroswerView(preForLoadingWebView) imageStyle: " + index + " ,  , " + value + " , " + jsToCall);
                            int res = WebBrowserManager.getMenuIconRes(value);
                            // Unknown icon ids map to -1 and are skipped in the same way as specs
                            // without a callback.
                            if (res == -1) continue;
                            toolbarMenu.setItem(index, true, res);
                        } else {
                            String str = item.optString("title", null);
                            AppLogger.logFatal("WebBrowser",
                                    "WebBroswerView(preForLoadingWebView) textStyle: " + index + " ,  , " + str + " , " + jsToCall);
                            if (TextUtils.isEmpty(str)) continue;
                            toolbarMenu.setItemTitle(index, str);
                        }
                        // index advances only for accepted specs. For
                        // [{"title":"A"},{"title":"B","callback":"f"}], the second spec lands in
                        // slot 0, uploadUrls[0] becomes "f", and slots 1 and 2 are hidden.
                        uploadUrls[index++] = jsToCall;
                    }
                } catch (JSONException jsonEx) {
                    AppLogger.logErrorWithThrowable("WebBrowser", jsonEx);
                } catch (Exception ex) {
                    AppLogger.logErrorWithThrowable("WebBrowser", ex);
                }

                // 隐藏未设置的按钮
                for (int i= index; i< 3; i++) {
                    toolbarMenu.setItemVisible(i, false);
                }
            }
        };
    }

    /**
     * Expects {"key":[...]} of strings and shows them as a list dialog under the title. The chosen
     * position is reported through dialogListSelected, and cancelling reports -1. A missing or
     * empty array shows nothing.
     */
    @SuppressLint("AddJavascriptInterface")
    private JsKit createShowDialogCallback() {
        return new JsKit(this.browserActivity) {
            @Override
            public void onJsCall(String msg) {
                AppLogger.logFatal("debugTest", "DEV WebBroswerView(onClickCallBack) : showDialogDownTitle msg=" + msg);
                if (TextUtils.isEmpty(msg)) {
                    AppLogger.logInfo("WebBrowser", "WebBroswerView, showDialogDownTitle , msg is Empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray jsArray = jsonObject.optJSONArray("key");
                    // optJSONArray returns null for a missing or non-array key, and that case is
                    // treated as zero entries.
                    int count = jsArray == null?0:jsArray.length();
                    if (count > 0) {
                        HashList<Integer, String> mHashList = new HashList<>();
                        for(int i=0; i<count; ++i) {
                            mHashList.putLast(i, jsArray.getString(i));
                        }
                        CommonDialog dialog = new CommonDialog.Builder(browserActivity)
                                .setCancelType(2)
                                .setListItems(mHashList)
                                .setIndexListener(new CommonDialog.IndexListener() {
                                    @Override
                                    public void onIndexSelected(int index) {
                                        // Positions are the HashList keys 0..count-1, in the
                                        // page's order, so the page receives the same index it
                                        // sent.
                                        webView.loadUrl(JsKit.jsCall("dialogListSelected", String.valueOf(index)));
                                    }
                                })
                                .setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                    }
                                })
                                .create();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The page always gets an answer: a dismissal without a choice is
                                // reported as -1.
                                webView.loadUrl(JsKit.jsCall("dialogListSelected", "-1"));
                            }
                        });
                        Window dialogWin = dialog.getWindow();
                        WindowManager.LayoutParams attributes = dialogWin.getAttributes();
                        // 显示在标题右侧控件下方
                        dialogWin.setGravity(Gravity.TOP | Gravity.LEFT);
                        // With TOP|LEFT gravity, attributes.x and attributes.y are offsets from
                        // the window's top-left corner. The dialog therefore opens at the title
                        // view's left edge, just below its bottom.
                        int x = (int) titleView.getX(), y = (int) (titleView.getY() + titleView.getHeight());
                        attributes.x = x;
                        attributes.y = y;
                        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialogWin.setAttributes(attributes);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    AppLogger.logErrorWithThrowable("WebBrowser", e);
                }

            }
        };
    }

    /**
     * Reads {"isVisibleTitleRight":bool,"iconId":n}. When visible, the icon is looked up; an
     * unknown id (-1) hides the view again but leaves it clickable.
     */
    @SuppressLint("AddJavascriptInterface")
    private JsKit createTitleRightCallback() {
        return new JsKit(this.browserActivity) {
            @Override
            public void onJsCall(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    AppLogger.logInfo("WebBrowser", "WebBroswerView, setTitleRight , msg is Empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    titleRightVisible = jsonObject.optBoolean("isVisibleTitleRight", false);
                    browserActivity.setTitleRightVisible(titleRightVisible);
                    // A hidden title-right view is also made non-clickable, so its click listener
                    // cannot send clickTitleCallback.
                    if (!titleRightVisible) {
                        browserActivity.getTitleRightView().setClickable(false);
                        return;
                    }
                    browserActivity.getTitleRightView().setClickable(true);
                    int id = jsonObject.optInt("iconId", -1);
                    int res = WebBrowserManager.getArrowIconRes(id);
                    if (res == -1) {
                        browserActivity.setTitleRightVisible(false);
                    } else {
                        browserActivity.setTitleRightIcon(res);
                    }
                } catch (JSONException e) {
                    AppLogger.logErrorWithThrowable("WebBrowser", e);
                }

            }
        };
    }

    /**
     * Chooses how the first page is obtained from actType. Any actType not listed here loads
     * nothing at this point.
     */
    public void loadInitialPage() {
        attachManager.clearWebCache(browserActivity, webView);

        if (webView == null) return;
        switch (actType) {
            case 0:
            case 5: case 7: case 11:
            case 13: case 14: case 16: case 17:
                currentUrl = sourceUrl;
                webView.loadUrl(currentUrl);
                break;
            case 1:
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // The text is HTML-escaped and shown at 40px inside a bare page. A null
                // htmlContent is rendered as the text null, because of String.valueOf.
                String info = "<html><head></head><body><span style=\"font-size:40px\">" + TextUtils.htmlEncode(String.valueOf(htmlContent)) + "</span></body></html>";
                webView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                break;

            case 2: {
                currentUrl = sourceUrl;
                // In network state 3 the URL is first sent through requestFileUrl and loaded from
                // the sub 4 reply; in any other state it is loaded directly, and isLoaded is set
                // so that a later reply is ignored.
                if (browserActivity.getMainApp().getNetworkMonitor().getState() == 3) {
                    isLoaded = false;
                    requestFileUrl();
                } else {
                    isLoaded = true;
                    webView.loadUrl(currentUrl);
                }
                break;
            }

            case 4: {
                // The same pattern is used for 4, 6, 8, 15 and 18: with a network, request the URL
                // in the background under a 15-second timeout; with state 0, show the no-network
                // refresh screen.
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    isLoaded = false;
                    startTimeout(true);
                    requestGroupUrl();
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

            case 6: {
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    isLoaded = false;
                    startTimeout(true);
                    requestFriendUrl();
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

            case 8: {
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    isLoaded = false;
                    startTimeout(true);
                    requestStatisticUrl();
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

            case 9: {
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    // Reuses a URL list fetched less than 5 minutes (300000 ms) ago. For example,
                    // with two stored URLs and urlIndex 0 it loads entry 0 and leaves urlIndex at
                    // 1. If the list is used up, nextUrl returns null and the code falls through
                    // to a fresh request.
                    if (this.urlMap != null && this.urlMap.size() > 0 && (System.currentTimeMillis() - lastLoadTime <= 5*60*1000)) {
                        currentUrl = nextUrl();
                        if (!TextUtils.isEmpty(currentUrl)) {
                            AppLogger.logTrace("WebBrowser", "load url =" + currentUrl);
                            webView.loadUrl(currentUrl);
                            return;
                        }
                    }
                    isLoaded = false;
                    startTimeout(true);
                    requestWebAppUrl();
                    // Alongside the URL request, sub command 6 is queued; its reply sets the
                    // manager's data holder in the handler for command 37.
                    WebFileMessage cmd6 = WebFileMessage.ofSubCmd(6);
                    browserActivity.addTask(cmd6);
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

            case 15: {
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    isLoaded = false;
                    startTimeout(true);
                    requestMsgManagerUrl();
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

            case 18: {
                if (browserActivity.getMainApp().getNetworkMonitor().getState() != 0) {
                    isLoaded = false;
                    startTimeout(true);
                    requestChatUrl();
                } else {
                    isLoaded = true;
                    showLoadingState(true, true);
                }
                break;
            }

        }
    }

    /**
     * Every item is reported as handled. Home calls goBack(true), which still steps back in
     * history when needIntercept is set and history exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(true);
                break;
            case R.id.item_first:
                onFirstMenuItem();
                break;
            case R.id.item_second:
                onSecondMenuItem();
                break;
            case R.id.item_third:
                onThirdMenuItem();
                break;
        }
        return true;
    }

    /**
     * For actType 11 it opens the chat with the user's shown friend, or, when there is no such
     * friend, queues process message 24 with a wait notice. For every other actType it runs the
     * page callback in slot 0.
     */
    private void onFirstMenuItem() {
        if (this.actType != 11) {
            if (uploadUrls != null && !TextUtils.isEmpty(uploadUrls[0])) {
                webView.loadUrl(JsKit.jsCallNoArg(uploadUrls[0]));
            }
            return;
        }
        boolean gotoMoments = true;
        // A do/while(false) is used as a breakable block: each break leaves gotoMoments true and
        // falls to the fallback below.
        do {
            UserViewData user = browserActivity.getMainApp().getUserViewData();
            if (user == null) {
                break;
            }
            int friendId = user.getShowFriendId();
            if (friendId == 0) {
                break;
            }
            String hashKey = ChatTarget.makeHashKey(0, friendId);
            SettingItem friend = browserActivity.getMainApp().getFriendListManager().getFriend(friendId);
            String guest = friend != null ? friend.getLabel() : "";
            browserActivity.setReleaseOnSwitchOut(true);
            ActivitySwitcher.preSwitchToChat(browserActivity, hashKey, guest);
            browserActivity.finish();
            gotoMoments = false;
        } while (false);

        // Reached when there is no user data or the friend id is 0.
        if (gotoMoments) {
            browserActivity.showMessage(browserActivity.getStringRes(R.string.msg_loading_please_hold_on));
            browserActivity.addTask(ProcessMessage.create(24));
        }
    }

    /**
     * Only actType 9 pages define a second button.
     */
    private void onSecondMenuItem() {
        if (this.actType != 9) {
            return;
        }
        if (uploadUrls != null && !TextUtils.isEmpty(uploadUrls[1])) {
            webView.loadUrl(JsKit.jsCallNoArg(uploadUrls[1]));
        }
    }

    /**
     * For actType 9 it runs the slot 2 callback. For other types it closes the keyboard, and for
     * actType 1 it opens the link-action menu over htmlContent.
     */
    private void onThirdMenuItem() {
        if (this.actType == 9) {
            if (uploadUrls != null && !TextUtils.isEmpty(uploadUrls[2])) {
                webView.loadUrl(JsKit.jsCallNoArg(uploadUrls[2]));
            }
        } else {
            browserActivity.closeSoftInput(rootView);
            if (actType == 1) {
                // Stores the menu in popupMenu, the same field the file chooser uses, so
                // showFileChooseMenu builds a new chooser whenever this menu is there.
                this.popupMenu = LinkActionMenu.create(browserActivity, htmlContent, false);
            }
        }
    }

    /**
     * Wires title taps, long press, the refresh link, the WebView clients, the download listener
     * and the timeout dispatcher. It must run before the first load.
     */
    private void bindListeners() {

        browserActivity.setOnTitleDoubleClickListener(new DoubleTapDetector() {

            @Override
            public void onDoubleTap() {
                // A double tap is forwarded only while the title-right control is hidden. A plain
                // tap on the title or on the title-right view sends clickTitleCallback instead.
                if (actType == 9) {
                    if(!titleRightVisible) {
                        webView.loadUrl(JsKit.jsCallNoArg("doubleClickTitleBarCallback"));
                    }
                }
            }
        });

        //title add listener
        browserActivity.getTitleView().setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (actType == 9) {
                                                       webView.loadUrl(JsKit.jsCallNoArg("clickTitleCallback"));
                                                   }
                                               }
                                           });


        browserActivity.getTitleRightView().setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (actType == 9) {
                                                       webView.loadUrl(JsKit.jsCallNoArg("clickTitleCallback"));
                                                   }
                                               }
                                           });


        // Image hits (IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE) open a one-item dialog whose only entry
        // has key 1.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitResult = webView.getHitTestResult();
                int type = hitResult.getType();
                if (CommonUtils.containsValue(type,
                        new int[]{WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE})) {
                    // url为hiResult.getExtra()

                    HashList<Integer, String> hashList = new HashList<>();
                    hashList.putLast(1, activity.getStringRes(R.string.save_to_phone));
                    new CommonDialog.Builder(WebBroswerView.this.activity)
                            .setCancelType(2).setListItems(hashList)
                            .setIndexListener(new CommonDialog.IndexListener() {
                                @Override
                                public void onIndexSelected(int index) {
                                    if (index == 1) {
                                        AppLogger.logFatal("debugTest", "WebBroswerView,onListSelection, "+hitResult.getExtra());
                                    }
                                }
                            }).show();
                }
                // Returning true consumes every long press, including those that are not on
                // images.
                return true;
            }
        });

        // Hides the failure screen and clears the title, then reloads currentUrl if there is one.
        // Otherwise it repeats the background request for the actTypes that use one; other types
        // get the failure screen back.
        refreshContent.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  AppLogger.logTrace("WebBrowser",
                                                          "action, refreshClick, actType= " + actType + ", curUrl= " + currentUrl
                                                  );
                                                  showLoadingState(false, false);
                                                  browserActivity.setTitleText("");
                                                  if (currentUrl != null && currentUrl.length() != 0) {
                                                      webView.loadUrl(currentUrl);
                                                  } else {
                                                      switch (actType) {
                                                          case 4:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestGroupUrl();
                                                              break;
                                                          case 6:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestFriendUrl();
                                                              break;
                                                          case 8:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestStatisticUrl();
                                                              break;
                                                          case 15:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestMsgManagerUrl();
                                                              break;
                                                          case 18:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestChatUrl();
                                                              break;
                                                          case 9:
                                                              isLoaded = false;
                                                              startTimeout(true);
                                                              requestWebAppUrl();
                                                              break;
                                                          // Types with no background request and no URL have
                                                          // nothing to retry, so the failure screen is shown
                                                          // again.
                                                          default:
                                                              showLoadingState(true, false);
                                                              break;
                                                      }
                                                  }
                                              }
                                          }

        );

        webView.setWebViewClient(new WebBroswerViewClient());
        webView.setWebChromeClient(new WebBroswerViewChromeClient());
        webView.setDownloadListener(new DownloadHandler());

        // Runs when a 15-second timeout fires. For actType 9 it moves to the next fallback URL,
        // and for other types (or an exhausted list) it shows the failure screen.
        progressTracker = new MessageDispatcher();
        progressTracker.register(new IndexedDataCallback() {

            @Override
            public void onItemEvent(int what, int arg, Object object) {
                if (webView == null) {
                    return;
                }

                // A page that has finished loading by the time the timeout arrives needs no
                // fallback.
                if (webView.getProgress() >= 100) {
                    AppLogger.logInfo("WebBrowser", "WebBroswerView(onHandler) :web view load finished");
                    return;
                }

                // Consumes one fallback entry per timeout. With URLs [a, b] and urlIndex 1, this
                // loads b, and the next timeout finds null.
                if (actType == 9) {
                    //如果打开页面失败，则重新打开
                    currentUrl = nextUrl();
                }

                // Only actType 9 retries. Other types go to the failure screen even when
                // currentUrl is set, and the no-network variant is chosen when the device is not
                // connected.
                if (currentUrl != null && actType == 9) {
                    webView.loadUrl(currentUrl);
                } else {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    pageLoadProgressBar.setVisibility(View.GONE);
                    showLoadingState(true, !isNetworkConnected());
                }
            }
        });
    }


    //下一个URL
    private String nextUrl() {
        // Returns the entry at urlIndex and moves past it, or null once urlIndex reaches
        // urlMap.size(). An empty list therefore yields null on the first call.
        return (urlIndex < urlMap.size() ? urlMap.get(urlIndex++) : null);
    }

    /**
     * Cancels any pending timeout and, when newTimer is true, arms a new 15-second one. Passing
     * false is how page progress, page finish and goBack cancel the timeout.
     */
    private synchronized void startTimeout(boolean newTimer) {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer.purge();
            this.timeoutTimer = null;
        }

        if (!newTimer) {
            return;
        }

        final Timer timer = new Timer();
        this.timeoutTimer = timer;

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and only signals progressTracker; the fallback
                // decisions are made in that dispatcher's callback.
                if (webView != null) {
                    progressTracker.sendEmpty();
                }
                timer.cancel();
                timer.purge();
                synchronized (WebBroswerView.this) {
                    // Clears the field only if no newer timer has replaced this one in the
                    // meantime, so a fresh timeout is never lost.
                    if (timeoutTimer == timer) {
                        timeoutTimer = null;
                    }
                }
            }
        };

        timer.schedule(task, 15000);
    }

    //向Java服务器请求URL
    private void requestFileUrl() {
        // Sends the URL, rewritten with user fields by appendUserInfo, as background sub 4; the
        // reply is handled in registerCallbacks under actType 2.
        String url = this.appendUserInfo(this.currentUrl);
        BackgroundMessage cmd = BackgroundMessage.create(4);
        cmd.setFileUrl(url);
        browserActivity.addTask(cmd);
    }

    /**
     * Sub 12; its reply is used only for actType 18.
     */
    private void requestChatUrl() {
        BackgroundMessage cmd2 = BackgroundMessage.create(12);
        browserActivity.addTask(cmd2);
    }

    /**
     * Sub 5; its reply is used only for actType 4.
     */
    private void requestGroupUrl() {
        BackgroundMessage cmd2 = BackgroundMessage.create(5);
        browserActivity.addTask(cmd2);
    }

    /**
     * Sub 7; its reply is used only for actType 6, and a sub 8 reply for actType 6 or 8 shows the
     * failure screen.
     */
    private void requestFriendUrl() {
        BackgroundMessage cmd2 = BackgroundMessage.create(7);
        browserActivity.addTask(cmd2);
    }

    /**
     * Sub 6; its reply is used only for actType 8.
     */
    private void requestStatisticUrl() {
        BackgroundMessage cmd2 = BackgroundMessage.create(6);
        browserActivity.addTask(cmd2);
    }

    /**
     * Sub 10 carries groupId, and the reply is accepted only if it returns the same group id.
     */
    private void requestMsgManagerUrl() {
        BackgroundMessage cmd2 = BackgroundMessage.create(10);
        cmd2.setGroupId(groupId);
        browserActivity.addTask(cmd2);
    }

    /**
     * Requests the URL list for the app named by hashKey and enterId. The sub 9 reply fills
     * urlMap.
     */
    private void requestWebAppUrl() {
        MediaViewData item0 = browserActivity.getMainApp().getCacheManager().findApp(this.hashKey);
        // No request is sent while the cached app entry is marked visible. onReleaseView clears
        // that mark before calling this, so its call always goes out when the entry exists.
        if (item0 != null && item0.isVisible())
            return;

        BackgroundMessage cmd2 = BackgroundMessage.create(9);
        cmd2.setHashKey(this.hashKey);
        cmd2.setEnterId(this.enterId);

        AppLogger.logFatal("officeAssistant", "WebBroswerView, m_requestSeq= " + this.requestSeq + ", appID= " + this.appId);
        // requestSeq 3 with an appId sends the app id and flag; 4 sends the app fix and id. Any
        // other value is replaced by the elapsed-seconds counter as the sequence.
        if (this.requestSeq == 3 && this.appId != -1) {
            cmd2.setRequestSeq(this.requestSeq);
            cmd2.setAppId(this.appId);
            cmd2.setAppFlag(this.appFlag);
        } else if (this.requestSeq == 4) {
            cmd2.setRequestSeq(this.requestSeq);
            cmd2.setAppFix(this.appFix);
            cmd2.setAppId(this.appId);
        } else {
            cmd2.setRequestSeq(TimeUtil.getElapsedSeconds());
        }

        AppLogger.logDebug("notifyBGGetWebAppUrl : hashKey=" + hashKey + ",enterId="+enterId+",requestSeq="
                +TimeUtil.getElapsedSeconds() +",appId="+appId + ",appFlag="+appFlag + ",appFix="+appFix);
        browserActivity.addTask(cmd2);
    }

    //在URL后面添加用户信息
    private String appendUserInfo(String _url) {
        // Null or empty URLs, and URLs whose server base ServerUrls does not recognise, come back
        // unchanged.
        if ((_url == null) || _url.equals("")) {
            return _url;
        }

        String server = ServerUrls.findServerBase(_url);
        if (server == null) {
            return _url;
        }

        // Returns only a query string, not a full URL. For a recognised base "B" and URL "B/x/y",
        // the result is uid=...&acct=...&nick=...&sh=/x/y, and only the nickname is URL-encoded.
        String shortUrl = _url.substring(server.length());

        UserViewData user = browserActivity.getMainApp().getUserViewData();
        String url = "uid=" + user.getIndex() + "&acct=" + user.getName()
                + "&nick=" + URLEncoder.encode(user.getLabel()) + "&sh=" + shortUrl;

        return url;
    }

    /**
     * back=false asks for one history step and back=true asks to leave. The JSON payload sent to
     * the page carries isGoBackPage as the opposite of back.
     */
    public void goBack(boolean back) {
        JSONObject callback = new JSONObject();
        try {
            callback.put("isGoBackPage", !back);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A bundled privacy page always closes the activity, whatever is in its history.
        if(privacyPageLoaded) {//显示“用户隐私协议”权限申请页面则finish
            browserActivity.finishActivity();
            return;
        }
        // A history step goes to the page's clickBackEvent when needIntercept is set, so the page
        // can decide; otherwise the WebView steps back itself.
        if (!back && webView.canGoBack()) {
            if (needIntercept) {
                webView.loadUrl(JsKit.jsCall("clickBackEvent", callback.toString()));
            } else {
                webView.goBack();
            }
            return;
        }
        // Leaving an actType 9 page drops the manager's pending attachment items and tells the
        // page to remove them.
        if(actType == 9 && attachManager.hasPendingItems()) {
            attachManager.clearPendingItems();
            webView.loadUrl(JsKit.jsCallNoArg("removeCreateAttachs"));
            AppLogger.logTrace("测试", "WebBroswerView, onBack, removeCreateAttachs");
        }
        // Cancels any pending timeout so that it cannot fire after the page is closed.
        startTimeout(false);
        // When the page has asked to intercept, even a request to leave becomes a history step
        // while one exists.
        if (needIntercept) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            } else {
                browserActivity.finishActivity();
            }
        } else {
            browserActivity.finishActivity();
        }
    }

    /**
     * Calls the WebView's onPause through reflection. Any failure, including a missing method, is
     * only logged.
     */
    public void pauseWebView() {
        if (webView != null) {
            try {
                Method m = webView.getClass().getMethod("onPause");
                m.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                AppLogger.logInfo("webview_dev", "WebBroswerView:onPauseWebView:1146:");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                // Any file-chooser callback still waiting at resume is discarded before the
                // WebView's onResume is called by reflection.
                uploadCallback = null;
                Method m = webView.getClass().getMethod("onResume");
                m.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                AppLogger.logInfo("webview_dev", "WebBroswerView:onResume:1163:");
            }
        }
    }

    /**
     * Tears down listeners, cached app state and the WebView. webView is set to null last, which
     * makes the callbacks that check it return early.
     */
    @Override
    public void onReleaseView() {
        super.onReleaseView();
        ScreenshotObserver.getInstance().removeListener(this);
        if (browserActivity != null) {
            // Empties the activity's decor view, so nothing from this page stays attached to the
            // window.
            ViewGroup dv = (ViewGroup)browserActivity.getWindow().getDecorView();
            if (dv != null) {
                dv.removeAllViews();
            }
            // Resets this enterId's cached URLs and time and marks the app entry hidden, then
            // calls requestWebAppUrl, which now passes its visibility check.
            AppViewData appListView = browserActivity.getMainApp().getCacheManager();
            if (appListView != null && !TextUtils.isEmpty(hashKey)) {
                MediaViewData item = appListView.findApp(hashKey);
                if (item != null) {
                    item.putStringArray(enterId, null);
                    item.putLongValue(enterId, 0L);
                    item.setVisible(false);
                    requestWebAppUrl();
                }
            }

        }

        // Cancels pending timeout messages, so no fallback load runs against a destroyed WebView.
        if (progressTracker != null) {
            progressTracker.cancelAll();
        }

        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            try {
                webView.destroy();
            } catch (IllegalArgumentException e) {
                AppLogger.logError("WebBrowser", "WebBroswerView(releaseAllResource) : IllegalArgumentException");
            }
            // Set to null after destroy so that later WebView-client callbacks and the timeout
            // callback stop at their null checks.
            webView = null;


        }
    }

    /**
     * Delivers the result of the camera (request 2 or 65538) or the file picker (request 1 or
     * 65537) to uploadCallback. Other request codes are ignored.
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        AppLogger.logInfo("WebBrowser", "onActResult, requestCode=" + requestCode
                + ", resultCode=" + resultCode
                + ", data=" + ((data != null && data.getData() != null) ? data.getData().toString() : "null")
                + ", handleMsg=" + uploadCallback
                + ", cameraPath=" + cameraPath);
        // Camera path: a Uri is returned only for RESULT_OK when the photo file exists; otherwise
        // null is delivered, so the page is still answered.
        if ((requestCode == 2) || (requestCode == 65538)) {
            if (uploadCallback == null) {
                return;
            }
            Uri src = null;
            if (resultCode == Activity.RESULT_OK) {
                String path = cameraPath;
                File file = new File(path);
                if (file.exists()) {
                    src = Uri.parse("file://" + path);
                }
            }
            // The path is cleared whatever the outcome, so a stale path cannot be reused by a
            // later capture.
            cameraPath = null;
            uploadCallback.onReceiveValue(src);
            uploadCallback = null;
            return;

        } if ((requestCode == 1) || (requestCode == 65537)) {
            //选择文件时响应如下
            if (uploadCallback == null) {
                return;
            }
            Uri src = null;
            if ((data != null) && (data.getData() != null) && (resultCode == Activity.RESULT_OK)) {
                src = data.getData();
                if (src.toString().startsWith("content://")) {
                    src = MediaQueryUtil.resolveFileUri(browserActivity, src);
                }
            }
            uploadCallback.onReceiveValue(src);
            uploadCallback = null;
            return;
        }
    }

    /**
     * Takes the text after the last '/' as the fallback name: "h/f/a.pdf" gives "a.pdf", and a URL
     * without '/' is used whole because lastIndexOf returns -1.
     */
    private void startDownload(String suggestedName, String url) {
        int last = url.lastIndexOf("/");
        String fileName = url.substring(last + 1);
        if (suggestedName == null) {
            suggestedName = fileName;
        }

        attachManager.openDownloadDialog(browserActivity, url, suggestedName);
        AppLogger.logInfo("WebBrowser",
                "activateDownloadFile, actType=" + actType
                        + ", url=" + url + ", title=" + suggestedName);
    }

    /**
     * Reports a screenshot as chat request 85 with the session key, the user's name, the image
     * path and the single uid notifyId. It does so only while the activity is current and resumed.
     */
    @Override
    public void onScreenshot(String path) {
        if (notifyId == -1) return;

        if (activity.isCurrentActivity() && activity.isActivityResumed()) {
            ChatRequest request = ChatRequest.newBySubCmd(85);
            request.setPlainText(sessionKey);
            request.setName(activity.getMainApp().getUserViewData().getName());
            request.setPath(0, path);
            request.setUploadOriginal(false);
            request.setScreenshotUidNum(1);
            request.setScreenshotUid(0, notifyId);
            activity.addTask(request);
        }
    }

    /**
     * Chrome client that drives the progress bars, the title and the file chooser.
     */
    class WebBroswerViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 both indicators are hidden; below 100 only the percentage bar is updated.
            if (newProgress >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                pageLoadProgressBar.setVisibility(View.GONE);
            } else {
                pageLoadProgressBar.setProgress(newProgress);
            }

            // Any progress event cancels the timeout, so the fallback fires only after 15 seconds
            // without progress.
            startTimeout(false);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (webView == null) return;

            // Ignores blank pages and records the real URL as currentUrl for the refresh link.
            if (!"about:blank".equals(view.getUrl())) {
                currentUrl = webView.getUrl();
                // A title that is the tail of the URL is not shown: for a URL ending in
                // "index.html" with title "index.html", the title bar is left as it is.
                if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(title) && !currentUrl.endsWith(title))
                    browserActivity.setTitleText(title);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        /**
         * Keeps the page's callback until one of the chooser paths answers it, then shows the
         * chooser menu for the requested type.
         */
        void openFileChooserInternal(ValueCallback<Uri> cb, String acceptType) {
            uploadCallback = cb;
            showFileChooseMenu(acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserInternal(uploadMsg, acceptType);
        }


    }


    /**
     * Handles navigation, the timeout lifecycle, login detection, error fallback and SSL prompts.
     */
    class WebBroswerViewClient extends WebViewClient {

        /**
         * Lets onPageFinished log the first real page exactly once per client instance.
         */
        boolean firstLoad = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs of scheme kind 4 are handed to an external activity and never loaded here; a
            // failure to start that activity is swallowed.
            if (FileUtils.isUrlOfScheme(url, 4)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserActivity.startActivity(intent);
                } catch (Exception e) { }
                return true;
            }

            // Other URLs load in this WebView, and currentUrl follows them so that refresh reloads
            // the latest page.
            currentUrl = url;
            view.requestFocus();
            AppLogger.logFatal("WebBrowser", "webViewOpt, pageOverride, url=" + url);
            return false;
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            // Page finish cancels the timeout before the null check, so no fallback is triggered
            // after a page completes.
            startTimeout(false);
            if (webView == null) return;
            if (webView.getProgress() >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                pageLoadProgressBar.setVisibility(View.GONE);
            }

            AppLogger.logFatal("WebBrowser",
                    "WebBroswerView, onPageFinished, progress= " + webView.getProgress() + ", url= " + url + ", m_actType= " + actType
            );
            // A URL containing the configured login address is parsed for credentials, and the
            // manager then finishes the flow with them.
            if((url!=null) && (url.contains(browserActivity.getStringRes(R.string.webbroswerview_login_address)))){
                attachManager.parseLoginInfo(browserActivity, url);
                attachManager.finishWithCredentials(browserActivity);
            }
            // Only the first page that is not blank is logged. For actType 9 that log includes the
            // id parsed from hashKey.
            if(firstLoad && !"about:blank".equals(url)){
                firstLoad = false;
                if(actType == 9){
                    if (TextUtils.isEmpty(hashKey)) return;
                    int key = ChatTarget.parseId(hashKey);
                    AppLogger.logInfo("WebBrowser", "WebBroswerView, web app opened: " + key);
                }
            }
        }

        /**
         * Each navigation hides the failure screen, resets and shows the progress bars, and arms a
         * fresh 15-second timeout.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoadingState(false, false);
            loadingProgressBar.setVisibility(View.VISIBLE);
            pageLoadProgressBar.setProgress(0);
            pageLoadProgressBar.setVisibility(View.VISIBLE);

            startTimeout(true);

            AppLogger.logFatal("WebBrowser", "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error codes -10 and -3 send the failing URL to an external activity; if that fails,
            // the default handling runs.
            boolean directlyOpen = ((errorCode == -10)
                    || (errorCode == -3));
            if (directlyOpen) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                    browserActivity.startActivity(intent);
                } catch (Exception e) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            } else if (failingUrl == null || !failingUrl.equals(failedUrl)) {
                // Errors for the URL last passed to the download listener are skipped. Other
                // errors try the next fallback URL, and when none is left a message is shown and
                // the failure screen appears after 200 ms.
                currentUrl = nextUrl();
                if (TextUtils.isEmpty(currentUrl)) {
                    browserActivity.showMessage(browserActivity.getString(R.string.net_error_please_check));
                    webView.stopLoading();
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    pageLoadProgressBar.setVisibility(View.GONE);
                    // The delay lets stopLoading and the bar changes take effect before the
                    // failure layout is shown.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingState(true, !isNetworkConnected());
                        }
                    }, 200);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    webView.loadUrl(currentUrl);
                }
            }
            AppLogger.logFatal("WebBrowser", "webViewOpt, pageError, errorCode=" + errorCode + ", desc=" + description + ", url=" + failingUrl);
        }

        /**
         * Asks the user: continuing calls handler.proceed, and cancelling finishes the activity.
         */
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
            super.onReceivedSslError(webView, handler, sslError);
            new CommonDialog.Builder(browserActivity).setCancelType(0)
                    .setMessageRes(R.string.ssl_error_tips)
                    .setConfirmButtonRes(R.string.ssl_continue, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            handler.proceed();
                            return true;
                        }
                    })
                    .setCancelButton(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            browserActivity.finishActivity();
                            return true;
                        }
                    }).show();
        }

    }

    /**
     * Starts downloads only in network state 3. In any other state it only shows a network
     * message.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        // webView中下载文件
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            if (browserActivity.getMainApp().getNetworkMonitor().getState() != 3) {
                browserActivity.showMessage(browserActivity.getString(R.string.net_error_please_check));
                return;
            }
            String suggestedTitle = null;
            if (contentDisposition != null) {
                // Extracts the quoted filename from Content-Disposition and URL-decodes it:
                // filename="a%20b.pdf" gives "a b.pdf". When there is no match, the name from the
                // URL is used later.
                Pattern regex = Pattern.compile("filename=\"([\\s\\S]+)\"", Pattern.CASE_INSENSITIVE);
                Matcher matcher = regex.matcher(contentDisposition);
                boolean success = matcher.find();
                if (success) {
                    suggestedTitle = URLDecoder.decode(matcher.group(1));
                }
            }
            AppLogger.logInfo("WebBrowser", "webViewOpt, onDownloadStart, userAgent=" + userAgent + ", contentDisposition=" + contentDisposition + ", minetype=" + mimetype + ", url=" + url + ", fileName=" + suggestedTitle);
            // Records this URL so that onReceivedError does not treat the WebView's error for a
            // download as a page failure.
            failedUrl = url;
            startDownload(suggestedTitle, url);
        }
    }

    /**
     * Reuses an existing chooser menu (dismissing it first if it is showing) and shows it for the
     * new accept type.
     */
    private void showFileChooseMenu(String val) {
        // The link menu may hold the field; the file chooser is made when it isn't there yet.
        if (!(popupMenu instanceof WebViewFileChooseMenu)) {
            popupMenu = new WebViewFileChooseMenu(browserActivity, new WebViewFileChooseMenu.ChooseListener() {

                @Override
                public void onChosen(int mode) {
                    AppLogger.logInfo("WebBrowser", "choose file mode = " + mode);
                    // Modes 0 and 1 open the system picker with the menu's accept type, and mode 2
                    // opens the camera.
                    switch (mode) {
                        case 0:
                        case 1:
                            WebViewFileChooseMenu menu = (WebViewFileChooseMenu)popupMenu;
                            String type = menu.getAcceptType();
                            startFilePicker(type);
                            break;
                        case 2:
                            openCamera();
                            break;
                        // Any other mode answers the page with null, so the upload request does
                        // not stay pending.
                        default:
                            if(uploadCallback != null) {
                                uploadCallback.onReceiveValue(null);
                                uploadCallback = null;
                            }
                            break;
                    }
                }
            });
        } else if (popupMenu.isShowing()) {
            // The already-open chooser is closed here so that it can be shown again with the new
            // accept type below.
            popupMenu.dismiss();
        }
        browserActivity.closeSoftInput(rootView);

        WebViewFileChooseMenu menu = (WebViewFileChooseMenu)popupMenu;
        menu.showWithType(val);
        AppLogger.logInfo("WebBrowser", "activateFileChoose, actType=" + actType
                + ", acceptType=" + val);
    }

    private void startFilePicker(String acceptType) {
        if (acceptType == null || acceptType.equals("")) {
            acceptType = "*/*";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(acceptType);
        PackageManager packageManager=activity.getPackageManager();
        // Checks that at least one activity can handle the pick before starting it with request
        // code 1.
        List<ResolveInfo> resolveInfos=packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size()>0) {
            Intent picked=new Intent();
            picked.setAction(Intent.ACTION_PICK);
            picked.setType(acceptType);
            browserActivity.startActivityForResult(picked, 1);
        }else{
            String reqDown="没有选择文件的软件";
            activity.showMessage(reqDown);
        }
    }

    /**
     * 打开照相机，拍摄照片获取图片路径
     */
    private void openCamera() {
        // Makes sure the capture directory exists and names the photo p<millis>.jpg. The camera
        // opens only after the CAMERA permission is granted, with request code 2.
        String tempPath = browserActivity.getMainApp().getPathConfig().getDirPath("U_IMG");
        try {
            File tempDir = new File(tempPath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            cameraPath = "p" + System.currentTimeMillis() + ".jpg";
            final File photoFile = new File(tempDir, cameraPath);
            PermissionRequester.requestPermissions(browserActivity, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    browserActivity.startActivityForResult(FileUtils.createCameraIntent((Context) activity, photoFile), 2);
                    // The absolute path replaces the bare file name, so onActivityResultHandled
                    // can look the file up.
                    cameraPath = photoFile.getAbsolutePath();

                }

                @Override
                public boolean onShowRationale(String[] deniedPermissions) {
                    return false;
                }

                @Override
                public void onDenied() {

                }
            }, "");
        } catch (Exception e) {
            browserActivity.showMessage(browserActivity.getStringRes(R.string.sdcard_not_found));
        }
    }

    /**
     * bShow shows the failure screen, and bNoNet picks the no-network text. Once a bundled privacy
     * page is showing, every call is ignored.
     */
    private void showLoadingState(boolean bShow, boolean bNoNet) {
        if (privacyPageLoaded) {
            return;
        }
        refreshLayout.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow) {
            browserActivity.setTitleText(browserActivity.getStringRes(R.string.fail_to_open_a_website));
            // When sourceUrl equals one of two fixed addresses, the failure screen is replaced by
            // the matching page under android_asset/privacy_protocol. privacyPageLoaded is then
            // set, and goBack finishes the activity from then on.
            if (TextUtils.equals(sourceUrl, "https://app.example/protocol.html?&v=1.0.10&equipment")) {
                privacyPageLoaded = true;
                WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setAllowFileAccess(true);
                webSetting.setAllowFileAccessFromFileURLs(true);
                webSetting.setAllowContentAccess(true);
                webSetting.setDomStorageEnabled(true);
                webSetting.setAllowFileAccessFromFileURLs(true);
                webView.loadUrl("file:///android_asset/privacy_protocol/" + "protocol" + ".html");
                refreshLayout.setVisibility(View.GONE);
            }else if (TextUtils.equals(sourceUrl, "https://app.example/privacy.html?&v=1.0.10&equipment")) {
                privacyPageLoaded = true;
                webView.clearHistory();
                WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setAllowFileAccess(true);
                webSetting.setAllowFileAccessFromFileURLs(true);
                webSetting.setAllowContentAccess(true);
                webSetting.setDomStorageEnabled(true);
                webSetting.setAllowFileAccessFromFileURLs(true);
                webView.loadUrl("file:///android_asset/privacy_protocol/" + "privacy" + ".html");
                refreshLayout.setVisibility(View.GONE);
            } else if (bNoNet) {
                refreshTitle.setText(browserActivity.getStringRes(R.string.cannot_connect_to_net));
                refreshContentHint.setVisibility(View.VISIBLE);
                refreshContent.setText(StringUtils.underlineHtml(browserActivity.getStringRes(R.string.refresh_the_website)));
            } else {
                refreshTitle.setText(browserActivity.getStringRes(R.string.fail_to_open_a_website));
                refreshContentHint.setVisibility(View.GONE);
                refreshContent.setText(StringUtils.underlineHtml(browserActivity.getStringRes(R.string.click_to_refresh_website)));
            }
        }
    }

    /**
     * Any exception, a missing active network or a disconnected one all count as not connected.
     */
    private boolean isNetworkConnected() {
        NetworkInfo nwInfo = null;

        try {
            ConnectivityManager connMgr = (ConnectivityManager) browserActivity.getMainApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            nwInfo = connMgr.getActiveNetworkInfo();
        } catch (Exception ex) {
            nwInfo = null;
        }

        return (nwInfo != null) && nwInfo.isConnected();
    }

    /**
     * Registers handlers for command 19 (background URL replies), 37 (web attachment uploads) and
     * 29 (image upload data).
     */
    @Override
    protected void registerCallbacks() {
        registerHandler(19, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                BackgroundMessage resp = BackgroundMessage.fromBundle(msg.getData());
                switch (resp.getSubCMD()) {
                    case 5:
                        // Subs 5, 7, 6, 12 and 4 each load the returned URL only for their own
                        // actType, and only for the first reply, because of isLoaded.
                        if ((actType == 4) && !isLoaded) {
                            isLoaded = true;
                            loadingProgressBar.setVisibility(View.GONE);
                            currentUrl = resp.getUrl();
                            webView.loadUrl(currentUrl);
                        }
                        break;
                    case 7:
                        if ((actType == 6) && !isLoaded) {
                            isLoaded = true;
                            loadingProgressBar.setVisibility(View.GONE);
                            currentUrl = resp.getUrl();
                            webView.loadUrl(currentUrl);
                        }
                        break;
                    case 6:
                        if ((actType == 8) && !isLoaded) {
                            isLoaded = true;
                            loadingProgressBar.setVisibility(View.GONE);
                            currentUrl = resp.getUrl();
                            webView.loadUrl(currentUrl);
                        }
                        break;
                    // Sub 8 means no URL is available for actType 6 or 8, so the failure screen is
                    // shown instead.
                    case 8:
                        if ((actType == 6 || actType == 8) && !isLoaded) {
                            isLoaded = true;
                            loadingProgressBar.setVisibility(View.GONE);
                            showLoadingState(true, false);
                        }
                        break;
                    case 9: {
                        // Sub 9 does not check actType. It accepts the reply only when the enterId
                        // matches and the id parsed from hashKey equals the reply's app type.
                        if (isLoaded == true) {
                            AppLogger.logInfo("officeAssistant", "WebBroswerView, WebUrlPM.SUB_GET_WEBAPP_URL, m_isLoaded is true, return.");
                            return;
                        }
                        int enterId = resp.getEnterId();
                        if (WebBroswerView.this.enterId != enterId) {
                            AppLogger.logDebug("WebBrowser",
                                    "WebBroswerView(onBackGroundMsg) : " + WebBroswerView.this.enterId + " , " + enterId);
                            return;
                        }
                        if (TextUtils.isEmpty(hashKey)
                                || ChatTarget.parseId(hashKey) != resp.getAppType()) {
                            return;
                        }
                        isLoaded = true;
                        loadingProgressBar.setVisibility(View.GONE);

                        int size = resp.getUrlCount();
                        for(int i=0; i<size; ++i) {
                            urlMap.putLast(i, resp.getUrlAt(i));
                        }
                        // Stamps the fetch time that loadInitialPage checks for its 5-minute reuse
                        // of urlMap.
                        lastLoadTime = System.currentTimeMillis();

                        currentUrl = nextUrl();
                        boolean approved = resp.isApproved();
                        setApproved(approved);
                        setAppType(resp.getAppType());
                        setAppId(resp.getAppId());
                        setAppFlag(resp.getApprovalFlag());
                        AppLogger.logInfo("officeAssistant", " " + approved
                                + ", appType= " + resp.getAppType() + ", appID= " + resp.getAppId() + ", approvalFlag= " + resp.getApprovalFlag()
                                + ", url= " + currentUrl
                        );
                        // Only an approved app loads its first URL; otherwise the failure screen
                        // is shown. The remaining URLs stay in urlMap for timeout and error
                        // fallback.
                        if (approved == true) {
                            webView.loadUrl(currentUrl);
                        } else {
                            showLoadingState(true, false);
                        }
                        break;
                    }
                    case 12:
                        if ((actType == 18) && !isLoaded) {
                            isLoaded = true;
                            loadingProgressBar.setVisibility(View.GONE);
                            currentUrl = resp.getUrl();
                            webView.loadUrl(currentUrl);
                        }
                        break;
                    // Sub 10 fills urlMap like sub 9, but is matched by group id rather than by
                    // enterId and app type.
                    case 10: {
                        if (isLoaded == true) {
                            AppLogger.logError("webview_dev", "WebBroswerView:onBackGroundMsg:1341:m_isLoaded is true, return");
                            return;
                        }
                        int gid = resp.getGroupId();
                        if (groupId != gid) {
                            AppLogger.logError("webview_dev", "WebBroswerView:onBackGroundMsg:1342:mGroupID=" + groupId + ",gid=" + gid);
                            return;
                        }
                        isLoaded = true;
                        loadingProgressBar.setVisibility(View.GONE);

                        int size = resp.getUrlCount();
                        for(int i=0; i<size; ++i) {
                            urlMap.putLast(i, resp.getUrlAt(i));
                        }
                        currentUrl = nextUrl();
                        AppLogger.logDebug("debugTest", "WebBroswerView  SUB_GET_GROUP_STATISTIC_URL url = "+currentUrl+",size="+urlMap.size());
                        boolean approved = resp.isApproved();
                        setApproved(approved);
                        if (approved == true) {
                            webView.loadUrl(currentUrl);
                        } else {
                            showLoadingState(true, false);
                        }
                        break;
                    }

                    case 4:
                        if ((actType == 2) && !isLoaded) {
                            // Ignores the reply unless currentUrl has a recognised server base,
                            // which is the same condition under which requestFileUrl rewrote it.
                            if (ServerUrls.findServerBase(currentUrl) == null) {
                                return;
                            }

                            loadingProgressBar.setVisibility(View.GONE);
                            isLoaded = true;
                            currentUrl = resp.getUrl();
                            webView.loadUrl(currentUrl);
                        }
                        break;
                }
            }
        });

        // Handles attachment upload steps, and only for actType 9 pages with a hash key.
        registerHandler(37, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                if (actType != 9 || TextUtils.isEmpty(hashKey)) {
                    AppLogger.logTrace("测试", "WebBroswerView, onBackGroundMsg, actType=" + actType + ", appID=" + appId);
                    return;
                }
                WebFileMessage reply = WebFileMessage.fromBundle(msg.getData());
                switch (reply.getSubCMD()) {
                    case 4:
                        // Sub 4 starts an upload batch: it stores the paths and opens a progress
                        // dialog showing file 1 of N. Cancelling the dialog queues sub 2.
                        attachManager.attachments = reply.getPaths();
                        if (attachManager.attachments==null || attachManager.attachments.isEmpty()) break;
                        //提示“waiting”
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        uploadDialog = new CommonDialog.Builder(browserActivity)
                                .setCancelType(0).setTitleRes(R.string.file_is_uploading)
                                .setCancelable().setTipText(String.format(browserActivity.getStringRes(R.string.web_attach_upload_count_hint)
                                        , attachManager.attachments.size(), 1))
                                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        WebFileMessage req = WebFileMessage.ofSubCmd(2);
                                        browserActivity.addTask(req);
                                        return true;
                                    }
                                }).show();
                        AppLogger.logTrace("测试", "WebBroswerView, onBackGroundMsg, SUB_UPLOAD_HINT, paths=" + StringUtils.listToString(attachManager.attachments));
                        break;
                    case 5:
                        if (attachManager != null) {
                            attachManager.putAttachPath(reply.getId(), reply.getItem().getFilePath());
                        }
                        break;
                    case 6:
                        if (attachManager != null) {
                            attachManager.setDataHolder(reply.getWebData());
                        }
                        break;
                    case 8:
                        int progress = reply.getProgress();
                        int curIdx = reply.getCurIndex();
                        // Progress text shows the 1-based file number: curIndex 0 is shown as file
                        // 1 of N.
                        if (uploadDialog != null) {
                            uploadDialog.updateProgress(String.format(browserActivity.getStringRes(R.string.web_attach_upload_count_hint)
                                    , attachManager.attachments.size(), curIdx + 1), progress);
                        }
                        break;
                    case 0:
                        // A result of 0 passes the packed data to the page's setAttach function;
                        // any other result is counted as a failure.
                        int ret = reply.getRet();
                        WebDataHolder holder = reply.getWebData();
                        AppLogger.logTrace("webview_dev", "WebBroswerView:onBackGroundMsg:1528:_ret=" + ret);
                        if(ret==0) {
                            webView.loadUrl(JsKit.jsCall("setAttach", holder.m_packStr));
                        }
                        if (uploadDialog!=null && uploadDialog.isShowing()) {
                            // The dialog closes after the last file. With 3 files where the second
                            // fails, counter is 1 when curIndex 2 arrives, 2+1 >= 3 closes the
                            // dialog, the failure count is reported, and counter is reset to 0.
                            if (ret != 0) ++attachManager.counter;
                            if (reply.getCurIndex()+1 >= attachManager.attachments.size()) {
                                uploadDialog.dismiss();
                                if (attachManager.counter > 0) {
                                    browserActivity.showMessage(String.format(browserActivity.getStringRes(R.string.some_files_fail_to_upload)
                                            , attachManager.counter));
                                }
                                attachManager.counter = 0;
                            }
                        }
                        break;
                }
            }
        });

        // Forwards image upload events to page functions as JSON strings.
        registerHandler(29, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                ItemListRequest resp = ItemListRequest.fromBundle(msg.getData());
                switch (resp.getSubCMD()) {
                    // Sub 15 sends one image's key and data to setOneImageData.
                    case 15:

                        String key = resp.getHost();
                        String data = resp.getPath();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("key", key);
                            obj.put("data", data);
                            webView.loadUrl(JsKit.jsCall("setOneImageData", obj.toString()));
                            AppLogger.logFatal("WebBrowser","WebBroswerView(SUB_START_UPLOAD_EVERY_IMAGE_DATA) : " + obj.toString());
                        } catch (JSONException ex) {
                            AppLogger.logError("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_EVERY_IMAGE_DATA) error");
                        }
                        break;
                    case 14:
                        // Sub 14 sends the selected image paths as an array to startUploadImage; a
                        // null or empty list sends nothing.
                        String[] paths = resp.getItems();//得到图片路径
                        if(paths != null && paths.length >= 1){
                            try {
                                JSONObject obj = new JSONObject();
                                JSONArray ja = new JSONArray();
                                for(int i = 0; i < paths.length; i++){
                                    ja.put(i, paths[i]);
                                }
                                obj.put("imageData", ja);
                                webView.loadUrl(JsKit.jsCall("startUploadImage", obj.toString()));
                                AppLogger.logFatal("WebBrowser","WebBroswerView(SUB_START_UPLOAD_IMAGE) : " + obj.toString());
                            } catch (JSONException ex) {
                                AppLogger.logError("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_IMAGE) error");
                            }
                        }
                        break;
                    case 8:
                        String ks = resp.getHost();
                        // Sub 8 reports success with the key and URL when the retry kind is
                        // KIND_ONE, and failure with the key otherwise.
                        if(resp.getRetry() == ItemListRequest.KIND_ONE){
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("key", ks);
                                obj.put("url", resp.getUser());
                                webView.loadUrl(JsKit.jsCall("uploadImageSuccess", obj.toString()));
                                AppLogger.logFatal("WebBrowser","WebBroswerView(UPLOAD_RESULT_OK) : " + obj.toString());
                            } catch (JSONException ex) {
                                AppLogger.logError("WebBrowser", "WebBroswerView(SUB_UPLOAD_SIGN_IMAGE_RESULT) error1");
                            }
                        }else{
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("key", ks);
                                webView.loadUrl(JsKit.jsCall("uploadImageFail", obj.toString()));
                                AppLogger.logFatal("WebBrowser","WebBroswerView(UPLOAD_RESULT_ERROR) : " + obj.toString());
                            } catch (JSONException ex) {
                                AppLogger.logError("WebBrowser", "WebBroswerView(SUB_UPLOAD_SIGN_IMAGE_RESULT) error2");
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Lets the caller give a fetch time for a urlMap it supplies, so that loadInitialPage can
     * reuse that list within 5 minutes.
     */
    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    /**
     * Any id other than -1 enables screenshot reports and registers this view with the screenshot
     * observer; onReleaseView removes it.
     */
    public void setNotifyId(int id) {
        notifyId = id;
        if (notifyId != -1) {
            ScreenshotObserver.getInstance().addListener(this);
        }
    }

    /**
     * The plain text sent with screenshot reports.
     */
    public void setSessionKey(String key) {
        sessionKey = key;
    }
}
