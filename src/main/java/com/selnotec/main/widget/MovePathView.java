/*
 * Freehand drawing surface. Touch down starts a new subpath at the finger, each move adds a
 * straight segment to it and repaints, and onDraw strokes the accumulated path in red. All strokes
 * stay in one Path until clear() or setPathWidth() resets it. The view also records its size and
 * the bounding box of the touched points in minX/minY/maxX/maxY.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//可以移动的曲线
public class MovePathView extends View{


    private Paint paint;
    private Path path;

    /**
     * Stroke width in pixels; it applies to the whole path.
     */
    private int strokeWidth = 4;

    private int viewWidth,viewHeight;
    private int minX,minY,maxX,maxY;

    public MovePathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MovePathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();

    }

    //初始化画笔与路径
    private void initPaint(){
        paint = new Paint();
        path = new Path();

        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so secondary-pointer events match no case; returning true
        // consumes every touch regardless.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                updateBounds((int) event.getX(),(int)event.getY());
                // Each ACTION_DOWN opens a new subpath, so earlier strokes stay and are not joined
                // to the new one.
                path.moveTo(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateBounds((int) event.getX(),(int)event.getY());
                path.lineTo(event.getX(),event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

    private void updateBounds(int mx,int my){
        // 0 marks a bound as unset. After clear(), a first point (30,40) sets min and max to it; a
        // later (10,90) widens the box to x 10..30 and y 40..90.
        minX = minX==0 ? mx :Math.min(minX,mx);
        maxX = maxX==0 ? mx : Math.max(maxX,mx);

        minY = minY==0 ? my : Math.min(minY,my);
        maxY = maxY==0 ? my : Math.max(maxY,my);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path,paint);
    }

    /**
     * 设置路径的粗细
     */
    public void setPathWidth(int width){
        // Changing the width also clears the path, so earlier strokes are discarded.
        this.strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        clear();
    }

    /**
     * 获得路径的宽度
     */
    public int getPathWidth(){
        return strokeWidth;
    }

    /**
     * 清除路径
     */
    public void clear(){
        // Resetting the bounds to 0 marks them as unset for updateBounds.
        path.reset();
        maxX = maxY = minX =minY = 0;
        invalidate();
    }

}
