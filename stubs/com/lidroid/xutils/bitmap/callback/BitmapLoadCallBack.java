/*
 * Stand-in for xUtils 2 (com.lidroid.xutils; not served).
 * The steps of one image load, each called on the main thread; override the ones of interest.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Before the load: the container shows the config's loading drawable, if any. */
    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
        if (config != null && config.getLoadingDrawable() != null) {
            setDrawable(container, config.getLoadingDrawable());
        }
    }

    /** The image is being fetched (not found in the memory cache). */
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
    }

    /** Download progress in bytes; total is 0 when the size is not known. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    /** The image is ready; by default the container shows it. */
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        setBitmap(container, bitmap);
    }

    /** The image could not be had; by default the container shows the given drawable, if any. */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        if (drawable != null) {
            setDrawable(container, drawable);
        }
    }

    /** Puts the bitmap in an ImageView, or behind any other view. */
    public void setBitmap(T container, Bitmap bitmap) {
        setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    private void setDrawable(T container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
