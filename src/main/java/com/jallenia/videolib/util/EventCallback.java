package com.jallenia.videolib.util;

import android.graphics.Bitmap;

/**
 * 视频通话事件回调类
 */

public interface EventCallback
{
  /**
   * What a short-video recorder reports to its view. Capture delivers the photo taken.
   */
  void onCapture(Bitmap bitmap);
  
  /** A recording is finished: the video's path and its length in ms (0 when stopping failed). */
  void onRecordFinished(String path, int duration);
  
  /** A focus started at this point. */
  void onFocusStarted(int x, int y);
  
  /** The result of a focus. */
  void onFocusResult(boolean success);
  
  /**
   * A failure code: -1 the tracks could not be muxed, 256 microphone, 512/513 camera not opened,
   * 769/770 file.
   */
  void onFail(int code);
}
