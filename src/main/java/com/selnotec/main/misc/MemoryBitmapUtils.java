/*
 * Memory and bitmap helpers: a system available-memory query, a check of image dimensions against
 * a texture limit, a two-pass sampled decode, plus a radix formatter and a random digit string.
 * isLargeImage and decodeSampledBitmap both read only the image bounds first, via
 * inJustDecodeBounds, so no pixels are loaded for the check and the real decode is scaled by
 * calculateSampleSize.
 */
package com.selnotec.main.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.support.annotation.IntRange;
import android.text.format.Formatter;

import java.io.File;
import java.util.Random;

public class MemoryBitmapUtils {

    public static long availableMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            AppLogger.logDebug("CCUtility","CCUtility,available memory:"+ Formatter.formatFileSize(context,memoryInfo.availMem)+" threshold:"+Formatter.formatFileSize(context,memoryInfo.threshold)+" lowMemory:"+memoryInfo.lowMemory);
            // Returns the bytes available to the system as reported by ActivityManager; any
            // exception, such as one from a null context, gives 0.
            return memoryInfo.availMem;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 是否大图
     *
     * @param path
     * @return
     */
    public static boolean isLargeImage(String path) {
        if (!new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        /**
         * 如果指定了inJustDecodeBounds,
         * decodeFile不会返回bitmap只会返回这个bitmap的尺寸
         */
        BitmapFactory.decodeFile(path, option);
        int width = option.outWidth;
        int height = option.outHeight;
        // outWidth and outHeight stay -1 when the file cannot be decoded as an image, which counts
        // as not large.
        if (width == -1 || height == -1) {
            return false;
        }
        // As maxTextureSize returns 2048, an image 2049 pixels wide is large while a 2048x2048 one
        // is not.
        if ((width > maxTextureSize()) ||
                (height > maxTextureSize())) {
            return true;
        }
        return false;
    }

    private static int maxTextureSize() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        if (maxTextureSize[0] == 0) {
            // A zero result is queried once more before falling through.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        }

        // The queried size is not used; 2048 is returned in every case
        return maxTextureSize[0] >= 2048 ? 2048 : 2048;
    }

    /**
     * 目标进制字符串
     *
     * @param number
     * @param target
     * @return
     */
    public static String toRadixString(long number, long target) {
        if (number == 0) return "0";
        long n = number;
        long r;     // 余数
        long temp;  // 整商
        long[] tab = new long[100];  // 最多不可能超过99个进制位
        /***** 计算各数位上的数值 *****/
        int i = 0;          // 初始化指针
        // Digits are stored from tab[1] upward, least significant first, and read back from tab[i]
        // down to tab[1]. For 255 in base 16 the loop stores 15 at tab[1] and 15 at tab[2], giving
        // "FF"; digits of 10 or more become 'A' plus (digit - 10).
        while (n != 0) {
            r = n % target;
            temp = n / target;
            n = temp;
            i++;        // 指针上移
            // 当数位所代表的值小于目标进制时，获取数位上的值并类型转换，赋值给转换值数组.
            if (i == 99) break;
            tab[i] = r;
        }
        /***** 根据各数位上的数值拼接转换值字符串 *****/
        StringBuilder strResult = new StringBuilder();
        for (int j = i; j >= 1; j--) {   // 从字符数组的尾部向头部输出
            if (tab[j] >= 10) {  // 0-9时，用数值本身输出；10-15时，用对应的字母输出
                char mid = (char) ('A' + tab[j] - 10);
                strResult.append(mid);
            } else {
                strResult.append(tab[j]);
            }
        }
        return strResult.toString();
    }

    public static Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // The second pass decodes pixels with the computed sample size; turning inJustDecodeBounds
        // off is what makes decodeFile return a bitmap.
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int heightRatio = 1;
            int widthRatio = 1;

            // A zero requested side is skipped, leaving its ratio at 1, which also avoids dividing
            // by zero.
            if (height > reqHeight && reqHeight != 0) {
                heightRatio = (int) Math.floor((double) height / (double) reqHeight);
            }

            if (width > reqWidth && reqWidth != 0) {
                widthRatio = (int) Math.floor((double) width / (double) reqWidth);
            }

            // The larger ratio wins so the result fits both sides: a 4000x3000 image asked for
            // 1000x1000 gives ratios 4 and 3, so sample size 4; a ratio of 10 becomes 16 below.
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        // Generate the smallest power of 2 not below the calculated sample size
        if (inSampleSize <= 8) {
            int bound = inSampleSize;
            inSampleSize = 1;

            while (inSampleSize < bound) {
                inSampleSize <<= 1;
            }
        } else {
            // Round up to a multiple of 8 at or above inSampleSize
            inSampleSize = 8 * ((inSampleSize + 7) / 8);
        }

        return inSampleSize;
    }

    /**
     * 返回一个数字字符串
     *
     * @param length 长度
     * @return 随机数字字符串
     */
    public static String randomNumericString(@IntRange(to = 15) int length) {
        // Adding 1 puts the value in [10^length, 2*10^length), so the string starts with "1",
        // which substring drops: for length 3 and 0.4567 the value 1456.7 becomes "14567", then
        // "456".
        return String.valueOf((new Random().nextDouble() + 1) * Math.pow(10, length)).replace(".", "").substring(1, length + 1);
    }

}
