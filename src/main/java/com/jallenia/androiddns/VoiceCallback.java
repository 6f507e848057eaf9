package com.jallenia.androiddns;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The push service's DNS client: puts the address of a URL's host in place of its name, so that
 * the push service connects to the address it looked up.
 */
public class VoiceCallback {
    public VoiceCallback(CallConfig config, Context context) {
    }

    /**
     * A URL (http, or a broker's tcp://host:port) with its host name replaced by the host's
     * address; a URL without a host is returned as it is, and a host that can't be looked up
     * throws UnknownHostException.
     */
    public String resolve(String url) throws IOException {
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            return url;
        }
        if (host == null) {
            return url;
        }
        String address = InetAddress.getByName(host).getHostAddress();
        if (address.indexOf(':') >= 0) {
            address = "[" + address + "]";
        }
        int at = url.indexOf(host, url.indexOf("//") + 2);
        return url.substring(0, at) + address + url.substring(at + host.length());
    }
}
