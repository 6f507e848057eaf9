/*
 * Draws a four-slot PIN indicator on a strip whose height is a quarter of its width. setData tells
 * it how many characters have been typed, so the first pswLength slots show a filled dot and the
 * rest show a short dash. The color comes from styled attribute 0 and defaults to black; the
 * measured width and height are cached in fields for onDraw.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.ScreenInfo;

public class InputPswLayout extends View {

    private Paint paint;
    private int width;
    private int height;

    private Context context;

    public InputPswLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.InputPswLayout);
        this.color = ta.getColor(0,
                getResources().getColor(R.color.black));
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int default_width = 200;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's width, AT_MOST caps it at 200 px, and UNSPECIFIED keeps 200.
        // The parent's height is ignored, so an exact width of 400 gives a 400x100 view.
        if (widthMode == MeasureSpec.EXACTLY) {
            //确切值，可以直接拿过来用
            default_width = widthSize;
        }else if(widthMode == MeasureSpec.AT_MOST){
            default_width = Math.min(200,widthSize);
        }else{
            //未予约束，可以直接取我们的默认值
        }

        width=default_width;
        height=default_width/4;

        setMeasuredDimension(width, height);
    }


    private int pswLength;
    private int color;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // width/8 is half a slot's width: each of the four slots is width/4 wide, so slot i is
        // centred at (2i+1)*width/8. For width 400 this is 50, which puts the centres at 50, 150,
        // 250 and 350. The same value serves as the dot's y, matching height/2 up to rounding.
        int centerY = width / 8;
        paint.setColor(color);
        for (int i = 0; i < 4; i++) {
            if (i < pswLength) {
                int centerX = ((i * 2) + 1) * centerY;
                float radius = ScreenInfo.pxToDp(30.0F, context);
                canvas.drawCircle(centerX, centerY, radius, paint);
            } else {
                float startY = height / 2;
                float stopY = height / 2;

                // The dash spans the middle half of slot i, from (2i+0.5) to (2i+1.5) half-slot
                // units; for slot 1 at width 400 that is x 125 to 175.
                double startX = (0.5d + 2 * i) * centerY;
                double stopX = (1.5d + 2 * i) * centerY;
                paint.setStrokeWidth(ScreenInfo.pxToDp(5.0F, context));
                canvas.drawLine((float) startX, startY, (float) stopX, stopY, paint);
            }
        }
    }

    /**
     * Only the length of msg matters; it is capped at 4 and a redraw is requested. A null msg
     * throws on length().
     */
    public void setData(String msg) {

        int len = msg.length();
        if (len < 0) {
            len = 0;
        }
        if (len > 4) {
            len = 4;
        }
        pswLength = len;
        invalidate();
    }
}
