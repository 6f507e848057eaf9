/*
 * Shows a progress picture filling a background picture from the bottom up, with both pictures
 * taken from resources named in XML attributes. progress is a fraction from 0 to 1 and sets how
 * many bottom rows of the progress bitmap are drawn over the background. onMeasure sizes a
 * wrap-content side to the background bitmap plus padding. onDraw stretches both bitmaps together
 * to fill the padded area.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class PhotoProgressView extends View {

    private Bitmap backgroundBitmap;
    private Bitmap progressBitmap;

    private Paint paint = new Paint();

    private double progress; // 进度 [0~1]

    private Rect destRect;
    private Rect progressDestRect; // 进度渲染长方形
    private Rect progressSrcRect;  // 进度图片裁剪长方形

    public PhotoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 0 holds the starting progress, read as an integer. Indexes 1 and 2 are
        // the background and progress drawables, each falling back to the launcher icon.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.PhotoProgressView);

        int backgroundRes = a.getResourceId(1, R.drawable.ic_launcher);
        int progressRes = a.getResourceId(2, R.drawable.ic_launcher);
        this.progress = a.getInt(0, 0);

        a.recycle();

        this.backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), backgroundRes);
        this.progressBitmap = BitmapFactory.decodeResource(context.getResources(), progressRes);

        this.destRect = new Rect();
        this.progressDestRect = new Rect();
        this.progressSrcRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int newWidth = this.backgroundBitmap.getWidth() + this.getPaddingLeft() + this.getPaddingRight();
        int newHeight = this.backgroundBitmap.getHeight() + this.getPaddingTop() + this.getPaddingBottom();

        // A side given an exact or unspecified size keeps what super.onMeasure chose. Only AT_MOST
        // sides take the bitmap size plus padding.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(newWidth, newHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(newWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(widthSize, newHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int scaleWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int scaleHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

        // Centres the background bitmap at its natural size inside the padded area; the scale
        // below then stretches it.
        int dx = this.getPaddingLeft() + (scaleWidth - this.backgroundBitmap.getWidth()) / 2;
        int dy = this.getPaddingTop() + (scaleHeight - this.backgroundBitmap.getHeight()) / 2;

        // 渲染长方形
        this.destRect.set(
                dx,
                dy,
                dx + this.backgroundBitmap.getWidth(),
                dy + this.backgroundBitmap.getHeight()
        );

        // 将进度对应到截取图片的范围
        this.progressSrcRect.set(0,
                (int) (this.progressBitmap.getHeight() * (1 - this.progress)),
                this.progressBitmap.getWidth(),
                this.progressBitmap.getHeight()
        );

        // 进度渲染长方形
        int progressDX = this.getPaddingLeft() + (scaleWidth - this.progressBitmap.getWidth()) / 2;
        // The drawn part starts as many rows down as were cut from the top. Example: for a
        // 100-pixel-high progress bitmap at progress 0.3, source rows 70 to 100 are kept and drawn
        // 70 rows below the bitmap's centred top, 30 rows high.
        int progressDY = this.getPaddingTop() + (scaleHeight - this.progressBitmap.getHeight()) / 2
                + this.progressSrcRect.top;
        this.progressDestRect.set(
                progressDX,
                progressDY,
                progressDX + this.progressBitmap.getWidth(),
                progressDY + this.progressSrcRect.height()
        );

        // 放缩处理
        canvas.save();
        // Scaling about the background's centre maps it onto the whole padded area. The progress
        // bitmap gets the same factors, so the two stay aligned.
        canvas.scale(
                scaleWidth / (float) this.destRect.width(),
                scaleHeight / (float) this.destRect.height(),
                this.destRect.centerX(),
                this.destRect.centerY());
        canvas.drawBitmap(this.backgroundBitmap, null, this.destRect, this.paint);
        canvas.drawBitmap(this.progressBitmap, this.progressSrcRect, this.progressDestRect, this.paint);
        canvas.restore();
    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) double progress) {
        // Values outside 0 to 1 are clamped. postInvalidate lets this method be called off the UI
        // thread.
        if (this.progress == progress) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        this.progress = progress;

        this.postInvalidate();
    }
}
