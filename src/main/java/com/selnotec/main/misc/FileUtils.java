package com.selnotec.main.misc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;

import java.io.File;

public class FileUtils {

    /**
     * Scheme codes: 0 http, 1 https, 2 assets, 3 local file paths, 4 intent; any other code or an
     * empty url gives false.
     */
    public static boolean isUrlOfScheme(String url, int scheme) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        switch (scheme) {
            case 0:
                return url.startsWith("http://");
            case 4:
                return url.startsWith("intent://");
            case 1:
                return url.startsWith("https://");
            case 2:
                return url.startsWith("assets://");
            case 3:
                return (url.startsWith("file://") || url.startsWith("./") || url.startsWith("/"));
            default:
                return false;
        }
    }

    public static String prepareUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        // A URL ending in an empty uid/sKey query is returned unchanged; in normalizeUrl each of
        // those valueless parameters would take the raw-append branch and log an error.
        if (originUrl.endsWith("?uid=&sKey=")) {
            return originUrl;
        }
        return UrlUtils.normalizeUrl(originUrl);
    }

    private static Intent createViewIntent() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start an activity from a context that is not itself an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static Intent createCameraIntent(Context context, File file) {
        if (null == context || null == file) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getPath());
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra("orientation", 0);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    public static void scanMediaFile(Context context, File file) {
        if (null == context || null == file) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            String path = file.getPath();
            // The extension is everything after the last dot; for "a/b.jpg" that is "jpg", which
            // MimeTypeMap maps to a MIME type or null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getPath().substring(file.getPath().lastIndexOf(".") + 1));
            MediaScanner msc = new MediaScanner();
            msc.scanFile(path, mimeType);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setData(uri);
            context.sendBroadcast(intent);

        }
    }

    /**
     * Holds one pending path and type between connect() and the connected callback, so each
     * instance serves one scan; the fields are cleared once the scan is requested and the
     * connection is dropped when it completes.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner = null;
        private String filePath;
        private String mimeType;

        private MediaScanner() {
            // Uses the application context from MainApp rather than any caller's context.
            scanner = new MediaScannerConnection(MainApp.getInstance(), this);
        }

        private void scanFile(String filePath, String mimeType) {
            this.filePath = filePath;
            this.mimeType = mimeType;
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(this.filePath, this.mimeType);
            this.filePath = null;
            this.mimeType = null;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }


    public static boolean saveBitmapToCamera(BaseActivity activity, Bitmap bitmap) {
        if (null == bitmap || null == activity) {
            return false;
        }
        // Builds <root>/DCIM/Camera/ under the configured root path; mkdir creates only this last
        // folder, so the parent folders must already exist.
        String path = MainApp.getInstance().getPathConfig().getRootPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File fDire = new File(path);
        if (!fDire.exists()) {
            fDire.mkdir();
        }
        // The file name is "p" plus a 14-digit yyyyMMddHHmmss timestamp and ".jpg", so two saves
        // within one second use the same path.
        String savePath = path + 'p' + TimeUtil.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        boolean saved = ImageUtil.saveBitmapAsJpeg(bitmap, savePath);
        if (saved) {
            scanMediaFile(activity, new File(savePath));
            // The bitmap is recycled only on success, so callers must not draw it after a true
            // result, yet still own it after false.
            bitmap.recycle();
        }
        return saved;
    }

    public static void installApk(BaseActivity activity, File apk) {
        if (null == activity || null == apk) {
            return;
        }
        // Only an existing regular file proceeds; a missing file or a directory returns silently.
        if (!(apk.exists() && !apk.isDirectory())) {
            return;
        }
        Intent i = createViewIntent();
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // setFlags replaces the NEW_TASK flag from createViewIntent with the read grant
                // the installer needs to open the content Uri.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apk);
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessage(activity.getStringRes(R.string.no_app_for_this_file));
            }
        } else {
            try {
                i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                activity.startActivity(i);
            } catch (Exception e1) {
                // If the generic view fails, the intent is aimed at the system package installer
                // activity by name, and if that also fails it is sent once more with a wildcard
                // type.
                try {
                    i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    i.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
                    activity.startActivity(i);
                } catch (Exception e2) {
                    i.setDataAndType(Uri.fromFile(apk), "*" + "/" + "*");
                    activity.startActivity(i);
                }
                e1.printStackTrace();
            }
        }
    }

    public static void openFile(BaseActivity activity, String filePath) {
        if (filePath == null) {
            return;
        }
        if (filePath.equals("")) {
            return;
        }
        File f = new File(filePath);
        // Unlike installApk, a missing file or a directory here is reported to the user before
        // returning.
        if (!(f.exists() && !f.isDirectory())) {
            activity.showMessage(activity.getStringRes(R.string.the_file_is_lost_or_broken));
            return;
        }
        if (FileTypeUtils.isApkFile(f.getAbsolutePath())) {
            installApk(activity, f);
            return;
        }
        Intent intent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", f);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(f);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The MIME type comes from FileTypeUtils; startActivity failures of any kind, Exception or
        // other Throwable, show the same no-app message.
        String mimeType = FileTypeUtils.getMimeType(filePath);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showMessage(activity.getStringRes(R.string.no_app_for_this_file));
        } catch (Throwable t) {
            activity.showMessage(activity.getStringRes(R.string.no_app_for_this_file));
        }
    }
}
