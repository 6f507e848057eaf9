/*
 * A custom ImageView that paints a filled rounded body with one line of centred text and a
 * triangular arrow on one side. Styled attributes supply arrow size, direction, margins, colours,
 * text and orientation. measureBubble gives the body size from the text width, getWrapContentSize
 * adds the arrow and padding for onMeasure, and onDraw draws the triangle and then the body at an
 * offset that leaves room for it. BubblePopup reads the margin, width and direction getters to
 * line the popup up with the arrow tip.
 */
package com.selnotec.main.widget.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnotec.iminc.AttrIds;

/**
 * The direction values are 0 (arrow on top, pointing up), 1 (bottom, pointing down), 2 (left,
 * pointing left) and 3 (right, pointing right).
 */
public class BubbleView extends ImageView {

    /**
     * Kept for the dpToPx calls in measureBubble, which runs on every measure and draw.
     */
    private Context context;

    //箭头的宽
    private float arrowWidth;
    //箭头的高
    private float arrowHeight;
    //箭头的方向
    private int arrowDirection;
    //水平显示
    private boolean horizontal;
    //圆角半径
    private float cornerRadius;
    //箭头与顶部的间距
    private float arrowMarginTop;
    //箭头与底部的间距
    private float arrowMarginBottom;
    //箭头与左边的间距
    private float arrowMarginLeft;
    //箭头与右边的间距
    private float arrowMarginRight;

    private int backgroundColor;
    private int textColor;
    private float textSize;
    private String text;
    /**
     * One paint is shared by the arrow, the body and the text. Its colour, text size and alignment
     * are set again before each use.
     */
    private Paint paint;

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Values are read by index into the styleable array, so each index must match the order of
        // AttrIds.Styleable.BubbleView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.Styleable.BubbleView);
        // The defaults are an arrow 15dp wide and 8dp high, a corner radius of 5dp and margins of
        // 0.
        arrowWidth = typedArray.getDimension(6, dpToPx(15,context));
        arrowHeight = typedArray.getDimension(1, dpToPx(8,context));
        arrowDirection = typedArray.getInt(0, 0);
        // The flag is true only when attribute 12 is 0, which is also its default. A bubble is
        // therefore horizontal unless this attribute is set otherwise.
        horizontal = typedArray.getInt(12,0) == 0;
        cornerRadius = typedArray.getDimension(11, dpToPx(5,context));
        arrowMarginTop = typedArray.getDimension(5, 0);
        arrowMarginLeft = typedArray.getDimension(3, 0);
        arrowMarginBottom = typedArray.getDimension(2, 0);
        arrowMarginRight = typedArray.getDimension(4, 0);
        // The default colours are opaque red for the body and opaque white for the text. The
        // default text size of 14 is in pixels and is not scaled.
        backgroundColor = typedArray.getColor(7, 0xFFFF0000);
        textColor = typedArray.getColor(9, 0xFFFFFFFF);
        textSize = typedArray.getDimension(10, 14);
        text = typedArray.getString(8);
        // A missing text attribute becomes an empty string, so measureText and drawText receive a
        // non-null value.
        text = text == null ? "" : text;
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
    }


    /**
     * Scales by densityDpi / 160. For example, 15dp at 480 dpi is 15 * 3 = 45 px.
     */
    private static float dpToPx(float dp,Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws any image drawable first, so the bubble paints over it.
        super.onDraw(canvas);

        Path path = new Path();
        //左右值
        float pointX;
        float pointY;
        float pointX1;
        float pointY1;
        float pointX2;
        float pointY2;
        float[] size;

        // Each case builds a triangle with base corners (pointX, pointY) and (pointX1, pointY1)
        // and apex (pointX2, pointY2). It fills the triangle, then draws the body against its
        // base.
        switch (arrowDirection) {
            case 0:
                // A positive right margin takes priority over the left one. The arrow's outer edge
                // then sits marginRight in from the view's right edge.
                if (arrowMarginRight > 0) {
                    pointX = (getWidth() - arrowMarginRight);
                    pointX1 = (getWidth() - arrowMarginRight - arrowWidth);
                } else {
                    pointX = (getPaddingLeft() + arrowMarginLeft);
                    pointX1 = (getPaddingLeft() + arrowWidth + arrowMarginLeft);
                }

                pointX2 = ((pointX + pointX1) / 2);
                //上下值
                pointY = (getPaddingTop() + arrowHeight);
                pointY1 = (getPaddingTop() + arrowHeight);
                pointY2 = getPaddingTop();
                //画三角形
                path.moveTo(pointX, pointY);
                path.lineTo(pointX1, pointY1);
                path.lineTo(pointX2, pointY2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop() + arrowHeight);
                break;
            case 1:
                size = measureBubble(horizontal);

                if (arrowMarginRight > 0) {
                    pointX = (getWidth() - arrowMarginRight);
                    pointX1 = (getWidth() - arrowMarginRight - arrowWidth);
                } else {
                    pointX = (getPaddingLeft() + arrowMarginLeft);
                    pointX1 = (getPaddingLeft() + arrowWidth + arrowMarginLeft);
                }
                pointX2 = ((pointX + pointX1) / 2);
                // The base sits at the body's height below the top padding, and the apex is
                // arrowHeight further down.
                pointY = (getPaddingTop() + size[1]);
                pointY1 = (getPaddingTop() + size[1]);
                pointY2 = (getPaddingTop() + size[1] + arrowHeight);
                path.moveTo(pointX, pointY);
                path.lineTo(pointX1, pointY1);
                path.lineTo(pointX2, pointY2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop());
                break;
            case 2:
                // Arrows on the left or right use marginBottom when it is positive, otherwise
                // marginTop.
                if (arrowMarginBottom > 0) {
                    pointY = (getPaddingTop() + getHeight() - arrowMarginBottom);
                    pointY1 = (getPaddingTop() + getHeight() - arrowMarginBottom - arrowWidth);
                } else {
                    pointY = (getPaddingTop() + arrowMarginTop);
                    pointY1 = (getPaddingTop() + arrowMarginTop + arrowWidth);
                }
                pointY2 = ((pointY + pointY1) / 2);
                //左右值
                pointX = (getPaddingLeft() + arrowHeight);
                pointX1 = (getPaddingLeft() + arrowHeight);
                pointX2 = getPaddingLeft();
                //画三角形
                path.moveTo(pointX, pointY);
                path.lineTo(pointX1, pointY1);
                path.lineTo(pointX2, pointY2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft() + arrowHeight, getPaddingTop());
                break;
            case 3:
                size = measureBubble(horizontal);
                if (arrowMarginBottom > 0) {
                    pointY = (getPaddingTop() + getHeight() - arrowMarginBottom);
                    pointY1 = (getPaddingTop() + getHeight() - arrowMarginBottom - arrowWidth);
                } else {
                    pointY = (getPaddingTop() + arrowMarginTop);
                    pointY1 = (getPaddingTop() + arrowMarginTop + arrowWidth);
                }
                pointY2 = ((pointY + pointY1) / 2);
                //左右值
                pointX = (getPaddingLeft() + size[0]);
                pointX1 = (getPaddingLeft() + size[0]);
                pointX2 = (getPaddingLeft() + size[0] + arrowHeight);
                //画三角形
                path.moveTo(pointX, pointY);
                path.lineTo(pointX1, pointY1);
                path.lineTo(pointX2, pointY2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop());
                break;
            // Other direction values draw nothing beyond super's content.
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Replaces super's result only when a dimension is AT_MOST. Both AT_MOST gives the
        // wrap-content size; when only one is AT_MOST, that axis takes the wrap size and the other
        // takes the spec size. The AT_MOST limit itself is never applied, which is why
        // BubblePopup's zero-sized specs still give the full bubble.
        int[] size = getWrapContentSize();
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(size[0], size[1]);

        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(size[0], height);

        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, size[1]);
        }
    }

    /**
     * For directions 0 and 1 the arrow adds to the height; for any other value it adds to the
     * width. Padding on both axes is then added. For example, a 140x88 body with arrowHeight 16,
     * direction 0 and no padding gives 140x104.
     */
    private int[] getWrapContentSize() {


        float[] size = measureBubble(horizontal);

        int[] result = new int[2];
        switch (arrowDirection) {
            case 0:
            case 1:
                result[0] = (int) size[0];
                result[1] = (int) (size[1] + arrowHeight);
                break;
            default:
                result[0] = (int) (size[0] + arrowHeight);
                result[1] = (int) size[1];
                break;
        }
        result[0] += getPaddingLeft() + getPaddingRight();
        result[1] += getPaddingTop() + getPaddingBottom();

        return result;
    }

    /**
     * The long side is 20dp plus the text width at textSize, and the short side is 44dp.
     * horizontal puts the long side across. For example, at density factor 2 with 100 px of text,
     * the body is 140x88 when horizontal and 88x140 otherwise.
     */
    private float[] measureBubble(boolean horizontal) {
        float[] result = new float[2];
        String textStr = text;
        // The text size must be set before measureText. drawBubble also relies on it being set
        // here before getFontMetrics.
        paint.setTextSize(textSize);

        float textWidth = paint.measureText(textStr);
        float length = dpToPx(20,context) + textWidth;
        float height = dpToPx(44,context);

        if (horizontal) {
            result[0] = length;
            result[1] = height;
        } else {
            result[0] = height;
            result[1] = length;
        }

        return result;
    }

    private void drawBubble(Canvas canvas, float offsetX, float offsetY) {
        float[] size = measureBubble(horizontal);
        RectF rectF = new RectF(offsetX, offsetY, offsetX + size[0], offsetY + size[1]);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        // Centre alignment makes drawText's x the text midpoint, so passing centerX centres the
        // text horizontally.
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // top is negative and bottom positive, so centerY - (top + bottom) / 2 centres the text
        // vertically. For example, centerY 50, top -30 and bottom 8 give 50 + 15 - 4 = 61.
        int baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2);
        canvas.drawText(text, rectF.centerX(), baseLineY, paint);
    }

    public float getArrowMarginLeft() {
        return arrowMarginLeft;
    }

    public float getArrowMarginRight() {
        return arrowMarginRight;
    }

    public float getArrowMarginTop() {
        return arrowMarginTop;
    }

    public float getArrowMarginBottom() {
        return arrowMarginBottom;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public int getArrowDirection() {
        return arrowDirection;
    }

    public void setArrowDirection(int arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    /**
     * Setting either horizontal margin clears both first, so at most one of them is non-zero
     * afterwards. The top and bottom margins are not touched.
     */
    public void setArrowMarginLeft(float arrowMarginLeft) {
        resetArrowMargins();
        this.arrowMarginLeft = arrowMarginLeft;
    }
    private void resetArrowMargins()
    {
        this.arrowMarginLeft = 0.0f;
        this.arrowMarginRight = 0.0f;
    }

    public void setArrowMarginRight(float arrowMarginRight) {
        resetArrowMargins();
        this.arrowMarginRight = arrowMarginRight;
    }

    public void setText(String text) {
        this.text = text;
    }
}
