package com.selnotec.main.widget.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotec.main.widget.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * Shows a picture fitted into the view with a crop window over it (when crop is enabled). The
 * current crop is read in the picture's own pixels (getCurX..getCurHeight, getCroppedImage).
 */
public class CropImageView extends FrameLayout {

    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private Bitmap mBitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayView = new CropOverlayView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        reset();
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /** Turns the picture clockwise by degrees; the window covers the whole turned picture. */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /** Puts the window back over the whole picture. */
    public void reset() {
        RectF shown = new RectF();
        int width = getWidth();
        int height = getHeight();
        if (mBitmap != null && width > 0 && height > 0) {
            float scale = Math.min(width / (float) mBitmap.getWidth(), height / (float) mBitmap.getHeight());
            float shownWidth = mBitmap.getWidth() * scale;
            float shownHeight = mBitmap.getHeight() * scale;
            shown.set((width - shownWidth) / 2, (height - shownHeight) / 2, (width + shownWidth) / 2, (height + shownHeight) / 2);
        }
        overlayView.setImageRect(shown);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    public void release() {
        imageView.setImageBitmap(null);
        mBitmap = null;
    }

    public void setIsEnabledCrop(boolean enabled) {
        overlayView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnViewChangedListener(CropOverlayView.OnViewChangedListener listener) {
        overlayView.setOnViewChangedListener(listener);
    }

    /** Picture pixels per shown pixel (1 before the first layout). */
    private float pixelScale() {
        RectF shown = overlayView.getImageRect();
        return mBitmap == null || shown.isEmpty() ? 1f : mBitmap.getWidth() / shown.width();
    }

    public int getCurX() {
        return Math.round((overlayView.getCropRect().left - overlayView.getImageRect().left) * pixelScale());
    }

    public int getCurY() {
        return Math.round((overlayView.getCropRect().top - overlayView.getImageRect().top) * pixelScale());
    }

    public int getCurWidth() {
        if (mBitmap == null) {
            return 0;
        }
        RectF crop = overlayView.getCropRect();
        return crop.isEmpty() ? mBitmap.getWidth()
                : Math.min(mBitmap.getWidth() - getCurX(), Math.round(crop.width() * pixelScale()));
    }

    public int getCurHeight() {
        if (mBitmap == null) {
            return 0;
        }
        RectF crop = overlayView.getCropRect();
        return crop.isEmpty() ? mBitmap.getHeight()
                : Math.min(mBitmap.getHeight() - getCurY(), Math.round(crop.height() * pixelScale()));
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, getCurX(), getCurY(), Math.max(1, getCurWidth()), Math.max(1, getCurHeight()));
    }
}
