/*
 * Stand-in for the viewfinder of the zxing capture helpers (zxing.view.ViewfinderView; the app's
 * copy of the zxing Android client is not served): it dims the preview outside a centred square,
 * marks its corners and moves the scan line image down through it.
 */
package zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
    private static final long FRAME_DELAY = 20L;
    private static final int CORNER = 40;
    private static final int CORNER_WIDTH = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final Rect lineRect = new Rect();
    private Bitmap scanLine;
    private int borderColor = Color.BLUE;
    private boolean drawBorder = true;
    private int scanLineHeight;
    private int lineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapScanLine(Bitmap scanLine) {
        this.scanLine = scanLine;
    }

    public void setScanBorderColor(int color) {
        this.borderColor = color;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setScanLineHeight(int height) {
        this.scanLineHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 5 / 8;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (drawBorder) {
            paint.setColor(borderColor);
            drawCorner(canvas, frame.left, frame.top, 1, 1);
            drawCorner(canvas, frame.right, frame.top, -1, 1);
            drawCorner(canvas, frame.left, frame.bottom, 1, -1);
            drawCorner(canvas, frame.right, frame.bottom, -1, -1);
        }

        if (scanLine != null && side > 0) {
            if (lineTop < frame.top || lineTop > frame.bottom - scanLineHeight) {
                lineTop = frame.top;
            }
            lineRect.set(frame.left, lineTop, frame.right, lineTop + scanLineHeight);
            canvas.drawBitmap(scanLine, null, lineRect, null);
            lineTop += 5;
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private void drawCorner(Canvas canvas, int x, int y, int dx, int dy) {
        canvas.drawRect(Math.min(x, x + dx * CORNER), Math.min(y, y + dy * CORNER_WIDTH),
                Math.max(x, x + dx * CORNER), Math.max(y, y + dy * CORNER_WIDTH), paint);
        canvas.drawRect(Math.min(x, x + dx * CORNER_WIDTH), Math.min(y, y + dy * CORNER),
                Math.max(x, x + dx * CORNER_WIDTH), Math.max(y, y + dy * CORNER), paint);
    }
}
