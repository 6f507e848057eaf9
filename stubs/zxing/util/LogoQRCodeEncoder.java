/*
 * Stand-in for the QR image maker of the zxing capture helpers (the app's copy of the zxing
 * Android client is not served), on zxing core's QRCodeWriter.
 */
package zxing.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class LogoQRCodeEncoder {
    private LogoQRCodeEncoder() {
    }

    /**
     * A size x size image of content as a QR code: black modules on background, a quiet zone of
     * margin modules, and logo (if any) drawn logoSize pixels wide in the middle, which the high
     * error correction level reads past. Null when content can't be encoded.
     */
    public static Bitmap encodeWithLogo(String content, Bitmap logo, int logoSize, int size, int background, int margin) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (logo != null && logoSize > 0) {
            Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(mutable).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
            bitmap = mutable;
        }
        return bitmap;
    }
}
