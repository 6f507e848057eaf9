/*
 * Static helpers that scale, flip and rotate bitmaps, convert NV21 camera frames to bitmaps, and
 * write bitmaps to disk as JPEG. saveTransformedBitmap chains createTransformedBitmap into
 * saveBitmap, and saveBitmap recycles the bitmap it is given before it returns, so callers must
 * not use it afterwards.
 */
package com.zallarix.record.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 根据参数创建bitmap
     *
     * @param rotation  (摄像头方向)
     */
    public static Bitmap createTransformedBitmap(Bitmap src, int srcWidth, int srcHeight,
                                                 int dstWidth, int dstHeight, boolean flipHorizontal, int rotation) {
        // Scale factors map the source size to the target size, for example 1280 to 640 gives 0.5.
        float scaleX = (float) dstWidth / srcWidth;
        float scaleY = (float) dstHeight / srcHeight;
        // A negative X scale mirrors the image left to right.
        if (flipHorizontal) scaleX *= -1;
        Matrix m = new Matrix();
        // Scaling about the centre (integer halves of the source size) before rotating about the
        // same point keeps the picture centred, so the transform's order matters.
        m.preScale(scaleX, scaleY, srcWidth / 2, srcHeight / 2);
        m.postRotate(rotation, srcWidth / 2, srcHeight / 2);
        // The matrix is applied to the whole source region with filtering on, and the output size
        // follows from the scale and rotation.
        Bitmap ret = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, m, true);
        return ret;
    }

    /**
     * 把yuv格式数据转为bitmap
     *
     * @return 非 NV21 格式时返回 null
     * @throws IOException
     */
    public static Bitmap yuvToBitmap(byte[] data, int format, int width, int height) throws IOException {
        Bitmap bitmap = null;
        // Only NV21 is converted, and any other format returns null.
        if (format == ImageFormat.NV21) {
            int quality = 100;
            YuvImage image = new YuvImage(data, format, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Rect imageRect = new Rect(0, 0, width, height);
            // The frame is encoded to JPEG at quality 100 and decoded back, a round trip that
            // gives a bitmap from YUV data.
            image.compressToJpeg(imageRect, quality, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        }
        return bitmap;
    }

    /**
     * Create the transformed bitmap and save to <code>path</code>.
     *
     * @param src            The bitmap to transform.
     * @param path           File path.
     * @return <code>false</code> indicates failure.
     */
    public static boolean saveTransformedBitmap(Bitmap src, int dstWidth, int dstHeight, int camDirection, boolean flipHorizontal, String path) {
        // The transformed copy is what gets saved and recycled, and src itself is left untouched
        // here.
        Bitmap bitmap = BitmapUtils.createTransformedBitmap(src, src.getWidth(), src.getHeight(), dstWidth, dstHeight, flipHorizontal, camDirection);
        return saveBitmap(bitmap, path);
    }

    /**
     * 保存bitmap
     *
     * @param src  bitmap.
     * @param path File path.
     * @return <code>false</code> indicates failure.
     */
    public static boolean saveBitmap(Bitmap src, String path) {
        // If the target file cannot be prepared, the bitmap is still recycled, so the caller loses
        // it either way.
        if (!FileUtils.prepareFile(path)) {
            recycleBitmap(src);
            Log.w("BitmapUtils", "CreatePath failed!");
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
            // If compress returns false, control falls through to the shared
            // recycle-and-return-false path below.
            if (src.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                recycleBitmap(src);
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including after an exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on compression failure or a caught exception; src is recycled on this path too,
        // so every return from this method has recycled it.
        recycleBitmap(src);
        return false;
    }

    /**
     * Recycle a bitmap if it is not already recycled.
     *
     * @param bm The bitmap to recycle.
     */
    public static void recycleBitmap(Bitmap bm) {
        // Null and already-recycled bitmaps are ignored, so repeated calls are harmless.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
}
