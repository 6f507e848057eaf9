/*
 * RelativeLayout that clips its children to its bounds with the top two corners rounded, caching
 * the clip path until its size changes.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AppGuideInfoRelativeLayout extends RelativeLayout {

    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private Path clipPath = null;
    private boolean clipEnabled = true;

    public AppGuideInfoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySoftwareLayer();
    }

    /**
     * On API 11 to 17 the layer is switched to software so that canvas.clipPath works, because
     * hardware drawing does not support it before API 18.
     */
    private void applySoftwareLayer() {
        if (Build.VERSION.SDK_INT < 18 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private Path buildClipPath(int width, int height) {
        if (clipPath != null && cachedWidth == width && cachedHeight == height)
            return clipPath;

        cachedWidth = width;
        cachedHeight = height;

        clipPath = new Path();

        // The eight radii pair x and y for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners get a radius of 7.
        clipPath.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight), new float[]{7, 7, 7, 7,
                0, 0, 0, 0}, Path.Direction.CW);
        return clipPath;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int cvWidth = getWidth();
        int cvHeight = getHeight();

        if (clipEnabled) {
            try {
                canvas.clipPath(buildClipPath(cvWidth, cvHeight));
            } catch (UnsupportedOperationException e) {
                // If the canvas refuses path clipping, clipping is switched off for the life of
                // this view and children draw unclipped.
                clipEnabled = false;
            }
        }
        super.dispatchDraw(canvas);
    }
}
