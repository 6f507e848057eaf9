/*
 * Bitmap helpers for saving as JPEG, loading a downsampled copy, converting drawables and views,
 * stamping a gif badge onto thumbnails and building a repeating diagonal text watermark.
 * createWatermarkDrawable sizes the watermark from the screen and hands it to createTextWatermark,
 * which trims each line with fitTextToWidth and measures it before drawing. gifMark is a static
 * cache shared by every addGifMark call.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * Loaded and scaled once on first use, then reused, so later calls do not reload the badge
     * from their own context.
     */
    private static Bitmap gifMark;

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filename) {
        if (bitmap == null || filename == null)
            return false;

        File file = new File(filename);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
            return false;
        }

        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static Bitmap loadSampledBitmap(String filename) {
        BufferedInputStream bufferedInputStream = null;

        if (filename == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(filename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // The first pass decodes only the size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInputStream, null, options);

        try {
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int width = options.outWidth;
        int height = options.outHeight;
        int sample = 0;

        // Finds the smallest power-of-two shrink that brings both sides to 256 or less: 1000x600
        // needs shift 2, since 1000>>2 is 250, which gives inSampleSize 4.
        while (width>>sample > 256 || height>>sample > 256)
            ++sample;

        try {
            // The stream is reopened because the bounds pass has already consumed the first one.
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(filename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        options.inSampleSize = (int)Math.pow(2, sample);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);

        try {
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 将Drawable转化为Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable){
        // Works only for BitmapDrawable; any other Drawable fails the cast.
        return ((BitmapDrawable)drawable).getBitmap();
    }

    // 将View转化为Bitmap
    public static Bitmap viewToBitmap(View view) {
        // The view needs a nonzero laid-out size, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();

        if (drawable != null)
            drawable.draw(canvas);
        else
            canvas.drawColor(0xffffffff);

        view.draw(canvas);

        return bitmap;
    }

    // 在位图的右下角贴上 gif 标记
    public static Bitmap addGifMark(Context context, Bitmap bitmap) {
        if (bitmap == null || context == null)
            return null;

        float density = context.getResources().getDisplayMetrics().density;

        if (gifMark == null) {
            gifMark = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_gif_mark));
            gifMark = BitmapUtils.scaleBitmap(gifMark, 0.8f);
        }

        // The target size leaves room for the badge plus a 35x25 dp margin, never falls below 45
        // dp a side, and is then grown along one axis to restore the source aspect ratio. Example
        // at density 2 with a 40x30 badge and a 200x50 bitmap: 200x80, then 200x90 after the 90 px
        // minimum, then width 200*1.8 = 360, giving 360x90.
        int minWidth = (int)(35.0f * density);
        int minHeight = (int)(25.0f * density);

        int destWidth = (bitmap.getWidth() > minWidth + gifMark.getWidth() ? bitmap.getWidth() : minWidth + gifMark.getWidth()); // 比较帧画面宽度
        int destHeight = (bitmap.getHeight() > minHeight + gifMark.getHeight() ? bitmap.getHeight() : minHeight + gifMark.getHeight()); // 比较帧画面高度

        // 如果宽高太小, 则放大
        float minThumbSize = 45.0f * density;
        if (destWidth < minThumbSize)
            destWidth = (int)minThumbSize;
        if (destHeight < minThumbSize)
            destHeight = (int)minThumbSize;

        if (destWidth / (float)bitmap.getWidth() > destHeight / (float)bitmap.getHeight())
            destHeight = (int)(bitmap.getHeight() * (destWidth / (float)bitmap.getWidth()));
        else
            destWidth = (int)(bitmap.getWidth() * (destHeight / (float)bitmap.getHeight()));

        Bitmap source = bitmap;
        bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
        // createScaledBitmap returns the same object when the size is unchanged; copying leaves
        // the caller's bitmap untouched and gives the Canvas the mutable bitmap it needs.
        if (bitmap == source)
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int gapX = (int)(density * 3.0f);
        // The badge sits bottom-right with a 3 dp gap; in the example above it is drawn at 314,
        // 54.
        canvas.drawBitmap(gifMark, destWidth - gifMark.getWidth() - gapX,
                destHeight - gifMark.getHeight() - gapX, null);
        return bitmap;
    }

    private static BitmapDrawable createTextWatermark(Context context, String rawText, int angle, int textSize, boolean hasBackground) {
        // Each &-separated piece becomes one line; null comes back only when every piece is empty,
        // as for "&&", since split drops trailing empty strings.
        String[] splitTexts = rawText.split("&");
        if (splitTexts.length == 0) {
            return null;
        }

        Paint paint = new Paint();
        if (hasBackground){
            paint.setColor(0xE6E6D6);
            paint.setAlpha(0x04);
        }
        else
            paint.setColor(0x0F000000);

        paint.setAntiAlias(true); // 文本边缘平滑

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        // 文本沿 45° 斜线绘制, 按 √2 换算宽高
        float sqrt2 = (float)Math.sqrt(2);
        // Lines are spaced textSize*√2 apart along the left edge, so their perpendicular spacing
        // on the 45° slant is textSize.
        float lineSpacing = textSize * sqrt2;
        int lineGap = dpToPx(context, 20);
        int diagonal = 0;

        for (int i = 0; i < splitTexts.length; i++) {
            // Each line is trimmed to angle*√2 minus both margins; its length plus margins,
            // divided by √2, is the side of the square its 45° run spans, and the largest side
            // becomes the tile width.
            splitTexts[i] = fitTextToWidth(paint, splitTexts[i], (int)(angle * sqrt2 - lineGap*2));  // 文本自适应宽度
            int halfTextDiagonal = (int)(((int)measureTextWidth(paint, splitTexts[i]) + lineGap*2) / sqrt2);

            if (halfTextDiagonal > diagonal)
                diagonal = halfTextDiagonal; // 取最大对角线长
        }

        // The height adds one lineSpacing per line to the diagonal, so the last line, which starts
        // at (n-1)*lineSpacing + diagonal on the left edge, still fits.
        Bitmap bitmap = Bitmap.createBitmap(diagonal, (int)(splitTexts.length * lineSpacing + diagonal), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            AppLogger.logError("mirror_zh", "CCBitmap:createTextWaterMarkDrawable:233: " + "bitmap == null");
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Path path = new Path();

        for (int i = 0; i < splitTexts.length; i++){
            path.reset();
            // Each line runs on a 45° path from the left edge at yBegin up to the top edge at x =
            // yBegin; the first starts at the bottom-left of the diagonal square.
            float yBegin = i * lineSpacing + diagonal;
            path.moveTo(0, yBegin);
            path.lineTo(yBegin, 0);

            canvas.drawTextOnPath(splitTexts[i], path, lineGap, lineGap, paint);
        }

        canvas.save();
        canvas.restore();

        BitmapDrawable localBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        localBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        localBitmapDrawable.setDither(true);
        return localBitmapDrawable;
    }

    public static BitmapDrawable createWatermarkDrawable(String watermarkText, boolean hasBackround) {
        Context context = MainApp.getInstance();
        /**
         * 获取屏幕的分辨率
         */
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager systemService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        defaultDisplay.getMetrics(localDisplayMetrics); // 获取屏幕的情况

        // A third of the screen width is passed as angle, which createTextWatermark uses as the
        // run length before its √2 and margin adjustment; 1080 px gives 360.
        int angle = localDisplayMetrics.widthPixels/3; // 屏幕宽度的1/3
        return createTextWatermark(context, watermarkText, angle, dpToPx(context, 14), hasBackround);
    }

    private static String fitTextToWidth(Paint paint, String rawText, int width) {
        String fitString;

        // A width of 0 turns trimming off; a negative width trims to the empty string, since no
        // text fits.
        if (width == 0)
            return rawText;

        if (measureTextWidth(paint, rawText) > width && !rawText.isEmpty()) {
            // Drops one trailing character per recursive call until the text fits or is empty, so
            // the recursion depth grows with the number of characters removed.
            fitString = rawText.substring(0, rawText.length() - 1);
            fitString = fitTextToWidth(paint, fitString, width);
        } else
            fitString = rawText;

        return fitString;
    }

    private static float measureTextWidth(Paint textPainter, String string) {
        return textPainter.measureText(string);
    }

    private static int dpToPx( Context context, int dpVal ){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result is truncated toward zero: 20 dp at density 2.75 gives 55, and 14 dp at 1.5
        // gives 21.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpVal, metrics );
    }
}
