/*
 * Single-method callback that signals an action has completed.
 */
package com.jallenia.videolib.util;

public interface ActionCallback {

    void onDone();

}
