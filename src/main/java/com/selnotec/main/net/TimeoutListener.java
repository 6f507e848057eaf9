/*
 * Callback that TimeoutManager runs on the main looper when a registered entry expires, given its
 * extra data and the milliseconds that elapsed.
 */
package com.selnotec.main.net;

public interface TimeoutListener {
	void onTimeout(String extraData, long timeoutMillis);
}
