/*
 * Implements the image engine on Glide. Each public loader returns early when the activity is null
 * or, on API 17 and later, already destroyed; otherwise it builds a request through GlideHelper
 * into an ImageView or a callback. Empty URIs fall back to loading the placeholder drawable
 * itself. loadStringHeadWithListener adds a failover chain: it retries the same path against each
 * base URL of a RotatingUrlList and ends on a default failure image, tracking the chain depth per
 * path in retryCounts. getHeadFile looks up a URL's file directly in the disk cache that
 * DiskCacheModule configures.
 */
package com.selnotec.main.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.polling.RotatingUrlList;

import java.io.File;
import java.util.HashMap;

/**
 * Glide4加载引擎
 */
public class GlideImageLoader extends ImageEngine {

    // key   -> url 的 path
    // value -> 该 path 在轮询池中的重试计数
    private HashMap<String, Integer> retryCounts;

    public GlideImageLoader(Context mContext) {
        super(mContext);
    }

    @Override
    public void loadUriHeadWithSize(BaseActivity activity, ImageView imageView, Uri uri, int screenWidthDp) {
        // Activity.isDestroyed exists only from API 17, so older versions check for null alone.
        // Starting a Glide load for a destroyed activity throws IllegalArgumentException, which
        // this guard, repeated in every loader below, avoids.
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        // override with a single argument sets both width and height to screenWidthDp, so the
        // bitmap is sized to a square before centerCrop.
        GlideHelper.getRequests(activity)
                .asBitmap()
                .load(uri)
                .override(screenWidthDp)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadUriHeadFull(BaseActivity activity, ImageView imageView, Uri uri, Drawable placeHolder, int cornerDp, ImageEngine.DrawableListener listener) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        // uri must be non-null because toString is called on it. An empty string skips the network
        // and shows the placeholder with a fixed 5 dp corner radius, not cornerDp.
        if (TextUtils.isEmpty(uri.toString())) {
            loadRoundedDrawable(activity, imageView, placeHolder);
        } else {
            // The corner radius converts dp to pixels by screen density and truncates. For
            // example, 8 dp at density 2.75 gives (int) 22.0 = 22 px.
            GlideHelper.getRequests(activity)
                    .asBitmap()
                    .load(uri)
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .centerCrop()
                    .transform(new RoundedCorners((int) (cornerDp * activity.getResources().getDisplayMetrics().density)))                 //圆角
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own error drawable to the target. The placeholder is set by hand
                            // instead.
                            if (placeHolder != null && imageView != null) {
                                imageView.setImageDrawable(placeHolder);
                            }
                            AppLogger.logError("loadImageWithCorner : onLoadFailed=" + uri.toString());
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The listener's return value decides whether Glide still sets the
                            // bitmap on imageView. True means the listener has taken over; false
                            // lets Glide display it.
                            if (listener != null) {
                                return listener.onDrawableReady(resource, null);
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    @Override
    public void loadUriHeadWithPlaceholder(BaseActivity activity, ImageView imageView, Uri uri, Drawable placeHolder) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        // Same empty-URI fallback as the rounded loader, but loadDrawable applies no corner
        // transform.
        if (TextUtils.isEmpty(uri.toString())) {
            loadDrawable(activity, imageView, placeHolder);
        } else {
            GlideHelper.getRequests(activity)
                    .asBitmap()
                    .load(uri)
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .centerCrop()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (placeHolder != null && imageView != null) {
                                imageView.setImageDrawable(placeHolder);
                            }
                            AppLogger.logError("loadImageWithCorner : onLoadFailed=" + uri.toString());
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the bitmap on imageView as usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    @Override
    public void loadUriHead(BaseActivity activity, ImageView imageView, Uri uri) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        GlideHelper.getRequests(activity)
                .asDrawable()
                .load(uri)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadUriHeadWithListener(BaseActivity activity, ImageView imageView, Uri uri, ImageEngine.LoadListener listener) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        GlideHelper.getRequests(activity)
                .asDrawable()
                .load(uri)
                .dontAnimate()
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // Both callbacks here return false, leaving display and error handling to
                        // Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    @Override
    public void loadStringHeadWithListener(BaseActivity activity, ImageView imageView, @NonNull String stringUri, LoadListener listener) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        // A null or empty string returns before any request is made and leaves imageView
        // unchanged.
        if (TextUtils.isEmpty(stringUri)) { return; }
        // The map is created on first use and lives as long as this loader, shared by every call.
        if (retryCounts == null) {
            retryCounts = new HashMap<>();
        }

        Uri uri = Uri.parse(stringUri);
        String path = uri.getPath();
        // Keys are the URI path only, so the same image path on different hosts shares one
        // counter.
        if (!retryCounts.containsKey(path)) {
            retryCounts.put(path, 0);
        }

        RotatingUrlList pool = activity.getMainApp().getSharedPrefManager().getPoolFor(stringUri);

        GlideHelper.getRequests(activity)
                .asDrawable()
                .load(uri)
                .dontAnimate()
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        String errString = "Glide4Engine loadImageWithUrlPool : oriUri = " +uri.toString();
                        if(e!=null) {
                            errString += e.getMessage();
                        }
                        AppLogger.logError(errString);

                        if(listener!=null){
                            listener.onSuccess();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(listener!=null){
                            listener.onFailure();
                        }
                        return false;
                    }
                })
                .error(buildPoolRequest(activity, pool, uri))
                .into(imageView);

    }

    /**
     * Loads the given drawable itself as the model, with that same drawable as placeholder and
     * error. The radius is a fixed 5 dp; for example, 5 * 3.0 = 15 px at density 3.
     */
    private void loadRoundedDrawable(BaseActivity activity, ImageView imageView, Drawable placeHolderDrawable) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        GlideHelper.getRequests(activity)
                .asDrawable()
                .error(placeHolderDrawable)
                .placeholder(placeHolderDrawable)
                .dontAnimate()
                .centerCrop()
                .transform(new RoundedCorners((int) (5 * activity.getResources().getDisplayMetrics().density)))
                .load(placeHolderDrawable)
                .into(imageView);
    }

    // obtain a request for given pool
    private GlideRequest<Drawable> buildPoolRequest(BaseActivity activity, RotatingUrlList pool, Uri uri) {
        // The path is captured before uri is reassigned, so every pool base in the chain is joined
        // to this same path.
        String path = uri.getPath();
        // use current url as starting point
        if (pool != null) {
            // getCurrent returns an empty string for an empty pool, which leaves just the path in
            // the parsed URI.
            String currentBase = pool.getCurrent();
            uri = Uri.parse(currentBase + path);
        }
        // A null or empty path has nothing to join to a base. Only the failure image is returned,
        // and retryCounts is not touched.
        if (TextUtils.isEmpty(path)) {
            return GlideHelper.getRequests(activity).load(Integer.valueOf(R.drawable.image_default_load_fail));
        }

        // 无记录时取极大值，直接落到失败图
        Integer rCount = retryCounts.get(path);
        // Each nested buildPoolRequest call raises the count by one, so the count records how deep
        // the chain for this path has been built.
        if (rCount == null) { rCount = Integer.MAX_VALUE/2; } else { rCount++; }
        retryCounts.put(path, rCount);

        if (pool != null && rCount <= pool.size()) {
            // The count starts at 1 here, so rCount - 1 walks the pool from item 0, whatever the
            // pool's own current index is.
            Uri retryUri = Uri.parse(pool.getItem(rCount-1) + path);
            return GlideHelper.getRequests(activity).load(retryUri).error(buildPoolRequest(activity, pool, uri));
        }

        // all other attempts exhausted
        retryCounts.put(path, 0);
        // The count was reset to 0 just before this return. The next chain built for this path
        // therefore starts again from the first pool entry.
        return GlideHelper.getRequests(activity).load(Integer.valueOf(R.drawable.image_default_load_fail));
    }

    @Override
    public void loadResourceHead(BaseActivity activity, ImageView imageView, int resourceId) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        GlideHelper.getRequests(activity)
                .asDrawable()
                .load(Integer.valueOf(resourceId))
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Uses the drawable as model, placeholder and error alike, so the view shows it whatever the
     * outcome.
     */
    private void loadDrawable(BaseActivity activity, ImageView imageView, Drawable placeHolderDrawable) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        GlideHelper.getRequests(activity)
                .asDrawable()
                .load(placeHolderDrawable)
                .error(placeHolderDrawable)
                .placeholder(placeHolderDrawable)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadHeadByUrl(BaseActivity activity, String url, final ImageEngine.ResultCallback<Drawable> callback) {
        if (activity == null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { return; }

        if (!TextUtils.isEmpty(url)) {
            // The request goes through the loader's context rather than activity, so its lifecycle
            // follows that context. SimpleTarget's default size loads the original dimensions. The
            // callback runs only when the resource is ready; it is not called on failure.
            GlideHelper.getRequests(context).
                    asDrawable().
                    load(url).
                    into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (callback != null) {
                                callback.onResult(toRounded(context, resource));
                            }
                        }
                    });
        }
    }

    @Override
    @Nullable
    public File getHeadFile(String uri) {
        // Returns null for empty input, when no cached entry exists, or when opening or reading
        // the cache throws.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // A GlideUrl for the string is combined with the empty signature, and SafeKeyGenerator
        // hashes the pair into the file name used as the lookup key.
        Key key =
                new CombinedKey(new GlideUrl(uri), EmptySignature.obtain());

        String safeKey = new SafeKeyGenerator().getSafeKey(key);
        // The cache is opened with app version 1, one value per entry, and the same directory and
        // 250 MB limit as DiskCacheModule.
        try {
            // 按 Glide 的缓存 key 在磁盘缓存目录中查找对应文件
            DiskLruCache.Value value = DiskLruCache.open(new File(MainApp.getInstance().getPathConfig().getDirPath("CACHE")),
                    1,
                    1,
                    250 * 1024 * 1024).get(safeKey);
            // get returns null when no entry exists under safeKey. Index 0 is the single value
            // file each entry has under this configuration.
            if (value != null) {
                return value.getFile(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
