/*
 * Shows a stored chat image inline. getDrawable first asks the chat message manager's cache by
 * image path. Otherwise it loads the file from the U_IMG folder through loadScaledBitmap, adds a
 * GIF mark when needed, tries app.loadImageIfExists next, and finally falls back to a default
 * loading image. Only drawables built from a real file are cached, so a placeholder is retried on
 * the next call. The static helpers expose the same scale and drawable setup to other callers.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.ScreenInfo;

public class ImageCacheSpan extends DynamicDrawableSpan {
    
    /**
     * Decodes U_IMG plus fileName, scaled by picScale but capped at a quarter of the screen width.
     * Returns null if the folder is missing, the file check fails or decoding fails. The file is
     * decoded twice: bounds first, to choose inSampleSize, then pixels, after which the result is
     * resized to the exact target width.
     */
    public static Bitmap loadScaledBitmap(MainApp app, String fileName, float picScale) {
        String mSrcFilePathWithName = null;

        String folderPath = app.getPathConfig().getDirPath("U_IMG");
        if (folderPath == null) return null;
        mSrcFilePathWithName = folderPath + fileName;

        if( !FileManager.checkAndDeleteEmptyFile(mSrcFilePathWithName) ) return null;
        Bitmap bit = null;


        BitmapFactory.Options bop = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        bop.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSrcFilePathWithName, bop);
        bop.inJustDecodeBounds = false;


        int oriW = bop.outWidth;
        int oriH = bop.outHeight;
        float targetImgW = oriW * picScale;  //原图片显示的宽

        int intSampleSize = 0;
        // When the image is too wide, the scale is recomputed so the width becomes exactly
        // quarterWidth, and subsampling uses the whole ratio. For example, width 2000 with
        // quarterWidth 270 gives a sample size of 7 and a scale of 0.135.
        if (targetImgW > ScreenInfo.quarterWidth) {
            picScale = (ScreenInfo.quarterWidth * 1.0f / oriW);
            intSampleSize = oriW / ScreenInfo.quarterWidth;
        }else{
            // Otherwise the sample size is the truncated inverse of the scale: a scale of 0.33
            // gives 3.
            intSampleSize = (int)(1f / picScale);
        }

        float pixH = oriH * picScale;
        float pixW = oriW * picScale;
        // A target under one pixel in either dimension disables the final resize by forcing the
        // scale to 1.
        if (pixH < 1 || pixW < 1) {
            picScale = 1;
        }

        // Scales above 1 give a sample size of 0, which is raised here to 1.
        intSampleSize = Math.max(intSampleSize, 1);
        bop.inSampleSize = intSampleSize;

        // An OutOfMemoryError is only logged and leaves bit null, which callers treat as no image.
        try{
            bit = BitmapFactory.decodeFile(mSrcFilePathWithName, bop);
        }catch (OutOfMemoryError e){
            AppLogger.logInfo("debugTest", "CacheImageSpan,getImage, OutOfMemoryError");
        }


        AppLogger.logInfo("debugTest", "CacheImageSpan.getImage " + oriW + " , " + targetImgW + " , " + intSampleSize + " , " + picScale + " , path:" + mSrcFilePathWithName);

        if (picScale != 1.0f) {
            if (pixH <= 1 || pixW <= 1 || bit == null) {
            } else {
                // The factor is measured against the decoded width, so the final width is pixW
                // whatever the subsampling produced.
                bit = BitmapUtils.scaleBitmap(bit, pixW / bit.getWidth());
            }
        }


        return bit;
    }


    private MainApp app = null;
    private String fileName = null;
    private String imagePath = null;

    /**
     * dispName is kept only to test for the .gif extension. newName is the file name under U_IMG
     * and also the cache key.
     */
    public ImageCacheSpan(@NonNull MainApp app, String dispName, String newName, int verticalAlignment)
    {
        super(verticalAlignment);
        this.app = app;
        this.fileName = dispName;
        this.imagePath = newName;
    }


    private Bitmap loadBitmap()
    {

        Bitmap bit =null;

        if(!TextUtils.isEmpty(imagePath )) {

            final float default_pic_scale = 0.33F;

            // Same formula as getImageScale.
            float picScale = ScreenInfo.getPicScale() != 1 ? default_pic_scale * ScreenInfo.getPicScale() : default_pic_scale;

            bit = loadScaledBitmap(app, imagePath, picScale);

            // The GIF mark depends on the display name's extension, not on the stored file name.
            if (fileName.toLowerCase().endsWith(".gif")) {
                bit = ImageUtil.addGifMark(app, bit);
            }



            // Second attempt through app.loadImageIfExists, using the plain screen picture scale
            // without the 0.33 factor, and only if the file check passes.
            if (bit == null) {
                String folderPath = app.getPathConfig().getDirPath("U_IMG");
                folderPath += imagePath;
                boolean isFileExist = FileManager.checkAndDeleteEmptyFile(folderPath);
                AppLogger.logInfo("CacheImageSpan不存在图片 " + imagePath + " file exist:" + isFileExist);
                if (isFileExist)
                    bit = app.loadImageIfExists(folderPath, ScreenInfo.getPicScale());
            }
        }

        return bit;
    }

    @Override
    public Drawable getDrawable()
    {
        // The cache is keyed on imagePath, so spans for the same stored file can receive the same
        // cached drawable.
        Drawable d = app.getChatMessageManager().getCachedDrawable(imagePath);

        if(d != null) return d;

        boolean needCacheDrawable = true;
        Bitmap bit = loadBitmap();
        if(bit == null)
        {
            AppLogger.logInfo("CacheImageSpan(getDrawable) no drawable,set default "+imagePath);

            bit = BitmapUtils.decodeResource(app, R.drawable.image_white_default_loading);
            // The default image is not cached, so a later call tries the file again.
            needCacheDrawable = false;
        }

        d = new BitmapDrawable(app.getResources(), bit);
        int intrinsicW = d.getIntrinsicWidth();
        int intrinsicH = d.getIntrinsicHeight();
        d.setBounds(0, 0, intrinsicW>0 ? intrinsicW : 0, intrinsicH>0 ? intrinsicH : 0);

        if(needCacheDrawable)
        {
            app.getChatMessageManager().addDrawableToCache(imagePath, d);
        }

        return d;
    }

    /**
     * Returns 0.33 times ScreenInfo.getPicScale(); for example, 0.33 × 1.5 = 0.495. A picture
     * scale of exactly 1 gives 0.33.
     */
    public static float getImageScale()
    {
        final float default_pic_scale = 0.33F;
        float ret = ScreenInfo.getPicScale() != 1 ? default_pic_scale * ScreenInfo.getPicScale() : default_pic_scale;
        return ret;
    }

    /**
     * Returns null for a null bitmap. Otherwise it returns a drawable bounded to its intrinsic
     * size, built the same way getDrawable builds one.
     */
    public static Drawable createDrawable(MainApp app, Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        Drawable d = new BitmapDrawable(app.getResources(), bitmap);
        int intrinsicW = d.getIntrinsicWidth();
        int intrinsicH = d.getIntrinsicHeight();
        d.setBounds(0, 0, intrinsicW>0 ? intrinsicW : 0, intrinsicH>0 ? intrinsicH : 0);

        return d;
    }
}
