/*
 * A RelativeLayout that paints a filled shape behind its children before they draw. The shape is a
 * rectangle with rounded top corners whose arcs are headHeight across, rebuilt from the current
 * size on every draw. On API 19 and up it is further cut to the part lying inside the lower half
 * of an ellipse that spans the full width and reaches the full height at its center.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

/**
 * 凹头部
 */
public class CurveHeadView extends RelativeLayout {
    /**
     * Diameter in pixels of each top-corner arc; it comes from the styled attribute at index 1 and
     * falls back to a dimension resource.
     */
    private int headHeight;
    private int fillColor;
    private Paint fillPaint;
    private Path clipPath, curvePath;
    private RectF cornerRect;

    public CurveHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, AttrIds.Styleable.CurveHeadView, defStyleAttr, 0);

        headHeight = a.getDimensionPixelSize(1,
                getResources().getDimensionPixelSize(R.dimen.custom_dialog_head_height));
        fillColor = a.getColor(0,
                getResources().getColor(R.color.dodgerblue));

        a.recycle();
        initDrawing();
    }

    private void initDrawing() {
        clipPath = new Path();
        curvePath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        cornerRect = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();

        curvePath.reset();
        // Example: headHeight 40 puts the start at x = 20, and each corner square is 40 px, so the
        // corners have a 20 px radius.
        curvePath.moveTo(headHeight / 2, 0);
        cornerRect.set(width - headHeight, 0, width, headHeight);
        // A sweep from 270 to 360 degrees draws the top-right corner from its top edge down to its
        // right edge.
        curvePath.arcTo(cornerRect, 270, 90);
        curvePath.lineTo(width, height);
        curvePath.lineTo(0, height);
        cornerRect.set(0, 0, headHeight, headHeight);
        // A sweep from 180 to 270 degrees draws the top-left corner, which returns the path to the
        // top edge where it started.
        curvePath.arcTo(cornerRect, 180, 90);
        curvePath.close();

        Path path = curvePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Path.op 需要 API 19
            clipPath.reset();
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            // This rectangle is centered on the top edge, so the arc from 0 to 180 degrees traces
            // the lower half of an ellipse from the right edge, through the bottom center, to the
            // left edge.
            cornerRect.set(0, -height, width, height);
            clipPath.moveTo(width, 0);
            clipPath.arcTo(cornerRect, 0, 180);
            clipPath.close();
            // Keeps only the area that lies inside both the half-ellipse and the rounded
            // rectangle; below API 19 the rounded rectangle alone is filled.
            clipPath.op(curvePath, Path.Op.INTERSECT);

            path = clipPath;
        }

        canvas.drawPath(path, fillPaint);
        // Children draw after the fill so they appear on top of it.
        super.dispatchDraw(canvas);
    }
}
