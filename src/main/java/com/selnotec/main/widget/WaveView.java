/*
 * Draws scrolling, layered sine waves that fill a square or circular view. buildWaveShader renders
 * three phase-shifted copies of one sine period into a bitmap the size of the view whenever that
 * size changes. onDraw then places the bitmap with a shader matrix, using waveShiftRatio for
 * horizontal scroll and waterLevelRatio for vertical offset. The ratio setters invalidate only
 * when the value changes, and nothing is drawn unless showWave is true.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/***************************************************************
 * 基于View封装的一个波纹控制的View动画，用于显示头像可以实现动的感觉。
 * 使用时需要注意，view的宽度不能为0。
 ***************************************************************/
public class WaveView extends View {

    /** 设置默认的样式，一般是个方形的view；*/
    private static final ShapeType DEFAULT_SHAPE = ShapeType.SQUARE;
    
    /**
     * Null until the first size change, so onDraw draws nothing before layout.
     */
    private BitmapShader waveShader;
    private Paint paint;
    private Matrix shaderMatrix;
    
    private boolean showWave;
    /**
     * 2π divided by the width, so exactly one sine period spans the view.
     */
    private double angularFrequency;
    private float amplitude;
    private float baseY;
    private float waveWidth;
    
    /**
     * A value of 0.5 keeps the wave midline at the center; lower values shift the wave down in
     * onDraw.
     */
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio = 0f;
    
    private int frontColor = 0x3fffffff;
    private int middleColor = 0x7fffffff;
    private int backColor = 0xafffffff;
    
    /**
     * Used both as the amplitude factor (15% of the height) and as the divisor in onDraw's matrix
     * scale, which is 1 at this default.
     */
    private float scaleY = 0.15f;
    private float scaleX = 1f;
    
    private ShapeType shapeType = DEFAULT_SHAPE;
    
    /** View的轮廓，比如是方形还是圆形；*/
    public enum ShapeType {
        CIRCLE, SQUARE,
    }
    
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initPaint();
    }
    
    private void initPaint() {
        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }
    
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }
    
    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildWaveShader();
    }
    
    /**
     * 构建浪的一个Shader,主要绘制这个浪的图形及其所在的位置。
     */
    private void buildWaveShader() {
        // The width must be non-zero: createBitmap rejects a zero size.
        angularFrequency = 2 * Math.PI / getWidth();
        amplitude = getHeight() * scaleY;
        baseY = getHeight() * 0.5f;
        waveWidth = getWidth();
        
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        
        // Width + 1 samples, so for width 100, i runs from 0 to 100 and sin(2π·100/100) equals the
        // value at i = 0, which lets the tiles join.
        int verticalSteps = getWidth() + 1;
        int horizontalSteps = getHeight() + 1;
        
        float[] points = new float[verticalSteps];
        wavePaint.setColor(frontColor);
        for (int i = 0; i < verticalSteps; i++) {
            float y = (float) (baseY + amplitude * Math.sin(angularFrequency * i));
            canvas.drawLine(i, y, i, horizontalSteps, wavePaint);
            points[i] = y;
        }
        wavePaint.setColor(middleColor);
        // The middle layer reuses the front samples, shifted by half the width and wrapped with
        // the modulo. For width 100 the shift is 50: column 0 reads points[50] and column 60 reads
        // points[110 % 101], which is points[9].
        for (int i = 0, shift = (int) (waveWidth / 2); i < verticalSteps; i++) {
            canvas.drawLine(i, points[(i + shift) % verticalSteps], i, horizontalSteps, wavePaint);
        }
        wavePaint.setColor(backColor);
        // Shifted by a quarter width; drawn last, so it covers parts of the two earlier layers.
        for (int i = 0, shift = (int) (waveWidth / 4); i < verticalSteps; i++) {
            canvas.drawLine(i, points[(i + shift) % verticalSteps], i, horizontalSteps, wavePaint);
        }
        
        // REPEAT tiles the bitmap horizontally as it scrolls; CLAMP stretches the edge rows
        // vertically.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        paint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showWave && waveShader != null) {
            if (paint.getShader() == null) {
                paint.setShader(waveShader);
            }
            // setScale resets the matrix each frame; both factors equal 1 at the default scales,
            // with the pivot on the wave midline.
            shaderMatrix.setScale(scaleX / 1, scaleY / 0.15f, 0, baseY);
            // A shift ratio of 1 moves the wave by one full period, so the repeat from 1 back to 0
            // is seamless. A water level of 0.25 moves the wave down by a quarter of the height.
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            waveShader.setLocalMatrix(shaderMatrix);
            
            switch (shapeType) {
                case CIRCLE:
                    // The radius is half the width, so the circle fits the view only when the view
                    // is square.
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, paint);
                    break;
                case SQUARE:
                    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                    break;
            }
        } else {
            // Removing the shader when the wave is off means the next shown frame restores it at
            // the check above.
            paint.setShader(null);
        }
    }
}
