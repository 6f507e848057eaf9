/*
 * Reads the active network from a ConnectivityManager fetched once when the class loads, and
 * resolves URL hosts through DNS. getHostKind resolves the host and returns 0 when the address
 * string equals the host (an IP literal), 1 for a name, and -1 for a malformed URL or an
 * unresolvable name. resolveHost uses that kind to return either the input or the resolved
 * address. Both make blocking lookups, so they belong off the main thread.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.MainApp;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkUtil {
	private static ConnectivityManager connectivityManager = (ConnectivityManager) MainApp.getInstance().getSystemService(Context
			.CONNECTIVITY_SERVICE);
	private static byte[] cachedBytes;

	@Nullable
	private static NetworkInfo getActiveNetwork() {
		try {
			return connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static String resolveHost(String srcUrl) {
		if (TextUtils.isEmpty(srcUrl)) {
			return "";
		}
		int hostKind = getHostKind(srcUrl);
		if (hostKind == 0) {
			return srcUrl;
		} else if (hostKind == 1) {
			try {
				String host = new URL(srcUrl).getHost();
				// Returns only the resolved address, not a rewritten URL; lookup failures fall
				// through to the original string.
				return InetAddress.getByName(host).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return srcUrl;
	}

	public static int getHostKind(String srcUrl) {
		boolean isIp;
		try {
			String host = new URL(srcUrl).getHost();
			isIp = host.equalsIgnoreCase(InetAddress.getByName(host).getHostAddress());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		return isIp ? 0 : 1;
	}
}
