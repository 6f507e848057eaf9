package com.selnotec.main.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.BaseViewData;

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

    /** Shows the drawable unless the listener shows it itself. */
    public void applyDrawableWithListener(ImageView imageView, ImageView.ScaleType scaleType, Drawable drawable, DrawableListener listener) {
        if (listener == null || !listener.onDrawableReady(toBitmap(drawable), drawable)) {
            applyDrawable(imageView, scaleType, drawable);
        }
    }

    /** A built-in drawable by its resource name ("service_account"), or null when there is none. */
    public Drawable getIcon(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /**
     * The head that stands in for the picture of a user that is switched off (the app's icon);
     * null when the picture is to be loaded.
     */
    public Drawable getStatusIcon(int type, int index, boolean customized, int headType, boolean enabled) {
        if ((type != 0 && type != 99) || enabled) {
            return null;
        }
        return ContextCompat.getDrawable(context, R.drawable.ic_launcher);
    }

    /** The round built-in head of a group type (1 group, 2 discussion, 3 department). */
    public void loadHeadIcon(int type, ImageView imageView) {
        int id;
        switch (type) {
            case 1: id = R.drawable.head_norgroup; break;
            case 2: id = R.drawable.head_disgroup; break;
            case 3: id = R.drawable.head_cogroup; break;
            default: return;
        }
        setRoundedDrawable(context, ContextCompat.getDrawable(context, id), imageView);
    }

    public void setWebAppDefault(ImageView imageView) {
        imageView.setImageResource(R.drawable.head_webapp_default);
    }

    /** Loads the head picture at the view data's address (its memo), round-cornered. */
    public void displayHead(BaseActivity activity, ImageView imageView, BaseViewData data, DrawableListener listener) {
        String url = data.getMemo();
        loadUriHeadFull(activity, imageView, Uri.parse(url == null ? "" : url),
                ContextCompat.getDrawable(context, R.drawable.image_default_loading), 4, listener);
    }

    /** Loads the head picture at the view data's address (its memo) as it is. */
    public void displayHeadSimple(BaseActivity activity, ImageView imageView, BaseViewData data) {
        String url = data.getMemo();
        loadUriHeadWithPlaceholder(activity, imageView, Uri.parse(url == null ? "" : url),
                ContextCompat.getDrawable(context, R.drawable.image_default_loading));
    }

    /** The view data's head picture as far as it is in the cache, round; null when it is not. */
    public RoundedBitmapDrawable getAvatar(BaseActivity activity, BaseViewData data) {
        File file = getHeadFile(data.getMemo());
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : bitmapToRounded(activity, bitmap);
    }

    /** Loads the view data's head picture and tells the listener once it is there. */
    public void loadHeadAsync(BaseActivity activity, final BaseViewData data, final BaseViewData.ChangeListener listener) {
        loadHeadByUrl(activity, data.getMemo(), new ResultCallback<Drawable>() {
            @Override
            public void onResult(Drawable result) {
                listener.onChanged(data.getKey(), data);
            }
        });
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
