/*
 * Points network requests at the host value from the offline file manager's login info
 * (getCachedId). On HttpURLConnection it sets a Host header and a hostname verifier, but only for
 * HTTPS connections. On Apache HttpClient messages it adds a Host header. createHttpClient builds
 * a client whose HTTPS scheme checks certificate names against that value. applyHostVerifier reads
 * the value once per connection. The HttpClient verifier reads it again on every check through the
 * manager it holds, so a client built earlier sees later changes. An empty value leaves requests
 * unchanged.
 */
package com.selnotec.main.offlinefile;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;

/**
* 给网络请求补上 Host 头部
*
*/
public class HostVerifierUtil {

    /**
     * 给 HttpsURLConnection 添加 Host 头部
     */
    public static void applyHostVerifier(@NonNull HttpURLConnection urlConnection) {
        // Plain HTTP connections get neither the header nor the verifier.
        if (!(urlConnection instanceof HttpsURLConnection)) {
            return;
        }
        // Read once here and captured by the verifier below, so later changes to the login info do
        // not affect this connection.
        final String host = CoService.getInstance().getOfflineFileManager().getLoginInfo().getCachedId();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;

        // 添加HTTP头
        httpsUrlConnection.setRequestProperty("Host", host);

        // 添加 domain name 校验器
        httpsUrlConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                // The real hostname is tried first with the platform default verifier. Only if it
                // is empty or fails is the certificate checked against the configured host, so a
                // connection opened to another name can still pass when the certificate names the
                // configured host.
                if (!TextUtils.isEmpty(hostname) && hv.verify(hostname, session)) {
                    return true;
                }
                return hv.verify(host, session);
            }
        });
    }

    /**
     * 给 HttpClient 请求添加 Host 头部
     */
    public static void addHostHeader(@NonNull AbstractHttpMessage httpMessage) {
        final String host = CoService.getInstance().getOfflineFileManager().getLoginInfo().getCachedId();

        if (TextUtils.isEmpty(host)) {
            return;
        }
        httpMessage.addHeader("Host", host);
    }

    /**
     * 获得网络请求 http client 对象
     */
    @NonNull
    public static HttpClient createHttpClient() {
        OfflineFileMgr serverConfig = CoService.getInstance().getOfflineFileManager();

        BasicHttpParams params = new BasicHttpParams();

        // Scheme必须注册httpSocketFactory才能处理http协议请求
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Scheme必须注册httpSocketFactory才能处理https协议请求
        SSLSocketFactory sslSocketFactory;
        try {
            // The checked exception is rethrown unchecked, so callers of createHttpClient need not
            // handle it.
            sslSocketFactory = new SSLSocketFactory((KeyStore) null);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Replaces the factory's own hostname check, so HTTPS certificates are matched against the
        // configured host whenever one is set.
        sslSocketFactory.setHostnameVerifier(new HostHeaderVerifier(serverConfig));
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        // The connection manager and the client share the same params object.
        ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(connMgr, params);
    }

    /**
     * Host 头部校验器
     *
     */
    private static class HostHeaderVerifier implements X509HostnameVerifier {

        /**
         * The manager is kept rather than the host string, so the host is looked up again on every
         * verification.
         */
        private OfflineFileMgr serverConfig = null;

        HostHeaderVerifier(OfflineFileMgr serverConfig) {
            this.serverConfig = serverConfig;
        }

        /**
         * Returns the configured host when set, else the given hostname. Unlike the
         * HttpURLConnection verifier, the real hostname is not tried when a configured host
         * exists.
         */
        private String resolveHost(String hostname) {
            // 有配置的 Host 时优先使用
            final String host = serverConfig.getLoginInfo().getCachedId();
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
            return hostname;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            hostname = resolveHost(hostname);
            // Empty here means both the configured host and the given hostname are empty, which
            // fails without reaching the default verifier.
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

        @Override
        public void verify(String s, X509Certificate x509Certificate) throws SSLException {
            String hostname = resolveHost(s);
            if (TextUtils.isEmpty(hostname)) {
                throw new SSLException("Hostname not verified");
            }
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, x509Certificate);
        }

        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {
            // A null socket fails the same way as a failed session check. This overload goes
            // through the SSLSession check above, so it uses the platform default verifier rather
            // than the browser-compatible one.
            if (ssl == null || !verify(host, ssl.getSession())) {
                throw new SSLException("Hostname not verified: " + host);
            }
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            String hostname = resolveHost(host);
            if (TextUtils.isEmpty(hostname)) {
                throw new SSLException("Hostname not verified");
            }
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, cns, subjectAlts);
        }
    }
}
