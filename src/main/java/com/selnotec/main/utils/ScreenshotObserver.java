/*
 * Detects screenshots by watching the internal and external MediaStore image tables and checking
 * the newest image each time one of them changes. The observers run on their own HandlerThread, so
 * the queries, the retry sleeps and the listener callbacks all run off the main thread. An image
 * counts as a screenshot only if it was added within three seconds of now and its path contains a
 * screenshot keyword. addListener does nothing until register has run, and unregister stops the
 * thread and drops all listeners.
 */
package com.selnotec.main.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听截屏
 */
public class ScreenshotObserver
{
    private ContentResolver resolver;
    /**
     * Null before register and after unregister; addListener and removeListener do nothing while
     * it is null.
     */
    private List<ScreenshotListener> listeners;

    private MediaStoreObserver internalObserver;
   private  MediaStoreObserver externalObserver;
    private HandlerThread handlerThread;

    private final static String[] PROJECTION_COLUMNS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    /**
     * Each keyword is matched as a substring of the lowercased file path.
     */
    private final static String[] SCREENSHOT_KEYWORDS = {
            "screenshot", "screen_shot",
            "screen-shot", "screen shot",
            "screencapture", "screen_capture",
            "screen-capture", "screen capture",
            "screencap", "screen_cap",
            "screen-cap", "screen cap"};

    private static ScreenshotObserver instance;

    private ScreenshotObserver(){}

    public static ScreenshotObserver getInstance()
    {
        if(instance == null)
            synchronized (ScreenshotObserver.class)
            {
                instance = new ScreenshotObserver();
            }
        return instance;
    }
    /**
     * 截屏回调
     */
    public interface ScreenshotListener {
        void onScreenshot(String path);
    }

    /**
     * Each call replaces the listener list with a new one holding only this listener. It also
     * starts a new HandlerThread and a new pair of observers without unregistering any earlier
     * ones, so call unregister before registering again.
     */
    public void register(Context context, ScreenshotListener listener) {
        resolver = context.getContentResolver();

        listeners = new ArrayList<ScreenshotListener>();
        listeners.add(listener);

        handlerThread = new HandlerThread("ScreenShot");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        // 注册内容观察者
        internalObserver = new MediaStoreObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaStoreObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // From Android Q on, changes to single image URIs under the table are delivered as well.
        boolean notifyForDescendants = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, internalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, externalObserver);
    }


    public void addListener(ScreenshotListener listener)
    {
        if((listeners != null) && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ScreenshotListener listener)
    {
        if(listeners != null)
            listeners.remove(listener);
    }

    /**
     * 取消注册
     */
    public void unregister() {
        if(resolver != null) {
            resolver.unregisterContentObserver(internalObserver);
            resolver.unregisterContentObserver(externalObserver);
        }
        if(handlerThread != null) {
            // Quitting the looper ends onChange delivery on this thread.
            handlerThread.quit();
            handlerThread = null;
        }
        listeners = null;
    }

    private class MediaStoreObserver extends ContentObserver {
        private Uri uri;

        MediaStoreObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppLogger.logTrace("ScreenShot", "图片数据库发生变化：" + selfChange);
            // Runs on the HandlerThread. Every change notification triggers a new query of that
            // observer's table, including changes that add no image.
            queryLatestScreenshot(uri);
        }
    }

    /**
     * 查询最新插入的一张图片
     */
    private void queryLatestScreenshot(Uri uri) {
        Cursor cursor = null;
        try {
            // DATE_ADDED is in seconds. The < 10000000000 filter drops rows holding
            // millisecond-sized values, which would otherwise sort first. A limit of 1 keeps only
            // the newest row: appended to the sort up to Q, passed as a query argument after.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                        MediaStore.Images.ImageColumns.DATE_ADDED + "<" + 10000000000L);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = resolver.query(uri, PROJECTION_COLUMNS, queryArgs, null);
            } else {
            cursor = resolver.query(
                    uri,
                    PROJECTION_COLUMNS,
                    MediaStore.Images.ImageColumns.DATE_ADDED + "<" + 10000000000L,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }
            // Only the first row, the newest one, is read; an empty result does nothing.
            if ((cursor != null) && cursor.moveToFirst()) {
                int dateDataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateAddIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                // DATE_ADDED is in seconds, which matches isRecentTime, while the log line prints
                // the current time in milliseconds.
                long shotTime = cursor.getLong(dateAddIndex);
                AppLogger.logTrace("ScreenshotUtil", "ScreenshotUtil shotTime=" + shotTime+", currentTime="+System.currentTimeMillis());
                // 处理获取到的第一行数据
                String dateDataPath = cursor.getString(dateDataIndex);

                notifyIfScreenshot(dateDataPath, shotTime);
            }

        } catch (Exception e) {
            // Query and column errors are printed and otherwise ignored.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void notifyIfScreenshot(String screenshotPath, long shotTime) {
        if (isRecentTime(shotTime)) {

            // detatime counts the milliseconds waited. The loop sleeps 100 ms at a time and
            // rechecks the same path until it matches a keyword or detatime goes past 500, so that
            // is at most six sleeps (600 ms).
            long detatime = 0;
            while(!isScreenshotPath(screenshotPath))
            {
                if(detatime > 500)
                    break;
                detatime += 100;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listeners are called on the HandlerThread, and the null check covers unregister
            // having run during the wait.
            if((isScreenshotPath(screenshotPath) && (listeners != null))) {
                for (int i = 0; i < listeners.size(); ++i)
                    listeners.get(i).onScreenshot(screenshotPath);
            }
        } else {
            AppLogger.logTrace("ScreenShot", "图片插入时间大于3秒，不是截屏");
        }
    }

    private boolean isRecentTime(long shotTime) {
        // Converts to seconds to match DATE_ADDED. With an image added at 1000, a time of 1003
        // passes and 1004 fails; because abs is used, times up to 3 s in the future also pass.
        long currentTime = System.currentTimeMillis()/1000;
        return Math.abs(currentTime-shotTime)<=3 ? true : false;

    }


    private boolean isScreenshotPath(String path) {
        if (path == null) {
            return false;
        }
        // Lowercasing lets "Screenshot_..." match the keyword "screenshot".
        path = path.toLowerCase();
        for (String keyWork : SCREENSHOT_KEYWORDS) {
            if (path.contains(keyWork)) {
                return true;
            }
        }
        return false;
    }

}
