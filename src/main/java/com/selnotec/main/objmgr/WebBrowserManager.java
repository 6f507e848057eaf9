/*
 * Bridges an in-app web page to native Android features. registerJsInterfaces attaches one
 * JavaScript-callable kit per feature name to a WebView. Most kits parse the JSON string the page
 * sends and open a native dialog, picker or screen; the dialog and picker kits send the user's
 * choice back by loading a JavaScript call built with ConfirmDialogs.JsKit.jsCall. The instance
 * also holds state shared between page and app: credentials parsed from a login URL and handed to
 * the login screen on exit, the WebDataHolder that uploadFiles and the count and size getters
 * read, paths queued for upload, and a key-to-local-path map that downloadAffix uses to prefer
 * local files over remote URLs. Static helpers map small integer codes from the page to drawable
 * resources.
 */
package com.selnotec.main.objmgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.smtt.sdk.WebView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DesUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.serialization.QRScan.WebQRScanData;
import com.selnotec.main.serialization.location.WebDetailLocationItem;
import com.selnotec.main.serialization.location.WebSelectLocationItem;
import com.selnotec.main.serialization.selectDepartment.SelectDepartForWebItem;
import com.selnotec.main.serialization.selectMember.WebSelectMemberContainGroupItem;
import com.selnotec.main.serialization.selectMember.WebSelectMemberWithoutGroupItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.UploadImageAttachOption;
import com.selnotec.main.viewData.actions.WebSelectImageOption;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.viewData.options.NavigationCallback;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.menu.expandmenu.ListMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one browser page, and all of its state lives in the instance fields below.
 * Many kits write to those fields or read them, so kits created by registerJsInterfaces share
 * state with the public methods called by the hosting activity.
 */
public class WebBrowserManager {
    /**
     * Set only by parseLoginInfo and read by finishWithCredentials; stays null if the login URL
     * never parsed.
     */
    private String account = null;
    /**
     * Set only after base64 decoding and decryption both succeed in parseLoginInfo; a failure
     * there leaves the previous value, which is null on a fresh instance.
     */
    private String password = null;
    /**
     * Null until the first successful uploadFiles call; clearPendingItems drops it back to null,
     * so hasPendingItems must treat null and empty alike.
     */
    private List<String> pendingItems = null;
    /**
     * Replaced on every uploadAffix call, before its parse is checked, and also through
     * setDataHolder; uploadFiles, getRemainingCount and getMaxSize read whichever holder was
     * stored last.
     */
    private WebDataHolder dataHolder = null;
    /**
     * Created on the first put, so getAttachPath and the downloadAffix kit must handle a null map
     * and return or use null.
     */
    private HashList<String, String> attachPaths = null;
    public List<String> attachments = null;
    public int counter = 0;

    /**
     * The app argument is not stored, so all fields start at null or 0, and the methods reach the
     * app through the activity passed to them instead.
     */
    public WebBrowserManager(MainApp theApp) {
    }
    private void setAccount(String theAccount) {
        this.account = theAccount;
    }


    private String getAccount() {
        return account;
    }


    private void setPassword(String thePassword) {
        this.password = thePassword;
    }


    private String getPassword() {
        return password;
    }


    /**
     * Expects the URL to carry "&acct=<account>&pwd=<encoded password>". For example,
     * "page?x=1&acct=user1&pwd=ENC" splits at "&acct=" into "page?x=1" and "user1&pwd=ENC", and
     * then at "&pwd=" into "user1" and "ENC".
     */
    public void parseLoginInfo(final BaseActivity act, final String url) {
        String[] urls = url.split("&acct=");
        // Without an "&acct=" marker there is nothing to log in with. The activity opens the login
        // screen, shows the error message and then finishes itself.
        if (urls.length < 2) {
            ActivitySwitcher.switchToLogin(act);
            act.showMessage(act.getStringRes(R.string.account_password_error_from_web));
            act.finish();
            return;
        }
        String flag = "&pwd=";
        // split treats "&pwd=" as a regular expression with no special characters. If a second
        // marker appears, only the text between the first and second marker counts as the
        // password.
        String[] accts = urls[1].split(flag);
        if (accts.length < 2) {
            ActivitySwitcher.switchToLogin(act);
            act.showMessage(act.getStringRes(R.string.account_password_error_from_web));
            act.finish();
            return;
        }
        // The account is stored before the password is decoded, so if decoding fails, the account
        // is kept and the password is not updated.
        setAccount(accts[0]);
        String password = accts[1];
        try {
            // The value is base64-decoded and the bytes are read as UTF-8 text. That text goes to
            // DesUtils.decryptDesCbcString with two fixed string arguments. Any failure in these
            // steps is printed and swallowed, and no error is shown to the user.
            byte[] pwdBytes = Base64.decodeBase64(password);
            String cipherText = new String(pwdBytes, "utf-8");
            password = DesUtils.decryptDesCbcString(cipherText, "DES_KEY_PLACEHOLDER", "DES_KEY_PLACEHOLDER");
            setPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void clearPendingItems() {
        // Clearing before nulling empties the list for any other holder of the same reference, as
        // well as releasing it here.
        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }
    }


    public boolean hasPendingItems() {
        // Returns true only when uploadFiles has queued at least one path since the last
        // clearPendingItems.
        return (pendingItems != null) && (pendingItems.size() > 0);
    }


    public void setDataHolder(WebDataHolder theDataHolder) {
        dataHolder = theDataHolder;
    }


    public int getRemainingCount() {
        // Computes the page's maximum minus the number already selected, for example 9 - 3 = 6.
        // With no holder stored yet it reports 0, so nothing can be added.
        return dataHolder == null ? 0 : dataHolder.m_maxCount - dataHolder.m_selectedCount;
    }


    public long getMaxSize() {
        // When no holder is stored, the fallback 20971520 equals 20 × 1024 × 1024; otherwise the
        // page's own m_maxSize applies.
        return dataHolder == null ? 20971520l : dataHolder.m_maxSize;
    }


    public void putAttachPath(final String key, final String path) {
        if (attachPaths == null) {
            attachPaths = new HashList<String, String>();
        }
        // putLast adds the key and path to the HashList; downloadAffix later uses them to show a
        // file that is already local instead of fetching its URL.
        attachPaths.putLast(key, path);
        AppLogger.logTrace("\u6d4b\u8bd5", "WebBroswerManager, putAttachPath, ID=" + key + ", path=" + path);
    }


    public void putAttachPaths(HashList<String, String> paths) {
        if (attachPaths == null) {
            attachPaths = new HashList<String, String>();
        }
        // Copies entry by entry through keyAt and getAt, in the order of the source list. A null
        // argument throws NullPointerException, because size() is called on it without a check.
        for (int i = 0; i < paths.size(); i++) {
            attachPaths.putLast(paths.keyAt(i), paths.getAt(i));
        }
        AppLogger.logTrace("\u6d4b\u8bd5", "WebBroswerManager, putAttachPaths, " + StringUtils.mapToString(paths));
    }


    public String getAttachPath(final String key) {
        // Returns null both before any path has been put and when the key is unknown.
        return attachPaths == null ? null : attachPaths.get(key);
    }


    /**
     * 浏览器退出
     */
    public void finishWithCredentials(BaseActivity activity) {
        // Opens the login screen with mode 2 and the stored credentials, which are null if
        // parseLoginInfo never succeeded. The next screen is started before this activity
        // finishes, and the activity is then also removed from the app's activity stack by name.
        ActivitySwitcher.switchToLoginWithCredentials(activity, 2, getAccount(), getPassword());
        activity.finish();
        activity.getMainApp().getActivityStackManager().finishAndRemoveActivity(activity.getActivityName());
    }


    /**
     * 生成上传的消息
     */
    public void uploadFiles(final BaseActivity act, final List<String> paths) {
        // Queues an upload only when the current holder parsed and at least one path is given;
        // otherwise the call does nothing and pendingItems is unchanged.
        if ((dataHolder != null) && (dataHolder.isParsed()) && (paths != null) && (paths.size() != 0)) {
            WebFileMessage message;
            // The message carries the holder, so the upload uses the parameters of the most recent
            // uploadAffix request or setDataHolder call.
            message = WebFileMessage.ofPaths(paths);
            message.setWebData(dataHolder);
            act.addTask(message);
            if (pendingItems == null) {
                // The paths are appended as well as queued, so hasPendingItems stays true until
                // clearPendingItems. Uploading the same path twice adds it twice.
                pendingItems = new LinkedList<>();
            }
            pendingItems.addAll(paths);
        }
    }


    /**
     * 系统下载
     */
    public void openDownloadDialog(final BaseActivity act, final String url, String fileName) {
        // A null activity cannot host a dialog, so the request is logged and dropped.
        if (act == null) {
            AppLogger.logDebug("WebBrowser", "WebBroswerManager, openDownloadDialog, act is null.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getString(R.string.download_tip));
        // fileName is appended to the prompt as is; string concatenation turns a null name into
        // the text "null".
        builder.setMessage(act.getString(R.string.download_or_not) + fileName + "?");
        // The cancel button has no action of its own; the standard AlertDialog button only closes
        // the dialog.
        builder.setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(act.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The app object is passed as the context, and the URL is opened through
                // ActivitySwitcher.openUrl after the user confirms.
                ActivitySwitcher.openUrl(act.getMainApp(), url);
                AppLogger.logDebug("WebBrowser", "download file by other app, url= " + url);
            }
        });
        final AlertDialog dialog = builder.create();
        // The dialog is shown only while the activity is not finishing, because a dialog cannot be
        // attached to a window that is being torn down.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * 注册浏览器js桥接口
     */
    @SuppressLint("AddJavascriptInterface")
    public void registerJsInterfaces(final BaseActivity act, WebView web, int companyId, String id) {
        // Each name becomes a JavaScript object the page can call. Kits that answer the page get
        // the WebView, and kits that open screens get companyId and id so those screens can route
        // their results.
        web.addJavascriptInterface(createAlertKit(act), "alert");
        // The cast requires the activity to be a BaseActivityWithToolBar, because the menu is
        // anchored to its toolbar. Any other BaseActivity throws ClassCastException here, and the
        // kits after this line are never registered.
        web.addJavascriptInterface(createExpandMenuKit((BaseActivityWithToolBar) act, web), "showExpandMenu");
        web.addJavascriptInterface(createSelectTypeKit(act, web), "selectType");
        web.addJavascriptInterface(createSelectActionSheetKit(act, web), "selectActionSheet");
        web.addJavascriptInterface(createSelectMultiTypeKit(act, web), "selectMultiType");
        web.addJavascriptInterface(createSelectMemberContainGroupKit(act, companyId, id), "selectMembersContainGroup");
        web.addJavascriptInterface(createSelectMemberKit(act, companyId, id), "selectMember");
        web.addJavascriptInterface(createSelectDepartmentKit(act, companyId, id), "selectDepartment");
        web.addJavascriptInterface(createSelectDateKit(act, web), "selectDate");
        web.addJavascriptInterface(createSelectDateAndTimeKit(act, web), "selectDateAndTime");
        web.addJavascriptInterface(createSelectOptionalTimeKit(act, web), "selectOptionalTime");
        web.addJavascriptInterface(createSelectCalendarDateKit(act, companyId, id), "selectCalendarDate");
        web.addJavascriptInterface(createAlertNeedConfirmKit(act, web), "alertNeedConfirm");
        web.addJavascriptInterface(createUploadAffixKit(act), "uploadAffix");
        web.addJavascriptInterface(createDownloadAffixKit(act), "downloadAffix");
        web.addJavascriptInterface(createUploadImageKit(act), "uploadImage");
        web.addJavascriptInterface(createCancelUploadImageKit(act), "cancelUploadImage");
        web.addJavascriptInterface(createPrintLogKit(act), "printLog");
        web.addJavascriptInterface(createSelectLocationKit(act, companyId, id), "selectLocation");
        web.addJavascriptInterface(createShowLocationKit(act, companyId, id), "showLocation");
        web.addJavascriptInterface(createOpenScanQRCodeKit(act, companyId, id), "openScanQRCode");
    }
    public void registerImageUpload(final BaseActivity act, WebView web) {
        // Registers only the uploadImage kit, for pages that need image upload without the rest of
        // the bridge.
        web.addJavascriptInterface(createUploadImageKit(act), "uploadImage");
    }


    /**
     * 创建alert桥Api
     */
    private ConfirmDialogs.JsKit createAlertKit(final BaseActivity act) {
        // Shows the page's text directly through act.showMessage; an empty text is logged and
        // ignored.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getAlertJsKit) : msg is empty");
                    return;
                }
                act.showMessage(arg);
            }
        };
    }


    /**
     * 创建选择一个 多种类型的menu 桥Api
     */
    private ConfirmDialogs.JsKit createExpandMenuKit(final BaseActivityWithToolBar act, final WebView web) {
        // The page sends {"menu":[{"title":..,"image":n},..]}. Each title becomes a row of a list
        // menu under the toolbar, and the tapped position is sent back to the page.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getExpandMenu) : msg is empty");
                    return;
                }
                JSONObject msgObj;
                try {
                    msgObj = new JSONObject(arg);
                } catch (JSONException e) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getExpandMenu) : msg error: " + arg);
                    return;
                }
                try {
                    JSONArray menuArray = msgObj.getJSONArray("menu");
                    int count = menuArray.length();
                    // Fewer than two entries are rejected and logged at fatal level, so the page
                    // gets no menu and no callback.
                    if (count < 2) {
                        AppLogger.logFatal("WebBrowser", "WebBroswerManager(getExpandMenu) msg length too short: " + arg);
                        return;
                    }
                    // Entries beyond seven are silently ignored; for example, a ten-item array
                    // shows items 0 to 6.
                    int maxMenuCount = 7;
                    if (count > maxMenuCount) {
                        count = maxMenuCount;
                    }
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<Integer> pics = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        JSONObject menuItem = menuArray.getJSONObject(i);
                        names.add(menuItem.getString("title"));
                        // optInt returns -1 when "image" is missing or not numeric. That nulls the
                        // icon list, so a single item without an icon makes the whole menu show no
                        // icons, even for items already processed.
                        int iconType = menuItem.optInt("image",-1);
                        if(iconType ==-1){
                            pics = null;
                        }
                        if(pics != null){
                            // Unknown icon codes map to the transparent fallback in
                            // getExpandMenuIconRes, so every list entry is a valid resource.
                            pics.add(getExpandMenuIconRes(iconType));
                        }
                    }
                    new ListMenu.Builder()
                            .setTitles(names).setIconIds(pics)
                            .setClickListener(new ListMenu.ItemClickListener() {
                                @Override
                                public boolean onItemClick(int position) {
                                    // The page receives {"index":position} through setExpandMenu,
                                    // using the position in the shown, possibly truncated list.
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("index", position);
                                        /**向js发送 index **/
                                        web.loadUrl(ConfirmDialogs.JsKit.jsCall("setExpandMenu",data.toString()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                }
                            })
                            .build(act, act.getToolbar());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * 创建选择一个指定 type的tpye的桥Api
     */
    private ConfirmDialogs.JsKit createSelectTypeKit(final BaseActivity act, final WebView web) {
        // Reads {"selectTypes":[..],"title":..,"selectedIndex":n} and shows a single-choice
        // dialog, sending the picked index to the page's setType handler.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectTypeJsKit) : msg is empty");
                    return;
                }

                JSONObject msgObj;
                try {
                    msgObj = new JSONObject(arg);
                } catch (JSONException e) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectTypeJsKit) : msg error: " + arg);
                    return;
                }
                // A message without a "selectTypes" array is dropped without any log entry.
                JSONArray typeArray = msgObj.optJSONArray("selectTypes");
                if(typeArray == null){
                    return;
                }
                int length = typeArray.length();
                String [] typeNames = new String[length];
                for (int index =0 ;index < length; index ++){
                    // optString turns null or non-string entries into text instead of failing, so
                    // every slot of the array gets a label.
                    typeNames[index] = typeArray.optString(index);
                }
                // The title falls back to the app's "please choose" string resource when the page
                // omits it.
                String title = msgObj.optString("title",act.getStringRes(R.string.please_choice));
                // Any negative or missing selectedIndex means no row is preselected, so null is
                // passed instead of an array.
                int selectedIndex = msgObj.optInt("selectedIndex",-1);
                int[] selectedIndexs = null;
                if(selectedIndex >= 0){
                    selectedIndexs = new int[]{selectedIndex};
                }
                new CommonDialog.Builder(act)
                        .setCancelType(2)
                        .setTitle(title)
                        .setSingleChoice(selectedIndexs,typeNames, 1)
                        .setSelectionListener(new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] indexs) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // An empty or null selection is reported as -1, so the page
                                    // can tell "nothing chosen" from index 0.
                                    int select =(indexs == null ||indexs.length<1)? -1 :indexs[0] ;
                                    jsonObject.put("select_type",select);
                                    /**向js发送 select_type **/
                                    web.loadUrl(ConfirmDialogs.JsKit.jsCall("setType",jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        };
    }

    private ConfirmDialogs.JsKit createSelectActionSheetKit(final BaseActivity act, final WebView web) {
        // Shows the same "selectTypes" labels as a tap-to-pick list with no title or preselection.
        // It reports through the same setType handler and "select_type" key as selectType, so one
        // page handler serves both kits.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                // Unlike most kits, an empty message is ignored without a log entry.
                if (TextUtils.isEmpty(arg)) {
                    return;
                }

                JSONObject msgObj;
                try {
                    msgObj = new JSONObject(arg);
                } catch (JSONException e) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectActionSheetJsKit)" + "msg error: " + arg);
                    return;
                }
                JSONArray typeArray = msgObj.optJSONArray("selectTypes");
                if(typeArray == null){
                    return;
                }
                int length = typeArray.length();
                HashList<Integer, String> data = new HashList<>();
                for (int index =0 ;index < length; index ++){
                    String name = typeArray.optString(index);
                    // The rows are keyed by array position, so the index returned to the page
                    // matches the page's own array.
                    data.putLast(index, name);
                }
                new CommonDialog.Builder(act)
                        .setCancelType(2)
                        .setListItems(data)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("select_type",index);
                                    /**向js发送 select_type **/
                                    web.loadUrl(ConfirmDialogs.JsKit.jsCall("setType",jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        };
    }

    /**
     * 创建可选取多个type的桥Api
     */
    private ConfirmDialogs.JsKit createSelectMultiTypeKit(final BaseActivity act, final WebView web) {
        // Needs both "selectTypes" and "selectedIndexs" arrays. A missing one throws in
        // getJSONArray, and the exception is logged with no dialog shown.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectMultiTypeJsKit) : msg is empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    JSONArray typeArray = jsonObject.getJSONArray("selectTypes");
                    int length = typeArray.length();
                    String [] typeNames = new String[length];
                    for (int index=0;index < length; index ++){
                        // getString fails on a null entry, so unlike selectType, one bad label
                        // cancels the whole dialog.
                        typeNames[index] = typeArray.getString(index);
                    }
                    JSONArray selectedIndexs = jsonObject.getJSONArray("selectedIndexs");
                    // The maximum number of choices defaults to 1000 when the page omits
                    // maxSelectNum.
                    int maxSize = jsonObject.optInt("maxSelectNum",1000);
                    int[] indexs = null;
                    int indexsLength = selectedIndexs.length();
                    // An empty preselection array becomes null. Entries that are not numbers
                    // become index 0, so [1,"x"] preselects rows 1 and 0.
                    if(indexsLength>0){
                        indexs = new int[indexsLength];
                        for (int i = 0 ; i < indexsLength ; i++){
                            indexs[i] =selectedIndexs.optInt(i,0);
                        }
                    }
                    new CommonDialog.Builder(act)
                            .setCancelType(0)
                            .setSingleChoice(indexs,typeNames, maxSize)
                            .setSelectionListener(new CommonDialog.SelectionListener() {
                                @Override
                                public void onSelectionChanged(int[] indexs) {
                                    try {
                                        // Each reported selection is sent as a full array, for
                                        // example {"select_types":[0,2]}, so the page replaces its
                                        // state instead of adding to it.
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray array = new JSONArray();
                                        if(indexs != null){
                                            int length = indexs.length;
                                            for (int index = 0 ;index <length;index++){
                                                array.put(index,indexs[index]);
                                            }
                                        }
                                        jsonObject.put("select_types",array);
                                        /**向js发送 选择结果 **/
                                        web.loadUrl(ConfirmDialogs.JsKit.jsCall("setMultiType",jsonObject.toString()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                                // Both buttons only return true and send nothing themselves, so
                                // the page learns the result only through the selection listener
                                // above.
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    return true;
                                }
                            })
                            .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    return true;
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    AppLogger.logErrorWithThrowable("WebBrowser",e);
                }
            }
        };
    }


    /**
     * 创建 可选择成员  群聊的 桥Api
     */
    private ConfirmDialogs.JsKit createSelectMemberContainGroupKit(final BaseActivity act, final int companyId, final String id) {
        // Turns the page's request into a member picker that can also offer group chats, then
        // opens the selection screen with the registration's companyId and id.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectMemberContainGroupJsKit) : msg is Empty");
                    return;
                }
                // The raw request is always logged at fatal level, before any parsing.
                AppLogger.logFatal("WebBrowser", "WebBroswerManager(getSelectMemberContainGroupJsKit) : msg=" + arg);
                JSONObject msgObj;
                List<String> defaultUids = new LinkedList<>();
                int companyIdForSelect = -1;
                boolean hasPriv = false;
                boolean isAbleSelectFriend = false;
                boolean isAbleSelectCompanyContact = false;
                boolean isAbleSelectGroup = false;
                boolean isAbleSelectNorGroup = false;
                boolean isAbleSelectDisGroup = false;
                boolean isAbleSelectCoGroup = false;

                try {
                    msgObj = new JSONObject(arg);
                    JSONArray types = msgObj.optJSONArray("types");

                    JSONArray uids = msgObj.optJSONArray("defaultObjects");
                    hasPriv = msgObj.optBoolean("hasPriv", false);
                    companyIdForSelect = msgObj.optInt("memberInEnterprise", -1);
                    if (types != null) {
                        int selection = -1;
                        for (int index = 0, length = types.length(); index < length; index++) {
                            selection = types.getInt(index);

                            // Code 0 enables friends and company contacts. Codes 1, 2 and 3 each
                            // enable groups plus one kind of group, and other codes are ignored.
                            // For example, [0,3] sets friend, contact, group and co-group to true.
                            switch (selection) {
                                case 0:
                                    isAbleSelectFriend = true;
                                    isAbleSelectCompanyContact = true;
                                    break;
                                case 1://普通群
                                    isAbleSelectGroup = true;
                                    isAbleSelectNorGroup = true;
                                    break;
                                case 2:
                                    isAbleSelectGroup = true;
                                    isAbleSelectDisGroup = true;
                                    break;
                                case 3://企业群
                                    isAbleSelectGroup = true;
                                    isAbleSelectCoGroup = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (uids != null) {
                        int length = uids.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject object = uids.getJSONObject(index);
                            // Each default object must have integer "type" and "uid", which
                            // makeHashKey combines into the selector's key.
                            defaultUids.add(ChatTarget.makeHashKey(object.getInt("type"), object.getInt("uid")));
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged and the screen still opens, keeping whatever
                    // flags and default keys were set before the failure.
                    AppLogger.logErrorWithThrowable("WebBrowser", e);
                }
                WebSelectMemberContainGroupItem item = new WebSelectMemberContainGroupItem(id, defaultUids, companyId);
                // Friends can be chosen only when the page did not limit the choice to an
                // enterprise, which it signals with memberInEnterprise -1 or by leaving it out.
                item.mIsAbleSelectFriend = isAbleSelectFriend && (companyIdForSelect == -1);
                item.mIsAbleSelectCompanyContact = isAbleSelectCompanyContact;
                // hasPriv, defaulting to false, decides whether full company groups can be
                // selected.
                item.mIsAbleSelectFullCoGroup = hasPriv;
                item.mIsAbleSelectGroup = isAbleSelectGroup;
                item.mIsAbleSelectNorGroup = isAbleSelectNorGroup;
                item.mIsAbleSelectDisGroup = isAbleSelectDisGroup;
                item.mIsAbleSelectCoGroup = isAbleSelectCoGroup;
                item.mCompanyIdForSelect = companyIdForSelect;
                ActivitySwitcher.switchToSelectMember(act, item);
            }
        };
    }


    /**
     * 创建可选择人员非群聊的桥Api
     */
    private ConfirmDialogs.JsKit createSelectMemberKit(final BaseActivity act, final int companyId, final String id) {
        // Opens the member picker without groups, using options from the page and preselecting the
        // listed uids.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectMemberJsKit) : msg is empty");
                    return;
                }
                AppLogger.logFatal("WebBrowser", "WebBroswerManager(getSelectMemberJsKit) : msg=" + arg);
                try {
                    JSONObject msgObj = new JSONObject(arg);
                    boolean isSingle = msgObj.optBoolean("isSingle", false);
                    boolean isAbleSelectMySelf = msgObj.optBoolean("isAbleSelectMyself", false);
                    int companyIdForSelf = msgObj.optInt("memberInEnterprise", -1);
                    JSONArray temp = msgObj.optJSONArray("uid");
                    int length = temp == null ? 0 : temp.length();
                    // These values are logged at fatal level as a trace of the parsed request.
                    AppLogger.logFatal("WebBrowser", "WebBroswerManager(getSelectMemberJsKit) : " + isSingle + " , " + isAbleSelectMySelf + " , " + companyIdForSelf + " , " + length);
                    UserViewData userData = act.getMainApp().getUserViewData();
                    // When no user data is loaded, myUid is -1, so no uid from the page is treated
                    // as the current user.
                    int myUid = userData == null ? -1 : userData.getIndex();
                    List<String> defaultUids = new LinkedList<>();
                    int uid;
                    for (int i = 0; i < length; i++) {
                        uid = temp.getInt(i);
                        // The current user's own uid gets type 99 and every other uid gets type 0.
                        // With myUid 42 and uids [42,7], the keys are made from (99,42) and (0,7).
                        defaultUids.add(ChatTarget.makeHashKey((myUid == uid) ? 99 : 0, uid));
                    }
                    int maxSelect = msgObj.optInt("maxLength", 100000);
                    // Zero, negative or missing maxLength all mean effectively unlimited, with
                    // 100000 as the cap.
                    if (maxSelect < 1) {
                        maxSelect = 100000;
                    }

                    WebSelectMemberWithoutGroupItem item = new WebSelectMemberWithoutGroupItem(id, defaultUids, companyId);
                    item.mMaxSelectSize = maxSelect;
                    item.mCompanyIdForSelect = companyIdForSelf;
                    item.mIsSingleSelect = isSingle;
                    item.mIsAbleSelectMySelf = isAbleSelectMySelf;
                    ActivitySwitcher.switchToSelectMember(act, item);

                } catch (JSONException e) {
                    // Unlike the group variant, any JSON error here, such as a non-integer uid,
                    // stops the screen from opening.
                    AppLogger.logErrorWithThrowable("WebBrowser", e);
                }
            }
        };
    }


    /**
     * 选择部门交互
     */
    private ConfirmDialogs.JsKit createSelectDepartmentKit(final BaseActivity act, final int companyId, final String id) {
        // Opens the department selector with the limits from the page and the registration's id
        // and companyId.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(String jsonData) {
                if (TextUtils.isEmpty(jsonData)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectDepartmentJsKit) : msg is empty");
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                    int maxCount = jsonObject.optInt("maxSelectNum", 1);
                    // isRelated overrides maxSelectNum and sets the mode to -1; otherwise the
                    // limit defaults to 1.
                    if(jsonObject.optBoolean("isRelated", false)){
                        maxCount = -1;
                    }
                    int companyIdForSelf = jsonObject.optInt("memberInEnterprise", -1);
                    // departId may be absent, in which case null is passed on as the preselection.
                    JSONArray array = jsonObject.optJSONArray("departId");
                    AppLogger.logFatal("WebBrowser", "WebBroswerManager(getSelectDepartmentJsKit) : " + maxCount  + " , " + companyIdForSelf );
                    SelectDepartForWebItem item = new SelectDepartForWebItem(companyIdForSelf,array);
                    item.setMaxSelectMode(maxCount);
                    item.setHashKey(id);
                    item.setEnterpriseIdForWeb(companyId);
                    ActivitySwitcher.switchToSelectDepartment(act, item);
                } catch (JSONException e) {
                    // A parse failure logs only the raw message, and no screen opens.
                    AppLogger.logError("WebBrowser",jsonData);
                }

            }
        };
    }


    /**
     * 选择日期 桥Api
     */
    private ConfirmDialogs.JsKit createSelectDateKit(final BaseActivity act, final WebView web) {
        // Shows a date picker and returns the chosen day to the page's setDate handler as
        // "yyyy-MM-dd".
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectDateJsKit) : msg is empty");
                    return;
                }
                try {
                    int now = TimeUtil.getElapsedSeconds();
                    JSONObject jsonObject = new JSONObject(arg);
                    // The date "0" means start at the current time; any other value is parsed with
                    // the same pattern used for the reply. A missing "date" key throws, and the
                    // exception is logged with no picker shown.
                    if (!"0".equals(jsonObject.getString("date"))) {
                        now = TimeUtil.parseTimeToInt(jsonObject.getString("date"),
                                "yyyy-MM-dd");
                    }
                    new DateTimePicker(act)
                            .setMode(2)
                            .setTime(now)
                            .setListener(new DateTimePicker.DateSelectListener() {
                                @Override
                                public boolean onDateSelected(int timestamp) {
                                    // With network state 0, the user sees an error and nothing is
                                    // sent to the page. The listener still returns true in this
                                    // case.
                                    if (act.getMainApp().getNetworkMonitor().getState() == 0) {
                                        act.showMessage(act.getStringRes(R.string.net_error_please_check));
                                        return true;
                                    }
                                    /******** 时间戳转化 ******/
                                    String date = TimeUtil.formatSeconds(timestamp, "yyyy-MM-dd");
                                    try {
                                        JSONObject data = new JSONObject();
                                        data.put("date", date);
                                        web.loadUrl(ConfirmDialogs.JsKit.jsCall("setDate", data.toString()));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                }
                            })
                            .show();
                } catch (Exception ex) {
                    AppLogger.logErrorWithThrowable("WebBrowser", ex);
                }
            }
        };
    }


    /**
     * 选择日期时间 桥Api
     */
    private ConfirmDialogs.JsKit createSelectDateAndTimeKit(final BaseActivity act, final WebView web) {
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectDateAndTimeJsKit) : msg is empty");
                    return;
                }
                // Starts from the current time. A missing, non-numeric or unparsable "dateAndTime"
                // is logged, and the picker still opens at the current time.
                int dateAndTime = TimeUtil.getElapsedSeconds();
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    dateAndTime = jsonObject.getInt("dateAndTime");
                } catch (Exception ex) {
                    AppLogger.logErrorWithThrowable("WebBrowser", ex);
                }
                // Mode 1 with -1 for both bounds and empty notices, the same parameter layout the
                // optional-time kit fills from the page.
                DateTimePicker.showPicker(act, 1, dateAndTime, -1, "", -1, "", new DateTimePicker.DateSelectListener() {
                    @Override
                    public boolean onDateSelected(int timestamp) {
                        if (act.getMainApp().getNetworkMonitor().getState() == 0) {
                            act.showMessage(act.getStringRes(R.string.net_error_please_check));
                            return true;
                        }
                        try {
                            JSONObject data = new JSONObject();
                            // The page receives the raw integer timestamp, not a formatted string,
                            // under the key "dateAndTime".
                            data.put("dateAndTime", timestamp);
                            web.loadUrl(ConfirmDialogs.JsKit.jsCall("setDateAndTime", data.toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
        };
    }



    /**
     * 创建有开始时间和结束时间的时间选择的 桥Api
     */
    private ConfirmDialogs.JsKit createSelectOptionalTimeKit(final BaseActivity act, final WebView web) {
        // Lets the page choose the picker mode and optional lower and upper bounds, each with a
        // notice text, and returns the picked timestamp to setOptionalTime.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectOptionalTimeJsKit) : msg is null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    // Defaults: mode 1, start timestamp 0, and -1 for a missing bound. optString
                    // without a fallback gives an empty notice when the key is absent.
                    int type = jsonObject.optInt("type", 1);
                    int timestamp = jsonObject.optInt("timestamp", 0);
                    int minTimestamp = jsonObject.optInt("minTimestamp", -1);
                    String minNotify = jsonObject.optString("minNotify");
                    int maxTimestamp = jsonObject.optInt("maxTimestamp", -1);
                    String maxNotify = jsonObject.optString("maxNotify");
                    DateTimePicker.showPicker(act, type, timestamp, minTimestamp, minNotify, maxTimestamp, maxNotify, new DateTimePicker.DateSelectListener() {
                        @Override
                        public boolean onDateSelected(int timestamp) {
                            // The listener's timestamp parameter hides the outer variable, so the
                            // value sent is the picked one, not the page's start value.
                            if (act.getMainApp().getNetworkMonitor().getState() == 0) {
                                act.showMessage(act.getStringRes(R.string.net_error_please_check));
                                return true;
                            }
                            try {
                                JSONObject data = new JSONObject();
                                data.put("timestamp", timestamp);
                                web.loadUrl(ConfirmDialogs.JsKit.jsCall("setOptionalTime", data.toString()));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                } catch (JSONException ex) {
                    // JSON errors are logged; any other exception from building or showing the
                    // picker is swallowed.
                    AppLogger.logErrorWithThrowable("WebBrowser", ex);
                } catch (Exception exception) {

                }
            }
        };
    }


    /**
     * Forwards the page's raw message, without parsing it, to the date-selection screen along with
     * the registration's companyId and id.
     */
    private ConfirmDialogs.JsKit createSelectCalendarDateKit(final BaseActivity act, final int companyId, final String id) {
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getSelectCalendarDateJsKit) : msg is Empty");
                    return;
                }
                ActivitySwitcher.switchToSelectDate(act, companyId, id, arg);
            }
        };
    }


    /**
     * 展示ALert框桥Api
     */
    private ConfirmDialogs.JsKit createAlertNeedConfirmKit(final BaseActivity act, final WebView web) {
        // Shows the page's text as a confirm dialog. Only confirm calls setConfirm, with the
        // argument "1"; cancel only closes the dialog, so the page hears nothing on cancel.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getAlertNeedConfirmJsKit) : msg is Empty");
                    return;
                }

                new CommonDialog.Builder(act)
                        .setCancelType(0)
                        .setMessageText(arg)
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                 /****** 回调js方法 ****/
                                web.loadUrl(ConfirmDialogs.JsKit.jsCall("setConfirm", String.valueOf(1)));
                                return true;
                            }
                        })
                        .setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();

            }
        };
    }


    /**
     * 上传附件 桥Api
     */
    private ConfirmDialogs.JsKit createUploadAffixKit(final BaseActivity act) {
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                // There is no empty check: the field is replaced before the parse is checked, so a
                // bad message leaves an unparsed holder, and uploadFiles then does nothing until a
                // valid request arrives.
                dataHolder = new WebDataHolder(0, arg);
                if (!dataHolder.isParsed()) {
                    AppLogger.logError("errorPoint", "WebBroswerMgr, uploadAffix, data parse error, " + arg);
                    return;
                }
                AppLogger.logTrace("\u6d4b\u8bd5", "WebBroswerManager, onJsKitCallBack, msg=" + arg);
                // The soft keyboard is closed before the choice dialog opens.
                act.closeSoftInput(act.getBaseView().getView());

                HashList<Integer,String> dataList =new HashList<>();
                dataList.putLast(0,act.getStringRes(R.string.take_photo));
                dataList.putLast(1,act.getStringRes(R.string.upload_file));
                new CommonDialog.Builder(act)
                        .setCancelType(2)
                        .setListItems(dataList)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                // Item 0 opens the camera and item 1 the local file picker in mode
                                // 3. The app's image-selection state is released first so the new
                                // pick starts clean.
                                act.getMainApp().getImageSelectState().release();
                                if (index == 0) {
                                    UploadImageAttachOption attachOption = new UploadImageAttachOption();
                                    ActivitySwitcher.switchToTakePhoto(act, attachOption);
                                } else {
                                    ActivitySwitcher.switchToLocalFile(act, 3);
                                }
                            }
                        }).show();

            }
        };
    }


    /**
     * 下载附件 桥Api
     */
    private ConfirmDialogs.JsKit createDownloadAffixKit(final BaseActivity act) {
        // Handles two download modes from a type-4 holder: mode 1 opens a single file, and mode 2
        // previews a set of images. Any other mode, or a message that does not parse, is ignored.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    return;
                }
                AppLogger.logTrace("\u6d4b\u8bd5", "WebBroswerManager, onJsKitCallBack, downloadAffix, msg=" + arg);
                WebDataHolder holder = new WebDataHolder(4, arg);
                String path;
                if (!holder.isParsed()) {
                    return;
                }
                if (holder.m_downType == 1) {
                    path =attachPaths == null ? null : attachPaths.get(holder.m_fileID);
                    // The file screen receives the file ID and the whole holder.
                    ActivitySwitcher.switchToFileActivityWebData(act, 1, holder.m_fileID,holder);

                } else if (holder.m_downType == 2) {
                    String imgUrl;
                    ArrayList<String> data = new ArrayList<>();
                    // m_urls must have at least as many entries as m_fileIDs, and m_hosts at least
                    // one; otherwise a remote lookup below goes out of range.
                    for (int i = 0; i < holder.m_fileIDs.size(); i++) {
                        String itemId = holder.m_fileIDs.get(i);
                        String tempPath = attachPaths == null ? null : attachPaths.get(itemId);
                        if (TextUtils.isEmpty(tempPath) || !new File(tempPath).exists()) {
                            imgUrl = holder.m_hosts.get(0) + holder.m_urls.get(i);
                        } else {
                            imgUrl = "file://" + tempPath;
                        }
                        data.add(imgUrl);
                    }
                    AppLogger.logTrace("\u6d4b\u8bd5", "WebBroswerManager, onJsKitCallBack, index=" + holder.m_index + ", " + StringUtils.listToString(data));
                    // The URL list is stored in the app's image-list manager before the preview
                    // opens, because the preview gets only the start index and the IDs.
                    act.getMainApp().getImageListManager().setUrlList(false, data);
                    ActivitySwitcher.switchToImagePreviewFiles(act, holder.m_index,
                            new ArrayList<String>(holder.m_fileIDs));
                }
            }
        };
    }


    /**
     * 上传头像 桥Api
     */
    private ConfirmDialogs.JsKit createUploadImageKit(final BaseActivity act) {
        // Reads maxCount from the page and opens the album-or-camera chooser allowing that many
        // images.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getUploadImageJsKit) : msg is null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    int maxCount = jsonObject.optInt("maxCount", 0);
                    jsonObject.optInt("maxOneImageSize", -1);
                    // A count below 1, including a missing maxCount, means no image may be added,
                    // so no dialog is shown.
                    if (maxCount < 1) { // 没有可以上传的图片数量
                        return;
                    }
                    showHeadIconDialog(act, maxCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * 取消上传头像 桥Api
     */
    private ConfirmDialogs.JsKit createCancelUploadImageKit(final BaseActivity act) {
        // Asks the app to cancel an in-progress upload, identified by the page's "key".
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    AppLogger.logError("WebBrowser", "WebBroswerManager(getCancelUploadingImageJsKit) : msg is null");
                    return;
                }
                String key = null;
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    // A missing "key" is only printed; key stays null and no task is queued.
                    key = jsonObject.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogger.logDebug("WebBrowser", "WebBroswerManager_onJsKitCallBack  " + key);
                if (!TextUtils.isEmpty(key)) {
                    // The cancellation is queued as a labeled ItemListRequest task on the
                    // activity.
                    ItemListRequest request = ItemListRequest.createLabeled(key);
                    act.addTask(request);
                }
            }
        };
    }


    /**
     * 打点 桥Api
     */
    private ConfirmDialogs.JsKit createPrintLogKit(final BaseActivity act) {
        // Writes the page's "content" text to the app log under a fixed tag. Bad JSON or empty
        // content is dropped without any trace.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(arg);
                } catch (JSONException e) {
                    return;
                }
                String message = jsonObject.optString("content", "");
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                int priority = jsonObject.optInt("priority", 0);
                // Priority 2 and above goes to the error log, and everything else, including a
                // missing priority, goes to the debug log.
                if (priority > 1) {
                    AppLogger.logError("WebBrowserAppLog", message);
                } else {
                    AppLogger.logDebug("WebBrowserAppLog", message);
                }
            }
        };
    }

    /**
     * 显示地址 桥Api
     */
    private ConfirmDialogs.JsKit createShowLocationKit(final BaseActivity act, int companyId, String id) {
        // Opens the location detail screen for the address the page describes in top-level fields.
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(arg);
                } catch (JSONException e) {
                    return;
                }
                AddressData addressData = new AddressData();
                // optDouble gives NaN for a missing or non-numeric coordinate, and optString gives
                // an empty string for missing text fields. The screen opens either way.
                addressData.setLatitude(jsonObject.optDouble("latitude"));
                addressData.setLongitude(jsonObject.optDouble("longitude"));
                addressData.setCountry(jsonObject.optString("country"));
                addressData.setProvince(jsonObject.optString("province"));
                addressData.setCity(jsonObject.optString("city"));
                addressData.setDistrict(jsonObject.optString("district"));
                addressData.setStreet(jsonObject.optString("street"));
                addressData.setPlaceName(jsonObject.optString("placeName"));
                WebDetailLocationItem item = new WebDetailLocationItem(addressData);
                ActivitySwitcher.switchToDetailLocation(act, item);
            }
        };
    }

    /**
     * Opens the location picker, preset with the page's address when one is given under
     * "addressData".
     */
    private ConfirmDialogs.JsKit createSelectLocationKit(final BaseActivity act, int companyId, String id) {
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(final String arg) {
                if (TextUtils.isEmpty(arg)) {
                    return;
                }
                JSONObject jsonObject;
                AddressData addressData = null;
                try {
                    jsonObject = new JSONObject(arg);
                    // Unlike showLocation, the address is nested. Invalid JSON or a missing object
                    // still opens the picker, just without a preset address.
                    JSONObject addressJson = jsonObject.optJSONObject("addressData");
                    if (addressJson != null) {
                        addressData = new AddressData();
                        addressData.setLatitude(addressJson.optDouble("latitude"));
                        addressData.setLongitude(addressJson.optDouble("longitude"));
                        addressData.setCountry(addressJson.optString("country"));
                        addressData.setProvince(addressJson.optString("province"));
                        addressData.setCity(addressJson.optString("city"));
                        addressData.setDistrict(addressJson.optString("district"));
                        addressData.setStreet(addressJson.optString("street"));
                        addressData.setPlaceName(addressJson.optString("placeName"));
                    }
                } catch (JSONException e) {

                }
                WebSelectLocationItem item = new WebSelectLocationItem(id, companyId);
                if (addressData != null) {
                    item.setAddressData(addressData);
                }
                ActivitySwitcher.switchToShareLocation(act, item);

            }
        };
    }



    /**
     * Any non-empty message opens the QR scanner; its content is not read. The scanner gets the
     * registration's id and companyId and is set not to show the user's own code.
     */
    private ConfirmDialogs.JsKit createOpenScanQRCodeKit(final BaseActivity act, int companyId, String id) {
        return new ConfirmDialogs.JsKit(act) {
            @Override
            public void onJsCall(String arg) {
                if (TextUtils.isEmpty(arg)) {
                    return;
                }
                WebQRScanData item = new WebQRScanData(id, companyId);
                item.setShowMyScan(false);
                ActivitySwitcher.switchToQRScan(act, item);

            }
        };
    }


    /**
     * 启动头像选择对话框和上传
     */
    private void showHeadIconDialog(final BaseActivity act, final int resultCount) {
        // Row 0 opens the album and row 1 the camera. Both get an option object limited to the
        // count the page allowed.
        HashList<Integer,String> dataList =new HashList<>();
        dataList.putLast(0,act.getStringRes(R.string.modify_head_icon_from_album));
        dataList.putLast(1,act.getStringRes(R.string.take_photo));
        new CommonDialog.Builder(act)
                .setCancelType(2)
                .setListItems(dataList)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(final int which) {
                        // The app's image-selection state is released before each new pick, so
                        // earlier selections do not count against the new limit.
                        act.getMainApp().getImageSelectState().release();
                        WebSelectImageOption options = new WebSelectImageOption();
                        options.getUiParams().setMaxCount(resultCount);
                        if (which == 0) {
                            ActivitySwitcher.switchToPhotoAlbum(act, options);
                        } else {
                            ActivitySwitcher.switchToTakePhoto(act, options);
                        }
                    }
                }).show();
    }


    /**
     * The WebView may be null, in which case only cookies are cleared. Passing true to clearCache
     * also asks for the disk cache files to be removed.
     */
    public void clearWebCache(final BaseActivity activity, final WebView webView) {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
        // The cookie sync manager is created from the app context and started before session
        // cookies are removed. Persistent cookies are kept.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity.getMainApp());
        if (cookieSyncManager != null) {
            cookieSyncManager.startSync();
        }
        CookieManager.getInstance().removeSessionCookie();
    }


    /**
     * Maps codes 1 to 7 to toolbar button drawables. Any other code gives -1, which callers must
     * check before using the value as a resource ID.
     */
    public static int getMenuIconRes(final int iconType) {
        switch (iconType) {
            case 1:
                return R.drawable.btn_menu;
            case 2:
                return R.drawable.bar_btn_setting;
            case 3:
                return R.drawable.bar_btn_delete;
            case 4:
                return R.drawable.bar_btn_more;
            case 5:
                return R.drawable.btn_order;
            case 6:
                return R.drawable.bar_btn_oa_filter;
            case 7:
                return R.drawable.export;
            default:
                return -1;
        }
    }


    /**
     * Maps codes 1 to 3 to arrow or pen drawables, and gives -1 for anything else, as
     * getMenuIconRes does.
     */
    public static int getArrowIconRes(final int iconType) {
        switch (iconType) {
            case 1:
                return R.drawable.ic_arrow_drop_down;
            case 2:
                return R.drawable.ic_arrow_drop_up;
            case 3:
                return R.drawable.pen_white;
            default:
                return -1;
        }
    }


    /**
     * Unlike the two public lookups, an unknown code falls back to a transparent drawable instead
     * of -1, because the expand-menu kit puts every returned value straight into its icon list.
     */
    private static int getExpandMenuIconRes(final int iconType) {
        switch (iconType) {
            case 1:
                return R.drawable.menu_discuss;
            case 2:
                return R.drawable.menu_conf_call;
            case 3:
                return R.drawable.menu_add;
            case 4:
                return R.drawable.menu_qr_scan;
            case 5:
                return R.drawable.menu_scan_name;
            case 6:
                return R.drawable.menu_send_to_computer;
            case 7:
                return R.drawable.menu_setting;
            case 8:
                return R.drawable.menu_record;
            case 9:
                return R.drawable.menu_appeals;
            default:
                return R.drawable.msg_hint_transparent;
        }
    }
}
