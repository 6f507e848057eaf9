/*
 * Stand-in for xUtils 2 (com.lidroid.xutils; not served).
 * How a loaded image is decoded and what shows while it loads.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Drawable loadingDrawable;
    private boolean autoRotation;
    private Size maxSize;

    public void setBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /** Shown in the container while the image loads (null for none). */
    public void setLoadingDrawable(Drawable drawable) {
        loadingDrawable = drawable;
    }

    /** Turns photos upright as their EXIF orientation says. */
    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    /** Images are decoded no larger than this (sampled down by powers of two). */
    public void setBitmapMaxSize(Size maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public boolean isAutoRotation() {
        return autoRotation;
    }

    public Size getMaxSize() {
        return maxSize;
    }
}
