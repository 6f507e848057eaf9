/*
 * Normalizes web URLs by rebuilding them from their parsed parts with path segments, fragment and
 * query values percent-encoded, and tests whether an http URL already holds escapes. normalizeUrl
 * returns an empty string when parsing or encoding fails.
 */
package com.selnotec.main.misc;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class UrlUtils {

    public static boolean isEncodedHttpUrl(String url) {
        if (null == url || url.equals("")) {
            return false;
        }
        if (!url.startsWith("http://")) {
            return false;
        }
        return url.contains("%");
    }

    public static String normalizeUrl(String url) {
        URL oUrl;
        StringBuilder stringBuilder;
        try {
            if (url.startsWith("https")) {
                oUrl = new URL(url);
                stringBuilder = new StringBuilder("https://" + oUrl.getHost() + (oUrl.getPort() != -1 ? ":" + oUrl.getPort() : ""));
            } else {
                // A URL without a scheme, such as "example.org/a", is treated as http and prefixed
                // first.
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                oUrl = new URL(url);
                // Append the port only when the URL names one (getPort() is -1 otherwise)
                stringBuilder = new StringBuilder("http://" + oUrl.getHost() + (oUrl.getPort() != -1 ? ":" + oUrl.getPort() : ""));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        try {
            // Segments are encoded one by one and rejoined with "/": path "/a b/c" splits to "",
            // "a b", "c" and becomes "/a%20b/c"; URLEncoder writes spaces as "+", hence the %20
            // replacement. A trailing slash is dropped by split.
            String[] dirs = oUrl.getPath().split("/");
            for (int i = 0; i < dirs.length; i++) {
                stringBuilder.append((URLEncoder.encode(dirs[i], "UTF-8")).replaceAll("\\+", "%20"));
                if (i != dirs.length - 1) {
                    stringBuilder.append("/");
                }
            }
            int refIndex = url.indexOf('#');
            // Records whether a "/" sat just before the "#", so that slash, lost by the split
            // above, is written back before the fragment.
            boolean lastIsChar = refIndex != -1 && (refIndex - 1) < url.length() && url.charAt(refIndex - 1) == '/';
            String ref = oUrl.getRef();
            if (ref != null) {
                if (lastIsChar) {
                    stringBuilder.append("/");
                }
                // The fragment is appended before the query, and its "#" is encoded too, as "%23".
                stringBuilder.append(URLEncoder.encode("#" + ref, "UTF-8"));
            }
            String params = oUrl.getQuery();
            if (params != null) {
                if (params.length() > 0) {
                    stringBuilder.append("?");
                    String[] parms = params.split("&");
                    for (int i = 0; i < parms.length; i++) {
                        // Only the value of a name=value pair is encoded; the name is kept as is,
                        // and a pair without exactly one "=" is copied raw.
                        String[] param = parms[i].split("=");
                        if (param.length == 2) {
                            stringBuilder.append(param[0]);
                            stringBuilder.append("=");
                            stringBuilder.append(URLEncoder.encode(param[1], "UTF-8"));
                        } else {
                            stringBuilder.append(parms[i]);
                            AppLogger.logError("CCURLEncoder params without value");
                        }
                        if (i != parms.length - 1) {
                            stringBuilder.append("&");
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        return stringBuilder.toString();
    }


}
