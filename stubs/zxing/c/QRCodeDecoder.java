/*
 * Stand-in for the image decoder of the zxing capture helpers (zxing.c, an obfuscated package that
 * CheckQrCodeTask calls into; the app's copy of the zxing Android client is not served), on zxing core:
 * it reads the QR code in an image file.
 */
package zxing.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeDecoder {
    /** Largest side, in pixels, that an image is decoded at. */
    private static final int MAX_SIDE = 1024;

    private QRCodeDecoder() {
    }

    /** The text of the QR code in the image at path, or null when it holds none that can be read. */
    public static String decodeFile(String path) {
        return decodeFile(path, false);
    }

    /**
     * As decodeFile(path); tryHarder also looks for codes that are rotated, small or faint, with the
     * slower reader settings and a second binarizer.
     */
    public static String decodeFile(String path, boolean tryHarder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            if (!tryHarder) {
                return null;
            }
        }
        try {
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
