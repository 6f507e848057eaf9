/*
 * Downloads a URL into memory with a plain HTTP GET, returning the whole body as bytes or null on
 * any failure.
 */
package com.zallarix.video.util;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static byte[] downloadBytes(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            // Connect may take up to 10 seconds and each read up to 5 seconds before a timeout
            // exception ends the download.
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            int respCode = conn.getResponseCode();
            // Only status 200 yields data; any other code is thrown as an exception, caught below
            // and turned into null.
            if (respCode == 200)
                return readStream(conn.getInputStream());
            else
                throw new NetworkErrorException("response status is " + respCode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released in every case.
            if (conn != null)
                conn.disconnect();
        }
    }

    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buf = new byte[1024];
        // Copies 1 KB at a time until read returns -1 at end of stream, so the body size is
        // limited only by memory.
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        is.close();
        byte[] data = baos.toByteArray();
        baos.close();
        return data;
    }
}
