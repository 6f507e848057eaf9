/*
 * Shows a photo on a SurfaceView and lets the user draw pen, eraser and mosaic strokes over it,
 * with pinch zoom and pan, and can later merge the strokes into the photo. Touches go through
 * TouchDispatcher. Two-finger gestures change the shared view matrix in ZoomPanHandler, and
 * one-finger gestures build currentStroke in StrokeTouchHandler, which is added to strokes when
 * the finger lifts. Redraws are requested through DrawScheduler, which posts coded messages to a
 * main-looper Handler and merges delayed ones of the same code. Each frame stacks the photo, an
 * overlay bitmap the size of the photo and, once mosaic strokes exist, the cached committed layer;
 * MosaicCache supplies the mosaic pixels. setBitmap must come before any drawing, because every
 * overlay bitmap is sized from the photo.
 */
package com.selnotec.main.widget.editPicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供对图片的涂鸦, 橡皮擦和马赛克功能<br/>
 * 支持缩放, 平移
 */
public class PaintingPictureView extends SurfaceView implements Runnable{
    /**
     * Tool mode; touches reach the stroke logic only while it is 1, and the only value
     * setCurrentDraw is given here is 1.
     */
    private int drawMode = 1;
    /**
     * Photo being edited, in image coordinates; it is drawn through matrix on every frame and is
     * replaced by the merged result in flattenToBitmap.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Canvas over frameBitmap, the per-frame overlay; it is cleared and refilled on each full
     * frame, and previews draw on top of what is already there.
     */
    private Canvas frameCanvas = null;
    private Bitmap frameBitmap = null;
    /**
     * All stored strokes drawn in image coordinates without the view matrix; rebuildLayer adds to
     * it step by step, and rebuildMosaic samples its colors.
     */
    private Bitmap committedBitmap = null;
    private Paint paint = null;
    /**
     * Finished strokes in drawing order, each with an image-coordinate path and its own copy of
     * the paint; undo removes from the end.
     */
    private ArrayList<PaintStroke> strokes = null;
    /**
     * Stroke in progress, null between gestures; until the finger lifts its path is in screen
     * coordinates.
     */
    private PaintStroke currentStroke;
    private Path path;
    /**
     * Tool copied into each new stroke's type: 0 pen, 1 eraser, 2 mosaic; drawing code checks type
     * 2 to pick the mosaic path.
     */
    private int brushType = 0;

    private DrawScheduler drawScheduler = null;         // 绘制调度器
    private TouchDispatcher touchDispatcher = null;     // 点击事件分发
    private EmptyHolder emptyHolder = null;             // 空对象

    /**
     * Image-to-screen transform made only of uniform scale and translation, as ZoomPanHandler
     * builds it; addMaskPoint relies on that to invert it from four matrix values.
     */
    private Matrix matrix;
    /**
     * Brush width in screen pixels; onActionUp divides it by scale so that a finished stroke keeps
     * its on-screen width.
     */
    private float strokeWidth = 10.0F;
    private float pivot = 0;
    /**
     * Last clamped zoom factor, kept between 1 and 4; it is set only while pinching.
     */
    private float scale = 1;
    private boolean dirty = false;
    /**
     * 当绘图区内容变化时触发的事件处理接口
     */
    private OnEditViewChangedListener listener = null;

    public PaintingPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Starts with a red round-cap pen of width 10 and creates the scheduler, touch dispatcher and
     * stroke list that the other methods use without null checks.
     */
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        matrix = new Matrix();
        strokeWidth = 10;
        strokes = new ArrayList<PaintStroke>();
        drawScheduler = new DrawScheduler();
        touchDispatcher =new TouchDispatcher();
        emptyHolder = new EmptyHolder();
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture; events are
     * passed on only in mode 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(drawMode == 1){
            //1是画笔
            if (touchDispatcher != null) {
                touchDispatcher.dispatchTouch(event);
            }
        }
        return true;
    }

    /**
     * Draws the photo and the stored strokes through matrix on the surface, and draws each stored
     * stroke as a plain path without the mosaic cache. It is synchronized on the view and returns
     * early until setBitmap has provided a photo, because frameBitmap and frameCanvas are created
     * there.
     */
    @Override
    public void run() {
        synchronized (this) {
            if (sourceBitmap == null) {
                return;
            }

            SurfaceHolder holder = getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }

            // 绘制背景图
            canvas.save();
            canvas.drawBitmap(sourceBitmap, matrix, null);

            // 绘制笔迹
            frameBitmap.eraseColor(0);
            // The overlay is cleared first so that strokes removed by undo do not linger from the
            // last frame.
            frameCanvas.save();
            frameCanvas.setMatrix(matrix);
            drawStrokes(frameCanvas, strokes);
            frameCanvas.restore();
            // Runs after restore because the stroke in progress is stored in screen coordinates
            // and must not go through the matrix again.
            drawCurrentStroke(frameCanvas);
            // Strokes sit on their own layer over the photo, so eraser strokes using DST_OUT only
            // remove earlier strokes and never the photo.
            canvas.drawBitmap(frameBitmap, 0, 0, null);

            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 在 canvas 上绘制笔画列表 strokes
     *
     * @param canvas 绘制画布
     * @param strokes 笔画列表
     */
    private void drawStrokes(Canvas canvas, ArrayList<PaintStroke> strokes) {
        // Order matters: an eraser stroke clears only what was drawn before it in the list.
        for (PaintStroke stroke : strokes) {
            Path path = stroke.getPath();
            canvas.drawPath(path, stroke.getPaint());
        }
    }

    /**
     * 在 canvas 上绘制当前笔画 currentStroke
     */
    private void drawCurrentStroke(Canvas canvas) {
        if (drawMode == 1) {
            if (currentStroke != null) {
                canvas.drawPath(currentStroke.getPath(), currentStroke.getPaint());
            }
        }
    }

    public int getCurrentDraw() {
        return drawMode;
    }

    private void setCurrentDraw(int currentDraw) {
        this.drawMode = currentDraw;
    }
    
    /**
     * Merges all strokes into a new photo and then empties the stroke list, so nothing can be
     * undone after this call. The returned bitmap is the object the view keeps using, and release
     * recycles it.
     */
    public Bitmap getBitmap(){
        return drawScheduler.flattenToBitmap();
    }

    /**
     * Stored strokes stay in place. Each overlay bitmap is reallocated at the new photo's size in
     * ARGB_8888 so transparent areas keep showing the photo.
     */
    public void setBitmap(Bitmap bmp) {
        sourceBitmap = bmp;
        frameBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
        committedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        // The new committed layer is empty, so the next rebuild draws every stroke into it again.
        drawScheduler.drawnCount = 0;

        // Both messages are sent at once and the Handler handles them in order, so the mosaic grid
        // is built from the photo and the new empty committed layer before the full frame is
        // drawn.
        drawScheduler.requestFullRefresh(true);
        drawScheduler.requestRefresh(true, true);

    }

    public void setEditViewChangedListener(OnEditViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whether strokes remain after removing the last one, so with one stroke left it
     * removes it and returns false, and with none it returns false without refreshing.
     */
    public boolean undo() {
        if (strokes != null && strokes.size() - 1 >= 0) {
            strokes.remove(strokes.size() - 1);

            // Marks the layer changed; since drawnCount is now larger than the list, rebuildLayer
            // clears committedBitmap and draws every remaining stroke again.
            drawScheduler.requestRefresh(false, true);
            return strokes.size() != 0;
        }
        return false;
    }

    /**
     * 设置画笔颜色, 使用画笔工具
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        // Builds a fresh Paint instead of changing the old one, because new strokes copy this
        // paint when they start; width is always reset to 10.
        brushType = 0;
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);
        paint.setColor(color);
        paint.setStrokeWidth(10);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        strokeWidth=10;
        setCurrentDraw(1);
    }

    /**
     * 设置使用橡皮擦
     */
    public void setEraser() {
        // Width 60 in screen pixels; the color only gives the opaque alpha that DST_OUT uses to
        // remove what lies underneath.
        brushType = 1;
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(60);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque stroke
        // clears earlier overlay pixels.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
        strokeWidth=60;
        setCurrentDraw(1);
    }

    /**
     * 设置使用马赛克
     */
    public void setMosaic() {
        // Selecting mosaic again leaves the existing grid alone; the grid is rebuilt only when
        // switching to mosaic from another tool.
        if (brushType == 2) {
            return;
        }
        brushType = 2;
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        strokeWidth = 60;
        paint.setStrokeWidth(60);
        setCurrentDraw(1);
        // Rebuilds the grid at once from the current photo and committed strokes, so colors drawn
        // before this call show in later mosaic strokes.
        drawScheduler.requestFullRefresh(true);
    }

    /**
     * 判断当前编辑视图是否有笔画
     *
     * @return 如果当前编辑视图有笔画元素则返回 true,否则返回 false
     */
    public boolean hasStrokes() {
        // Unlike undo, this has no null check, so it must not be called after release.
        return strokes.size() != 0;
    }

    /**
     * 释放编辑视图占用的资源
     */
    public void release() {
        // Recycles all three bitmaps and drops every helper; the view cannot draw again without a
        // new setBitmap, and the scheduler and dispatcher are not recreated.
        frameCanvas = null;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        frameBitmap = null;

        if (committedBitmap != null && !committedBitmap.isRecycled()) {
            committedBitmap.recycle();
        }
        committedBitmap = null;

        // 释放其它资源
        paint = null;
        strokes = null;
        currentStroke = null;
        path = null;
        drawScheduler = null;
        touchDispatcher = null;
        emptyHolder = null;

        matrix = null;
        listener = null;
        // Removes any pending post of this Runnable so run does not execute on freed bitmaps.
        removeCallbacks(this);
    }

    /**
     * 绘制调度器: 用于合理调度绘制工作,降低绘图频率<br/>
     * 绘制方法只需直接调用 requestXXX 方法则会自动调度绘制.<br/>
     * 本类内部还根据不同的绘制需求选择不同的绘制方法
     *
     */
    private class DrawScheduler {

        private MosaicCache mosaicCache = null;     // 局部马赛克图缓存对象
        private Handler handler = null;             // 绘制消息处理者
        /**
         * Number of strokes already in committedBitmap; rebuildLayer treats a value above the list
         * size as a sign that strokes were removed and starts over.
         */
        private int drawnCount = 0;                 // 已绘图层计数
        /**
         * Set by requestRefresh and cleared by drawFrame, so one full frame rebuilds the committed
         * layer at most once per request.
         */
        private boolean layerDirty = false;         // 图层是否发生变化

        DrawScheduler() {
            mosaicCache = new MosaicCache();//管理马赛克缓存

            // 初始化消息处理者
            handler = new Handler(getContext().getMainLooper()) {

                // Message codes: 1 draws only the stroke preview, 0 and 3 draw a full frame, 2
                // rebuilds the mosaic grid.
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        /* 绘制中的笔画, 只绘制当前笔画预览 */
                        case 1: {
                            drawPreviewToSurface();
                            break;
                        }

                        /* 缩放平移后刷新 */
                        case 3:
                        /* 图层变化后完整刷新 */
                        case 0: {
                            drawFrameToSurface();
                            break;
                        }

                        /* 刷新马赛克 */
                        case 2: {
                            // 重新计算马赛克
                            mosaicCache.rebuildMosaic();
                            break;
                        }

                        // 其它未指定消息
                        default:
                            break;
                    }
                }
            };
        }

        /**
         * 请求刷新视图
         *
         * @param immediate 是否立即刷新,即不经过工作队列调度直接刷新
         * @param layerChanged 图层是否变化
         */
        void requestRefresh(boolean immediate, boolean layerChanged) {
            // Replaces the flag rather than combining it, so the argument of the latest call
            // decides whether the next full frame rebuilds the layer.
            layerDirty = layerChanged;
            // Pending previews are dropped because the full frame also draws currentStroke.
            handler.removeMessages(1);
            scheduleMessage(0, immediate);
        }

        /**
         * 请求刷新当前笔画的预览
         *
         * @param immediate 是否立即刷新
         * @param event 触点事件
         */
        void requestRefreshForEvent(boolean immediate, MotionEvent event) {
            // Preview requests from many move events collapse into one message per 10 ms window
            // through scheduleMessage.
            scheduleMessage(1, immediate);
        }

        /**
         * 请求在缩放平移后刷新视图
         *
         * @param immediate 是否立即刷新
         */
        void requestRefreshLast(boolean immediate) {
            scheduleMessage(3, immediate);
        }

        /**
         * 请求刷新马赛克, 重新计算马赛克缓存, 代价较大
         *
         * @param immediate 是否立即刷新
         */
        void requestFullRefresh(boolean immediate) {
            scheduleMessage(2, immediate);
        }

        /**
         * 消息调度方法, 非立即刷新时若已有同类型消息则放弃本次
         *
         * @param what 消息操作码
         * @param immediate 是否立即刷新
         */
        private void scheduleMessage(int what, boolean immediate) {
            // An immediate request cancels pending messages of the same code and posts one now;
            // the Handler still runs it later on the main looper, not inside this call.
            if (immediate) {
                handler.removeMessages(what);
                handler.sendEmptyMessage(what);
            } else {
                // 已有同类型消息时放弃本次操作
                if (!handler.hasMessages(what)) {
                    // A delayed request is dropped while one of its code is pending, so rapid
                    // touches cause at most one redraw per code every 10 ms.
                    handler.sendEmptyMessageDelayed(what, 10);
                } else {
                    AppLogger.logInfo("放弃一次刷新, 类型=" + what);
                }
            }
        }

        /**
         * 通过存储的所有笔画,重画当前图层 frameBitmap<br/>
         * 存在马赛克笔画时不进行重画
         *
         * @param strict 严格模式, true: 不应用矩阵变换; false: 应用矩阵变换
         * @return 存在马赛克笔画时返回 false, 否则返回 true
         */
        private boolean redrawStrokes(boolean strict) {
            // Fast path used only while no mosaic stroke exists: it repaints every stroke straight
            // into frameBitmap and skips committedBitmap. With any type-2 stroke it returns false
            // and leaves frameBitmap untouched.
            for (PaintStroke stroke : strokes) {
                if (stroke.getType() == 2) {
                    return false;
                }
            }

            // Cleared before redrawing so erased and undone strokes do not survive; strict mode
            // leaves out the matrix so paths land in image pixels.
            frameBitmap.eraseColor(0);
            if (!strict) {
                frameCanvas.save();
                frameCanvas.setMatrix(matrix);
            }

            for (PaintStroke stroke : strokes) {
                frameCanvas.drawPath(stroke.getPath(), stroke.getPaint());
            }

            if (!strict) {
                frameCanvas.restore();
            }
            return true;
        }

        /**
         * 重绘 committedBitmap
         */
        private void rebuildLayer() {
            // Draws into committedBitmap only the strokes not yet drawn, without the matrix. For
            // example, with drawnCount 3 and 5 strokes it draws strokes 3 and 4 onto the existing
            // layer; after undo leaves 4 strokes with drawnCount 5, stage becomes 0, the layer is
            // cleared and all 4 are drawn.
            long t1 = System.currentTimeMillis();

            Canvas canvas = new Canvas(committedBitmap);
            // stage decides whether committedBitmap is cleared and which stroke the loop below
            // starts from.
            int stage = drawnCount > strokes.size() ? 0 : drawnCount;//count笔画计数器
            int redraw = strokes.size() - stage;

            // 如果要完整重建, 则清除之前的 committedBitmap 内容
            if (stage == 0) {
                committedBitmap.eraseColor(0);
            }

            // 绘制新增 strokes (严格模式)
            int i = 0;
            // When drawMosaicBatch finishes a run it returns the index of the last mosaic stroke,
            // so the loop's i++ moves on to the next stroke; after the loop i equals the list
            // size.
            for (i = stage; i < strokes.size(); i++) {
                PaintStroke stroke = strokes.get(i);
                final boolean shouldDrawInCanvas = (stroke.getType() == 0 || stroke.getType() == 1);
                if (shouldDrawInCanvas) {
                    //直接画在canvas
                    canvas.drawPath(stroke.getPath(), stroke.getPaint());
                } else {
                    // Consecutive mosaic strokes share one mask and one blit. If the grid is not
                    // built yet, i comes back unchanged and those strokes are skipped in the
                    // layer.
                    i = mosaicCache.drawMosaicBatch(strokes, i, canvas, true);
                }

            }
            // Records the list size, so the next rebuild starts after the last stroke drawn unless
            // strokes were removed.
            drawnCount = i;

            long t2 = System.currentTimeMillis();
            AppLogger.logInfo("imageEdit", "创建FG图层, " + "总图层数=" + strokes.size()
                    + ", 当前绘制层数=" + redraw + ", 耗时=" + (t2 - t1) + "ms.");
        }

        /**
         * 绘制当前帧
         *
         * @param canvas 绘制画布
         * @param strict 严格模式: true: 不应用矩阵变换; false: 应用矩阵变换
         */
        private void drawFrame(Canvas canvas, boolean strict) {
            // Builds frameBitmap and copies it onto canvas. Without mosaic strokes every stroke is
            // drawn again; with them the cached committed layer is used, and in both cases
            // currentStroke is drawn on top. strict true keeps image coordinates for merging, and
            // false applies the view matrix for the screen.
            final long t1 = System.currentTimeMillis();

            // The rebuild runs even when the fast path follows, so committedBitmap and drawnCount
            // stay current for mosaic sampling and later frames.
            if (layerDirty) {
                layerDirty = false;
                rebuildLayer();//去设置一个drawnCount
            }

            // 判断是否应该使用重绘策略
            if (redrawStrokes(strict)) {
                // Here redrawStrokes has already filled frameBitmap with every stored stroke, so
                // only the stroke in progress is added.
                final long t2 = System.currentTimeMillis();
                String currentDrawStrokeInfo = "";
                boolean lastDrawStrokeIsMosaic = false;
                if (currentStroke!= null) {
                    PaintStroke stroke = currentStroke;
                    final boolean shouldDrawInFrame = (stroke.getType() == 2);
                    int strokeType = stroke.getType();
                    lastDrawStrokeIsMosaic = strokeType == 2;
                    if (shouldDrawInFrame) {
                        mosaicCache.drawMosaicStroke(stroke,frameCanvas,strict);
                    } else {
                        frameCanvas.drawPath(stroke.getPath(), stroke.getPaint());
                    }

                    final long t3 = System.currentTimeMillis();

                    String typeStr = lastDrawStrokeIsMosaic ? "马赛克" : "画笔";
                    currentDrawStrokeInfo += ", 当前线类型=" + typeStr + ", 当前线耗时=" + (t3 - t2) + "ms.";
                }
                // frameBitmap is the size of the photo and is copied at the origin, with the
                // matrix already applied inside it.
                canvas.drawBitmap(frameBitmap, 0, 0, null);

                AppLogger.logInfo("imageEdit", "当前绘制, " + "纯线绘制耗时=" + (t2 - t1) + "ms" + currentDrawStrokeInfo);
            } else {
                // 绘制当前正在画的 stroke
                if(currentStroke == null){
                    // No stroke in progress: the frame is just the committed layer, placed through
                    // the matrix unless strict.
                    frameBitmap.eraseColor(0);
                    if (strict) {
                        frameCanvas.drawBitmap(committedBitmap, 0, 0, null);
                    } else {
                        // In this branch the matrix is applied once when the whole layer is
                        // copied, not per stroke, which is what lets mosaic strokes stay cached.
                        frameCanvas.drawBitmap(committedBitmap, matrix, null);
                    }
                    canvas.drawBitmap(frameBitmap, 0, 0, null);

                    final long t2 = System.currentTimeMillis();
                    AppLogger.logInfo("imageEdit", "当前绘制, " + "纯图绘制耗时=" + (t2 - t1) + "ms.");
                }else{
                    boolean lastDrawStrokeIsMosaic = false;
                    lastDrawStrokeIsMosaic = currentStroke.getType() == 2;
                    // 重新绘制 frameBitmap
                    frameBitmap.eraseColor(0);

                    final long t2 = System.currentTimeMillis();
                    if (strict) {
                        frameCanvas.drawBitmap(committedBitmap, 0, 0, null);
                    } else {
                        frameCanvas.drawBitmap(committedBitmap, matrix, null);
                    }
                    final long t3 = System.currentTimeMillis();
                    if (lastDrawStrokeIsMosaic) {
                        // Mosaic preview masks the grid with the stroke's shape; other tools draw
                        // the path directly, and an eraser clears committed pixels only in this
                        // overlay.
                        mosaicCache.drawMosaicStroke(currentStroke, frameCanvas, strict);
                    } else {
                        frameCanvas.drawPath(currentStroke.getPath(), currentStroke.getPaint());
                    }
                    String typeStr = lastDrawStrokeIsMosaic ? "马赛克" : "画笔";
                    final long t4 = System.currentTimeMillis();
                    canvas.drawBitmap(frameBitmap, 0, 0, null);
                    AppLogger.logInfo("imageEdit", "当前绘制, "
                            + "清空图耗时=" + (t2 - t1)
                            + "ms, FG图耗时=" + (t3 - t2) + "ms, 当前线类型=" + typeStr + ", 当前线耗时="
                            + (t4 - t3) + "ms.");
                }
            }
        }

        /**
         * 绘制前景图
         *
         * @param canvas 绘制画布
         */
        private void drawPreview(Canvas canvas) {
            // Draws the stroke in progress over whatever frameBitmap holds from the last full
            // frame without clearing it, which is cheaper than a full frame. The whole path is
            // drawn again each time because it only grows.
            if (currentStroke== null) {
                return;
            }

            final long t1 = System.currentTimeMillis();
            final boolean shouldDrawInFrame = (currentStroke.getType() == 2);
            if (!shouldDrawInFrame) {
                // Not strict, because preview paths are still in screen coordinates and the mosaic
                // grid must follow the view matrix.
                frameCanvas.drawPath(currentStroke.getPath(), currentStroke.getPaint());
            } else {
                mosaicCache.drawMosaicStroke(currentStroke, frameCanvas, false);
            }

            final long t2 = System.currentTimeMillis();
            canvas.drawBitmap(frameBitmap, 0, 0,null );
            AppLogger.logInfo("imageEdit", "当前绘制, 局部绘制前景图耗时=" + (t2 - t1) + "ms.");
        }

        /**
         * 将当前绘制结果刷新到 Surface
         */
        private void drawFrameToSurface() {
            // Order on the surface: photo through the matrix, then the overlay; drawFrame fills
            // the overlay itself.
            if (sourceBitmap != null) {//当前显示的底图不能为null
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    // Lines up the photo with the overlay, which drawFrame fills using the same
                    // matrix.
                    canvas.drawBitmap(sourceBitmap, matrix, null);
                    drawFrame(canvas, false);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * 将当前笔画预览刷新到 Surface
         */
        private void drawPreviewToSurface() {
            if (sourceBitmap != null) {//当前显示的底图不能为null
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawBitmap(sourceBitmap, matrix, null);//底图一定对应一个matrix
                    drawPreview(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * 将当前的编辑视图内容转换成位图, 并清空笔画
         *
         * @return 转换后的位图
         */
        Bitmap flattenToBitmap() {
            // Returns null before setBitmap. Otherwise it draws the photo unscaled, draws the
            // strokes over it in strict mode, makes the result the new photo and clears the
            // strokes, so repeated calls do not apply strokes twice.
            if (sourceBitmap != null) {
                Bitmap bitmap = Bitmap.createBitmap(  sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);

                Bitmap frameBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas frameCanvas = new Canvas(frameBitmap);
                frameCanvas.drawColor(0);   //透明色覆盖
                // drawFrame uses the view's own frameBitmap and frameCanvas fields, not these
                // locals, and then copies its result onto the local canvas.
                drawFrame(frameCanvas, true);
                canvas.drawBitmap(frameBitmap, 0, 0, null);

                canvas.save();
                canvas.restore();
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                }

                // Strokes are now part of the photo, so undo cannot remove them.
                strokes.clear();
                // The committed layer no longer matches the list, so the next rebuild starts over.
                drawnCount = 0;
                // The message is handled later on the main looper, after sourceBitmap below has
                // been replaced, so the refresh shows the merged photo.
                requestRefresh(true, true);
                // The earlier photo is neither recycled nor returned.
                sourceBitmap = bitmap;
                return sourceBitmap;
            } else {
                return null;
            }
        }
    }

    /**
     * 马赛克管理缓存
     *
     */
    private class MosaicCache {

        /**
         * Edge of one mosaic block in pixels, 6dp rounded; it is computed once in the constructor.
         */
        private int cellSize = 0;           // 马赛克单元尺寸
        private Matrix scaleMatrix = null;  // 马赛克缩放矩阵
        private Paint maskPaint = null;     // 马赛克 mask 画笔
        /**
         * One pixel per mosaic block; scaleMatrix enlarges it to the full photo size.
         */
        private Bitmap pixelBitmap = null;      // 马赛克点阵图
        /**
         * Photo-sized scratch bitmap: stroke shapes are drawn into it, then the grid is painted
         * where it is opaque.
         */
        private Bitmap maskBitmap = null;       // 当前马赛克 mask 图

        MosaicCache() {
            // 初始化马赛克画笔
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            // SRC_IN keeps the grid colors only where the mask already has alpha, so the mosaic
            // takes the stroke's shape.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            computeCellSize();//通过一定的方式指定cellSize
        }

        private void computeCellSize() {
            if (cellSize > 0) {
                // 已计算过则不再计算
                return;
            }

            // 计算马赛克方块大小的计算公式
            final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getContext().getResources().getDisplayMetrics());
            // For example, at density 3 this gives 18 pixels per block.
            cellSize = Math.round(px);
        }

        /**
         * 重建马赛克,这个方法较慢, 不宜频繁调用
         */
        void rebuildMosaic() {
            // 生成马赛克图
            if (sourceBitmap == null) {
                return;
            }

            final long t1 = System.currentTimeMillis();
            final int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();//原始底图的宽和高
            // The division is done in float before Math.ceil, so a partial cell at an edge still
            // gets its own column or row. For example, 1000 px with 18 px cells gives 56 columns.
            final int numSegX = (int) Math.ceil(width / (float) cellSize);
            final int numSegY = (int) Math.ceil(height / (float) cellSize);

            if (pixelBitmap== null || pixelBitmap.getWidth() != numSegX
                    || pixelBitmap.getHeight() != numSegY) {
                if (pixelBitmap != null) {
                    pixelBitmap.recycle();
                }
                pixelBitmap = Bitmap.createBitmap(numSegX,numSegY, Bitmap.Config.ARGB_8888);
            }

            // Sample positions stay inside the photo: the last block starts at
            // (numSeg-1)*cellSize, which is less than the size because numSeg comes from ceil.
            for (int i = 0; i < numSegX; i++) {
                for (int j = 0; j < numSegY; j++) {
                    int x = i * cellSize, y = j * cellSize;
                    // Each block takes the color of its top-left pixel only, with committed
                    // strokes taking priority over the photo, so drawn colors also get pixelated.
                    int color = committedBitmap.getPixel(x, y);
                    // 有绘制色优先使用绘制色,否则使用背景图对应坐标点的颜色
                    int pixel = color == Color.TRANSPARENT ? sourceBitmap.getPixel(x, y): color;
                    // The grid bitmap is reused when its size still fits and reallocated only when
                    // the photo size changes.
                    pixelBitmap.setPixel(i, j, pixel);
                }
            }

            // 将点阵图放大到原图尺寸的矩阵
            scaleMatrix = new Matrix();
            // Scales each grid pixel up to one cell. Parts of edge cells beyond the image are cut
            // off by the image-sized mask.
            scaleMatrix.postScale((float) cellSize,
                    (float) cellSize);

            // 马赛克 mask 图
            if (maskBitmap== null || maskBitmap.getWidth() != sourceBitmap.getWidth()
                    || maskBitmap.getHeight() != sourceBitmap.getHeight()) {
                if (maskBitmap!= null) {
                    maskBitmap.recycle();
                }
                maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            final long t2 = System.currentTimeMillis();
            AppLogger.logInfo("imageEdit", "初始化马赛克掩码图, [" + width + ","
                    + height + "] -> [" + numSegX + "," + numSegY + "]" + ", 耗时"
                    + (t2 - t1) + "ms.");
        }

        /**
         * 绘制单个马赛克笔画
         *
         * @param stroke 笔画
         * @param canvas 要绘制的画布
         * @param strict 是否严格模式
         * @return 如果当前笔画是马赛克笔画并且被成功绘制则返回 true,否则返回 false
         */
        boolean drawMosaicStroke(PaintStroke stroke, Canvas canvas, boolean strict) {
            // Draws one stroke as mosaic and returns false without drawing when the stroke is not
            // type 2 or the grid has not been built yet.
            boolean continued = stroke.getType() == 2;
            if (continued && pixelBitmap!= null) {
                Canvas maskCanvas = new Canvas(maskBitmap);
                // The mask is shared, so it is cleared before each use; the stroke's own paint
                // width and shape set the covered area.
                maskBitmap.eraseColor(0);
                maskCanvas.drawPath(stroke.getPath(), stroke.getPaint());
                blitMosaic(canvas, strict);
                return true;
            }
            return false;
        }

        /**
         * 绘制连续的马赛克笔画
         *
         * @param strokes 笔画序列
         * @param i 开始位置
         * @param canvas 要绘制的画布
         * @param strict 是否严格模式
         * @return 最后一个被绘制的马赛克笔画的位置
         */
        int drawMosaicBatch(List<PaintStroke> strokes, int i, Canvas canvas, boolean strict) {
            // Draws every stroke in the run of mosaic strokes that starts at i into one mask and
            // blits once. It returns the index of the last one drawn, or i unchanged when nothing
            // was drawn. For example, with types [0,2,2,0] and i=1 it draws strokes 1 and 2 and
            // returns 2.
            final int number = strokes.size();
            boolean continued = i >= 0 && i < number&& strokes.get(i).getType() == 2;
            if (continued && pixelBitmap != null) {
                Canvas maskCanvas = new Canvas(maskBitmap);
                maskBitmap.eraseColor(0);

                for (; i < number; i++) {
                    PaintStroke stroke = strokes.get(i);
                    continued = stroke.getType() == 2;
                    if (!continued) {
                        break;
                    }
                    maskCanvas.drawPath(stroke.getPath(), stroke.getPaint());
                }
                // The loop stops one past the run, either at a non-mosaic stroke or at the list
                // size, so this step back makes the result point at the last mosaic stroke.
                --i;

                blitMosaic(canvas, strict);
            }
            return i;
        }

        /**
         * 将马赛克内容投影到指定的 canvas
         *
         * @param canvas 投影位置画布
         * @param strict 是否严格模式
         */
        private void blitMosaic(Canvas canvas, boolean strict) {
            // Paints the enlarged grid into the mask and then copies the mask onto canvas; it
            // needs rebuildMosaic to have run first so scaleMatrix and pixelBitmap exist.
            Canvas maskCanvas = new Canvas(maskBitmap);
            if (!strict) {
                // Outside strict mode the view transform is added after the block scale, so blocks
                // follow the displayed photo on screen.
                Matrix matrix = new Matrix(scaleMatrix);
                matrix.postConcat(PaintingPictureView.this.matrix);
                maskCanvas.drawBitmap(pixelBitmap, matrix, maskPaint);
            } else {
                maskCanvas.drawBitmap(pixelBitmap, scaleMatrix, maskPaint);
            }

            if (canvas!= null) {
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            }
        }
    }

    private class EmptyHolder {
    }

    /**
     * 触点分发类
     *
     */
    private class TouchDispatcher {

        private ZoomPanHandler zoomPan = null;      // 缩放平移控制器
        private StrokeTouchHandler stroke = null;   // 笔画触点处器
        TouchDispatcher() {
            // 初始化缩放平移控制器
            zoomPan = new ZoomPanHandler();
            // 初始化笔画触点控制器
            stroke = new StrokeTouchHandler();
        }

        /**
         * Pinch handling runs first; while it reports a pinch, single-finger drawing is skipped,
         * even for moves after one finger has lifted, until the gesture fully ends.
         */
        private void dispatchTouch(MotionEvent event) {

            if (zoomPan.onMultiTouch(event)) {
                // 处理多点触控,缩放和平移的逻辑
                // 当前如果出现了多点触控, 则结束当前笔画
                if (currentStroke != null) {
                    // Commits the stroke as drawn so far with false, so no point comes from the
                    // multi-finger event.
                    stroke.onActionUp(event, false);
                }
                return;
            }
            // 单点触控处理
            stroke.onTouch(event);
            // Called after every single-finger event, so the listener must be set before the user
            // touches the view.
            listener.onEditViewChanged();
        }
    }

    private class StrokeTouchHandler {

        /**
         * Image-coordinate twin of the stroke path; onActionUp puts it into the stroke in place of
         * the screen path.
         */
        private Path path = null;                   // 图片坐标系下的笔画路径
        private PointF lastPoint = null;            // 图片坐标系下的上一个路径点
        private PointF currentPoint = null;         // 屏幕坐标系下的上一个路径点

        StrokeTouchHandler() {
            path = new Path();
            lastPoint = new PointF();
            currentPoint = new PointF();
        }

        /**
         * 绘制主路径用于绘制笔迹
         *
         * @param event 触点
         */
        private void addStrokePoint(MotionEvent event, boolean actionDown) {
            // Builds the screen-coordinate path used for live preview. A fresh copy of the tool
            // paint is made on down, so later tool changes leave existing strokes alone.
            PointF point = new PointF(event.getX(), event.getY());
            if (actionDown) {
                // 初始化笔画
                currentStroke = new PaintStroke(new Path(), new Paint(
                        paint));
                currentStroke.setType(brushType);
                currentStroke.getPath().moveTo(point.x, point.y);
                currentPoint.set(point);
            } else if (isFarEnough(currentPoint, point, true)) {
                // Each raw point becomes a control point and the midpoint becomes the end point,
                // which gives a smooth curve through the midpoints.
                PointF mid = midpoint(currentPoint, point);
                currentStroke.getPath().quadTo(currentPoint.x, currentPoint.y,
                        mid.x, mid.y);
                currentPoint.set(point);
            }
        }

        /**
         * 绘制影子路径用于投影的 mask
         *
         * @param event 触点
         */
        private void addMaskPoint(MotionEvent event, boolean actionDown) {
            // 计算当前影路径的实际点
            float[] values = new float[9];
            // Maps the touch into image coordinates by undoing scale and translation. For example,
            // with scale 2 and offset (-100,-50), a touch at (300,250) maps to (200,150).
            matrix.getValues(values);
            PointF point = new PointF((event.getX() - values[2]) / values[0],
                    (event.getY() - values[5]) / values[4]);

            if (actionDown) {
                // 初始化笔画
                path = new Path();
                path.moveTo(point.x, point.y);
                lastPoint.set(point);
            } else if (isFarEnough(lastPoint, point, false)) {
                PointF mid = midpoint(lastPoint, point);
                path.quadTo(lastPoint.x,lastPoint.y,  mid.x,mid.y);
                lastPoint.set(point);
            }
        }

        /**
         * 判断是否足够远<p/>
         * 本方法通过两个坐标值的轴距,判断是否足够距离,只有足够的轴距离才会记录路径
         *
         * @param p1 第一个点
         * @param p2 第二个点
         * @param needScale 是否调整比例大小
         * @return 如果距离足够 true, 否则 false
         */
        private boolean isFarEnough(PointF p1, PointF p2, boolean needScale) {
            // A point is kept only when it moved at least 3 units on either axis. For the screen
            // path the distance is multiplied by scale, so at scale 2 a 2-pixel move counts as 4
            // and is kept.
            float factor = needScale ? scale : 1.0f;
            return Math.abs(p1.x - p2.x) * factor >= 3
                    || Math.abs(p1.y - p2.y) * factor >= 3;
        }

        /**
         * 求坐标的中点
         *
         * @param p1 坐标点 1
         * @param p2 坐标点 2
         * @return 点 1 和点 2 的中点
         */
        private PointF midpoint(PointF p1, PointF p2) {
            return new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        }

        /**
         * ACTION_DOWN
         */
        void onActionDown(MotionEvent event) {
            // Both paths start together, and the preview request is delayed so it merges with the
            // move events that follow.
            addStrokePoint(event, true);
            addMaskPoint(event, true);
            drawScheduler.requestRefreshForEvent(false, event);//localDraw
        }

        /**
         * ACTION_MOVE
         */
        void onActionMove(MotionEvent event) {
            if (currentStroke == null) {
                return;
            }

            addStrokePoint(event, false);
            addMaskPoint(event, false);
            drawScheduler.requestRefreshForEvent(false, event);
        }

        /**
         * ACTION_UP
         *
         * @param needUpon 为 false 时跳过 strokePoint 和 maskPoint 的添加
         */
        void onActionUp(MotionEvent event, boolean needUpon) {
            if (currentStroke == null) {
                return;
            }

            if (needUpon) {
                addStrokePoint(event, false);
                addMaskPoint(event, false);
            }

            // The paint is the stroke's own copy, so changing its width does not affect the tool
            // paint.
            Paint finalPaint = currentStroke.getPaint();
            // For example, width 10 at scale 2 becomes 5 image pixels, which shows as 10 screen
            // pixels through the matrix.
            finalPaint.setStrokeWidth(strokeWidth / scale);
            currentStroke.setPaint(finalPaint);
            // From here on the stroke's path is in image coordinates, which the committed layer
            // and strict drawing expect.
            currentStroke.setPath(path);

            strokes.add(currentStroke);
            currentStroke = null;
            // The delayed full refresh also drops any pending preview and rebuilds the committed
            // layer with the new stroke.
            drawScheduler.requestRefresh(false, true);
        }

        boolean onTouch(MotionEvent event) {
            // getAction is not masked, so pointer events of a second finger fall to default here;
            // TouchDispatcher sends them to ZoomPanHandler first.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onActionMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onActionUp(event, true);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class ZoomPanHandler {

        /**
         * Turns true when a second finger lands and back to false only on the final ACTION_UP, so
         * it spans the whole gesture.
         */
        boolean pinching = false;
        /**
         * Spacing at the last zoom step; it moves only after a step is applied, so small changes
         * add up until they pass the threshold.
         */
        private double lastSpacing = 0.0;          //上一次距离
        /**
         * Finger midpoint at the last pan step; -1 means unset and it is filled on the next
         * two-finger move.
         */
        private double lastMidX = -1, lastMidY = -1;


        private double spacing(MotionEvent event) {
            float x = Math.abs(event.getX(0) - event.getX(1));//坐标系中点1跟点2之间的距离
            float y = Math.abs(event.getY(0) - event.getY(1));
            return Math.sqrt(x * x + y * y);
        }

        private void setMidPoint(MotionEvent event) {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);

            lastMidX = (x1 + x2) / 2;
            lastMidY = (y1 + y2) / 2;
        }

        /**
         * 处理多点触控
         *
         * @return 是否处于双指操作中
         */
        boolean onMultiTouch(MotionEvent event) {
            // Returns pinching, not whether this event was used; a move with one finger left after
            // a pinch still returns true.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Starts a pinch only when exactly two fingers are down, so a third finger
                    // does not reset the spacing.
                    if (event.getPointerCount() == 2) {
                        pinching = true;
                        lastSpacing = spacing(event);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() != 2)
                        break;
                    boolean needDrawRequest = false;//需要请求重绘
                    float tmpX = (event.getX(0) + event.getX(1)) / 2;//计算两只手指之间的点
                    float tmpY = (event.getY(0) + event.getY(1)) / 2;
                    // The first move after the gesture starts or a finger lifts only records the
                    // midpoint, which prevents a jump in the pan.
                    if (lastMidX == -1 && lastMidY == -1) {
                        setMidPoint(event);
                    }
                    double spacing = spacing(event);

                    /* 计算缩放 */
                    RectF rect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), src = new RectF(
                            rect);

                    // Changes of 15 pixels or less are ignored, which keeps small finger jitter
                    // from zooming.
                    if (Math.abs(spacing  -lastSpacing) > 15) {//缩放阈值 15
                        needDrawRequest = true;//在此时设置
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // Target scale is the current scale plus the spacing change divided by
                        // 700. For example, scale 1.2 with spacing going from 230 to 300 gives
                        // 1.3.
                        float factor = (float)(values[Matrix.MSCALE_X] + (spacing - lastSpacing) / 700);
                        if (factor < 1) factor = 1;//最小缩放
                        if (factor > 4) factor = 4;//最大缩放
                        scale = factor;//当前缩放变量

                        // postScale multiplies the existing scale, so the target is turned into a
                        // ratio: 1.3 divided by 1.2 is about 1.083, applied around the finger
                        // midpoint.
                        factor = factor / values[Matrix.MSCALE_X];//进行scale
                        matrix.postScale(factor, factor, tmpX, tmpY);

                        // 缩放后修正偏移, 使图片边缘不进入显示区域内
                        matrix.mapRect(rect);
                        // Pulls the scaled photo back so no gap shows inside the photo's own
                        // bounds. For example, a mapped left edge at 30 gives transX -30, and one
                        // already at or below 0 gives nothing.
                        float transX = 0, transY = 0;
                        transX += rect.left < 0 ? 0 : -rect.left;
                        transX += rect.right > src.right ? 0 : src.right - rect.right;
                        transY += rect.top < 0 ? 0 : -rect.top;
                        transY += rect.bottom > src.bottom ? 0 : src.bottom - rect.bottom;
                        if (transX != 0 || transY != 0) {
                            matrix.postTranslate(transX, transY);//进行一次偏移
                        }
                        Log.e("imageEdit", "缩放, " + src + " -> " + rect + ", scale=" + factor
                                + ", transX=" + transX + ", transY=" + transY);
                        lastSpacing = spacing;//此时进行赋值

                    }

                    /* 平移 */
                    if (Math.abs(lastMidX - tmpX) > 15
                            || Math.abs(lastMidY - tmpY) > 15) {
                        // Panning starts only after the midpoint moves more than 15 pixels on
                        // either axis.
                        needDrawRequest = true;
                        rect.set(src);
                        matrix.mapRect(rect);

                        double transX = tmpX - lastMidX, transY = tmpY - lastMidY;
                        // Limits the move so the edges stay outside the bounds. For example, with
                        // the left edge at -20 and a move of +50 the edge would reach 30, so
                        // transX becomes 20 and the edge stops at 0.
                        transX = rect.left + transX > src.left ? src.left
                                - rect.left : transX;
                        transX = rect.right + transX < src.right ? src.right
                                - rect.right : transX;

                        transY = rect.top + transY > src.top ? src.top - rect.top
                                : transY;
                        transY = rect.bottom + transY < src.bottom ? src.bottom
                                - rect.bottom
                                : transY;
                        // Updated only when a pan step is applied, so smaller moves add up toward
                        // the threshold.
                        lastMidX = tmpX;
                        lastMidY = tmpY;
                        matrix.postTranslate((float) transX, (float) transY);
                        Log.e("imageEdit", "平移, ori=" + src + ", rect=" + rect
                                + ", oriTransX=" + (tmpX - lastMidX) + ", oriTransY="
                                + (tmpY - lastMidY) + ", transX=" + transX + ", transY="
                                + transY);
                    }
                    if (needDrawRequest) {
                        // Uses the delayed full-frame code so many move events lead to at most one
                        // redraw per 10 ms.
                        drawScheduler.requestRefreshLast(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends the pinch only when the last finger lifts, which keeps stray
                    // single-finger moves from drawing.
                    pinching = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Clears the midpoint when a finger lifts, so panning starts again from the
                    // next two-finger position.
                    lastMidX = lastMidY = -1;
                    break;
            }
            return pinching;
        }
    }


    /**
     * 编辑视图的内容发生改变
     *
     */
    public interface OnEditViewChangedListener {

        /**
         * 编辑视图内容已改变
         */
        public void onEditViewChanged();
    }
}
