/*
 * Low-level HTTP layer for the net-disk commands. A subclass builds a query URL with the URL
 * helpers, sends it with sendGet or sendUpload, and then consumes the response stream kept in a
 * field with readJson or saveResponseToFile. All instances share one static HttpClient, whose
 * timeouts are set again on each send. Each failure on these paths is turned into a
 * WpRequestException and handed to the address selector of the offline-file context, while the
 * caller gets false or null.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;
import android.util.Log;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.offlinefile.HostVerifierUtil;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpRequestException;
import com.selnotec.main.offlinefile.download.DownloadTask;
import com.selnotec.main.task.callback.StartListener;
import com.selnotec.main.task.taskMgr.TaskStarter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层Http 命令
 */
class BaseHttpCmd {
    /** 服务类 */
    CoService service = null;
    /** 离线文件上下文 */
    OfflineFileMgr offlineCtx = null;

    /** 读取服务器 返回数据的流对象 */
    private BufferedInputStream responseStream = null;

    /**
     * Built up step by step by the URL helpers below and read by both send methods; null or empty
     * makes them return false at once.
     */
    String url = null;                                 // 统一使用此变量 构造 新的urlStr
    private int timeoutMs = 0;                        // 命令执行超时时间

    /**
     * Chunk buffer for every stream read; it keeps its initial 1 KB length, so one read never
     * returns more than 1 KB.
     */
    private byte[] readBuf = null;
    private byte[] dataBuf = null;
    /**
     * Tracks the length of dataBuf; it only grows, and the grown size is kept for later readJson
     * calls on the same instance.
     */
    private int bufSize = 1*1024;                 // 数据缓冲区的大小(初始值为: 1KB)

    // response相关
    private boolean isJsonStream = false;
    private String responseText = null;

    /**
     * Shared by every instance of every subclass and created on the first send.
     */
    private static HttpClient httpClient = null;

    BaseHttpCmd(CoService coService, OfflineFileMgr offlineCtx) {
        this.service = coService;
        this.offlineCtx = offlineCtx;
        this.readBuf = new byte[bufSize];
        this.dataBuf = new byte[bufSize];
    }

    /**
     * Replaces any URL built so far with the currently selected server address plus "/" and the
     * page path.
     */
    void setBaseUrlPath(String path, int pageSel) {
        this.url = offlineCtx.getAddressSelector().currentUrl() + "/" + path;
    }

    void setUrlSegments(String base, String path) {
        this.url = base +"/" + path;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void ensureQueryStart() {
        if (!url.endsWith("?")) {
            url += "?";
        }
    }

    /**
     * Each parameter ends with '&'; only the value is URL-encoded, and a null value adds nothing.
     * Example: on "…/function.aspx?" the call ("o", "a b") gives "…/function.aspx?o=a+b&".
     */
    void appendParam(String paramName, String paramValue) {
        if (paramValue != null) {
            url += paramName + "=" + URLEncoder.encode(paramValue) + "&";
        }
    }

    /**
     * Example: "…?o=x&ver=0&" becomes "…?o=x&ver=0"; a URL without a trailing '&' is left as is.
     */
    void trimTrailingAmp() {
        if (url.endsWith("&")) {
            url = url.substring(0, url.length()-1);
        }
    }

    /**
     * Both the connect timeout and the socket read timeout are set on the shared client, so they
     * also apply to any later request through it until the next send changes them.
     */
    private void configureTimeout(int timeoutMs) {
        if (httpClient == null) {
            httpClient = HostVerifierUtil.createHttpClient();
        }
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMs); // 连接超时
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutMs);// 请求超时
    }

    /**
     * Sends a GET to url and stores the response body as a stream for readJson or
     * saveResponseToFile. It returns false only for an empty URL, a non-200 status or an
     * exception. A reply with no entity still returns true, but with a null stream.
     */
    boolean sendGet(int timeoutMs, TaskStarter taskStarter) {
        Log.i("cb93", "baseSendCmd: 被调用");
        if (url == null || url.equals("")) {// 无效的url
            return false;
        }

        configureTimeout(timeoutMs);
        this.timeoutMs = timeoutMs;

        try {
            HttpGet httpGet = new HttpGet(url);
            // 任务启动时中断请求
            if (taskStarter != null) {
                // Aborts this GET when the task starter is stopped, so execute() throws and the method
                // returns false.
                taskStarter.setListener(new StartListener() {
                    @Override
                    public void onStop() {
                        httpGet.abort();
                    }
                });
            }
            HostVerifierUtil.addHostHeader(httpGet);
            httpGet.setHeader("contentType", "text/plain");
            httpGet.setHeader("Accept", "text/plain");
            HttpResponse response = httpClient.execute(httpGet);
            int httpCode = response.getStatusLine().getStatusCode();
            // The request is aborted before returning so the connection is not left holding the
            // unread body.
            if (httpCode != HttpStatus.SC_OK) {
                String errorMsg = "WPBaseCMD2, baseSendCmd, fail, reason : HttpCode=" + httpCode;
                AppLogger.logError(errorMsg);
                httpGet.abort();
                reportError(httpCode);
                return false;
            }

            HttpEntity entityResp = response.getEntity();
            if (entityResp != null) {
                this.responseStream = new BufferedInputStream(entityResp.getContent());
                // The flag is set from the Content-Type header text and is only written to the log
                // below.
                this.isJsonStream = ("" + entityResp.getContentType()).startsWith("text/html");
            }
            else {
                this.responseStream = null;
                // The error is reported here, but the method still returns true; the null stream
                // later makes readJson report "No reader" and return null.
                reportError("fail to get inputStream");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            String errorMsg = "WPBaseCMD2, baseSendCmd, fail, reason : Exception_" + e.getMessage();
            AppLogger.logError(errorMsg);
            reportError(e);
            return false;
        }
        AppLogger.logInfo("WPBaseCMD2, baseSendCmd, OK. reader="+responseStream + ", isJsonStream="+ isJsonStream);
        return true;
    }

    /**
     * Reads the stored stream to its end into dataBuf, turns the bytes into a String and parses it
     * as a JSONObject. Each failure (no stream, read error, bad conversion, invalid JSON) is
     * reported and gives null.
     */
    JSONObject readJson() {
        if (responseStream == null) {
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : No reader.";
            AppLogger.logError(errorMsg);
            reportError(errorMsg);
            return null;
        }

        // 从流中读取数据到数据缓冲区
        Arrays.fill(dataBuf, (byte)0);
        int len = 0, totalLen = 0;
        boolean isFirstRead = true;
        try {
            while( (len=responseStream.read(readBuf)) != -1) {
                if (isFirstRead) { // 记录第一次读操作的时刻
                    AppLogger.logInfo("WPBaseCMD2, baseResponse, first read. timeStamp");
                    isFirstRead = false;
                }
                // 缓冲区太小 则重新分配下！
                if (bufSize < (totalLen+len)) {
                    bufSize *= 2;
                    if (bufSize >= 512 * 1024) {
                        System.gc();// 建议jvm立即回收内存，jvm 不一定会回收内存
                    }
                    byte[] tmpBuf = new byte[bufSize];
                    System.arraycopy(dataBuf, 0, tmpBuf, 0, dataBuf.length);
                    dataBuf = null;
                    System.gc();// 建议jvm立即回收内存，jvm 不一定会回收内存
                    dataBuf = tmpBuf;
                    System.gc();
                }
                System.arraycopy(readBuf, 0, dataBuf, totalLen, len);
                totalLen += len;
            }
        } catch (Exception e) {
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : Exception_" + e.getMessage();
            AppLogger.logError(errorMsg);
            e.printStackTrace();
            closeStream();
            reportError(e);
            return null;
        }

        // 解析结果数据(数据是json格式)
        try {
            int dataLen = totalLen;
            // Only the first totalLen bytes are used, so the zero-filled rest of the buffer never
            // reaches the parser; the platform default charset is used.
            responseText = new String(dataBuf, 0, dataLen);
        } catch (Exception e) {
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : fromByteDataToString, byteLen="+ dataBuf.length;
            AppLogger.logError(errorMsg);
            e.printStackTrace();
            System.gc();
            closeStream();
            reportError(e);
            return null;
        }

        JSONObject jsonRet = null;
        try {
            jsonRet = new JSONObject(responseText);
        } catch (JSONException e) {
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : fromStringToJSON, str="+ responseText;
            AppLogger.logError(errorMsg);
            e.printStackTrace();
            responseText = null;
            System.gc();
            reportError(e);
            return null;
        }

        // json数据返回前，把变量置空，目的是让GC 尽快回收
        AppLogger.logInfo("WPBaseCMD2, baseResponse, finish response. "+ jsonRet);
        // Clearing the text before returning drops the only field reference to the possibly large
        // string.
        responseText = null;
        System.gc();
        return jsonRet;

    }

    /**
     * Copies the stored response stream unchanged into a new file and returns its path, or null on
     * failure. This is the alternative to readJson for bodies that should not be parsed.
     */
    String saveResponseToFile() {
        String tmpFilePath = null;
        BufferedOutputStream fileOutputStream = null;

        if (responseStream == null) {
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : No reader.";
            AppLogger.logInfo(errorMsg);
            reportError(errorMsg);
            return null;
        }

        // 从流中读取数据直接写入文件
        try {
            // The file name is the "U_DATA" setting value followed by the elapsed seconds and
            // "_tmpFile.txt"; the setting value is used as a prefix with no separator added.
            tmpFilePath = service.getSettingsStore().getValue("U_DATA") + TimeUtil.getElapsedSeconds() + "_tmpFile.txt";
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(new File(tmpFilePath)));
            int len = 0;
            while( (len=responseStream.read(readBuf)) != -1) {
                fileOutputStream.write(readBuf, 0, len);
                fileOutputStream.flush();
            }
            fileOutputStream.close();
        } catch (Exception e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            String errorMsg = "WPBaseCMD2, baseResponse, fail. reason : Exception_" + e.getMessage();
            AppLogger.logError(errorMsg);
            e.printStackTrace();
            closeStream();
            reportError(e);
            return null;
        }

        AppLogger.logInfo("WPBaseCMD2, baseResponse, OK. tmpFilePath="+ tmpFilePath);
        return tmpFilePath;
    }

    /**
     * Setting the field to null makes later readJson or saveResponseToFile calls report "No
     * reader" instead of reading a closed stream.
     */
    private void closeStream() {
        try {
            if (responseStream != null) {
                responseStream.close();
                responseStream = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.logError("WPBaseCMD2, close, fail. reason : Exception_" + ex.getMessage());
        }
    }

    /**
     * POSTs part of the task's buffer to url with the shared client and stores the response stream
     * for a later readJson, the same way sendGet does. Unlike sendGet it does not update
     * timeoutMs. A task with no buffer throws inside the try and ends as a reported failure.
     */
    boolean sendUpload(int timeoutMs, DownloadTask uploadTask) {
        Log.i("cb93", "baseUpload: 上传被调用");
        if (url == null || url.equals("")) {// 无效的url
            return false;
        }

        configureTimeout(timeoutMs);

        try {
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Accept-Encoding", "indentity");
            httpRequest.addHeader("Accept", "*/*");
            //添加域名
            HostVerifierUtil.addHostHeader(httpRequest);

            // The body is only the first getProgress() bytes of the task buffer; for example, with
            // a progress of 4096 and an 8192-byte buffer, 4096 bytes are sent.
            final ByteArrayEntity uploadEntity = new ByteArrayEntity(Arrays.copyOfRange(uploadTask.getBuffer(), 0, uploadTask.getProgress()));

            httpRequest.setEntity(uploadEntity);
            // 提供让外界中断联网命令的方法
            uploadTask.setRequest(httpRequest);

            final HttpResponse httpResp = httpClient.execute(httpRequest);
            final int httpCode = httpResp.getStatusLine().getStatusCode();
            if (httpCode != HttpStatus.SC_OK) { // 200:服务器返回的数据成功
                AppLogger.logError("WPBaseCMD2, baseUpload, invalid httpCode="+ httpCode);
                httpRequest.abort();
                reportError(httpCode);
                return false;
            }
            final HttpEntity entityResp = httpResp.getEntity();
            if (entityResp != null) {
                this.responseStream = new BufferedInputStream(entityResp.getContent());
            }
            else {
                this.responseStream = null;
                reportError("fail to get inputStream");
            }

        } catch (Exception e) {
            AppLogger.logWarnWithThrowable("errorPoint", e);
            AppLogger.logError("WPBaseCMD2, baseUpload, error=" + e.getMessage());
            AppLogger.logTrace("测试", "WPBaseCMD2, baseUpload, ex=" + StringUtils.stackTraceToString(e));
            reportError(e);
            return false;
        }

        return true;
    }

    /**
     * Picks the WpRequestException factory from the runtime type of errCode: an Integer is an HTTP
     * status, a Throwable is an exception, a String is a message, and anything else gives a null
     * message. An empty url gives null, and then nothing is reported.
     */
    private WpRequestException createResult(Object errCode) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (errCode instanceof Integer) {
            return WpRequestException.fromHttpStatus(url, (int)errCode);
        }
        if (errCode instanceof Throwable) {
            return WpRequestException.fromThrowable(url, (Throwable)errCode);
        }
        if (errCode instanceof String) {
            return WpRequestException.fromMessage(url, (String)errCode);
        }
        return WpRequestException.fromMessage(url, (String)null);
    }

    /**
     * Each failure path in this class ends here, so the address selector sees every failed request
     * made through it.
     */
    private void reportError(Object errCode) {
        if (isReportEnabled()) {
            final WpRequestException result = createResult(errCode);
            if (result != null) {
                offlineCtx.getAddressSelector().onRequestFailed(result);
            }
        }
    }

    private boolean isReportEnabled() {
        return true;
    }
}
