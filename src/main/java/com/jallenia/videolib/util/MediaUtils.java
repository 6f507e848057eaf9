/*
 * Static helpers for video recording and playback: mapping sensor tilt to a rotation, muting audio
 * streams, saving, loading, rotating and thumbnailing bitmaps, reading screen metrics, checking
 * and deleting files, and formatting time. The only shared state is one SimpleDateFormat, which
 * formatTimestamp guards by being synchronized. generateThumbnail chains createVideoThumbnail and
 * saveBitmap, loadBitmap relies on isFileExists, and deleteFile drives the recursive
 * rename-then-delete helper.
 */
package com.jallenia.videolib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频相关操作工具
 */
public class MediaUtils {
    /**
     * A single formatter shared by all calls; only formatTimestamp uses it, under the class lock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * 根据角度获取相应的方向
     *
     * @param xTilt x轴角度
     * @param yTilt y轴角度
     * @return int型的方向值
     */
    public static int getRotationFromTilt(float xTilt, float yTilt) {
        // The axis with the larger absolute tilt decides. Within ±7 on that axis the result is 0.
        // Example: (8, 2) gives 270, (3, -9) gives 180, and (-7, 1) gives 0 because -7 is not
        // below -7.
        if (Math.abs(xTilt) > Math.abs(yTilt)) {
            if (xTilt > 7f) {
                return 270;
            } else if (xTilt < -7f) {
                return 90;
            } else {
                return 0;
            }
        } else {
            if (yTilt > 7f) {
                return 0;
            } else if (yTilt < -7f) {
                return 180;
            } else {
                return 0;
            }
        }

    }

    public static void setAudioMuted(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the streams are muted through adjustStreamVolume; older releases use
            // setStreamMute. Both the system and music streams change, and flag 0 asks for no
            // volume UI.
            int direction = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, direction, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes JPEG at quality 100, after the file at path has been created or truncated.
            // Returns true only when compress, flush and close all succeed; open or write errors
            // are logged and give false.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                return true;
            } else {
                try {
                    out.close();
                } catch (IOException e) {
                }
                return false;
            }
        } catch (FileNotFoundException e) {
            LogUtil.logError("SHORT_VIDEO", e.toString());
        } catch (IOException e) {
            LogUtil.logError("SHORT_VIDEO", e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * 获取屏幕的宽高等属性
     *
     * @param context 上下文
     * @return DisplayMetrics对象
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metric = new DisplayMetrics();
        // Fills the metrics from the window manager's default display.
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * 获取视频的缩略图bitmap
     *
     * @param location 视频的路径
     * @return bitmap
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap createVideoThumbnail(String location) {
        // Thumbnail kind 2 is passed to ThumbnailUtils; the result can be null, which
        // generateThumbnail checks.
        return ThumbnailUtils.createVideoThumbnail(location, 2);
    }

    /**
     * 把“毫秒”转换成“秒”
     * @param millis 毫秒
     * @return 秒
     */
    public static int millisToSeconds(int millis) {
        // Rounds down to whole seconds, except that anything under one second, including 0 or
        // negative values, becomes 1. Example: 500 gives 1 and 2999 gives 2.
        return millis < 1000 ? 1 : (millis / 1000);
    }

    /*
        生成缩略图
         */
    public static boolean generateThumbnail(String videoPath, String thumbnailPath) {
        Bitmap bitmap = MediaUtils.createVideoThumbnail(videoPath);
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(generateThumbnail) : bitmap=" + bitmap);
        // True only when a thumbnail was made and written; a null bitmap skips saving.
        if (null != bitmap && MediaUtils.saveBitmap(bitmap, thumbnailPath)) return true;
        return false;
    }

    /*
    旋转图片
     */
    public static Bitmap rotateAndFlipBitmap(Bitmap source, boolean mirror, int rotation) {
        Matrix matrix = new Matrix();
        // The pre-scale mirrors horizontally before the rotation, so the flip happens in the
        // source's own orientation.
        matrix.preScale(mirror ? -1.0F : 1.0F, 1.0F);
        matrix.postRotate((float) rotation);

        try {
            // On OutOfMemoryError or a null result the source bitmap is returned unchanged instead
            // of failing.
            Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (rotatedBitmap != null) {
                return rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
            ;
        }

        return source;
    }

    /**
     * 格式化时间戳
     *
     * @param time      秒
     * @param formatter "HH:mm:ss"
     * @return 格式化后的字符串
     */
    public static synchronized String formatTimestamp(int time, String formatter) {
        Date date = new Date();
        // Seconds are widened to long before multiplying, so 3,000,000 s gives 3,000,000,000 ms
        // instead of overflowing int. The Date is formatted in the formatter's default time zone.
        date.setTime(time * 1000L);
        // The pattern is applied to the shared formatter on each call, which is why the method is
        // synchronized.
        dateFormat.applyPattern(formatter);
        return dateFormat.format(date);
    }


    /*
     删除文件或目录，删除前先重命名
     */
    public static boolean deleteFile(String path) {
        // A null or empty path counts as success; otherwise the result is whatever
        // deleteRecursively returns.
        if (!TextUtils.isEmpty(path)) {
            return deleteRecursively(new File(path));
        }

        return true;
    }


    /*
    递归删除
     */
    private static boolean deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                // A file is renamed to a '_'-prefixed name in the same directory and then deleted,
                // so /a/b.mp4 becomes /a/_b.mp4. The result is that of the delete, so a failed
                // rename gives false.
                File to = new File(f.getParent() + File.separator + "_" + f.getName());
                f.renameTo(to);
                return to.delete();
            } else if (f.isDirectory()) {
                // Children are deleted first so the directory is empty for its own delete. Their
                // results are not checked; only the directory's final delete counts.
                File[] files = f.listFiles();
                if (files != null) {
                    int length = files.length;

                    for (int index = 0; index < length; ++index) {
                        deleteRecursively(files[index]);
                    }
                }
                File to = new File(f.getParent() + File.separator + "_" + f.getName());
                f.renameTo(to);
                return to.delete();
            }
        }
        // Paths that do not exist, and entries that are neither file nor directory, give false.
        return false;
    }

    /**
     * 文件是否存在
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        // Directories give false; only existing regular files count.
        return file.exists() && file.isFile();
    }

    public static Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        // Null is returned for a null or missing path, for a decode that runs out of memory, and
        // for any file BitmapFactory cannot decode.
        if (filePath != null) {
            if (isFileExists(filePath)) {
                try {
                    bitmap = BitmapFactory.decodeFile(filePath);
                } catch (OutOfMemoryError e) {
                    LogUtil.logError("decodeFile out of memory ", filePath);
                }
            } else {
                LogUtil.logError("SHORT_VIDEO", "MainApp, getImage file not exist");
            }
        }
        return bitmap;
    }


    /**
     * 格式化时间输出
     *
     * @param time 毫秒
     * @return 格式
     */
    public static String formatDuration(long time) {
        // Milliseconds are truncated to whole seconds. Hours are not wrapped, and the hour field
        // appears only when it is nonzero. Example: 3,725,000 ms gives 01:02:05 and 125,000 ms
        // gives 02:05.
        int seconds = (int) (time / 1000);
        int secondsDisplay = seconds % 60;
        int minutesDisplay = seconds / 60 % 60;
        int hourDisplay = seconds / 3600;
        return hourDisplay > 0 ?
                String.format("%02d:%02d:%02d", hourDisplay, minutesDisplay, secondsDisplay)
                :
                String.format("%02d:%02d", minutesDisplay, secondsDisplay)
                ;
    }
}
