/*
 * Sends HTTP POST requests through one static Apache HttpClient shared by every instance. Each
 * instance holds a target URL and a read buffer. postJson or postForm stores the response stream,
 * and readResponse drains, closes and clears it, so a post must come before readResponse. Every
 * constructor rewrites the connect and socket timeouts on the shared client, so the last value set
 * applies to all requests.
 */
package com.zallarix.statisticscollectorlib.http;

import com.zallarix.statisticscollectorlib.util.Logger2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

class HttpRequester {
    private String url = "";
    private int contentLength = -1;
    /**
     * Set by a successful post and cleared by readResponse, so each instance yields at most one
     * response body.
     */
    private BufferedInputStream responseStream = null;
    private byte[] buffer = null;

    /**
     * Builds a plain DefaultHttpClient only when no shared client exists, so whichever constructor
     * runs first in the process decides how the client is set up.
     */
    public HttpRequester(String httpUrl,int tmpBufferSize,int connectTimeOut){
        url = httpUrl;
        buffer = new byte[tmpBufferSize];
        if (null == sharedClient) {
            sharedClient = new DefaultHttpClient();
        }
        // Both the connection timeout and the socket read timeout take the same value, in
        // milliseconds.
        sharedClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut);
        sharedClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                connectTimeOut);
    }

    /**
     * When no shared client exists yet, it builds one with a thread-safe connection manager, http
     * on port 80 and https on port 443 using the browser-compatible hostname verifier.
     */
    public HttpRequester(String httpUrl, int tmpBufferSize, int connectTimeOut, boolean isUseSchemeRegistry) {
        url = httpUrl;
        buffer = new byte[tmpBufferSize];
        if (null == sharedClient) {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", factory, 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            sharedClient = new DefaultHttpClient(manager, params);
        }
        sharedClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut);
        sharedClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                connectTimeOut);
    }

    /**
     * Static, so the same client and its parameters are used by every instance and thread.
     */
    private static HttpClient sharedClient = null;

    /**
     * @return http状态码响应, 失败时为 -1
     */
    int postJson(String contentType, String content) {
        try {
            if (url == null || url.length() == 0) {
                return -1;
            }
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(content);
            post.addHeader("Content-Type", contentType);
            post.setEntity(entity);
            HttpResponse response = sharedClient.execute(post);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The library reports a negative length when the size is unknown, and the value is
                // cast to int.
                contentLength = (int) resEntity.getContentLength();
                responseStream = new BufferedInputStream(
                        resEntity.getContent());
            }
            int code = response.getStatusLine().getStatusCode();
            return code;
        } catch (UnknownHostException e) {
            Logger2.log("CCHttpClient AndroidHttpPost UnknownHostException");
        } catch (IOException e) {
            Logger2.log("CCHttpClient AndroidHttpPost IOException content="
                    + e.getMessage());
        } catch (Exception e) {
            Logger2.log("CCHttpClient AndroidHttpPost Exception");
        }
        return -1;
    }

    /**
     * 只在 url 为空时返回 false, 请求出错时仍返回 true
     */
    public boolean postForm(List<NameValuePair> params) {
        if (url == null || url.length() == 0)
            return false;
        try {
            HttpPost post = new HttpPost(url);

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            post.setEntity(entity);

            HttpResponse response = sharedClient.execute(post);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                contentLength = (int) resEntity.getContentLength();
                responseStream = new BufferedInputStream(
                        resEntity.getContent());
            }
        } catch (ClientProtocolException e) {
            Logger2.log("CCHttpClient AndroidHttpPost ClientProtocolException");
        } catch (IOException e) {
            Logger2.log("CCHttpClient AndroidHttpPost IOException"
                    + " e = " + e.getMessage());
        }
        return true;
    }

    /**
     * 读入返回值字串
     */
    public String readResponse() {
        if (responseStream == null) {
            Logger2.log("CCHttpClient","BufferedInputStream is NULL");
            return null;
        }
        int recv = 0;
        ByteArrayOutputStream output = null;
        int length;
        try {
            while (true) {
                recv = responseStream.read(buffer);
                if (recv == -1 || recv == 0) {
                    break;
                } else {
                    length = recv;
                }

                if (output == null) {
                    output = new ByteArrayOutputStream();
                }
                // Only the last four bytes of each chunk are compared against CR LF CR LF.
                output.write(buffer, 0, length);
                // 以 \r\n\r\n 结尾时停止读取
                if ((length >= 4 && buffer[length - 1] == 10 && buffer[length - 2] == 13
                        && buffer[length - 3] == 10 && buffer[length - 4] == 13)) {
                    break;
                }
            }
        } catch (IOException e) {
            Logger2.debug("RetuenResponse失败");
            return null;
        } finally {
            try {
                responseStream.close();
            } catch (IOException e) {
                Logger2.debug("close response stream failed");
            }
            responseStream = null;
        }
        // Null when no bytes were read, otherwise the bytes decoded with the platform default
        // charset.
        return output == null ? null : output.toString();
    }

}
