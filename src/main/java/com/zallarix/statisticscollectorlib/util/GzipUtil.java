/*
 * Compresses a string into GZIP bytes held in memory.
 */
package com.zallarix.statisticscollectorlib.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] gzipCompress(String data) {
        // Null or empty input gives null, as does an I/O error while compressing.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        byte[] gzip = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            gos.write(data.getBytes());
            // Closing the GZIP stream writes its trailer, so toByteArray has to come after this.
            gos.close();
            bos.flush();
            bos.close();
            gzip = bos.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return gzip;
    }
}
