/*
 * Runs one HTTP GET over a client shared by the whole process and either reads the whole body as a
 * string or writes it into a file at the resume offset kept by DownloadConfig. The constructor
 * sets the timeouts and hooks a stop listener to close. open must succeed before readResponse or
 * downloadToFile, because both read the stream that open creates. During a file download the
 * offset is saved after every chunk and the config's listener may cancel, so the next open
 * continues from the saved byte with a Range request.
 */
package com.selnotec.main.net;

import android.annotation.SuppressLint;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.callback.StartListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

class HttpDownloader {
    private String url = "";
    private int timeout = 0;
    /**
     * Total size of the resource in bytes after open, including any resumed prefix; -1 means
     * unknown or closed.
     */
    private int contentLength = -1;
    private byte[] buffer = null;
    private BufferedInputStream inputStream = null;
    private HttpRequestBase request = null;
    private DownloadConfig config = null;

    /**
     * Shared by every instance and created by the first constructor; it pools connections through
     * ThreadSafeClientConnManager.
     */
    private static HttpClient httpClient = null;

    public HttpDownloader(String url, DownloadConfig config) {
        this.url = url;
        // A retry count of exactly 1 appends uid and sKey query parameters to the URL.
        if (config.getRetryCount() == 1) {
            this.url += "?uid=" + "&sKey=";
        }
        this.config = config;
        // When the task controller reports a stop, this downloader is closed, which aborts any
        // request in progress.
        this.config.addTaskCallback(new StartListener() {
            @Override
            public void onStop() {
                HttpDownloader.this.close();
            }
        });
        timeout = config.getTimeout();
        // One read buffer per downloader, sized from the config and reused by every read.
        buffer = new byte[config.getBufferSize()];

        if (httpClient == null) {
            final HttpParams httpParams = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", sslSocketFactory, 443));
            ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(httpParams, registry);
            httpClient = new DefaultHttpClient(conManager, httpParams);
        }
        // set params each time, since httpclient is a static object.
        Integer _timeout = timeout;
        // Because these parameters belong to the shared client, the timeout of the most recently
        // constructed downloader applies to all later requests.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, _timeout);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, _timeout);
    }

    @SuppressLint("UseValueOf")
    public boolean open() {
        if (url.length() == 0) {
            return false;
        }

        AppLogger.logInfo("http get url " + url);
        long offset = config.getOffset();
        try {
            // 使用HTTP GET方式
            final HttpGet get = new HttpGet(this.url);
            // add a offset http header.
            if (offset != 0) {
                // A stored offset asks only for the rest of the resource; e.g. offset 1000 sends
                // "Range: bytes=1000-".
                get.setHeader("Range", "bytes=" + offset + "-");
            }
            this.request = get;
            HttpResponse response = HttpDownloader.httpClient
                    .execute(get);
            // 获取调用后返回的HTTP状态码
            final int code = response.getStatusLine().getStatusCode();
            AppLogger.logInfo("debug", "CCHttpOperate(AndroidHttpOpenGet) : code=" + code);
            // 若返回状态码为200，一切正常
            if (code == HttpStatus.SC_OK || (offset != 0 && code == HttpStatus.SC_PARTIAL_CONTENT)) {
                // Only a 200, or a 206 when a range was sent, reaches this branch; any other
                // status, including a 206 without an offset, returns false.
                if (code == HttpStatus.SC_OK && offset != 0) {
                    // The server sent the whole resource, so writing starts again at the beginning.
                    config.saveOffset(0);
                }
                // 取得返回数据内容
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // getContentLength gives -1 when the length is unknown, and the cast keeps
                    // that -1.
                    contentLength = (int) entity.getContentLength();
                    // e.g. offset 1000 and a partial body of 4000 bytes give a total of 5000, the
                    // position downloadToFile must reach.
                    if (code == HttpStatus.SC_PARTIAL_CONTENT && contentLength >= 0) {
                        // A partial body holds only the bytes after the offset.
                        contentLength += offset;
                    }
                    // 使用流方式读取返回的数据
                    this.inputStream = new BufferedInputStream(entity.getContent());
                }
                // Still true when the response has no entity; the stream then stays null and both
                // read methods return failure.
                return true;
            } else {
                AppLogger.logInfo("debugTest", "CCHttpOperate(AndroidHttpOpenGet)  http not ok");
            }

        } catch (IllegalArgumentException iae) {
            AppLogger.logError("IllegalArgumentException in AndroidHttpOpenGet");
        } catch (ClientProtocolException cpe) {
            AppLogger.logError("ClientProtocolException in AndroidHttpOpenGet");
        } catch (IOException ioe) {
            AppLogger.logError("IOException in AndroidHttpOpenGet e =" + ioe.getMessage());
        } catch (IllegalStateException ie) {
            AppLogger.logError("IllegalStateException in AndroidHttpOpenGet");
        }
        return false;
    }

    /**
     * Called directly or by the task stop listener. Setting contentLength to -1 makes the offset
     * check in a running downloadToFile loop fail at its next test, and aborting the request ends
     * the connection in use.
     */
    public void close() {
        contentLength = -1;
        try {
            if (request != null) {
                request.abort();
            }

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logDebug("close http link error");
        } catch (Exception e) {

        }
    }

    /**
     * Collects the entire remaining body in memory and decodes it with the platform default
     * charset; returns null when open produced no stream or a read fails.
     */
    public String readResponse() {
        if (inputStream == null) {
            AppLogger.logError("CCHttp, returnResponse, reader=null");
            return null;
        }

        final ByteArrayOutputStream build = new ByteArrayOutputStream();
        try {
            int readByte = 0;
            while ((readByte = inputStream.read(buffer)) != -1) {
                build.write(buffer, 0, readByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logDebug("RetuenResponse失败");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return build.toString();
    }

    /**
     * Using random access file.
     */
    public boolean downloadToFile(String filePath) {
        if (inputStream == null) {
            return false;
        }

        RandomAccessFile accessFile;
        try {
            accessFile = new RandomAccessFile(filePath, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Reads the same stored offset that open used for the Range header, so the file position
        // matches the range the server sent.
        long offset = config.getOffset();
        boolean cancel = false;
        try {
            int readByte = 0;
            // With an unknown length of -1 the loop never runs and the method returns false.
            while (!cancel && offset < contentLength && (readByte = inputStream.read(buffer)) != -1) {
                accessFile.seek(offset);
                accessFile.write(buffer, 0, readByte);
                offset += readByte;
                // Saving after every chunk lets a later open resume from the last written byte.
                config.saveOffset(offset);
                // publish the progress
                cancel = !config.shouldContinue(offset, contentLength);
                if (cancel) {
                    AppLogger.logDebug("取消Http下载");
                    break;
                }
            }

            // Success needs the exact total; e.g. with contentLength 5000, a stream that ends at
            // 4800 returns false, and 4800 stays saved for the next attempt.
            if (offset == contentLength && !cancel) {
                return true;
            } else {
                AppLogger.logDebug("下载Http失败");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logDebug("下载Http失败");
            return false;
        } finally {
            try {
                // Runs on every exit path, including cancellation and read errors.
                accessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
