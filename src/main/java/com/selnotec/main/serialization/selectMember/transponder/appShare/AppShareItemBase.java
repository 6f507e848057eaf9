/*
 * Base for content that another app shares in. parseIntent reads a send or send-multiple intent,
 * turns each stream URI into a local file path and builds a text, image or file item. Paths that
 * cannot be resolved, or that lie inside this app's own data directory, are dropped. Subclasses
 * supply share, which transmit calls before it shows a success dialog. The dialog's two buttons
 * either open the chat or main page or move the task back, and both finish this activity.
 */
package com.selnotec.main.serialization.selectMember.transponder.appShare;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.serialization.selectMember.transponder.TransponderItemBase;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses fill mDialogStr or mDialogImagePath in initDialog after calling up to this class.
 */
public abstract class AppShareItemBase extends TransponderItemBase {
    AppShareItemBase() {
    }

    /**
     * Called by transmit with the chosen targets, before the success dialog appears.
     */
    abstract void share(HashList<String, BaseViewData> transmitItems);

    @Override
    protected boolean transmit(HashList<String, BaseViewData> items) {
        share(items);
        //分享完成后弹出框
        new CommonDialog.Builder(mAct)
                .setCancelType(0)
                .setMessageRes(R.string.send_success)
                .setConfirmButtonRes(R.string.remain_incc, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // With one target the user lands in that chat; with several, on the main
                        // page.
                        if (items.size() == 1) {
                            ActivitySwitcher.switchToChatItem(mAct, items.getFirstValue());
                        } else {
                            ActivitySwitcher.switchToMainDefault(mAct);
                        }
                        mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.return_other_app, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        ActivitySwitcher.switchToMainPage(mAct, 0);
                        // moveTaskToBack(true) sends the whole task behind, which brings back
                        // whatever was in front before it, normally the app that shared.
                        mAct.moveTaskToBack(true);
                        mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
                        return true;
                    }
                })
                .show();
        return false;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // The success toast is cleared because the dialog in transmit reports success instead.
        mSuccessToastStr = null;
    }

    @Override
    public void onBackClicked() {
        // Back acts like the return-to-other-app button: main page set, task moved back, this
        // activity finished.
        ActivitySwitcher.switchToMainPage(mAct, 0);
        mAct.moveTaskToBack(true);
        mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
    }

    /**
     * 第三方分享
     */
    public static AppShareItemBase parseIntent(BaseActivity act, Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        String type = intent.getType();
        // Without an action or a MIME type there is nothing to dispatch on, so null comes back and
        // no message is shown.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(type)) {
            return null;
        }
        AppLogger.logDebug("selectMember", "appShare  intent type=" + type + "   action=" + action);
        AppShareItemBase item;
        // Order matters: image types become image items only when every URI resolves to a local
        // path with a dot; otherwise they fall to the last branch and are parsed as files.
        if (type.startsWith("text/")) {
            //text/plain   text/html
            item = parseFileOrText(act, intent);
        } else if (type.startsWith("image/") && checkIsImageFromFilePath(act,  intent)) {
            //图片分享
            item = parseImage(act, intent);
        } else if (type.startsWith("message/")) {
            item = parseIntentForMsg(intent);
        } else {
            item = parseFileOrText(act, intent);
        }
        // Any null from the parsers shows this message, including a stream whose URIs all fail to
        // resolve.
        if (item == null) {
            act.showMessage("分享内容为空");
        }
        return item;
    }

    /**
     * 判断此Action的分享内容 图片是否是本地图片
     */
    private static boolean checkIsImageFromFilePath(BaseActivity act,Intent intent) {
        String action =intent.getAction();

        // Any action besides send and send-multiple gives false.
        if(action.equals(Intent.ACTION_SEND)) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if(imageUri != null) {
                String  path= getPath(act, imageUri);
                // indexOf(".") > 0 asks for a dot after the first character anywhere in the path:
                // "/sdcard/a.jpg" passes, "/sdcard/a" fails.
                if (!TextUtils.isEmpty(path) && path.indexOf(".")>0) {
                    AppLogger.logInfo("mirror_zh", "AppShareItemBase:checkIsImageFromFilePath:122:");
                    return true;
                }
            }
        }else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!CollectionUtils.isEmptyCollection(imageUris)) {
                // Once false, the flag stays false, so one failing URI fails the whole batch.
                boolean isBelongToFilePath = true;
                for (Uri imageUri : imageUris) {
                    String path = getPath(act, imageUri);
                    if (isBelongToFilePath && !TextUtils.isEmpty(path) && path.indexOf(".") > 0) {
                        isBelongToFilePath = true;
                    } else {
                        isBelongToFilePath = false;
                    }
                }
                if (isBelongToFilePath) {
                    AppLogger.logInfo("mirror_zh", "AppShareItemBase:checkIsImageFromFilePath:134:");
                    return true;
                }
            }
        }
        return false;
    }

    private static AppShareItemBase parseFileOrText(BaseActivity act, Intent intent) {
        AppShareItemBase item = null;
        List<String> filePaths = new LinkedList<>();
        // For a single send, text wins over subject and both win over a stream; a stream that does
        // not resolve gives null.
        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                return new AppShareTextItem(text);
            }
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if (!TextUtils.isEmpty(subject)) {
                return new AppShareTextItem(subject);
            }
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                return null;
            }
            String path = getPath(act, uri);
            if (path != null) {
                filePaths.add(path);
                item = new AppShareFileItem(filePaths);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (CollectionUtils.isEmptyCollection(uriList)) {
                return item;
            }
            // URIs that fail to resolve are skipped without a message; the item holds only the
            // rest.
            for (Uri uri : uriList) {
                String path = getPath(act, uri);
                if (path != null) {
                    filePaths.add(path);
                }
            }
            if (filePaths.size() > 0) {
                item = new AppShareFileItem(filePaths);
            }
        }
        return item;
    }

    /**
     * Returns null both when the URI cannot be resolved and when it resolves into this app's data
     * directory.
     */
    private static String getPath(Context context, Uri uri) {
        String path = resolvePath(context, uri);
        if (path == null || isInAppDataDir(context, path)) {
            return null;
        }
        return path;
    }

    private static boolean isInAppDataDir(Context context, String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // Canonical paths settle ".." and links before the compare. The separator suffix keeps
            // a sibling such as dataDir + "2" from matching. A path that cannot be made canonical
            // counts as inside, so it is dropped.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            AppLogger.logError("selectMember", "getPath error path=" + path);
            return true;
        }
    }

    private static String resolvePath(Context context, Uri uri) {
        // On KitKat and later, a document URI from any other provider returns null and never
        // reaches the content branch, because the else-if chain hangs on this outer test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            AppLogger.logTrace("AppShareItemBase", "AppShareItemBase share 1");
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" names the volume before the colon and
                // the path after it. Only the primary volume is mapped, here to the external
                // storage directory + "/DCIM/a.jpg".
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    AppLogger.logError("selectMember", "getPath error Uri=" + uri + "  type=" + type);
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Newer systems name a download by an id that is no number (such as "msf:12"),
                // which no public download uri takes.
                if (!TextUtils.isDigitsOnly(id)) {
                    return null;
                }
                // A numeric id becomes a row of the public downloads provider, whose _data column
                // is then read.
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs read the _data column; file URIs use their own path unchanged.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 通过FileProvider 提供的 uri 获得文件路径
     */
    public static String getFPUriToPath(Context paramContext, Uri paramUri) {
        try {
            // GET_PROVIDERS fills each package's providers array so that authorities can be
            // compared.
            List<PackageInfo> packs = paramContext.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            // The first provider whose authority matches is the only one tried
                            // within a package. If it is a FileProvider, its path strategy is
                            // reached by reflection and maps the URI back to a File. Any failure,
                            // or a match of another class, leaves the result null for that
                            // package.
                            if (paramUri.getAuthority().equals(provider.authority)) {
                                if (provider.name.equalsIgnoreCase(fileProviderClassName)) {
                                    try {
                                        Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        getPathStrategy.setAccessible(true);
                                        Object invoke = getPathStrategy.invoke(null, paramContext, paramUri.getAuthority());
                                        if (invoke != null) {
                                            String PathStrategyStringClass = FileProvider.class.getName() + "$PathStrategy";
                                            Class<?> PathStrategy = Class.forName(PathStrategyStringClass);
                                            Method getFileForUri = PathStrategy.getDeclaredMethod("getFileForUri", Uri.class);
                                            getFileForUri.setAccessible(true);
                                            Object invoke1 = getFileForUri.invoke(invoke, paramUri);
                                            if (invoke1 instanceof File) {
                                                String filePath = ((File) invoke1).getAbsolutePath();
                                                return filePath;
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the _data column of the first row is read. An empty cursor, a missing column or any
     * exception falls through to the FileProvider lookup, which runs after the cursor is closed in
     * finally.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception exception) {
            AppLogger.logTrace("AppShareItemBase", "AppShareItemBase error" + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getFPUriToPath(context, uri);
    }

    /**
     * Follows the stream handling of parseFileOrText but builds an image item and logs a single
     * URI that fails to resolve.
     */
    private static AppShareItemBase parseImage(BaseActivity act, Intent intent) {
        String action = intent.getAction();
        AppShareImageItem item = null;
        List<String> filePaths = new LinkedList<>();
        if (action.equals(Intent.ACTION_SEND)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                return null;
            }
            String path = getPath(act, uri);
            if (path != null) {
                filePaths.add(path);
                item = new AppShareImageItem(filePaths);
            } else {
                AppLogger.logError("selectMember", "parseImage error Uri=" + uri);
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (CollectionUtils.isEmptyCollection(uriList)) {
                return item;
            }
            for (Uri uri : uriList) {
                String path = getPath(act, uri);
                if (path != null) {
                    filePaths.add(path);
                }
            }
            if (filePaths.size() > 0) {
                item = new AppShareImageItem(filePaths);
            }
        }
        return item;
    }

    /**
     * Joins subject and text with one newline, added only when the subject is non-empty and lacks
     * one; e.g. subject "Hi" and text "there" give "Hi\nthere". Non-text extras are ignored, the
     * result is trimmed, and blank gives null.
     */
    private static AppShareItemBase parseIntentForMsg(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle!=null) {
            StringBuilder msg = new StringBuilder();
            Object extraSubject = bundle.get(Intent.EXTRA_SUBJECT);
            if (extraSubject instanceof CharSequence) {
                msg.append(extraSubject);
            }
            if (msg.length() > 0 && !msg.toString().endsWith("\n")) {
                msg.append("\n");
            }
            Object extraText = bundle.get(Intent.EXTRA_TEXT);
            if (extraText instanceof CharSequence) {
                msg.append(extraText);
            }
            String text = msg.toString().trim();
            if (!TextUtils.isEmpty(text)) {
                return new AppShareTextItem(text);
            }
        }
        return null;
    }
}
