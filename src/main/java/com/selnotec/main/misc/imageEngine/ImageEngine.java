package com.selnotec.main.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.selnotec.main.activity.BaseActivity;

import java.io.File;

/**
 * Loads head images and pictures into views (GlideImageLoader does the loading) and makes the
 * round versions of them.
 */
public abstract class ImageEngine {

    /** The end of a load into a view. */
    public interface LoadListener {
        void onSuccess();

        void onFailure();
    }

    /** A loaded picture before it is shown; true when the listener has shown it itself. */
    public interface DrawableListener {
        boolean onDrawableReady(Bitmap bitmap, Drawable drawable);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    protected final Context context;

    protected ImageEngine(Context context) {
        this.context = context;
    }

    public abstract void loadUriHead(BaseActivity activity, ImageView imageView, Uri uri);

    public abstract void loadUriHeadWithSize(BaseActivity activity, ImageView imageView, Uri uri, int screenWidthDp);

    public abstract void loadUriHeadWithPlaceholder(BaseActivity activity, ImageView imageView, Uri uri, Drawable placeHolder);

    public abstract void loadUriHeadFull(BaseActivity activity, ImageView imageView, Uri uri, Drawable placeHolder, int cornerDp, DrawableListener listener);

    public abstract void loadUriHeadWithListener(BaseActivity activity, ImageView imageView, Uri uri, LoadListener listener);

    public abstract void loadStringHeadWithListener(BaseActivity activity, ImageView imageView, String stringUri, LoadListener listener);

    public abstract void loadResourceHead(BaseActivity activity, ImageView imageView, int resourceId);

    /** Loads the image at the address and hands its round version to the callback. */
    public abstract void loadHeadByUrl(BaseActivity activity, String url, ResultCallback<Drawable> callback);

    /** The cached file of an image address, or null. */
    public abstract File getHeadFile(String uri);

    /** The drawable as a circle. */
    public RoundedBitmapDrawable toRounded(Context ctx, Drawable drawable) {
        RoundedBitmapDrawable rounded = bitmapToRounded(ctx, toBitmap(drawable));
        rounded.setCircular(true);
        return rounded;
    }

    /** The drawable with round corners of the given radius (dp). */
    public RoundedBitmapDrawable toRoundedWithRadius(Context ctx, Drawable drawable, int radiusDp) {
        RoundedBitmapDrawable rounded = bitmapToRounded(ctx, toBitmap(drawable));
        rounded.setCornerRadius(radiusDp * ctx.getResources().getDisplayMetrics().density);
        return rounded;
    }

    public RoundedBitmapDrawable bitmapToRounded(Context ctx, Bitmap bitmap) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
        rounded.setAntiAlias(true);
        return rounded;
    }

    public void setRoundedDrawable(Context ctx, Drawable drawable, ImageView imageView) {
        imageView.setImageDrawable(toRounded(ctx, drawable));
    }

    public void setRoundedDrawableWithRadius(Context ctx, Drawable drawable, ImageView imageView, int radiusDp) {
        imageView.setImageDrawable(toRoundedWithRadius(ctx, drawable, radiusDp));
    }

    public void applyDrawable(ImageView imageView, ImageView.ScaleType scaleType, Drawable drawable) {
        imageView.setScaleType(scaleType);
        imageView.setImageDrawable(drawable);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
