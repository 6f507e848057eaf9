/*
 * Groups static helpers for copying, reading, writing, listing and deleting files, and for
 * downscaling images into recompressed JPEG files or in-memory bitmaps. The image paths share one
 * sequence: a bounds-only decode fills outWidth/outHeight, a sample factor is derived from them, a
 * second decode loads the reduced bitmap, considerExifRotation turns it upright, and
 * compressBitmapToFile lowers JPEG quality in steps of 10 until the bytes fit under half the
 * requested size. The class keeps no state, so each call stands alone and callers need no set-up
 * order. Most methods report failure through a false, null or empty result instead of throwing,
 * while readTextFile, readFileBytes and writeFileBytes let IOException through.
 */
package com.selnotec.main.misc;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import com.selnotec.main.core.FileManager;
import com.selnotec.main.task.ThumbImageDownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileUtil {


    /**
     * Copies in 1024-byte chunks and returns true only after every byte is written and flushed;
     * any exception while opening, reading or writing falls through to return false.
     */
    public static boolean copyFile(String sourceFile, String destFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            return true;
        } catch (Exception e) {
        } finally {
            // The output stream is closed in the inner finally, so it is still closed when closing
            // the input stream throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts newline bytes, not decoded lines, so the result does not depend on the file's
     * character set; "a\nb" gives 1 and an empty file gives 0.
     */
    private static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            // A non-empty file with no newline byte is reported as one line, e.g. "abc" gives 1
            // instead of 0.
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    /*
     * 取得源文件最后多少行放到另外文件中
     * 但是如果源文件行数超过maxLine则只取最后的maxLine行内容
     */
    public static boolean copyLastLines(String sourceFile, String destFile, int maxLine) {
        // Returns false when the source is missing or is a directory, and also when any
        // IOException occurs, in which case dest may already be created or partly written.
        File source = new File(sourceFile);
        if (source.exists() && source.isFile()) {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                // Starting at -1 makes the first line read index 0, so the comparison with skip
                // below works with zero-based line indexes.
                int lineCounter = -1;
            /*
			 * 先读取最大行
			 */
                int skip = countLines(sourceFile);
                // skip is how many leading lines to drop: with 10 counted newlines and maxLine 3
                // it becomes 7, so indexes 7 onward are kept; when the file is shorter than
                // maxLine nothing is dropped.
                if (skip < maxLine) {
                    skip = 0;
                } else {
                    skip -= maxLine;
                }
                reader = new BufferedReader(new FileReader(source));
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile)));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    ++lineCounter;
                    if (lineCounter >= skip) {
                        // A line separator is written before each kept line instead of after it,
                        // so the output begins with a separator and does not end with one.
                        writer.newLine();
                        writer.write(line);
                    }
                }
                writer.flush();
                writer.close();
                return true;
            } catch (IOException e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }


    /**
     * Resumes a copy at byte offset hasCopyed of the source. With isAppend the new bytes go after
     * whatever dest already holds. Returns true when the source end is reached. Returns false when
     * progressMatcher.onCopyProgress returns false, leaving dest partly written, and also on any
     * exception or OutOfMemoryError.
     */
    public static boolean copyFileWithProgress(String sourceFile, String destFile, long hasCopyed, boolean isAppend,
                                               LongRangeMatcher progressMatcher) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            File source = new File(sourceFile);
            File dest = new File(destFile);
            is = new FileInputStream(source);
            os = new FileOutputStream(dest, isAppend);

            FileChannel in = is.getChannel(); //得到对应的文件通道
            FileChannel out = os.getChannel();//得到对应的文件通道
            // Seeking the input channel to hasCopyed makes the loop continue from where an earlier
            // call stopped; position and size are then compared each round to detect the end.
            in.position(hasCopyed);
            // The total is taken once at the start and passed unchanged to every progress
            // callback, so the callback sees progress against the size the source had when the
            // copy began.
            long totalLen = source.length();
            int max = 500 * 1024;
            int bufferSize = max;
            while (true) {
                if (in.position() == in.size()) {
                    is.close();
                    os.close();
                    return true;
                }
                // Chunks are 500 KB except the last one, which shrinks to what remains: 1,200,000
                // remaining bytes are copied as 512000, 512000 and 176000.
                if ((in.size() - in.position()) < max) {
                    bufferSize = (int) (in.size() - in.position());
                } else
                    bufferSize = max;
                ByteBuffer buffer = null;
                buffer = ByteBuffer.allocateDirect(bufferSize);
                in.read(buffer); //读数据
                buffer.flip();
                out.write(buffer); //写数据
                // Each chunk is forced to the storage device before progress is reported, so a
                // reported byte count has already been written to dest.
                out.force(false);
                // The counter grows by the requested chunk size, not by what in.read returned.
                hasCopyed += bufferSize;

                // A null matcher means the copy runs to the end without callbacks.
                if (progressMatcher != null) {
                    boolean continuable = progressMatcher.onCopyProgress(hasCopyed, totalLen);
                    if (!continuable) {
                        return false;
                    }
                }
            }
        } catch (OutOfMemoryError memoryError) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Decodes the file with charsetName, then turns the string into bytes and back using the
     * platform default charset.
     */
    public static String readTextFile(String szFileName, String charsetName) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(szFileName);
            byte[] apvByte = new byte[2000];
            int iRealLength = 0;
            int iRead = 0;
            // Reads into one fixed 2000-byte array; when it is full the read asks for zero bytes,
            // gets 0 and the loop ends, so at most 2000 bytes are decoded.
            while ((iRead = fis.read(apvByte, iRealLength, apvByte.length - iRealLength)) > 0) {
                iRealLength += iRead;
            }
            String sRet = new String(apvByte, 0, iRealLength, charsetName);
            return new String(sRet.getBytes());
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Loads the whole file into memory through a growing byte stream; a missing file throws from
     * the FileInputStream constructor before any buffer is filled.
     */
    public static byte[] readFileBytes(String fileName) throws IOException {
        ByteArrayOutputStream bos = null;
        InputStream inStream = null;
        byte[] buff = new byte[1024];
        int len = 0;
        File file = new File(fileName);

        try {
            //使用一个输入流从file中读取数据
            inStream = new FileInputStream(file);
            //使用一个输出流将读取的文件内容写到内存中
            bos = new ByteArrayOutputStream();

            while ((len = inStream.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /*
     * fileName:文件名 pvData:文件数据 返回是否成功
     */
    public static boolean writeFileBytes(byte[] pvData, String fileName) throws IOException {
        // Returns false without touching the disk for null data or an empty name; otherwise the
        // file is created or overwritten, and an IOException propagates to the caller.
        if (pvData == null || TextUtils.isEmpty(fileName))
            return false;

        OutputStream outSteam = null;
        try {
            File file = new File(fileName);
            outSteam = new FileOutputStream(file);
            outSteam.write(pvData);
            outSteam.flush();
        } finally {
            if (outSteam != null) {
                outSteam.close();
            }
        }
        return true;
    }

    /**
     * Returns null when the file cannot be read; for extension "png" a result reads
     * "data:image/png;base64," followed by the encoded bytes.
     */
    public static String toBase64DataUri(String imageExtension, String imagePath) {

        String ret = null;
        try {
            byte[] jpgByteData = FileUtil.readFileBytes(imagePath);
            // NO_WRAP keeps the Base64 text on one line, as a data URI needs.
            ret = Base64.encodeToString(jpgByteData, Base64.NO_WRAP);
            if (!TextUtils.isEmpty(ret)) {
                ret = "data:image/" + imageExtension + ";base64," + ret;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /*
     * src文件转换成目标目录中的文件，调整尺寸
     */
    public static void compressImageFile(ContentResolver cr, String srcPath, String destPath) {
        long start = System.currentTimeMillis();
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile loads no pixels and only fills outWidth and
        // outHeight, which the sample size below is based on.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);

        // A sample factor aimed at about 300 pixels on the long side, counted as at most twice the
        // short side, keeps the full-resolution bitmap out of memory.
        newOpts.inSampleSize = calculateInSampleSize(newOpts, 300, 300);
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        long middle = System.currentTimeMillis();
        if (bitmap == null) {
            throw new RuntimeException("图片异常");
        }

        // Rotation is applied before cropping so the aspect test below uses the upright width and
        // height.
        bitmap = considerExifRotation(srcPath, bitmap);
        float hh = bitmap.getHeight();
        float ww = bitmap.getWidth();

        int dh = bitmap.getHeight();
        int dw = bitmap.getWidth();

        //长边超过短边两倍时，裁剪为短边的两倍
        if (hh / ww > 2) {
            // A side longer than twice the other is cut down to exactly twice it: a 1000x3000
            // bitmap becomes 1000x2000.
            dh = bitmap.getWidth() * 2;
        } else if (ww / hh > 2) {
            dw = bitmap.getHeight() * 2;
        }
        // The crop starts at the top-left corner, so a tall image keeps its top part and a wide
        // image its left part.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, dw, dh);
        compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
    }

    /*
     * src文件转换成目标目录中的文件，调整尺寸
     */
    public static int[] compressThumbnail(String srcPath, String destPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);

        // Samples toward 120 pixels, the longest side that computeScaleInfo asks for.
        newOpts.inSampleSize = calculateInSampleSize(newOpts, 120, 120);
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null) {
            throw new RuntimeException("图片异常");
        }

        // Width and height are read after rotation, so the first two values in the returned array
        // are the upright decoded size, not the size stored in the file.
        bitmap = considerExifRotation(srcPath, bitmap);

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // computeScaleInfo returns both the scale and the top-left region to keep, so cropping and
        // scaling happen in one createBitmap call.
        ScaleInfo scaleInfo = computeScaleInfo(sourceWidth, sourceHeight);
        matrix.postScale(scaleInfo.getScale(), scaleInfo.getScale());
        // The region is offsetX by offsetY pixels from the top-left corner, floored to whole
        // pixels, and the matrix scales it with filtering.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) Math.floor(scaleInfo.getOffsetX()), (int) Math.floor(scaleInfo.getOffsetY()), matrix, true);
        compressBitmapToFile(bitmap, 1024 * 1024L, destPath);

        // Returns decoded width, decoded height, thumbnail width and thumbnail height, in that
        // order.
        return new int[]{sourceWidth, sourceHeight, bitmap.getWidth(), bitmap.getHeight()};
    }


    /*
     * 静态计算缩放比例
     */
    private static ScaleInfo computeScaleInfo(int sourceWidth, int sourceHeight) {

        // Targets a longest side of 120 with a shortest side of at least 80; when meeting both
        // would need an aspect above 1.5, the long side is cropped.
        final double WIDTH_MAX = 120f;
        final double HEIGTH_MIN = 80f;

        double scale;
        ScaleInfo scaleInfo = new ScaleInfo();
        scaleInfo.setOffsetX(sourceWidth);
        scaleInfo.setOffsetY(sourceHeight);
        // Portrait example 300x600: scale 120/600 = 0.2 leaves width 60, below 80, so scale
        // becomes 80/300 = 0.267 and the height kept is 120/0.267 = 450, giving an 80x120
        // thumbnail.
        if (sourceWidth < sourceHeight) {
            scale = WIDTH_MAX / sourceHeight;
            if (sourceWidth * scale < HEIGTH_MIN) {
                scale = HEIGTH_MIN / sourceWidth;
                scaleInfo.setOffsetY(WIDTH_MAX / scale);
            }
        } else if (sourceWidth > sourceHeight) {
            scale = WIDTH_MAX / sourceWidth;
            if (sourceHeight * scale < HEIGTH_MIN) {
                scale = HEIGTH_MIN / sourceHeight;
                scaleInfo.setOffsetX(WIDTH_MAX / scale);
            }
        } else {
            // Square images only need the side brought into 80 to 120: 50 scales by 1.6, 200 by
            // 0.6, and 100 stays at 1.
            if (sourceHeight < HEIGTH_MIN) {
                scale = HEIGTH_MIN / sourceHeight;
            } else if (sourceHeight > WIDTH_MAX) {
                scale = WIDTH_MAX / sourceHeight;
            } else
                scale = 1;
        }

        scaleInfo.setScale((float) scale);
        // Capping the offsets at the source size keeps the region inside the bitmap when no
        // cropping was chosen.
        scaleInfo.setOffsetX(Math.min(scaleInfo.getOffsetX(), sourceWidth));
        scaleInfo.setOffsetY(Math.min(scaleInfo.getOffsetY(), sourceHeight));
        return scaleInfo;
    }

    /**
     * 将图片的最长边缩放到targetPixelW
     * 另一边等比例缩放
     *
     * @param fileName     图片文件路径
     * @param targetPixelW 压缩到的最长边像素数
     * @return 压缩后的图片
     */
    public static Bitmap decodeScaledBitmap(String fileName, int targetPixelW) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);
        // Sampling only gets near the target; the exact size comes from createScaledBitmap below.
        int inSampleSize = calculateInSampleSize(opts, targetPixelW, targetPixelW);
        //按采样率缩小
        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);

        if (bitmap != null) {
            // Both candidates are computed and the one exceeding the target is capped; for a
            // 1000x500 decode and target 300, newHeight is 150, newWidth is 600 and is capped to
            // 300, giving 300x150.
            int newHeight = targetPixelW * bitmap.getHeight() / bitmap.getWidth();
            int newWidth = targetPixelW * bitmap.getWidth() / bitmap.getHeight();

            // The multiplication runs before the integer division, so the results truncate only
            // once.
            newWidth = newWidth > targetPixelW ? targetPixelW : newWidth;
            newHeight = newHeight > targetPixelW ? targetPixelW : newHeight;

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            AppLogger.logVerbose(" CCFileUtil getBitmapFromFile , before size =" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ",after size =" + newBitmap.getWidth() + "x" + newBitmap.getHeight());
            return newBitmap;
        }
        return null;
    }

    /**
     * A null bitmap is only logged and no file is written; an IOException is printed and may leave
     * the file missing or partly written.
     */
    public static void compressBitmapToFile(Bitmap srcBitmap, long targetSize, String saveFilePath) {
        File file = new File(saveFilePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (srcBitmap != null) {
            int options = 100;
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The loop stops once the JPEG fits in half of targetSize, e.g. 512 KB for a 1 MB
            // target; qualities tried are 100, 100, 90 and so on down to 0, after which it writes
            // whatever the last attempt produced.
            while (bos.toByteArray().length > targetSize / 2) {
                bos.reset();
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                options -= 10;
                if (options < 0) {
                    break;
                }
                AppLogger.logInfo("debugTest", "CCFileUtil compressByQuality options=" + options + ",size=" + bos.toByteArray().length);
            }
            // The file is written from the last compressed bytes only, so its size matches the
            // final quality attempt.
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bos.writeTo(fos);
                } finally {
                    fos.close();
                }
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
            }
        } else {
            AppLogger.logError("debugTest", "CCFileUtil,compressByQuality,bitmap is null ");
        }
    }

    /**
     * Returns 1 when both sides fit the requested size; otherwise the long side divided by the
     * request, rounded, with the long side counted as at most twice the short side.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width;
            // the long side counts at most twice the short side
            if (width < height) {
                // Example 1000x3000 with 300: the ratio 3 exceeds 2, so the long side counts as
                // 2000 and 2000/300 rounds to 7; 10x400 with 120 rounds 20/120 to 0, which
                // BitmapFactory treats like 1.
                int longSide = (float) height / width > 2 ? width * 2 : height;
                inSampleSize = Math.round((float) longSide / (float) reqHeight);
            } else {
                int longSide = (float) width / height > 2 ? height * 2 : width;
                inSampleSize = Math.round((float) longSide / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the input unchanged for a null path or bitmap, for orientation 0, and when rotation
     * throws or runs out of memory; otherwise it returns a new rotated bitmap.
     */
    public static Bitmap considerExifRotation(String filePath, Bitmap bitmap) {
        if (filePath == null || bitmap == null) {
            return bitmap;
        }
        try {
            int rotation = readExifRotation(filePath);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // The filtered copy swaps width and height for 90 and 270 degrees, which callers
                // rely on for their aspect checks.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                System.gc();
            }
            AppLogger.logInfo("considerExifRotationInfo, filePath=" + filePath + ", rotation=" + rotation);
        } catch (Exception e) {
            AppLogger.logError("considerExifRotationInfo, error, Exception=" + e.getMessage());
        } catch (OutOfMemoryError error) {
            AppLogger.logError("considerExifRotationInfo, error, outOfMemory");
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag, an unknown value or an
     * unreadable file gives 0.
     */
    private static int readExifRotation(final String filePath) {
        int imageRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int att = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (att) {
                case ExifInterface.ORIENTATION_NORMAL:
                    imageRotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageRotation = 270;
                    break;
                // Mirrored orientations map only to their rotation part, since callers apply a
                // rotation and no mirroring.
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    imageRotation = 0;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    imageRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    imageRotation = 270;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    imageRotation = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("Image cannot read tag EXIF. + Exception=" + e.getMessage());
        }
        return imageRotation;
    }

    /**
     * Scales the two axes independently to the requested size, so the aspect ratio changes when
     * the ratios differ.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null)
            return null;

        float widthScale = (float) newWidth / bitmap.getWidth();
        float heightScale = (float) newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }


    /**
     * Produces a square whose side is the smaller of 500 and the shorter side of the input:
     * 1000x800 scales by 0.5 and 0.625 to 500x500, so the aspect ratio is not kept.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        final float maxSide = Math.min(w, h);
        float newMaxSide = 500;
        newMaxSide = Math.min(newMaxSide, maxSide);

        float scale1 = newMaxSide / w;
        float scale2 = newMaxSide / h;
        AppLogger.logInfo("debugTest", "CCFileUtil(scaleBitmapToSize) : " + w + " , " + h + " , " + scale1 + " , " + scale2);
        Matrix matrix = new Matrix();
        matrix.postScale(scale1, scale2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }


    /**
     * Compares the first three bytes with fixed values; a file shorter than three bytes leaves the
     * unread array entries at zero, and any IOException returns false.
     */
    public static boolean isGifFile(File file) {
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            byte[] b = new byte[3];
            is.read(b, 0, b.length);

            if (b[0] != 0x47 || b[1] != 0x49) {
                return false;
            }
            if ((b[2] == 70)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void compressToFileSize(String srcPath, String destPath) {
        // The length read here is the source file's size, and it picks between the sampled path
        // and the full-decode path.
        File destFile = new File(srcPath);
        long dsLen = destFile.length();
        Bitmap bitmap = null;
        int option = 1;
        if (dsLen >= 100 * 1024) {
            //计算采样大小
            int dstWidth = 100;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            options.inJustDecodeBounds = false;
            int bmWidth = options.outWidth;
            int bmHeight = options.outHeight;
            // Integer division makes this true only when the height is at least twice the width;
            // such images are decoded at full resolution and only their quality is lowered.
            if (bmWidth > 0 && bmHeight / bmWidth >= 2) {
                AppLogger.logInfo("长微博 只压缩质量 不压缩分辨率");
                bitmap = BitmapFactory.decodeFile(srcPath, options);
                compressBitmapToFile(bitmap, 100 * 1024L, destPath);
            } else if (bmWidth <= dstWidth && bmHeight <= dstWidth) {
                bitmap = BitmapFactory.decodeFile(srcPath, options);
                compressBitmapToFile(bitmap, 100 * 1024L, destPath);
            } else {
                // The sample factor is the long side divided by 100, truncated: 1600x1200 gives
                // 16; a square image skips both branches and keeps 1.
                if (bmWidth > bmHeight && bmWidth > dstWidth) {
                    option = (int) ((float) bmWidth / (float) dstWidth);
                } else if (bmWidth < bmHeight && bmHeight > dstWidth) {
                    option = (int) ((float) bmHeight / (float) dstWidth);
                }
                //采样率至少为1
                option = option <= 0 ? 1 : option;
                options.inSampleSize = option;
                bitmap = BitmapFactory.decodeFile(srcPath, options);
                bitmap = considerExifRotation(srcPath, bitmap);
                compressBitmapToFile(bitmap, 100 * 1024L, destPath);
            }
        } else if (dsLen < 100 * 1024) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(srcPath, options);
            bitmap = considerExifRotation(srcPath, bitmap);
            if (bitmap != null) {
                compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
                System.gc();
                bitmap.recycle();
                System.gc();
            } else {
                copyFile(srcPath, destPath);
            }
        }
    }

    /**
     * Same shape as compressToFileSize but with a 1 MB file threshold and a 960-pixel side limit,
     * and a 1 MB target for the recompressed output.
     */
    public static void compressLargeImage(String srcPath, String destPath) {
        long start = System.currentTimeMillis();
        Bitmap bitmap = null;
        File destFile = new File(srcPath);
        long dsLen = destFile.length();

        int dstWidth = 960;
        int option = 1;
        if (dsLen >= 1024 * 1024L) {

            //计算采样大小
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            long middle = System.currentTimeMillis();
            options.inJustDecodeBounds = false;
            int bmWidth = options.outWidth;
            int bmHeight = options.outHeight;
            // Images whose height is at least twice their width keep full resolution and are only
            // recompressed.
            if (bmWidth > 0 && bmHeight / bmWidth >= 2) {
                AppLogger.logInfo("debugTest", "长微博 只压缩质量 不压缩分辨率");
                bitmap = BitmapFactory.decodeFile(srcPath, options);
                compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
            } else {
                AppLogger.logFatal("debugTest", "CCFileUtil bm size =" + bmWidth + "x" + bmHeight);
                // When both sides fit within 960 the image is recompressed at full resolution and
                // the method returns before the sampled branch.
                if (bmWidth <= dstWidth && bmHeight <= dstWidth) {
                    AppLogger.logInfo("debugTest", "都小于960 直接压缩质量 否则需要做一定压缩");
                    bitmap = BitmapFactory.decodeFile(srcPath, options);
                    compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
                    return;
                } else {
                    // Example 4000x3000: 4000/960 truncates to 4, so the decoded bitmap is about
                    // 1000x750; square images over 960 keep factor 1.
                    if (bmWidth > bmHeight && bmWidth > dstWidth) {
                        option = (int) ((float) bmWidth / (float) dstWidth);
                    } else if (bmWidth < bmHeight && bmHeight > dstWidth) {
                        option = (int) ((float) bmHeight / (float) dstWidth);
                    }
                    //采样率至少为1
                    option = option <= 0 ? 1 : option;
                }
                if (true) {
                    long time1 = System.currentTimeMillis();
                    AppLogger.logInfo("debugTest", "对图片经行压缩  压缩比为:" + option);
                    options.inSampleSize = option;
                    bitmap = BitmapFactory.decodeFile(srcPath, options);
                    long time2 = System.currentTimeMillis();
                    // The size is logged only when the file could be decoded.
                    if (bitmap != null) {
                        AppLogger.logFatal("debugTest", "CCFileUtil compress bm size =" + bitmap.getWidth() + "x" + bitmap.getHeight());
                    }
                    bitmap = considerExifRotation(srcPath, bitmap);
                    long time3 = System.currentTimeMillis();
                    compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
                    AppLogger.logVerbose("CCFileUtil decode time=" + (time2 - time1) + ",rotate time =" + (time3 - time2) + ",compressByQuality time =" + (System.currentTimeMillis() - time3));
                }
            }
        } else if (dsLen < 1024 * 1024L) {
            AppLogger.logInfo("debugTest", "小于1M的图直接复制用原图");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(srcPath, options);
            bitmap = considerExifRotation(srcPath, bitmap);
            // The bitmap is recycled right after writing so its pixel memory is released before
            // the method returns.
            if (bitmap != null) {
                compressBitmapToFile(bitmap, 1024 * 1024L, destPath);
                System.gc();
                bitmap.recycle();
                System.gc();
            } else {
                copyFile(srcPath, destPath);
            }
        }
    }


    /*
     * md5 file name
     */
    public static String getHashedFileName(String path) {
        // Returns null for a missing path; otherwise the name is the value HashUtil.fileMd5
        // returns for the file plus the path's extension.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        String fileName = HashUtil.fileMd5(file);
        // The suffix starts at the last dot anywhere in the path, so for /dir.x/name it is
        // .x/name; with no dot the name has no suffix.
        int dotPos = path.lastIndexOf(".");
        fileName += dotPos != -1 ? path.substring(dotPos) : "";
        return fileName;
    }


    /**
     * Returns a bitmap decoded back from the JPEG bytes, so it carries the compression loss of the
     * quality chosen; null input gives null.
     */
    private static Bitmap recompressBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        Bitmap newBitmap = bmp;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Qualities tried are 100, 100, 90 and so on down to 0 until the bytes fit in 100 KB; if
        // even quality 0 is larger, those bytes are used anyway.
        while (baos.toByteArray().length > 100 * 1024) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
            if (options < 0) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // decodeStream returns null when the bytes cannot be decoded, and that null is returned to
        // the caller.
        newBitmap = BitmapFactory.decodeStream(isBm, null, null);
        return newBitmap;
    }

    /**
     * 加载图片
     */
    public static Bitmap decodeCompressedBitmap(String fileRealPath) {
        // Null or empty paths return null before any decoding.
        if (TextUtils.isEmpty(fileRealPath)) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileRealPath, opt);

        opt.inJustDecodeBounds = false;
        int imgWidth = opt.outWidth;
        int imgHeight = opt.outHeight;

        // Landscape images sample by width/480 and portrait ones by height/800, truncated:
        // 2000x1000 gives 4; square images and factors below 1 use 1.
        int idx = 1;
        if (imgWidth > imgHeight && imgWidth > 480f) {
            idx = (int) (opt.outWidth / 480f);
        } else if (imgWidth < imgHeight && imgHeight > 800f) {
            idx = (int) (opt.outHeight / 800f);
        }

        opt.inSampleSize = idx > 0 ? idx : 1;
        bitmap = BitmapFactory.decodeFile(fileRealPath, opt);

        if (bitmap == null)
            return null;

        // The sampled bitmap is then passed through JPEG recompression capped near 100 KB, so
        // callers get a lossy copy.
        bitmap = recompressBitmap(bitmap);
        return bitmap;
    }

    /**
     * Has three outcomes: null when the GIF cannot be loaded, an empty string when saving the JPEG
     * fails, and the saved file's path on success.
     */
    public static String saveGifFirstFrame(FileManager fileManager, String gifFilePath, String fileName) {
        Bitmap bitmap = ImageUtil.loadSampledBitmap(gifFilePath);
        if (bitmap == null) {
            return null;
        }
        // The target is the directory fileManager returns for "U_IMG" joined with the name
        // ThumbImageDownloadTask derives from fileName.
        String realPath = fileManager.getDirPath("U_IMG") + ThumbImageDownloadTask.firstFrameGifFileName(fileName);
        boolean flag = ImageUtil.saveBitmapAsJpeg(bitmap, realPath);
        AppLogger.logDebug("CCFileUtil, saveFirstFrameOfGif, realPath=" + realPath + " flag=" + flag);

        if (!flag)
            return "";

        return realPath;
    }

    /**
     * Missing paths and directories give 0; a regular file's byte length is divided by 1048576, so
     * 1572864 bytes give 1.5.
     */
    public static double getFileSizeMb(String fileRealPath) {
        File file = new File(fileRealPath);
        double fileSize = file.exists() && file.isFile() ? file.length() : 0l;
        fileSize /= 1024 * 1024;
        AppLogger.logDebug("CCFileUtil, getFileSize, filePath=" + fileRealPath + " size=" + fileSize + "MB");
        return fileSize;
    }

    /**
     * Returns 0 for missing paths and directories, so 0 does not tell an empty file from an absent
     * one.
     */
    public static long getFileSize(String fileRealPath) {
        File file = new File(fileRealPath);
        long fileSize = file.exists() && file.isFile() ? file.length() : 0l;
        return fileSize;
    }


    /**
     * 遍历目录(无多层)
     */
    public static String[] listFileNames(String filePath) {

        // Returns null for a null or empty path, a missing path, a regular file, or a directory
        // whose listing fails.
        if (filePath == null || filePath.equals("")) {
            return null;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || mFile.isFile()) {
            return null;
        }
        String[] fileNameList = mFile.list();
        if (fileNameList == null) {
            return null;
        }
        ArrayList<String> resultList = new ArrayList<String>();
        for (int i = 0; i < fileNameList.length; i++) {
            File f = new File(filePath, fileNameList[i]);
            // Regular files ending in .ccTMP are left out of the result.
            if (f.isFile() && !fileNameList[i].endsWith(".ccTMP")) {
                resultList.add(fileNameList[i]);
            }
            // Directories are included with a trailing slash so callers can tell them from files;
            // entries that are neither are left out.
            if (f.isDirectory()) {
                resultList.add(fileNameList[i] + "/");
                fileNameList[i] += "/";
            }
        }
        return resultList.toArray(new String[resultList.size()]);
    }


    /**
     * 删除文件或删除指定目录
     */
    public static boolean deleteFile(String filePath) {

        // Returns false for an empty path, a missing path, or a file that cannot be deleted.
        if (filePath == null || filePath.equals("")) {
            return false;
        }
        File file = new File(filePath);
        // 判断要删除的目录或者文件是否存在
        if (!file.exists()) {
            return false;
        }
        //要删除的是一个文件
        if (file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                AppLogger.logDebug("删除单个文件" + filePath + "失败！");
                return false;
            }
        }
        //要删除的是一个文件夹
        if (file.isDirectory()) {
            // 获取目录下文件及目录对象列表
            File[] files = file.listFiles();
            // 遍历删除目录下所有的文件及目录
            if (files != null) {
                // Each child is deleted recursively before the directory itself, since a directory
                // must be empty before it can be deleted.
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getAbsolutePath());
                }
            }
            // The directory branch returns true whether or not the deletes succeeded.
            file.delete();
            return true;
        }
        AppLogger.logDebug("删除文件夹  " + filePath + " 失败!");
        return false;//默认返回false
    }

    /**
     * Returns false when the old path does not exist; otherwise the result is whatever
     * File.renameTo reports.
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {

        File f = new File(oldFilePath);
        File newFile = new File(newFilePath);
        if (f.exists()) {
            return f.renameTo(newFile);
        }
        return false;
    }


    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 以高或者宽中的一个最长边缩放
     */
    public static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        // Scales so the longer side equals maxSide and the shorter side keeps the ratio; maxSide 0
        // makes the BigDecimal division throw ArithmeticException.
        if (bitmap == null)
            return null;

        Bitmap tempSource = bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int maxW = Math.max(w, h);
        int minW = Math.min(w, h);
        int newMinW = -1, newMaxW = -1;
        BigDecimal bdMaxW = new BigDecimal(maxW);
        BigDecimal bdMaxSide = new BigDecimal(maxSide);
        // The ratio is rounded up to three decimals, and so is the short side divided by it;
        // intValue then truncates: 1000x600 with 500 gives ratio 2.000 and short side 300.
        BigDecimal bdExp = bdMaxW.divide(bdMaxSide, 3, BigDecimal.ROUND_CEILING);
        BigDecimal bdMinW = new BigDecimal(minW);
        bdMinW = bdMinW.divide(bdExp, 3, BigDecimal.ROUND_CEILING);
        // When the scaled short side truncates to 0, the original short side is used instead.
        if (h > w) {
            newMinW = bdMinW.intValue() > 0 ? bdMinW.intValue() : w;
            newMaxW = maxSide;
        } else {
            newMinW = maxSide;
            newMaxW = bdMinW.intValue() > 0 ? bdMinW.intValue() : h;
        }

        // The first size argument is the width and the second the height, so a landscape 1000x600
        // becomes 500x300 and a portrait 600x1000 becomes 300x500.
        bitmap = FileUtil.scaleBitmap(tempSource, newMinW, newMaxW);

        return bitmap;
    }

    /**
     * Replaces the file's contents instead of appending to them.
     */
    public static boolean writeTextFile(String fileRealPath, String strContent) {
        return writeTextToFile(fileRealPath, strContent, false);
    }

    /**
     * Returns false on any IOException, which leaves the file created or truncated when the
     * failure comes after opening.
     */
    private static boolean writeTextToFile(String toFile, String strContent, boolean isAppend) {
        BufferedWriter bw = null;
        try {
            // 以字符输出流写文件，第一个参数代表要写到那个文件中,第二个参数代表是否追加内容
            FileWriter fw = new FileWriter(toFile, isAppend);
            // FileWriter encodes with the platform default charset.
            bw = new BufferedWriter(fw);
            bw.write(strContent); //直接将得到的内容写入
            //一定要刷新才能起作用
            bw.flush();
            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * The conditions short-circuit in order, so the rename runs only for an existing regular file
     * whose target does not yet exist; the result is false otherwise or when renameTo fails.
     */
    public static boolean moveFileIfTargetAbsent(String fileOldPath, String fileNewPath) {
        File file = new File(fileOldPath);
        File fileNew = new File(fileNewPath);
        return file.exists() && file.isFile() && !fileNew.exists() && file.renameTo(fileNew);
    }
}
