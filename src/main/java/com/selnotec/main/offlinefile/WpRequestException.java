/*
 * Describes one failed network disk request: its URL, a failure category and a message. Three
 * factories build it from an HTTP status, a throwable or plain text. WpAddressSelector reads the
 * URL to decide whether to switch addresses. toString gives a log line holding the category, its
 * description, the message and StringUtils.sizeSummary of the URL.
 */
package com.selnotec.main.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.misc.ApiUrlHelper;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.StringUtils;

import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * 维护网络请求失败时的异常信息
 */
public class WpRequestException {
    /**
     * Holds the host part of the URL, set in the constructor; the other methods here do not read
     * it.
     */
    private String safeUrl = null;
    private String url = null;
    private String extra = null; // 附加信息

    // 0 无, 1 HTTPS 异常, 2 连接超时, 3 客户端异常, 4 服务端异常
    private int type = 0;
    private String message = null;

    public static WpRequestException fromHttpStatus(@NonNull String url, int statusCode) {
        int type;
        if (statusCode == 408) { // 408   timeout
            type = 2;
        } else {
            // Integer division picks the status class. E.g. 404 / 100 = 4 gives client error 3,
            // and 503 gives server error 4. 408 is checked first and counts as a timeout, while
            // 2xx or 3xx give 0.
            int div = statusCode / 100;
            if (div == 4) {
                type = 3;
            } else if (div == 5) {
                type = 4;
            } else {
                type = 0;
            }
        }

        // The message carries the status code.
        return new WpRequestException(url, type, "code[" + statusCode + "]");
    }

    public static WpRequestException fromThrowable(@NonNull String url, Throwable t) {
        String msg;
        if (t != null) {
            msg = t.getMessage();
        } else {
            msg = "";
        }
        if (msg == null) {
            msg = "";
        }
        // Matching uses the lower-cased message, which is also the message stored; toLowerCase
        // follows the default locale.
        String lower = msg.toLowerCase();
        final int type;
        // SSL is checked before timeout, so a timeout mentioning a handshake counts as an HTTPS
        // error. A null throwable gives an empty message and type 0.
        if (t instanceof SSLException || lower.contains("ssl") || lower.contains("handshake")) {
            type = 1;
        } else if (t instanceof SocketTimeoutException || lower.contains("timed out")) {
            type = 2;
        } else {
            type = 0;
        }

        return new WpRequestException(url, type, lower);

    }

    public static WpRequestException fromMessage(@NonNull String url, String message) {
        return new WpRequestException(url, 0, message);
    }

    private WpRequestException(@NonNull String url, int type, @Nullable String message) {
        this.url = url;
        this.type = type;
        this.message = message;
        safeUrl = ApiUrlHelper.extractApiHost(this.url);
    }

    @NonNull
    String getUrl() {
        return url;
    }

    public void setExtra(String extra) {
        // Null is stored as an empty string.
        this.extra = extra == null ? "" : extra;
    }

    @NonNull
    private String describeType() {
        boolean isHttps = FileUtils.isUrlOfScheme(url, 1);
        if (isHttps) {
            return "HTTPS访问异常";
        }

        switch (type) {
            case 3:
                return "客户端异常";
            case 4:
                return "服务端异常";
            case 2:
                return "连接超时";
            case 1:
                return "HTTPS访问异常";
            case 0:
                return "";
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        String typeDesc = describeType();
        String descWithMsg;
        if (message != null) {
            descWithMsg = typeDesc + " " + message;
        } else {
            descWithMsg = typeDesc;
        }
        // The default locale affects only how %d prints the type.
        return String.format(Locale.getDefault(),"WPRequestException{%d: %s on %s}",
                type, descWithMsg, StringUtils.sizeSummary(url));
    }
}
