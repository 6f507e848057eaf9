package com.selnotec.main.widget.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import com.selnotec.main.adapter.UploadCallback;

/**
 * ImageView whose picture can be zoomed (pinch, double tap: 1, mid, max, 1) and dragged while
 * zoomed. The picture is shown fitted (or centred with ScaleType.CENTER); the zoom sits on top.
 * The event listener hears a single tap as onPause, a double tap as onStart, and a drag or pinch
 * as onCancel (once a gesture).
 */
public class PhotoView extends ImageView implements TouchGestureDetector.GestureListener {

    private float midScale = 1.75f;
    private float maxScale = 3f;
    private ScaleType displayType = ScaleType.FIT_CENTER;
    private Matrix baseMatrix;
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private TouchGestureDetector scaleDragDetector;
    private GestureDetector tapDetector;
    private UploadCallback eventListener;
    private boolean gestureReported;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getScaleType() != ScaleType.MATRIX) {
            displayType = getScaleType();
        }
        baseMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = TouchGestureDetector.create(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (eventListener != null) eventListener.onPause();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (eventListener != null) eventListener.onStart();
                float scale = getScale();
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : 1f;
                userMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        updateBaseMatrix();
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setOnImageEventOccurListener(UploadCallback listener) {
        this.eventListener = listener;
    }

    /** Back to the unzoomed picture. */
    public void resetScale() {
        userMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (baseMatrix == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            displayType = scaleType;
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            return;
        }
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (displayType == ScaleType.CENTER || width <= 0 || height <= 0) {
                baseMatrix.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
            } else {
                baseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                        Matrix.ScaleToFit.CENTER);
            }
        }
        userMatrix.reset();
        applyMatrix();
    }

    /** Keeps the zoomed picture over the view: centred where it is smaller, edge to edge where larger. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
            float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureReported = false;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // A zoomed picture keeps the drag; unzoomed, the pager may take the swipe.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || ev.getPointerCount() > 1);
        }
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < 1f) {
            resetScale();
        }
        return true;
    }

    private void reportGesture() {
        if (!gestureReported && eventListener != null) {
            gestureReported = true;
            eventListener.onCancel();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDragDetector.isScaling() || getScale() <= 1.01f) {
            return;
        }
        reportGesture();
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if (scale * scaleFactor > maxScale || scale * scaleFactor < 0.75f) {
            return;
        }
        reportGesture();
        userMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }
}
