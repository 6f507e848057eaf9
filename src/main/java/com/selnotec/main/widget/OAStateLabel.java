/*
 * Draws a diagonal coloured band across the view's top-right corner with text running along it,
 * once setLabel has been called. Each draw passes the canvas size to updateGeometry. That method
 * rebuilds the band and text paths only when the size changes, and it holds off on a new size
 * until the size has persisted. Text size follows the stored width, so a size change also
 * re-measures the text through setText.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class OAStateLabel extends View {

    // 连续尺寸变化计数
    private int clickCount = 0;

    // 是否显示标签
    private boolean hasLabel = false;

    // 填充色
    private int color = Color.BLUE;
    private Paint fillPaint = null; // 填充Paint

    // 文字
    private String text = "";
    private Paint textPaint = null; // 文字Paint
    private Path textPath = null;   // 文字Path
    private int textWidth = 0;      // 正常情况下文本的宽度
    private int textHeight = 0;     // 正常情况下文本的高度

    // 三角
    private Path arrowPath = null;

    // 角标宽高
    private int width = 0;
    private int height = 0;

    public OAStateLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    private void init() {
        // At API level 18 and below the view draws in a software layer. The same API check widens
        // the text path in updateGeometry.
        if (Build.VERSION.SDK_INT <= 18) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }

        this.setColor(Color.parseColor("#881890f8"));
        this.setText("");
    }

    private void setText(String text) {
        if (this.textPaint == null) {
            this.textPaint = new Paint();
            this.textPaint.setColor(Color.WHITE);
        }
        // Before any size is known the text size is 20. After that it is width*0.5/√2*0.75, so a
        // width of 200 gives about 53.
        this.textPaint.setTextSize(this.width <= 0 ? 20f
                : (float) (this.width * 0.5 / Math.sqrt(2) * 0.75));
        this.text = text;

        Rect rect = new Rect();
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // textPath is cleared only when the text bounds change, so updateGeometry rebuilds it on
        // the next draw.
        if (rect.width() != this.textWidth || rect.height() != this.textHeight) {
            this.textWidth = rect.width();
            this.textHeight = rect.height();

            this.textPath = null; // 刷新路径
        }
    }

    private void setColor(int color) {
        if (this.fillPaint == null) {
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
        }
        this.color = color;
        this.fillPaint.setColor(this.color);
    }

    /**
     * Nothing is drawn until the first call. Calling it again changes the label.
     */
    public void setLabel(int color, String text) {
        this.setText(text);
        this.setColor(color);

        this.hasLabel = true;

        this.invalidate();
    }

    private void updateGeometry(int width, int height) {
        // A new size replaces the stored one only once clickCount reaches 5. Each differing call
        // adds one and a matching call resets the count. Example: with 200x200 stored and draws at
        // 180x180, the first four draws keep 200 and the fifth adopts 180.
        if (this.width != 0 && this.height != 0) {
            if (this.width != width || this.height != height) {
                this.clickCount++;
                if (clickCount < 5) {
                    // 去掉错误的宽高改动
                    width = this.width;
                    height = this.height;
                }
            } else {
                // 复位
                this.clickCount = 0;
            }
        }

        // 更新路径
        if (this.textPath != null && this.arrowPath != null) {
            if (this.width == width && this.height == height) {
                return;
            }
        }

        int lastWidth = this.width;
        int lastHeight = this.height;
        this.width = width;
        this.height = height;
        // The band runs from the top-left corner to the top middle, then to the middle of the
        // right edge and the bottom-right corner, then closes back.
        if (this.arrowPath == null || lastWidth != width || lastHeight != height) {
            this.arrowPath = new Path();
            this.arrowPath.moveTo(0, 0);
            this.arrowPath.lineTo(this.width * 0.5F, 0);
            this.arrowPath.lineTo(this.width, this.height * 0.5F);
            this.arrowPath.lineTo(this.width, this.height);
            this.arrowPath.close();
        }

        if (lastWidth != width || lastHeight != height) {
            this.setText(this.text);
        }

        if (this.textPath != null && lastWidth == width && lastHeight == height) {
            return;
        }

        // 计算文字的宽度
        float gap = (float) this.textWidth / (float)
                Math.sqrt(
                        (float) (width * width) / (height * height) + 1
                );
        // gap and domain split the text width into vertical and horizontal extents along the
        // diagonal, centred in the view. Example: 200x200 with textWidth 100 gives gap and domain
        // of about 70.7, a top-left of (64,64) and a bottom-right of (134,134).
        float domain = gap * this.width / this.height;

        int leftTopX = (int) ((this.width - domain) / 2);
        int leftTopY = (int) ((this.height - gap) / 2);

        int rightBottomX = (int) (leftTopX + domain);
        int rightBottomY = (int) (leftTopY + gap);

        if (Build.VERSION.SDK_INT <= 18) {
            rightBottomX += 10;
            rightBottomY += 10;
        }

        // These offsets shift the path across the diagonal. With a width of 200 and textHeight 40,
        // textXStart is (100-56.6)/3 = 14, so in the example above the path runs from (78,50) to
        // (148,120).
        int textXStart = (int) ((this.width * 0.5 - this.textHeight * Math.sqrt(2)) / 3);
        int textYStart = (int) ((this.height * 0.5 - this.textHeight * Math.sqrt(2) ) / 3);

        this.textPath = new Path();
        this.textPath.moveTo(leftTopX + textXStart, leftTopY - textXStart);
        this.textPath.lineTo(rightBottomX + textYStart, rightBottomY - textYStart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas size, not the view's layout size, drives the geometry.
        this.updateGeometry(canvas.getWidth(), canvas.getHeight());

        if (this.hasLabel) {
            canvas.drawPath(this.arrowPath, this.fillPaint);
            canvas.drawTextOnPath(this.text, this.textPath, 0, 0, this.textPaint);
        }
    }
}
