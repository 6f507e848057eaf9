/*
 * Stand-in for xUtils 2 (com.lidroid.xutils; not served).
 * Loads images from http(s) URLs (through a disk cache) or local files into views, decoding them
 * with Android's BitmapFactory on a background thread and keeping recent bitmaps in memory.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.Size;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final File diskCacheDir;
    private final Map<String, String> cacheKeys = new ConcurrentHashMap<>();
    private final Map<View, String> pending = new WeakHashMap<>();
    private final LruCache<String, Bitmap> memoryCache;

    public BitmapUtils(Context context) {
        diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(bitmap.getByteCount() / 1024, 1);
            }
        };
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        display(container, uri, uri, config, callBack);
    }

    /**
     * Loads uri into container; the image is cached under cacheKey (so URLs that differ only in
     * passing parameters share it). Without a callback the container simply shows the image.
     */
    public <T extends View> void display(final T container, final String uri, String cacheKey,
                                         final BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> steps = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
        };
        final String key = cacheKey != null ? cacheKey : String.valueOf(uri);
        if (uri != null) {
            cacheKeys.put(uri, key);
        }
        synchronized (pending) {
            pending.put(container, key);
        }
        steps.onPreLoad(container, uri, config);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            steps.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        steps.onLoadStarted(container, uri, config);
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                Bitmap bitmap = null;
                try {
                    File file = localFile(uri, key);
                    if (file == null) {
                        file = download(uri, key, container, config, steps);
                        from = BitmapLoadFrom.URI;
                    }
                    bitmap = decode(file, config);
                } catch (IOException | RuntimeException ex) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                if (result != null) {
                    memoryCache.put(key, result);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCurrent(container, key)) {
                            return;
                        }
                        if (result != null) {
                            steps.onLoadCompleted(container, uri, result, config, source);
                        } else {
                            steps.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent(View container, String key) {
        synchronized (pending) {
            return key.equals(pending.get(container));
        }
    }

    /** The file that holds the image of uri: a local file, or the disk cache copy; else null. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null) {
            return null;
        }
        String key = cacheKeys.get(uri);
        return localFile(uri, key != null ? key : uri);
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** Deletes the downloaded copies kept in the disk cache. */
    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        cacheKeys.clear();
    }

    private File localFile(String uri, String key) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("file://") || uri.startsWith("/")) {
            File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            return file.isFile() ? file : null;
        }
        File cached = cacheFile(key);
        return cached.isFile() ? cached : null;
    }

    private File cacheFile(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(diskCacheDir, name.toString());
        } catch (NoSuchAlgorithmException | IOException ex) {
            return new File(diskCacheDir, String.valueOf(key.hashCode()));
        }
    }

    private <T extends View> File download(final String uri, String key, final T container,
                                           final BitmapDisplayConfig config, final BitmapLoadCallBack<T> steps) throws IOException {
        if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
            throw new IOException("not a loadable image address: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = Math.max(connection.getContentLength(), 0);
            File target = cacheFile(key);
            diskCacheDir.mkdirs();
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= 65536 || done == total) {
                        reported = done;
                        final long current = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                steps.onLoading(container, uri, config, total, current);
                            }
                        });
                    }
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            return target;
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(File file, BitmapDisplayConfig config) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        Size max = config != null ? config.getMaxSize() : null;
        int sample = 1;
        if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= max.getWidth() || options.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config.getBitmapConfig();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || config == null || !config.isAutoRotation()) {
            return bitmap;
        }
        int degrees;
        switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
