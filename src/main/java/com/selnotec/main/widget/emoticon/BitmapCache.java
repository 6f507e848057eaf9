/*
 * Process-wide cache of decoded and scaled asset bitmaps keyed by asset path, shared by the
 * emoticon grids, the tab icons and the emoji spans; EmoticonPanel.release empties it.
 */
package com.selnotec.main.widget.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.ScreenInfo;

public class BitmapCache {

    private static BitmapCache instance;
    /**
     * LruCache without a sizeOf override counts entries, so at most 100 bitmaps are kept and the
     * least recently used is evicted first.
     */
    private LruCache<String, Bitmap> cache = new LruCache<>(100);

    private BitmapCache() {

    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private void putCache(String key, Bitmap bmp) {
        cache.put(key, bmp);
    }

    public Bitmap loadBitmap(Context context, String assetFilePath) {
        Bitmap bitmap = cache.get(assetFilePath);
        // Failed decodes are not stored, so a missing asset is tried again on every call.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeAsset(context, assetFilePath);
            if (bitmap != null) {
                /*
                 * 注意 png_new_emoji 和 png_face 文件夹内的文件需要区别处理
                 * */
                float sizeRatio = assetFilePath.contains("png_new_emoji") ? 0.7f : 1;
                // The stored bitmap is already scaled, so a hit skips both passes; with picScale
                // 3, a png_new_emoji image is scaled by 0.7 and then by 1.5.
                bitmap = BitmapUtils.scaleBitmap(bitmap, sizeRatio);
                if (ScreenInfo.getPicScale() != 1) {
                    // 按屏幕图片缩放比例再次缩放
                    bitmap = BitmapUtils.scaleBitmap(bitmap, ScreenInfo.getPicScale() * 0.5f);
                }
                putCache(assetFilePath, bitmap);
            }
        }
        return bitmap;
    }

    public void clear() {
        cache.evictAll();
    }
}
