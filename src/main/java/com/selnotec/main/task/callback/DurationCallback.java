/*
 * Single-method callback that receives a file identifier, a long start value and a type string.
 */
package com.selnotec.main.task.callback;

public interface DurationCallback {
    void onDuration(String fileGuid, long start, String type);
}
