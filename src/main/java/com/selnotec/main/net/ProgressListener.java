/*
 * Receives progress as a current count against a total.
 */
package com.selnotec.main.net;

public interface ProgressListener {
  void onProgress(int current, int total);
}
