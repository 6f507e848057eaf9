package com.selnotec.main.net;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.taskMgr.TaskStarter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP transfers of the tasks: a reply as text (getString), a file (download to a path), a
 * resumable file with progress (download with DownloadParams) and a file upload (download with an
 * UploadFileInfo). Each returns null or false on failure instead of throwing.
 */
public class Downloader {
    public static final String TAG = "Downloader";

    /**
     * Resume state of a download: the expected size and the bytes already in the file, which the
     * download advances as it writes.
     */
    public static class DownloadParams {
        private long fileSize = 0;
        private long downedSize = 0;

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getDownedSize() {
            return downedSize;
        }

        public void setDownedSize(long downedSize) {
            this.downedSize = downedSize;
        }
    }

    /** GETs url; the reply text, or null when the request fails or the status is not 200. */
    public static String getString(String url, DownloadConfig config) {
        HttpDownloader downloader = new HttpDownloader(url, config);
        try {
            return downloader.open() ? downloader.readResponse() : null;
        } finally {
            downloader.close();
        }
    }

    /** GETs url into the file localPath, resuming from the offset the config keeps. */
    public static boolean download(String url, String localPath, DownloadConfig config) {
        HttpDownloader downloader = new HttpDownloader(url, config);
        try {
            return downloader.open() && downloader.downloadToFile(localPath);
        } finally {
            downloader.close();
        }
    }

    /**
     * GETs url into localPath from params' downed size on (a Range request), advancing it as bytes
     * arrive. Stops with false when check answers false or the starter has been stopped.
     */
    public static boolean download(String url, String localPath, DownloadParams params, TransferCheck check,
                                   TaskStarter starter) {
        HttpURLConnection connection = null;
        try (RandomAccessFile file = new RandomAccessFile(localPath, "rw")) {
            long done = params.getDownedSize();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                AppLogger.logError(TAG, "download " + url + " : http " + code);
                return false;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sent the whole file
                done = 0;
            }
            long total = params.getFileSize() > 0 ? params.getFileSize() : done + connection.getContentLength();
            params.setDownedSize(done);
            file.seek(done);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (starter != null && starter.isStopped()) {
                    return false;
                }
                file.write(buffer, 0, read);
                done += read;
                params.setDownedSize(done);
                if (check != null && !check.shouldContinue(done, total)) {
                    return false;
                }
            }
            return total <= 0 || done >= total;
        } catch (IOException e) {
            AppLogger.logError(TAG, "download " + url + " : " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POSTs the file of info to url, with its name, md5, index, overwrite flag and extra in the
     * query; the reply text ("0,<key>" when the server stored it), or null. The config's progress
     * listener sees the bytes sent and may stop the upload.
     */
    public static String download(String url, boolean isImage, UploadFileInfo info, DownloadConfig config) {
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(info.getPath())) {
            String query = "name=" + encode(info.getFileName()) + "&md5=" + encode(info.getMd5())
                    + "&index=" + info.getIndex() + "&overwrite=" + (info.isNotOverwrite() ? 0 : 1)
                    + "&image=" + (isImage ? 1 : 0) + "&extra=" + encode(info.getExtra());
            connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setConnectTimeout(config.getTimeout());
            connection.setReadTimeout(config.getTimeout());
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long total = in.available();
            connection.setFixedLengthStreamingMode(total);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (config.isTaskStopped()) {
                    return null;
                }
                out.write(buffer, 0, read);
                sent += read;
                if (!config.shouldContinue(sent, total)) {
                    return null;
                }
            }
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream body = connection.getInputStream();
            while ((read = body.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            AppLogger.logError(TAG, "upload " + url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
