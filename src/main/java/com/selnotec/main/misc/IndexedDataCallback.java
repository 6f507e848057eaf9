/*
 * Callback receiving an int code, an int type and an untyped object.
 */
package com.selnotec.main.misc;

public interface IndexedDataCallback {
	void onItemEvent(int code, int type, Object obj);
}
