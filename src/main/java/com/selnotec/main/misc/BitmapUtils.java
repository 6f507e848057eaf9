/*
 * Bitmap helpers that scale, decode and convert images, catching OutOfMemoryError so decode
 * failures come back as null instead of crashing. Scaling builds a uniform Matrix and hands it to
 * Bitmap.createBitmap with filtering on. Every stream decode goes through the private
 * decodeStream, and the resource and asset variants open and close their own streams around it.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Returns a copy of src scaled by scale on both axes. Whenever a new bitmap comes back, src
	 * has been recycled, so callers must drop their reference to src and use only the result. With
	 * scale 1 and an immutable src, the same object is returned untouched.
	 */
	public static Bitmap scaleBitmap(final Bitmap src, float scale)  {
		Matrix m = new Matrix();
		m.postScale(scale, scale);

		if (!src.isMutable() && m.isIdentity() )
				return src;

		Bitmap dst = null;
		// After the first OutOfMemoryError, up to three more attempts are made, each preceded by a
		// GC and a finalization pass. If all of them fail, src is returned unscaled and is not
		// recycled.
		int sMaxScaleTime = 3;
		try {
			AppLogger.logInfo("bm.getwidth="+src.getWidth()+"  _bm.getHeight():"+src.getHeight());
			dst = Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),m,true);
		}
		catch(OutOfMemoryError err)
		{
			while( dst == null && sMaxScaleTime > 0 )
			{
				System.gc();
				System.runFinalization();
				try{
					dst = Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),m,true);
				}
				catch (OutOfMemoryError err1)
				{
					AppLogger.logError("scale_debug", "ImageProcess:scaleBitmap:35: sMaxScaleTime="+sMaxScaleTime);
					err1.printStackTrace();
					sMaxScaleTime--;
				}
			}
		}

		if (dst != null) {
			// The src != dst check matters because createBitmap may return its source, and
			// recycling that would destroy the returned bitmap.
			if (src != dst && !src.isRecycled()) {
				src.recycle();
			}
			return dst;
		}
		return src;
	}

	/**
	 * Scales the same way as scaleBitmap but never recycles bm, and returns null for null input.
	 * After an OutOfMemoryError it runs a GC and finalization and tries again; an error thrown by
	 * that retry propagates to the caller.
	 */
	public static Bitmap scaleBitmapWithRetry(Bitmap bm, float scale)  {
		if (bm == null) {
			return bm;
		}

		Bitmap result = null;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		if (!bm.isMutable() && m.isIdentity() )
			return bm;
		try {
			result = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),m,true);
		} catch (OutOfMemoryError err) {
			AppLogger.logError("WEX ImageProcess scaleBitmap OutOfMemoryError");
			do
			{
				System.gc();
				System.runFinalization();
				result = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),m,true);
			} while (result == null);
		}

		return result;
	}


    /**
     * Returns null when the file cannot be decoded or decoding runs out of memory; in the second
     * case the path is logged.
     */
    public static Bitmap decodeFile(String  filePath)
    {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        catch (OutOfMemoryError oomErr)
        {
            AppLogger.logError("decodeFile out of memory " + filePath);
        }

        if (bitmap == null)
        {
            return null;
        }

        return bitmap;
    }

    /**
     * Decodes without closing the stream; closing is left to the caller, as decodeResource and
     * decodeAsset do in their finally blocks.
     */
    private static Bitmap  decodeStream(InputStream inputStream)
    {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (OutOfMemoryError oomErr)
		{
			AppLogger.logError("decodeBitmapInputStream out of memory ");
		}

		if (bitmap == null)
		{
			return null;
		}

		return bitmap;
	}

    public static Bitmap decodeResource(Context  context, int  resourceId)
    {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        try {
            return decodeStream(inputStream);
        } finally {
            try { inputStream.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Returns null if the asset cannot be opened. Once opened, the stream is closed in the finally
     * block whether or not decoding succeeds.
     */
    public static Bitmap decodeAsset(Context context, String  filePath)
    {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filePath);
        }
        catch (IOException ioExp)
        {
            return null;
        }

        try {
            return decodeStream(inputStream);
        } finally {
            try { inputStream.close(); } catch (IOException ignored) { }
        }
    }

    public static Drawable toDrawable(Context  context, Bitmap  bitmap)
    {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The caller keeps ownership of inputStream, which is not closed here.
     */
    public static Drawable decodeStreamToDrawable(Context  context, InputStream inputStream)
    {
        Bitmap bitmap = decodeStream(inputStream);
        return toDrawable(context, bitmap);
    }

	static Bitmap drawableToBitmap(Drawable drawable)
	{
		int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
		int height = drawable.getIntrinsicHeight();
		// Drawables reporting any opacity other than OPAQUE get an alpha channel (ARGB_4444), and
		// opaque ones use RGB_565; both take two bytes per pixel.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444	: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);        // 建立对应 bitmap
		Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
		// The bounds must match the bitmap size before draw, or the drawable paints at whatever
		// bounds it last had.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);      // 把 drawable 内容画到画布中

		return bitmap;
	}

}
