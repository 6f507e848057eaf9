package com.jallenia.androiddns;

import android.content.Context;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

/**
 * The push service's DNS client: it puts the address that a server's host name resolves to in
 * place of the name, so that the push connections and HTTP calls go to an address.
 */
public class VoiceCallback {
    private static final String TAG = "VoiceCallback";
    private final CallConfig config;
    private final Context context;

    public VoiceCallback(CallConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    /**
     * Returns the URL or server URI with its host name replaced by the resolved address. A URL
     * that names no host, names an address already, or whose host does not resolve is returned
     * unchanged, so the caller's own connection reports the failure.
     */
    public String resolve(String url) {
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException | NullPointerException e) {
            return url;
        }
        if (host == null) {
            return url;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            String ip = address.getHostAddress();
            if (address instanceof Inet6Address && !host.startsWith("[")) {
                ip = "[" + ip + "]";
            }
            int at = url.indexOf(host);
            return url.substring(0, at) + ip + url.substring(at + host.length());
        } catch (UnknownHostException e) {
            Log.w(TAG, "resolve " + host + ": " + e.getMessage());
            return url;
        }
    }
}
