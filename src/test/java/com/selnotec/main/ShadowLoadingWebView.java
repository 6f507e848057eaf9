package com.selnotec.main;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's web engine, which the host has not (Robolectric's WebView records the URL and loads
 * nothing): an http(s) page given to loadUrl is fetched (only from this machine's loopback), and the
 * clients hear of it as on a device: page started, progress 100, the page's title, page finished
 * (or the error). Scripts don't run. The X5 WebView of the app runs on this system WebView.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @RealObject
    private WebView real;
    private String title;
    private int progress;
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        fetch(url);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        fetch(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl != null ? pageUrl : super.getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    private void fetch(final String url) {
        String host = url.startsWith("http") ? android.net.Uri.parse(url).getHost() : null;
        if (host == null || !(host.equals("127.0.0.1") || host.equals("localhost"))) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        progress = 10;
        pageUrl = url;
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(real, url, null);
            }
        });
        Thread t = new Thread(() -> {
            int code;
            String body = "";
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                code = c.getResponseCode();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        body = out.toString(StandardCharsets.UTF_8.name());
                    }
                }
            } catch (Exception e) {
                code = -1;
            }
            final int status = code;
            final String page = body;
            main.post(() -> loaded(url, status, page));
        }, "web page " + url);
        t.setDaemon(true);
        t.start();
    }

    @SuppressWarnings("deprecation")
    private void loaded(String url, int status, String page) {
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (status < 200 || status >= 400) {
            if (client != null) {
                client.onReceivedError(real, status < 0 ? WebViewClient.ERROR_CONNECT : WebViewClient.ERROR_FILE_NOT_FOUND,
                        "HTTP " + status, url);
            }
        } else {
            Matcher m = TITLE.matcher(page);
            title = m.find() ? m.group(1).trim() : url;
        }
        progress = 100;
        if (chrome != null) {
            chrome.onProgressChanged(real, 100);
            if (title != null) {
                chrome.onReceivedTitle(real, title);
            }
        }
        if (client != null) {
            client.onPageFinished(real, url);
        }
    }
}
